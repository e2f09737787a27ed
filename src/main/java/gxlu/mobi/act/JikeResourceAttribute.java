/*
 * Shows the resources attached to one selected entity as a list inside a nested activity group.
 * onCreate reads the entity's id, name and coordinates from the shared Consts.attributeData map
 * and the table key from the launching intent, then initListView fetches the resource list on a
 * worker thread. The parser fills currentTabData, and queryMoreHandler, back on the main thread,
 * binds it to listAdapter, which builds each row from a name plus a slash-joined summary of
 * whatever attributes the row carries. The back button removes the top view from
 * ResourceSurveyGroup_Act.container rather than finishing the activity.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.QueryResourceSrv;
import gxlu.mobi.srv.SysParamSrv;
import gxlu.mobi.srv.impl.QueryResourceSrvImpl;
import gxlu.mobi.srv.impl.SysParamSrvImpl;
import gxlu.mobi.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JikeResourceAttribute extends BaseActivity {
	private int entityId;
	private String entityName;
	private int currentCount;
	private int currentCountAll;
	private String tablename;
	/**
	 * Grandparent activity in the nesting, taken from getParent().getParent() in onCreate;
	 * progress dialogs and toasts use it as their context, so this activity must be hosted two
	 * levels deep or onCreate fails.
	 */
	private Context root;
	private TextView textviewBottom;
	private ProgressDialog pd;	
	private ListView list;
	private List<Map<String, Object>> currentTabData;
	private ImageButton btnBack;
	private String[] categoryArray;
	private String[] dataKeyArray;
	private int categoryArraySize;
	private static final int pageSize = 20;
	/**
	 * Resource type filter passed to the list query; stays empty when the intent carries layerId
	 * or the entity has none of the probed keys.
	 */
	private String type = new String();
	private String[] datacount;
	/**
	 * Coordinates stay 0 unless attributeData holds a usable GEOX/GEOY value.
	 */
	private double geox = 0;
	private double geoy = 0;
	private String[] termTypeArray;
	private boolean fromTempTable = false;
	/**
	 * Set only when the intent bundle carries layerId; -1 otherwise.
	 */
	private int layerId = -1;
	private SysParamSrv sysParamService = new SysParamSrvImpl(JikeResourceAttribute.this);
	private QueryResourceSrv queryService = new QueryResourceSrvImpl(JikeResourceAttribute.this);
	private TextView textview_title;//标头
	private List<Integer> tabCountAllList = new ArrayList<Integer>();	
	private List<Integer> tabCountList = new ArrayList<Integer>();


    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.jikeresource_view);
        textviewBottom = (TextView) this.findViewById(R.id.txJikeSurveyResult);
		textview_title = (TextView) this.findViewById(R.id.jikeSurveyResultTitle);
		textview_title.setText("详细信息");
		this.root = this.getParent().getParent(); 			
		dataKeyArray = this.getResources().getStringArray(R.array.jikeSiteResrcTypeValue);
		categoryArray =this.getResources().getStringArray(R.array.jikeSiteResrcText);
		categoryArraySize = categoryArray.length;
		btnBack = (ImageButton) this.findViewById(R.id.jikeImgBack);
		btnBack.setOnClickListener(this);

		Intent intent = this.getIntent();
		// Entity fields come from the shared Consts.attributeData map, which must already hold ID
		// (parsable as an int) and NAME; the bundle only supplies the table key and the optional
		// layerId.
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras(); 
			this.entityId = Integer.parseInt(Consts.attributeData.get("ID").toString());
			this.entityName = Consts.attributeData.get("NAME").toString();
			// The value is parsed only when the key exists and its text is neither null, "null"
			// nor empty, so a missing coordinate leaves 0 instead of throwing.
			if(Consts.attributeData.containsKey("GEOX")&&Consts.attributeData.get("GEOX")!=null
					&&!"null".equals(Consts.attributeData.get("GEOX").toString())
					&&!"".equals(Consts.attributeData.get("GEOX").toString())){
				geox = Double.parseDouble(Consts.attributeData.get("GEOX").toString());
			}
			if(Consts.attributeData.containsKey("GEOY")&&Consts.attributeData.get("GEOY")!=null
					&&!"null".equals(Consts.attributeData.get("GEOY").toString())
					&&!"".equals(Consts.attributeData.get("GEOY").toString())){
				geoy = Double.parseDouble(Consts.attributeData.get("GEOY").toString());
			}
			// Without the temp-table prefix the table name is the text of dataKey before its first
			// hyphen, e.g. "RMS_SITE-1" gives "RMS_SITE"; initListView trims it further.
			this.tablename = fromTempTable?"M_"+bundle.getString("tablename"):bundle.getString("dataKey").split("-")[0];
			if(bundle.containsKey("layerId")){//图层编号
				layerId = bundle.getInt("layerId");
			}else{//临时图层没有layerId
				// The first key found among TYPE, CABLELEVEL, CATEGORY, NE_TYPE and TERMTYPE, in
				// that order, becomes the type filter; an entity with both CATEGORY and NE_TYPE
				// uses CATEGORY.
				if(Consts.attributeData.containsKey("TYPE")){
					type = Consts.attributeData.get("TYPE").toString();
				}else if(Consts.attributeData.containsKey("CABLELEVEL")){
					type = Consts.attributeData.get("CABLELEVEL").toString();
				}else if(Consts.attributeData.containsKey("CATEGORY")){
					type = Consts.attributeData.get("CATEGORY").toString();
				}else if(Consts.attributeData.containsKey("NE_TYPE")){
					type = Consts.attributeData.get("NE_TYPE").toString();
				}
				else if(Consts.attributeData.containsKey("TERMTYPE")){
					type = Consts.attributeData.get("TERMTYPE").toString();
				}
			}
			Log.d("11", "type = "+type +"    id = "+this.entityId);
		}
		// The list load starts at once; its result arrives asynchronously through
		// queryMoreHandler.
		initListView(false);
    }

	@Override
	public void onClick(View target) {
		switch (target.getId()) {
		case R.id.jikeImgBack:			
			// Pages are stacked as views in the shared container, so going back pops the last one
			// added instead of finishing this activity.
			ResourceSurveyGroup_Act.container.removeViewAt(ResourceSurveyGroup_Act.container.getChildCount()-1); 
			break;
		default:
			break;
	}
	}
	private void doSurvey(final int radius){
		pd = ProgressDialog.show(this.root, "处理中", "正在"+radius+"米范围内进行查勘...", true,true);

		new Thread() {

			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}								
				boolean isSameTable = false;
				if(Consts.survey_tableName.equals(dataKeyArray[0])){
					isSameTable = true;
				}
				String jsonStr = queryService.resourceSurvey(geox, geoy, radius, isSameTable, 
						Consts.survey_entityId, dataKeyArray[0], Consts.survey_showAll);


				interpretJSONStr(jsonStr);				

				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("radius", radius);//半径
				msg.setData(b);	

				resourceSurveyHandler.sendMessage(msg);
			}

		}.start();		
	}
	private Handler resourceSurveyHandler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
		}
	};

	private void interpretJSONStr(String jsonStr){		
		if(jsonStr!=null&&!"".equals(jsonStr)){
			JSONObject jsonObj ;
			try {
				jsonObj = new JSONObject(jsonStr);
				String dataStr = jsonObj.getString("dataList");
				Consts.survey_result = JSONUtil.getList(dataStr);
				datacount[0]= jsonObj.getString("countAll");
			} catch (JSONException e) {				
				e.printStackTrace();
		}

		}
	}


	private void initListView(final boolean isRefresh){//初始化ListView
		// The dialog is shown on root and dismissed by queryMoreHandler once the thread posts its
		// message; being cancelable, the user may close it earlier.
		pd = ProgressDialog.show(this.root, "处理中", "正在加载数据...", true, true);
		new Thread() {
		@Override
		public void run() {	

			Log.d("11", "tablename= "+tablename);
			// Every name except RMS_TRANSNEPORT_NUM loses everything up to and including its first
			// underscore, e.g. "RMS_SITE" becomes "SITE"; a name with no underscore is kept whole,
			// since indexOf gives -1 and the substring starts at 0. The field itself is changed,
			// so a second call would trim the result again.
			if(!tablename.equals("RMS_TRANSNEPORT_NUM")){
				tablename = tablename.substring(tablename.indexOf("_")+1);
			}
			String jsonStr = queryService.getSiteResourceList(entityId,tablename,type);		

			interpretJsonStr(jsonStr);
			
			Message msg = new Message();
			// The message carries no data; the handler reads the fields the parser has just set.
			queryMoreHandler.sendMessage(msg);//发送消息切换页面
		}

	}.start();
}
	private void interpretJsonStr(String jsonStr){//解析返回的JSON字符串
		// A null or empty reply leaves currentTabData unchanged, which on the first load is null
		// and leads to the failure toast in the handler; a JSON error does the same after being
		// logged.
		if(jsonStr!=null&&!"".equals(jsonStr)){
			JSONObject jsonObj ;
			try {
				jsonObj = new JSONObject(jsonStr);
				String dataStr = jsonObj.getString("dataList");
				Log.d("11", dataStr);
				currentTabData = JSONUtil.getList(dataStr);
				// A countAll of -1 keeps the previous totals while the list itself is still
				// replaced.
				if(jsonObj.getInt("countAll")!=-1){
					currentCountAll = jsonObj.getInt("countAll");
					currentCount =currentTabData.size();
				}
			} catch (JSONException e) {				
				e.printStackTrace();
		}

		}
	}
	private Handler queryMoreHandler = new Handler(){			

		@Override
		public void handleMessage(Message msg) {		
			// Runs on the main thread, so widgets can be touched; the adapter is set even for null
			// data because getCount treats null as empty, which makes the count text below read
			// zero.
			pd.dismiss();			
			list = (ListView) JikeResourceAttribute.this.findViewById(R.id.jikeListSurveyResult);			
			list.setAdapter(new listAdapter(currentTabData,JikeResourceAttribute.this));			
			if(currentTabData==null){//未取到列表：查询失败
				Toast.makeText(root, R.string.msgOperEr, Toast.LENGTH_LONG).show();
			}

			textviewBottom.setText("共找到 "+list.getCount()+" 条记录");
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
			}
				private void showSurveyPage(int index){
					
					Intent intent = new Intent(JikeResourceAttribute.this,ResourceSurvey_R_Act.class);
					Bundle bundle = new Bundle();
					bundle.putString("surveyTitle", categoryArray[index]);			
					bundle.putString("dataKey", dataKeyArray[index]);
					intent.putExtras(bundle);
					View view = ResourceSurveyGroup_Act.group.getLocalActivityManager().startActivity("Module1", intent
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
					Animation sliderAnim = AnimationUtils.loadAnimation(JikeResourceAttribute.this,R.anim.page_slide_in);
					view.startAnimation(sliderAnim);
					ResourceSurveyGroup_Act.container.addView(view);
				}
			});
						
		}
	};
	/**
	 * Row adapter over the parsed maps; getCount and getItem tolerate null data, and getView is
	 * only asked for positions below getCount.
	 */
	private class listAdapter extends BaseAdapter{
		private List<Map<String, Object>> data;
		private Context context;

		public listAdapter(List<Map<String,Object>> data,Context context){
			this.data = data;
			this.context= context;
		}

		public void setData(List<Map<String,Object>> data){
			this.data = data;
		}

		@Override
		public int getCount() {		
			return data==null?0:data.size();
		}

		@Override
		public Object getItem(int position) {		
			return data==null?null:data.get(position);
		}

		@Override
		public long getItemId(int position) {	
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			
			int temp = -1;
			// Each call builds a fresh row layout and ignores convertView; every item must have
			// NAME.
			Map<String,Object> item = data.get(position);
			String outputVal = item.get("NAME").toString();
			LinearLayout layout = new LinearLayout(this.context);
			AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 
					AbsListView.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParam);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setPadding(5, 10, 5, 10);

			TextView txtView = new TextView(context);
			LinearLayout.LayoutParams  txvLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
					, LinearLayout.LayoutParams.WRAP_CONTENT);
			txtView.setLayoutParams(txvLayoutParam);
			txtView.setText(outputVal);
			txtView.setTextColor(Color.BLACK);
			txtView.setTextSize(15);

			// Each present attribute appends a "/"-prefixed piece in fixed order and the leading
			// slash is cut off afterwards; e.g. a DOMAIN_ mapped to "X" plus LENGTH 120 yields
			// "X/长度:120米".
			String subText = "";
			if(item.containsKey("DOMAIN_")){
				subText+="/"+sysParamService.getSpnTextByValue(Consts.key_spnDomain,item.get("DOMAIN_").toString());
			}
			if(item.containsKey("TERMTYPE")){
				termTypeArray = JikeResourceAttribute.this.getResources().getStringArray(R.array.cabletermType);
				// TERMTYPE must be an integer index into the cabletermType string array.
				subText +="/"+termTypeArray[Integer.valueOf(item.get("TERMTYPE").toString())];
			}
			if(item.containsKey("NE_TYPE")){
				subText+="/"+item.get("NE_TYPE").toString();
			}
			if(item.containsKey("TYPECN")){
				subText+="/"+item.get("TYPECN").toString();
			}
			if(item.containsKey("CABLELEVELCN")){
				subText+="/"+item.get("CABLELEVELCN").toString();
			}
			if(item.containsKey("CABLELEVEL")){
				subText+="/"+sysParamService.getSpnTextByValue("GISDUCTSEG-CABLELEVEL",item.get("CABLELEVEL").toString());
			}
			if(item.containsKey("MATERIAL")){
				subText+="/"+item.get("MATERIAL").toString();
			}
			if(item.containsKey("LENGTH")){
				subText+="/长度:"+item.get("LENGTH").toString()+"米";
			}
			if(item.containsKey("STATUS")){
				subText+="/"+item.get("STATUS").toString();
			}
			if(item.containsKey("NUMBEROFFIBER")){
				subText+="/纤芯总数:"+item.get("NUMBEROFFIBER").toString();
			}
			if(item.containsKey("OCCUPYRATE")){
				subText+="/占用率:"+item.get("OCCUPYRATE").toString();
			}
			if(item.containsKey("PORTNUM")){
				subText+="/总端口数:"+item.get("PORTNUM").toString();
			}
			if(item.containsKey("USED_PORTNUM")){
				// Free ports are PORTNUM minus USED_PORTNUM, so an item with USED_PORTNUM must
				// also carry PORTNUM; e.g. 24 and 10 give 14.
				temp = Integer.valueOf(item.get("PORTNUM").toString())-Integer.valueOf(item.get("USED_PORTNUM").toString());
				subText+="/空闲端口数:"+temp;
			}
			if(item.containsKey("HASJUMP")){
				// Zero means the flag is unset; any other number counts as set.
				String s = Long.parseLong(item.get("HASJUMP").toString())==0?"未跳接":"已跳接";
				subText+="/"+s;
			}
			if(item.containsKey("HASFIBER")){
				String s = Long.parseLong(item.get("HASFIBER").toString())==0?"未成端":"已成端";
				subText+="/"+s;
			}

			if(subText.length()>0){
				subText =  subText.substring(1);
			}
			TextView subTxtView = new TextView(context);
			LinearLayout.LayoutParams  subTxvLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
					, LinearLayout.LayoutParams.WRAP_CONTENT);
			subTxtView.setLayoutParams(subTxvLayoutParam);
			subTxtView.setText(subText);
			// The colour reflects free ports: 0 (e.g. 24 minus 24) is red, -1 is gray, which is
			// also the value temp keeps when USED_PORTNUM is absent, and any other value is green.
			if(temp==0){
				subTxtView.setTextColor(Color.RED);
			}else if(temp==-1){
				subTxtView.setTextColor(Color.GRAY);
			}else{
				subTxtView.setTextColor(Color.GREEN);
			}
			subTxtView.setTextSize(14);

			layout.addView(txtView);
			layout.addView(subTxtView);
			return layout;
		}

	}

}
