/*
 * Shows the detail view of one map resource in a swipeable pager: page 0 is an attribute form, and
 * each further page is a list of sub-resources for a tab built from CommonUtils.buildMenu. The
 * resource being shown comes from the shared Consts.attributeData map plus intent extras, read
 * once in onCreate. Every network call runs on a plain Thread and hands its result to one of
 * several Handlers, which update views on the looper that created the activity. Field state such
 * as currIndex, currentTabData and the counters is shared between those threads, the pager
 * listener and the scroll listener. Edits made in the form collect in changeData until saveAttr
 * sends them as one update string.
 */
package gxlu.mobi.act;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：扩展的Activity<br>
 * 属性列表，及其下级资源列表
 */
@SuppressLint("HandlerLeak")
public class ResourceAttribute_Act extends BaseActivity {

	private ViewPager mPager;// 页卡内容

	/**
	 * Number of pager pages: starts at 1 for the attribute page and grows by one for each menu tab
	 * in onCreate, so initAnimation can divide the screen width by it.
	 */
	private int tabNum = 1;
	private List<View> listViews;// Tab页面列表

	/**
	 * Pager index of the visible page; index 0 is the attribute page, and index n (n ≥ 1) uses
	 * slot n - 1 of tabDataList, tabCountAllList and tabCountList.
	 */
	private int currIndex = 0;// 当前页卡编号

	/**
	 * Width of the tab cursor in pixels, set to the screen width divided by tabNum.
	 */
	private int bmpW;// 动画图片宽度

	private ImageView cursor;// 动画图片

	/**
	 * Current x offset of the cursor animation, moved by distance once for each page the selection
	 * jumps.
	 */
	private int initOffset = 0;// 当前页偏移量

	private int distance;// 距离

	private LinearLayout tablayout;

	private TextView tab1;

	/**
	 * Parent activity; dialogs and toasts use it as their context instead of this activity.
	 */
	private Context root;

	/**
	 * Value from the incoming intent, passed on unchanged when a sub-resource row opens a new
	 * instance of this page.
	 */
	private int pageFrom = 1;

	private double geox = 0;

	private double geoy = 0;

	/**
	 * Layer id used by the locate action; taken from the intent, or else derived from the table
	 * name and a type column in onCreate.
	 */
	private int layerId = -1;

	/**
	 * True when the shown record carries an ISAUDIT key; the table name then gets an "M_" prefix.
	 */
	private boolean fromTempTable = false;

	/**
	 * Set when the incoming table name contains "17" past its first character; list queries and
	 * the menu then use the name with "-17" appended again.
	 */
	private boolean isUserSite = false;

	private QueryResourceSrv queryService = new QueryResourceSrvImpl(this);

	private SysParamSrv sysParamService = new SysParamSrvImpl(this);

	private long entityId;

	private String entityName;

	private String tablename;

	private LayoutInflater mInflater;

	private View attributeView;

	private ProgressDialog pd;

	/**
	 * Total and loaded row counts of the visible tab; they mirror that tab's slots in
	 * tabCountAllList and tabCountList.
	 */
	private int currentCountAll;

	private int currentCount;

	/**
	 * Rows of the visible tab. The loader threads replace it, and queryMoreHandler and item clicks
	 * read it.
	 */
	private List<Map<String, Object>> currentTabData;

	/**
	 * Detail record of the resource, filled on a worker thread by initAttributeView and read by
	 * the attribute adapter and the locate and lock code.
	 */
	private Map<String, Object> entityData;

	/**
	 * Per-tab caches, one slot per menu tab in tab order, added by buildTabAndView and replaced in
	 * place by interpretJsonStr.
	 */
	private List<List<Map<String, Object>>> tabDataList = new ArrayList<List<Map<String, Object>>>();

	private List<Integer> tabCountAllList = new ArrayList<Integer>();

	private List<Integer> tabCountList = new ArrayList<Integer>();

	/**
	 * Edited columns mapped to SQL-ready value text, for example NAME -> 'abc', joined into one
	 * update string by saveAttr.
	 */
	private Map<String, Object> changeData = new HashMap<String, Object>();

