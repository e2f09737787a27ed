/*
 * Lists the site's resource categories, each with a count, and opens the attribute page for a
 * tapped one. onCreate reads parallel label and key arrays and calls doSurvey. doSurvey shows a
 * progress dialog and starts a worker thread. The thread queries every category for the record in
 * Consts.attributeData, writes each reply's "countAll" into datacount, and then messages
 * resourceSurveyHandler. Pages are stacked as views in ResourceSurveyGroup_Act.container, so
 * opening a category adds a view and the back button removes the top one.
 */
package gxlu.mobi.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class JikeResourceSiteSurvey_Act extends BaseActivity {

	private ProgressDialog pd = null;
	private TextView textview_title;
	
	private String[] categoryArray;
	private int categoryArraySize;
	private String[] datacount;
	/**
	 * Type keys in the same order as categoryArray, so one row position picks both a label and its
	 * key.
	 */
	private String[] dataKeyArray;
	
	/**
	 * Grandparent of this activity in the hosting chain; the progress dialog and the row views are
	 * created with it rather than with this embedded activity.
	 */
	private Context root;
	
	private TextView textviewLeft;
	private TextView textviewRight;
	
	private ListView list;
	private ImageButton btnBack;
	private QueryResourceSrv queryService = new QueryResourceSrvImpl(this);

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * dialog and the list, which the worker thread must not.
	 */
	private Handler  resourceSurveyHandler = new Handler() 
	{
	    public void handleMessage(Message msg) 
	    {
	    	pd.dismiss(); 
	        int radius = msg.getData().getInt("radius");

	        // The adapter is built only after every category has been queried, so the list appears
	        // once with all its counts.
	        list.setAdapter(new listAdapter(root,categoryArray,datacount));
	    }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jikeresource_view);
		
		textview_title = (TextView)findViewById(R.id.jikeSurveyResultTitle);
		textview_title.setText("站点信息");
		
		root = JikeResourceSiteSurvey_Act.this.getParent().getParent();
		
		dataKeyArray = this.getResources().getStringArray(R.array.jikeSiteResrcTypeValue);
		categoryArray = this.getResources().getStringArray(R.array.jikeSiteResrcText);
		categoryArraySize = categoryArray.length;
		
		btnBack = (ImageButton) findViewById(R.id.jikeImgBack);
		btnBack.setOnClickListener(this);

		// Three slots, one per category; doSurvey and getView index it by category position, so
		// the site category arrays must not have more entries than this.
		datacount = new String[3];
		
		list = (ListView) findViewById(R.id.jikeListSurveyResult);

		doSurvey(Consts.surver_radius);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				showSurveyPage(index);
			}
			// Starts JikeResourceAttribute inside the survey group under the id "Module1" and adds
			// its window's view on top of the container with a slide-in. Earlier views stay
			// underneath, and the back button relies on that.
			private void showSurveyPage(int index) {
				Intent intent = new Intent(JikeResourceSiteSurvey_Act.this,
						JikeResourceAttribute.class);
				Bundle bundle = new Bundle();
				bundle.putString("surveyTitle", categoryArray[index]);
				bundle.putString("dataKey", dataKeyArray[index]);
				intent.putExtras(bundle);
				View view = ResourceSurveyGroup_Act.group.getLocalActivityManager()
						.startActivity("Module1",
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				Animation sliderAnim = AnimationUtils.loadAnimation(
						JikeResourceSiteSurvey_Act.this, R.anim.page_slide_in);
				view.startAnimation(sliderAnim);
				ResourceSurveyGroup_Act.container.addView(view);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jikeImgBack:
			// Removes the child added last, which is this page's view, and uncovers the page
			// beneath; the container must hold at least one view.
			ResourceSurveyGroup_Act.container.removeViewAt(ResourceSurveyGroup_Act.container.getChildCount() - 1);
			break;
		}
	}

	private void doSurvey(final int radius) {
		pd = ProgressDialog.show(root,"处理中","正在查询数据.....",true,true);

	
		new Thread() {
			public void run() {
				try 
				{
					// Waits one second before querying; an interrupt is only logged and the
					// queries still run.
					sleep(1000);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				
				boolean isSameTable = false;
				if (Consts.survey_tableName.equals(dataKeyArray[0])) {
					isSameTable = true;
				}
				
				String jsonStr = "";
				for (int i = 0; i < categoryArray.length; i++) {
					// Sends the attribute record's "ID", which must parse as an int, and only the
					// part of the key before the first '-': key "A-B" sends "A".
					jsonStr = queryService.getSiteResourceList(Integer.parseInt(Consts.attributeData.get("ID").toString()),dataKeyArray[i].split("-")[0],"type");
					// A null or empty reply marks this category as failed and the run goes on
					// with the next, so the handler is always messaged.
					if (jsonStr == null || jsonStr.length() == 0) {
						datacount[i] = "查询失败";
						continue;
					}

					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						// A malformed reply marks this slot as failed in the catch below, instead of
						// the adapter showing "0" for it.
						datacount[i] = jsonObj.getString("countAll");
					} catch (JSONException e) {
						e.printStackTrace();
						datacount[i] = "查询失败";
					}
				}

				Message msg = new Message();
		        Bundle b = new Bundle();
		        b.putInt("radius", radius);
		        msg.setData(b);
				resourceSurveyHandler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * Puts a reply's "dataList" into Consts.survey_result through JSONUtil.getList and its
	 * "countAll" into the first slot of datacount; a JSON error is only logged.
	 */
	private void interpretJSONStr(String jsonStr) {

		if (jsonStr == null || jsonStr == "") {
			return;
		}

		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String dataStr = jsonObj.getString("dataList");
			Consts.survey_result = JSONUtil.getList(dataStr);
			datacount[0] = jsonObj.getString("countAll");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private class listAdapter extends BaseAdapter{
		
		private String[] datalist;
		private Context context;
		
		public listAdapter(Context context,String[] datalist, String[] dataCount){
			this.datalist = datalist;

			this.context = context;
		}
		public int getCount() {
			return datalist.length;
		}

		public Object getItem(int position) {
			return datalist[position];
		}

		public long getItemId(int position) {
			// Every row reports id 0; the click listener works from the position instead.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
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
			
			// Zero width with weight 1 gives the label all the space the count text leaves.
			tv.setLayoutParams(new LinearLayout.LayoutParams(
						      0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f
			));
			tv.setTextColor(Color.BLACK); //设置包含文字的颜色  
			tv.setTextSize(20);    //设置包含文字的大小
							
			TextView tv1 = new TextView(context);
			// Reads the activity's datacount field by position; a slot that was never filled shows
			// "0".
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
