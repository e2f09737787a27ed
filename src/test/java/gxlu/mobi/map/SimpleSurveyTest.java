/*
 * Robolectric tests of the simple survey screen opened from the map page. open logs in, plants a
 * GPS fix, centres the map on it and presses the survey button. It then checks that
 * Consts.survey_geox took the fix's longitude and builds the survey activity from the started
 * intent. The screen lists machine rooms near that point and the devices of a room; line reads the
 * two text columns of a list row.
 */
package gxlu.mobi.map;

import static gxlu.mobi.map.MapTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gxlu.mobi.AppTestSupport;
import gxlu.mobi.R;
import gxlu.mobi.act.MainPage_Act;
import gxlu.mobi.act.SimpleSurvey_Act;
import gxlu.mobi.comm.Consts;

/** 简易查勘：我的位置附近的机房（找不到时问过再扩大100米），再列出机房里的设备。 */
@RunWith(RobolectricTestRunner.class)
public class SimpleSurveyTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	private static SimpleSurvey_Act open(double x, double y) {
		MainPage_Act page = mapPage(AppTestSupport.login("cd_user", "Cd#2024ab"));
		gps(page.getParent(), x, y);
		AppTestSupport.clickAndIdle(page.findViewById(R.id.btnMyPosition));
		AppTestSupport.clickAndIdle(page.findViewById(R.id.btnSimpleSurvey));
		assertEquals(x, Consts.survey_geox, 1e-9);
		return Robolectric.buildActivity(SimpleSurvey_Act.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	private static String line(ListView list, int row) {
		// A fresh row view is built from the adapter, so rows that are not laid out can be read;
		// children 0 and 1 are the two text columns.
		ViewGroup item = (ViewGroup) list.getAdapter().getView(row, null, list);
		return ((TextView) item.getChildAt(0)).getText() + " " + ((TextView) item.getChildAt(1)).getText();
	}

	@Test
	public void listsNearbyRoomAndTheDevicesInIt() {
		SimpleSurvey_Act s = open(104.0652, 30.6601); // 天府集团客户站旁
		ListView rooms = (ListView) s.findViewById(R.id.lst_showRoom), devices = (ListView) s.findViewById(R.id.lst_showTerm);
		// Devices are listed only after a room is found, so once the device adapter is set both
		// queries have returned.
		AppTestSupport.waitUntil(() -> devices.getAdapter() != null);
		assertEquals(1, rooms.getAdapter().getCount());
		assertTrue(line(rooms, 0), line(rooms, 0).startsWith("天府集团客户机房 成都市/距离:"));
		assertEquals(2, devices.getAdapter().getCount());
		assertEquals("天府机房SDH-1 SDH/总端口数:16/空闲端口数:6", line(devices, 0));
		assertEquals("天府机房PTN-1 PTN/总端口数:24/空闲端口数:0", line(devices, 1));

		// 服务器不可达时再点机房：报查询失败，不把上次的设备当作它的
		Consts.srvIP = "http://127.0.0.1:1";
		// The old adapter is kept so the wait can detect its replacement, even an empty one.
		Object shown = devices.getAdapter();
		rooms.performItemClick(null, 0, 0);
		AppTestSupport.waitUntil(() -> devices.getAdapter() != shown);
		assertEquals(0, devices.getAdapter().getCount());
		assertEquals("机房[天府集团客户机房]下的设备查询失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void widensByHundredMetresWhenAsked() {
		SimpleSurvey_Act s = open(104.0650, 30.66225); // 天府集团客户机房以北约250米
		// The first search covers 200 m; when it finds nothing, a dialog offers 300 m, and
		// confirming reruns the search and retitles the screen.
		AppTestSupport.waitUntil(() -> "200M范围内没找到可接入集团客户的机房！"
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否继续在300M范围内的查勘可接入集团客户的机房？", shadowOf(ask).getMessage().toString());
		AppTestSupport.clickAndIdle(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("300M范围内可接入集客资源", ((TextView) s.findViewById(R.id.simple_survey_title)).getText().toString());
		ListView devices = (ListView) s.findViewById(R.id.lst_showTerm);
		AppTestSupport.waitUntil(() -> devices.getAdapter() != null);
		assertEquals(1, ((ListView) s.findViewById(R.id.lst_showRoom)).getAdapter().getCount());
		assertEquals(2, devices.getAdapter().getCount());
	}
}
