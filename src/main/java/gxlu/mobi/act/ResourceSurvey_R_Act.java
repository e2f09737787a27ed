/*
 * Runs a resource survey around a point and lists what it finds. onCreate reads the title and
 * dataKey from the intent, hides the map button for keys whose second dash segment is CABLELEVEL,
 * and calls doSurvey with the configured radius. doSurvey shows a progress dialog and starts a
 * background thread that queries the service with coordinates and flags held in Consts, parses the
 * reply into the shared Consts.survey_result through interpretJSONStr, and then messages the
 * handler. The handler, on the UI thread, binds that shared list to ResultListAdapter and shows a
 * count or failure text. Tapping a row copies it to Consts.attributeData and opens a detail page,
 * while back and map act on the enclosing group container and tabs.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.QueryResourceSrv;
import gxlu.mobi.srv.SysParamSrv;
import gxlu.mobi.srv.impl.QueryResourceSrvImpl;
import gxlu.mobi.srv.impl.SysParamSrvImpl;
import gxlu.mobi.util.CommonUtils;
import gxlu.mobi.util.JSONUtil;
import gxlu.mobi.util.WriteUsedFlow;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceSurvey_R_Act extends BaseActivity {
	/**
	 * Dash-separated key whose first segment is the table name, e.g. "GISSITE-TYPE-3" gives
	 * "GISSITE"; it needs at least one dash because onCreate reads keys[1].
	 */
	private String dataKey;
    /**
     * Grandparent activity, used as the dialog context and for usage logging, so this activity
     * must run nested two levels deep in activity groups.
     */
    private Context root;
    
    private TextView title;
    private TextView tvSurveyResult;
    private ListView list;
    private ImageButton imgBack;
    private Button btnMap;

    /**
     * Both services are built with this activity as context when the instance is constructed.
     */
    private QueryResourceSrv queryService = new QueryResourceSrvImpl(this);
    private SysParamSrv sysParamService = new SysParamSrvImpl(this);
    /**
     * Created in doSurvey and dismissed in the handler, so the handler relies on doSurvey having
     * run first.
     */
    private ProgressDialog pd;
    
    /**
     * 从服务端获取数据的线程的消息处理
     */
    private Handler resourceSurveyHandler = new Handler() {
        // Runs on the main thread, so it is the only place after the query where views are
        // updated.
        public void handleMessage(Message msg) {
            pd.dismiss(); // 隐藏进度条
            WriteUsedFlow.submitUsedFlow(root, "资源查勘");
            
            //半径
            int radius = msg.getData().getInt("radius");
            
            // The adapter holds the shared list itself; a null list gives a count of zero, so a
            // failed survey shows an empty list.
            ResultListAdapter adapter = new ResultListAdapter(Consts.survey_result, ResourceSurvey_R_Act.this);
            list.setAdapter(adapter);
            
            //显示结果情况
            String txt = "";
            // A null result is a failed survey; an empty one shows the "no records" text.
            if(Consts.survey_result != null && Consts.survey_result.size() != 0){
                // For example, 3 rows give "共找到 3 条记录".
                txt = "共找到 " + Consts.survey_result.size() + " 条记录";
            }else if(Consts.survey_result == null){
            	txt = "查勘失败!";
            }else{
            	txt = "未找到任何记录";
            }
            tvSurveyResult.setText(txt);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resourcesurvey_r_view);
        // getParent() returns null for a top-level activity, so this line fails unless the
        // activity is embedded twice.
        root = this.getParent().getParent();
        
        //初始化控件
        title = (TextView)findViewById(R.id.surveyResultTitle);
        list = (ListView)findViewById(R.id.listSurveyResult);
        
        imgBack = (ImageButton)findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        
        tvSurveyResult = (TextView)findViewById(R.id.txSurveyResult);
        
        btnMap = (Button)findViewById(R.id.btnMap);
        btnMap.setOnClickListener(this);
        
        //初始化数据 
        Intent intent = getIntent();
        // Without extras no survey runs and the list never gets an adapter.
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            title.setText(bundle.getString("surveyTitle"));
            
            //数据主键值
            dataKey = bundle.getString("dataKey");
            String[] keys = dataKey.split("-");
            // For "GISSITE-TYPE-3", keys[1] is "TYPE", so the map button stays visible; only a
            // CABLELEVEL second segment hides it.
            if(keys[1].equalsIgnoreCase("CABLELEVEL")){
            	btnMap.setVisibility(android.view.View.GONE);
            }
            
            //查询数据
            doSurvey(Consts.surver_radius);
        }
        
        //列表项单击事件
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// pos indexes the same shared list the adapter shows, so rows match as long as
				// that list is not replaced between display and click.
				Consts.attributeData = Consts.survey_result.get(pos);

                Bundle bundle = new Bundle();
                // Only the exact key "GISSITE-TYPE-3" with Consts.jikeView set takes this branch,
                // passing table name "GISSITE".
                if("GISSITE-TYPE-3".equalsIgnoreCase(dataKey) && Consts.jikeView){
                	Intent intent = new Intent(ResourceSurvey_R_Act.this, JikeResourceSiteSurvey_Act.class);
                	bundle.putString("tablename", dataKey.split("-")[0]);
                	intent.putExtras(bundle);
    				// The new view is started in the group's activity manager under "Module1" and
    				// stacked on top of the container, where imgBack later removes it as the last
    				// child.
    				View view2 = ResourceSurveyGroup_Act.group.getLocalActivityManager().startActivity("Module1", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
    				Animation sliderAnim = AnimationUtils.loadAnimation(ResourceSurvey_R_Act.this, R.anim.page_slide_in);
    				view2.startAnimation(sliderAnim);
    				ResourceSurveyGroup_Act.container.addView(view2);
    	        }else{
    	        	Intent intent = new Intent(ResourceSurvey_R_Act.this, ResourceAttribute_Act.class);
    	        	// "GISSITE-TYPE-17" becomes table name "GISSITE-17"; every other key uses just
    	        	// its first segment.
    	        	if("GISSITE-TYPE-17".equalsIgnoreCase(dataKey)){
    	        		bundle.putString("tablename", dataKey.split("-")[0] + "-17");
    	        	}else{
    	        		bundle.putString("tablename", dataKey.split("-")[0]);
    	        	}
                    bundle.putInt("pageFrom", 2);
                    intent.putExtras(bundle);
    	        	CommonUtils.showAttributePage(ResourceSurvey_R_Act.this, intent);
    	        }
			}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * 执行资源查勘
     * @param radius 查勘半径
     */
    private void doSurvey(final int radius){
        // Cancelable and indeterminate; with a radius of 500 the message reads "正在500米范围内进行查勘...".
        pd = ProgressDialog.show(root, getResources().getString(R.string.pd_title), "正在" + radius + "米范围内进行查勘...", true, true);
        
        new Thread(){
            public void run(){
                try {
                	// Waits one second before querying; an interrupt is only logged and the query
                	// still runs.
                	Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
                // isSameTable is true when this key's table matches Consts.survey_tableName, e.g.
                // "GISSITE" from "GISSITE-TYPE-3" against a stored "GISSITE".
                boolean isSameTable = false;
                String tableName = dataKey.split("-")[0];
                if(Consts.survey_tableName.equals(tableName)){
                	isSameTable = true;
                }

                //查询字符串
				String retStr = queryService.resourceSurvey(Consts.survey_geox,
						Consts.survey_geoy, radius, isSameTable, Consts.survey_entityId, dataKey,
						Consts.survey_showAll);

				// 解释JSON数据
				interpretJSONStr(retStr);
				
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("radius", radius);
                msg.setData(b);
                
				// Hands control to the handler's thread, since views must not be touched from this
				// worker thread.
				resourceSurveyHandler.sendMessage(msg);
            }
        }.start();
    }
    
	//解释从服务器端查询返回的数据
	private void interpretJSONStr(String retJSONStr) {
		String dataStr = "";
		List<Map<String, Object>> retData;
		
		// Null input skips parsing and falls through to the null result below.
		if (retJSONStr != null && retJSONStr != "") {
			try {
				// 解析JSON结果
				JSONObject codeObj = new JSONObject(retJSONStr);
				// Consts.survey_result is replaced on a good parse. On null input or a JSON error
				// it is set to null below, so the earlier survey's data is not shown as this one's.
				dataStr = codeObj.getString("dataList");

				// 转换为数据列表
				retData = JSONUtil.getList(dataStr);

				// 获取结果数据
				Consts.survey_result = retData;
				// Returning here skips the reset to null, which only the failure paths reach.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached for null input or a JSON error, so the handler shows the failure text.
		Consts.survey_result = null;
	}

    @Override
    public void onClick(View v) {
        switch(v.getId()){
	        case R.id.imgBack: {
	            // Pops the top view of the group container, which is this page's view when it was
	            // pushed last.
	            ResourceSurveyGroup_Act.container.removeViewAt(ResourceSurveyGroup_Act.container.getChildCount() - 1);
	        	break;
	        }
	        case R.id.btnMap: {
	        	// Switches to the first tab, then broadcasts an intent that carries no extras, so
	        	// receivers get the survey data only from shared state.
	        	MainTab_Act.setTab(0);
                //发送系统广播，传输查看数据
                Intent intent = new Intent();
                intent.setAction(Consts.SURVEY_RESULT_ACTION);
                sendBroadcast(intent);
	        	break;
	        }
        }
    }
    
    /**
     * 资源查勘结果列表适配器
     */
    private class ResultListAdapter extends BaseAdapter {
    	//计数
        @Override
        public int getCount() {
            // Null-safe, unlike getItem and getItemId, which assume the list is non-null.
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int pos) {
            return data.get(pos);
        }

        @Override
        public long getItemId(int pos) {
        	// Parses each row's "ID" value as a long, so a non-numeric ID throws
        	// NumberFormatException.
        	return Long.parseLong(data.get(pos).get("ID").toString());
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            //单条数据
            Map<String, Object> itemData = data.get(position);
            String outputVal = itemData.get("NAME").toString();
            
            //每一项的膜板，必须将所有元素都包含在内
            LinearLayout itemLayout = new LinearLayout(context);
            itemLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setGravity(Gravity.CENTER_VERTICAL);
            itemLayout.setPadding(5, 10, 5, 10);
            
            //标题
            TextView txtView = new TextView(context);
            txtView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            txtView.setText(outputVal);
            txtView.setTextColor(Color.BLACK);
            txtView.setTextSize(15);
            
            //副标题
            String subText = "";
            
            // Each present field appends "/"-prefixed text, e.g. DOMAIN_ text "A" and LENGTH 120
            // give "/A/长度:120米".
            if(itemData.containsKey("DOMAIN_")){
            	subText += "/" + sysParamService.getSpnTextByValue(Consts.key_spnDomain, itemData.get("DOMAIN_").toString());
            }
            
            if(itemData.containsKey("DATAKEY")){
            	String dataKey = itemData.get("DATAKEY").toString();
            	// Line rows named by a DATAKEY containing CABLELEVEL look up their CABLELEVEL
            	// value; point rows look up TYPE, both using DATAKEY as the lookup key.
            	if(dataKey.indexOf("CABLELEVEL") > -1){
            		//杆路
                	subText += "/" + sysParamService.getSpnTextByValue(dataKey, itemData.get("CABLELEVEL").toString());
            	}else{
            		//点类
                	subText += "/" + sysParamService.getSpnTextByValue(dataKey, itemData.get("TYPE").toString());
            	}
            }
            
            if(itemData.containsKey("LENGTH")){
            	//杆路长度
            	subText += "/长度:" + itemData.get("LENGTH").toString() + "米";
            }
            
            if(itemData.containsKey("SURVEY_DISTANCE")){
            	//查询距离
            	subText += "/距离:" + itemData.get("SURVEY_DISTANCE").toString() + "米";
            }
            
            if(itemData.containsKey("OCCUPYRATE")){
            	//纤芯占用率
            	subText += "/纤芯占用率:" + itemData.get("OCCUPYRATE").toString();
            }
            
            if(itemData.containsKey("NUMBEROFFIBER")){
            	//纤芯总数
            	subText += "/纤芯总数:" + itemData.get("NUMBEROFFIBER").toString();
            }
            
            if(subText.length() > 0){
            	// Strips the leading "/" so "/A/长度:120米" shows as "A/长度:120米"; with no fields the
            	// subtitle stays empty.
            	subText = subText.substring(1);
            }
            
            TextView subTxtView = new TextView(context);
            subTxtView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            subTxtView.setText(subText);
            subTxtView.setTextColor(Color.GRAY);
            subTxtView.setTextSize(14);
            
            itemLayout.addView(txtView);
            itemLayout.addView(subTxtView);
            
            return itemLayout;
        }
        
        public ResultListAdapter(List<Map<String, Object>> data, Context context){
            this.context = context;
            this.data = data;
        }
        
        private Context context;
        /**
         * May be null when the survey failed; getCount guards against that.
         */
        private List<Map<String, Object>> data;
    }
}
