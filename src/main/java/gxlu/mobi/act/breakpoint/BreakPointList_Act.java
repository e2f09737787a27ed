/*
 * Lists break points filtered by city and status, and lets the user tick rows whose coordinates
 * are collected in the shared Consts.pointData keyed by record ID. onCreate runs initControls,
 * applies any city and status passed as extras, then doQuery. doQuery clears pointData, calls the
 * service on a worker thread, parses the JSON reply into listData and signals queryHandler, which
 * binds a new BreakPointAdapter on the UI thread. The adapter's static selectedMap holds the tick
 * state per position; the select-all and unselect-all buttons edit it directly and refresh the
 * list. The map button switches to tab 0 and broadcasts BREAK_POINT_ACTION with the selected
 * domain code.
 */
package gxlu.mobi.act.breakpoint;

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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class BreakPointList_Act extends BaseActivity {

	private Spinner spnCity, spnStatus;
	private ArrayAdapter<String> cityAdapter, statusAdapter;
	private String[] cityData;
	private String[] domainData;
	/**
	 * A status is sent to the service as its position in this array; for example "解决" is 1.
	 */
	private String[] statusData = new String[] { "新增", "解决", "删除" };
	/**
	 * Initial filters until a spinner selection or the extras replace them.
	 */
	private String city = "all", domain = "";
	private int status = -1;
	private Button btnSelectAll, btnUnselectAll, btnReQuery, btnMap, btnBack;

	private ListView list;
	/**
	 * Written by the worker thread in interpretJsonStr before the message is sent; null marks a
	 * failed or unreadable query.
	 */
	private List<Map<String, Object>> listData;
	private BreakPointAdapter listAdapter;
	private TextView listResultStr;

	private Context root;

	private ProgressDialog pd;
	private SysParamSrv sysParamService = new SysParamSrvImpl(this);
	private SecurityInsuranceSrv securityService = new SecurityInsuranceSrvImpl();

	// 消息队列
	private Handler queryHandler = new Handler() {
		// Runs on the UI thread. Each result gets a new adapter, so the tick states from the
		// previous result are discarded.
		@Override
		public void handleMessage(Message msg) {
			// 关闭进度对话框
			pd.dismiss();
			// 绑定数据；查询失败时listData为null，列表清空并提示失败
			listAdapter = new BreakPointAdapter(listData != null ? listData
					: new ArrayList<Map<String, Object>>(), BreakPointList_Act.this);
			list.setAdapter(listAdapter);
			// For example, three rows give "共找到 3 条记录"; an empty list and a failure get their own
			// texts.
			String s = listData == null ? getString(R.string.msgOperEr)
					: listData.size() > 0 ? ("共找到 " + listData.size() + " 条记录")
					: "未找到任何记录";
			listResultStr.setText(s);
		}
	};

	// 列表适配器：记录各条目的选中状态，并根据选择与否，在保存点位坐标的Map中添加或删除
	@SuppressLint("UseSparseArrays")
	public static class BreakPointAdapter extends BaseAdapter {
		private List<Map<String, Object>> data;
		Context context;
		// 存放选中位置值
		public static HashMap<Integer, Boolean> selectedMap;

		/**
		 * Replaces the static selectedMap with one false entry per row, so every new adapter
		 * starts with nothing ticked; doQuery clears Consts.pointData to match.
		 */
		public BreakPointAdapter(List<Map<String, Object>> data, Context context) {
			super();
			this.data = data;
			this.context = context;
			// 初始化Map
			selectedMap = new HashMap<Integer, Boolean>();
			for (int i = 0; i < data.size(); i++) {
				selectedMap.put(i, false);
			}
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {

			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Map<String, Object> item = data.get(position);
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflates a new row on each call without reusing convertView.
			View view = inflater.inflate(R.layout.breakpoint_item_view, null);

			CheckBox ckb = (CheckBox) view.findViewById(R.id.ckb);
			ckb.setText(item.get("NAME").toString());
			// 建立CheckBox 的listener：当选中条目时，将对应的坐标加入，或是从数据集中删除
			ckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				// This listener is attached before the row's state is restored from selectedMap.
				// Restoring a ticked state therefore runs this callback too, and the callback puts
				// the row's coordinates back into Consts.pointData.
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					selectedMap.put(position, isChecked);
					if (isChecked) {// 如果被选中则加入
						// Stored as "GEOX,GEOY", for example GEOX 116.3 and GEOY 39.9 give
						// "116.3,39.9"; keying by ID means ticking the same record twice keeps one
						// entry.
						Consts.pointData.put(item.get("ID").toString(), item.get("GEOX").toString() + ","
								+ item.get("GEOY").toString());
					} else {// 否则删除
						String key = item.get("ID").toString();
						Consts.pointData.remove(key);
					}

				}
			});
			// 根据isSelected来设置checkbox的选中状况
			ckb.setChecked(selectedMap.get(position));

			TextView tv_city = (TextView) view.findViewById(R.id.txCity);
			tv_city.setText(item.get("CITY").toString());

			TextView tv_status = (TextView) view.findViewById(R.id.txStatus);
			tv_status.setText(item.get("STATUS").toString());

			TextView tv_createtime = (TextView) view
					.findViewById(R.id.txCreatetime);
			tv_createtime.setText(item.get("CREATETIME").toString());

			Button btnDetail = (Button) view.findViewById(R.id.btnDetail);
			btnDetail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The ID must be numeric text, because it is passed to the detail activity as
					// an int "id" extra.
					int id = Integer
							.parseInt(item.get("ID").toString());
					Intent intent = new Intent(context, BreakPointDetail_Act.class);
					Bundle b = new Bundle();
					b.putInt("id", id);
					intent.putExtras(b);
					// Starts the detail activity in the group's local activity manager under the
					// id "Module1" and appends its decor view to the container; the detail's back
					// button removes it again at index 2.
					View view = MainMenuGroup_Act.group
							.getLocalActivityManager()
							.startActivity("Module1",
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView();
					MainMenuGroup_Act.container.addView(view);
				}
			});

			return view;
		}
	}

	// 加载列表视图并执行初始查询
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The grandparent activity is used as the context for inflation, dialogs, adapters and
		// toasts.
		root = this.getParent().getParent();
		View view = LayoutInflater.from(root).inflate(
				R.layout.breakpoint_list_view, null);
		setContentView(view);

		initControls();
		// 如果有传递进来的参数，读取city和status
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			Bundle b = intent.getExtras();
			// The passed city must be one of the cityData texts, because its index also selects
			// the domain code and the spinner position.
			city = b.getString("city");
			status = b.getInt("status");
			// cityDate，domainData要保持同一索引
			int index = Arrays.asList(cityData).indexOf(city);
			domain = domainData[index];
			spnCity.setSelection(index, true);
			// The passed status is used directly as a spinner position, so it must be 0, 1 or 2.
			spnStatus.setSelection(status, true);
		}
		// 初始化显示查询
		doQuery();
	}

	private void initControls() {
		// spnCity初始化
		spnCity = (Spinner) findViewById(R.id.spnCity);
		// Users whose domain code is "NA" in any letter case choose from every configured domain;
		// anyone else gets a one-entry list with their own domain.
		if (Consts.userDomainCode.equalsIgnoreCase("NA")) {
			cityData = sysParamService.getSpnTexts(Consts.key_spnDomain);
			domainData = sysParamService.getSpnValues(Consts.key_spnDomain);
		} else {
			cityData = new String[] { Consts.userDomainName };
			domainData = new String[] { Consts.userDomainCode };
		}
		cityAdapter = new ArrayAdapter<String>(root,
				R.layout.spinner_item_view, cityData);
		cityAdapter
				.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		spnCity.setAdapter(cityAdapter);
		spnCity.setPrompt("区域选择");
		/* 设置Spinner的事件监听器 */
		spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				city = cityData[position];
				// Text and code come from the same position, which keeps the two arrays aligned.
				domain = domainData[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// spnStatus初始化
		spnStatus = (Spinner) findViewById(R.id.spnStatus);
		statusAdapter = new ArrayAdapter<String>(root,
				R.layout.spinner_item_view, statusData);
		statusAdapter
				.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		spnStatus.setAdapter(statusAdapter);
		spnStatus.setPrompt("状态选择");
		/* 设置Spinner的事件监听器 */
		spnStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				status = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 初始化list
		list = (ListView) findViewById(R.id.breakpointlist);
		listResultStr = (TextView) findViewById(R.id.tx_list_status);

		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		// Clicks on all five buttons go to the activity's onClick below.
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

	private void doQuery() {
		pd = ProgressDialog.show(root, "处理中", "正在查询...", true, true);
		// 清空上一次保存下来的坐标集
		Consts.pointData = new HashMap<>();
		new Thread() {
			public void run() {
				// 根据条件查询数据，包括city，status
				String rtnStr = securityService.getBreakPoints(city, status,
						Consts.pointQueryTime, Consts.pointTimeQueryMode);
				// 通过调用方法，将返回的Json字符转成可用数据
				interpretJsonStr(rtnStr);
				// The message is empty because the handler reads listData itself; listData is
				// already set at this point.
				Message msg = new Message();
				queryHandler.sendMessage(msg);
			}
		}.start();
	}

	private void interpretJsonStr(String jsonStr) {
		// An empty or unparsable reply sets listData to null, so the handler shows the failure.
		if (jsonStr == null || jsonStr.length() == 0) {
			listData = null;
			return;
		}
		// 截取数据
		try {
			JSONObject serverData = new JSONObject(jsonStr);
			// The reply must be a JSON object with a "dataList" field. A missing field or
			// malformed text throws JSONException and leads to the failure path.
			String dataStr = serverData.getString("dataList");
			// 将json字符数据，转换成数据集
			listData = JSONUtil.getList(dataStr);
		} catch (JSONException e) {
			e.printStackTrace();
			listData = null;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// “返回”按钮，移去上一层视图
			MainMenuGroup_Act.container.removeViewAt(1);
			break;
		case R.id.btnReQuery:
			// “查询”按钮，重新查询
			doQuery();
			break;
		case R.id.btnMap:
			// At least one ticked point is needed before switching to the map.
			if (Consts.pointData.isEmpty()) {
				Toast.makeText(root, "请先勾选记录", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the domain code travels in the intent; the ticked coordinates stay in
			// Consts.pointData.
			MainTab_Act.setTab(0);
			// 新建一个Action为"BREAK_POINT"的Intent，将参数传递过去
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("domaincode", domain);
			intent.putExtras(b);
			intent.setAction(Consts.BREAK_POINT_ACTION);
			sendBroadcast(intent);
			break;
		case R.id.btnSelectAll:
			// Changes the state map directly rather than the checkboxes, then refreshes the list
			// so getView rebuilds the rows from selectedMap. Before the first query returns there
			// is no list to select.
			if (listAdapter == null)
				break;
			// Goes by position, so every row, including rows not on screen, is marked and its
			// coordinates are added.
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// 修改Map中对应选项的为选中
				BreakPointAdapter.selectedMap.put(i, true);
				// 将点位坐标加入到保存数据集中
				Map<String, Object> item = (Map<String, Object>) listAdapter
						.getItem(i);
				Consts.pointData.put(item.get("ID").toString(), item.get("GEOX").toString() + ","
						+ item.get("GEOY").toString());
			}
			// Rebuilds the visible rows so each checkbox reads its new state from selectedMap.
			listAdapter.notifyDataSetChanged();
			break;
		case R.id.btnUnselectAll:
			if (listAdapter == null)
				break;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// 修改Map中对应选项的为未选中
				BreakPointAdapter.selectedMap.put(i, false);
			}
			// The refresh runs before the set is cleared, so keys removed by callbacks during the
			// rebuild are cleared anyway.
			listAdapter.notifyDataSetChanged();
			// 清空保存坐标数据集
			Consts.pointData = new HashMap<>();
			break;
		}
	}

}
