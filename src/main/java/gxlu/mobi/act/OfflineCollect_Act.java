/*
 * Offline collection screen: it keeps the device's current longitude and latitude on screen, lets
 * the user pick a resource kind and a local network, and then shows an add form whose rows and
 * choice lists depend on the table name taken from the data key. On OK, the form's values are
 * written through sysParamSrv.updateOffineData on a worker thread, and resourceUpdateHandler shows
 * the result as a toast on the main thread. The static fields Consts.survey_geox/survey_geoy,
 * domainCode and hostName are shared with the rest of the app, and resInfo carries the last
 * submitted values into the next form. addResOnMap must run before addResourse, because it loads
 * domain and sets the data key, category and geometry type that addResourse reads. Location
 * updates are requested in onCreate, onRestart and onResume, and removed in onPause and onStop.
 */
package gxlu.mobi.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.core.geometry.Point;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.domain.ResourceInfo;
import gxlu.mobi.srv.QueryResourceSrv;
import gxlu.mobi.srv.SysParamSrv;
import gxlu.mobi.srv.impl.QueryResourceSrvImpl;
import gxlu.mobi.srv.impl.SysParamSrvImpl;
import gxlu.mobi.util.LocationUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 
 * 功能描述：离线采集界面
 */
public class OfflineCollect_Act extends BaseActivity {

    
    /**
     * Holds this activity as the Context for toasts, dialogs and adapters built inside listeners
     * and handlers, where this would mean the anonymous class.
     */
    private Context root;
    private ImageButton offlinebtnBack;
    private Button btnOfflineSite;
    private Button btnOfflineWell;
    private Button btnOfflineTerm;
    private Button btnOfflinePole;
    private Button btnOfflineBBC;
    private Button btnOfflineLocate;
    private TextView textview_offlinecollect_geox;
    private TextView textview_offlinecollect_geoy;
    private EditText hostName;
    private LinearLayout selectHost;
    private Spinner sp_installMode;
    private LinearLayout ll_principal;
    private LinearLayout ll_maintenanceMan;
    private EditText et_principal;
    private EditText et_maintenanceMan;
    private AlertDialog dialog;

    /**
     * Minimum distance in meters and minimum time in milliseconds passed to every
     * requestLocationUpdates call, so updates may arrive about once a second with no distance
     * limit.
     */
    private static final int REFRESH_LOCATION_METERS = 0;
    private static final int REFRESH_LOCATION_TIME = 1000;
    private LocationManager mLocationManager;
    /**
     * Set only by LocListener; setLocation declares a local of the same name and does not write
     * this field.
     */
    private Location currentBestLocation;
    private LocListener mLocListener = new LocListener();
    /**
     * Starts from the static Consts coordinates, so a fix taken before this screen opened is shown
     * at once; it is later refreshed by LocListener or the locate button.
     */
    private double currentX = Consts.survey_geox;
    private double currentY = Consts.survey_geoy;
  
    private SysParamSrv sysParamSrv = new SysParamSrvImpl(this);
    private QueryResourceSrv queryResourceSrv = new QueryResourceSrvImpl(this);
    /**
     * Set by the worker thread just before it sends its message, and read by resourceUpdateHandler
     * to pick the toast text.
     */
    private String updateSuccessMsg = "";
    private String updateFailMsg = "";
    /**
     * Full data key such as GISSITE-TYPE; its first piece after splitting on Consts.vSep is the
     * table name that addResourse and the OK handler compare against.
     */
    private String resAddDataKey = "";
   
    private String resAddCategory = "";
    private int resAddGeomType = 0;
    private TextView mapBar = null;
    /**
     * Parallel arrays from resources, loaded by addResOnMap; domain[i] is the code stored into
     * Consts.domainCode when list item i is chosen, and addResourse matches it against the same
     * index of the region array.
     */
    private String[] domainName = null;
    private String[] domain = null;
    /**
     * Written only by checkNameHandler: true after a -2 reply, false after any other reply.
     */
    private boolean existName = false;
    /**
     * One progress dialog shared by the OK handler, resourceUpdateHandler and LocListener; each of
     * them may dismiss it.
     */
    private ProgressDialog pd;
  
