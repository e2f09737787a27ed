/*
 * Robolectric tests of adding resources on the map page, run against the test server. Each test
 * logs in as the Chengdu user, plants a GPS fix, opens the add toolbar and picks a type. It then
 * either accepts adding at the current position or taps the map; either way a form dialog opens
 * and is kept in form. The helpers read and set that dialog's fields, list spinner items, and
 * press OK while waiting for the expected toast. Saved resources are then looked up with
 * MapTestSupport.row, and in one test identified again by a long press on the map.
 */
package gxlu.mobi.map;

import static gxlu.mobi.map.MapTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;

import gxlu.mobi.AppTestSupport;
import gxlu.mobi.R;
import gxlu.mobi.act.MainPageGroup_Act;
import gxlu.mobi.act.MainPage_Act;
import gxlu.mobi.act.QueryHost_Act;
import gxlu.mobi.comm.Consts;

/** 地图上添加资源：工具条、在我的位置或点选处、表单的字典列表与检查、局站选择，服务器上新增后可查到可点选。 */
@RunWith(RobolectricTestRunner.class)
public class ResourceAddTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/**
	 * Shared by the helpers: login sets group and page, and openForm or a tap sets form, so
	 * helpers run only after those.
	 */
	private MainPageGroup_Act group;
	private MainPage_Act page;
	private AlertDialog form;

	private MapView login(double x, double y) {
		group = AppTestSupport.login("cd_user", "Cd#2024ab");
		page = mapPage(group);
		gps(page.getParent(), x, y);
		return map(page);
	}

	/** 资源采集 → 类型按钮 → 在当前位置添加。 */
	private void openForm(int typeButton) {
		AppTestSupport.clickAndIdle(page.findViewById(R.id.btnAddRes));
		AppTestSupport.clickAndIdle(page.findViewById(typeButton));
		// The positive button adds at the current position; the negative button, used in the
		// cable-joint test, asks for a tap on the map instead.
		AppTestSupport.clickAndIdle(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		form = ShadowAlertDialog.getLatestAlertDialog();
	}

	private View field(int id) {
		return form.findViewById(id);
	}

	private void set(int id, String text) {
		((EditText) field(id)).setText(text);
	}

	private String items(int spinner) {
		// Items are joined with Arrays.toString, for example "[人井, 手井, 交接井]", so a whole list is
		// compared in one assert.
		Spinner sp = (Spinner) field(spinner);
		String[] s = new String[sp.getCount()];
		for (int i = 0; i < s.length; i++) {
			s[i] = String.valueOf(sp.getItemAtPosition(i));
		}
		return Arrays.toString(s);
	}

	private void select(int spinner, int position) {
		((Spinner) field(spinner)).setSelection(position);
		// Idling lets the spinner's selection listener run, which may change other fields, such as
		// the grid list following the district.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void ok(String expectedToast) {
		AppTestSupport.clickAndIdle(field(R.id.bt_ok));
		// Blocks until the newest toast equals the expected text.
		AppTestSupport.waitUntil(() -> expectedToast.equals(toast()));
	}

	@Test
	public void addWellAtMyPositionWithChecksThenItIsQueriedAndIdentified() throws Exception {
		MapView map = login(104.1000, 30.7000);
		AppTestSupport.clickAndIdle(page.findViewById(R.id.btnAddRes));
		assertEquals(View.VISIBLE, page.findViewById(R.id.toolbar).getVisibility());
		assertEquals("请选择要添加的资源类型", toast());
		openForm(R.id.btnAddWell);
		assertEquals(View.GONE, page.findViewById(R.id.toolbar).getVisibility());
		assertEquals("添加人手井", shadowOf(form).getTitle().toString());
		// The longitude field shows the fix 104.1000 as "104.1".
		assertEquals("104.1", ((EditText) field(R.id.et_geox)).getText().toString());
		assertEquals("[锦江区, 青羊区, 武侯区]", items(R.id.sp_region));
		assertEquals("[人井, 手井, 交接井]", items(R.id.sp_type));
		assertEquals("[自建, 合建, 租用]", items(R.id.sp_property));
		assertEquals("级别：", ((TextView) field(R.id.longOrLocalText)).getText().toString());
		assertEquals("[骨干层, 汇聚层, 接入层]", items(R.id.sp_longorlocal));
		assertEquals(View.VISIBLE, field(R.id.ll_principal).getVisibility());

		// An empty name is refused, then a name the server already holds is reported as a
		// duplicate, before a fresh nanoTime name is accepted.
		ok("资源名称不能为空");
		set(R.id.et_name, "锦江人井01");
		ok("资源名称重复");
		String name = "测试人井" + System.nanoTime();
		set(R.id.et_name, name);
		set(R.id.et_principal, "王工");
		// Position 1 of the region and type spinners must give Qingyang district and hand well, as
		// the server row then confirms.
		select(R.id.sp_region, 1);
		select(R.id.sp_type, 1);
		ok("资源添加成功");
		// A successful save closes the form.
		assertFalse(form.isShowing());

		Map<String, Object> row = row("GISWELL-CATEGORY", "CHENGDU", name);
		assertEquals("青羊区", row.get("REGIONCODE"));
		assertEquals("手井", row.get("CATEGORY"));
		// 回到我的位置，长按旁边15像素处：点选到新加的井
		AppTestSupport.clickAndIdle(page.findViewById(R.id.btnMyPosition));
		// My Position centres the map on the fix, so 15 pixels right of centre is next to the new
		// well, and the long press identifies it.
		longPress(map, map.getWidth() / 2f + 15, map.getHeight() / 2f);
		// The identify result is added as a view inside the map, so the test waits until that name
		// view exists.
		AppTestSupport.waitUntil(() -> map.findViewById(R.id.tvResName) != null);
		assertEquals(name, ((EditText) map.findViewById(R.id.tvResName)).getText().toString());
	}

	@Test
	public void addCableJointAtTappedPointWithHostFromQueryHost() throws Exception {
		MapView map = login(104.1010, 30.7010);
		AppTestSupport.clickAndIdle(page.findViewById(R.id.btnAddRes));
		AppTestSupport.clickAndIdle(page.findViewById(R.id.btnAddTerm));
		AppTestSupport.clickAndIdle(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals("请在地图上点击要添加资源的位置", toast());
		// Tapping pixel (100, 60) opens the form with that point's coordinates; toMapPoint
		// converts the same pixel, so the longitude matches to 1e-9.
		tap(map, 100, 60);
		form = ShadowAlertDialog.getLatestAlertDialog();
		Point tapped = map.toMapPoint(100, 60);
		assertEquals(tapped.getX(), Double.parseDouble(((EditText) field(R.id.et_geox)).getText().toString()), 1e-9);
		assertEquals("添加光设备", shadowOf(form).getTitle().toString());
		assertEquals("[光缆接头, 光交接箱, 光分纤盒, 光缆预留, 光终端盒, ODN]", items(R.id.sp_type));
		assertEquals("业务级别：", ((TextView) field(R.id.longOrLocalText)).getText().toString());
		assertEquals("[长途, 本地]", items(R.id.sp_longorlocal));
		// For a cable joint the host selector is shown and the principal fields are hidden; type 1
		// swaps them, and going back to 0 restores them.
		assertEquals(View.VISIBLE, field(R.id.selectHost).getVisibility());
		assertEquals(View.GONE, field(R.id.ll_principal).getVisibility());
		select(R.id.sp_type, 1); // 光交接箱：负责人、维护人
		assertEquals(View.GONE, field(R.id.selectHost).getVisibility());
		assertEquals(View.VISIBLE, field(R.id.ll_principal).getVisibility());
		select(R.id.sp_type, 0);

		// 局站查询页：局端机房里按名称查，点选一条
		AppTestSupport.clickAndIdle(field(R.id.btn_queryHost));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(QueryHost_Act.class.getName(), next.getComponent().getClassName());
		QueryHost_Act hosts = Robolectric.buildActivity(QueryHost_Act.class, next).setup().get();
		((EditText) hosts.findViewById(R.id.hostName)).setText("锦江");
		// The query button is the third child of the row that holds the host name field.
		AppTestSupport.clickAndIdle(((ViewGroup) hosts.findViewById(R.id.hostName).getParent()).getChildAt(2));
		TextView bar = (TextView) hosts.findViewById(R.id.txvListBar);
		AppTestSupport.waitUntil(() -> bar.getText().length() > 0);
		// 22 hosts match, and the first page loads 20, so position 20 is the load-more row.
		assertEquals("共22条，每页20条，已加载20条", bar.getText().toString());
		ListView list = (ListView) hosts.findViewById(R.id.listHost);
		shadowOf(list).performItemClick(20); // 底部的“加载更多”行：不算选中
		assertFalse(hosts.isFinishing());
		@SuppressWarnings("unchecked")
		Map<String, Object> first = (Map<String, Object>) list.getItemAtPosition(0);
		// Picking row 0 finishes the host page and writes the choice into Consts; hostId is ID
		// plus 200000000, so ID 5 becomes "200000005".
		shadowOf(list).performItemClick(0);
		assertTrue(hosts.isFinishing());
		assertEquals(first.get("NAME"), Consts.hostName);
		assertEquals(String.valueOf(200000000 + Integer.parseInt(first.get("ID").toString())), Consts.hostId);
		// 回到地图页：表单上显示所选局站
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(group);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(group);
		assertEquals(first.get("NAME"), ((EditText) field(R.id.edit_host)).getText().toString());

		String name = "测试接头" + System.nanoTime();
		set(R.id.et_name, name);
		ok("资源添加成功");
		Map<String, Object> row = row("GISCABLETERM-TERMTYPE", "CHENGDU", name);
		assertEquals("光缆接头", row.get("TERMTYPE"));
		// The saved joint carries the same host ID that the selection put into Consts.
		assertEquals(Consts.hostId, String.valueOf(row.get("HOSTID")));
	}

	@Test
	public void formListsAndChecksFollowTheResourceType() throws Exception {
		login(104.1020, 30.7020);
		openForm(R.id.btnAddSite); // 成都不提供核心站点
		assertEquals("添加局站", shadowOf(form).getTitle().toString());
		// Six site types are listed for this city.
		assertEquals("[汇聚站点, 一般站点, 集团客户站点, 基站, 室分站点, 接入点]", items(R.id.sp_type));
		set(R.id.et_name, "测试局站" + System.nanoTime());
		// A site also needs an address, so a name alone is refused.
		ok("地址不能为空");
		// Cancel closes this form so the next openForm picks up a fresh dialog.
		AppTestSupport.clickAndIdle(field(R.id.bt_cancel));

		openForm(R.id.btnAddBBC);
		assertEquals("添加宽带小区", shadowOf(form).getTitle().toString());
		// The level row is hidden for broadband communities.
		assertEquals(View.GONE, field(R.id.longOrLocal).getVisibility());
		assertEquals("[全覆盖, 部分覆盖, 未覆盖]", items(R.id.sp_coverarea));
		assertEquals("[锦江区营业部, 青羊区营业部, 武侯区营业部]", items(R.id.sp_pbossRegion));
		assertEquals("[锦江区城区网格, 锦江区乡镇网格]", items(R.id.sp_PCGM));
		select(R.id.sp_region, 2); // 网格随区县
		assertEquals("[武侯区城区网格, 武侯区乡镇网格]", items(R.id.sp_PCGM));
		String name = "测试小区" + System.nanoTime();
		set(R.id.et_name, name);
		set(R.id.et_detailAddress, "武侯区测试路1号");
		select(R.id.sp_PCGM, 1);
		ok("资源添加成功");
		Map<String, Object> row = row("GISBROADBANDCOMMUNITY-TYPE", "CHENGDU", name);
		assertEquals("武侯区", row.get("REGIONCODE"));

		// 局站存为第6类后，人手井（3类）的表单照常打开；经度清空时提示而不保存
		openForm(R.id.btnAddSite);
		set(R.id.et_name, "测试接入点" + System.nanoTime());
		set(R.id.et_detailAddress, "锦江区测试路2号");
		// Position 5 is the last of the six site types.
		select(R.id.sp_type, 5);
		// Cleared so that the earlier success toast cannot end the next wait.
		ShadowToast.reset();
		ok("资源添加成功");
		openForm(R.id.btnAddWell);
		// The well form starts at type 0 even though the site form just saved position 5, beyond
		// the well's three items.
		assertEquals(0, ((Spinner) field(R.id.sp_type)).getSelectedItemPosition());
		set(R.id.et_geox, "");
		// No save happens; the form is still shown.
		ok("经纬度格式不正确");
		assertTrue(form.isShowing());
	}
}
