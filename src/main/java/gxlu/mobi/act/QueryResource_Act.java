/*
 * Runs a two-page resource search screen: page 0 collects a resource type, domain, sub-level and
 * name, and page 1 lists the matches. doQuery writes these choices into the shared Consts.mParams
 * map and calls service.getSitesList on a worker thread. That thread sends an empty message to
 * processOKhandler, which on the UI thread dismisses the progress dialog, calls
 * WriteUsedFlow.submitUsedFlow and rebuilds the list from Consts.dataList in ToastAndSetData.
 * Stopping at the bottom of the list while Consts.countAll exceeds Consts.count fetches the next
 * page the same way, with "once" set to false. Tapping a row opens the attribute page, and a long
 * press offers attribute, locate and, for point types, survey actions, which hand the row over
 * through Consts fields and broadcasts.
 */
package gxlu.mobi.act;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.QueryResourceSrv;
import gxlu.mobi.srv.SysParamSrv;
import gxlu.mobi.srv.impl.QueryResourceSrvImpl;
import gxlu.mobi.srv.impl.SysParamSrvImpl;
import gxlu.mobi.util.CommonUtils;
import gxlu.mobi.util.WriteUsedFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class registers itself as the list's scroll listener, and tab1, tab2 and btnDoQuery all pass
 * this to setOnClickListener, so every click on them arrives in onClick below.
 */