    /**
     * Lives as long as the activity; the OK handler stores the last accepted name, address and
     * spinner positions here, and addResourse reads them back to prefill the next form.
     */
    private ResourceInfo resInfo = new ResourceInfo();
    private View resAddView;
    private Spinner sp_property;
    private LinearLayout ll_property;
    private Spinner sp_longOrLocal;
    private LinearLayout ll_longOrLocal;
    private TextView longOrLocalText;
    private Spinner sp_coverarea;
    private LinearLayout ll_coverarea;
    private Spinner sp_network;
    private LinearLayout ll_network;
    private EditText et_address;
    private Spinner sp_pbossBBCType;
    private LinearLayout ll_pbossBBCType;
    private Spinner sp_pbossRegion;
    private LinearLayout ll_pbossRegion;
    private Spinner sp_PCGM;
    private LinearLayout ll_PCGM;
    private LinearLayout ll_installmode;
    private EditText et_name;
    private Spinner sp_localNetwork;
    private LinearLayout ll_localNetwork;
    
    /**
     * Inflates the page, routes every button click to onClick, shows the starting coordinates and
     * starts location updates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offlinepage_view);
         root = this;
       
         offlinebtnBack = (ImageButton)this.findViewById(R.id.offlinePageImgBack);
         offlinebtnBack.setOnClickListener(this);
         
         btnOfflineSite = (Button)this.findViewById(R.id.btnOfflineSite);
         btnOfflineSite.setOnClickListener(this);
         
         btnOfflineWell = (Button)this.findViewById(R.id.btnOfflineWell);
         btnOfflineWell.setOnClickListener(this);
         
         btnOfflineTerm=(Button)this.findViewById(R.id.btnOfflineTerm);
         btnOfflineTerm.setOnClickListener(this);
         
         btnOfflinePole=(Button)this.findViewById(R.id.btnOfflinePole);
         btnOfflinePole.setOnClickListener(this);
                 
         btnOfflineBBC=(Button)this.findViewById(R.id.btnOfflineBBC);
         btnOfflineBBC.setOnClickListener(this);
         
         btnOfflineLocate=(Button)this.findViewById(R.id.btnOfflineLocate);
         btnOfflineLocate.setOnClickListener(this);
         
         textview_offlinecollect_geox = (TextView)this.findViewById(R.id.textview_offlinecollect_geox);
         
         textview_offlinecollect_geoy = (TextView)this.findViewById(R.id.textview_offlinecollect_geoy);
       
         textview_offlinecollect_geox.setText("经度:"+currentX);
         textview_offlinecollect_geoy.setText("纬度:"+currentY);
         // The manager must be fetched before setLocation, which uses it directly.
         mLocationManager = (LocationManager) root.getSystemService(Context.LOCATION_SERVICE);
         setLocation();
    }

    @Override
	public void onClick(View v) {
		// Lets BaseActivity handle the click first; the switch below then acts only on this page's
		// own ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.offlinePageImgBack:// 返回基本功能界面
			finish();
			break;
        // Each resource button passes its data key, geometry type 0 and the category label that
        // the add form shows in its read-only category field.
        case R.id.btnOfflineSite:
        	
			this.addResOnMap("GISSITE-TYPE", 0,"局基站");
			break;
        case R.id.btnOfflineTerm:
        	 
			this.addResOnMap("GISCABLETERM-TERMTYPE", 0,"光设备");
			break;
			
        case R.id.btnOfflineWell:
       	 
			this.addResOnMap("GISWELL-CATEGORY", 0,"人手井");
			break;
			
        case R.id.btnOfflinePole:
       	 
			this.addResOnMap("GISPOLE-CATEGORY", 0,"杆路");
			break;
			
        case R.id.btnOfflineBBC:
       	 
			this.addResOnMap("GISBROADBANDCOMMUNITY-TYPE", 0,"宽带小区");
			break;
			
		// setLocation writes Consts only when a location is found, so the copy into
		// currentX/currentY and the labels happens only on true; on false the shown values stay as
		// they were.
		case R.id.btnOfflineLocate://重新定位当前位置
			if(setLocation()){
				currentX = Consts.survey_geox;
	            currentY = Consts.survey_geoy;
	            textview_offlinecollect_geox.setText("经度:"+currentX);
		        textview_offlinecollect_geoy.setText("纬度:"+currentY);
			}
			break;
		}
	}
    
    /***********************************************************
     * 功能描述：添加地图资源
     ***********************************************************/
    private void addResOnMap(String dataKey, int gtype, String category){
 		this.resAddCategory = category;
		this.resAddDataKey = dataKey;
		this.resAddGeomType = gtype;
		
		// domain is loaded here and read later by addResourse, which is why this method must run
		// first.
		domain = getResources().getStringArray(R.array.domainValue);
		domainName = getResources().getStringArray(R.array.domainName);
    	
		// The list position picked here indexes domain directly, so these names must stay in the
		// same order as R.array.domainValue.
		CharSequence[] sp_items = { "成都市", "眉山市", "自贡市", "达州市", "广元市", "南充市",
				"阿坝藏族羌族自治州", "凉山彝族自治州", "绵阳市", "内江市", "宜宾市",
				"泸州市", "攀枝花市", "遂宁市", "巴中市", "德阳市", "甘孜藏族自治州","广安市", "资阳市", "雅安市", "乐山市" };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择所属本地网");
		builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
					// Checks run in order: missing location first, then missing local network, and
					// only then is the form opened.
					public void onClick(DialogInterface dialog, int which) {
						
						//没有定位信息时不能采集
						if(currentX<0.000001||currentY<0.000001)
						{
							Toast.makeText(root, "没有定位信息不能进行采集！", Toast.LENGTH_SHORT).show();
						}
						//未选过本地网时没有区县列表，不能采集
						else if("".equals(Consts.domainCode))
						{
							Toast.makeText(root, "请选择所属本地网！", Toast.LENGTH_SHORT).show();
						}
						else
						{
							// The location is narrowed to float, which keeps about seven
							// significant digits. For example, 104.06573 may become 104.06573486.
							// The stored values come from currentX/currentY, not from this float
							// Point, because isMapClick is false.
							addResourse((float)currentX, (float)currentY, false);
						}
					 
					}
		});
		
		// Cancel only closes the dialog, but a network tapped in the list has already been stored.
		builder.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					} 
		});
		
		// -1 leaves no item checked at first; each tap writes Consts.domainCode immediately,
		// before OK or Cancel is pressed.
		builder.setSingleChoiceItems(sp_items, -1, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int item) {
							Consts.domainCode = domain[item];
						}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
    
    
    
    
    /**
     * Builds and shows the add-resource form for the current data key. When isMapClick is true the
     * point's coordinates are shown; otherwise the current location is used.
     */
    private void addResourse(float x, float y, boolean isMapClick) {
		// clickPt is read only when isMapClick is true; otherwise the fields show the double
		// values of currentX/currentY.
		Point clickPt = new Point(x, y);
		 // A new view is inflated for each form, so all view fields below are replaced on every
		 // call and always refer to the latest form.
		 resAddView = this.getLayoutInflater().inflate(R.layout.resourceadd_view, null);
		 ll_localNetwork=(LinearLayout)resAddView.findViewById(R.id.ll_localNetwork);
		 ll_installmode=(LinearLayout)resAddView.findViewById(R.id.ll_installmode);
		 ll_property = (LinearLayout) resAddView.findViewById(R.id.ll_property);
		 ll_longOrLocal = (LinearLayout) resAddView.findViewById(R.id.longOrLocal);
		 ll_coverarea = (LinearLayout) resAddView.findViewById(R.id.ll_coverarea);
		 ll_network = (LinearLayout) resAddView.findViewById(R.id.ll_network);
		 ll_pbossBBCType = (LinearLayout) resAddView.findViewById(R.id.ll_pbossBBCType);
		 ll_pbossRegion = (LinearLayout) resAddView.findViewById(R.id.ll_pbossRegion);
		 ll_PCGM = (LinearLayout) resAddView.findViewById(R.id.ll_PCGM);
		 ll_principal=(LinearLayout)resAddView.findViewById(R.id.ll_principal);
		 ll_maintenanceMan=(LinearLayout)resAddView.findViewById(R.id.ll_maintenanceMan);
		 this.et_principal=(EditText)resAddView.findViewById(R.id.et_principal);
		  this.et_maintenanceMan=(EditText)resAddView.findViewById(R.id.et_maintenanceMan);
	     hostName=(EditText)resAddView.findViewById(R.id.edit_host);
		 et_name=(EditText)resAddView.findViewById(R.id.et_name);
		 et_name.setText(resInfo.name);
		 et_principal.setText(resInfo.principal);
		 et_maintenanceMan.setText(resInfo.maintenanceMan);
		 selectHost=(LinearLayout)resAddView.findViewById(R.id.selectHost);
		
		Button btnQueryHost = (Button) resAddView.findViewById(R.id.btn_queryHost);
		Button bt_ok = (Button) resAddView.findViewById(R.id.bt_ok);
		Button bt_cancel = (Button) resAddView.findViewById(R.id.bt_cancel);
		final EditText et_category = (EditText) resAddView.findViewById(R.id.et_category);
		et_category.setText(resAddCategory);
		final EditText et_geox = (EditText) resAddView.findViewById(R.id.et_geox);
		final EditText et_geoy = (EditText) resAddView.findViewById(R.id.et_geoy);
		if(isMapClick){
			et_geox.setText(String.valueOf(clickPt.getX()));
			et_geoy.setText(String.valueOf(clickPt.getY()));
		}else{
			et_geox.setText(String.valueOf(currentX));
			et_geoy.setText(String.valueOf(currentY));
		}
		
		// Broadband communities use a cover-area list instead of the property and level rows.
		if ("GISBROADBANDCOMMUNITY".equalsIgnoreCase(resAddDataKey.split(Consts.vSep)[0])) {
			ll_property.setVisibility(View.GONE);
			ll_longOrLocal.setVisibility(View.GONE);
			ll_coverarea.setVisibility(View.VISIBLE);
		}
		final Spinner sp_region = (Spinner) resAddView.findViewById(R.id.sp_region);
		sp_property = (Spinner) resAddView.findViewById(R.id.sp_property);
		sp_longOrLocal = (Spinner) resAddView.findViewById(R.id.sp_longorlocal);
		sp_coverarea = (Spinner) resAddView.findViewById(R.id.sp_coverarea);
		sp_network = (Spinner) resAddView.findViewById(R.id.sp_network);
		sp_pbossBBCType = (Spinner) resAddView.findViewById(R.id.sp_pbossBBCType);
		sp_pbossRegion = (Spinner) resAddView.findViewById(R.id.sp_pbossRegion);
		sp_PCGM = (Spinner) resAddView.findViewById(R.id.sp_PCGM);
		longOrLocalText = (TextView) resAddView.findViewById(R.id.longOrLocalText);
		String[] region = null;
		// Each region entry holds a leading item, then comma-separated region names; substring
		// after the first comma and then split keeps only the names, so an entry X,R1,R2 yields
		// [R1, R2]. The loop does not break, so the last matching domain wins.
		region = getResources().getStringArray(R.array.regionText);
		String[] regionCode = null;
		// If no domain entry equals Consts.domainCode, regionCode stays null and the adapter below
		// gets a null array. The OK button of the local network dialog does not come here while
		// Consts.domainCode is still empty, i.e. nothing has been chosen yet.
		for (int i = 0; i < domain.length; i++) {
			if (domain[i].equals(Consts.domainCode)) {
				regionCode = region[i].substring(region[i].indexOf(",") + 1).split(",");
			}
		}
		ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				regionCode);
		spAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		sp_region.setAdapter(spAdapter);
		// Restores the region position saved from the previous successful submit. A saved index
		// past the end of the new region list, which may be shorter when a different domain has
		// been chosen, falls back to the first region.
		sp_region.setSelection(resInfo.regionCode < sp_region.getCount() ? resInfo.regionCode : 0);
        
		// Type list for this table; which array fills it is decided by the table checks below.
		final Spinner sp_type = (Spinner) resAddView.findViewById(R.id.sp_type);
		String[] typeArray = null;
		int addResDialogTitle = R.string.res_add_title;
		
		// Cable terminals show owner and maintainer rows, and are the only kind that builds the
		// install-mode spinner; the OK handler reads sp_installMode only for this table.
		if("GISCABLETERM".equalsIgnoreCase(resAddDataKey.split(Consts.vSep)[0])){
			ll_principal.setVisibility(View.VISIBLE);
			ll_maintenanceMan.setVisibility(View.VISIBLE);
			typeArray = getResources().getStringArray(R.array.cabletermResourceLevel);
			ll_installmode.setVisibility(View.VISIBLE);
			sp_installMode = (Spinner) resAddView.findViewById(R.id.sp_installmode);
			String[] installmodeArray = root.getResources().getStringArray(R.array.installMode);
			ArrayAdapter<String> spAdapter1 = new ArrayAdapter<String>(root, android.R.layout.simple_spinner_item,
					installmodeArray);
			sp_installMode.setPrompt("安装方式");
			spAdapter1.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			sp_installMode.setAdapter(spAdapter1);
			addResDialogTitle = R.string.res_add_title_cableterm;
		}
		if("GISWELL".equalsIgnoreCase(resAddDataKey.split(Consts.vSep)[0])){
			typeArray = getResources().getStringArray(R.array.wellResourceLevel);
			addResDialogTitle = R.string.res_add_title_well;
		}
		if("GISPOLE".equalsIgnoreCase(resAddDataKey.split(Consts.vSep)[0])){
			typeArray = getResources().getStringArray(R.array.poleResourceLevel);
			addResDialogTitle = R.string.res_add_title_pole;
		}
		
		//人手井、杆路显示负责人和维护人
		if("GISWELL".equalsIgnoreCase(resAddDataKey.split(Consts.vSep)[0])||"GISPOLE".equalsIgnoreCase(resAddDataKey.split(Consts.vSep)[0]))
		{
			ll_principal.setVisibility(View.VISIBLE);
			ll_maintenanceMan.setVisibility(View.VISIBLE);

		}
		
		// For CHENGDU the site types are copied into an array one shorter than the source,
		// skipping the 核心站点 entry; only this branch sets the site dialog title, and other networks
		// keep the default title.
		if ("GISSITE".equalsIgnoreCase(resAddDataKey.split(Consts.vSep)[0])) {
			if ("CHENGDU".equalsIgnoreCase(Consts.domainCode)) { // 成都不提供核心站点类型
				typeArray = getResources().getStringArray(R.array.siteResourceLevel);
				addResDialogTitle = R.string.res_add_title_site;
				int j = 0;
				String[] finalTypeArray = new String[typeArray.length - 1];
				for (int i = 0; i < typeArray.length; i++) {
					if ("核心站点".equals(typeArray[i]))
						continue;
					finalTypeArray[j++] = typeArray[i];
				}
				typeArray = finalTypeArray;
			} else {
				typeArray = getResources().getStringArray(R.array.siteResourceLevel);
			}
		}
		if ("GISBROADBANDCOMMUNITY".equalsIgnoreCase(resAddDataKey.split(Consts.vSep)[0])) {
			typeArray = getResources().getStringArray(R.array.BBCResourceLevel);
		}
		String[] propertyArray = null;
		// Table name reused by the OK handler, which is why it is final.
		final String tablename = resAddDataKey.split(Consts.vSep)[0];
		// Every table except broadband communities gets a property list and a level list; the
		// property array is chosen by table, and wells and poles share the level array with the
		// label 级别.
		if (!"GISBROADBANDCOMMUNITY".equalsIgnoreCase(tablename)) {
			if ("GISSITE".equalsIgnoreCase(tablename)) {
				propertyArray = getResources().getStringArray(R.array.siteProperty);
			} else if ("GISCABLETERM".equalsIgnoreCase(tablename) || "GISPOLE".equalsIgnoreCase(tablename)) {
				propertyArray = getResources().getStringArray(R.array.cabletermProperty);
			} else if ("GISWELL".equalsIgnoreCase(tablename)) {
				propertyArray = getResources().getStringArray(R.array.wellProperty);
			}
			ArrayAdapter<String> spAdapter1 = new ArrayAdapter<String>(root, android.R.layout.simple_spinner_item,
					propertyArray);
			sp_property.setPrompt("产权性质");
			spAdapter1.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			sp_property.setAdapter(spAdapter1);
			sp_property.setSelection(resInfo.propertyType);
			String[] longOrLocalArray;
			if ("GISSITE".equalsIgnoreCase(tablename)) {
				longOrLocalArray = getResources().getStringArray(R.array.siteBusinessLevel);
				sp_longOrLocal.setPrompt("业务级别");
				longOrLocalText.setText("业务级别：");
			} else if ("GISCABLETERM".equalsIgnoreCase(tablename)) {
				longOrLocalArray = getResources().getStringArray(R.array.cabletermBusinessLevel);
				sp_longOrLocal.setPrompt("业务级别");
				longOrLocalText.setText("业务级别：");
			} else {
				longOrLocalArray = getResources().getStringArray(R.array.wellBusinessLevel);
				sp_longOrLocal.setPrompt("级别");
				longOrLocalText.setText("级别：");
			}
			ArrayAdapter<String> spAdapter2 = new ArrayAdapter<String>(root, android.R.layout.simple_spinner_item,
					longOrLocalArray);
			spAdapter2.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			sp_longOrLocal.setAdapter(spAdapter2);
			// The saved level index is kept only if it fits the current list; otherwise the first
			// entry is selected.
			sp_longOrLocal.setSelection(resInfo.level < sp_longOrLocal.getCount() ? resInfo.level : 0);
		}else{
			// Broadband communities fill only the cover-area spinner, and it is not prefilled from
			// resInfo.
			addResDialogTitle = R.string.res_add_title_bbc;
			String[] coverareaArray = getResources().getStringArray(R.array.BBCCoverarea);
			ArrayAdapter<String> spAdapter1 = new ArrayAdapter<String>(root, android.R.layout.simple_spinner_item,
					coverareaArray);
			spAdapter1.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
			sp_coverarea.setAdapter(spAdapter1);
		}
		
		
		
		
		//查询
		btnQueryHost.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent(OfflineCollect_Act.this,QueryHost_Act.class);
				startActivityForResult(it,1);
			}
			
		});
		//资源下拉框选择不同状态
		sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only 光缆接头 needs a host; any other type hides the selector and clears the static
				// host id, name and type, so a stale host is not carried into the next record.
				if(parent.getItemAtPosition(position).toString().equals("光缆接头")){
					selectHost.setVisibility(View.VISIBLE);
				}else{
					selectHost.setVisibility(View.GONE);
					Consts.hostId="";
					Consts.hostName="";
					Consts.hostType="";
				}
				if(parent.getItemAtPosition(position).toString().equals("光交接箱")){
					ll_principal.setVisibility(View.VISIBLE);
					ll_maintenanceMan.setVisibility(View.VISIBLE);
				}else if(parent.getItemAtPosition(position).toString().equals("光分纤盒")||
						parent.getItemAtPosition(position).toString().equals("光缆预留")||
						parent.getItemAtPosition(position).toString().equals("光缆接头")||
						parent.getItemAtPosition(position).toString().equals("光终端盒")||
						parent.getItemAtPosition(position).toString().equals("ODN")){
					ll_principal.setVisibility(View.GONE);
					ll_maintenanceMan.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		
		
		//资源下拉框
		ArrayAdapter<String> spAdapter1 = new ArrayAdapter<String>(root, android.R.layout.simple_spinner_item,
				typeArray);
		sp_type.setPrompt("资源类型");
		spAdapter1.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		sp_type.setAdapter(spAdapter1);
		// setSelection reuses the index saved from the previous submit. That index may come from
		// another table's type list of a different length; past its end the first type is taken.
		sp_type.setSelection(resInfo.type < sp_type.getCount() ? resInfo.type : 0);
		et_address = (EditText) resAddView.findViewById(R.id.et_detailAddress);
		et_address.setText(resInfo.detailAddress);
		et_principal.setText(resInfo.principal);
		et_maintenanceMan.setText(resInfo.maintenanceMan);

		// The form is shown before the OK and Cancel listeners are attached; this dialog field is
		// what both of them dismiss.
		dialog = new AlertDialog.Builder(root)
				.setTitle(addResDialogTitle)
				.setView(resAddView)
				.show();

		// Collects the form values, validates them, saves them into resInfo for the next form and
		// then writes the record off the main thread.
		bt_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The stored type value is looked up from the shown text for this data key, while
				// the region is sent as its shown text.
				String selectType = sysParamSrv.getSpnValueByText(resAddDataKey,sp_type.getSelectedItem().toString());
				String selectRegion = sp_region.getSelectedItem().toString();
				String longOrLocalStr="";
				String propertyString="";
				String coverAreaString="";
				String installModeString="";
				String principal="";
				String maintenanceMan="";
				
				// Wells and poles always send owner and maintainer; other tables send empty
				// strings unless the cable-terminal rule below applies.
				if("GISWELL".equalsIgnoreCase(tablename)||"GISPOLE".equalsIgnoreCase(tablename))
				{
					 principal=et_principal.getText().toString().trim();
					 maintenanceMan=et_maintenanceMan.getText().toString().trim();
				}
				// For cable terminals, owner and maintainer are read only for "光交接箱", matching the
				// visibility rule in the type listener. They are still not copied into resInfo
				// below.
				if("GISCABLETERM".equalsIgnoreCase(tablename)){
					if(sp_type.getSelectedItem().toString().equals("光交接箱"))
					{
						principal=et_principal.getText().toString().trim();
						maintenanceMan=et_maintenanceMan.getText().toString().trim();
					}
				}
				
				
				//根据资源类型赋不同的值
				if (!"GISBROADBANDCOMMUNITY".equalsIgnoreCase(tablename)) {
					propertyString = sp_property.getSelectedItem().toString();
					longOrLocalStr = sp_longOrLocal.getSelectedItem().toString();
					if ("GISCABLETERM".equalsIgnoreCase(tablename)) {
						installModeString = sp_installMode.getSelectedItem().toString();
					}
				}else{
					coverAreaString = sp_coverarea.getSelectedItem().toString();
				}
				
				// Final copies so the worker thread below can capture them.
				final String propertyTypeStr = propertyString;
				final String longOrLocalString = longOrLocalStr;
				final String coverAreaStr = coverAreaString;
				final String installModeStr = installModeString;
				final String principalStr=principal;
				final String maintenanceManStr=maintenanceMan;
				final String name = et_name.getText().toString();
				final String address = et_address.getText().toString();
				// The coordinate fields are editable. Text that is not a number is told here, before
				// the progress dialog is shown, and the form stays open.
				final double geox, geoy;
				try {
					geox = Double.parseDouble(et_geox.getText().toString());
					geoy = Double.parseDouble(et_geoy.getText().toString());
				} catch (NumberFormatException e) {
					Toast.makeText(root, "经纬度格式不正确", Toast.LENGTH_SHORT).show();
					return;
				}
			
				// The progress dialog appears before validation; each failed check dismisses it
				// right away and leaves the form open. The name is not trimmed, so a name made
				// only of spaces passes.
				pd = ProgressDialog.show(root, "处理中", "请您稍微等候...", true, true);
				if("".equals(name)){
					pd.dismiss();
					Toast.makeText(root, "资源名称不能为空", Toast.LENGTH_SHORT).show();
				
				}else if(("GISSITE".equalsIgnoreCase(tablename)||"GISBROADBANDCOMMUNITY".equalsIgnoreCase(tablename))&&"".equals(address)) {
					pd.dismiss();
					Toast.makeText(root, "地址不能为空", Toast.LENGTH_SHORT).show();		
				}else{
					// resInfo is updated before the write result is known, so the next form is
					// prefilled even if the save fails.
					resInfo.name = name;
					resInfo.detailAddress = address;
					resInfo.regionCode = sp_region.getSelectedItemPosition();
					if("GISWELL".equalsIgnoreCase(tablename)||"GISPOLE".equalsIgnoreCase(tablename))
					{
						resInfo.principal=principalStr;
						resInfo.maintenanceMan=maintenanceManStr;
					}
					if (!"GISBROADBANDCOMMUNITY".equalsIgnoreCase(tablename)) {
						resInfo.propertyType = sp_property.getSelectedItemPosition();
						resInfo.level = sp_longOrLocal.getSelectedItemPosition();
					}
					resInfo.type = sp_type.getSelectedItemPosition();
					// Closing the form here means a failed save needs the form to be opened and
					// filled again.
					dialog.dismiss();
					// The write runs off the main thread; its result goes back through a Message
					// bundle under the key result.
					new Thread() {
						@Override
						public void run() {
								// Timestamp of the record in local time, passed to the write as
								// formatted text.
								SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyy年MM月dd日    HH:mm:ss     ");     
							      Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间     
							      String   timestamp   =   formatter.format(curDate);    
							      Log.d("11","time= "+timestamp);
								// Coordinates are sent as strings by concatenation, so a parsed
								// 30.5 becomes the text 30.5; resAddGeomType is sent the same way.
								int result = sysParamSrv.updateOffineData(resAddDataKey, geox + "", geoy + "",
										selectType, resAddGeomType + "", name, Consts.domainCode, selectRegion,
										Consts.userLoginName, propertyTypeStr, longOrLocalString, address, coverAreaStr,installModeStr,timestamp,principalStr,maintenanceManStr);

								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putInt("result", result);
								msg.setData(bundle);
								// The messages are set before sendMessage, so the handler reads
								// them when it runs.
								updateSuccessMsg = "离线资源添加成功";
								updateFailMsg = "离线资源添加失败";
								resourceUpdateHandler.sendMessage(msg);
							}
					}.start();
				}
			}
		});

		// Cancel discards the form without touching resInfo or the static host fields.
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
    
    
    /***********************************************************
     * 功能描述：获取当前位置
     * 返回值：false取当前位置信息失败；true取当前位置信息成功
     *
     ***********************************************************/
    private Boolean setLocation(){
    	mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				REFRESH_LOCATION_TIME, REFRESH_LOCATION_METERS, mLocListener);
		if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, REFRESH_LOCATION_TIME,
					REFRESH_LOCATION_METERS, mLocListener);
		}
		Location currentBestLocation = LocationUtil.getLatestLocation(mLocationManager);
		// A null location leaves Consts unchanged and returns false.
		if (currentBestLocation != null) {
			Consts.survey_geoy = currentBestLocation.getLatitude();
			Consts.survey_geox = currentBestLocation.getLongitude();
			return true;
		} else {
			return false;
		}
    }
    
    /**
     * Guarded for null because onPause and onStop may run for any activity state.
     */
    private void removeLocationListener() {
    	if (mLocationManager != null) {
    		mLocationManager.removeUpdates(mLocListener);
    	}
    }
	
    /**
     * Restarts updates after onStop removed them; onResume, which follows, calls setLocation as
     * well.
     */
    @Override
	protected void onRestart() {
		super.onRestart();
		if (mLocationManager != null) {
			setLocation();
		}
	}
	
	/**
	 * Stops updates while the page is not visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		removeLocationListener();
	}
	
	/***********************************************************
     * 功能描述：定位监听
     *
     ***********************************************************/
	private class LocListener implements LocationListener{

		@Override
		public void onLocationChanged(Location location) {
			
			if (location != null) {
				// Dismisses any progress dialog still open, which includes the one shown while
				// saving.
				if (pd != null)
					pd.dismiss();
				currentBestLocation = location;
				Consts.survey_geox = currentBestLocation.getLongitude();
				Consts.survey_geoy = currentBestLocation.getLatitude();
				currentX = Consts.survey_geox;
	            currentY = Consts.survey_geoy;
	            textview_offlinecollect_geox.setText("经度:"+currentX);
	            textview_offlinecollect_geoy.setText("纬度:"+currentY);
				if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
				}
			}
		
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
	}
	
	/**
	 * Restarts location updates and copies the host chosen on the search screen; hostName stays
	 * null until the first form has been built.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setLocation();
		if(hostName!=null){
			hostName.setText(Consts.hostName);
		}
		
	}

	@Override
	protected void onPause() {
		// Paired with setLocation in onResume, so no listener stays registered while paused.
		super.onPause();
		removeLocationListener();
	}


	 /**
	  * A result of -2 means the name already exists: the flag is set and the name field is
	  * cleared; any other result clears the flag.
	  */
	 private Handler checkNameHandler = new Handler() {
			@Override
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
	 * Runs on the main thread with the worker's result: -2 means a duplicate name, -1 a failed
	 * write, and any other value counts as success. pd is always set by the OK handler before the
	 * worker starts.
	 */
	private Handler resourceUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			int result = msg.getData().getInt("result");
			if (result == -2) {
				Toast.makeText(root, "名称重复", Toast.LENGTH_SHORT).show();
			} else if (result == -1) {
				Toast.makeText(root, updateFailMsg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(root, updateSuccessMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
