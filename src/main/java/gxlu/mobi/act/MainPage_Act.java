/*
 * Drives the main map screen: it builds an ArcGIS map for the current domain code with a tiled
 * base layer, a dynamic business layer and three graphics layers, tracks the device position, and
 * lets the user identify, locate, drag, survey, delete and add network resources. Taps are routed
 * by mapTouchMode, which menu buttons, broadcasts and dialogs switch between normal, add, drag and
 * survey handling. The resource shown in the callout bubble is kept in mapEntityData, which every
 * bubble button reads. Server calls run on background threads or AsyncTasks and report back
 * through Handlers or onPostExecute on the UI thread.
 */
package gxlu.mobi.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapOnTouchListener;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;

import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.tasks.ags.identify.IdentifyParameters;
import com.esri.core.tasks.ags.identify.IdentifyResult;
import com.esri.core.tasks.ags.identify.IdentifyTask;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.domain.ResourceInfo;
import gxlu.mobi.srv.DictionarySrv;
import gxlu.mobi.srv.QueryResourceSrv;
import gxlu.mobi.srv.SysParamSrv;
import gxlu.mobi.srv.impl.DictionarySrvImpl;
import gxlu.mobi.srv.impl.QueryResourceSrvImpl;
import gxlu.mobi.srv.impl.SysParamSrvImpl;
import gxlu.mobi.util.AndroidUtil;
import gxlu.mobi.util.CommonUtils;
import gxlu.mobi.util.GeometryUtil;
import gxlu.mobi.util.LocationUtil;
import gxlu.mobi.util.WriteUsedFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs inside a parent activity whose tabs it switches through MainTab_Act.setTab, and is itself
 * the click listener for every screen and bubble button it wires.
 */
public class MainPage_Act extends BaseActivity {
	/**
	 * The three services take this activity as context; the add, name-check, delete and
	 * position-update calls on them are made from plain background threads, while the parameter
	 * and dictionary lookups shown here run on the UI thread.
	 */
	private SysParamSrv sysParamSrv = new SysParamSrvImpl(this);
	private QueryResourceSrv queryResourceSrv = new QueryResourceSrvImpl(this);
	private DictionarySrv dictionarySrv = new DictionarySrvImpl(this);

	private Button btnMyPosition, btnMapSwitch, btnAddRes, btnSimpleSurvey,
			btnClear; // 入口按钮
	private Button btnAddSite, btnAddTerm, btnAddWell, btnAddPole, btnAddBBC;
	private Button btnOffline,btnAddSling,btnAddDuct;
	private Button toolbarSave; // 资源添加工具条按钮
	private ImageView btnImageEg; // 示例
	private ZoomControls zoomControls; // 缩放控件

	private MapView map = null;
	private Point initMapPoint;
	private Envelope initExtent = null;

	// 地图相关
	private ArcGISTiledMapServiceLayer tileLayer;
	private ArcGISDynamicMapServiceLayer dynamicLayer;
	private ArcGISLocalTiledLayer localLayer;
	private GraphicsLayer lineGLayer, myPositionGLayer, pointGLayer,
			areaGLayer; // 几个地图图层，线和点
	private SimpleFillSymbol areaSym;
	private PictureMarkerSymbol pointSym, gpsSym, centerSym; // gis符号

	// 用于定位gis空间数据
	private IdentifyParameters identifyParams;

	private LinearLayout ll_installmode, ll_property, ll_longOrLocal,
			ll_coverarea,
			ll_network, ll_pbossBBCType, ll_pbossRegion, ll_principal,
			ll_maintenanceMan, ll_PCGM, selectHost;
	private Spinner sp_property, sp_longOrLocal, sp_installMode, sp_coverarea,
			sp_network, sp_pbossBBCType, sp_pbossRegion, sp_PCGM;
	private EditText et_name, et_address, et_principal, et_maintenanceMan;
	private EditText hostName;
	private TextView longOrLocalText, mapBar, mapBarX, mapBarY; // 工具条
																// mapBar，定位，定位
	private LinearLayout toolbar;

	private RelativeLayout mainPage;

	private ProgressDialog pd;
	private AlertDialog dialog;

	private String mapUrl;
	/**
	 * Measured size of the resource toolbar, refreshed by the pre-draw listener in onCreate;
	 * activateResAdd slides the toolbar by toolbarW pixels, so the slide distance is 0 until the
	 * toolbar has been measured once.
	 */
	private int toolbarW = 0, toolbarH = 0;

	private String[] domains, allDomains;
	private Context root;

	/**
	 * Set by checkNameHandler: true after the background name check reports a duplicate, false for
	 * any other result it delivers.
	 */
	private boolean existName = false;
	private boolean isPoint = true;

	// 0:普通点选 1:点选添加资源 2:拖动资源 3:地图标绘
	private int mapTouchMode = 0;

	/**
	 * Drag state filled when the bubble's drag button is pressed: the entity id and table are sent
	 * to resourcePositionUpdate, and dragGraphicId is the pointGLayer graphic that taps and drags
	 * in mode 2 move; -1 means no drag has started.
	 */
	private int dragEntityId = -1;
	private String dragEntityTable = "";
	/**
	 * Toast texts for resourceUpdateHandler; the add and position-update threads overwrite them
	 * just before posting their result, so one handler serves both operations.
	 */
	private String updateSuccessMsg = "";
	private String updateFailMsg = "";
	private int dragGraphicId = -1;
	/**
	 * Last known longitude (currentX) and latitude (currentY) in degrees; they stay 0.0 until
	 * setLocation or the listener gets a fix, which is why callers test them against small
	 * positive thresholds before using them.
	 */
	private double currentX = 0.0;
	private double currentY = 0.0;
	/**
	 * Map coordinates of the last tap in survey mode (3), handed to the survey fields by the
	 * callout button from createMapSurveyView.
	 */
	private double mapSurveyX = 0;

	private LocationManager mLocationManager;
	private LocListener mLocListener;

	boolean canGPSLocate = false;
	private Location currentBestLocation;
	/**
	 * Attributes of the resource currently shown in the callout bubble, with keys such as ID,
	 * NAME, TABLENAME, GEOX, GEOY and ISLOCKENTITY; the bubble buttons, deleteHandler and the
	 * drag-lock broadcast all read it.
	 */
	private Map<String, Object> mapEntityData;
	/**
	 * Results behind the open bubble, kept so setZoomInOrOut can rebuild the bubble after the
	 * scale changes.
	 */
	private List queryResults;
	private boolean needZoom = true;
	private boolean isSelectMyPosition = false;
	/**
	 * Rounded map scale recorded after a pinch; while it is above 0 the next zoom button press
	 * snaps to the nearest configured scale through getNearScale instead of stepping scaleLv, and
	 * then it is reset to 0.
	 */
	private double pinchScale = 0;

	private double mapSurveyY = 0;
	/**
	 * Lowest level the zoom-out button may reach; it is only assigned here, so level 0 is the
	 * limit.
	 */
	private int initScale = 0; //最大比例
	/**
	 * Index into Consts.mScales, whose keys are the level as text; -1 until initMapExtentAndCenter
	 * sets the domain's starting level.
	 */
	private int scaleLv = -1; // 当前比例

	/**
	 * Location updates are requested at most every 1000 ms; a minimum distance of 0 m means
	 * updates are limited by time only.
	 */
	private static final int REFRESH_LOCATION_TIME = 1000;
	private static final int REFRESH_LOCATION_METERS = 0;

	/**
	 * Holds the values from the last accepted add form so the next form opens prefilled with them.
	 */
	private ResourceInfo resInfo = new ResourceInfo();
	private String bizDataUrl; // 动态的业务Url
	/**
	 * Resource key such as GISWELL-CATEGORY; the part before the separator is the table name used
	 * for checks and dictionary lookups, and the whole key selects the type list. resAddCategory
	 * is the display label and resAddGeomType the geometry type, 0 for every add button here.
	 */
	private String resAddDataKey = "";
	private String resAddCategory = "";
	private int resAddGeomType = 0;
	/**
	 * Map point the callout is anchored to; null when no bubble is open, and setZoomInOrOut
	 * re-shows the bubble there after zooming.
	 */
	private Point mySelectionPoint;

	private View resAddView;

