/*
 * Drives the app's survey tab through Robolectric as a user would: log in, open the third tab, and
 * set the survey centre and radius from list dialogs. It then fakes a GPS fix, taps a resource
 * category, and reads the result page. Pages stack in ResourceSurveyGroup_Act.container: the
 * survey page stays at index 0, each tap pushes a page, and each back button pops one, which
 * back() checks by count. Results arrive later, so helpers idle the main looper after clicks and
 * poll with AppTestSupport.waitUntil. Static Consts fields expose the survey centre, radius and
 * group-customer mode for checks.
 */
package gxlu.mobi.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gxlu.mobi.AppTestSupport;
import gxlu.mobi.R;
import gxlu.mobi.act.MainPageGroup_Act;
import gxlu.mobi.act.MainTab_Act;
import gxlu.mobi.act.QueryResource_Act;
import gxlu.mobi.act.ResourceAttribute_Act;
import gxlu.mobi.act.ResourceSurveyGroup_Act;
import gxlu.mobi.comm.Consts;

/** 资源查勘标签：查勘中心、半径、模式，按类别查勘，集客资源查勘，返回与退出。 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTabTest {
	// 成都天府集团客户站及其附近（种子数据）
	private static final double TF_X = 104.0650, TF_Y = 30.6600;

	/**
	 * Hosts the tab activity as Module1 and the attribute page as Module2.
	 */
	private MainPageGroup_Act main;
	private MainTab_Act tabs;
	private View page; // 查勘页，始终是查勘标签容器的第一个视图

	@BeforeClass
	public static void server() {
		// Started once before the first test in the class.
		AppTestSupport.startServer();
	}

	// ---- 用户操作 ----

	/** 登录并点“资源查勘”标签。 */
	private void open() {
		main = AppTestSupport.login("cd_user", "Cd#2024ab");
		// The tab activity is registered as Module1 in the main page's local activity manager. Tab
		// index 2 is the survey tab.
		tabs = (MainTab_Act) main.getLocalActivityManager().getActivity("Module1");
		tab(2);
		page = ResourceSurveyGroup_Act.container.getChildAt(0);
	}

	private void tab(int i) {
		AppTestSupport.clickAndIdle(tabs.getTabWidget().getChildTabViewAt(i));
		idle();
	}

	private static void idle() {
		// Advances the paused main looper by 400 ms, so posted UI work and short delays after a
		// click run before the next assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** 手机定位：GPS 开关与最近一次定位（lon 为 null 时没有定位结果）。 */
	private void gps(boolean on, Double lon, Double lat) {
		// Configures the LocationManager of the survey group's Module1 activity, not the
		// application's.
		Context survey = ResourceSurveyGroup_Act.group.getLocalActivityManager().getActivity("Module1");
		LocationManager lm = (LocationManager) survey.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		Location l = null;
		if (lon != null) {
			l = new Location(LocationManager.GPS_PROVIDER);
			l.setLongitude(lon);
			l.setLatitude(lat);
			l.setTime(System.currentTimeMillis());
		}
		// Passing null clears the last known fix, so the app sees GPS on but no position.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** 在最近弹出的列表对话框中选一项。 */
	private static void pick(String item) {
		// Matches items by their toString text. An item that is absent fails the test instead of
		// being skipped silently.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView l = d.getListView();
		for (int i = 0; i < l.getCount(); i++)
			if (item.equals(l.getItemAtPosition(i).toString())) {
				shadowOf(d).clickOnItem(i);
				idle();
				return;
			}
		throw new AssertionError("无此项: " + item);
	}

	/** 点查勘页的按钮（查勘中心、查勘半径），在列表中选一项。 */
	private void choose(int button, String item) {
		AppTestSupport.clickAndIdle(page.findViewById(button));
		pick(item);
	}

	/** 以我的位置为中心、选定半径：GPS 定位在 (lon, lat)。 */
	private void aroundMe(double lon, double lat, String radius) {
		gps(true, lon, lat);
		choose(R.id.btnSurveyCenter, "我的位置");
		choose(R.id.btnSurveyRadius, radius);
	}

	private static View top() {
		// The most recently pushed page, on top of the stack.
		return ResourceSurveyGroup_Act.container.getChildAt(ResourceSurveyGroup_Act.container.getChildCount() - 1);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 点列表中的一行（按行的文字或 NAME），返回压入的新页面。 */
	private static View tap(ListView list, String name) {
		// The stack size before the click shows whether the tap pushed a page. Taps that only
		// toast or switch tabs return null.
		int n = ResourceSurveyGroup_Act.container.getChildCount();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Adapter items are either maps, matched on NAME, or plain values such as category
			// names.
			if (name.equals(item instanceof Map ? ((Map<?, ?>) item).get("NAME") : item)) {
				list.performItemClick(null, i, i);
				idle();
				return n < ResourceSurveyGroup_Act.container.getChildCount() ? top() : null;
			}
		}
		throw new AssertionError("无此行: " + name);
	}

	/** 点一个资源类别，等查勘结果页列出结果。 */
	private View category(String name) {
		View r = tap((ListView) page.findViewById(R.id.listSurveyCategory), name);
		// The summary text stays empty until the survey reply has been shown, so a non-empty text
		// marks the page as ready.
		AppTestSupport.waitUntil(() -> text(r, R.id.txSurveyResult).length() > 0);
		return r;
	}

	/** 集客页面（jikeresource_view）等到列表填好。 */
	private static View jike(View v) {
		// The group-customer list gets its adapter when the data arrives. The extra idle lets
		// pending row work run.
		AppTestSupport.waitUntil(() -> ((ListView) v.findViewById(R.id.jikeListSurveyResult)).getAdapter() != null);
		idle();
		return v;
	}

	/** 列表各行显示的文字：每行各个 TextView 的文字以“|”相连；colors 收下最后一个 TextView 的颜色。 */
	private static List<String> rows(View v, int listId, List<Integer> colors) {
		ListView list = v.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built through the adapter rather than read from on-screen children, so rows
			// outside the visible area are included. Each row must be a ViewGroup of TextViews, or
			// the casts throw ClassCastException.
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			String s = "";
			for (int j = 0; j < row.getChildCount(); j++)
				s += (j > 0 ? "|" : "") + ((TextView) row.getChildAt(j)).getText();
			rows.add(s);
			if (colors != null)
				colors.add(((TextView) row.getChildAt(row.getChildCount() - 1)).getCurrentTextColor());
		}
		return rows;
	}

	private static void back(View v, int id) {
		int n = ResourceSurveyGroup_Act.container.getChildCount();
		AppTestSupport.clickAndIdle(v.findViewById(id));
		// Exactly one page must have been popped.
		assertEquals(n - 1, ResourceSurveyGroup_Act.container.getChildCount());
	}

	private static String lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The action of the last broadcast sent through the application. If nothing was broadcast,
		// get throws IndexOutOfBoundsException.
		return sent.get(sent.size() - 1).getAction();
	}

	/** 资源查询标签：按类型和名称查询，长按结果选“资源查勘”（它成为查勘中心，界面回到查勘标签）。 */
	private void surveyFromQueryTab(int type, String name) {
		// The query tab's activity is tab02. In the calls below, spinner index 0 picks sites and 8
		// picks wells.
		QueryResource_Act q = (QueryResource_Act) tabs.getLocalActivityManager().getActivity("tab02");
		((Spinner) q.findViewById(R.id.spnQSrcType)).setSelection(type);
		idle();
		EditText edt = q.findViewById(R.id.edtQSrcName);
		edt.requestFocus();
		edt.setText(name);
		AppTestSupport.clickAndIdle(q.findViewById(R.id.btnDoQuery));
		ListView list = q.findViewById(R.id.list);
		// Waits until the first row is the requested name, so a list left from an earlier query is
		// not used.
		AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& name.equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("NAME")));
		idle();
		// Calls the long-click listener directly on the first row; pick then chooses the survey
		// entry in the menu it opens.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		pick("资源查勘");
	}

	// ---- 各项工作 ----

	@Test
	public void myPositionSurveyListsNearestFirstAndHandsOver() {
		open();
		aroundMe(104.0800, 30.6560, "500"); // 成都锦江核心局
		assertEquals("我的位置", text(page, R.id.btnSurveyCenter));
		assertEquals("500", text(page, R.id.btnSurveyRadius));

		View r = category("人手井");
		assertEquals("人手井", text(r, R.id.surveyResultTitle));
		assertEquals("MYPOSITION", Consts.survey_tableName); // 定位结果成为查勘中心
		assertEquals(104.08, Consts.survey_geox, 1e-9);
		List<String> rows = rows(r, R.id.listSurveyResult, null);
		assertEquals("共找到 " + rows.size() + " 条记录", text(r, R.id.txSurveyResult));
		// Rows read name|city/type/distance.
		assertTrue(rows.contains("锦江人井01|成都市/人井/距离:58米"));
		int last = 0;
		for (String row : rows) { // 由近及远，都在500米内
			// The regex pulls the metre figure out of each row, so "…/距离:58米" gives 58. A row
			// without it fails parseInt.
			int d = Integer.parseInt(row.replaceAll(".*距离:(\\d+)米.*", "$1"));
			assertTrue(row, d >= last && d <= 500);
			last = d;
		}

		// 点一条结果：主界面打开它的属性页
		tap((ListView) r.findViewById(R.id.listSurveyResult), "锦江人井01");
		// The attribute page opens as Module2 on the main page, with pageFrom 2.
		ResourceAttribute_Act a = (ResourceAttribute_Act) main.getLocalActivityManager().getActivity("Module2");
		assertEquals("GISWELL", a.getIntent().getStringExtra("tablename"));
		assertEquals(2, a.getIntent().getIntExtra("pageFrom", 0));
		assertEquals("锦江人井01", Consts.attributeData.get("NAME"));
		AppTestSupport.waitUntil(() -> ((ListView) a.findViewById(R.id.attrlist)).getAdapter() != null);

		// 地图按钮：切到地图标签并通知它画出结果和查勘范围
		assertEquals(View.VISIBLE, r.findViewById(R.id.btnMap).getVisibility());
		// The map button switches to tab 0 and broadcasts SURVEY_RESULT.
		AppTestSupport.clickAndIdle(r.findViewById(R.id.btnMap));
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertEquals("SURVEY_RESULT", lastBroadcast());

		// Switches back to the survey tab before using the result page's back button.
		tab(2);
		back(r, R.id.imgBack);
	}

	@Test
	public void noneFoundAndLineCategoriesWithoutMapButton() {
		open();
		aroundMe(104.0800, 30.6560, "100");
		View r = category("宽带小区");
		// With a 100 m radius, the broadband community survey finds nothing and the list is empty.
		assertEquals("未找到任何记录", text(r, R.id.txSurveyResult));
		assertEquals(0, ((ListView) r.findViewById(R.id.listSurveyResult)).getAdapter().getCount());
		back(r, R.id.imgBack);

		r = category("管道段"); // 线资源（等级）不在地图上画
		assertEquals(View.GONE, r.findViewById(R.id.btnMap).getVisibility());
		assertTrue(rows(r, R.id.listSurveyResult, null).toString().contains("锦江核心局出局管道|成都市/本地骨干/长度:"));
	}

	@Test
	public void gpsOffOrWithoutFixIsTold() {
		open();
		choose(R.id.btnSurveyCenter, "我的位置");
		// GPS is switched off after choosing my position, so the check happens at the category tap
		// and shows a toast.
		gps(false, 104.08, 30.656);
		tap((ListView) page.findViewById(R.id.listSurveyCategory), "局站");
		assertEquals("GPS模块未开启，请在设置中启动GPS定位", ShadowToast.getTextOfLatestToast());
		gps(true, null, null);
		tap((ListView) page.findViewById(R.id.listSurveyCategory), "局站");
		assertEquals("无法获取到当前位置，查勘失败!", ShadowToast.getTextOfLatestToast());
		// Neither failed tap pushed a page: the survey page is still the only one.
		assertEquals(1, ResourceSurveyGroup_Act.container.getChildCount());
	}

	@Test
	public void centreFromTheMapOrTheQueryTab() {
		open();
		aroundMe(TF_X, TF_Y, "200");
		// Choosing on the map switches to tab 0 and leaves survey_geox at 0 until a point is
		// clicked there.
		choose(R.id.btnSurveyCenter, "在地图上选择");
		assertEquals(0, tabs.getTabHost().getCurrentTab()); // 地图标签等待点选查勘点
		assertEquals("MAP_SURVEY", lastBroadcast());
		assertEquals("单击地图选择查勘点", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Consts.survey_geox, 0);

		tab(2);
		gps(true, TF_X, TF_Y);
		category("局站"); // 查勘页上压着一页结果
		// Choosing from the query tab switches to tab 1. The long-press handover returns to tab 2,
		// sets the centre text and table name, and drops the pushed result page.
		choose(R.id.btnSurveyCenter, "从资源查询中选择");
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		surveyFromQueryTab(8, "锦江人井03");
		assertEquals(2, tabs.getTabHost().getCurrentTab());
		assertEquals("锦江人井03", text(page, R.id.btnSurveyCenter));
		assertEquals(1, ResourceSurveyGroup_Act.container.getChildCount()); // 结果页已移除
		assertEquals("GISWELL", Consts.survey_tableName);

		List<String> rows = rows(category("人手井"), R.id.listSurveyResult, null); // 查勘中心本身不在结果中
		// Distances are now from the chosen well: the neighbouring well is 44 m away.
		assertTrue(rows.contains("锦江人井02|成都市/人井/距离:44米"));
		assertFalse(rows.toString().contains("锦江人井03|"));
	}

	@Test
	public void radiusFromTheListOrCustomUpTo5000() {
		open();
		aroundMe(TF_X, TF_Y, "1000");
		// surver_radius holds the chosen radius as a number.
		assertEquals(1000, Consts.surver_radius);

		// Empty input and 5001 are each rejected with a toast and leave the earlier 1000 in place.
		// 5000, the upper bound, is accepted.
		customRadius("");
		assertEquals("未输入查勘半径", ShadowToast.getTextOfLatestToast());
		customRadius("5001");
		assertEquals("查勘半径不能超过5000米", ShadowToast.getTextOfLatestToast());
		assertEquals("1000", text(page, R.id.btnSurveyRadius));
		assertEquals(1000, Consts.surver_radius);
		customRadius("5000");
		assertEquals("5000", text(page, R.id.btnSurveyRadius));
		assertEquals(5000, Consts.surver_radius);

		tap((ListView) page.findViewById(R.id.listSurveyCategory), "局站");
		// The progress dialog shows the radius in use while the survey runs.
		assertEquals("正在5000米范围内进行查勘...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		View r = top();
		AppTestSupport.waitUntil(() -> text(r, R.id.txSurveyResult).length() > 0);
		assertTrue(rows(r, R.id.listSurveyResult, null).toString().contains("成都武侯一般站")); // 约2.6公里
	}

	/** 查勘半径选“自定义”，输入半径后确定。 */
	private void customRadius(String r) {
		choose(R.id.btnSurveyRadius, "自定义");
		AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
		// The custom radius dialog's view is the EditText itself.
		assertEquals("查勘半径", shadowOf(input).getTitle());
		((EditText) shadowOf(input).getView()).setText(r);
		AppTestSupport.clickAndIdle(input.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void surveyModeSendsShowAll() {
		open();
		aroundMe(104.7790, 29.3395, "500"); // 自贡：一条纤芯占满的光缆段
		Spinner mode = page.findViewById(R.id.spnSurveyMode);
		// The default mode shows all resources, so the cable section with fully used fibres
		// appears. Mode index 1 shows only available resources, and the same survey finds nothing.
		assertEquals("显示全部资源", mode.getSelectedItem());
		View r = category("光缆段");
		assertEquals("共找到 1 条记录", text(r, R.id.txSurveyResult));
		assertTrue(rows(r, R.id.listSurveyResult, null).get(0).contains("纤芯占用率:100%"));
		back(r, R.id.imgBack);

		mode.setSelection(1);
		idle();
		assertEquals("只显示可用资源", mode.getSelectedItem());
		assertEquals("未找到任何记录", text(category("光缆段"), R.id.txSurveyResult));
	}

	@Test
	public void sameTableLeavesTheSurveyedResourceOut() {
		open();
		aroundMe(TF_X, TF_Y, "1000");
		View r = category("局站"); // 以我的位置为中心：站点本身在内
		assertEquals("成都天府集团客户站|成都市/集团客户站点/距离:0米", rows(r, R.id.listSurveyResult, null).get(0));
		back(r, R.id.imgBack);

		tab(1);
		surveyFromQueryTab(0, "成都天府集团客户站");
		assertEquals("GISSITE", Consts.survey_tableName);
		r = category("局站"); // 以站点为中心：同表查勘不含它自己
		// With the site as centre, distances are measured from the site, putting the access point
		// 527 m away.
		assertTrue(rows(r, R.id.listSurveyResult, null).contains("成都锦江接入点01|成都市/接入点/距离:527米"));
		assertFalse(rows(r, R.id.listSurveyResult, null).toString().contains("成都天府集团客户站|"));
		back(r, R.id.imgBack);

		// 集客资源：每个类别按自己的表判断同表，集团客户站点一项不含查勘中心
		tap((ListView) page.findViewById(R.id.listSurveyCategory), "接入点");
		pick("查看新建集客可用资源");
		View j = jike(top());
		// The site count is 0 because the centre site is excluded from a survey of its own table.
		assertEquals("集团客户站点|0", rows(j, R.id.jikeListSurveyResult, null).get(0));
		View sites = tap((ListView) j.findViewById(R.id.jikeListSurveyResult), "集团客户站点");
		AppTestSupport.waitUntil(() -> text(sites, R.id.txSurveyResult).length() > 0);
		assertEquals("未找到任何记录", text(sites, R.id.txSurveyResult));
		back(sites, R.id.imgBack);
		back(j, R.id.jikeImgBack);
	}

	@Test
	public void groupCustomerSurveyDownToFreePorts() {
		open();
		aroundMe(TF_X, TF_Y, "1000");
		ListView cats = page.findViewById(R.id.listSurveyCategory);

		// 接入点先问查看方式；“查看接入点”是普通的查勘结果
		tap(cats, "接入点");
		// Tapping the access-point category first opens a view-mode dialog instead of pushing a
		// page.
		assertEquals("查看方式", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		pick("查看接入点");
		View r = top();
		AppTestSupport.waitUntil(() -> text(r, R.id.txSurveyResult).length() > 0);
		assertEquals("成都锦江接入点01|成都市/接入点/距离:527米", rows(r, R.id.listSurveyResult, null).get(0));
		back(r, R.id.imgBack);

		// 查看新建集客可用资源：各类资源在半径内的数量
		tap(cats, "接入点");
		pick("查看新建集客可用资源");
		// jikeView is set once the group-customer view is chosen. Leaving its page clears it, as
		// checked further down.
		assertTrue(Consts.jikeView);
		View j = jike(top());
		assertEquals("集客资源查勘", text(j, R.id.jikeSurveyResultTitle));
		List<String> counts = rows(j, R.id.jikeListSurveyResult, null);
		// The regex fixes the category order and a site count of 1, while allowing any count for
		// the other kinds.
		assertTrue(counts.toString(), counts.toString().matches("\\[集团客户站点\\|1, 光设备\\|\\d+, 光缆段\\|\\d+, 人手井\\|\\d+, 电杆\\|\\d+\\]"));
		View terms = tap((ListView) j.findViewById(R.id.jikeListSurveyResult), "光设备"); // 数量与该类的查勘结果一致
		AppTestSupport.waitUntil(() -> text(terms, R.id.txSurveyResult).length() > 0);
		// counts.get(1) is "光设备|n". That n must equal the total on the category's own result page.
		assertEquals("共找到 " + counts.get(1).split("\\|")[1] + " 条记录", text(terms, R.id.txSurveyResult));
		back(terms, R.id.imgBack);

		// 类别 → 其查勘结果；集团客户站点 → 站点内各类资源的数量
		View sites = tap((ListView) j.findViewById(R.id.jikeListSurveyResult), "集团客户站点");
		AppTestSupport.waitUntil(() -> text(sites, R.id.txSurveyResult).length() > 0);
		assertEquals("共找到 1 条记录", text(sites, R.id.txSurveyResult));
		View site = jike(tap((ListView) sites.findViewById(R.id.listSurveyResult), "成都天府集团客户站"));
		assertEquals("站点信息", text(site, R.id.jikeSurveyResultTitle));
		// The site page lists, for each kind of resource inside the site, how many there are.
		assertEquals(List.of("机房|1", "光设备|1", "传输网元|2"), rows(site, R.id.jikeListSurveyResult, null));

		// 站点内的一类资源：空闲端口为0红色，有空闲绿色，无端口数据灰色
		View nes = detail(site, "传输网元");
		List<Integer> colors = new ArrayList<Integer>();
		assertEquals(List.of("天府机房SDH-1|成都市/SDH/总端口数:16/空闲端口数:6", "天府机房PTN-1|成都市/PTN/总端口数:24/空闲端口数:0"),
				rows(nes, R.id.jikeListSurveyResult, colors));
		// The colour comes from the last TextView of each row: green for the SDH with 6 free
		// ports, red for the PTN with 0.
		assertEquals(List.of(Color.GREEN, Color.RED), colors);
		back(nes, R.id.jikeImgBack);
		View odf = detail(site, "光设备");
		colors.clear();
		assertEquals(List.of("天府集团客户ODF|成都市/ODF/ODF"), rows(odf, R.id.jikeListSurveyResult, colors));
		// The ODF row has no port figures, so it is grey.
		assertEquals(List.of(Color.GRAY), colors);

		// 返回逐页退出，离开集客页时取消集客查看
		back(odf, R.id.jikeImgBack);
		back(site, R.id.jikeImgBack);
		// 服务器不可达时再点该站点：各类报查询失败，进度框照样关闭
		Consts.srvIP = "http://127.0.0.1:1";
		View again = jike(tap((ListView) sites.findViewById(R.id.listSurveyResult), "成都天府集团客户站"));
		assertEquals(List.of("机房|查询失败", "光设备|查询失败", "传输网元|查询失败"), rows(again, R.id.jikeListSurveyResult, null));
		back(again, R.id.jikeImgBack);
		back(sites, R.id.imgBack);
		back(j, R.id.jikeImgBack);
		// Leaving the group-customer page clears the mode.
		assertFalse(Consts.jikeView);

		// 服务器不可达时的集客查勘：各类报查询失败；一类的查勘结果报失败，而非上一次的结果
		tap(cats, "接入点");
		pick("查看新建集客可用资源");
		j = jike(top());
		assertEquals("[集团客户站点|查询失败, 光设备|查询失败, 光缆段|查询失败, 人手井|查询失败, 电杆|查询失败]",
				rows(j, R.id.jikeListSurveyResult, null).toString());
		// Tapping a failed category still pushes its result page.
		View failed = tap((ListView) j.findViewById(R.id.jikeListSurveyResult), "光设备");
		AppTestSupport.waitUntil(() -> text(failed, R.id.txSurveyResult).length() > 0);
		assertEquals("查勘失败!", text(failed, R.id.txSurveyResult));
	}

	/**
	 * Opens one kind inside a site and waits for its summary text. The pushed page must be titled
	 * 详细信息.
	 */
	private static View detail(View site, String category) {
		View v = tap((ListView) site.findViewById(R.id.jikeListSurveyResult), category);
		AppTestSupport.waitUntil(() -> text(v, R.id.txJikeSurveyResult).length() > 0);
		assertEquals("详细信息", text(v, R.id.jikeSurveyResultTitle));
		return v;
	}

	@Test
	public void backTwiceLeavesTheApp() {
		open();
		AppTestSupport.pressBack(main);
		// The first back press only shows a toast, and the activity keeps running.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press finishes the main page and the tab activity it hosts.
		AppTestSupport.pressBack(main);
		assertTrue(main.isFinishing());
		assertTrue(tabs.isFinishing());
	}
}
