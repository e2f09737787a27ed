/*
 * Robolectric tests of the More tab, run against the test server. After login the fourth tab hosts
 * a menu group that shows each page as its "Module1" activity; buttons swap that page, and
 * MainMenuGroup_Act.container gains a child per page opened and loses one on back. Helpers click
 * inside the current page, wait for the progress dialog to close, and read table rows, list rows
 * and alert dialogs. Tests cover settings and the local cache, cable statistics, break and danger
 * point tables with their lists, details and hand-off to the map tab, time ranges, offline tiles,
 * simple screens and the double back press. Some tests point Consts.srvIP at a closed loopback
 * port to drive the failure paths.
 */
package gxlu.mobi.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import gxlu.mobi.AppTestSupport;
import gxlu.mobi.HostApplication;
import gxlu.mobi.R;
import gxlu.mobi.act.BarcodeScan_Act;
import gxlu.mobi.act.CheckOpCable_Act;
import gxlu.mobi.act.GPSLocation_Act;
import gxlu.mobi.act.LoginPage_Act;
import gxlu.mobi.act.MainMenuGroup_Act;
import gxlu.mobi.act.MainMenu_Act;
import gxlu.mobi.act.MainPageGroup_Act;
import gxlu.mobi.act.MainTab_Act;
import gxlu.mobi.act.MapTilesDown_Act;
import gxlu.mobi.act.ONUPortSetup_Act;
import gxlu.mobi.act.PicUpload_Act;
import gxlu.mobi.act.SetupParam_Act;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.util.CommonUtils;