	/**
	 * Created as a field on the UI thread, so its messages are handled there and may touch views;
	 * the add and position-update threads post here. Result -2 means duplicate name, -1 failure,
	 * anything else success, which refreshes the dynamic layer so the change is drawn. Every
	 * outcome returns the map to normal tap mode.
	 */
	private Handler resourceUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismisses the progress dialog that the caller showed before starting its thread.
			pd.dismiss();
			WriteUsedFlow.submitUsedFlow(root, "采集资源");
			int ret = msg.getData().getInt("result");
			if (ret == -2) {
				Toast.makeText(root, "名称重复", Toast.LENGTH_SHORT).show();
			} else if (ret == -1) {
				Toast.makeText(root, updateFailMsg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(root, updateSuccessMsg, Toast.LENGTH_SHORT)
						.show();
				refreshDynamicMap();
			}
			mapTouchMode = 0;
		}
	};

	/**
	 * Receives only -2 from the focus-loss name check; it warns and empties the name field so the
	 * duplicate is not submitted unchanged.
	 */
	private Handler checkNameHandler = new Handler() {
		public void handleMessage(Message msg) {
			int result = msg.getData().getInt("result");
			if (result == -2) {
				existName = true;
				Toast.makeText(root, "名称重复", Toast.LENGTH_SHORT).show();
				et_name.setText("");
			} else {
				existName = false;
			}

		}
	};

	/**
	 * Result of resourceDelete: -1 failure, 0 deleted, above 0 the resource still has related
	 * records, in which case a fault report is opened for the entity in mapEntityData instead.
	 * Other negative values only close the progress dialog.
	 */
	private Handler deleteHandler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			int result = msg.getData().getInt("result");
			if (result == -1) {
				Toast.makeText(root, "操作失败!", Toast.LENGTH_LONG).show();
			} else if (result == 0) {
				refreshDynamicMap();
				Toast.makeText(root, "删除成功!", Toast.LENGTH_LONG).show();
			} else if (result > 0) {
				int id = Integer.parseInt(mapEntityData.get("ID").toString());
				String name = mapEntityData.get("NAME").toString();
				String tablename = mapEntityData.get("TABLENAME").toString();
				CommonUtils.submitFaultLog(root, id, name, tablename,
						Consts.userName, "资源存在关联，无法删除，请在此填写问题反馈");
			}
		}
	};

	/**
	 * Wires every button to this activity's onClick, then builds the map only when a network is
	 * present; without one, only an error text is shown and neither the map, the identify
	 * parameters nor the broadcast receiver are set up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent activity is used as the context for inflation, dialogs and toasts throughout
		// this class.
		root = getParent();

		View contentView = LayoutInflater.from(root).inflate(
				R.layout.mainpage_view, null);
		setContentView(contentView);

		// 初始化各按钮
		btnMyPosition = (Button) findViewById(R.id.btnMyPosition);
		btnMyPosition.setOnClickListener(this);

		btnMapSwitch = (Button) findViewById(R.id.btnMapSwitch);
		btnMapSwitch.setOnClickListener(this);
		btnAddRes = (Button) findViewById(R.id.btnAddRes);
		btnAddRes.setOnClickListener(this);

		btnSimpleSurvey = (Button) findViewById(R.id.btnSimpleSurvey);
		btnSimpleSurvey.setOnClickListener(this);

		// When Consts.comeFromIFC is set the add menu is hidden, so no resource can be added from
		// this screen.
		if (Consts.comeFromIFC) {
			// 将资源添加菜单隐藏
			btnAddRes.setVisibility(View.GONE);
		}

		btnClear = (Button) findViewById(R.id.btnMapClear);
		btnClear.setOnClickListener(this);

		toolbar = (LinearLayout) findViewById(R.id.toolbar);
		// Records the toolbar's measured size before every draw; returning true lets the draw
		// proceed.
		toolbar.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {
					public boolean onPreDraw() {
						toolbarW = toolbar.getMeasuredWidth();
						toolbarH = toolbar.getMeasuredHeight();
						return true;
					}
				});

		toolbarSave = (Button) findViewById(R.id.toolbarSave);
		toolbarSave.setOnClickListener(this);

		btnAddSite = (Button) findViewById(R.id.btnAddSite);
		btnAddSite.setOnClickListener(this);

		btnAddTerm = (Button) findViewById(R.id.btnAddTerm);
		btnAddTerm.setOnClickListener(this);

		btnAddWell = (Button) findViewById(R.id.btnAddWell);
		btnAddWell.setOnClickListener(this);

		btnAddPole = (Button) findViewById(R.id.btnAddPole);
		btnAddPole.setOnClickListener(this);

		btnAddBBC = (Button) findViewById(R.id.btnAddBBC);
		btnAddBBC.setOnClickListener(this);
		
		btnOffline = (Button) findViewById(R.id.btnOffline);
		btnOffline.setOnClickListener(this);

		btnImageEg = (ImageView) findViewById(R.id.imageEg);
		btnImageEg.setOnClickListener(this);

		mainPage = (RelativeLayout) findViewById(R.id.mainPage);
		mapBar = (TextView) findViewById(R.id.mapBar);
		mapBarX = (TextView) findViewById(R.id.mapBarX);
		mapBarY = (TextView) findViewById(R.id.mapBarY);
		zoomControls = (ZoomControls) findViewById(R.id.zoomControls);

		// 没有地图权限的用户，不能操作地图切换页面
		if (!Consts.userDomainCode.equalsIgnoreCase("NA")) {
			btnMapSwitch.setVisibility(View.GONE);
		}

		// identifyParams is created only on this path, and onDestroy relies on that to know
		// whether the receiver was registered.
		if (AndroidUtil.isConnect(this)) {
			initMap(false);
			// 初始化gis选取对象
			identifyParams = new IdentifyParameters();
			// Identify searches within a 20-pixel tolerance around the long-press point.
			identifyParams.setTolerance(20);
			identifyParams.setDPI(98);
			identifyParams.setLayerMode(2); // 所有图层

			// The zoom buttons step through the configured scale levels instead of the map's own
			// zoom steps.
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					setZoomInOrOut(true);
				}
			});

			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setZoomInOrOut(false);
				}
			});

			// Map-related broadcasts from other tabs all arrive through mapBoradcastReceiver,
			// which turns them into map actions or mode changes.
			IntentFilter filter = new IntentFilter();
			filter.addAction(Consts.LOCATE_ACTION);
			filter.addAction(Consts.MAP_SURVEY_ACTION);
			filter.addAction(Consts.SURVEY_RESULT_ACTION);
			filter.addAction(Consts.BREAK_POINT_ACTION);
			filter.addAction(Consts.DANGER_POINT_ACTION);
			filter.addAction(Consts.DRAG_LOCK_ACTION);
			registerReceiver(mapBoradcastReceiver, filter);

		} else {

			mapBar.setText(getString(R.string.msgNetEr));
		}
	}

	/**
	 * Builds a fresh MapView for the current Consts.domainCode, adds layers in a fixed order
	 * (tiled base, dynamic business layer, lines, points, my position) and places it at child
	 * index 1 of mainPage. refreshDynamicMap depends on the dynamic layer being layer 1, and a
	 * later switch removes child 1, so the insertion index and layer order must stay in step. Each
	 * call also restarts the location listener.
	 */
	private void initMap(boolean isSwitch) {

		// The previous map was added at index 1, so removing that child drops the old map before
		// the new one is inserted in its place.
		if (isSwitch) {
			// 如果加载非默认地图，则将初始化后的地图从视图中移除
			mainPage.removeViewAt(1);
		}
		map = new MapView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.BELOW, R.id.title_layout);
		map.setLayoutParams(lp);

		// 初始化基础地图
		mapUrl = CommonUtils.getMapUrl(Consts.domainCode, Consts.saveInPhone);

		// The business service URL template contains the literal placeholder domaincode, replaced
		// with the current domain code; identify and locate requests use the result.
		this.bizDataUrl = Consts.srvBizMapIP;
		this.bizDataUrl = bizDataUrl.replace("domaincode", Consts.domainCode);

		try {
			// The base tile URL is built the same way from Consts.srvMapIP; if creating the layer
			// throws, only a status text is shown and the map continues without a base layer.
			mapUrl = Consts.srvMapIP.replace("domaincode", Consts.domainCode);
			tileLayer = new ArcGISTiledMapServiceLayer(mapUrl);
			map.addLayer(tileLayer);
		} catch (Exception e1) {
			mapBar.setText(getString(R.string.mapEr));
		}

		try {
			// 初始化业务动态图层
			dynamicLayer = new ArcGISDynamicMapServiceLayer(this.bizDataUrl);
			map.addLayer(dynamicLayer);
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(root, getString(R.string.mapEr), Toast.LENGTH_SHORT)
					.show();
		}

		lineGLayer = new GraphicsLayer();

		// Line graphics, such as a located cable, are drawn 1 pixel wide in black.
		SimpleRenderer sr_ = new SimpleRenderer(new SimpleLineSymbol(
				Color.BLACK, 1));
		lineGLayer.setRenderer(sr_);
		map.addLayer(lineGLayer);

		pointGLayer = new GraphicsLayer();
		// pointSym marks dragged and survey resources, centerSym the survey centre, and gpsSym
		// further down the device position.
		pointSym = new PictureMarkerSymbol(getResources().getDrawable(
				R.drawable.point_ico));

		centerSym = new PictureMarkerSymbol(getResources().getDrawable(
				android.R.drawable.ic_notification_overlay));

		// Translucent red fill with a red outline, used for the survey radius circle drawn in
		// mapBoradcastReceiver.
		areaSym = new SimpleFillSymbol(Color.RED);
		areaSym.setAlpha(30);
		areaSym.setOutline(new SimpleLineSymbol(Color.RED, 1));

		map.addLayer(pointGLayer);
		myPositionGLayer = new GraphicsLayer();
		gpsSym = new PictureMarkerSymbol(getResources().getDrawable(
				android.R.drawable.presence_online));

		map.addLayer(myPositionGLayer);

		// MapTouchListener dispatches single taps and drags according to mapTouchMode.
		map.setOnTouchListener(new MapTouchListener(root));
		map.setOnLongPressListener(new OnLongPressListener() {

			private static final long serialVersionUID = 1L;

			// A long press first checks whether it hit the my-position marker within 10 pixels; if
			// so that bubble is shown with no server call, otherwise an identify request for the
			// pressed point runs against the business service in the background.
			public void onLongPress(float x, float y) {
				if (map.isLoaded()) {
					// 首先查询点击点是否是我的位置
					int[] graphicIds = myPositionGLayer.getGraphicIDs(x, y, 10);
					if (graphicIds != null && graphicIds.length > 0) {
						isSelectMyPosition = true;
						int id = graphicIds[0];
						Graphic myPosition = myPositionGLayer.getGraphic(id);
						mySelectionPoint = (Point) myPosition.getGeometry();
						map.getCallout().show(mySelectionPoint,
								createSelectionResultView(null));
						return;
					} else {
						isSelectMyPosition = false;
						mySelectionPoint = map.toMapPoint(x, y); // 转换一次地图坐标
						// The identify request gets the point, the map's spatial reference, its
						// pixel size and its current extent so the server can turn the pixel
						// tolerance into map units.
						identifyParams.setGeometry(mySelectionPoint);
						identifyParams.setSpatialReference(map
								.getSpatialReference());
						identifyParams.setMapHeight(map.getHeight());
						identifyParams.setMapWidth(map.getWidth());
						// 以当前地图范围查询点击处的业务资源
						Envelope env = new Envelope();
						map.getExtent().queryEnvelope(env);
						identifyParams.setMapExtent(env);
						SelectionIdentifyTask mTask = new SelectionIdentifyTask(
								mySelectionPoint);
						mTask.execute(identifyParams);
					}

				}
			}
		});

		// Only the end of a pinch changes state; the other callbacks just print the pointer
		// positions.
		map.setOnPinchListener((new OnPinchListener() {

			private static final long serialVersionUID = 1L;

			public void prePointersUp(float x1, float y1, float x2, float y2,
					double factor) {
				System.out.print("prePointersUp:" + x1 + "," + y1 + " ; " + x2
						+ "," + y2 + " ; " + factor);
			}

			public void prePointersMove(float x1, float y1, float x2, float y2,
					double factor) {
				System.out.print("prePointersUp:" + x1 + "," + y1 + " ; " + x2
						+ "," + y2 + " ; " + factor);
			}

			public void prePointersDown(float x1, float y1, float x2, float y2,
					double factor) {
				System.out.print("prePointersUp:" + x1 + "," + y1 + " ; " + x2
						+ "," + y2 + " ; " + factor);
			}

			public void postPointersUp(float x1, float y1, float x2, float y2,
					double factor) {
				System.out.print("prePointersUp:" + x1 + "," + y1 + " ; " + x2
						+ "," + y2 + " ; " + factor);
				
				// Stores the rounded scale reached by the pinch, e.g. 37512.6 becomes 37513.0,
				// which the next zoom button press snaps from.
				pinchScale = Math.round(map.getScale());
				
				mapBar.setText("当前比例: 1:" + pinchScale);
			}

			public void postPointersMove(float x1, float y1, float x2,
					float y2, double factor) {
				System.out.print("prePointersUp:" + x1 + "," + y1 + " ; " + x2
						+ "," + y2 + " ; " + factor);
			}

			public void postPointersDown(float x1, float y1, float x2,
					float y2, double factor) {
				System.out.print("prePointersUp:" + x1 + "," + y1 + " ; " + x2
						+ "," + y2 + " ; " + factor);
			}
		}));

		initMapExtentAndCenter(); // 根据域代码设置地图初始范围及缩放比例，再显示该地图

		// The domain's extent is applied first, then the map zooms about the extent's centre to
		// the domain's starting level from Consts.mScales.
		map.setExtent(initExtent);
		map.zoomToScale(this.initMapPoint, this.getScale(this.scaleLv)); //地图初始显示比例尺
		mapBar.setText("当前比例: 1:" + this.getScale(this.scaleLv));

		map.setMapBackground(Color.WHITE, Color.WHITE, 0, 0);
		mainPage.addView(map, 1);

		initLocatoinManager();
	}

	/**
	 * Location updates are removed in onStop and onPause, so they are requested again here and in
	 * onResume; mLocationManager stays null until a map has been built or the my-position button
	 * used.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.mLocationManager != null) {
			setLocation();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		removeLocationListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.mLocationManager != null) {
			setLocation();
		}
		if (hostName != null) {
			// Refreshes the add form's host field from the global Consts.hostName on each resume;
			// hostName is null until a form has been built.
			hostName.setText(Consts.hostName);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		removeLocationListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (identifyParams != null) { // 有网络时onCreate才注册了地图广播接收器
			unregisterReceiver(mapBoradcastReceiver);
		}
	}

	/**
	 * Handles the screen buttons and the bubble buttons wired in createSelectionResultView; the
	 * bubble cases read mapEntityData, so they act on whichever resource the open bubble shows.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		  case R.id.btnOffline:
		  {
			// Hides the add toolbar before opening the offline data manager.
			activateResAdd(false);
			Intent intent_to_offlineManager = new Intent(this,
					OfflineDataManager_Act.class);
			startActivity(intent_to_offlineManager);
			break;
		  }
		case R.id.btnMyPosition:
			locateMyPosition();
			break;
		case R.id.btnMapSwitch:
			// Looks up the current domain among the domain values to preselect it; if it is not
			// found the first entry is preselected. Choosing an item switches the map to that
			// item's value.
			domains = sysParamSrv.getSpnTexts(Consts.key_spnDomain);
			final String[] domainValues = sysParamSrv.getSpnValues(Consts.key_spnDomain);
			String domain = Consts.domainCode;
			int idx = 0;
			for (int i = 0; i < domainValues.length; i++) {
				if (domainValues[i].equalsIgnoreCase(domain)) {
					idx = i;
					break;
				}
			}
			new AlertDialog.Builder(root)
					.setTitle("请选择用户区域")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(domains, idx,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									MainPage_Act.this.switchMap(domainValues[which]
											+ "");
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.btnAddRes:
			activateResAdd(true);
			break;
		case R.id.btnMapClear:
			clearMapBubble();
			break;
		case R.id.imageEg:
			new AlertDialog.Builder(root).setTitle(
					R.string.btnImageEg).setView(
					getParent().getLayoutInflater().inflate(
							R.layout.imgexample_view, null)).setPositiveButton(
					R.string.btnConfirm, null).show();
			break;
		case R.id.btnSimpleSurvey:
			showSimpleSurveyInfo();
			break;
		case R.id.toolbarSave:
			activateResAdd(false);
			break;
		case R.id.btnAddSite:
			activateResAdd(false);
			// Each add button hides the toolbar and starts the add flow with a resource key,
			// geometry type 0 and a display label.
			addResOnMap("GISSITE-TYPE", 0/* POINT */, "局基站");
			break;
		case R.id.btnAddTerm:
			activateResAdd(false);
			addResOnMap("GISCABLETERM-TERMTYPE", 0/* POINT */, "光设备");
			break;
		case R.id.btnAddWell:
			activateResAdd(false);
			addResOnMap("GISWELL-CATEGORY", 0/* POINT */, "人手井");
			break;
		case R.id.btnAddPole:
			activateResAdd(false);
			addResOnMap("GISPOLE-CATEGORY", 0/* POINT */, "杆路");
			break;
		case R.id.btnAddBBC:
			activateResAdd(false);
			addResOnMap("GISBROADBANDCOMMUNITY-TYPE", 0/* POINT */, "宽带小区");
			break;
		case R.id.btnBubbleInfo: // 详细信息
			// Passes the table name and page origin 0 in the intent, and the whole attribute map
			// through the global Consts.attributeData.
			Intent intent = new Intent(this, ResourceAttribute_Act.class);
			Bundle bundle = new Bundle();
			bundle.putString("tablename", mapEntityData.get("TABLENAME")
					.toString());
			bundle.putInt("pageFrom", 0); // 地图详细
			intent.putExtras(bundle);
			Consts.attributeData = mapEntityData;
			CommonUtils.showAttributePage(this, intent);
			break;
		case R.id.btnBubbleDrag: // 移动资源
			// Resources with ISLOCKENTITY 1 cannot be dragged; the drag-lock broadcast flips this
			// value while the bubble is open.
			int isLocked = Integer.parseInt(mapEntityData
					.get("ISLOCKENTITY").toString());
			if (isLocked == 1) {
				Toast.makeText(root, "资源已被锁定，无法拖动", Toast.LENGTH_SHORT)
						.show();
				break;
			}

			// GEOX and GEOY are WGS84 longitude and latitude, projected below into the map's
			// spatial reference so the drag marker lands on the resource.
			double x = Double.parseDouble(mapEntityData.get("GEOX").toString()); // 经度
			double y = Double.parseDouble(mapEntityData.get("GEOY").toString()); // 纬度
			Point postion = new Point(x, y);

			SpatialReference sr4326 = SpatialReference.create(4326);
			// Projecting the point from WGS84 to the map's spatial
			// reference.
			Point ptMap = (Point) GeometryEngine.project(postion, sr4326,
					map.getSpatialReference());
			Graphic graphic = new Graphic(ptMap, pointSym);
			map.getCallout().hide();
			// pointGLayer is cleared so the drag marker is its only graphic, then its id is
			// remembered; mode 2 makes later taps and drags move that marker.
			pointGLayer.removeAll();
			this.dragGraphicId = pointGLayer.addGraphic(graphic);
			this.dragEntityId = Integer.parseInt(mapEntityData.get("ID")
					.toString());
			this.dragEntityTable = mapEntityData.get("TABLENAME").toString();
			this.mapTouchMode = 2;
			break;
		case R.id.btnBubbleSurvey: // 资源标绘，调用标绘页
			// The synthetic my-position entry is sent with entity id -1, the same value
			// createMapSurveyView uses for a survey with no entity.
			boolean isMyPosition = false;
			if (mapEntityData.containsKey("TABLENAME")
					&& mapEntityData.get("TABLENAME").toString()
							.equalsIgnoreCase("MYPOSITION")) {
				isMyPosition = true;
			}
			Consts.survey_entityId = isMyPosition ? -1 : Integer
					.parseInt(mapEntityData.get("ID").toString());
			Consts.survey_tableName = mapEntityData.get("TABLENAME").toString();
			Consts.survey_entityName = mapEntityData.get("NAME").toString();
			Consts.survey_geox = Double.parseDouble(mapEntityData.get("GEOX")
					.toString());
			Consts.survey_geoy = Double.parseDouble(mapEntityData.get("GEOY")
					.toString());
			// Switches to tab 2 and then broadcasts SURVEY_ACTION, after the survey values have
			// been stored in Consts for the receiving page.
			MainTab_Act.setTab(2);

			Intent surveyIntent = new Intent();
			surveyIntent.setAction(Consts.SURVEY_ACTION);
			sendBroadcast(surveyIntent); // 通知标绘页
			break;
		case R.id.btnBubbleDelete: // 资源删除
			// Deleting needs confirmation; the delete runs off the UI thread and its result code
			// goes to deleteHandler, which also dismisses the progress dialog.
			new AlertDialog.Builder(root)
					.setTitle(R.string.btnResDelete)
					.setMessage(R.string.btnResDetele_warn)
					.setPositiveButton(R.string.btnConfirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									pd = ProgressDialog.show(root, "处理中",
											"正在验证数据...", true, true);
									new Thread() {
										public void run() {
											int result = queryResourceSrv
													.resourceDelete(
															Integer
																	.parseInt(mapEntityData
																			.get(
																					"ID")
																			.toString()),
															mapEntityData.get(
																	"TABLENAME")
																	.toString(),
															Consts.userName);
											Message msg = new Message();
											Bundle b = new Bundle();// 存放数据
											b.putInt("result", result);
											msg.setData(b);
											deleteHandler.sendMessage(msg);
										}
									}.start();
								}
							}).setNegativeButton(R.string.btnCancel, null)
					.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the simple survey page only when both coordinates exceed 1e-8, i.e. after a fix has
	 * set them; e.g. 104.06, 30.67 passes, while the initial 0.0, 0.0 shows the GPS hint.
	 * Coordinates at or below zero are treated the same as no fix.
	 */
	private void showSimpleSurveyInfo() {
		if (currentX > 0.00000001 && currentY > 0.00000001) {
			Consts.survey_geox = this.currentX;
			Consts.survey_geoy = this.currentY;
			Intent simpleSurveyIntent = new Intent(this,
					SimpleSurvey_Act.class);
			startActivity(simpleSurveyIntent);
		} else {
			Toast.makeText(root, "经纬度获取失败，请确定你的GPS是否打开！", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Locate, survey-result, break-point and danger-point broadcasts return the map to normal tap
	 * mode; map-survey enters mode 3 and drag-lock leaves the mode unchanged.
	 */
	private BroadcastReceiver mapBoradcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Consts.LOCATE_ACTION)) {
				mapTouchMode = 0;
				String domaincode = intent.getExtras().getString("domaincode");

				// A locate request for another domain rebuilds the map for that domain first, then
				// queries the entity given by Consts.locLayerId, locEntityid and locEntityIsPoint.
				if (!Consts.domainCode.equalsIgnoreCase(domaincode)) {
					switchMap(domaincode);
				}
				// 定位在地图上
				querylayer(Consts.locLayerId, Consts.locEntityid,
						Consts.locEntityIsPoint);
			} else if (action.equals(Consts.MAP_SURVEY_ACTION)) {
				mapTouchMode = 3;
			} else if (action.equals(Consts.SURVEY_RESULT_ACTION)) {
				// Redraws survey results from scratch: a centre marker, one projected marker per
				// resource found, then the radius circle.
				mapTouchMode = 0;
				pointGLayer.removeAll();
				lineGLayer.removeAll();

				Graphic graphic;
				Point center = new Point(Consts.survey_geox, Consts.survey_geoy); // 经度
				pointGLayer.addGraphic(new Graphic(center, centerSym));

				if (Consts.survey_result != null
						&& Consts.survey_result.size() > 0) { // 半径范围内有资源
					// 在视图上圈中 需要标绘的资源
					for (int i = 0; i < Consts.survey_result.size(); i++) {
						Map<String, Object> attributeData = Consts.survey_result
								.get(i);
						Point postion = new Point(Double
								.parseDouble(attributeData.get("GEOX")
										.toString()), Double
								.parseDouble(attributeData.get("GEOY")
										.toString())); // 经度
						SpatialReference sr4326 = SpatialReference.create(4326); // 从4326坐标投影到地图坐标系
						Point ptMap = (Point) GeometryEngine.project(postion,
								sr4326, map.getSpatialReference());
						graphic = new Graphic(ptMap, pointSym);
						pointGLayer.addGraphic(graphic);
					}
				}

				// The circle is added after the markers, so it is drawn above them.
				pointGLayer.addGraphic(GeometryUtil.DrawCircle(center,
						Consts.surver_radius, areaSym));
			} else if (action.equals(Consts.BREAK_POINT_ACTION)) {
				String domaincode = intent.getExtras().getString("domaincode");

				PictureMarkerSymbol ptSym = new PictureMarkerSymbol(getResources()
						.getDrawable(R.drawable.icon_x_small));
				showSymbols(ptSym, domaincode);
			} else if (action.equals(Consts.DANGER_POINT_ACTION)) {
				String domaincode = intent.getExtras().getString("domaincode");

				PictureMarkerSymbol ptSym = new PictureMarkerSymbol(getResources()
						.getDrawable(
								R.drawable.icon_alert_small));
				showSymbols(ptSym, domaincode);
			} else if (action.equals(Consts.DRAG_LOCK_ACTION)) {
				// Toggles the cached lock flag only when the broadcast's id and table match the
				// open bubble's entity, so the drag button's lock check sees the change without a
				// new identify; e.g. ISLOCKENTITY 0 becomes 1.
				long id = intent.getExtras().getLong("id");
				String tablename = intent.getExtras().getString("tablename");

				if (mapEntityData != null && mapEntityData.containsKey("ID")
						&& Integer.parseInt(mapEntityData.get("ID").toString()) == id
						&& mapEntityData.containsKey("TABLENAME")
						&& mapEntityData.get("TABLENAME").toString().equals(tablename)
						&& mapEntityData.containsKey("ISLOCKENTITY")) {
					int lock = Integer.parseInt(mapEntityData
							.get("ISLOCKENTITY").toString());
					mapEntityData.put("ISLOCKENTITY", lock == 0 ? 1 : 0);
				}
			}
		}

		// Draws one marker per entry of Consts.pointData with the given symbol, after clearing the
		// bubble and graphics and switching domain if needed. Each value is an x,y text in WGS84,
		// e.g. 104.1,30.6 gives geox 104.1 and geoy 30.6, projected into the map's reference.
		private void showSymbols(PictureMarkerSymbol sym, String domaincode) {
			mapTouchMode = 0;
			map.getCallout().hide();
			pointGLayer.removeAll();
			lineGLayer.removeAll();

			if (!Consts.domainCode.equalsIgnoreCase(domaincode)) {
				switchMap(domaincode);
			}
			Set<String> keySet = Consts.pointData.keySet();
			if (keySet.size() > 0) {
				Iterator<String> it = keySet.iterator();
				String key = "";
				String value = "";
				double geox, geoy;
				while (it.hasNext()) {
					key = it.next();
					value = Consts.pointData.get(key).toString();
					geox = Double.parseDouble(value.split(",")[0]);
					geoy = Double.parseDouble(value.split(",")[1]);
					Point postion = new Point(geox, geoy); // 经度
					SpatialReference sr4326 = SpatialReference.create(4326); // 从4326坐标投影到地图坐标系
					Point ptMap = (Point) GeometryEngine.project(postion, sr4326,
							map.getSpatialReference());

					Graphic graphic = new Graphic(ptMap, sym);
					pointGLayer.addGraphic(graphic);
				}
			}
		}

	};

	/**
	 * Consts.domainCode must be set before initMap, which reads it for the service URLs and the
	 * initial extent; the bubble is cleared afterwards because the old selection belongs to the
	 * previous map.
	 */
	private void switchMap(String domaincode) {
		Consts.domainCode = domaincode;
		Toast.makeText(root, "正在切换地图,请稍等...", Toast.LENGTH_LONG).show();
		initMap(true); // 将现在的图层移除，加载设定域的地图图层

		// 清除地图上的资源视图信息
		clearMapBubble();
	}

	/**
	 * Builds and shows the add-resource form. With isMapClick, x and y are screen pixels converted
	 * to a map point for the coordinate fields; otherwise the fields show currentX and currentY.
	 * Which rows and lists appear depends on the table name in resAddDataKey, and the form is
	 * prefilled from resInfo. OK validates and saves on a background thread.
	 */
	private void addResourse(float x, float y, boolean isMapClick) {
		Point clickPt;
		if (isMapClick) {
			clickPt = map.toMapPoint(x, y);
		} else {
			clickPt = new Point(x, y);
		}

		// 获取地图上添加资源的视图
		resAddView = getParent().getLayoutInflater().inflate(
				R.layout.resourceadd_view, null);

		ll_installmode = (LinearLayout) resAddView
				.findViewById(R.id.ll_installmode);
		ll_property = (LinearLayout) resAddView.findViewById(R.id.ll_property);
		ll_longOrLocal = (LinearLayout) resAddView
				.findViewById(R.id.longOrLocal);
		ll_coverarea = (LinearLayout) resAddView.findViewById(R.id.ll_coverarea);
		ll_network = (LinearLayout) resAddView.findViewById(R.id.ll_network);
		ll_pbossBBCType = (LinearLayout) resAddView
				.findViewById(R.id.ll_pbossBBCType);
		ll_pbossRegion = (LinearLayout) resAddView
				.findViewById(R.id.ll_pbossRegion);
		ll_principal = (LinearLayout) resAddView.findViewById(R.id.ll_principal);
		ll_maintenanceMan = (LinearLayout) resAddView
				.findViewById(R.id.ll_maintenanceMan);
		ll_PCGM = (LinearLayout) resAddView.findViewById(R.id.ll_PCGM);

		hostName = (EditText) resAddView.findViewById(R.id.edit_host);
		et_name = (EditText) resAddView.findViewById(R.id.et_name);
		et_principal = (EditText) resAddView.findViewById(R.id.et_principal);
		et_maintenanceMan = (EditText) resAddView
				.findViewById(R.id.et_maintenanceMan);
		et_name.setText(resInfo.name);
		et_principal.setText(resInfo.principal);
		et_maintenanceMan.setText(resInfo.maintenanceMan);
		// When the name field loses focus with non-empty text, the name is checked on a background
		// thread against the resource table; only a positive count is reported, as -2, to
		// checkNameHandler.
		et_name.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final String checkName = et_name.getText().toString().trim();
				if (!hasFocus && !"".equals(checkName)) {
					new Thread() {
						public void run() {
							String tablename = MainPage_Act.this.resAddDataKey.split("-")[0];
							int checkStatus =  queryResourceSrv.checkName(tablename, checkName);
							Log.d("11",checkStatus+"");
							if (checkStatus > 0) {
								Message msg = new Message();
								Bundle b = new Bundle();// 存放数据
								b.putInt("result", -2);
								msg.setData(b);
								checkNameHandler.sendMessage(msg);
							}
						}
					}.start();
				}
			}
		});

		selectHost = (LinearLayout) resAddView.findViewById(R.id.selectHost);

		Button btnQueryHost = (Button) resAddView
				.findViewById(R.id.btn_queryHost);
		Button bt_ok = (Button) resAddView.findViewById(R.id.bt_ok);
		Button bt_cancel = (Button) resAddView.findViewById(R.id.bt_cancel);
		EditText et_category = (EditText) resAddView
				.findViewById(R.id.et_category);
		et_category.setText(resAddCategory); // 填写资源类型
		EditText et_geox = (EditText) resAddView.findViewById(R.id.et_geox);
		EditText et_geoy = (EditText) resAddView.findViewById(R.id.et_geoy);
		if (isMapClick) { // 在地图上的
			et_geox.setText(clickPt.getX() + "");
			et_geoy.setText(clickPt.getY() + "");
		} else { // 在当前位置上
			et_geox.setText(this.currentX + "");
			et_geoy.setText(this.currentY + "");
		}

		// Broadband community forms replace the property and level rows with coverage, network,
		// type, region and PCGM rows.
		if ("GISBROADBANDCOMMUNITY".equalsIgnoreCase(this.resAddDataKey
				.split(Consts.vSep)[0])) {
			ll_property.setVisibility(View.GONE);
			ll_longOrLocal.setVisibility(View.GONE);
			ll_coverarea.setVisibility(View.VISIBLE);
			ll_network.setVisibility(View.VISIBLE);
			ll_pbossBBCType.setVisibility(View.VISIBLE);
			ll_pbossRegion.setVisibility(View.VISIBLE);
			ll_PCGM.setVisibility(View.VISIBLE);
		}

		// Wells and poles always show the principal and maintenance fields.
		if ("GISWELL".equalsIgnoreCase(this.resAddDataKey.split(Consts.vSep)[0])
				|| "GISPOLE".equalsIgnoreCase(this
						.resAddDataKey.split(Consts.vSep)[0])) {
			ll_principal.setVisibility(View.VISIBLE);
			ll_maintenanceMan.setVisibility(View.VISIBLE);
		}

		final Spinner sp_region = (Spinner) resAddView
				.findViewById(R.id.sp_region);
		sp_property = (Spinner) resAddView.findViewById(R.id.sp_property);
		sp_longOrLocal = (Spinner) resAddView
				.findViewById(R.id.sp_longorlocal);
		sp_coverarea = (Spinner) resAddView.findViewById(R.id.sp_coverarea);
		sp_network = (Spinner) resAddView.findViewById(R.id.sp_network);
		sp_pbossBBCType = (Spinner) resAddView
				.findViewById(R.id.sp_pbossBBCType);
		sp_pbossRegion = (Spinner) resAddView.findViewById(R.id.sp_pbossRegion);
		sp_PCGM = (Spinner) resAddView.findViewById(R.id.sp_PCGM);

		longOrLocalText = (TextView) resAddView
				.findViewById(R.id.longOrLocalText);

		// Each regionText entry is a comma list whose first item is dropped; the entry at the same
		// index as the current domain in domainValue supplies the region choices, e.g. X,a,b gives
		// a and b.
		String[] region = this.root.getResources().getStringArray(
				R.array.regionText);
		String[] domain = this.root.getResources().getStringArray(
				R.array.domainValue);

		String[] regionCode = null;
		for (int i = 0; i < domain.length; i++) {
			if (domain[i].equals(Consts.domainCode)) {
				regionCode = region[i].substring(region[i].indexOf(",") + 1)
						.split(",");
			}
		}
		ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(root,
				android.R.layout.simple_spinner_item, regionCode);
		spAdapter
				.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		sp_region.setAdapter(spAdapter);
		sp_region.setSelection(resInfo.regionCode < sp_region.getCount() ? resInfo.regionCode : 0); // 上次的位置超出本地网的区县数时取第一个

		final Spinner sp_type = (Spinner) resAddView.findViewById(R.id.sp_type);
		int titleContent = R.string.res_add_title;
		// Type names for the chosen resource key; the blocks below drop some names per table.
		String[] typeArray = sysParamSrv.getSpnTexts(this.resAddDataKey);

		if ("GISCABLETERM"
				.equalsIgnoreCase(resAddDataKey.split(Consts.vSep)[0])) {
			ll_principal.setVisibility(View.VISIBLE);
			ll_maintenanceMan.setVisibility(View.VISIBLE);
			ll_installmode.setVisibility(View.VISIBLE);
			sp_installMode = (Spinner) resAddView
					.findViewById(R.id.sp_installmode);
			String[] installmodeArray = dictionarySrv
					.getResourceLevelByType("GISCABLETERM", "INSTALLMODE");
			spAdapter = new ArrayAdapter<String>(root,
					android.R.layout.simple_spinner_item, installmodeArray);
			sp_installMode.setPrompt("安装方式");
			spAdapter
					.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			sp_installMode.setAdapter(spAdapter);
			titleContent = R.string.res_add_title_cableterm;
			// The filtered array is exactly four shorter, so each of the four excluded names must
			// occur exactly once in typeArray for the copy to fit.
			String[] finalTypeArray = new String[typeArray.length - 4];
			for (int i = 0, j = 0; i < typeArray.length; i++) {
				if ("ODF".equalsIgnoreCase(typeArray[i])
						|| "中间配线架".equals(typeArray[i])
						|| "业务点".equals(typeArray[i])
						|| "综合配线箱".equals(typeArray[i])) {

				} else {
					finalTypeArray[j++] = typeArray[i];
				}
			}
			typeArray = finalTypeArray;
		}

		if ("GISWELL".equalsIgnoreCase(resAddDataKey.split(Consts.vSep)[0])) {// 井类型中去掉未知、错误值
			titleContent = R.string.res_add_title_well;
			// Sized for dropping exactly two entries, so both excluded well types must each be
			// present once.
			String[] finalTypeArray = new String[typeArray.length - 2];
			for (int i = 0, j = 0; i < typeArray.length; i++) {
				if ("未知".equals(typeArray[i]) || "错误值".equals(typeArray[i])) {

				} else {
					finalTypeArray[j++] = typeArray[i];
				}
			}
			typeArray = finalTypeArray;
		}
		if ("GISPOLE".equalsIgnoreCase(resAddDataKey.split(Consts.vSep)[0])) {
			titleContent = R.string.res_add_title_pole;
			// Same pattern with one excluded pole type, which must be present once.
			String[] finalTypeArray = new String[typeArray.length - 1];
			for (int i = 0, j = 0; i < typeArray.length; i++) {
				if ("室内接入点".equals(typeArray[i])) {

				} else {
					finalTypeArray[j++] = typeArray[i];
				}
			}
			typeArray = finalTypeArray;
		}

		// Only in the CHENGDU domain is that one site type dropped, again sized for a single
		// occurrence.
		if ("GISSITE".equalsIgnoreCase(resAddDataKey.split(Consts.vSep)[0])
				&& "CHENGDU".equalsIgnoreCase(Consts.domainCode)) {
			titleContent = R.string.res_add_title_site;
			String[] finalTypeArray = new String[typeArray.length - 1];
			for (int i = 0, j = 0; i < typeArray.length; i++) {
				if ("核心站点".equals(typeArray[i])) {

				} else {
					finalTypeArray[j++] = typeArray[i];
				}
			}
			typeArray = finalTypeArray;
		}

		String tablename = this.resAddDataKey.split(Consts.vSep)[0];
		if (!"GISBROADBANDCOMMUNITY".equalsIgnoreCase(tablename)) {
			String[] propertyArray = dictionarySrv.getResourceLevelByType(
					tablename, "PROPERTYTYPE"); // 加载产权性质
			spAdapter = new ArrayAdapter<String>(root,
					android.R.layout.simple_spinner_item, propertyArray);
			sp_property.setPrompt("产权性质");
			spAdapter
					.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			sp_property.setAdapter(spAdapter);
			sp_property.setSelection(resInfo.propertyType);

			String[] longOrLocalArray;
			// Site and cable-term forms take their level list from LONGORLOCAL, other tables from
			// LEVELPROPERTY, with a matching prompt and label.
			if (!"GISSITE".equalsIgnoreCase(tablename)
					&& !"GISCABLETERM".equalsIgnoreCase(tablename)) {
				longOrLocalArray = dictionarySrv.getResourceLevelByType(
						tablename, "LEVELPROPERTY"); // 加载级别
				sp_longOrLocal.setPrompt("级别");
				longOrLocalText.setText("级别：");
			} else {
				longOrLocalArray = dictionarySrv.getResourceLevelByType(
						tablename, "LONGORLOCAL"); // 加载业务级别
				sp_longOrLocal.setPrompt("业务级别");
				longOrLocalText.setText("业务级别：");
			}
			spAdapter = new ArrayAdapter<String>(root,
					android.R.layout.simple_spinner_item, longOrLocalArray);
			spAdapter
					.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			sp_longOrLocal.setAdapter(spAdapter);
			// The remembered index is clamped because a previous form may have used a longer list.
			sp_longOrLocal.setSelection(resInfo.level < sp_longOrLocal.getCount() ? resInfo.level : 0);
		} else {
			titleContent = R.string.res_add_title_bbc;
			String[] coverareaArray = dictionarySrv.getResourceLevelByType(
					tablename, "COVERAREA"); // 加载级别
			spAdapter = new ArrayAdapter<String>(root,
					android.R.layout.simple_spinner_item, coverareaArray);
			spAdapter
					.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			sp_coverarea.setAdapter(spAdapter);

			String[] networkArray = dictionarySrv.getResourceLevelByType(
					tablename, "NETWORK"); // 加载级别
			spAdapter = new ArrayAdapter<String>(root,
					android.R.layout.simple_spinner_item, networkArray);
			spAdapter
					.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			sp_network.setAdapter(spAdapter);

			String[] pbossBBCTypeArray = dictionarySrv
					.getResourceLevelByType(tablename, "PBOSSTYPE"); // 加载级别
			spAdapter = new ArrayAdapter<String>(root,
					android.R.layout.simple_spinner_item, pbossBBCTypeArray);
			spAdapter
					.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			sp_pbossBBCType.setAdapter(spAdapter);

			String[] pbossRegionArray = dictionarySrv
					.getResourceLevelByType("PBOSSREGION",
							Consts.domainCode); // 加载级别
			spAdapter = new ArrayAdapter<String>(root,
					android.R.layout.simple_spinner_item, pbossRegionArray);
			spAdapter
					.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			sp_pbossRegion.setAdapter(spAdapter);

			// PCGM choices depend on the selected region, so they are reloaded each time the
			// region changes, including the spinner's first selection.
			sp_region
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> arg0,
								android.view.View arg1, int arg2, long arg3) {
							String[] finalPCGMArray = dictionarySrv
									.getResourceLevelByType("PCGM",
											sp_region.getSelectedItem()
													.toString()); // 加载级别
							ArrayAdapter<String> fianlspAdapter = new ArrayAdapter<String>(
									root,
									android.R.layout.simple_spinner_item,
									finalPCGMArray);
							fianlspAdapter
									.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
							sp_PCGM.setAdapter(fianlspAdapter);
						}

						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
		}

		// 搜索局站
		btnQueryHost.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MainPage_Act.this,
						QueryHost_Act.class), 1);
			}
		});

		// Only the cable joint type shows the host selector; any other type clears the global host
		// id, name and type so a stale host is not submitted. The cross-connect box type shows the
		// principal fields, and the listed box and joint types hide them.
		sp_type.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (parent.getItemAtPosition(position).toString()
						.equals("光缆接头")) {
					selectHost.setVisibility(View.VISIBLE);
				} else {
					selectHost.setVisibility(View.GONE);
					// 清空
					Consts.hostId = "";
					Consts.hostName = "";
					Consts.hostType = "";
				}

				if (parent.getItemAtPosition(position).toString()
						.equals("光交接箱")) {
					ll_principal.setVisibility(View.VISIBLE);
					ll_maintenanceMan.setVisibility(View.VISIBLE);
				} else if (parent.getItemAtPosition(position).toString()
						.equals("光分纤盒")
						|| parent.getItemAtPosition(position).toString()
								.equals("光缆预留")
						|| parent.getItemAtPosition(position).toString()
								.equals("光缆接头")
						|| parent.getItemAtPosition(position).toString()
								.equals("光终端盒")
						|| parent.getItemAtPosition(position).toString()
								.equals("ODN")) {
					ll_principal.setVisibility(View.GONE);
					ll_maintenanceMan.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spAdapter = new ArrayAdapter<String>(root,
				android.R.layout.simple_spinner_item, typeArray);
		sp_type.setPrompt("资源类型");
		spAdapter
				.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		sp_type.setAdapter(spAdapter);
		sp_type.setSelection(resInfo.type < sp_type.getCount() ? resInfo.type : 0); // 上次保存的可能是类型更多的另一种资源

		et_address = (EditText) resAddView.findViewById(R.id.et_detailAddress);
		et_address.setText(resInfo.detailAddress);

		dialog = new AlertDialog.Builder(root).setTitle(titleContent).setView(
				resAddView).show();
		// Checks run in this order: coordinates must parse, the name must not already exist
		// (checked synchronously on the UI thread), must not be empty, and sites and broadband
		// communities need an address. Each failure dismisses the progress dialog and leaves the
		// form open.
		bt_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String selectType = sysParamSrv.getSpnValueByText(
						resAddDataKey, sp_type.getSelectedItem().toString());
				String selectRegion = sp_region.getSelectedItem().toString();
				// Fields not used by this table stay empty strings, so resourceAdd always receives
				// non-null text for them.
				String propertyTypeStr = "", longOrLocalStr = "", coverAreaStr = "", networkStr = "", pbossBBCTypeStr = "", pbossRegionStr = "", PCGMStr = "", installModeStr = "", principalStr = "", maintenanceManStr = "";
				// Principal and maintenance values are sent for wells and poles, and for cable
				// terms only when the type is the cross-connect box.
				if ("GISWELL".equalsIgnoreCase(MainPage_Act.this.resAddDataKey
						.split(Consts.vSep)[0])
						|| "GISPOLE".equalsIgnoreCase(MainPage_Act.this.resAddDataKey
								.split(Consts.vSep)[0])) {
					principalStr = et_principal.getText().toString().trim();
					maintenanceManStr = et_maintenanceMan.getText().toString()
							.trim();
				}
				if ("GISCABLETERM"
						.equalsIgnoreCase(MainPage_Act.this.resAddDataKey
								.split(Consts.vSep)[0])
						&& sp_type.getSelectedItem().toString().equals("光交接箱")) {
					principalStr = et_principal.getText().toString().trim();
					maintenanceManStr = et_maintenanceMan.getText().toString()
							.trim();
				}

				if (!"GISBROADBANDCOMMUNITY"
						.equalsIgnoreCase(MainPage_Act.this.resAddDataKey
								.split(Consts.vSep)[0])) {
					propertyTypeStr = sp_property.getSelectedItem().toString();
					longOrLocalStr = sp_longOrLocal.getSelectedItem()
							.toString();
					if ("GISCABLETERM"
							.equalsIgnoreCase(MainPage_Act.this.resAddDataKey
									.split(Consts.vSep)[0])) {
						installModeStr = sp_installMode.getSelectedItem()
								.toString();
					}
				} else {
					coverAreaStr = sp_coverarea.getSelectedItem().toString();
					networkStr = sp_network.getSelectedItem().toString();
					pbossBBCTypeStr = sp_pbossBBCType.getSelectedItem()
							.toString();
					pbossRegionStr = sp_pbossRegion.getSelectedItem()
							.toString();
					PCGMStr = sp_PCGM.getSelectedItem().toString();
				}
				final String propertyType = propertyTypeStr, longOrLocal = longOrLocalStr, coverArea = coverAreaStr, network = networkStr,
						pbossBBCType = pbossBBCTypeStr, pbossRegion = pbossRegionStr, PCGM = PCGMStr, installMode = installModeStr, principal = principalStr, maintenanceMan = maintenanceManStr;

				final String name = et_name.getText().toString(), address = et_address
						.getText().toString();
				final double geox, geoy;
				try {
					geox = Double.parseDouble(et_geox.getText()
							.toString());
					geoy = Double.parseDouble(et_geoy.getText()
							.toString());
				} catch (NumberFormatException e) { // 经纬度可编辑，清空或非数字时提示
					Toast.makeText(root, "经纬度格式不正确", Toast.LENGTH_SHORT).show();
					return;
				}

				pd = ProgressDialog.show(root, "处理中", "请您稍微等候...", true, true);
				// tablename is the first segment of resAddDataKey, captured when the form was
				// built.
				if (queryResourceSrv.checkName(tablename, name) > 0) {
					pd.dismiss();
					Toast.makeText(root, "资源名称重复", Toast.LENGTH_SHORT).show();
					return;
				}

				if("".equals(name)){
					pd.dismiss();
					Toast.makeText(root, "资源名称不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if ("GISSITE".equalsIgnoreCase(MainPage_Act.this.resAddDataKey
						.split(Consts.vSep)[0])
						|| "GISBROADBANDCOMMUNITY"
								.equalsIgnoreCase(MainPage_Act.this.resAddDataKey
										.split(Consts.vSep)[0])) {
					if ("".equals(address)) {
						pd.dismiss();
						Toast.makeText(root, "地址不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Values are remembered before the save result is known, so the next form is
				// prefilled even if the server rejects this one.
				resInfo.name = name;
				resInfo.detailAddress = address;
				resInfo.regionCode = sp_region.getSelectedItemPosition();
				
				if ("GISWELL".equalsIgnoreCase(MainPage_Act.this.resAddDataKey
						.split(Consts.vSep)[0])
						|| "GISPOLE"
								.equalsIgnoreCase(MainPage_Act.this.resAddDataKey
										.split(Consts.vSep)[0])) {
					resInfo.principal = principal;
					resInfo.maintenanceMan = maintenanceMan;
				}
				if (!"GISBROADBANDCOMMUNITY".equalsIgnoreCase(resAddDataKey
						.split(Consts.vSep)[0])) {
					resInfo.propertyType = sp_property
							.getSelectedItemPosition();
					resInfo.level = sp_longOrLocal.getSelectedItemPosition();
				}
				resInfo.type = sp_type.getSelectedItemPosition();
				dialog.dismiss();

				// The add runs off the UI thread; the toast texts are set before sending so
				// resourceUpdateHandler shows add-specific messages.
				new Thread() {
					public void run() {
						int result = queryResourceSrv.resourceAdd(
								MainPage_Act.this.resAddDataKey, geox, geoy,
								selectType, resAddGeomType, name,
								Consts.domainCode, selectRegion,
								Consts.userLoginName, propertyType, longOrLocal,
								address, coverArea, network, pbossBBCType,
								pbossRegion, PCGM, installMode, principal,
								maintenanceMan);
						Message msg = new Message();
						Bundle b = new Bundle();// 存放数据
						b.putInt("result", result);

						msg.setData(b);
						updateSuccessMsg = "资源添加成功";
						updateFailMsg = "资源添加失败";
						resourceUpdateHandler.sendMessage(msg);
					}
				}.start();
			}
		});

		bt_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Inflates a new bubble and points mapEntityData at its subject: null means the my-position
	 * marker, for which a synthetic entry with ID -1 and the current coordinates is stored;
	 * otherwise the first result's attributes are used. A result that is neither an identify
	 * result nor a graphic is shown by its text with an empty attribute map. Every call replaces
	 * mapEntityData, including re-shows after zooming.
	 */
	private View createSelectionResultView(List results) {
		View bubbleView = getLayoutInflater().inflate(R.layout.mapbubble_view,
				null);

		EditText tvResName = (EditText) bubbleView.findViewById(R.id.tvResName);
		tvResName
				.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		Button btnInfo = (Button) bubbleView.findViewById(R.id.btnBubbleInfo);
		Button btnDrag = (Button) bubbleView.findViewById(R.id.btnBubbleDrag);
		Button btnSurvey = (Button) bubbleView
				.findViewById(R.id.btnBubbleSurvey);
		Button btnDelete = (Button) bubbleView
				.findViewById(R.id.btnBubbleDelete);

		btnInfo.setOnClickListener(this);
		btnDrag.setOnClickListener(this);
		btnSurvey.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		if (results == null) { // 点击的是"我的位置",显示该泡泡
			tvResName.setText("我的位置");
			btnDrag.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ID", -1);
			map.put("GEOX", this.currentX);
			map.put("GEOY", this.currentY);
			map.put("NAME", "我的位置");
			map.put("TABLENAME", "MYPOSITION");
			mapEntityData = map;
		} else { // 点击的资源视图，显示相应的泡泡
			Object curResult = results.get(0);
			if (curResult instanceof IdentifyResult) {
				tvResName
						.setText(((IdentifyResult) curResult).getAttributes()
								.get("NAME").toString());
				mapEntityData = ((IdentifyResult) curResult).getAttributes();
			} else if (curResult instanceof Graphic) {
				tvResName
						.setText(((Graphic) curResult).getAttributes()
								.get("NAME").toString());
				mapEntityData = ((Graphic) curResult).getAttributes();
			} else {
				tvResName.setText(curResult.toString());
				mapEntityData = new HashMap<String, Object>();
			}

			if (!mapEntityData.containsKey("GEOX")
					|| !mapEntityData.containsKey("GEOY")) { // 没有坐标点的部分资源是不能定位的
				btnDrag.setVisibility(View.GONE);
				btnSurvey.setVisibility(View.GONE);
			}
			// Resources without a CUID, and every resource when Consts.comeFromIFC is set, get no
			// drag or delete button.
			if (Consts.comeFromIFC || !mapEntityData.containsKey("CUID")) {
				btnDrag.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);
			}
		}

		btnDrag.setVisibility(View.GONE);
		btnDelete.setVisibility(View.GONE);

		return bubbleView;
	}

	/**
	 * Builds the callout for survey mode: a single button that hands the tapped map coordinates to
	 * the survey fields as an entity-less MYPOSITION entry, returns to normal tap mode and
	 * switches to tab 2.
	 */
	private View createMapSurveyView() {
		Button btn = new Button(this);
		btn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		btn.setBackgroundColor(Color.BLACK);
		btn.setTextColor(Color.WHITE);
		btn.setText(getResources().getText(R.string.res_survey_maphint));

		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Consts.survey_entityId = -1; // 无实体关联
				Consts.survey_entityName = "";
				Consts.survey_geox = mapSurveyX; // 设置信息到标绘和引向标绘页
				Consts.survey_geoy = mapSurveyY;
				Consts.survey_tableName = "MYPOSITION";

				mapTouchMode = 0;
				MainTab_Act.setTab(2);
			}
		});

		return btn;
	}

	// 点击地图上的资源，查询和展示结果
	private class SelectionIdentifyTask extends
			AsyncTask<IdentifyParameters, Void, IdentifyResult[]> {

		/**
		 * Created in onPreExecute on the UI thread with the current business URL, then used by
		 * doInBackground; mAnchor starts as the pressed point.
		 */
		IdentifyTask mIdentifyTask;
		Point mAnchor;

		/**
		 * @param anchorPoint
		 *            - An anchor point for the popup to be used as a callout.
		 */
		public SelectionIdentifyTask(Point anchorPoint) {
			this.mAnchor = anchorPoint;
		}

		@Override
		protected IdentifyResult[] doInBackground(IdentifyParameters... params) {

			// An exception from the identify call leaves the result null, which onPostExecute
			// reports as a failed query rather than an empty hit.
			IdentifyResult[] mResult = null;
			if (params != null && params.length > 0) {
				IdentifyParameters mParams = params[0];
				try {
					mResult = mIdentifyTask.execute(mParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return mResult;
		}

		@Override
		protected void onPostExecute(IdentifyResult[] results) {
			// Clears any previously drawn line before showing the new selection.
			lineGLayer.removeAll();
			if (results != null && results.length > 0) { // 获取查询结果，更新泡泡
				IdentifyResult result = results[0];
				// When the hit carries coordinates the bubble is anchored to the feature's
				// geometry instead of the pressed point, and that point is kept for re-showing
				// after zoom.
				if (result.getAttributes().containsKey("GEOX")) {
					mAnchor = (Point) result.getGeometry();
					mySelectionPoint = mAnchor;
				}

				// 重构泡泡视图，并将选取的资源信息显示在上面
				MainPage_Act.this.queryResults = Arrays.asList(results);
				Callout call = MainPage_Act.this.map.getCallout();
				call.setOffset(0, -15);
				call.show(mAnchor, createSelectionResultView(queryResults));
			} else { // 查询出错时results为null，没有点到资源时为空数组
				Toast.makeText(root, results == null ? "查询资源失败!" : "未点选到任何资源", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			Toast.makeText(root, "正在查询资源...", Toast.LENGTH_SHORT).show();
			mIdentifyTask = new IdentifyTask(bizDataUrl);
		}
	}

	// 定位资源
	public void querylayer(int layerId, long id, boolean isPointLayer) {
		// Starts an attribute query for one entity; layerId -1 means no layer was found. The URL
		// is the business URL plus /layerId and the where clause id=<id>, e.g. layer 3 and id 42
		// query .../3 with id=42. isPoint tells onPostExecute whether to centre on a point or a
		// line.
		map.getCallout().hide();
		lineGLayer.removeAll();
		if (layerId == -1) {
			Toast.makeText(root, "未找到对应图层，定位失败!", Toast.LENGTH_LONG).show();
		} else {
			isPoint = isPointLayer;
			String querUrl = this.bizDataUrl;
			querUrl = querUrl.concat("/" + layerId);
			String[] queryParams = { querUrl, "id=" + id };

			AsyncQueryTask ayncQuery = new AsyncQueryTask();
			ayncQuery.execute(queryParams);
		}
	}

	// 取线的第二个顶点作为定位点
	public Point getLineCenter(Graphic grs) {
		// Uses the polyline's second vertex (index 1), so the geometry must have at least two
		// points.
		Polyline polyline = (Polyline) grs.getGeometry();
		return polyline.getPoint(1);
	}

	/**
	 * Runs the locate query in the background and shows the result on the UI thread. Every outcome
	 * ends by resetting the Consts.loc fields to -1, -1 and true, so each locate broadcast must
	 * set them again.
	 */
	private class AsyncQueryTask extends AsyncTask<String, Void, FeatureSet> {

		@Override
		protected void onPreExecute() {
			Toast.makeText(root, "正在定位资源，请稍等...", Toast.LENGTH_SHORT).show();
		}

		/**
		 * 
		 * 获取Query实例，然后调用Query构建where子句，query是给定一个参数where子句来查询图层 QueryTask
		 * 设定URL来执行查询，而Query对象的参数进一步指定了查询ID的功能
		 */
		protected FeatureSet doInBackground(String... params) {
			FeatureSet result = null;
			// Expects the layer URL and the where clause; with fewer parameters it returns null,
			// which onPostExecute treats like an empty result.
			if (params != null && params.length > 1) {
				String url = params[0];
				Query query = new Query();

				String whereClause = params[1];

				// Geometry is requested in WGS84 (4326) with all fields, so the bubble gets every
				// attribute.
				SpatialReference sr = SpatialReference.create(4326);
				query.setOutSpatialReference(sr);

				query.setReturnGeometry(true);
				query.setWhere(whereClause);

				query.setOutFields(new String[] { "*" });

				QueryTask qTask = new QueryTask(url);
				try {
					result = qTask.execute(query);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return result;
		}

		protected void onPostExecute(FeatureSet result) {
			String message = "空间数据还没刷新";
			// No result or no features shows the default message; a feature without geometry
			// cannot be located.
			if (result != null && result.getGraphics().length > 0) {
				Graphic grs = result.getGraphics()[0];
				if (grs.getGeometry() == null) {
					message = "空间数据有误，无法定位!";
					Toast.makeText(root, message, Toast.LENGTH_LONG).show();
				} else {
					// 根据geometryType计算中点
					queryResults = new ArrayList<Object>();
					queryResults.add(grs);
					// Every located entity is shown at scale level 10, and that level is recorded
					// so the zoom buttons step from it.
					scaleLv = 10;
					mySelectionPoint = null;
					if (isPoint) { // 点，定位到点
						mySelectionPoint = (Point) grs.getGeometry();

						map.zoomToScale(mySelectionPoint, getScale(scaleLv));
						mapBar.setText("当前比例: 1:" + getScale(scaleLv));
					} else {
						mySelectionPoint = getLineCenter(grs);
						map.zoomToScale(mySelectionPoint, getScale(scaleLv));
						mapBar.setText("当前比例: 1:" + getScale(scaleLv));

						// 同时要在图层上画这条线
						if (lineGLayer.isInitialized()) {
							// The line is drawn only when its layer has been initialized.
							lineGLayer.setVisible(true);
							lineGLayer.addGraphic(grs);

						}
					}

					if (mySelectionPoint != null) {
						isSelectMyPosition = false;
						map.getCallout().show(mySelectionPoint,
								createSelectionResultView(queryResults));
						// Raises the callout's size limits to 900 pixels after showing it.
						map.getCallout().setMaxHeight(900);
						map.getCallout().setMaxWidth(900);
					}
				}

			} else {
				Toast.makeText(root, message, Toast.LENGTH_LONG).show();
			}

			Consts.locLayerId = -1;
			Consts.locEntityid = -1;
			Consts.locEntityIsPoint = true;
		}

	}

	/**
	 * Runs from each initMap, so every rebuilt map gets a fresh manager and listener.
	 */
	private void initLocatoinManager() {
		removeLocationListener(); // 切换地图时先注销上一个监听器，否则它一直注册着
		mLocationManager = (LocationManager) root
				.getSystemService(Context.LOCATION_SERVICE);

		mLocListener = new LocListener();// 实例化定位监听器

		setLocation();
	}

	/**
	 * Centres on currentX and currentY at level 10 and records that level so the zoom buttons step
	 * from it.
	 */
	private void zoomToMyPosition() {
		Point postion = new Point(currentX, currentY); // 经度

		scaleLv = 10;
		map.zoomToScale(postion, getScale(scaleLv));
		mapBar.setText("当前比例: 1:" + getScale(scaleLv));
	}

	/**
	 * 获取当前最佳定位
	 */
	private Location getLocation() {
		// Recreates the manager and listener on demand with a visible notice. Updates are
		// registered only for enabled providers that already have a last known fix; any exception
		// is shown and yields null. The returned fix comes from LocationUtil.getLatestLocation.
		if (mLocationManager == null) {
			Toast.makeText(root, "重新获取LocationManager", Toast.LENGTH_LONG).show();

			mLocationManager = (LocationManager) root
					.getSystemService(Context.LOCATION_SERVICE);
			mLocListener = new LocListener();// 实例化定位监听器
		}

		try {
			// 监听器注册
			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Location location = mLocationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					mLocationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, REFRESH_LOCATION_TIME,
							REFRESH_LOCATION_METERS, mLocListener);
				}
			}
			if (mLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Location location = mLocationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					mLocationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, REFRESH_LOCATION_TIME,
							REFRESH_LOCATION_METERS, mLocListener);
				}
			}
		} catch (Exception e) {
			Toast.makeText(root, "获取location异常：" + e.toString(), Toast.LENGTH_LONG)
					.show();
			Log.e("error", e.toString());
			return null;
		}

		return LocationUtil.getLatestLocation(mLocationManager);
	}

	/**
	 * Registers the listener for GPS unconditionally and for the network provider when enabled,
	 * then seeds currentX and currentY from the latest known fix so values exist before the first
	 * callback. Without any fix the previous values, initially 0.0, remain and are still shown.
	 */
	private void setLocation() {
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				REFRESH_LOCATION_TIME, REFRESH_LOCATION_METERS, mLocListener);

		if (mLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, REFRESH_LOCATION_TIME,
					REFRESH_LOCATION_METERS, mLocListener);
		}

		currentBestLocation = LocationUtil.getLatestLocation(mLocationManager);
		if (currentBestLocation != null) {
			this.currentY = currentBestLocation.getLatitude();
			this.currentX = currentBestLocation.getLongitude();
		}
		mapBarX.setText("经度：" + this.currentX);
		mapBarY.setText("纬度：" + this.currentY);
	}

	/**
	 * 地理位置信息监听
	 */
	private class LocListener implements LocationListener {
		/**
		 * Each fix updates the shared coordinates and the map bar, and dismisses whatever progress
		 * dialog pd currently holds.
		 */
		public void onLocationChanged(Location location) {
			if (location != null) {
				if (pd != null) {
					pd.dismiss();
				}
				currentBestLocation = location;
				currentX = currentBestLocation.getLongitude();
				currentY = currentBestLocation.getLatitude();

				mapBarX.setText("经度：" + currentX);
				mapBarY.setText("纬度：" + currentY);

				if (!LocationManager.NETWORK_PROVIDER.equals(location
						.getProvider())) { // 网络位置不判断为成功
					showMyPositon();
				}
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Does nothing until a manager has been created.
	 */
	private void removeLocationListener() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocListener);
		}
	}

	// 显示我的位置
	private void showMyPositon() {
		// Keeps a single marker on the my-position layer by clearing it before adding the new one;
		// if the my-position bubble is open it moves with the marker.
		Point postion = new Point(this.currentX, this.currentY); // 经度
		// 在图层上显示出来
		Graphic graphic = new Graphic(postion, gpsSym);
		myPositionGLayer.removeAll();
		myPositionGLayer.addGraphic(graphic);

		if (isSelectMyPosition) { // 如果选中了My'Position，则更新其位置
			mySelectionPoint = postion;
			map.getCallout().show(postion, createSelectionResultView(null));
		}
	}

	/**
	 * Looks up the scale for a level in Consts.mScales keyed by the level as text, e.g. level 10
	 * uses key 10; a missing level returns 0, which setZoomInOrOut treats as past the zoom limit.
	 */
	private double getScale(int level) {
		double s = 0;
		if (Consts.mScales.get(level+"")!=null)
		  s = Consts.mScales.get(level+"").doubleValue();
		return s;
	}

	/**
	 * Maps the pinch scale onto the mapScales array: it takes the first entry smaller than
	 * pinchScale for zoom-in, or the entry before it for zoom-out. With entries 100000, 50000,
	 * 25000 and pinchScale 60000, zoom-in returns 50000 at level 1 and zoom-out 100000 at level 0.
	 * Zoom-out when the first entry is already smaller keeps pinchScale; if no entry is smaller
	 * the last one is used. A level below initScale yields 0, otherwise scaleLv is updated.
	 */
	private double getNearScale(boolean isIn) {
		double s = 0;
		int level = 0;
		String[] scaleArr = getResources().getStringArray(R.array.mapScales);
		for (int i = 0; i < scaleArr.length; i++) {

			s = Double.parseDouble(scaleArr[i]);
			level = i;
			if (s < pinchScale) {
				if (!isIn) {
					if (i == 0) {
						s = pinchScale;
					} else {
						s = Double.parseDouble(scaleArr[i - 1]);
						level = i - 1;
					}
				}
				break;
			}
		}

		if (level >= initScale) {
			scaleLv = level;
		} else {
			s = 0;
		}

		return s;
	}

	/**
	 * Chooses the target scale: after a pinch it snaps through getNearScale and clears pinchScale;
	 * otherwise it steps scaleLv by one, refusing to go below initScale when zooming out. A result
	 * of 0 means the limit was reached and only a toast is shown. Otherwise the map zooms about
	 * its centre, the bar shows the integer scale, and an open bubble is rebuilt at its point.
	 * E.g. scaleLv 10 zooming in uses level 11 if Consts.mScales has it.
	 */
	public void setZoomInOrOut(boolean isIn) {
		double curScale = 0;
		if (pinchScale > 0) {
			curScale = getNearScale(isIn);
			pinchScale = 0;
		} else {
			int targetScaleLv = 0;
			if (isIn) {
				targetScaleLv = scaleLv + 1;
			} else {
				targetScaleLv = scaleLv - 1;
			}

			if (targetScaleLv < initScale && !isIn) {
				curScale = 0;
			} else {
				curScale = getScale(targetScaleLv);
				if (curScale > 0) {
					scaleLv = targetScaleLv;
				}
			}
		}

		if (curScale == 0) {
			String s = isIn ? "已达到最大比例" : "已达到最小比例";
			Toast.makeText(root, s, Toast.LENGTH_SHORT).show();
		} else {
			double a, b, c;
			a = map.getResolution();
			b = map.getScale();

			map.setScale(curScale); // 设置比例尺.

			c = map.getMinResolution();
			map.setMinResolution(6.371631286439252E-7);
			map.zoomToScale(map.getCenter(), curScale);
			a = map.getResolution();
			b = map.getScale();
			mapBar.setText("当前比例: 1:" + (int) map.getScale());

			if (mySelectionPoint != null) {
				// 调整callout的位置.
				map.getCallout()
						.show(mySelectionPoint,
								createSelectionResultView(isSelectMyPosition ? null
										: queryResults));
			}
		}
	}

	/**
	 * Reads the domain's bounding box from string resources, chooses its starting level (2 unless
	 * overridden below) and derives the centre as the box midpoint, e.g. x 102 to 106 and y 28 to
	 * 32 give 104, 30. The centre is projected from WGS84 into the map's reference for the initial
	 * zoom.
	 */
	private void initMapExtentAndCenter() {
		double xmin = 0;
		double ymin = 0;
		double xmax = 0;
		double ymax = 0;

		scaleLv = 2;
		if (Consts.domainCode.equals("ABAZHOU")) {
			xmin = Double.valueOf(getString(R.string.xmin_ABAZHOU));
			ymin = Double.valueOf(getString(R.string.ymin_ABAZHOU));
			xmax = Double.valueOf(getString(R.string.xmax_ABAZHOU));
			ymax = Double.valueOf(getString(R.string.ymax_ABAZHOU));
			scaleLv = 0;
		} else if (Consts.domainCode.equals("BAZHONG")) {
			xmin = Double.valueOf(getString(R.string.xmin_BAZHONG));
			ymin = Double.valueOf(getString(R.string.ymin_BAZHONG));
			xmax = Double.valueOf(getString(R.string.xmax_BAZHONG));
			ymax = Double.valueOf(getString(R.string.ymax_BAZHONG));
		} else if (Consts.domainCode.equals("CHENGDU")) {
			xmin = Double.valueOf(getString(R.string.xmin_CHENGDU));
			ymin = Double.valueOf(getString(R.string.ymin_CHENGDU));
			xmax = Double.valueOf(getString(R.string.xmax_CHENGDU));
			ymax = Double.valueOf(getString(R.string.ymax_CHENGDU));
		} else if (Consts.domainCode.equals("DAZHOU")) {
			xmin = Double.valueOf(getString(R.string.xmin_DAZHOU));
			ymin = Double.valueOf(getString(R.string.ymin_DAZHOU));
			xmax = Double.valueOf(getString(R.string.xmax_DAZHOU));
			ymax = Double.valueOf(getString(R.string.ymax_DAZHOU));
			scaleLv = 1;
		} else if (Consts.domainCode.equals("DEYANG")) {
			xmin = Double.valueOf(getString(R.string.xmin_DEYANG));
			ymin = Double.valueOf(getString(R.string.ymin_DEYANG));
			xmax = Double.valueOf(getString(R.string.xmax_DEYANG));
			ymax = Double.valueOf(getString(R.string.ymax_DEYANG));
		} else if (Consts.domainCode.equals("GANZIZHOU")) {
			xmin = Double.valueOf(getString(R.string.xmin_GANZIZHOU));
			ymin = Double.valueOf(getString(R.string.ymin_GANZIZHOU));
			xmax = Double.valueOf(getString(R.string.xmax_GANZIZHOU));
			ymax = Double.valueOf(getString(R.string.ymax_GANZIZHOU));
			scaleLv = 0;
		} else if (Consts.domainCode.equals("GUANGAN")) {
			xmin = Double.valueOf(getString(R.string.xmin_GUANGAN));
			ymin = Double.valueOf(getString(R.string.ymin_GUANGAN));
			xmax = Double.valueOf(getString(R.string.xmax_GUANGAN));
			ymax = Double.valueOf(getString(R.string.ymax_GUANGAN));
		} else if (Consts.domainCode.equals("GUANGYUAN")) {
			xmin = Double.valueOf(getString(R.string.xmin_GUANGYUAN));
			ymin = Double.valueOf(getString(R.string.ymin_GUANGYUAN));
			xmax = Double.valueOf(getString(R.string.xmax_GUANGYUAN));
			ymax = Double.valueOf(getString(R.string.ymax_GUANGYUAN));
		} else if (Consts.domainCode.equals("LESHAN")) {
			xmin = Double.valueOf(getString(R.string.xmin_LESHAN));
			ymin = Double.valueOf(getString(R.string.ymin_LESHAN));
			xmax = Double.valueOf(getString(R.string.xmax_LESHAN));
			ymax = Double.valueOf(getString(R.string.ymax_LESHAN));
		} else if (Consts.domainCode.equals("LIANGSHAN")) {
			xmin = Double.valueOf(getString(R.string.xmin_LIANGSHAN));
			ymin = Double.valueOf(getString(R.string.ymin_LIANGSHAN));
			xmax = Double.valueOf(getString(R.string.xmax_LIANGSHAN));
			ymax = Double.valueOf(getString(R.string.ymax_LIANGSHAN));
			scaleLv = 1;
		} else if (Consts.domainCode.equals("LUZHOU")) {
			xmin = Double.valueOf(getString(R.string.xmin_LUZHOU));
			ymin = Double.valueOf(getString(R.string.ymin_LUZHOU));
			xmax = Double.valueOf(getString(R.string.xmax_LUZHOU));
			ymax = Double.valueOf(getString(R.string.ymax_LUZHOU));
		} else if (Consts.domainCode.equals("MEISHAN")) {
			xmin = Double.valueOf(getString(R.string.xmin_MEISHAN));
			ymin = Double.valueOf(getString(R.string.ymin_MEISHAN));
			xmax = Double.valueOf(getString(R.string.xmax_MEISHAN));
			ymax = Double.valueOf(getString(R.string.ymax_MEISHAN));
		} else if (Consts.domainCode.equals("MIANYANG")) {
			xmin = Double.valueOf(getString(R.string.xmin_MIANYANG));
			ymin = Double.valueOf(getString(R.string.ymin_MIANYANG));
			xmax = Double.valueOf(getString(R.string.xmax_MIANYANG));
			ymax = Double.valueOf(getString(R.string.ymax_MIANYANG));
			scaleLv = 1;
		} else if (Consts.domainCode.equals("NANCHONG")) {
			xmin = Double.valueOf(getString(R.string.xmin_NANCHONG));
			ymin = Double.valueOf(getString(R.string.ymin_NANCHONG));
			xmax = Double.valueOf(getString(R.string.xmax_NANCHONG));
			ymax = Double.valueOf(getString(R.string.ymax_NANCHONG));
		} else if (Consts.domainCode.equals("NEIJIANG")) {
			xmin = Double.valueOf(getString(R.string.xmin_NEIJIANG));
			ymin = Double.valueOf(getString(R.string.ymin_NEIJIANG));
			xmax = Double.valueOf(getString(R.string.xmax_NEIJIANG));
			ymax = Double.valueOf(getString(R.string.ymax_NEIJIANG));
			scaleLv = 3;
		} else if (Consts.domainCode.equals("PANZHIHUA")) {
			xmin = Double.valueOf(getString(R.string.xmin_PANZHIHUA));
			ymin = Double.valueOf(getString(R.string.ymin_PANZHIHUA));
			xmax = Double.valueOf(getString(R.string.xmax_PANZHIHUA));
			ymax = Double.valueOf(getString(R.string.ymax_PANZHIHUA));
		} else if (Consts.domainCode.equals("SUINING")) {
			xmin = Double.valueOf(getString(R.string.xmin_SUINING));
			ymin = Double.valueOf(getString(R.string.ymin_SUINING));
			xmax = Double.valueOf(getString(R.string.xmax_SUINING));
			ymax = Double.valueOf(getString(R.string.ymax_SUINING));
		} else if (Consts.domainCode.equals("YAAN")) {
			xmin = Double.valueOf(getString(R.string.xmin_YAAN));
			ymin = Double.valueOf(getString(R.string.ymin_YAAN));
			xmax = Double.valueOf(getString(R.string.xmax_YAAN));
			ymax = Double.valueOf(getString(R.string.ymax_YAAN));
			scaleLv = 1;
		} else if (Consts.domainCode.equals("YIBIN")) {
			xmin = Double.valueOf(getString(R.string.xmin_YIBIN));
			ymin = Double.valueOf(getString(R.string.ymin_YIBIN));
			xmax = Double.valueOf(getString(R.string.xmax_YIBIN));
			ymax = Double.valueOf(getString(R.string.ymax_YIBIN));
		} else if (Consts.domainCode.equals("ZIGONG")) {
			xmin = Double.valueOf(getString(R.string.xmin_ZIGONG));
			ymin = Double.valueOf(getString(R.string.ymin_ZIGONG));
			xmax = Double.valueOf(getString(R.string.xmax_ZIGONG));
			ymax = Double.valueOf(getString(R.string.ymax_ZIGONG));
			scaleLv = 3;
		} else if (Consts.domainCode.equals("ZIYANG")) {
			xmin = Double.valueOf(getString(R.string.xmin_ZIYANG));
			ymin = Double.valueOf(getString(R.string.ymin_ZIYANG));
			xmax = Double.valueOf(getString(R.string.xmax_ZIYANG));
			ymax = Double.valueOf(getString(R.string.ymax_ZIYANG));
		}

		this.initExtent = new Envelope(xmin, ymin, xmax, ymax);

		double cenx = (xmin + xmax) / 2;
		double ceny = (ymin + ymax) / 2;

		this.initMapPoint = (Point) GeometryEngine.project(new Point(cenx, ceny), SpatialReference.create(4326),
						map.getSpatialReference());
	}

	/**
	 * Routes single taps and one-finger drags by mapTouchMode; the context passed in is the parent
	 * activity, used for the drag confirmation dialog.
	 */
	private class MapTouchListener extends MapOnTouchListener {

		private Context context;

		public MapTouchListener(Context context) {
			super(context, map);
			this.context = context;
		}

		// 点击行为
		public boolean onSingleTap(MotionEvent e) {
			float x = e.getX();
			float y = e.getY();
			// Mode 0 keeps the default tap handling, modes 1 and 2 consume the tap, and mode 3
			// shows the survey callout and then falls through to the default handling.
			switch (mapTouchMode) {
			case 0:
				return super.onSingleTap(e);
			case 1: // 资源添加，在点击位置添加新的资源
				if (map.isLoaded()) {
					addResourse(x, y, true);
				}
				break;
			case 2: // 资源拖动，点击位置＝拖动资源的目标位置
				// 首先得判断所操作的资源是否是激活的拖动对象
				int[] graphicIds = pointGLayer.getGraphicIDs(x, y, 10); // 获取点击处最近的MapGraphic的图形编号
				// A tap within 10 pixels of the drag marker asks to save its position; a tap that
				// hits no graphic moves the marker to the tapped point instead.
				if (graphicIds != null && graphicIds.length > 0) { // 判断是否点到其他MapGraphic
					int gid = graphicIds[0]; // 获取MapGraphic的图形编号
					if (gid == dragGraphicId) {// 是激活的MapGraphic,则选择移动该MapGraphic
						new AlertDialog.Builder(context)
								.setTitle(R.string.btnSave)
								.setMessage(R.string.res_drag_warn)
								.setPositiveButton(R.string.btnConfirm,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// The tapped point, which lay on the marker, is
												// converted to map coordinates and sent with the
												// drag entity's id and table.
												Point mapPt = map
														.toMapPoint(new Point(x, y));
												pd = ProgressDialog.show(root, "处理中",
														"请您稍微等候...", true, true);
												new Thread() {
													public void run() {
														int result = queryResourceSrv
																.resourcePositionUpdate(
																		dragEntityId,
																		dragEntityTable,
																		mapPt.getX(),
																		mapPt.getY());
														Message msg = new Message();
														Bundle b = new Bundle();// 存放数据
														b.putInt("result", result);
														msg.setData(b);

														// 在地图上清除该资源.
														pointGLayer.removeAll();

														updateSuccessMsg = "资源更新成功";
														updateFailMsg = "资源更新失败";
														resourceUpdateHandler
																.sendMessage(msg);
													}
												}.start();
											}
										})
								.setNegativeButton(R.string.btnCancel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// Cancelling removes the drag marker from the map.
												pointGLayer.removeAll();
											}
										}).show();
					}
				} else {
					Point clickPt_ = map.toMapPoint(x, y);
					pointGLayer.updateGraphic(dragGraphicId, clickPt_);
				}
				break;
			case 3: // 地图标绘，点击某点后显示标绘提示
				Point ptMap = map.toMapPoint(x, y);
				mapSurveyX = ptMap.getX();
				mapSurveyY = ptMap.getY();
				map.getCallout().show(ptMap, createMapSurveyView());
				// 继续交给默认处理
			default:
				return super.onSingleTap(e);
			}
			return true;
		}

		/**
		 * In drag mode a drag that starts on the drag marker moves it with the finger and consumes
		 * the event so the map does not pan; any other drag pans as usual.
		 */
		public boolean onDragPointerMove(MotionEvent from, MotionEvent to) {
			if (mapTouchMode == 2 && pointGLayer.getGraphicIDs() != null
					&& pointGLayer.getGraphicIDs().length != 0) {
				// 有MapGraphic可以进行拖动图层
				if (validateDrag(from)) { // 将pointGLayer上的MapGraphic移动
					Point mapPt = map.toMapPoint(to.getX(), to.getY());
					pointGLayer.updateGraphic(dragGraphicId, mapPt);
					return true;
				}
			}
			return super.onDragPointerMove(from, to);
		}

		/**
		 * True only when the nearest graphic within 10 pixels of the drag's start is the drag
		 * marker.
		 */
		private boolean validateDrag(MotionEvent from) { // 判断能否拖动
			int[] gids = pointGLayer.getGraphicIDs(from.getX(), from.getY(), 10);
			return (gids != null && gids.length != 0) && (gids[0] == dragGraphicId);
		}
	}

	/**
	 * 清除地图上的气泡
	 */
	public void clearMapBubble() {
		// Resets selection state as well as the graphics, so setZoomInOrOut no longer re-shows a
		// bubble and location fixes no longer move the my-position bubble.
		isSelectMyPosition = false;
		mySelectionPoint = null;
		map.getCallout().hide();
		lineGLayer.removeAll();
		pointGLayer.removeAll();
		// 地图操作还原.
		mapTouchMode = 0;
	}

	// 定位我的位置
	public void locateMyPosition() {
		// Creates the manager on demand, refreshes the coordinates, redraws the marker and centres
		// at level 10; all three steps use currentX and currentY as set by setLocation.
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			mLocListener = new LocListener();// 实例化定位监听器
		}

		setLocation();
		needZoom = true;
		showMyPositon();
		zoomToMyPosition();
	}

	/**
	 * 激活工具条
	 */
	private void activateResAdd(boolean activate) {
		// 首先获取当前窗口的宽高
		DisplayMetrics dm = new DisplayMetrics();
		// Showing slides the toolbar in from its own width off the left edge over 800 ms, hiding
		// slides it back out; setFillAfter keeps the end position. Hiding also returns taps to
		// normal mode, cancelling a pending tap-to-add.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;

		TranslateAnimation ta = null;

		if (activate) {
			ta = new TranslateAnimation(0 - toolbarW, 0, 0, 0);
			ta.setDuration(800);
			ta.setFillAfter(true);
			toolbar.setVisibility(View.VISIBLE);
			toolbar.startAnimation(ta);
			Toast.makeText(root, "请选择要添加的资源类型", Toast.LENGTH_SHORT).show();
		} else {
			ta = new TranslateAnimation(0, 0 - toolbarW, 0, 0);
			ta.setDuration(800);
			ta.setFillAfter(true);
			toolbar.setVisibility(View.GONE);
			toolbar.startAnimation(ta);

			// 地图操作还原.
			mapTouchMode = 0;
		}
	}

	/**
	 * Stores the resource key, geometry type and label for addResourse, then asks whether to add
	 * at the current position. Confirm refreshes the location and opens the form with currentX and
	 * currentY, provided both exceed 1e-6; cancel switches to mode 1 so the next map tap opens the
	 * form at that point.
	 */
	private void addResOnMap(String dataKey, int gtype, String category) {
		map.getCallout().hide();
		lineGLayer.removeAll();
		this.resAddCategory = category; // 类型
		this.resAddDataKey = dataKey;
		this.resAddGeomType = gtype;

		new AlertDialog.Builder(root)
				.setTitle(R.string.info_title)
				.setMessage(R.string.add_res_local)
				.setPositiveButton(R.string.btnConfirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								setLocation();

								if (currentX < 0.000001
										|| currentY < 0.000001) {
									Toast.makeText(root, "没有定位信息不能进行采集！",
											Toast.LENGTH_SHORT).show();
								} else {
									addResourse((float) currentX,
											(float) currentY, false);
								}
							}
						})
				.setNegativeButton(R.string.btnCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mapTouchMode = 1; // 改为在地图上点选添加资源
								Toast.makeText(root, R.string.addRes,
										Toast.LENGTH_SHORT).show();
							}
						}).show();
	}

	/**
	 * Layer 1 is the dynamic business layer added second in initMap; refreshing it redraws
	 * server-side changes such as an added or moved resource.
	 */
	private void refreshDynamicMap() {
		// 重新加载地图
		ArcGISDynamicMapServiceLayer dynamicMap = (ArcGISDynamicMapServiceLayer) map
				.getLayer(1);
		dynamicMap.refresh();
	}

}