	/**
	 * Runs after a list page loads. It writes the fetched rows into the current tab's view and
	 * wires scrolling and item clicks.
	 */
	private Handler queryMoreHandler = new Handler() {

		public void handleMessage(Message msg) {
			pd.dismiss();
			WriteUsedFlow.submitUsedFlow(root, "查询下属信息列表");
			// Uses the page that was current when the message is handled, so the rows go into
			// whichever tab currIndex points to at that moment.
			View view = listViews.get(currIndex);
			// Pager index 4 holds the summary layout with six counters, all read from the first
			// row of the result instead of a list.
			if (currIndex == 4) {
				TextView SDH_total = (TextView) view.findViewById(R.id.SDH_total);
				TextView SDH_free = (TextView) view.findViewById(R.id.SDH_free);
				TextView PTN_total = (TextView) view.findViewById(R.id.PTN_total);
				TextView PTN_free = (TextView) view.findViewById(R.id.PTN_free);
				TextView OLT_total = (TextView) view.findViewById(R.id.OLT_total);
				TextView OLT_free = (TextView) view.findViewById(R.id.OLT_free);
				SDH_total.setText(currentTabData.get(0).get("SDH_total").toString());
				SDH_free.setText(currentTabData.get(0).get("SDH_free").toString());
				PTN_total.setText(currentTabData.get(0).get("PTN_total").toString());
				PTN_free.setText(currentTabData.get(0).get("PTN_free").toString());
				OLT_total.setText(currentTabData.get(0).get("OLT_total").toString());
				OLT_free.setText(currentTabData.get(0).get("OLT_free").toString());
			} else {
				TextView textViewBar = (TextView) view.findViewById(R.id.tx_list_status);
				if (currentTabData != null && currentTabData.size() != 0) {
					ListView list = (ListView) view.findViewById(R.id.list);
					// A new adapter over the whole accumulated list is set on each load, so
					// appended pages show up together with earlier rows.
					list.setAdapter(new MyListAdapter(currentTabData, ResourceAttribute_Act.this));
					// Status line: with 45 rows in total and two pages loaded it reads total 45,
					// 20 per load, 40 loaded.
					textViewBar.setText("共" + currentCountAll + "条，每次加载" + pageSize + "条，已加载" + currentCount + "条");
					boolean isFirstTime = msg.getData().getBoolean("isFirstTime");
					if (isFirstTime) {
						list.setSelection(0);
					} else {
						// After appending, scrolls back near the row that was at the bottom: with
						// lastItem 20 the list returns to row 17.
						list.setSelection(lastItem - 3);
					}
					list.setOnScrollListener(new ListOnScrollListener());
					TextView subTablenameTxt = (TextView) view.findViewById(R.id.subTablename);
					final String subTablename = subTablenameTxt.getText().toString();
					// Opening a row saves the current record on Consts.attributeDataList and makes
					// the row the shared record, so the back button can restore it.
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							Consts.attributeDataList.add(Consts.attributeData);
							Consts.attributeData = currentTabData.get(arg2);
							Intent intent = new Intent(ResourceAttribute_Act.this, ResourceAttribute_Act.class);
							Bundle bundle = new Bundle();
							// The child page receives the sub-table name stored in the tab's
							// hidden subTablename view, not this page's table.
							bundle.putString("tablename", subTablename);
							bundle.putInt("pageFrom", pageFrom);
							intent.putExtras(bundle);
							CommonUtils.showAttributePage(ResourceAttribute_Act.this, intent);
						}

					});
					// Clears the flag set by the scroll listener so the next bottom scroll can
					// load again.
					isLoading = false;
				} else {
					textViewBar.setText("未查询到任何记录");
				}
			}
		}
	};

	/**
	 * Builds the attribute form once entityData has loaded. It picks a label and column array pair
	 * by table name and turns the locate and survey buttons on or off.
	 */
	private Handler queryAttrHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			WriteUsedFlow.submitUsedFlow(root, "查询详细信息");
			Resources res = getResources();
			String[] textArray;
			String[] columnArray;
			boolean canSurvey = true;
			boolean canLocate = true;
			boolean canDelete = false;

			// Case-insensitive match. The M_ form of a table shares the arrays of the plain name,
			// and any table not listed returns before the form is built.
			if ("GISROOM".equalsIgnoreCase(tablename)) {
				textArray = res.getStringArray(R.array.room_show_text);
				columnArray = res.getStringArray(R.array.room_show_column);
				canSurvey = false;
				canLocate = false;
			} else if ("GISSITE".equalsIgnoreCase(tablename) || "M_GISSITE".equalsIgnoreCase(tablename)) {
				textArray = res.getStringArray(R.array.site_show_text);
				columnArray = res.getStringArray(R.array.site_show_column);
			} else if ("GISBROADBANDCOMMUNITY".equalsIgnoreCase(tablename) || "M_GISBROADBANDCOMMUNITY".equalsIgnoreCase(tablename)) {
				textArray = res.getStringArray(R.array.ccb_show_text);
				columnArray = res.getStringArray(R.array.ccb_show_column);
			} else if ("GISCOVERAREA".equalsIgnoreCase(tablename)) {
				textArray = res.getStringArray(R.array.coverarea_show_text);
				columnArray = res.getStringArray(R.array.coverarea_show_column);
			} else if ("GISCABLETERM".equalsIgnoreCase(tablename) || "M_GISCABLETERM".equalsIgnoreCase(tablename)) {
				textArray = res.getStringArray(R.array.cableterm_show_text);
				columnArray = res.getStringArray(R.array.cableterm_show_column);
			} else if ("GISODFCONNECTOR".equalsIgnoreCase(tablename)) {
				textArray = res.getStringArray(R.array.connector_show_text);
				columnArray = res.getStringArray(R.array.connector_show_column);
				canSurvey = false;
				canLocate = false;
			} else if ("GISDUCTSEG".equalsIgnoreCase(tablename)) {
				textArray = res.getStringArray(R.array.ductseg_show_text);
				columnArray = res.getStringArray(R.array.ductseg_show_column);
				canSurvey = false;
			} else if ("GISDUCT".equalsIgnoreCase(tablename)) {
				textArray = res.getStringArray(R.array.duct_show_text);
				columnArray = res.getStringArray(R.array.duct_show_column);
				canSurvey = false;
				canLocate = false;
			} else if ("GISCABLESECTION".equalsIgnoreCase(tablename)) {
				textArray = res.getStringArray(R.array.cablesection_show_text);
				columnArray = res.getStringArray(R.array.cablesection_show_column);
				canSurvey = false;
			} else if ("GISWELL".equalsIgnoreCase(tablename) || "M_GISWELL".equalsIgnoreCase(tablename)) {
				textArray = res.getStringArray(R.array.well_show_text);
				columnArray = res.getStringArray(R.array.well_show_column);
			} else if ("GISPOLE".equalsIgnoreCase(tablename) || "M_GISPOLE".equalsIgnoreCase(tablename)) {
				textArray = res.getStringArray(R.array.pole_show_text);
				columnArray = res.getStringArray(R.array.pole_show_column);
			} else if ("GISSLINGSEG".equalsIgnoreCase(tablename)) {
				textArray = res.getStringArray(R.array.slingseg_show_text);
				columnArray = res.getStringArray(R.array.slingseg_show_column);
				canSurvey = false;
			} else if ("GISVCONNECT".equalsIgnoreCase(tablename)) {
				textArray = res.getStringArray(R.array.vconnect_show_text);
				columnArray = res.getStringArray(R.array.vconnect_show_column);
				canSurvey = false;
			} else if ("GISFIBER".equalsIgnoreCase(tablename)) {
				textArray = res.getStringArray(R.array.fiber_show_text);
				columnArray = res.getStringArray(R.array.fiber_show_column);
				canSurvey = false;
				canLocate = false;
			} else if ("GISCABLE".equalsIgnoreCase(tablename)) {
				textArray = res.getStringArray(R.array.cable_show_text);
				columnArray = res.getStringArray(R.array.cable_show_column);
				canSurvey = false;
			} else if ("MYPOSITION".equalsIgnoreCase(tablename)) {
				textArray = res.getStringArray(R.array.myposition_show_text);
				columnArray = res.getStringArray(R.array.myposition_show_column);
				canLocate = false;
			} else {
				return;
			}

			Button imgLocate = (Button) attributeView.findViewById(R.id.imgLocate);
			if (!canLocate) {
				imgLocate.setVisibility(View.GONE);
			} else {
				imgLocate.setOnClickListener(ResourceAttribute_Act.this);
			}
			Button imgSurvey = (Button) attributeView.findViewById(R.id.imgSurvey);
			if (!canSurvey) {
				imgSurvey.setVisibility(View.GONE);
			} else {
				imgSurvey.setOnClickListener(ResourceAttribute_Act.this);
			}

			// The feedback button is hidden on every path here, and the delete button stays hidden
			// because canDelete is false on each branch above.
			Button imgFeedback = (Button) attributeView.findViewById(R.id.imgFeedback);
			imgFeedback.setVisibility(View.GONE);

			Button imgDelete = (Button) attributeView.findViewById(R.id.imgDelete);
			if (!canDelete) {
				imgDelete.setVisibility(View.GONE);
			} else {
				imgDelete.setOnClickListener(ResourceAttribute_Act.this);
			}

			Button imgBack = (Button) attributeView.findViewById(R.id.imgBack);
			imgBack.setOnClickListener(ResourceAttribute_Act.this);
			ListView attrList = (ListView) attributeView.findViewById(R.id.attrlist);
			// Kept in a field so it is the adapter that renders the rows built from textArray and
			// columnArray.
			attrlistAdapter = new AttrlistAdapter(textArray, columnArray, ResourceAttribute_Act.this);
			attrList.setAdapter(attrlistAdapter);
		}

	};

	/**
	 * Result of resourceDelete: -1 means failure, 0 means deleted, and a positive value means the
	 * resource still has links.
	 */
	private Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			int result = msg.getData().getInt("result");
			if (result == -1) {
				Toast.makeText(root, "操作失败!", Toast.LENGTH_LONG).show();
			} else if (result == 0) {
				Consts.needRefresh = true;
				// Closes this page, then runs doQuery on the page stored in Consts._this after
				// needRefresh is set, so the list behind it refreshes.
				CommonUtils.removeAttributePage(ResourceAttribute_Act.this, false);
				Consts._this.doQuery();
				Toast.makeText(root, "删除成功!", Toast.LENGTH_LONG).show();
			} else if (result > 0) {
				// Linked sites and cable sections get the force-delete dialog; other tables open
				// the fault report form with a preset message.
				if (tablename.equalsIgnoreCase("GISSITE") || tablename.equalsIgnoreCase("GISCABLESECTION") || tablename.equalsIgnoreCase("M_GISSITE")) {
					CommonUtils.forceDelDialog(root, entityId, entityName, tablename, Consts.userName, "");
				} else {
					CommonUtils.submitFaultLog(root, entityId, entityName, tablename, Consts.userName, "资源存在关联，无法删除，请在此填写问题反馈");
				}
			}
		}
	};

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			int result = msg.getData().getInt("result");
			if (result == -1) {
				Toast.makeText(root, "操作失败!", Toast.LENGTH_LONG).show();
			} else if (result > 0) {
				Toast.makeText(root, "资源信息更新成功", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * A result of 1 from resourceLockOrUnlock counts as success and is broadcast with
	 * DRAG_LOCK_ACTION, carrying the entity id and table name.
	 */
	private Handler lockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().getInt("lock") == 1) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putLong("id", Long.parseLong(entityData.get("ID").toString()));
				b.putString("tablename", tablename);
				intent.putExtras(b);
				intent.setAction(Consts.DRAG_LOCK_ACTION);
				// 发送广播
				sendBroadcast(intent);
				Toast.makeText(root, "操作已保存", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(root, "操作失败!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resourceattribute_view);
		// Dialogs, progress and toasts all use the parent activity as their context.
		root = this.getParent();
		listViews = new ArrayList<View>();
		tablayout = (LinearLayout) findViewById(R.id.tablayout);
		tab1 = (TextView) findViewById(R.id.tab1);
		tab1.setOnClickListener(this);
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		attributeView = mInflater.inflate(R.layout.resourceattribute_info_view, null);
		Intent intent = this.getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			// Expects Consts.attributeData to already hold the selected record; its ID, NAME and
			// coordinates are read from there below.
			fromTempTable = Consts.attributeData.containsKey("ISAUDIT") ? true : false;
			// An "id" string extra takes priority over the record's ID column.
			if (bundle.getString("id") != null) {
				entityId = Long.parseLong(bundle.getString("id"));
			} else {
				entityId = Long.parseLong(Consts.attributeData.get("ID").toString());
			}
			entityName = Consts.attributeData.get("NAME").toString();
			// Coordinates are parsed only when the value exists and its text is neither "null" nor
			// empty; otherwise they stay 0.
			if (Consts.attributeData.containsKey("GEOX") && Consts.attributeData.get("GEOX") != null && !"null".equals(Consts.attributeData.get("GEOX").toString()) && !"".equals(Consts.attributeData.get("GEOX").toString())) {
				geox = Double.parseDouble(Consts.attributeData.get("GEOX").toString());
			}
			if (Consts.attributeData.containsKey("GEOY") && Consts.attributeData.get("GEOY") != null && !"null".equals(Consts.attributeData.get("GEOY").toString()) && !"".equals(Consts.attributeData.get("GEOY").toString())) {
				geoy = Double.parseDouble(Consts.attributeData.get("GEOY").toString());
			}
			// Records from the temporary table get "M_" added, e.g. GISWELL becomes M_GISWELL.
			tablename = fromTempTable ? "M_" + bundle.getString("tablename") : bundle.getString("tablename");
			// A name like X-17 keeps only X here; isUserSite remembers the removed part so it can
			// be added back for the menu and the list queries.
			if (tablename.indexOf("17") > 0) {
				isUserSite = true;
				tablename = tablename.split("-")[0];
			}
			if (bundle.containsKey("layerId")) {
				layerId = bundle.getInt("layerId");
			} else {
				String type = "";
				// The type passed to the layer lookup is the first non-null of TYPE, CABLELEVEL,
				// TERMTYPE and CATEGORY, or empty when none is present.
				if (Consts.attributeData.containsKey("TYPE") && Consts.attributeData.get("TYPE") != null) {
					type = Consts.attributeData.get("TYPE").toString();
				} else if (Consts.attributeData.containsKey("CABLELEVEL") && Consts.attributeData.get("CABLELEVEL") != null) {
					type = Consts.attributeData.get("CABLELEVEL").toString();
				} else if (Consts.attributeData.containsKey("TERMTYPE") && Consts.attributeData.get("TERMTYPE") != null) {
					type = Consts.attributeData.get("TERMTYPE").toString();
				} else if (Consts.attributeData.containsKey("CATEGORY") && Consts.attributeData.get("CATEGORY") != null) {
					type = Consts.attributeData.get("CATEGORY").toString();
				}
				// substring(indexOf("_") + 1) removes the M_ prefix: M_GISWELL gives GISWELL, and
				// GISWELL, which has no underscore, stays whole because indexOf gives -1.
				layerId = Integer.parseInt(CommonUtils.getLayerIdByTablename(tablename.substring(tablename.indexOf("_") + 1), type));
			}
			// The attribute page is inflated and its query started before the tabs are built, so
			// it takes pager index 0.
			initAttributeView();
			listViews.add(attributeView);
			pageFrom = bundle.getInt("pageFrom");
			List<Map<String, String>> tabs;
			if(isUserSite){
				tabs = CommonUtils.buildMenu(tablename + "-17");
			} else {
				tabs = CommonUtils.buildMenu(tablename);
			}
			// Each menu entry adds one tab; tabNum is raised first, so the first entry is built
			// with 2 and gets view id 1, which is its pager index.
			for (int i = 0; i < tabs.size(); i++) {
				tabNum++;
				buildTabAndView(tabs.get(i), tabNum);
			}
		}
		// Without extras, only the attribute view was inflated and the list is empty, so the pager
		// has no pages.
		mPager.setAdapter(new QueryResPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new QueryResPageChangeListener());
		// Runs after the tabs are counted, because the cursor width depends on tabNum.
		initAnimation();
	}

	/**
	 * Adds a separator and a title to the tab strip, inflates the tab's page and reserves its
	 * cache slots. Tabs must be added in pager order, since slot n - 1 belongs to page n.
	 */
	private void buildTabAndView(Map<String, String> tab, int tabNum) {
		TextView slash = new TextView(this);
		slash.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		slash.setText("|");
		slash.setTextColor(Color.BLACK);
		TextView tabTitle = new TextView(this);
		// The title's id doubles as the pager index: onClick's default branch passes v.getId() to
		// setCurrentItem.
		tabTitle.setId(tabNum - 1);
		tabTitle.setLayoutParams(new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		tabTitle.setGravity(Gravity.CENTER);
		tabTitle.setText(tab.get("title"));
		tabTitle.setTextSize(14);
		tabTitle.setTextColor(Color.BLACK);
		tabTitle.setOnClickListener(this);
		tablayout.addView(slash);
		tablayout.addView(tabTitle);

		View view = null;
		// A menu entry whose tablename is "VIEW" gets the summary layout; other entries get the
		// list layout.
		if (tab.get("tablename").equals("VIEW")) {
			view = mInflater.inflate(R.layout.resourse_port_info, null);
		} else {
			view = mInflater.inflate(R.layout.resourceattribute_list_view, null);
		}
		// The sub-table name is kept in a view of the page, where queryMoreHandler reads it when a
		// row is opened.
		TextView tx = (TextView) view.findViewById(R.id.subTablename);
		tx.setText(tab.get("tablename"));
		Button imgRefresh = (Button) view.findViewById(R.id.imgRefresh);
		imgRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh always reloads from offset 0, even when the tab already has data.
				initListView(true);
			}
		});
		Button imgBack = (Button) view.findViewById(R.id.imgBack);
		imgBack.setOnClickListener(this);
		// Empty list and zero counts, so the first visit to the tab triggers a load.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		tabDataList.add(data);
		tabCountAllList.add(0);
		tabCountList.add(0);
		listViews.add(view);
	}

	private void initAnimation() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// For example, a 720 px screen with two menu tabs gives tabNum 3 and a 240 px cursor; each
		// page step moves it by that amount.
		bmpW = screenW / tabNum;
		cursor = (ImageView) findViewById(R.id.cursor);
		cursor.setLayoutParams(new LinearLayout.LayoutParams(bmpW, 2));
		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
		distance = bmpW;// 每切换一页的移动距离
	}

	/**
	 * Loads the first page of the current tab unless it is already cached. Pass true to force a
	 * reload from offset 0.
	 */
	private void initListView(final boolean isRefresh) {
		// The attribute page has no list to load.
		if (currIndex == 0) {
			return;
		}
		currentTabData = tabDataList.get(currIndex - 1);
		currentCountAll = tabCountAllList.get(currIndex - 1);
		currentCount = tabCountList.get(currIndex - 1);
		// A tab that already has rows is only shown from cache when the pager returns to it.
		if (currentTabData != null && currentTabData.size() > 0 && !isRefresh) {
			return;
		}
		if (isRefresh) {
			currentCount = 0;
		}
		pd = ProgressDialog.show(root, "处理中", "正在加载数据...", true, true);
		new Thread() {
			public void run() {
				String jsonStr = "";
				boolean isFirstTime = true;
				if(isUserSite){
					// Requests rows currentCount to currentCount + pageSize for the tab index,
					// e.g. 0 to 20 on the first load.
					jsonStr = queryService.getResourceList(entityId, tablename.substring(tablename.indexOf("_") + 1) + "-17",
							currIndex, currentCount, currentCount + pageSize);
				} else {
					jsonStr = queryService.getResourceList(entityId, tablename.substring(tablename.indexOf("_") + 1),
							currIndex, currentCount, currentCount + pageSize);
				}
				// Always parsed as a first load, so the fetched rows replace the tab's list
				// instead of being appended.
				interpretJsonStr(jsonStr, isFirstTime, currIndex - 1);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putBoolean("isFirstTime", isFirstTime);
				msg.setData(b);
				queryMoreHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 方法描述: 解析JSON
	 * 参数说明: String jsonStr, boolean isFirstTime, int index
	 * @param jsonStr
	 * @param isFirstTime
	 * @param index
	 */
	private void interpretJsonStr(String jsonStr, boolean isFirstTime, int index) {
		// Parses a response with dataList and countAll. It sets currentTabData and the counters,
		// then writes them into the tab's slot at index; an empty or null string changes nothing.
		if (jsonStr != null && !"".equals(jsonStr)) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(jsonStr);
				String dataStr = jsonObj.getString("dataList");
				if (isFirstTime) {
					currentTabData = JSONUtil.getList(dataStr);
					// A countAll of -1 keeps the new rows in currentTabData but returns before the
					// counts and the cached list are stored.
					if (jsonObj.getInt("countAll") == -1) {
						return;
					}
					currentCountAll = jsonObj.getInt("countAll");
					// remove then add at the same index replaces the slot in place, keeping the
					// other tabs' slots aligned.
					tabCountAllList.remove(index);
					tabCountAllList.add(index, currentCountAll);
				} else {
					// 在副本上追加，列表正显示的数据不在后台线程中改动
					currentTabData = new ArrayList<Map<String, Object>>(currentTabData);
					currentTabData.addAll(JSONUtil.getList(dataStr));
				}
				// The loaded count is the list size, which becomes the next request's start
				// offset: after 20 plus 20 rows, the next request is 40 to 60.
				currentCount = currentTabData.size();
				tabDataList.remove(index);
				tabDataList.add(index, currentTabData);
				tabCountList.remove(index);
				tabCountList.add(index, currentCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Starts the detail query for the record; queryAttrHandler then builds the form. Does nothing
	 * when Consts.attributeData is null.
	 */
	private void initAttributeView() {
		if (Consts.attributeData != null) {
			// Hides feedback and delete when Consts.comeFromIFC is set; queryAttrHandler hides
			// feedback on every table as well.
			if (Consts.comeFromIFC) {
				final Button imgFeedback = (Button) attributeView.findViewById(R.id.imgFeedback);
				final Button imgDelete = (Button) attributeView.findViewById(R.id.imgDelete);
				imgFeedback.setVisibility(View.GONE);
				imgDelete.setVisibility(View.GONE);
			}
			pd = ProgressDialog.show(root, "处理中", "正在查询...", true, true);
			new Thread() {
				public void run() {
					try {
						// Waits half a second on the worker thread before querying.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The MYPOSITION pseudo table is not queried; the shared record itself serves
					// as the detail.
					if (tablename.equalsIgnoreCase("MYPOSITION")) {
						entityData = Consts.attributeData;
					} else {
						entityData = queryService.resourceDetail(entityId, entityName, tablename);
					}
					queryAttrHandler.sendMessage(new Message());
				}
			}.start();
		}
	}

	/**
	 * Handles the attribute-page buttons, the first tab and the generated tab titles. Any id not
	 * listed is taken as a pager index.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			mPager.setCurrentItem(0);
			break;
		case R.id.imgBack:
			// Pops the record saved when this page was opened from a list row, so the previous
			// page shows its own record again.
			if (Consts.attributeDataList.size() > 0) {
				int lastIndex = Consts.attributeDataList.size() - 1;
				Consts.attributeData = Consts.attributeDataList.get(lastIndex);
				Consts.attributeDataList.remove(lastIndex);
			}
			CommonUtils.removeAttributePage(ResourceAttribute_Act.this, false);
			break;
		case R.id.imgLocate:
			new AlertDialog.Builder(root)
					.setTitle(R.string.btnLocate)
					.setMessage(R.string.btnLocate_warn)
					.setPositiveButton(R.string.btnConfirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Stores the target for the map before switching to main tab 0
									// and broadcasting LOCATE_ACTION with the record's DOMAIN_
									// value.
									Consts.locEntityid = entityId;
									Consts.locLayerId = layerId;
									// These tables are lines; locEntityIsPoint is set false only
									// for them.
									if (tablename.equalsIgnoreCase("GISCABLE")
											|| tablename.equalsIgnoreCase("GISCABLESECTION")
											|| tablename.equalsIgnoreCase("GISDUCTSEG") 
											|| tablename.equalsIgnoreCase("GISSLINGSEG")
											|| tablename.equalsIgnoreCase("GISVCONNECT")){
										Consts.locEntityIsPoint = false;
									}
									CommonUtils.removeAttributePage(ResourceAttribute_Act.this, true);
									MainTab_Act.setTab(0);
									// 跳转定位
									Intent intent = new Intent();
									Bundle b = new Bundle();
									// Needs entityData loaded, since DOMAIN_ is read when the
									// dialog is confirmed.
									b.putString("domaincode", entityData.get("DOMAIN_").toString());
									intent.putExtras(b);
									intent.setAction(Consts.LOCATE_ACTION);
									// 发送广播
									ResourceAttribute_Act.this.sendBroadcast(intent);
								}

							}).setNegativeButton(R.string.btnCancel, null).show();
			break;
		case R.id.imgSurvey:
			boolean isMyPosition = tablename.equalsIgnoreCase("MYPOSITION");
			// The MYPOSITION pseudo record is sent with entity id -1; other tables send their real
			// id and their name without the M_ prefix.
			Consts.survey_entityId = isMyPosition ? -1 : entityId;
			Consts.survey_tableName = tablename.substring(tablename.indexOf("_") + 1);
			Consts.survey_entityName = entityName;
			Consts.survey_geox = geox;
			Consts.survey_geoy = geoy;
			CommonUtils.removeAttributePage(ResourceAttribute_Act.this, true);
			MainTab_Act.setTab(2);
			Intent intent = new Intent();
			intent.setAction(Consts.SURVEY_ACTION);
			// 发送广播
			ResourceAttribute_Act.this.sendBroadcast(intent);
			break;
		case R.id.imgFeedback:
			CommonUtils.submitFaultLog(root, entityId, entityName, tablename, Consts.userName, "请填写问题反馈");
			break;
		case R.id.imgDelete:
			new AlertDialog.Builder(root)
					.setTitle(R.string.btnResDelete)
					.setMessage(R.string.btnResDetele_warn)
					.setPositiveButton(R.string.btnConfirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletion runs after confirmation on a worker thread;
									// deleteHandler decides what follows from the returned count.
									pd = ProgressDialog.show(root, "处理中", "正在验证数据...",
											true, true);
									new Thread() {
										public void run() {
											int result = queryService.resourceDelete(entityId, tablename, Consts.userName);
											Message msg = new Message();
											Bundle b = new Bundle();
											b.putInt("result", result);
											msg.setData(b);
											deleteHandler.sendMessage(msg);
										}
									}.start();
								}

							}).setNegativeButton(R.string.btnCancel, null).show();
			break;
		default:
			mPager.setCurrentItem(v.getId());
			break;
		}
	}

	/**
	 * Asks for confirmation, then sends the edits in changeData as one comma-joined string, e.g.
	 * NAME='a',CODE='a', to resourceUpdate.
	 */
	private void saveAttr() {
		// Fixed update flag that is passed straight to resourceUpdate.
		final int updateFlag = -1;
		new AlertDialog.Builder(root)
		.setTitle(R.string.btnSave)
		.setMessage(R.string.msgDoConfirm)
		.setPositiveButton(R.string.btnConfirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String updateCondition = "";
						Set<String> keySet = changeData.keySet();
						// The parts follow the HashMap's iteration order, not the order of the
						// edits.
						for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
							String key = it.next();
							String value = changeData.get(key).toString();
							updateCondition += "," + key + "=" + value;
						}
						// Removes the leading comma; with no edits the string stays empty and is
						// still sent.
						if (updateCondition.length() > 0) {
							updateCondition = updateCondition.substring(1);
						}
						final String updateCondition_ = updateCondition;
						pd = ProgressDialog.show(root, "处理中", "正在保存数据...", true, true);
						new Thread() {
							public void run() {
								int result = queryService.resourceUpdate(updateCondition_, entityId, tablename, updateFlag);
								Message msg = new Message();
								Bundle b = new Bundle();
								b.putInt("result", result);
								msg.setData(b);
								updateHandler.sendMessage(msg);
							}
						}.start();
					}
				}).setNegativeButton(R.string.btnCancel, null).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 页卡适配器 */
	private class QueryResPagerAdapter extends PagerAdapter {

		/**
		 * Holds the page views in pager order; index 0 is the attribute page.
		 */
		public List<View> mListViews;

		public QueryResPagerAdapter(List<View> mListViews_) {
			mListViews = mListViews_;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a view that already exists and is added or removed whole, so the views
			// keep their state across swipes.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are their own keys, so a view matches only itself.
			return arg0 == arg1;
		}

	}

	/** 页卡切换监听 */
	private class QueryResPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Slides the cursor by one tab width per page moved, then loads the new tab if it has no
		 * data yet. Reselecting the current page does nothing.
		 */
		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			if (arg0 < currIndex) {
				int count = currIndex - arg0;
				// Moving from page 2 to page 0 with a 240 px step goes from 480 to 0.
				animation = new TranslateAnimation(initOffset, initOffset
						- distance * count, 0, 0);
				initOffset = initOffset - distance * count;
			} else if (arg0 > currIndex) {
				int count = arg0 - currIndex;
				animation = new TranslateAnimation(initOffset, initOffset
						+ distance * count, 0, 0);
				initOffset = initOffset + distance * count;
			} else {
				return;
			}
			currIndex = arg0;
			// Fill-after keeps the cursor at its end position, which the next move uses as its
			// start through initOffset.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
			initListView(false);
		}
	}

	private AttrlistAdapter attrlistAdapter;

	/** 属性列表Adapter */
	private class AttrlistAdapter extends BaseAdapter {

		private String[] labels;

		private String[] columns;

		private Context context;

		public AttrlistAdapter(String[] labels, String[] columns, Context context) {
			super();
			this.labels = labels;
			this.columns = columns;
			this.context = context;
		}

		@Override
		public int getCount() {
			// One row per label, so the column array must be at least as long as the label array.
			return labels.length;
		}

		@Override
		public Object getItem(int position) {
			return columns[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String label = labels[position];
			final String column = columns[position];
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new ListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			layout.setOrientation(LinearLayout.HORIZONTAL);

			// A row is built when entityData has its column or the column entry is empty; other
			// rows stay in the list but are hidden.
			if ((entityData != null && entityData.containsKey(column)) || "".equals(column)) {
				TextView attrTxt = new TextView(context);
				attrTxt.setLayoutParams(new LinearLayout.LayoutParams(120, ViewGroup.LayoutParams.MATCH_PARENT));
				// The label whose caption equals the literal checked here gets no caption text,
				// only its control.
				if (!"拖动锁定".equals(label.split("-")[0])) {
					attrTxt.setText(label.split("-")[0] + ":");
				}
				attrTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				attrTxt.setTextColor(Color.BLACK);
				layout.addView(attrTxt);

				String controlType = label.split("-")[1];

				// Editing is allowed only when the label says TRUE and the record came from the
				// temporary table (has ISAUDIT).
				boolean enabled = label.split("-")[2].equals("TRUE") ? true : false;
				enabled = entityData.containsKey("ISAUDIT") ? enabled : false;
				if (controlType.equals("TEXT")) {
					EditText attrValue = new EditText(context);
					attrValue.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT, 1));
					attrValue.setText(entityData.get(column).toString());
					// In the matching domain, a site's NAME field is locked when the site's TYPE
					// is "0".
					if (("GISSITE".equalsIgnoreCase(tablename) || "M_GISSITE".equalsIgnoreCase(tablename))
							&& "NAME".equalsIgnoreCase(column) && "CHENGDU".equalsIgnoreCase(Consts.domainCode) 
							&& "0".equals(entityData.get("TYPE").toString())){
						enabled = false;
					}
					attrValue.setEnabled(enabled);
					// Only editable fields record changes, so read-only values never reach
					// changeData.
					if (enabled) {
						attrValue.addTextChangedListener(new AttrTextWatcher(column, label));
					}
					attrValue.setTextSize(14);
					layout.addView(attrValue);
				} else if (controlType.equals("SP_TYPE")) {
					// Spinner texts and values come from system parameters keyed "TABLE-COLUMN",
					// with the M_ prefix removed, e.g. GISSITE-TYPE.
					String[] typeTexts = sysParamService.getSpnTexts(tablename.substring(tablename.indexOf("_") + 1) + "-" + column);
					String[] typeArray = sysParamService.getSpnValues(tablename.substring(tablename.indexOf("_") + 1) + "-" + column);
					if (("GISSITE".equalsIgnoreCase(tablename) || "M_GISSITE".equalsIgnoreCase(tablename)) && "CHENGDU".equalsIgnoreCase(Consts.domainCode)){
						//非核心站点
						if(!"0".equals(entityData.get(column).toString())){
							String[] finalTypeArray = new String[typeTexts.length - 1];
							String[] finalType = new String[typeArray.length - 1];
							int j = 0;
							for (int i = 0; i < typeTexts.length; i++) {
								if("核心站点".equalsIgnoreCase(typeTexts[i])){
									continue;
								}
								finalTypeArray[j] = typeTexts[i];
								finalType[j] = typeArray[i];
								j++;
							}
							typeTexts = finalTypeArray;
							typeArray  = finalType ;
						}
					}
					List<String> typeValues = Arrays.asList(typeArray);
					if (("GISSITE".equalsIgnoreCase(tablename) || "M_GISSITE".equalsIgnoreCase(tablename)) && "CHENGDU".equalsIgnoreCase(Consts.domainCode)){
						// A site whose value is "0" keeps the full list but its spinner is locked.
						if("0".equals(entityData.get(column).toString())){
							enabled = false;
						}
					}
					layout.addView(createSpn(typeTexts, typeValues, enabled, column, false));
				} else if (controlType.equals("TEXT_DOMAIN")) {
					EditText attrValue = new EditText(context);
					attrValue.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					// Shows the domain's display text through the Consts.key_spnDomain lookup, not
					// the raw code.
					attrValue.setText(sysParamService.getSpnTextByValue(Consts.key_spnDomain, entityData.get(column).toString()));
					attrValue.setEnabled(enabled);
					attrValue.setTextSize(14);
					layout.addView(attrValue);
				} else if (controlType.equals("SP_REGION")) {
					String[] regionTextsAll = context.getResources().getStringArray(R.array.regionText);
					String[] domainValues = context.getResources().getStringArray(R.array.domainValue);
					String[] regionTexts = null;
					String domain = entityData.get("DOMAIN_").toString();
					// Finds the record's DOMAIN_ in domainValue; the region list is the matching
					// regionText entry with its first comma-separated part dropped.
					for (int i = 0; i < domainValues.length; i++) {
						if (domainValues[i].equals(domain)) {
							regionTexts = regionTextsAll[i].substring(regionTextsAll[i].indexOf(",") + 1).split(",");
							break;
						}
					}
					// Each region name serves as both display text and stored value.
					List<String> regionValues = Arrays.asList(regionTexts);
					layout.addView(createSpn(regionTexts, regionValues, enabled, column, false));
				} else if (controlType.equals("SP_CABLELEVEL")) {
					String[] typeTexts = sysParamService.getSpnTexts(tablename.substring(tablename.indexOf("_") + 1) + "-" + column);
					List<String> typeValues = Arrays.asList(sysParamService.getSpnValues(tablename.substring(tablename.indexOf("_") + 1) + "-" + column));
					layout.addView(createSpn(typeTexts, typeValues, enabled, column, true));
				} else if (controlType.equals("TOGGLE") && enabled) {
					ToggleButton toggleLock = new ToggleButton(context);
					toggleLock.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					toggleLock.setTextOn("开启");
					toggleLock.setTextOff("关闭");
					int lock = Integer.parseInt(entityData.get("ISLOCKENTITY").toString());
					// ISLOCKENTITY of 1 shows as on; any other number shows as off.
					toggleLock.setChecked(lock == 1 ? true : false);
					toggleLock.setEnabled(enabled);
					toggleLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							// Each flip is sent to the server at once; saving is not needed for
							// it.
							final int isLocked = arg1 ? 1 : 0;
							new Thread() {
								public void run() {
									int result = queryService.resourceLockOrUnlock(tablename, entityId, isLocked);
									Message msg = new Message();
									Bundle b = new Bundle();
									b.putInt("lock", result);
									msg.setData(b);
									lockHandler.sendMessage(msg);
								}
							}.start();
						}

					});
					layout.addView(toggleLock);

					Button btnSave = new Button(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// 设置按钮的左、上、右和下外边距。
					params.setMargins(20, 0, 0, 0);
					btnSave.setLayoutParams(params);
					btnSave.setText(R.string.btnSave);
					btnSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_save, 0, 0, 0);
					btnSave.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The save button submits everything collected in changeData,
							// including text and spinner edits from other rows.
							saveAttr();
						}
					});
					layout.addView(btnSave);
				}
			}else{
				layout.setVisibility(View.GONE);
			}
			return layout;
		}

		/**
		 * Stores each keystroke's full text in changeData under its column as a quoted SQL
		 * literal.
		 */
		private class AttrTextWatcher implements TextWatcher {
			private String attrColumn;

			private String attrColText;

			private String attrValue;

			public AttrTextWatcher(String attrColumn, String attrColText) {
				this.attrColText = attrColText;
				this.attrColumn = attrColumn;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				attrValue = s.toString();
				// Single quotes are doubled inside the literal: O'Neil becomes 'O''Neil'.
				String quotedValue = "'" + attrValue.replace("'", "''") + "'";
				// Editing NAME writes the same value to CODE as well.
				if ("NAME".equalsIgnoreCase(attrColumn)) {
					changeData.put("CODE", quotedValue);
				}
				changeData.put(attrColumn, quotedValue);
			}
		}

		/**
		 * Builds a spinner over texts, preselects the record's current value from values, and
		 * writes each new selection to changeData.
		 */
		private Spinner createSpn(String[] texts, final List values, boolean enabled, final String column, final boolean isLine) {
			Spinner spn = new Spinner(context);
			spn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item_view, texts);
			spAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			spn.setAdapter(spAdapter);
			spn.setEnabled(enabled);

			// 光缆级别为8或9时统一按"8,9"取值
			if("CABLELEVEL".equalsIgnoreCase(column) && ("8".equals(entityData.get(column).toString()) || "9".equals(entityData.get(column).toString())) ){
				entityData.put(column, "8,9");
			}

			int index = 0;
			if (isLine) {
				index = values.indexOf(entityData.get(column).toString());
			} else {
				index = values.indexOf(entityData.get(column).toString());
			}
			// A value not found gives -1, and a match at 0 needs no change; both leave the first
			// item selected.
			if (index > 0) {
				spn.setSelection(index, true);
			}
			spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Only these columns are recorded; CABLELEVEL, TYPE, TERMTYPE and CATEGORY go
					// in raw, REGIONCODE as a quoted literal, and other spinners change nothing.
					if (column.equalsIgnoreCase("CABLELEVEL")) {
						changeData.put(column, values.get(arg2).toString());
					} else if (column.equalsIgnoreCase("REGIONCODE")) {
						changeData.put(column, "'" + values.get(arg2).toString().replace("'", "''") + "'");
					} else if (column.equalsIgnoreCase("TYPE") || column.equalsIgnoreCase("TERMTYPE") || column.equalsIgnoreCase("CATEGORY")) {
						changeData.put(column, values.get(arg2).toString());
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			return spn;
		}
	}

	/**
	 * isLoading blocks a second page load while one is running; isBottom and lastItem come from
	 * the latest scroll event.
	 */
	private Boolean isLoading = false;
	private Boolean isBottom = false;
	/**
	 * Rows per request; the end offset passed to the service is the start plus this.
	 */
	private static final int pageSize = 20;
	private int lastItem = 0;

	/** 子资源列表项滚动监听事件 */
	private class ListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isBottom) {
				if (currentCountAll > currentCount) {
					if (!isLoading) {
						isLoading = true;
						pd = ProgressDialog.show(root, "处理中", "正在加载数据...", true, true);
						new Thread() {
							public void run() {
								String jsonStr = "";
								boolean isFirstTime = false;
								// The same request as the first load, but the rows are appended
								// and the list returns near the previous bottom.
								jsonStr = queryService.getResourceList(entityId, tablename.substring(tablename.indexOf("_") + 1) + (isUserSite ? "-17" : ""),
										currIndex, currentCount, currentCount + pageSize);
								interpretJsonStr(jsonStr, isFirstTime, currIndex - 1);
								Message msg = new Message();
								Bundle b = new Bundle();
								b.putBoolean("isFirstTime", isFirstTime);
								msg.setData(b);
								queryMoreHandler.sendMessage(msg);
							}
						}.start();
					}
				} else {
					Toast.makeText(root, "已加载所有数据", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The bottom is reached when the last visible position equals the item count, e.g.
			// first 15 plus 5 visible out of 20.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
				isBottom = true;
			} else {
				isBottom = false;
			}
			// Position just past the last visible row, used by queryMoreHandler to restore the
			// scroll after appending.
			lastItem = firstVisibleItem + visibleItemCount;
		}
	}

	/**
	 * 功能：简单List Adapter<br>
	 * 
	 */
	private class MyListAdapter extends BaseAdapter {

		private List<Map<String, Object>> data;

		private Context context;

		public MyListAdapter(List<Map<String, Object>> data_, Context context_) {
			super();
			this.data = data_;
			this.context = context_;
		}

		public void setData(List<Map<String, Object>> data_) {
			this.data = data_;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// Every row must have a NAME value.
			Map<String, Object> item = data.get(position);
			final String outputVal = item.get("NAME").toString();

			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new ListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setPadding(5, 10, 5, 10);
			TextView txtView = new TextView(context);
			txtView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			txtView.setText(outputVal);
			txtView.setTextColor(Color.BLACK);
			txtView.setTextSize(15);

			String subText = "";
			if (item.containsKey("DOMAIN_")) {
				// The domain and the numeric CABLELEVEL are shown through system parameter
				// lookups, not as raw codes.
				subText += "/"
						+ sysParamService.getSpnTextByValue(
								Consts.key_spnDomain, item.get("DOMAIN_")
										.toString());
			}
			if (item.containsKey("TYPECN")) {
				subText += "/" + item.get("TYPECN").toString();
			}
			if (item.containsKey("CABLELEVELCN")) {
				subText += "/" + item.get("CABLELEVELCN").toString();
			}
			if (item.containsKey("CABLELEVEL")) {
				subText += "/"
						+ sysParamService.getSpnTextByValue("GISDUCTSEG-CABLELEVEL", item.get("CABLELEVEL").toString());
			}
			if (item.containsKey("MATERIAL")) {
				subText += "/" + item.get("MATERIAL").toString();
			}
			if (item.containsKey("LENGTH")) {
				subText += "/长度:" + item.get("LENGTH").toString() + "米";
			}
			if (item.containsKey("STATUS")) {
				subText += "/" + item.get("STATUS").toString();
			}
			if (item.containsKey("NUMBEROFFIBER")) {
				subText += "/纤芯总数:" + item.get("NUMBEROFFIBER").toString();
			}
			if (item.containsKey("OCCUPYRATE")) {
				subText += "/占用率:" + item.get("OCCUPYRATE").toString();
			}
			// 光缆跳接、成端状态显示
			if (item.containsKey("HASJUMP")) {
				// A HASJUMP or HASFIBER value of 0 means not yet done; any other number means
				// done. The value must parse as a long.
				String s = Long.parseLong(item.get("HASJUMP").toString()) == 0 ? "未跳接" : "已跳接";
				subText += "/" + s;
			}
			if (item.containsKey("HASFIBER")) {
				String s = Long.parseLong(item.get("HASFIBER").toString()) == 0 ? "未成端" : "已成端";
				subText += "/" + s;
			}
			// Drops the leading slash: LENGTH 120 with HASJUMP 0 gives "长度:120米/未跳接".
			if (subText.length() > 0) {
				subText = subText.substring(1);
			}
			TextView subTxtView = new TextView(context);
			subTxtView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			subTxtView.setText(subText);
			subTxtView.setTextColor(Color.GRAY);
			subTxtView.setTextSize(14);

			layout.addView(txtView);
			layout.addView(subTxtView);

			return layout;
		}
	}
}
