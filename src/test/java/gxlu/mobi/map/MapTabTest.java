/*
 * Exercises the map page inside the logged-in main frame. It covers opening on the user's domain,
 * zooming through the configured scales, the legend, and my-position with and without a fix. It
 * also covers switching domain, long-press identification with the bubble's survey and info
 * buttons, and the broadcasts that locate resources or draw survey, break and danger points. Each
 * test logs in first and keeps the group and map page in fields. map(page) is read again after any
 * domain change, because the page then holds a new MapView.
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
import android.widget.TextView;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;

import gxlu.mobi.AppTestSupport;
import gxlu.mobi.R;
import gxlu.mobi.act.MainPageGroup_Act;
import gxlu.mobi.act.MainPage_Act;
import gxlu.mobi.act.MainTab_Act;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.util.CommonUtils;

/** 地图页：打开与缩放、图例、我的位置、地图切换、长按点选与气泡、清除、接收的广播。 */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/**
	 * Set by login; text and send read from page.
	 */
	private MainPageGroup_Act group;
	private MainPage_Act page;

	private MapView login(String user, String pwd) {
		group = AppTestSupport.login(user, pwd);
		page = mapPage(group);
		return map(page);
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Broadcasts from the page and drains the main looper, so the receiver has handled the intent
	 * before the next assertion.
	 */
	private void send(String action, String domaincode) {
		Intent i = new Intent(action);
		if (domaincode != null) {
			i.putExtra("domaincode", domaincode);
		}
		page.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GraphicsLayer layer(MapView map, int i) {
		return (GraphicsLayer) map.getLayer(i); // 0 切片 1 业务 2 线 3 点 4 我的位置
	}

	@Test
	public void opensOnUserDomainAndZoomStepsThroughScalesToTheEnds() {
		MapView map = login("cd_user", "Cd#2024ab");
		assertEquals("CHENGDU", Consts.domainCode);
		assertEquals(View.GONE, page.findViewById(R.id.btnMapSwitch).getVisibility());
		assertEquals(103.9, map.getCenter().getX(), 1e-9); // 成都范围的中心
		assertEquals(30.75, map.getCenter().getY(), 1e-9);
		assertEquals(500000, map.getScale(), 1e-3);
		assertEquals("当前比例: 1:500000.0", text(R.id.mapBar));

		ZoomControls zoom = (ZoomControls) page.findViewById(R.id.zoomControls);
		View out = zoom.getChildAt(0), in = zoom.getChildAt(1); // 缩小在左，放大在右
		String[] scales = page.getResources().getStringArray(R.array.mapScales);
		// Each zoom-in click must land exactly on the next scale, starting from index 3, so the
		// loop relies on the page opening at the scale at index 2.
		for (int lv = 3; lv < scales.length; lv++) {
			AppTestSupport.clickAndIdle(in);
			assertEquals(Double.parseDouble(scales[lv]), map.getScale(), 1e-3);
		}
		assertEquals("当前比例: 1:" + scales[scales.length - 1], text(R.id.mapBar));
		// One click past the last scale shows a toast and leaves the scale unchanged.
		AppTestSupport.clickAndIdle(in);
		assertEquals("已达到最大比例", toast());
		assertEquals(Double.parseDouble(scales[scales.length - 1]), map.getScale(), 1e-3);
		// length - 1 clicks bring the map from the last index back to index 0.
		for (int lv = scales.length - 2; lv >= 0; lv--) {
			AppTestSupport.clickAndIdle(out);
		}
		assertEquals("当前比例: 1:" + scales[0], text(R.id.mapBar));
		AppTestSupport.clickAndIdle(out);
		assertEquals("已达到最小比例", toast());
		assertEquals(Double.parseDouble(scales[0]), map.getScale(), 1e-3);

		AppTestSupport.clickAndIdle(page.findViewById(R.id.imageEg)); // 图例
		AlertDialog legend = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("图例", shadowOf(legend).getTitle().toString());
		// The legend dialog's view holds five child entries.
		assertEquals(5, ((ViewGroup) shadowOf(legend).getView()).getChildCount());
	}

	@Test
	public void myPositionShowsFixAndMarkerAndWithoutFixSaysSo() {
		MapView map = login("cd_user", "Cd#2024ab");
		// Before any fix, both simple survey and adding a well refuse with a toast.
		AppTestSupport.clickAndIdle(page.findViewById(R.id.btnSimpleSurvey));
		assertEquals("经纬度获取失败，请确定你的GPS是否打开！", toast());
		AppTestSupport.clickAndIdle(page.findViewById(R.id.btnAddRes));
		AppTestSupport.clickAndIdle(page.findViewById(R.id.btnAddWell));
		AppTestSupport.clickAndIdle(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("没有定位信息不能进行采集！", toast());

		// After a fix at 104.0663, 30.6572, my-position shows the coordinates, puts one point on
		// layer 4, centres on it and zooms to 1:2000.
		gps(page.getParent(), 104.0663, 30.6572);
		AppTestSupport.clickAndIdle(page.findViewById(R.id.btnMyPosition));
		assertEquals("经度：104.0663", text(R.id.mapBarX));
		assertEquals("纬度：30.6572", text(R.id.mapBarY));
		GraphicsLayer mine = layer(map, 4);
		assertEquals(1, mine.getGraphicIDs().length);
		Point marker = (Point) mine.getGraphic(mine.getGraphicIDs()[0]).getGeometry();
		assertEquals(104.0663, marker.getX(), 1e-9);
		assertEquals(104.0663, map.getCenter().getX(), 1e-9);
		assertEquals("当前比例: 1:2000.0", text(R.id.mapBar));
	}

	@Test
	public void provinceUserSwitchesTheMapToAnotherDomain() {
		MapView before = login("sc_admin", "Sc#2024ab");
		assertEquals("CHENGDU", Consts.domainCode);
		AppTestSupport.clickAndIdle(page.findViewById(R.id.btnMapSwitch));
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// The switch dialog lists 21 domains, and item 1 is picked.
		assertEquals(21, shadowOf(choose).getItems().length);
		assertEquals("眉山市", shadowOf(choose).getItems()[1]);
		shadowOf(choose).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("MEISHAN", Consts.domainCode);
		MapView after = map(page);
		// Switching builds a new MapView rather than moving the old one, which is why map(page) is
		// read again.
		assertNotSame(before, after);
		assertEquals(103.5, after.getCenter().getX(), 1e-9);
		assertEquals(29.85, after.getCenter().getY(), 1e-9);
	}

	@Test
	public void longPressIdentifiesResourceAndBubbleHandsOver() throws Exception {
		MapView map = login("cd_user", "Cd#2024ab");
		// 站在武侯光分纤盒01以西15像素处，长按它
		double res = 2000 / MapView.SCALE_PER_RESOLUTION;
		// res is map units per pixel at 1:2000, the scale my-position sets. Standing 15 * res west
		// puts the resource 15 pixels right of the screen centre, which is where the long press
		// lands.
		gps(page.getParent(), 104.0440 - 15 * res, 30.6430);
		AppTestSupport.clickAndIdle(page.findViewById(R.id.btnMyPosition));
		longPress(map, map.getWidth() / 2f + 15, map.getHeight() / 2f);
		assertEquals("正在查询资源...", toast());
		// The identify query runs off the main thread, so the test waits for the bubble view to
		// appear.
		AppTestSupport.waitUntil(() -> map.findViewById(R.id.tvResName) != null);
		assertEquals("武侯光分纤盒01", ((EditText) map.findViewById(R.id.tvResName)).getText().toString());

		// 拖动锁定的广播只改动气泡里同一资源的锁定标记
		int id = idOf("GISCABLETERM-TERMTYPE", "CHENGDU", "武侯光分纤盒01");
		// The id is sent as a long extra together with the table name.
		Intent lock = new Intent("DRAG_LOCK").putExtra("id", (long) id).putExtra("tablename", "GISCABLETERM");
		page.sendBroadcast(lock);
		shadowOf(Looper.getMainLooper()).idle();

		// 查勘：资源成为查勘中心，切到查勘页并通知它
		AppTestSupport.clickAndIdle(map.findViewById(R.id.btnBubbleSurvey));
		// Tab index 2 is the survey tab. The resource's name and id become the survey centre, and
		// a SURVEY broadcast is the last one sent.
		assertEquals(2, tabs(group).getTabHost().getCurrentTab());
		assertEquals("武侯光分纤盒01", Consts.survey_entityName);
		assertEquals(id, Consts.survey_entityId);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("SURVEY", sent.get(sent.size() - 1).getAction());

		// 详细：资源属性页压在主界面上
		MainTab_Act.setTab(0);
		// The map tab is selected again before the info button is pressed.
		AppTestSupport.clickAndIdle(map.findViewById(R.id.btnBubbleInfo));
		assertEquals("武侯光分纤盒01", Consts.attributeData.get("NAME"));
		assertEquals(1, Integer.parseInt(Consts.attributeData.get("ISLOCKENTITY").toString())); // 服务器上为0，收到拖动锁定后为1
		Intent info = group.getLocalActivityManager().getActivity("Module2").getIntent();
		assertEquals("GISCABLETERM", info.getStringExtra("tablename"));
		// pageFrom is 0, the map tab the attribute page was opened from.
		assertEquals(0, info.getIntExtra("pageFrom", -1));
		assertEquals(2, MainPageGroup_Act.container.getChildCount());

		// 点不到资源；清除去掉气泡
		longPress(map, 10, 10);
		// A press near the corner finds no resource. The toast is awaited because the query runs
		// asynchronously.
		AppTestSupport.waitUntil(() -> "未点选到任何资源".equals(toast()));
		AppTestSupport.clickAndIdle(page.findViewById(R.id.btnMapClear));
		assertNull(map.findViewById(R.id.tvResName));
	}

	@Test
	public void locateZoomsToTheResourceInItsDomainWithBubble() throws Exception {
		MapView map = login("sc_admin", "Sc#2024ab");
		// 查询页的“资源定位”：点资源在另一地市
		Consts.locEntityid = idOf("GISCABLETERM-TERMTYPE", "MEISHAN", "东坡光交接箱01");
		Consts.locLayerId = Integer.parseInt(CommonUtils.getLayerIdByTablename("GISCABLETERM", "5"));
		Consts.locEntityIsPoint = true;
		// A resource in another domain switches domainCode and replaces the MapView before the map
		// zooms to the resource at 1:2000 and shows a bubble.
		send("LOCATE", "MEISHAN");
		assertEquals("MEISHAN", Consts.domainCode);
		MapView meishan = map(page);
		assertNotSame(map, meishan);
		AppTestSupport.waitUntil(() -> meishan.findViewById(R.id.tvResName) != null);
		assertEquals("东坡光交接箱01", ((EditText) meishan.findViewById(R.id.tvResName)).getText().toString());
		assertEquals(103.8380, meishan.getCenter().getX(), 1e-9);
		assertEquals(2000, meishan.getScale(), 1e-3);
		assertEquals(-1, Consts.locLayerId);

		// 线资源：定位到第二个顶点，并画出这条线
		Consts.locEntityid = idOf("GISCABLE-CATEGORY", "CHENGDU", "锦江-青羊中继光缆");
		Consts.locLayerId = Integer.parseInt(CommonUtils.getLayerIdByTablename("GISCABLE", "2"));
		// locEntityIsPoint false selects the line path for the second locate.
		Consts.locEntityIsPoint = false;
		send("LOCATE", "CHENGDU");
		MapView chengdu = map(page);
		AppTestSupport.waitUntil(() -> chengdu.findViewById(R.id.tvResName) != null);
		assertEquals(104.0600, chengdu.getCenter().getX(), 1e-9);
		assertEquals(30.6650, chengdu.getCenter().getY(), 1e-9);
		GraphicsLayer lines = layer(chengdu, 2);
		assertTrue(lines.getGraphic(lines.getGraphicIDs()[0]).getGeometry() instanceof Polyline);

	}

	@Test
	public void surveyResultPointAndMapSurveyBroadcasts() {
		MapView map = login("sc_admin", "Sc#2024ab");
		// 查勘结果：中心、各结果点和半径圆
		Consts.survey_geox = 104.0800;
		Consts.survey_geoy = 30.6560;
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (String xy : new String[] { "104.0805,30.6563", "104.0809,30.6565" }) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("GEOX", xy.split(",")[0]);
			row.put("GEOY", xy.split(",")[1]);
			result.add(row);
		}
		Consts.survey_result = result;
		send("SURVEY_RESULT", null);
		GraphicsLayer points = layer(map, 3);
		int[] ids = points.getGraphicIDs();
		// There are four graphics: the centre, the two results in row order, then the radius
		// circle. So ids[2] is the second result and ids[3] is the circle.
		assertEquals(4, ids.length);
		assertEquals(104.0809, ((Point) points.getGraphic(ids[2]).getGeometry()).getX(), 1e-9);
		Polygon circle = (Polygon) points.getGraphic(ids[3]).getGeometry();
		// maxY is the circle's top, the centre latitude plus the radius in degrees. For a 500 m
		// radius that is about 0.0045 above 30.6560.
		assertEquals(30.6560 + Consts.surver_radius / 111320.0, maxY(circle), 1e-4); // 半径(米)换成纬度

		// 断点：切到断点所在地市并画出所选断点
		Consts.pointData = new HashMap<String, Object>();
		Consts.pointData.put("1", "103.8330,30.0500");
		Consts.pointData.put("2", "103.8690,30.1900");
		send("BREAK_POINT", "MEISHAN");
		assertEquals("MEISHAN", Consts.domainCode);
		assertEquals(2, layer(map(page), 3).getGraphicIDs().length);
		// 隐患点：同一地市不切换地图
		MapView meishan = map(page);
		// In the same domain the MapView stays the same object, and only the one remaining point
		// is drawn.
		Consts.pointData.remove("2");
		send("DANGER_POINT", "MEISHAN");
		assertSame(meishan, map(page));
		assertEquals(1, layer(meishan, 3).getGraphicIDs().length);

		// 地图选点查勘：点一下地图，提示以此点为查勘中心，点提示后转到查勘页
		send("MAP_SURVEY", null);
		// After MAP_SURVEY, a tap adds an offer view as the map's first child. Clicking it makes
		// the tapped point, here the map centre, the survey centre with table MYPOSITION and
		// entity -1, and moves to tab 2.
		MapView m = map(page);
		tap(m, m.getWidth() / 2f, m.getHeight() / 2f);
		View offer = m.getChildAt(0);
		assertEquals("以此点为查勘中心", ((TextView) offer).getText().toString());
		AppTestSupport.clickAndIdle(offer);
		assertEquals(103.5, Consts.survey_geox, 1e-6); // 眉山地图的中心
		assertEquals(29.85, Consts.survey_geoy, 1e-6);
		assertEquals("MYPOSITION", Consts.survey_tableName);
		assertEquals(-1, Consts.survey_entityId);
		assertEquals(2, tabs(group).getTabHost().getCurrentTab());
	}

	private static double maxY(Polygon p) {
		// Starts at -90, the lowest latitude, so any vertex can only raise it.
		double y = -90;
		for (int i = 0; i < p.getPointCount(); i++) {
			y = Math.max(y, p.getPoint(i).getY());
		}
		return y;
	}
}
