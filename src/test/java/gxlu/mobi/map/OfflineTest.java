/*
 * Robolectric tests of offline collection and the offline data manager, run against the test
 * server. Resources are collected on OfflineCollect_Act, reached from the login page or built
 * directly, and saved into the local store. They are then listed on OfflineDataManager_Act, opened
 * from the map page's offline button, where rows are checked and then deleted or uploaded after a
 * confirm dialog. The helpers click, idle, read the latest dialog or started intent, and wait for
 * the newest toast. Names are suffixed with System.nanoTime so repeated runs do not collide with
 * rows saved earlier.
 */
package gxlu.mobi.map;

import static gxlu.mobi.map.MapTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gxlu.mobi.AppTestSupport;
import gxlu.mobi.R;
import gxlu.mobi.act.LoginPage_Act;
import gxlu.mobi.act.MainPage_Act;
import gxlu.mobi.act.OfflineCollect_Act;
import gxlu.mobi.act.OfflineDataManager_Act;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.impl.SysParamSrvImpl;

/** 离线采集（登录页进入）存入本机，离线数据管理（地图页进入）列出、删除、上传。 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	@BeforeClass
	public static void server() {
		// Started once for the class; every test here depends on it.
		AppTestSupport.startServer();
	}

	private static Intent started() {
		// Pops the next intent queued by startActivity, so each call consumes one; the collect and
		// manager screens are built from it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** 地图页的离线数据按钮打开的管理页。 */
	private static OfflineDataManager_Act manager() {
		// Each call logs in again, giving a fresh map page group.
		MainPage_Act page = mapPage(AppTestSupport.login("cd_user", "Cd#2024ab"));
		AppTestSupport.clickAndIdle(page.findViewById(R.id.btnOffline));
		// Robolectric records the launch without starting the activity, so the manager is built
		// from the captured intent.
		return Robolectric.buildActivity(OfflineDataManager_Act.class, started()).setup().get();
	}

	private static ListView list(OfflineDataManager_Act m) {
		return (ListView) m.findViewById(R.id.listview_offlineDataManager);
	}

	private static void check(OfflineDataManager_Act m, int row) {
		// The row index is a child index of the ListView, so it only reaches rows that are
		// currently laid out.
		AppTestSupport.clickAndIdle(list(m).getChildAt(row).findViewById(R.id.checkbox_offlineDataManager_check));
	}

	private static void upload(OfflineDataManager_Act m, String expected) {
		AppTestSupport.clickAndIdle(m.findViewById(R.id.btn_offlineDataUpload));
		AppTestSupport.clickAndIdle(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// Blocks until the newest toast equals the expected upload summary exactly.
		AppTestSupport.waitUntil(() -> expected.equals(toast()));
	}

	/** 人手井：选本地网眉山市、填名称保存；返回表单。 */
	private static AlertDialog collect(OfflineCollect_Act c, String name, String expected) {
		AppTestSupport.clickAndIdle(c.findViewById(R.id.btnOfflineWell));
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择所属本地网", shadowOf(choose).getTitle().toString());
		// Item 1 of the local-network chooser is the one the test expects to be Meishan, as the
		// later MEISHAN and Dongpo checks show.
		shadowOf(choose).clickOnItem(1);
		AppTestSupport.clickAndIdle(choose.getButton(AlertDialog.BUTTON_POSITIVE));
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) form.findViewById(R.id.et_name)).setText(name);
		AppTestSupport.clickAndIdle(form.findViewById(R.id.bt_ok));
		// The form is returned even when the save is refused, so callers can inspect it
		// afterwards.
		AppTestSupport.waitUntil(() -> expected.equals(toast()));
		return form;
	}

	@Test
	public void collectOfflineFromLoginThenUploadFromTheMap() throws Exception {
		AppTestSupport.login("cd_user", "Cd#2024ab"); // 以前登录过：本机已有字典
		LoginPage_Act login = Robolectric.buildActivity(LoginPage_Act.class).setup().get();
		AppTestSupport.clickAndIdle(login.findViewById(R.id.btnOffline));
		OfflineCollect_Act c = Robolectric.buildActivity(OfflineCollect_Act.class, started()).setup().get();
		// The fix is planted before locate is pressed; longitude 103.8500 is shown as "103.85".
		gps(c, 103.8500, 30.0600);
		AppTestSupport.clickAndIdle(c.findViewById(R.id.btnOfflineLocate));
		assertEquals("经度:103.85", ((TextView) c.findViewById(R.id.textview_offlinecollect_geox)).getText().toString());

		String name = "离线人井" + System.nanoTime();
		AlertDialog form = collect(c, name, "离线资源添加成功");
		assertEquals("添加人手井", shadowOf(form).getTitle().toString());
		Spinner region = (Spinner) form.findViewById(R.id.sp_region);
		assertEquals("东坡区", region.getItemAtPosition(0));
		assertEquals(3, ((Spinner) form.findViewById(R.id.sp_type)).getCount());
		// Saving the same name again is refused as a duplicate, and an empty name is refused, so
		// only one row reaches the manager.
		collect(c, name, "名称重复");
		collect(c, "", "资源名称不能为空");

		OfflineDataManager_Act m = manager();
		assertEquals(1, list(m).getAdapter().getCount());
		TextView row = (TextView) list(m).getChildAt(0).findViewById(R.id.textview_offlineDataManager_details);
		// The row detail begins with the type label and the domain code of the chosen local
		// network.
		assertTrue(row.getText().toString().startsWith("管井/MEISHAN/"));
		check(m, 0);
		// Uploading removes the row from the local list, and the server then holds the well under
		// MEISHAN with the form's first region.
		upload(m, "成功上传1条,失败0条,其中重名0条.");
		assertEquals(0, list(m).getAdapter().getCount());
		assertEquals("东坡区", row("GISWELL-CATEGORY", "MEISHAN", name).get("REGIONCODE"));
	}

	@Test
	public void formRefusesBadCoordinatesAndFitsTheNextTablesTypes() {
		Consts.domainCode = ""; // 刚启动，未登录也未选过本地网
		OfflineCollect_Act c = Robolectric.buildActivity(OfflineCollect_Act.class).setup().get();
		gps(c, 103.8500, 30.0600);
		AppTestSupport.clickAndIdle(c.findViewById(R.id.btnOfflineLocate));
		// The first confirm, made without choosing a local network, must be refused with a toast;
		// the chooser is then reopened and item 1 picked.
		AppTestSupport.clickAndIdle(c.findViewById(R.id.btnOfflineTerm));
		AppTestSupport.clickAndIdle(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("请选择所属本地网！", toast());
		AppTestSupport.clickAndIdle(c.findViewById(R.id.btnOfflineTerm));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppTestSupport.clickAndIdle(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) form.findViewById(R.id.et_name)).setText("离线ODN" + System.nanoTime());
		((Spinner) form.findViewById(R.id.sp_type)).setSelection(5); // ODN，光设备的第6类
		((EditText) form.findViewById(R.id.et_geox)).setText("");
		AppTestSupport.clickAndIdle(form.findViewById(R.id.bt_ok));
		// An empty longitude is rejected and the form stays open, so the user can correct the
		// value.
		assertEquals("经纬度格式不正确", toast());
		assertTrue(form.isShowing());
		((EditText) form.findViewById(R.id.et_geox)).setText("103.85");
		AppTestSupport.clickAndIdle(form.findViewById(R.id.bt_ok));
		AppTestSupport.waitUntil(() -> "离线资源添加成功".equals(toast()));
		// Toasts are cleared so the next wait cannot be satisfied by the earlier success message.
		ShadowToast.reset();
		// 人手井只有3类：表单照常打开
		form = collect(c, "离线人井" + System.nanoTime(), "离线资源添加成功");
		// After a save at type position 5, the three-type well form still starts at position 0.
		assertEquals(0, ((Spinner) form.findViewById(R.id.sp_type)).getSelectedItemPosition());
	}

	@Test
	public void managerListsDeletesAndCountsFailedUploads() {
		OfflineDataManager_Act m = manager();
		// With no offline rows, delete changes nothing and an upload reports zero uploaded and
		// zero failed.
		assertEquals(0, list(m).getAdapter().getCount()); // 没有离线数据
		AppTestSupport.clickAndIdle(m.findViewById(R.id.btn_offlineDataUpDelete));
		upload(m, "成功上传0条,失败0条,其中重名0条.");

		SysParamSrvImpl store = new SysParamSrvImpl(m);
		String keep = "离线杆" + System.nanoTime(), drop = "离线杆删" + System.nanoTime();
		// Three poles are stored in Meishan; the first reuses a name the server already holds, so
		// its upload becomes the duplicate failure.
		for (String name : new String[] { "彭山电杆01", keep, drop }) {
			store.updateOffineData("GISPOLE-CATEGORY", "103.8720", "30.1950", "1", "0", name, "MEISHAN", "彭山区", "", "自建",
					"骨干层", "", "", "", "2026年01月01日 10:00:00", "", "");
		}
		// The manager reads the local store when it is created, so it is rebuilt to show the new
		// rows.
		m = Robolectric.buildActivity(OfflineDataManager_Act.class).setup().get();
		// Row 2 is the drop pole; deleting it leaves two rows.
		check(m, 2);
		AppTestSupport.clickAndIdle(m.findViewById(R.id.btn_offlineDataUpDelete));
		assertEquals(2, list(m).getAdapter().getCount());
		check(m, 0);
		check(m, 1);
		// Rows 0 and 1 are the existing-name pole and keep: only keep uploads, and the duplicate
		// counts as one failure.
		upload(m, "成功上传1条,失败1条,其中重名1条.");
		assertEquals(1, list(m).getAdapter().getCount()); // 重名的留在本机
		assertEquals("彭山电杆01", ((TextView) list(m).getChildAt(0).findViewById(R.id.textview_offlineDataManager_name)).getText());

		// 上传中取消进度框、点删除：上传的仍是确认时勾选的那条
		store.updateOffineData("GISPOLE-CATEGORY", "103.8720", "30.1950", "1", "0", keep + "传", "MEISHAN", "彭山区", "", "自建",
				"骨干层", "", "", "", "2026年01月01日 10:00:00", "", "");
		m = Robolectric.buildActivity(OfflineDataManager_Act.class).setup().get();
		// Row 1 is the newly stored row, after the duplicate-name pole at row 0.
		check(m, 1);
		ShadowToast.reset();
		AppTestSupport.clickAndIdle(m.findViewById(R.id.btn_offlineDataUpload));
		AppTestSupport.clickAndIdle(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// Cancelling the progress dialog does not stop the upload, and a later delete must not
		// change which rows are sent.
		ShadowDialog.getLatestDialog().cancel();
		AppTestSupport.clickAndIdle(m.findViewById(R.id.btn_offlineDataUpDelete));
		// Waits for any summary first and then checks its exact text, so a wrong count fails with
		// a clear message.
		AppTestSupport.waitUntil(() -> toast().startsWith("成功上传"));
		assertEquals("成功上传1条,失败0条,其中重名0条.", toast());
	}
}
