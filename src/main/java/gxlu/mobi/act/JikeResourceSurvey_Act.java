/*
 * Surveys resources within a radius of the current survey point and lists each resource category
 * with the number found. doSurvey shows a progress dialog and starts a worker thread. The thread
 * calls queryService.resourceSurvey once per category, using the coordinates, entity id and
 * show-all flag from Consts, and stores each reply's "countAll" in datacount. It then messages
 * resourceSurveyHandler on the main thread, which closes the dialog and sets the list adapter. A
 * tapped category opens ResourceSurvey_R_Act as a view stacked in
 * ResourceSurveyGroup_Act.container.
 */
package gxlu.mobi.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.QueryResourceSrv;
import gxlu.mobi.srv.impl.QueryResourceSrvImpl;
import gxlu.mobi.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JikeResourceSurvey_Act extends BaseActivity {

	private ProgressDialog pd = null;
	
	private String[] categoryArray;
	
	private int categoryArraySize;
	
	private String[] datacount;
	/**
	 * Type keys, position for position with categoryArray; the part of a key before the first '-'
	 * names its table.
	 */
	private String[] dataKeyArray;
	
	/**
	 * Grandparent in the hosting chain; the dialog and the row views are created with this
	 * context.
	 */
	private Context root;
	
	private TextView textviewLeft;
	private TextView textviewRight;
	
	private ListView list;
	private ImageButton btnBack;
	private QueryResourceSrv queryService = new QueryResourceSrvImpl(this);

	/**
	 * Created on the main thread with the activity, so handleMessage runs there and can update the
	 * dialog and the list.
	 */
	private Handler  resourceSurveyHandler = new Handler() 
	{
	    public void handleMessage(Message msg) 
	    {
	    	pd.dismiss(); 
	        int radius = msg.getData().getInt("radius");

	        // Set only after all categories have been queried; the adapter receives the same
	        // datacount array the thread filled.
	        list.setAdapter(new listAdapter(root,categoryArray,datacount));
	    }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jikeresource_view);
		
		root = JikeResourceSurvey_Act.this.getParent().getParent();
		
		dataKeyArray = this.getResources().getStringArray(R.array.jikeResrcTypeValue);
		categoryArray = this.getResources().getStringArray(R.array.jikeResrcText);
		categoryArraySize = categoryArray.length;
		
		btnBack = (ImageButton) findViewById(R.id.jikeImgBack);
		btnBack.setOnClickListener(this);

		// Five slots, one per category; doSurvey and getView index it by category position, so the
		// category arrays must not have more than five entries.
		datacount = new String[5];
		
		list = (ListView) findViewById(R.id.jikeListSurveyResult);

		doSurvey(Consts.surver_radius);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				showSurveyPage(index);
			}
			private void showSurveyPage(int index) {
				// Runs the chosen category's page inside the survey group under "Module1" and lays
				// its view over the container with a slide-in, leaving this page beneath for the
				// back button.
				Intent intent = new Intent(JikeResourceSurvey_Act.this,
						ResourceSurvey_R_Act.class);
				Bundle bundle = new Bundle();
				bundle.putString("surveyTitle", categoryArray[index]);
				bundle.putString("dataKey", dataKeyArray[index]);
				// Logs the full key, including the part after the dash, that goes to the next
				// page.
				Log.d("11", "datakey="+dataKeyArray[index]);
				intent.putExtras(bundle);
				View view = ResourceSurveyGroup_Act.group.getLocalActivityManager()
						.startActivity("Module1",
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				Animation sliderAnim = AnimationUtils.loadAnimation(
						JikeResourceSurvey_Act.this, R.anim.page_slide_in);
				view.startAnimation(sliderAnim);
				ResourceSurveyGroup_Act.container.addView(view);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jikeImgBack:
			// Pops the view added last, which is this page, and clears Consts.jikeView; the
			// container must hold at least one view.
			ResourceSurveyGroup_Act.container.removeViewAt(ResourceSurveyGroup_Act.container.getChildCount() - 1);
			Consts.jikeView = false;
			break;
		}
	}

	private void doSurvey(final int radius) {
		// The radius is shown in the message, so radius 500 gives "正在500米范围内进行查勘...". The dialog
		// can be cancelled before the results arrive.
		pd = ProgressDialog.show(root,"处理中","正在"+radius+"米范围内进行查勘...",true,true);

	
		new Thread() {
			public void run() {
				try 
				{
					// One-second pause before the queries; an interrupt is only logged and the
					// queries still run.
					sleep(1000);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				
				boolean isSameTable = false;
				
				String jsonStr = "";
				for (int i = 0; i < categoryArray.length; i++) {
					// Each category's table (the key part before the first '-') is compared with
					// the current survey table.
					isSameTable = Consts.survey_tableName.equals(dataKeyArray[i].split("-")[0]);
					// The full key is sent, while the table flag was decided from its prefix
					// alone: key "T-1" is compared as "T" and sent as "T-1".
					jsonStr = queryService.resourceSurvey(Consts.survey_geox,
							Consts.survey_geoy, radius, isSameTable,
							Consts.survey_entityId, dataKeyArray[i],
							Consts.survey_showAll);

					// A null or empty reply marks this category as failed and the run goes on
					// with the next, so the handler is always messaged.
					if (jsonStr == null || jsonStr.length() == 0) {
						datacount[i] = "查询失败";
						continue;
					}

					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						// On a parse failure the row shows "查询失败", not a count of "0".
						datacount[i] = jsonObj.getString("countAll");
					} catch (JSONException e) {
						e.printStackTrace();
						datacount[i] = "查询失败";
					}
				}

				// The radius goes back to the main thread in the message bundle under "radius".
				Message msg = new Message();
		        Bundle b = new Bundle();
		        b.putInt("radius", radius);
		        msg.setData(b);
				resourceSurveyHandler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * Stores the "dataList" part of a reply as a list in Consts.survey_result through
	 * JSONUtil.getList; a null reply returns at once and a JSON error is only logged.
	 */
	private void interpretJSONStr(String jsonStr) {

		if (jsonStr == null || jsonStr == "") {
			return;
		}

		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String dataStr = jsonObj.getString("dataList");
			Consts.survey_result = JSONUtil.getList(dataStr);


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private class listAdapter extends BaseAdapter{
		
		private String[] datalist;
		private Context context;
		/**
		 * The same array as the activity's datacount, which getView reads directly.
		 */
		private String[] dataCount;
		
		public listAdapter(Context context,String[] datalist, String[] dataCount){
			this.datalist = datalist;

			this.context = context;
			this.dataCount = dataCount;
		}
		public int getCount() {
			return datalist.length;
		}

		public Object getItem(int position) {
			return datalist[position];
		}

		/**
		 * All rows give id 0; clicks are handled by position.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call builds a fresh row; convertView is not reused.
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new AbsListView.LayoutParams(
						      LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT
			));
			layout.setBackgroundColor(Color.WHITE);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setPadding(10, 13, 10, 13);
			
			TextView tv = new TextView(context);
			tv.setText(this.datalist[position]);
			
			tv.setLayoutParams(new LinearLayout.LayoutParams(
						      0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f
			));
			tv.setTextColor(Color.BLACK); //设置包含文字的颜色  
			tv.setTextSize(20);    //设置包含文字的大小
							
			TextView tv1 = new TextView(context);
			// A null slot shows "0"; failed queries show their failure text instead.
			if(datacount[position]!=null){
				tv1.setText(datacount[position]);
			}else{
				tv1.setText("0");
			}
			
			tv1.setLayoutParams(new LinearLayout.LayoutParams(
						     LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
			));
			tv1.setTextColor(Color.GRAY); //设置包含文字的颜色  
			tv1.setTextSize(16);    //设置包含文字的大小
			
			layout.addView(tv);
			layout.addView(tv1);
			
			return layout;
		}

	}
}