/** 更多功能标签页：登录后点“更多”，经菜单进入各页面，替代服务器应答。 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MoreTabTest.ManagedDialogs.class)
public class MoreTabTest {
	/**
	 * Robolectric 的 showDialog 只调用 onCreateDialog(int)，手机上调用的是 onCreateDialog(int, Bundle)
	 * （设置页与离线地图页的确认框就写在这里）：对话框的管理走 Activity 的真实实现。
	 */
	@Implements(Activity.class)
	public static class ManagedDialogs extends HostApplication.RealActivity {
		/**
		 * Robolectric injects the activity this shadow stands for.
		 */
		@RealObject
		private Activity real;

		@Implementation
		protected void showDialog(int id) {
			// @Direct makes the call run the framework body instead of this shadow, so it does not
			// recurse back here.
			Reflector.reflector(Managed.class, real).showDialog(id);
		}

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			return Reflector.reflector(Managed.class, real).showDialog(id, args);
		}

		@Implementation
		protected void removeDialog(int id) {
			// Removal goes the same way, so it works on the real dialog bookkeeping that the real
			// showDialog filled.
			Reflector.reflector(Managed.class, real).removeDialog(id);
		}
	}

	@ForType(Activity.class)
	interface Managed {
		@Direct
		void showDialog(int id);

		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void removeDialog(int id);
	}

	/**
	 * Set by openMore, so every test calls that first.
	 */
	private MainPageGroup_Act main;
	private MainTab_Act tab;
	private MainMenuGroup_Act group;

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/** 登录并点第四个标签“更多”。 */
	private void openMore(String user, String pwd) {
		main = AppTestSupport.login(user, pwd);
		tab = (MainTab_Act) main.getLocalActivityManager().getActivity("Module1");
		// Child 3 is the fourth tab; clicking it creates the "tab04" activity before the lookup.
		AppTestSupport.clickAndIdle(tab.getTabHost().getTabWidget().getChildTabViewAt(3));
		group = (MainMenuGroup_Act) tab.getLocalActivityManager().getActivity("tab04");
	}

	/** 菜单组当前显示的页面。 */
	private Activity page() {
		// The group swaps its shown activity under the same key, so this returns whichever page is
		// current.
		return group.getLocalActivityManager().getActivity("Module1");
	}

	private Activity click(int id) {
		AppTestSupport.clickAndIdle(page().findViewById(id));
		// The page is read after the click, so it may be a new page the button opened.
		return page();
	}

	/** 等进度框关闭：查询线程的结果已交给界面。 */
	private static void settle() {
		// Reads the newest dialog of any kind, so a dialog must already have been shown earlier in
		// the test.
		AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static void select(Spinner spinner, int position) {
		// 如同在下拉列表中点选：选中项通知监听器一次
		spinner.setSelection(position, false);
		// Idling runs the selection listener, which may start a query; settle then waits for it.
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	private static String confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt text is captured and returned so callers can assert on it after confirming.
		String message = shadowOf(dialog).getMessage().toString();
		AppTestSupport.clickAndIdle(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		return message;
	}

	private static String text(Activity page, int id) {
		// Searching from the decor view also finds ids outside the content view.
		return text(page.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 统计表中某地市的一行。 */
	private static View row(Activity table, int tableId, String domain) {
		ViewGroup t = (ViewGroup) table.findViewById(tableId);
		// Child 0 is the header row, so the scan starts at 1; an unknown domain fails the test
		// with the domain as the message.
		for (int i = 1; i < t.getChildCount(); i++)
			if (text(t.getChildAt(i), R.id.tvDomain).equals(domain))
				return t.getChildAt(i);
		throw new AssertionError(domain);
	}

	private static View item(Activity list, int listId, int position) {
		ListView lv = (ListView) list.findViewById(listId);
		// A fresh row view from the adapter lets rows that are not on screen be read.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String cacheShown() {
		// Message of the newest alert dialog, which the show-cache button fills with the cache
		// dump.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void settings() {
		openMore("cd_user", "Cd#2024ab");
		SetupParam_Act setup = (SetupParam_Act) click(R.id.btnToSetup);
		EditText biz = (EditText) setup.findViewById(R.id.edtSetBizMapSrvIP);
		assertEquals(Consts.srvBizMapIP, biz.getText().toString());
		String defaultBiz = Consts.srvBizMapIP;
		String newBiz = "http://127.0.0.1:8089/arcgis/rest/services/domaincode_more/MapServer";
		biz.setText(newBiz);
		// Saving asks for confirmation; after it, both the toast and Consts carry the new address.
		click(R.id.btnUpdateSys);
		assertEquals("确定要执行此操作吗？", confirm());
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(newBiz, Consts.srvBizMapIP);
		// 再次启动：登录页读回保存的地址
		Robolectric.buildActivity(LoginPage_Act.class).setup();
		assertEquals(newBiz, Consts.srvBizMapIP);

		ShadowToast.reset();
		// The dictionary update finishes later, so the toast is cleared and the test waits for any
		// new one before checking it.
		click(R.id.btnUpdateDict);
		confirm();
		AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());

		click(R.id.btnShowSqlite);
		// The dump names tables in brackets and includes the saved address and the city
		// dictionary.
		assertTrue(cacheShown().contains("[SYSSRVINFO]"));
		assertTrue(cacheShown().contains(newBiz));
		assertTrue(cacheShown().contains("成都市"));

		// Clearing the cache removes both, and a freshly built login page falls back to the
		// default address.
		click(R.id.btnClearSqlite);
		confirm();
		click(R.id.btnShowSqlite);
		assertFalse(cacheShown().contains(newBiz));
		assertFalse(cacheShown().contains("成都市"));
		Robolectric.buildActivity(LoginPage_Act.class).setup();
		assertEquals(defaultBiz, Consts.srvBizMapIP);

		// 初始化字典不经确认：地址回到默认值，字典重新取回
		click(R.id.btnInitDict);
		assertEquals(defaultBiz, Consts.srvBizMapIP);
		assertEquals(defaultBiz, biz.getText().toString());
		click(R.id.btnShowSqlite);
		assertTrue(cacheShown().contains("成都市"));

		// Back returns to the menu, leaving one page in the container.
		assertTrue(click(R.id.btnParamBack) instanceof MainMenu_Act);
		assertEquals(1, MainMenuGroup_Act.container.getChildCount());
	}

	@Test
	public void cableStatisticsShowOneRowPerDomain() {
		// The admin account sees every domain: one header row plus 21 domain rows.
		openMore("sc_admin", "Sc#2024ab");
		Activity stats = click(R.id.btnToStatistics);
		settle();
		assertEquals(1 + 21, ((ViewGroup) stats.findViewById(R.id.cableTable)).getChildCount());
		View chengdu = row(stats, R.id.cableTable, "成都市");
		// Counts are rendered as doubles, such as "3.0".
		assertEquals("3.0", text(chengdu, R.id.tvAllCount));
		assertEquals("1.0", text(chengdu, R.id.tvCount0));
		assertEquals("0.0", text(chengdu, R.id.tvCount1));
		assertEquals("1.0", text(chengdu, R.id.tvCount2));
		assertTrue(Double.parseDouble(text(chengdu, R.id.tvLen0)) > 0);
		assertTrue(click(R.id.btnBack) instanceof MainMenu_Act);
	}

	@Test
	public void breakPointsToListDetailAndMap() {
		openMore("cd_user", "Cd#2024ab");
		Activity table = click(R.id.btnToBreakPoint);
		settle();
		// 普通用户只看本地市
		assertEquals(2, ((ViewGroup) table.findViewById(R.id.breakPointTable)).getChildCount());
		View chengdu = row(table, R.id.breakPointTable, "成都市");
		assertEquals("2", text(chengdu, R.id.tvNewCount));
		// The deleted-count cell has no click listener, so that column opens no list.
		assertFalse(chengdu.findViewById(R.id.tvDeleteCount).hasOnClickListeners());

		chengdu.findViewById(R.id.tvNewCount).performClick();
		Activity list = page();
		// 首次查询未返回时点全选、全不选：尚无记录可选
		list.findViewById(R.id.btnSelectAll).performClick();
		list.findViewById(R.id.btnUnselectAll).performClick();
		settle();
		// The list is the second page in the container.
		assertEquals(2, MainMenuGroup_Act.container.getChildCount());
		assertEquals("共找到 2 条记录", text(list, R.id.tx_list_status));
		click(R.id.btnMap);
		// Map with nothing checked is refused with a toast.
		assertEquals("请先勾选记录", ShadowToast.getTextOfLatestToast());

		CheckBox first = (CheckBox) item(list, R.id.breakpointlist, 0).findViewById(R.id.ckb);
		assertEquals("锦江红星路光缆中断", first.getText().toString());
		first.setChecked(true);
		// Checking a row stores its coordinates in Consts.pointData as "x,y", for example
		// "104.081,30.657".
		assertEquals(1, Consts.pointData.size());
		assertEquals("104.081,30.657", Consts.pointData.values().iterator().next());
		click(R.id.btnMap);
		// Map switches to tab 0 and broadcasts BREAK_POINT with the user's domain code.
		assertEquals(0, tab.getTabHost().getCurrentTab());
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "BREAK_POINT".equals(i.getAction())).findFirst().get();
		assertEquals("CHENGDU", sent.getStringExtra("domaincode"));

		// Switching back to the More tab makes the list page current again.
		AppTestSupport.clickAndIdle(tab.getTabHost().getTabWidget().getChildTabViewAt(3));
		// 服务器不通：查询失败如实显示
		String ip = Consts.srvIP;
		Consts.srvIP = "http://127.0.0.1:1";
		AppTestSupport.clickAndIdle(item(list, R.id.breakpointlist, 0).findViewById(R.id.btnDetail));
		settle();
		// With the server unreachable, the detail query reports failure through a toast.
		assertEquals("操作失败！", ShadowToast.getTextOfLatestToast());
		click(R.id.btnBack);
		// The address is restored after backing out of the failed page, so the next detail loads.
		Consts.srvIP = ip;
		AppTestSupport.clickAndIdle(item(list, R.id.breakpointlist, 0).findViewById(R.id.btnDetail));
		Activity detail = page();
		settle();
		assertEquals(3, MainMenuGroup_Act.container.getChildCount());
		ListView rows = (ListView) detail.findViewById(R.id.listDetail);
		// Details have 11 label/value rows: row 0 is the name, and row 8 has an empty value.
		assertEquals(11, rows.getAdapter().getCount());
		assertEquals("名称: ", cell(rows.getAdapter().getView(0, null, rows), 0));
		assertEquals("锦江红星路光缆中断", cell(rows.getAdapter().getView(0, null, rows), 1));
		assertEquals("", cell(rows.getAdapter().getView(8, null, rows), 1));

		// Back pops one page at a time, so the container goes from 3 to 2 to 1.
		click(R.id.btnBack);
		assertEquals(2, MainMenuGroup_Act.container.getChildCount());
		AppTestSupport.clickAndIdle(list.findViewById(R.id.btnBack));
		assertEquals(1, MainMenuGroup_Act.container.getChildCount());
		Consts.srvIP = "http://127.0.0.1:1";
		AppTestSupport.clickAndIdle(chengdu.findViewById(R.id.tvNewCount));
		settle();
		// When the list query fails, the list page shows the failure in its status line.
		assertEquals("操作失败！", text(page(), R.id.tx_list_status));
		click(R.id.btnBack);
		AppTestSupport.clickAndIdle(table.findViewById(R.id.btnBack));
		// After backing out of the failed list and the table, the menu is current again.
		assertTrue(page() instanceof MainMenu_Act);
	}

	private static String cell(View row, int child) {
		return ((TextView) ((ViewGroup) row).getChildAt(child)).getText().toString();
	}

	@Test
	public void dangerPointsToListDetailAndMap() {
		openMore("cd_user", "Cd#2024ab");
		Activity table = click(R.id.btnToDangerPoint);
		settle();
		row(table, R.id.dangerPointTable, "成都市").findViewById(R.id.tvNewCount).performClick();
		Activity list = page();
		list.findViewById(R.id.btnSelectAll).performClick();
		settle();
		assertEquals("共找到 2 条记录", text(list, R.id.tx_list_status));
		assertEquals("严重", text(item(list, R.id.dangerpointlist, 0), R.id.txLevel));
		// Select all after the query has returned checks both rows, giving two entries in
		// pointData.
		click(R.id.btnSelectAll);
		assertEquals(2, Consts.pointData.size());
		click(R.id.btnMap);
		// Map switches to tab 0 and broadcasts DANGER_POINT with the user's domain code.
		assertEquals(0, tab.getTabHost().getCurrentTab());
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "DANGER_POINT".equals(i.getAction())).findFirst().get();
		assertEquals("CHENGDU", sent.getStringExtra("domaincode"));
		click(R.id.btnUnselectAll);
		// Unselect all empties pointData.
		assertTrue(Consts.pointData.isEmpty());

		String ip = Consts.srvIP;
		Consts.srvIP = "http://127.0.0.1:1";
		AppTestSupport.clickAndIdle(item(list, R.id.dangerpointlist, 1).findViewById(R.id.btnDetail));
		settle();
		assertEquals("操作失败！", ShadowToast.getTextOfLatestToast());
		click(R.id.btnBack);
		Consts.srvIP = ip;
		AppTestSupport.clickAndIdle(item(list, R.id.dangerpointlist, 1).findViewById(R.id.btnDetail));
		ListView rows = (ListView) page().findViewById(R.id.listDetail);
		settle();
		assertEquals("青羊电杆倾斜", cell(rows.getAdapter().getView(0, null, rows), 1));
		// Row 3 is the influence-level row.
		assertEquals("影响程度: ", cell(rows.getAdapter().getView(3, null, rows), 0));
		assertEquals("一般", cell(rows.getAdapter().getView(3, null, rows), 1));
		click(R.id.btnBack);
		AppTestSupport.clickAndIdle(list.findViewById(R.id.btnBack));
		Consts.srvIP = "http://127.0.0.1:1";
		AppTestSupport.clickAndIdle(row(table, R.id.dangerPointTable, "成都市").findViewById(R.id.tvNewCount));
		settle();
		// When the list query fails, the list page shows the failure in its status line.
		assertEquals("操作失败！", text(page(), R.id.tx_list_status));
		click(R.id.btnBack);
		AppTestSupport.clickAndIdle(table.findViewById(R.id.btnBack));
		assertTrue(page() instanceof MainMenu_Act);
	}

	@Test
	public void timeRangeAndModePerChoice() {
		openMore("cd_user", "Cd#2024ab");
		Activity table = click(R.id.btnToBreakPoint);
		settle();
		Spinner time = (Spinner) table.findViewById(R.id.spnTime);
		int[] sums = new int[3];
		// expect holds Chengdu's new, done and deleted counts for positions 0 and 1; positions 2
		// and 3 are only summed.
		int[][] expect = { { 2, 1, 0 }, { 2, 1, 1 }, null, null };
		for (int pos = 0; pos < 4; pos++) {
			select(time, pos);
			// Each choice sets Consts.pointQueryTime from CommonUtils.getDate(pos), and only the
			// last choice uses query mode 1.
			assertEquals(CommonUtils.getDate(pos), Consts.pointQueryTime);
			assertEquals(pos < 3 ? 0 : 1, Consts.pointTimeQueryMode);
			View chengdu = row(table, R.id.breakPointTable, "成都市");
			int[] counts = { Integer.parseInt(text(chengdu, R.id.tvNewCount)),
					Integer.parseInt(text(chengdu, R.id.tvDoneCount)), Integer.parseInt(text(chengdu, R.id.tvDeleteCount)) };
			if (expect[pos] != null)
				assertEquals(Arrays.toString(expect[pos]), Arrays.toString(counts));
			// Only positions 2 and 3 are added to the sums.
			for (int k = 0; pos >= 2 && k < 3; k++)
				sums[k] += counts[k];
		}
		// 今年（mode 0）与往年（mode 1）同一分界日期，合起来正好是全部断点
		assertEquals("[2, 3, 1]", Arrays.toString(sums));
	}

	@Test
	public void statisticsOpenListFilteredByCityAndStatus() {
		openMore("cd_user", "Cd#2024ab");
		Activity table = click(R.id.btnToBreakPoint);
		settle();
		AppTestSupport.clickAndIdle(row(table, R.id.breakPointTable, "成都市").findViewById(R.id.tvDoneCount));
		Activity list = page();
		settle();
		assertEquals("成都市", ((Spinner) list.findViewById(R.id.spnCity)).getSelectedItem());
		// Opening from the done cell presets the city to Chengdu and the status to position 1, and
		// the single match is solved.
		assertEquals(1, ((Spinner) list.findViewById(R.id.spnStatus)).getSelectedItemPosition());
		assertEquals("共找到 1 条记录", text(list, R.id.tx_list_status));
		assertEquals("解决", text(item(list, R.id.breakpointlist, 0), R.id.txStatus));
		// Setting the status back to position 0 and querying again widens the list to both
		// records.
		select((Spinner) list.findViewById(R.id.spnStatus), 0);
		click(R.id.btnReQuery);
		settle();
		assertEquals("共找到 2 条记录", text(list, R.id.tx_list_status));
		AppTestSupport.clickAndIdle(list.findViewById(R.id.btnBack));
		AppTestSupport.clickAndIdle(table.findViewById(R.id.btnBack));

		// 隐患点另有影响程度：全部 -1，严重 0，一般 1
		table = click(R.id.btnToDangerPoint);
		settle();
		AppTestSupport.clickAndIdle(row(table, R.id.dangerPointTable, "成都市").findViewById(R.id.tvNewCount));
		list = page();
		settle();
		// The second level choice narrows the list to one record.
		select((Spinner) list.findViewById(R.id.spnLevel), 1);
		click(R.id.btnReQuery);
		settle();
		assertEquals("共找到 1 条记录", text(list, R.id.tx_list_status));
		assertEquals("锦江河边管道隐患", ((CheckBox) item(list, R.id.dangerpointlist, 0).findViewById(R.id.ckb)).getText());
		select((Spinner) list.findViewById(R.id.spnStatus), 1);
		// Status 1 combined with the third level matches nothing, so the status line reports no
		// records.
		select((Spinner) list.findViewById(R.id.spnLevel), 2);
		click(R.id.btnReQuery);
		settle();
		assertEquals("未找到任何记录", text(list, R.id.tx_list_status));
	}

	@Test
	public void mapTilesDownloadThenDelete() {
		openMore("cd_user", "Cd#2024ab");
		// Storage stats for the card path are faked, so the free-space label shows a fixed "100M".
		ShadowStatFs.registerStats(Consts.sdcardPath, 100000, 50000, 25600);
		click(R.id.btnToMapTiles);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MapTilesDown_Act tiles = Robolectric.buildActivity(MapTilesDown_Act.class, next).setup().get();
		assertEquals("存储卡剩余空间：100M", text(tiles, R.id.txvSdCardSize));
		Button btn = (Button) tiles.findViewById(R.id.btnDown593);
		assertEquals("下载", btn.getText().toString());
		// Tiles for area 593 are unpacked into this folder on the card.
		File dir = new File(Consts.sdcardPath + "/mobicollect/593");

		AppTestSupport.clickAndIdle(btn);
		assertEquals("确定要下载该区域的离线地图吗？", confirm());
		// The download is done when the button turns to delete: the Layers folder exists and no
		// zip is left beside it.
		AppTestSupport.waitUntil(() -> btn.getText().toString().equals("删除"));
		assertTrue(new File(dir, "Layers").isDirectory());
		assertFalse(new File(dir.getPath() + ".zip").exists());
		// Other areas keep their download label.
		assertEquals("下载", text(tiles, R.id.btnDown591));

		AppTestSupport.clickAndIdle(btn);
		// Pressing again asks to confirm deletion, then removes the folder and restores the label.
		assertEquals("确定要执行此操作吗？", confirm());
		assertEquals("下载", btn.getText().toString());
		assertFalse(dir.exists());
	}

	@Test
	public void placeholderScreensOpenTheirLayouts() {
		openMore("cd_user", "Cd#2024ab");
		// Each entry holds a menu button id, the activity it must start, and the title shown at
		// the top of that screen's layout.
		Object[][] screens = { { R.id.btnToBarcodeScan, BarcodeScan_Act.class, "扫码核查" },
				{ R.id.btnToCheckOpCable, CheckOpCable_Act.class, "光缆核查" },
				{ R.id.btnToGPSLocation, GPSLocation_Act.class, "GPS采集定位" },
				{ R.id.btnToONUPortSetup, ONUPortSetup_Act.class, "ONU端口配置" },
				{ R.id.btnToPicUpload, PicUpload_Act.class, "资料图片上传" } };
		for (Object[] s : screens) {
			click((Integer) s[0]);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(((Class<?>) s[1]).getName(), next.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<Activity>) s[1], next).setup().get();
			ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
			// The title is child 0 of the content view's first child.
			assertEquals(s[2], cell(content.getChildAt(0), 0));
		}
	}

	@Test
	public void backTwiceLeavesTheApp() {
		openMore("cd_user", "Cd#2024ab");
		AppTestSupport.pressBack(main);
		// The first back press only warns with a toast and does not finish anything.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		AppTestSupport.pressBack(main);
		// A second back press finishes the main group and its tab activity.
		assertTrue(main.isFinishing());
		assertTrue(tab.isFinishing());
	}
}