@SuppressLint("HandlerLeak")
public class QueryResource_Act extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Holds the condition page at index 0 and the result page at index 1; onClick, onRestart and
	 * doQuery select pages by these indexes.
	 */
	private List<View> listViews;
	private LinearLayout listMoreBar;

	private TextView tab1, tab2;
	private ViewPager mPager;

	private ImageView cursor;
	private int offset = 0;
	/**
	 * Page the cursor currently sits under; onPageSelected compares it with the newly selected
	 * page to choose the slide direction.
	 */
	private int currIndex = 0;
	private int bmpW;
	/**
	 * Set in initAnimation to half the screen width, which is how far the cursor slides between
	 * tabs; a 720 px wide screen gives 360.
	 */
	private int distance;

	private View queryConditionView; // queryresource_c
	private View queryResultView; // queryresource_r

	// 构建查询条件页面
	private ListView listView;
	private ListAdapter adapter;
	private ArrayAdapter<String> adapter1, adapter2, adapter3;
	private Spinner spinner1,spinner2,spinner3;
	private EditText edt1;

	private View listMoreView;
	private TextView txvListBar;
	private SysParamSrv sysParamSrv = new SysParamSrvImpl(this);
	private QueryResourceSrv service = new QueryResourceSrvImpl(this);

	/**
	 * Value looked up from spinner1's selected text, written by both selected01 and doQuery. It is
	 * split on "-" to build the attribute page table name and on Consts.vSep to get the table name
	 * and the sub-level parameter key.
	 */
	private String dataKey = "";
	/**
	 * Written only by doQuery, so the long-press actions use the type from the last query, not the
	 * type currently selected in spinner1.
	 */
	private String tablename = "";

	/**
	 * Set before a page fetch starts and cleared only in ToastAndSetData, so only one page load
	 * runs at a time.
	 */
	private Boolean isLoading = false;
	/**
	 * True when the last visible list row is the last row, footer included; onScrollStateChanged
	 * reads it.
	 */
	private Boolean isBottom = false;
	/**
	 * Number of rows up to and including the last visible one; after a page load, ToastAndSetData
	 * scrolls back near this position.
	 */
	private int lastItem = 0;

	private ProgressDialog pd;
	private Boolean result;
	/**
	 * String rows from the latest fetch; a null return counts as failure. The list itself is drawn
	 * from Consts.dataList, not from this array.
	 */
	private String[] dataStrAry;
	/**
	 * Context for dialogs and toasts. It is the grandparent activity, because this activity is
	 * shown inside two levels of parent activities.
	 */
	private Context root;
	private Message msg;
	/**
	 * The handler is created on the UI thread, so handleMessage runs there even though both fetch
	 * threads send to it; the message content is ignored. It dismisses pd, which only doQuery
	 * creates, so doQuery must run before any page load.
	 */
	private Handler processOKhandler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			WriteUsedFlow.submitUsedFlow(root, "资源查询");
			ToastAndSetData();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queryresource_view);

		// This needs two levels of parent activity; with fewer, getParent() returns null and this
		// line throws.
		root = this.getParent().getParent();
		initControls();
		initAnimation();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		// Coming back to this activity, for example from the attribute page, always shows the
		// result page.
		this.mPager.setCurrentItem(1);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化实例
	 */
	private void initControls() {
		tab1 = (TextView) findViewById(R.id.tab1);
		tab2 = (TextView) findViewById(R.id.tab2);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);

		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();

		LayoutInflater mInflater = getParent().getLayoutInflater();

		queryConditionView = mInflater.inflate(R.layout.queryresource_c_view,
				null);
		queryResultView = mInflater.inflate(R.layout.queryresource_r_view, null);

		listViews.add(queryConditionView);
		listViews.add(queryResultView);

		// The page-change listener is attached after page 0 is selected, so this first selection
		// never reaches onPageSelected.
		mPager.setAdapter(new QueryResPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new QueryResPageChangeListener());

		spinner1 = (Spinner) queryConditionView.findViewById(R.id.spnQSrcType);
		adapter1 = new ArrayAdapter<String>(this, R.layout.spinner_item_view,
				sysParamSrv.getSpnTexts(String.valueOf(Consts.key_spnQSrcType)));
		adapter1
				.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		spinner1.setAdapter(adapter1);

		spinner2 = (Spinner) queryConditionView.findViewById(R.id.spnDomain);
		// A user whose domain code is "NA" gets the full domain list; any other user gets only
		// their own domain name, so spinner2 offers a single choice.
		if (Consts.userDomainCode.equalsIgnoreCase("NA")) {
			adapter2 = new ArrayAdapter<String>(this,
					R.layout.spinner_item_view, sysParamSrv
							.getSpnTexts(String.valueOf(Consts.key_spnDomain)));
		} else {
			String[] specDomain = { Consts.userDomainName };
			adapter2 = new ArrayAdapter<String>(this,
					R.layout.spinner_item_view, specDomain);
		}
		adapter2.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		spinner2.setAdapter(adapter2);

		// This placeholder adapter is never attached to spinner3; spinner3 gets its adapter only
		// in setSubSpnper, which selected01 calls when spinner1 changes.
		spinner3 = (Spinner) queryConditionView.findViewById(R.id.spnQSrcLevel);
		adapter3 = new ArrayAdapter<String>(this, R.layout.spinner_item_view,
				new String[] {""});
		adapter3
				.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);

		edt1 = (EditText) queryConditionView.findViewById(R.id.edtQSrcName);
		edt1.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the Done action starts a query; other IME actions are ignored here.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doQuery();
				}
				return false; // 返回真的时候，EditView就不会继续响应该事件了；返回假的话会继续响应
			}
		});

		spinner1.setOnItemSelectedListener(new selected01());
		Button btnDoQuery = (Button) queryConditionView
				.findViewById(R.id.btnDoQuery);
		btnDoQuery.setOnClickListener(this);

		// 构建查询结果页面

		this.listView = (ListView) queryResultView.findViewById(R.id.list);
		this.listMoreView = this.getLayoutInflater().inflate(
				R.layout.querylist_more_view, null);

		listMoreBar = (LinearLayout) listMoreView.findViewById(R.id.listMoreBar);

		listMoreBar.setVisibility(View.GONE);

		// The footer is added before any adapter is set, which older ListView versions require.
		// ListView then keeps it as the last row under each later adapter, which is why the click
		// handlers compare the clicked view with listMoreView.
		this.listView.addFooterView(listMoreView);
		this.txvListBar = (TextView) queryResultView
				.findViewById(R.id.txvListBar);

		this.listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// 设置item被点击时触发的动作
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (arg1 == listMoreView) { // 点的是底部的“更多”行
							return;
						}
						// The click position indexes straight into Consts.dataList, which holds the
						// same rows, in the same order, as the adapter shows.
						Consts.attributeData = Consts.dataList.get(arg2);
						// 设置act
						Consts._this = QueryResource_Act.this;
						Intent intent = new Intent(getParent(),
								ResourceAttribute_Act.class);
						Bundle bundle = new Bundle();

						// For example, "GISCABLE-CATEGORY" splits into two parts and passes
						// "GISCABLE", while a three-part key "X-Y-Z" passes "X-17".
						if (dataKey.split("-").length == 3) { // 如果该表名查询了几种资源，则共用一张ChildTable表
							// parent + "-17" of ChildTable
							bundle.putString("tablename", dataKey.split("-")[0]
									+ "-17");
						} else {
							bundle.putString("tablename", dataKey.split("-")[0]);
						}

						// This reads the layerId that doQuery stored; it goes through toString and
						// parseInt, so the stored value must print as an integer.
						bundle.putInt("layerId", Integer
								.parseInt(Consts.mParams.get("layerId")
										.toString()));
						bundle.putInt("pageFrom", 1); // 1-代表资源查询页

						intent.putExtras(bundle);

						CommonUtils
								.showAttributePage(QueryResource_Act.this,intent);
					}
				});

		// 长按列表事件
		this.listView.setOnItemLongClickListener(new ListItemLongClickListener());
		this.listView.setOnScrollListener(this);

	}

	/**
	 * 初始化动画，这个就是页面跳转时Cursor移动的处理
	 */
	private void initAnimation() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度

		// Two tabs share the width, so the cursor is half the screen wide and 2 px tall.
		bmpW = screenW / 2;
		cursor = (ImageView) findViewById(R.id.cursor);
		cursor.setLayoutParams(new LinearLayout.LayoutParams(bmpW, 2));

		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);

		cursor.setImageMatrix(matrix);
		distance = bmpW;// 不用乘2
	}

	/**
	 * 页卡切换监听
	 */
	private class QueryResPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					// The animation moves the cursor back from distance to 0; setFillAfter below
					// keeps it at the end position.
					animation = new TranslateAnimation(distance, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, distance, 0, 0);
				}
				break;
			}
			// currIndex is updated before the animation starts, so the next selection compares
			// against this page.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);

		}
	}

	/**
	 * 定义页面切换适配器
	 */
	private class QueryResPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public QueryResPagerAdapter(List<View> mListViews_) {
			this.mListViews = mListViews_;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so the page key and the
			// view are compared by identity.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}
	}

	/**
	 * 当页面单击事件
	 */
	@Override
	public void onClick(View v) {
		// The soft keyboard is hidden on every click, tab switches included, before the click is
		// dispatched.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(v
				.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		switch (v.getId()) {
		case R.id.btnDoQuery:
			doQuery();
			break;
		case R.id.tab1:
			mPager.setCurrentItem(0);
			break;
		case R.id.tab2:
			mPager.setCurrentItem(1);

			break;
		}
	}

	// 保存查询参数，显示进度条，调用查询线程
	public void doQuery() {
		String spn1Value = sysParamSrv.getSpnValueByText(String
				.valueOf(Consts.key_spnQSrcType), this.spinner1
				.getSelectedItem().toString());
		String spn2Value = sysParamSrv.getSpnValueByText(String
				.valueOf(Consts.key_spnDomain), this.spinner2
				.getSelectedItem().toString());		
		// Sub-level texts are stored under the type's own value, the same key selected01 uses to
		// fill spinner3, so spn1Value is passed as the lookup key here.
		String spn3Value = sysParamSrv.getSpnValueByText(String
				.valueOf(spn1Value), this.spinner3.getSelectedItem().toString());				
		String queryName = this.edt1.getText().toString();
		
		// dataKey is set again here, so the query uses spinner1's current value even if selected01
		// has not run for it.
		this.dataKey = spn1Value;
		// The first part of the data key, split on Consts.vSep, is the table name. The second part
		// becomes a parameter key (the mParams.put below). So the key must have at least two parts.
		this.tablename = dataKey.split(Consts.vSep)[0];
		// Clearing the map drops the parameters of the previous query. "once" set to true marks a
		// first load, and ToastAndSetData reads it to decide where to scroll.
		Consts.mParams.clear();
		Consts.mParams.put("isQuery", true);
		Consts.mParams.put("once", true);
		Consts.mParams.put("dataKey", dataKey);
		Consts.mParams.put("DOMAIN", spn2Value);  
		Consts.mParams.put("NAME",queryName);  
		// If Consts.vSep splits "GISSITE-TYPE" into "GISSITE" and "TYPE", the chosen sub-level
		// value is stored under "TYPE".
		Consts.mParams.put(dataKey.split(Consts.vSep)[1], spn3Value);
		Consts.mParams.put("layerId",CommonUtils.getLayerIdByTablename(
				dataKey.split(Consts.vSep)[0],spn3Value));	
				
		this.mPager.setCurrentItem(1);
		// The dialog is shown on root, is indeterminate and can be cancelled by the user; the
		// handler dismisses it when the fetch ends.
		this.pd = ProgressDialog.show(root, "处理中", "请您稍微等候...", true, true);
			
		new Thread() {
			public void run() {
				result = false;
				// "once" is set again on the worker thread, because a page load started from the
				// scroll listener sets it to false.
				Consts.mParams.put("once", true);  //初始加载
				dataStrAry = null;
				dataStrAry = service.getSitesList(Consts.mParams);
				if (dataStrAry != null) {
					result = true;
				} else {
					// ToastAndSetData reads Consts.dataList, Consts.count and Consts.countAll, not
					// dataStrAry, so the list it draws depends on what the service leaves in those
					// fields.
					Consts.dataList.clear(); // 查询失败，不再显示上一次查询的结果
				}
				msg = new Message();
				processOKhandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * A three-part dataKey ignores items and offers only one fixed entry. Otherwise,
	 * "GISSITE-TYPE" drops the last item; for example, 5 texts become the first 4. That means
	 * items must hold at least one element, or the new array size is negative.
	 */
	private void setSubSpnper(String[] items) {
		if (dataKey.split("-").length == 3) {
			items = new String[] { "接入点" };
			adapter3 = new ArrayAdapter<String>(this,
					R.layout.spinner_item_view, items);
			adapter3.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			spinner3.setAdapter(adapter3);

		} else {
			if (dataKey.equalsIgnoreCase("GISSITE-TYPE")) {
				String[] temp = new String[items.length - 1];
				for (int i = 0; i < items.length - 1; i++) {
					temp[i] = items[i];
				}
				items = temp;
			}

			adapter3 = new ArrayAdapter<String>(this,
					R.layout.spinner_item_view, items);
			adapter3.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			spinner3.setAdapter(adapter3);

			// 按资源类型设置默认选中项
			if (dataKey.equalsIgnoreCase("GISSITE-TYPE")) {
				// Each known type picks a default sub-level by index. For "GISSITE-TYPE", index 3
				// requires at least four entries to remain after trimming.
				spinner3.setSelection(3, true);
			} else if (dataKey.equalsIgnoreCase("GISCABLE-CATEGORY")) {
				spinner3.setSelection(2, true);
			} else if (dataKey.equalsIgnoreCase("GISCABLETERM-TERMTYPE")) {
				spinner3.setSelection(0, true);
			} else if (dataKey.equalsIgnoreCase("GISCABLESECTION-CABLELEVEL")) {
				spinner3.setSelection(2, true);
			} else if (dataKey.equalsIgnoreCase("GISDUCTSEG-CABLELEVEL")) {
				spinner3.setSelection(2, true);
			} else if (dataKey.equalsIgnoreCase("GISWELL-CATEGORY")) {
				spinner3.setSelection(0, true);
			} else if (dataKey.equalsIgnoreCase("GISSLINGSEG-CABLELEVEL")) {
				spinner3.setSelection(2, true);
			} else if (dataKey.equalsIgnoreCase("GISPOLE-CATEGORY")) {
				spinner3.setSelection(0, true);
			} else if (dataKey.equalsIgnoreCase("GISVCONNECT-CABLELEVEL")) {
				spinner3.setSelection(2, true);
			}
		}

	}

	// spinner1的选择事件
	public class selected01 implements AdapterView.OnItemSelectedListener {
		/**
		 * The chosen text is mapped back to its value, stored in dataKey, and used as the key to
		 * load spinner3's texts.
		 */
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			Object obj = adapterView.getItemAtPosition(position);
			dataKey = sysParamSrv.getSpnValueByText(String
					.valueOf(Consts.key_spnQSrcType), obj.toString());
			setSubSpnper(sysParamSrv.getSpnTexts(dataKey));
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * totalItemCount includes the footer row. For example, first 10, visible 8 and total 18 mark
	 * the bottom and give lastItem 18.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			isBottom = true;
		} else {
			isBottom = false;
		}
		this.lastItem = firstVisibleItem + visibleItemCount;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A fetch starts only when scrolling stops at the bottom; each such stop with nothing left
		// to load shows the all-loaded toast again.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& isBottom) {
			if (Consts.countAll > Consts.count) {
				if (!isLoading) {
					// The footer bar stays visible until ToastAndSetData hides it after the fetch.
					listMoreBar.setVisibility(View.VISIBLE);
					isLoading = true;

					new Thread() {
						public void run() {
							result = false;
							Consts.mParams.put("once", false); //翻页加载
							// The new page is appended after the rows already loaded. For example,
							// 20 old rows and 20 new rows give a 40-element array, with the new
							// rows at indexes 20 to 39. If the fetch returns null, the rows
							// already loaded are kept and nothing is merged.
							String[] oldDatas = dataStrAry;
							dataStrAry = service.getSitesList(Consts.mParams);
							if (dataStrAry != null)
							{
								result = true;
								
								String[] newAry=new String[oldDatas.length+dataStrAry.length];
								for(int i=0;i<oldDatas.length;i++)
								{
									newAry[i]= oldDatas[i];
								}
								for(int i=0;i<dataStrAry.length;i++)
								{
									newAry[oldDatas.length+i]=dataStrAry[i];
								}
								dataStrAry=newAry;
							}
							else
							{
								dataStrAry = oldDatas;
							}
							msg = new Message();
							processOKhandler.sendMessage(msg);
						}
					}.start();
				}
			} else {
				toastInfo("已加载所有数据！");
			}
		}
	}

	public void toastInfo(String msg) {
		Toast.makeText(root, msg, Toast.LENGTH_SHORT).show();
	}

	// 刷新列表数据，无数据时Toast提示，并设置列表选中项
	private void ToastAndSetData() {		
		// A fresh adapter is built from a copy of Consts.dataList on each update, which resets the
		// list to the top; the setSelection below restores the position.
		this.adapter = new DataListAdapter(this, Consts.dataList,
				R.layout.querylist_item);
		this.listView.setAdapter(adapter);
		
		if (Consts.dataList == null || Consts.dataList.size() == 0) {
			Toast.makeText(root, "对不起，找不到你想要的数据！", Toast.LENGTH_LONG).show();
		}
		
		// A first load selects row 0. A page load selects lastItem minus 3; for example, lastItem
		// 21 gives row 18, near where the user stopped. The cast requires "once" to be present,
		// and both fetch paths always put it.
		if((Boolean) Consts.mParams.get("once"))
			listView.setSelection(0); // 默认选中第一项
		else 
			listView.setSelection((lastItem-3));
		
		txvListBar.setText(("共" + Consts.countAll + "条，每页"
				+ Consts.countPerPage + "条，已加载" + Consts.count + "条"));

		isLoading = false;
		listMoreBar.setVisibility(View.GONE);
		
		// isQuery is set to true only by doQuery and is cleared after every display, first loads
		// and page loads alike.
		Consts.mParams.put("isQuery", false);
	}

	/**
	 * 查询结果列表适配器
	 */
	public class DataListAdapter extends BaseAdapter {
		/**
		 * Builds each row from one map in its copied list; a recycled row view reuses its cached
		 * text views through the ItemInfo tag.
		 */
		private Context context;
		private LayoutInflater inflater;
		private List<Map<String, Object>> data;
		private int layout;

		public DataListAdapter(Context context,
				List<Map<String, Object>> dataList, int layout) {
			this.context = context;
			// 取一份副本：查询线程在后台改动 Consts.dataList，列表在换上新适配器前不应随之变化
			this.data = new ArrayList<Map<String, Object>>(dataList);
			this.layout = layout;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return this.data.size();
		}

		public Object getItem(int position) {
			return this.data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ItemInfo item;
			// A row layout is inflated only when the ListView has no recycled view to reuse.
			if (convertView == null) {
				item = new ItemInfo();
				convertView = inflater.inflate(this.layout, null);
				item.name = (TextView) convertView
						.findViewById(R.id.q_list_name);
				item.type = (TextView) convertView
						.findViewById(R.id.q_list_type);
				item.doaminRegion = (TextView) convertView
						.findViewById(R.id.q_list_region);
				item.length = (TextView) convertView
						.findViewById(R.id.q_list_length);
				convertView.setTag(item);
			} else {
				item = (ItemInfo) convertView.getTag();
			}

			// Each row must be a HashMap with NAME, TYPE and DOMAIN_REGION present, since they are
			// cast and converted with toString; LENGTH is optional.
			HashMap<String, Object> dataItem = (HashMap<String, Object>) getItem(position);
			// set data
			item.name.setText(dataItem.get("NAME").toString());
			item.type.setText(dataItem.get("TYPE").toString());
			item.doaminRegion
					.setText(dataItem.get("DOMAIN_REGION").toString());
			if (dataItem.containsKey("LENGTH")) {

				item.length.setText(dataItem.get("LENGTH").toString());
			}
			// Rows that have an ISAUDIT key are drawn red and all others blue. The color is set on
			// every call, so a recycled view never keeps the color of its previous row.
			if(dataItem.containsKey("ISAUDIT")){
				item.name.setTextColor(Color.RED);
				item.type.setTextColor(Color.RED);
				item.doaminRegion.setTextColor(Color.RED);
				item.length.setTextColor(Color.RED);
			}else{
				item.name.setTextColor(Color.BLUE);
				item.type.setTextColor(Color.BLUE);
				item.doaminRegion.setTextColor(Color.BLUE);
				item.length.setTextColor(Color.BLUE);
			}
			return convertView;
		}

		public class ItemInfo {
			TextView name;
			TextView type;
			TextView doaminRegion;
			TextView length;
		}
	}

	/**
	 * Five line tables get two actions and isPoint false; every other table name adds the survey
	 * action. tablename comes from the last doQuery.
	 */
	private class ListItemLongClickListener implements
			AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			if (arg1 == listMoreView) { // 长按的是底部的“更多”行
				// Returning true consumes the long press, so the footer row gets neither a menu
				// nor a follow-up click.
				return true;
			}
			Consts.attributeData = Consts.dataList.get(arg2);
			boolean isPoint;

			String[] functionGroup;
			if ((tablename.equalsIgnoreCase("GISCABLE") )
					|| (tablename.equalsIgnoreCase("GISCABLESECTION"))
					|| (tablename.equalsIgnoreCase("GISDUCTSEG"))
					|| (tablename.equalsIgnoreCase("GISSLINGSEG"))
					|| (tablename.equalsIgnoreCase("GISVCONNECT"))) {
				isPoint = false;
				functionGroup = new String[] { "资源属性", "资源定位" };
			} else {
				isPoint = true;
				functionGroup = new String[] { "资源属性", "资源定位", "资源查勘" };
			}

			new AlertDialog.Builder(root).setTitle("功能菜单")
					.setItems(functionGroup,new LongPressMenuClick(isPoint))
					.setNegativeButton("取消", null).show();
			return true;
		}
	}
	
	/**
	 * which is the index into functionGroup: 0 attributes, 1 locate, 2 survey; case 2 can only be
	 * reached with the three-item point menu.
	 */
	private class LongPressMenuClick implements
			DialogInterface.OnClickListener {

		private boolean isPoint;
		public LongPressMenuClick(boolean isPoint){
			this.isPoint=isPoint;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:// 属性查询
					// Builds the same Intent extras as the item click handler, so both routes open
					// the attribute page in the same way.
					Intent intent = new Intent(getParent(),ResourceAttribute_Act.class);
					
					Bundle bundle = new Bundle();			
					if (dataKey.split("-").length == 3) { // 如果该表名查询了几种资源，则共用一张ChildTable表							
						bundle.putString("tablename", dataKey.split("-")[0]
								+ "-17");	// 名+ "-17" of ChildTable
					} else {
						bundle.putString("tablename", dataKey.split("-")[0]);
					}				
					bundle.putInt("layerId", Integer.parseInt(Consts.mParams
									.get("layerId").toString()));
	
					bundle.putInt("pageFrom", 1); // 1-代表资源查询页
	
					intent.putExtras(bundle);
	
					CommonUtils.showAttributePage(QueryResource_Act.this,intent);
					break;
			case 1:{// 定位
						// Rows that have an ISAUDIT key mark the locate as coming from the
						// temporary table; this case only ever sets the flag to true.
						if(Consts.attributeData.containsKey("ISAUDIT"))
							Consts.fromTempTable=true;
						
						// The row must have numeric ID and DOMAINCODE values. The location state
						// goes into Consts first, then the attribute page is removed, tab 0 is
						// shown, and LOCATE_ACTION is broadcast with the domain code.
						Consts.locEntityid = Integer
								.parseInt(Consts.attributeData.get("ID").toString());										
						Consts.locLayerId = Integer.parseInt(Consts.mParams.get("layerId").toString());
						Consts.locEntityIsPoint = this.isPoint;
						String entityDomainCode=Consts.attributeData.get("DOMAINCODE").toString();
						
						
						CommonUtils.removeAttributePage(QueryResource_Act.this,true);
						MainTab_Act.setTab(0);

						Intent intentB=new Intent();
						Bundle bund= new Bundle();
						bund.putString("domaincode", entityDomainCode);
						intentB.putExtras(bund);
						intentB.setAction(Consts.LOCATE_ACTION);
						sendBroadcast(intentB);
						}
						break;
			case 2:{//查勘
				// For "MYPOSITION" the entity id is -1 and ID is not read. GEOX and GEOY must
				// parse as doubles. Tab 2 is shown before SURVEY_ACTION is broadcast.
				boolean isMyPosition = tablename.equalsIgnoreCase("MYPOSITION");
				Consts.survey_entityId = isMyPosition ? -1
						: Integer.parseInt(Consts.attributeData.get("ID").toString());
				Consts.survey_tableName = tablename;
				Consts.survey_entityName = Consts.attributeData.get("NAME").toString();
				
				Consts.survey_geox = Double.parseDouble(Consts.attributeData.get("GEOX").toString());
				Consts.survey_geoy = Double.parseDouble(Consts.attributeData.get("GEOY").toString());

				
				MainTab_Act.setTab(2);
				
				Intent i=new Intent();
				i.setAction(Consts.SURVEY_ACTION);
				sendBroadcast(i);				
			}
				break;
			}
		}

	}
}
