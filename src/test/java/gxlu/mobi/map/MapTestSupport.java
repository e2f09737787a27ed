/*
 * Static helpers for the map tests. They walk from the logged-in page group through the tab
 * activity to the map page and its map view, and plant a GPS fix in Robolectric's shadow location
 * manager. They drive the map with synthetic touch gestures, read the newest toast, and fetch
 * resource rows from the test server's list action. tap and longPress run the main looper before
 * returning, so click and gesture handlers have already run. row and idOf make live HTTP calls to
 * Consts.srvIP, so the server must be started first.
 */
package gxlu.mobi.map;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import com.esri.android.map.MapView;

import gxlu.mobi.R;
import gxlu.mobi.act.MainPageGroup_Act;
import gxlu.mobi.act.MainPage_Act;
import gxlu.mobi.act.MainTab_Act;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.util.HttpUtil;
import gxlu.mobi.util.JSONUtil;

/** 地图页测试共用：取出地图页和地图，模拟GPS定位、点击与长按地图。 */
final class MapTestSupport {

	static MainTab_Act tabs(MainPageGroup_Act group) {
		// The tab activity is looked up under the key "Module1"; an unknown key yields null, which
		// the cast lets through.
		return (MainTab_Act) group.getLocalActivityManager().getActivity("Module1");
	}

	static MainPage_Act mapPage(MainPageGroup_Act group) {
		return (MainPage_Act) tabs(group).getLocalActivityManager().getActivity("tab01");
	}

	/** 地图是mainPage的第1个子视图。 */
	static MapView map(MainPage_Act page) {
		return (MapView) ((ViewGroup) page.findViewById(R.id.mainPage)).getChildAt(1);
	}

	/** 给context所用的定位服务一个GPS位置（已有的最新位置）。 */
	static Location gps(Context context, double x, double y) {
		// Only the GPS provider's last known location is set, so other providers still report
		// whatever they held before.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(x);
		l.setLatitude(y);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		return l;
	}

	static void touch(View v, long down, int action, float x, float y) {
		// Down and up share one downTime, as in a real gesture, while each event gets the current
		// uptime as its event time.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(v, t, MotionEvent.ACTION_DOWN, x, y);
		touch(v, t, MotionEvent.ACTION_UP, x, y);
		// Idling the main looper runs the callbacks the view posted, so the tap's effects are
		// visible when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void longPress(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(v, t, MotionEvent.ACTION_DOWN, x, y);
		// Advancing the paused clock one second with the finger down exceeds the platform
		// long-press timeout, so the long-press callback fires before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(v, t, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		// String.valueOf turns a missing toast into "null", so a comparison with expected text
		// fails instead of throwing.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** 查询页所得的资源行：按资源类型、地市和名称从服务器的资源列表中取第一条。 */
	static Map<String, Object> row(String dataKey, String domain, String name) throws Exception {
		// Requests the first page of up to 20 rows, starting at offset 0, filtered by resource
		// type, city and name.
		String json = HttpUtil.doApacheHttpGo(Consts.srvIP + "/android/getDataList_ReSrcAct.action?COUNT=0&COUNTPERPAGE=20&DATAKEY="
				+ dataKey + "&DOMAIN=" + domain + "&NAME=" + name + "&SUBVALUE=");
		List<Map<String, Object>> rows = JSONUtil.getList(new JSONObject(json).getString("dataList"));
		// An empty list returns null, so idOf would then fail with a NullPointerException.
		return rows.isEmpty() ? null : rows.get(0);
	}

	static int idOf(String dataKey, String domain, String name) throws Exception {
		// ID goes through toString before parsing, so it works whether the JSON held a number or a
		// string.
		return Integer.parseInt(row(dataKey, domain, name).get("ID").toString());
	}
}
