/*
 * Lists danger points filtered by domain, new-or-resolved status and severity, and lets the user
 * tick rows to show them on the map. Each query runs securityService.getDangerPoints on a
 * background thread, parses the reply's dataList into listData, and posts to queryHandler, which
 * builds a fresh adapter on the UI thread. Ticks are kept in two shared places that must agree:
 * the static DangerPointAdapter.selectedMap, keyed by row position, and the static
 * Consts.pointData, keyed by point ID with a "GEOX,GEOY" string. The map button hands off by
 * broadcast.
 */
package gxlu.mobi.act.dangerpoint;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import gxlu.mobi.R;
import gxlu.mobi.act.MainMenuGroup_Act;
import gxlu.mobi.act.MainTab_Act;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.SecurityInsuranceSrv;
import gxlu.mobi.srv.SysParamSrv;
import gxlu.mobi.srv.impl.SecurityInsuranceSrvImpl;
import gxlu.mobi.srv.impl.SysParamSrvImpl;
import gxlu.mobi.util.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DangerPointList_Act extends BaseActivity {

	private Button btnBack;
	private Button btnMap;
	private ListView list;
	private Button btnReQuery;
	private Button btnSelectAll;
	private Button btnUnselectAll;

	private SysParamSrv sysParamService = new SysParamSrvImpl(this);
	private SecurityInsuranceSrv securityService = new SecurityInsuranceSrvImpl();
	private List<Map<String, Object>> listData;
	private DangerPointAdapter listAdapter;
	private String[] cityData;
	private String[] domainData;
	/**
	 * The spinner position is sent unchanged as the status code: 0 for 新增 and 1 for 解决, the same
	 * codes the table screen passes in its extras.
	 */
	private String[] statusData = new String[] { "新增","解决" };
	/**
	 * The level code is position minus one, so 全部 gives -1, 严重 gives 0 and 一般 gives 1.
	 */
	private String[] levelData = new String[] { "全部","严重", "一般" };
	private ArrayAdapter<String> cityAdapter;
	private ArrayAdapter<String> statusAdapter;
	private ArrayAdapter<String> levelAdapter;
	private ProgressDialog pd;
	private Spinner spnCity;
	private Spinner spnStatus;
	private Spinner spnLevel;

	/**
	 * Grandparent activity, used as the context for inflating, adapters, dialogs and toasts.
	 */
	private Context root;
	/**
	 * Current filters read by doQuery; until a spinner reports a selection, city and domain stay
	 * empty and status and level stay -1.
	 */
	private String city = "", domain = "";
	private int status = -1, level = -1;
	
	private TextView listResultStr;

	/**
	 * Runs on the UI thread once the query thread has finished writing listData.
	 */
	private Handler queryHandler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			// A new adapter resets every checkbox to unticked, matching the fresh pointData
			// created before the query. A failed query leaves listData null: the list is emptied
			// and the failure shown.
			listAdapter = new DangerPointAdapter(listData != null ? listData : new ArrayList<Map<String, Object>>(), DangerPointList_Act.this);
			list.setAdapter(listAdapter);
			// Example: 12 rows give "共找到 12 条记录", and an empty list gives 未找到任何记录.
			String s =listData == null ? getString(R.string.msgOperEr) : listData.size() >0 ? "共找到 " + listData.size() + " 条记录":"未找到任何记录";
			listResultStr.setText(s);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getParent() is called twice, so this activity must be started inside an activity that
		// itself has a parent.
		root = this.getParent().getParent(); //取得子窗口的父窗口
		LayoutInflater mInflater = LayoutInflater.from(root);
		View view = mInflater.inflate(R.layout.dangerpoint_list_view, null);

		setContentView(view);
		initControls();
		
		Intent it = getIntent();
		if(it.getExtras() != null){  //来自于table界面的跳转
			Bundle b = it.getExtras();
			city = b.getString("city");
			status = b.getInt("status");
			// cityData and domainData are parallel, so the index of the city name also picks its
			// domain code and spinner row; a city at index 2 selects domainData[2] and row 2.
			int index = Arrays.asList(cityData).indexOf(city);
			domain = domainData[index];
			// When the spinner reports this selection, the city listener sets city and domain
			// again to the same values.
			spnCity.setSelection(index, true);
			spnStatus.setSelection(status, true);
		}
		
		// Runs with the filters set so far; later spinner callbacks only change the fields and do
		// not query again.
		doQuery();
	}

	private void initControls() {
		spnCity = (Spinner) findViewById(R.id.spnCity);
		// A user whose domain code is NA gets every domain from the system parameters; any other
		// user gets only their own domain, so the two arrays always have equal length.
		if(Consts.userDomainCode.equalsIgnoreCase("NA")){
			cityData = sysParamService.getSpnTexts(Consts.key_spnDomain);
			domainData = sysParamService.getSpnValues(Consts.key_spnDomain);
		}else{
			cityData = new String[] { Consts.userDomainName };
			domainData = new String[] { Consts.userDomainCode };
		}
		cityAdapter = new ArrayAdapter<String>(root,
				R.layout.spinner_item_view, cityData);
		cityAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		spnCity.setAdapter(cityAdapter);
		spnCity.setPrompt("区域选择");
		spnCity.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				city = cityData[position];
				domain = domainData[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spnStatus = (Spinner) findViewById(R.id.spnStatus);
		statusAdapter = new ArrayAdapter<String>(root,
				R.layout.spinner_item_view, statusData);
		statusAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		spnStatus.setAdapter(statusAdapter);
		spnStatus.setPrompt("状态选择");
		spnStatus.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				status = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spnLevel = (Spinner) findViewById(R.id.spnLevel);
		levelAdapter = new ArrayAdapter<String>(root,
				R.layout.spinner_item_view, levelData);
		levelAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		spnLevel.setAdapter(levelAdapter);
		spnLevel.setPrompt("影响程度");
		spnLevel.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Turns position into the level code, for example position 0 (全部) into -1.
				level = position -1 ;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		list = (ListView) findViewById(R.id.dangerpointlist);
		
		listResultStr = (TextView)findViewById(R.id.tx_list_status);

		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		// All five buttons are handled by this activity's onClick, by view id.
		btnSelectAll.setOnClickListener(this);
		
		btnUnselectAll = (Button) findViewById(R.id.btnUnselectAll);
		btnUnselectAll.setOnClickListener(this);
		
		btnReQuery = (Button) findViewById(R.id.btnReQuery);
		btnReQuery.setOnClickListener(this);

		btnMap = (Button) findViewById(R.id.btnMap);
		btnMap.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

	}

	/**
	 * Clears the map selection before the thread starts, so ticks on an earlier result never reach
	 * the map; the handler's new adapter clears selectedMap to match.
	 */
	private void doQuery() {
		pd = ProgressDialog.show(root, "处理中", "正在查询...", true,
				true);
		Consts.pointData = new HashMap<String, Object>();
		new Thread() {
			@Override
			public void run() {
				// Also sends the time window and mode that the table screen stored in Consts.
				interpretJsonStr(securityService.getDangerPoints(domain, status, level,Consts.pointQueryTime,Consts.pointTimeQueryMode));
				// An empty message is enough, since the handler reads listData directly.
				Message msg = new Message();
				queryHandler.sendMessage(msg);

			}
		}.start();
	}

	/**
	 * On a null reply listData keeps its previous value.
	 */
	private void interpretJsonStr(String jsonStr) {
		// This is a reference comparison, so an empty string from the service is not caught here
		// and goes to the JSON parser. On a parse failure, listData is set to null, so the handler
		// shows the failure.
		if (jsonStr != null && jsonStr != "") {
			try {
				// 先将json对象字符串转为Java对象
				JSONObject jObj = new JSONObject(jsonStr);
				// The list arrives as a JSON string under dataList, and JSONUtil.getList turns it
				// into one map per point.
				String dataStr = jObj.getString("dataList");
				// 再将json数组字符串转为Java对象
				listData = JSONUtil.getList(dataStr);
			} catch (JSONException e) {
				e.printStackTrace();
				listData = null;
			}
		}
	}

	@SuppressLint("UseSparseArrays")
	public static class DangerPointAdapter extends BaseAdapter {
		private List<Map<String, Object>> data;
		/**
		 * Static, so only one adapter's tick state exists at a time; each new adapter replaces it,
		 * and the activity's select buttons write to it directly.
		 */
		public static HashMap<Integer, Boolean> selectedMap;
		Context context;

		public DangerPointAdapter(List<Map<String, Object>> data, Context context) {
			this.data = data;
			this.context = context;
			
			//1. 初始化checkbox状态选项是否打钩
			selectedMap = new HashMap<Integer,Boolean>();
			// Every position gets an entry so that getView can unbox selectedMap.get(position).
			for(int i =0;i<data.size();i++){
				selectedMap.put(i, false);  
			}
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Map<String, Object> item = data.get(position);
			// A new row view is inflated on each call and convertView is ignored, so every call
			// rebuilds the checkbox from selectedMap.
			View view = LayoutInflater.from(context).inflate(
					R.layout.dangerpoint_item_view, null);
			
			//2. 初始化checkbox，名称和事件及数据加载
			CheckBox ckb = (CheckBox)view.findViewById(R.id.ckb);
			ckb.setText(item.get("NAME").toString());
			// The listener is attached before setChecked, so restoring a ticked row fires it and
			// puts the same point again; restoring an unticked row on a fresh, unticked box does
			// not fire it.
			ckb.setOnCheckedChangeListener(new OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					selectedMap.put(position, isChecked); 
					if(isChecked){
						// Example: ID 15 with GEOX 108.3 and GEOY 22.8 is stored as 15 ->
						// "108.3,22.8"; ticking it again overwrites the same key.
						Consts.pointData.put(item.get("ID").toString(), item.get("GEOX").toString() + "," + item.get("GEOY").toString());
					} 
					else
					{
						String key = item.get("ID").toString();
						Consts.pointData.remove(key);
					}
				}
				
			});
			ckb.setChecked(selectedMap.get(position));

			TextView tv_city = (TextView) view.findViewById(R.id.txCity); // 城市
			tv_city.setText(item.get("CITY").toString());

			TextView tv_status = (TextView) view.findViewById(R.id.txStatus); // 状态
			tv_status.setText(item.get("STATUS").toString());
			
			TextView tv_level = (TextView) view.findViewById(R.id.txLevel); // 影响程度
			tv_level.setText(item.get("AFFECTEDDEGREE").toString());


			// 综合信息
			Button btnDetail = (Button) view.findViewById(R.id.btnDetail);
			btnDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ID must parse as an int; the detail screen takes it under "id".
					int id = Integer.parseInt(item.get("ID").toString());
					Intent intent = new Intent(context,
							DangerPointDetail_Act.class);
					Bundle it = new Bundle();
					it.putInt("id", id);
					intent.putExtras(it);
					// The detail screen is started inside the shared activity group under the
					// Module1 id with CLEAR_TOP, and its window is added to the shared container.
					View view = MainMenuGroup_Act.group
							.getLocalActivityManager()
							.startActivity(
									"Module1",
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView();
					MainMenuGroup_Act.container.addView(view);
				}
			});

			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack: {
			// Removes the container's second child, the view added when this list was opened over
			// the previous screen.
			MainMenuGroup_Act.container.removeViewAt(1);
			break;
		}
		case R.id.btnReQuery: {
			doQuery();
			break;
		}
		case R.id.btnSelectAll:{
			// Before the first query returns there is no list to select.
			if (listAdapter == null)
				break;
			for(int i = 0; i< listAdapter.getCount();i++){
				// Writes both stores for each row, then notifyDataSetChanged redraws every row
				// from selectedMap.
				DangerPointAdapter.selectedMap.put(i, true);
				Map<String,Object> item = (Map<String,Object>)listAdapter.getItem(i);
				Consts.pointData.put(item.get("ID").toString(), item.get("GEOX").toString() + "," + item.get("GEOY").toString());
			}
			listAdapter.notifyDataSetChanged();
			break;
		}

		case R.id.btnUnselectAll:{
			if (listAdapter == null)
				break;
			for(int i = 0; i< listAdapter.getCount();i++){
				DangerPointAdapter.selectedMap.put(i, false);
			}
			listAdapter.notifyDataSetChanged();
			// Replaced after the redraw call; fresh unticked boxes do not fire their listeners, so
			// nothing refills it.
			Consts.pointData = new HashMap<String, Object>();
			break;
		}

		case R.id.btnMap: {
			if(Consts.pointData.isEmpty()){ //没选择任何记录
				Toast.makeText(root,"请先勾选记录", Toast.LENGTH_SHORT).show();
			}else{
				// Switches to the first tab before broadcasting; the points travel through
				// Consts.pointData, and the intent carries only the domain code.
				MainTab_Act.setTab(0);
				Intent intent = new Intent();
				Bundle bundle = new Bundle(); 
				bundle.putString("domaincode", domain);
				intent.putExtras(bundle);
				intent.setAction(Consts.DANGER_POINT_ACTION); 
				sendBroadcast(intent);
			}
			break;
		}

		default:
			break;
		}
	}
}
