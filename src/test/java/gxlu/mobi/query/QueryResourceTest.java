/*
 * Robolectric tests drive the resource query tab and the resource attribute page as a user would:
 * they log in, switch to the second tab, choose a type and name, and press query, then page
 * through results, tap rows, long-press rows, edit, save and go back. The helpers chain together:
 * queryTab returns the query activity, query fills the form and waits for the progress dialog to
 * close, and rowView scrolls a row into view so it has a child view. tap and openedPage check that
 * exactly one page was pushed onto Consts.groupViews. Broadcasts to other tabs are recorded as
 * strings, so a single assertion checks both the intent and the Consts values. All tests share
 * static Consts state, which freshPages resets before each test.
 */
package gxlu.mobi.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import gxlu.mobi.AppTestSupport;
import gxlu.mobi.R;
import gxlu.mobi.act.MainPageGroup_Act;
import gxlu.mobi.act.MainTab_Act;
import gxlu.mobi.act.QueryResource_Act;
import gxlu.mobi.act.ResourceAttribute_Act;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.impl.QueryResourceSrvImpl;

/** 资源查询页（第 2 个标签）与资源属性页：像用户一样登录后经标签、按钮、列表操作，数据来自替代服务器。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class QueryResourceTest {
	// 资源类型下拉框的位置（resrcTypeText 的顺序）
	private static final int SITE = 0, USER_SITE = 1, TERM = 2, CABLESECTION = 4, DUCTSEG = 5, WELL = 8;

	/**
	 * Set by queryTab; its local activity manager hosts the tab activity under "Module1" and the
	 * attribute page under "Module2".
	 */
	private MainPageGroup_Act main;
	/**
	 * The recorder reads the current tab from this field when a broadcast arrives, so queryTab
	 * must run before any broadcast is expected.
	 */
	private MainTab_Act tabs;
	/** 交给其它标签的广播，连同收到时的 Consts 值与当前标签。 */
	private final List<String> handOvers = new ArrayList<String>();
	/**
	 * Each entry is formatted when the broadcast arrives, and only domaincode comes from the
	 * LOCATE intent; the layer, entity and survey fields are read from Consts. For example,
	 * locating a well gives "LOCATE CHENGDU 图层11 <id> 点 标签0", and DRAG_LOCK entries carry no tab
	 * index.
	 */
	private final BroadcastReceiver recorder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			// The tests expect tab 0 after a locate and tab 2 after a survey, which shows which
			// tab is in front when the broadcast is received.
			String tab = " 标签" + tabs.getTabHost().getCurrentTab();
			// Any action other than LOCATE or SURVEY is formatted as DRAG_LOCK; the filter admits
			// only these three, and a missing id reads as 0.
			if (i.getAction().equals("LOCATE"))
				handOvers.add("LOCATE " + i.getStringExtra("domaincode") + " 图层" + Consts.locLayerId + " " + Consts.locEntityid
						+ (Consts.locEntityIsPoint ? " 点" : " 线") + tab);
			else if (i.getAction().equals("SURVEY"))
				handOvers.add("SURVEY " + Consts.survey_tableName + " " + Consts.survey_entityId + " " + Consts.survey_entityName
						+ " " + Consts.survey_geox + "," + Consts.survey_geoy + tab);
			else
				handOvers.add("DRAG_LOCK " + i.getStringExtra("tablename") + " " + i.getLongExtra("id", 0));
		}
	};

	/**
	 * Runs once per class, so the server is up before any login.
	 */
	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Before
	public void freshPages() {
		// 属性页栈是进程内的静态数据：每个测试如新启动的应用一样从空栈开始
		Consts.groupViews.clear();
		Consts.attributeDataList.clear();
		// The filter admits exactly the three actions the recorder knows how to format.
		IntentFilter f = new IntentFilter("LOCATE");
		f.addAction("SURVEY");
		f.addAction("DRAG_LOCK");
		RuntimeEnvironment.getApplication().registerReceiver(recorder, f);
	}

	// ---- 用户操作 ----

	private QueryResource_Act queryTab(String user, String pwd) {
		main = AppTestSupport.login(user, pwd);
		tabs = (MainTab_Act) main.getLocalActivityManager().getActivity("Module1");
		// Child tab view 1 is the query tab, and its activity is registered as "tab02".
		AppTestSupport.clickAndIdle(tabs.getTabWidget().getChildTabViewAt(1));
		// Idle so the tab's activity is created before it is looked up.
		idle();
		return (QueryResource_Act) tabs.getLocalActivityManager().getActivity("tab02");
	}

	private static void idle() {
		// Advances the paused main looper by 400 ms so posted and delayed UI work runs; every user
		// action is followed by this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/**
	 * Every matching item is selected in turn, so the last match wins; if nothing matches, the
	 * assertion fails.
	 */
	private static void select(Spinner spn, String text) {
		for (int i = 0; i < spn.getCount(); i++)
			if (spn.getItemAtPosition(i).equals(text))
				spn.setSelection(i);
		idle();
		assertEquals(text, spn.getSelectedItem());
	}

	/** 选资源类型（子类型取默认项）、填名称，按“查询”，等结果页刷新。 */
	private static ListView query(QueryResource_Act q, int type, String name) {
		((Spinner) q.findViewById(R.id.spnQSrcType)).setSelection(type);
		// Lets the type spinner's listener refill the subtype spinner before the query, so the
		// subtype is left at its default.
		idle();
		((EditText) q.findViewById(R.id.edtQSrcName)).setText(name);
		AppTestSupport.clickAndIdle(q.findViewById(R.id.btnDoQuery));
		// The query runs in the background behind a progress dialog, and the result list is only
		// complete once that dialog has closed.
		waitDialogGone();
		return (ListView) q.findViewById(R.id.list);
	}

	private static void waitDialogGone() {
		// True when no dialog was ever shown or the latest one has been dismissed.
		AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		idle();
	}

	private static String bar(QueryResource_Act q) {
		return ((TextView) q.findViewById(R.id.txvListBar)).getText().toString();
	}

	/**
	 * Only Map items count as data rows, so the trailing "more" row is skipped; an absent name
	 * throws AssertionError.
	 */
	private static int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Map && name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("NAME")))
				return i;
		throw new AssertionError("无此行: " + name);
	}

	private static View rowView(ListView list, int pos) {
		// A ListView has child views only for visible rows, so the child index is pos minus the
		// first visible position; for example, pos 20 with row 15 at the top gives child 5.
		list.setSelection(pos);
		idle();
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** 拖到列表底部松手（列表把滚动状态交给页面登记的滚动监听），等下一页或“已加载所有数据”的提示。 */
	private static void scrollToEnd(ListView list) {
		// The count includes the footer row, so before - 1 is the footer.
		int before = list.getAdapter().getCount();
		rowView(list, before - 1);
		// Clears earlier toasts so the wait below can tell a fresh "all loaded" toast apart from
		// an old one.
		ShadowToast.reset();
		// Calls the scroll listener the page registered directly, which simulates a drag stopping
		// at the bottom.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Either another page of rows arrives or the page reports through a toast that nothing is
		// left.
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() > before || ShadowToast.getTextOfLatestToast() != null);
		waitDialogGone();
	}

	private ResourceAttribute_Act tap(ListView list, String name) {
		// n is the stack size before the tap, so openedPage can check that exactly one page was
		// pushed.
		int n = Consts.groupViews.size(), pos = rowOf(list, name);
		list.performItemClick(rowView(list, pos), pos, pos);
		return openedPage(n);
	}

	private ResourceAttribute_Act openedPage(int before) {
		// Exactly one attribute page was pushed by the action.
		assertEquals(before + 1, Consts.groupViews.size());
		ResourceAttribute_Act a = (ResourceAttribute_Act) main.getLocalActivityManager().getActivity("Module2");
		// The attribute list gets its adapter only when the detail has loaded.
		AppTestSupport.waitUntil(() -> ((ListView) a.findViewById(R.id.attrlist)).getAdapter() != null);
		idle();
		return a;
	}

	/** 长按一行，在功能菜单中选一项；返回菜单的各项。 */
	private static List<String> longPress(ListView list, String name, String item) {
		int pos = rowOf(list, name);
		list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, pos), pos, pos);
		// The function menu is the latest dialog shown after the long click.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < menu.getListView().getCount(); i++)
			items.add(menu.getListView().getItemAtPosition(i).toString());
		// With a null item the menu is only read; an item that is not listed gives index -1.
		if (item != null)
			shadowOf(menu).clickOnItem(items.indexOf(item));
		idle();
		return items;
	}

	/** 属性页上某个标签后面的控件。 */
	private static View field(ResourceAttribute_Act a, String label) {
		// Only rows currently on screen are scanned, and a label must match with its trailing
		// colon; if no row matches, the result is null.
		ListView attrs = (ListView) a.findViewById(R.id.attrlist);
		for (int i = 0; i < attrs.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) attrs.getChildAt(i);
			// Single-child rows, such as headers, are skipped.
			if (row.getChildCount() > 1 && ((TextView) row.getChildAt(0)).getText().toString().equals(label + ":"))
				return row.getChildAt(1);
		}
		return null;
	}

	private static ToggleButton lockToggle(ResourceAttribute_Act a) {
		ListView attrs = (ListView) a.findViewById(R.id.attrlist);
		for (int i = 0; i < attrs.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) attrs.getChildAt(i);
			// The lock row is the first row whose second child is a ToggleButton.
			if (row.getChildCount() > 1 && row.getChildAt(1) instanceof ToggleButton)
				return (ToggleButton) row.getChildAt(1);
		}
		return null;
	}

	/** 点属性页的第 i 个下属资源标签（0 为属性信息），等它的列表加载完。 */
	private static View childTab(ResourceAttribute_Act a, int i, String title, String table) {
		// Tab i is looked up by view id i inside tablayout, and its title is checked before
		// clicking.
		TextView t = tab(a, i);
		assertEquals(title, t.getText());
		AppTestSupport.clickAndIdle(t);
		waitDialogGone();
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.vPager);
		// The pager holds several pages, and the one for this tab is recognised by its
		// subTablename text.
		for (int k = 0; k < pager.getChildCount(); k++) {
			TextView sub = (TextView) pager.getChildAt(k).findViewById(R.id.subTablename);
			if (sub != null && sub.getText().toString().equals(table))
				return pager.getChildAt(k);
		}
		throw new AssertionError("页签未显示: " + title);
	}

	private static TextView tab(ResourceAttribute_Act a, int i) {
		return (TextView) a.findViewById(R.id.tablayout).findViewById(i);
	}

	private static void confirm() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicks the positive button of the most recent AlertDialog.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private String lastHandOver() {
		// Null when nothing has been broadcast yet.
		return handOvers.isEmpty() ? null : handOvers.get(handOvers.size() - 1);
	}

	// ---- 作业 ----

	@Test
	public void queryByButtonAndDonePagesToTheTotalAndTellsNoMatch() {
		QueryResource_Act q = queryTab("cd_user", "Cd#2024ab");
		Spinner domain = (Spinner) q.findViewById(R.id.spnDomain);
		assertEquals(1, domain.getCount()); // 地市用户只能查本地市
		assertEquals("成都市", domain.getSelectedItem());

		// 人手井，子类型默认“人井”，名称由键盘的“完成”提交
		((Spinner) q.findViewById(R.id.spnQSrcType)).setSelection(WELL);
		idle();
		assertEquals("人井", ((Spinner) q.findViewById(R.id.spnQSrcLevel)).getSelectedItem());
		EditText name = (EditText) q.findViewById(R.id.edtQSrcName);
		name.setText("锦江人井");
		// The keyboard's Done action submits the query just as the button does.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitDialogGone();
		ListView list = (ListView) q.findViewById(R.id.list);
		// 25 matches with a page size of 20, so the first load holds 20.
		assertEquals("共25条，每页20条，已加载20条", bar(q));
		// Consts.dataList holds only the loaded records, not the footer row.
		assertEquals(20, Consts.dataList.size());
		View row = rowView(list, 0);
		assertEquals("锦江人井01", ((TextView) row.findViewById(R.id.q_list_name)).getText());
		assertEquals("人井", ((TextView) row.findViewById(R.id.q_list_type)).getText());
		assertEquals("CHENGDU-锦江区", ((TextView) row.findViewById(R.id.q_list_region)).getText());

		// 服务器不通时下一页取不到：已加载的行保留，再滚到底部时照常加载
		String srv = Consts.srvIP;
		// Port 1 refuses connections, so the next page request fails.
		Consts.srvIP = "http://127.0.0.1:1";
		// Position 20 is the footer after 20 data rows.
		rowView(list, 20);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The footer's loading bar hides once the failed request ends.
		AppTestSupport.waitUntil(() -> list.findViewById(R.id.listMoreBar).getVisibility() == View.GONE);
		// Restored before the next load so later steps reach the server again.
		Consts.srvIP = srv;
		// Still 20 rows plus the footer; nothing was lost or added.
		assertEquals(21, list.getAdapter().getCount());
		scrollToEnd(list); // 下一页，到总数为止
		assertEquals("共25条，每页20条，已加载25条", bar(q));
		assertEquals("锦江人井25", Consts.dataList.get(24).get("NAME"));
		// A further scroll finds nothing left: only a toast appears and the count stays at 25.
		scrollToEnd(list);
		assertEquals("已加载所有数据！", ShadowToast.getTextOfLatestToast());
		assertEquals(25, Consts.dataList.size());
		// 点、长按底部的“更多”行：不打开属性页，不出菜单
		list.performItemClick(rowView(list, 25), 25, 25);
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, 25), 25, 25));
		// Neither the click nor the long click opened a page.
		assertEquals(0, Consts.groupViews.size());

		// 按钮查询；未审核的记录红色显示，线资源有长度
		query(q, WELL, "人井01");
		// The unaudited record is drawn red and the audited one blue.
		assertEquals(Color.RED, ((TextView) rowView(list, rowOf(list, "锦江新建人井01")).findViewById(R.id.q_list_name)).getCurrentTextColor());
		assertEquals(Color.BLUE, ((TextView) rowView(list, rowOf(list, "锦江人井01")).findViewById(R.id.q_list_name)).getCurrentTextColor());
		query(q, DUCTSEG, "锦江管道段01");
		assertEquals(1, Consts.countAll);
		// For line resources the type column shows the level.
		assertEquals("本地骨干", ((TextView) rowView(list, 0).findViewById(R.id.q_list_type)).getText());
		assertTrue(((TextView) rowView(list, 0).findViewById(R.id.q_list_length)).getText().toString().matches("\\d+"));

		// 服务器不通时查询：不再显示上一次查询的结果
		Consts.srvIP = "http://127.0.0.1:1";
		query(q, WELL, "人井");
		Consts.srvIP = srv;
		// The failed query cleared the rows of the earlier result.
		assertEquals(1, list.getAdapter().getCount()); // 只有底部的“更多”行
		query(q, WELL, "没有这个井");
		assertEquals("对不起，找不到你想要的数据！", ShadowToast.getTextOfLatestToast());
		// The status bar resets to zero for an empty result.
		assertEquals("共0条，每页20条，已加载0条", bar(q));
	}

	@Test
	public void provinceUserChoosesAnyDomain() {
		QueryResource_Act q = queryTab("sc_admin", "Sc#2024ab");
		Spinner domain = (Spinner) q.findViewById(R.id.spnDomain);
		// A province user sees all 21 domains, not just one city.
		assertEquals(21, domain.getCount());
		((Spinner) q.findViewById(R.id.spnQSrcType)).setSelection(WELL);
		idle();
		select(domain, "眉山市");
		ListView list = query(q, WELL, "人井");
		// The chosen city has 5 wells, which fit on one page.
		assertEquals("共5条，每页20条，已加载5条", bar(q));
		assertEquals("MEISHAN-东坡区", ((TextView) rowView(list, 0).findViewById(R.id.q_list_region)).getText());
	}

	@Test
	public void subTypeListsPerType() {
		QueryResource_Act q = queryTab("cd_user", "Cd#2024ab");
		Spinner type = (Spinner) q.findViewById(R.id.spnQSrcType), sub = (Spinner) q.findViewById(R.id.spnQSrcLevel);
		type.setSelection(SITE); // 局站：去掉最后的“接入点”，默认集团客户站点
		idle();
		// Six subtypes remain once the trailing entry is removed.
		assertEquals(6, sub.getCount());
		assertEquals("室分站点", sub.getItemAtPosition(5));
		assertEquals("集团客户站点", sub.getSelectedItem());
		type.setSelection(USER_SITE); // 三段的查询键：只有“接入点”
		idle();
		assertEquals(1, sub.getCount());
		assertEquals("接入点", sub.getSelectedItem());
		type.setSelection(CABLESECTION); // 光缆段：本地等级表，去掉最后的“联络”
		idle();
		assertEquals(5, sub.getCount());
		assertEquals("本地骨干", sub.getSelectedItem());
		type.setSelection(TERM);
		idle();
		assertEquals("ODF", sub.getSelectedItem());
		// 查询条件与图层：接入点的子类型值 17 是第 6 层
		query(q, USER_SITE, "锦江接入点");
		// The data key joins table, column and value, here GISSITE, TYPE and 17.
		assertEquals("GISSITE-TYPE-17", Consts.mParams.get("dataKey"));
		assertEquals("17", Consts.mParams.get("TYPE"));
		// The access point subtype maps to layer 6.
		assertEquals("6", Consts.mParams.get("layerId"));
		// Three access points match the name.
		assertEquals(3, Consts.countAll);
	}

	@Test
	public void tapShowsDetailsChildTabsWithPagingChildPageAndBack() {
		QueryResource_Act q = queryTab("cd_user", "Cd#2024ab");
		ListView list = query(q, TERM, "锦江核心局ODF-A");
		ResourceAttribute_Act a = tap(list, "锦江核心局ODF-A");
		assertEquals("锦江核心局ODF-A", ((EditText) field(a, "名称")).getText().toString());
		assertEquals("成都市", ((EditText) field(a, "所属地市")).getText().toString());
		assertEquals("ODF", ((Spinner) field(a, "类型")).getSelectedItem());
		assertEquals("落地", ((EditText) field(a, "安装方式")).getText().toString());
		assertFalse(field(a, "名称").isEnabled()); // 已审核的资源不能修改
		// The delete icon is hidden for an audited resource.
		assertEquals(View.GONE, a.findViewById(R.id.imgDelete).getVisibility());

		View page = childTab(a, 1, "端子信息", "GISODFCONNECTOR"); // 24 个端子，每次 20 条
		// Child-tab status text reads "each load" rather than "each page".
		assertEquals("共24条，每次加载20条，已加载20条", ((TextView) page.findViewById(R.id.tx_list_status)).getText());
		ListView children = (ListView) page.findViewById(R.id.list);
		scrollToEnd(children);
		assertEquals("共24条，每次加载20条，已加载24条", ((TextView) page.findViewById(R.id.tx_list_status)).getText());
		scrollToEnd(children);
		// This toast has no exclamation mark, unlike the main list's toast.
		assertEquals("已加载所有数据", ShadowToast.getTextOfLatestToast());
		assertEquals("光缆段信息", tab(a, 2).getText());

		// 下属资源的属性页；返回键逐页退出
		Map<String, Object> odf = Consts.attributeData;
		int pos = rowOf(children, "ODF-A端子01");
		children.performItemClick(rowView(children, pos), pos, pos);
		// The ODF page is already on the stack, so the stack grows from 1 to 2.
		ResourceAttribute_Act c = openedPage(1);
		assertEquals("ODF-A端子01", ((EditText) field(c, "名称")).getText().toString());
		assertEquals("1", ((EditText) field(c, "跳接数")).getText().toString());
		assertEquals("跳接信息", tab(c, 1).getText());
		assertEquals("成端信息", tab(c, 2).getText());
		assertEquals(View.GONE, c.findViewById(R.id.imgLocate).getVisibility()); // 端子不能定位、查勘
		// Back pops one page and restores the parent's attributeData.
		AppTestSupport.clickAndIdle(c.findViewById(R.id.imgBack));
		assertEquals(1, Consts.groupViews.size());
		assertEquals(odf, Consts.attributeData);
		// Back on the child tab page closes the ODF page as well.
		AppTestSupport.clickAndIdle(page.findViewById(R.id.imgBack));
		assertEquals(0, Consts.groupViews.size());
		// Only the tab host is left in the container.
		assertEquals(1, MainPageGroup_Act.container.getChildCount());
	}

	@Test
	public void accessPointSiteShowsPortSummaryTab() {
		QueryResource_Act q = queryTab("cd_user", "Cd#2024ab");
		ResourceAttribute_Act a = tap(query(q, USER_SITE, "锦江接入点01"), "成都锦江接入点01");
		assertEquals("接入点", ((Spinner) field(a, "类型")).getSelectedItem());
		// The port summary tab reads from the table named VIEW and shows total and free counts per
		// port kind.
		View ports = childTab(a, 4, "端口信息", "VIEW");
		assertEquals("8", ((TextView) ports.findViewById(R.id.SDH_total)).getText());
		assertEquals("5", ((TextView) ports.findViewById(R.id.SDH_free)).getText());
		assertEquals("16", ((TextView) ports.findViewById(R.id.PTN_total)).getText());
		assertEquals("4", ((TextView) ports.findViewById(R.id.PTN_free)).getText());
		assertEquals("32", ((TextView) ports.findViewById(R.id.OLT_total)).getText());
		assertEquals("14", ((TextView) ports.findViewById(R.id.OLT_free)).getText());
		View rooms = childTab(a, 1, "机房信息", "GISROOM");
		// The machine room tab pages like the terminal tab: 1 row here.
		assertEquals("共1条，每次加载20条，已加载1条", ((TextView) rooms.findViewById(R.id.tx_list_status)).getText());
	}

	@Test
	public void longPressMenuOpensAttributesLocatesAndSurveys() {
		QueryResource_Act q = queryTab("cd_user", "Cd#2024ab");
		ListView list = query(q, DUCTSEG, "锦江管道段02");
		String duct = Consts.dataList.get(0).get("ID").toString();
		assertEquals(List.of("资源属性", "资源定位"), longPress(list, "锦江管道段02", "资源定位")); // 线资源不能查勘
		// The duct segment is a line on layer 15, and the locate switched to tab 0.
		assertEquals("LOCATE CHENGDU 图层15 " + duct + " 线 标签0", lastHandOver());

		// Locating left the query tab, so the test returns to it before querying again.
		AppTestSupport.clickAndIdle(tabs.getTabWidget().getChildTabViewAt(1));
		query(q, WELL, "锦江人井03");
		Map<String, Object> well = Consts.dataList.get(0);
		assertEquals(List.of("资源属性", "资源定位", "资源查勘"), longPress(list, "锦江人井03", "资源属性"));
		// The stack was empty, so it grows from 0 to 1.
		ResourceAttribute_Act a = openedPage(0);
		assertEquals("锦江人井03", ((EditText) field(a, "名称")).getText().toString());
		AppTestSupport.clickAndIdle(a.findViewById(R.id.imgBack));

		longPress(list, "锦江人井03", "资源定位"); // 地图标签定位到该井
		// A well is a point on layer 11.
		assertEquals("LOCATE CHENGDU 图层11 " + well.get("ID") + " 点 标签0", lastHandOver());

		AppTestSupport.clickAndIdle(tabs.getTabWidget().getChildTabViewAt(1));
		longPress(list, "锦江人井03", "资源查勘"); // 成为查勘标签的查勘中心
		// Survey carries the table, id, name and coordinates and ends on tab 2.
		assertEquals("SURVEY GISWELL " + well.get("ID") + " 锦江人井03 " + well.get("GEOX") + "," + well.get("GEOY") + " 标签2", lastHandOver());
	}

	@Test
	public void unauditedRecordEditSaveLockThenLocateAndSurveyFromPage() {
		QueryResource_Act q = queryTab("cd_user", "Cd#2024ab");
		// A nanoTime suffix keeps the name unique across runs against the same server.
		String name = "查询测试井" + System.nanoTime();
		QueryResourceSrvImpl srv = new QueryResourceSrvImpl(q);
		// A positive return means the record was created, and a new record starts unaudited.
		assertTrue(srv.resourceAdd("GISWELL-CATEGORY", 104.07, 30.655, "1", 0, name, "CHENGDU", "锦江区", "cd_user",
				"", "", "", "", "", "", "", "", "", "", "") > 0);
		ResourceAttribute_Act a = tap(query(q, WELL, name), name);
		// The id comes from the detail the opened page loaded.
		long id = Long.parseLong(Consts.attributeData.get("ID").toString());

		// 未审核：文字为 TRUE 的项可改，其余不可改；拖动锁定与保存按钮只对未审核资源显示
		assertTrue(field(a, "名称").isEnabled());
		assertTrue(field(a, "类型").isEnabled());
		assertTrue(field(a, "所属区县").isEnabled());
		assertEquals("锦江区", ((Spinner) field(a, "所属区县")).getSelectedItem());
		// The district spinner offers three districts of the city.
		assertEquals(3, ((Spinner) field(a, "所属区县")).getCount());
		assertFalse(field(a, "所属地市").isEnabled());
		assertFalse(field(a, "经度").isEnabled());
		ToggleButton lock = lockToggle(a);
		assertNotNull(lock);

		// 保存所改的项：文字加引号（内含引号写两遍），名称同时改编码，分类与区县取所选项
		((EditText) field(a, "名称")).setText(name + "O'改");
		select((Spinner) field(a, "类型"), "手井");
		select((Spinner) field(a, "所属区县"), "武侯区");
		// The save button is the third child of the lock row.
		AppTestSupport.clickAndIdle(((ViewGroup) lock.getParent()).getChildAt(2));
		confirm();
		// The save finishes in the background; the toast signals it is done.
		AppTestSupport.waitUntil(() -> "资源信息更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the record back from M_GISWELL to check what the save wrote.
		Map<String, Object> saved = srv.resourceDetail(id, name, "M_GISWELL");
		assertEquals(name + "O'改", saved.get("NAME"));
		// The code field follows the new name.
		assertEquals(name + "O'改", saved.get("CODE"));
		// "手井" is stored as category 2.
		assertEquals("2", saved.get("CATEGORY").toString());
		assertEquals("武侯区", saved.get("REGIONCODE"));

		lock.performClick(); // 拖动锁定，告知地图
		// Locking broadcasts the table and id to the map.
		AppTestSupport.waitUntil(() -> ("DRAG_LOCK M_GISWELL " + id).equals(lastHandOver()));
		assertEquals("操作已保存", ShadowToast.getTextOfLatestToast());
		// The lock is stored as ISLOCKENTITY 1.
		assertEquals("1", srv.resourceDetail(id, name, "M_GISWELL").get("ISLOCKENTITY").toString());

		AppTestSupport.clickAndIdle(a.findViewById(R.id.imgLocate)); // 确认后到地图定位
		// Locating asks for confirmation, then closes the page stack.
		confirm();
		assertEquals("LOCATE CHENGDU 图层11 " + id + " 点 标签0", lastHandOver());
		assertEquals(0, Consts.groupViews.size());

		AppTestSupport.clickAndIdle(tabs.getTabWidget().getChildTabViewAt(1));
		// The query list still holds the last result, so the new well can be tapped again.
		a = tap((ListView) q.findViewById(R.id.list), name);
		AppTestSupport.clickAndIdle(a.findViewById(R.id.imgSurvey)); // 成为查勘中心
		// The survey coordinates are the ones given when the record was created.
		assertEquals("SURVEY GISWELL " + id + " " + name + " 104.07,30.655 标签2", lastHandOver());
		assertEquals(0, Consts.groupViews.size());
	}
}
