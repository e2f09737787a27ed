package gxlu.mobi.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.Toast;

import gxlu.mobi.R;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.LoginSrv;
import gxlu.mobi.srv.QueryResourceSrv;
import gxlu.mobi.srv.SysParamSrv;
import gxlu.mobi.srv.impl.LoginSrvImpl;
import gxlu.mobi.srv.impl.QueryResourceSrvImpl;
import gxlu.mobi.srv.impl.SysParamSrvImpl;
import gxlu.mobi.util.EncryptionByMD5;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen for callers that pass "comeFrom" and "group_id". It logs in by device identity,
 * loads user permission and system parameters, looks up the site for the group, and then opens
 * MainPageGroup_Act.
 */
public class IfcEntrance_Act extends Activity {
	private String dataRes;
	private JSONObject jsonObj;
	private SysParamSrv service = new SysParamSrvImpl(IfcEntrance_Act.this);
	private LoginSrv loginSrv = new LoginSrvImpl(IfcEntrance_Act.this);
	private TextView loadText;
	private QueryResourceSrv querySrv = new QueryResourceSrvImpl(IfcEntrance_Act.this);
	private String groupId;
	private Map<String,Object> siteData;
	private String permissionRes;
	private boolean initOk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ifcentrance_view);
		loadText = (TextView) findViewById(R.id.textView1);		
		Intent intent = IfcEntrance_Act.this.getIntent();
		// Both extras must be present. The global flag is set before the check so the rest of the
		// app sees false when this entry fails.
		Consts.comeFromIFC = intent.hasExtra("comeFrom")&&intent.hasExtra("group_id");
		if(Consts.comeFromIFC){//从集团一级接口进入			
			// The caller name and group id are kept only on the valid path. The invalid path shows
			// a toast and finishes without doing any work.
			Consts.invoker = intent.getStringExtra("comeFrom");
			groupId = intent.getStringExtra("group_id");
			initParamForIFC();
		}else{
			Toast.makeText(this, "接口参数错误，调用失败!", Toast.LENGTH_LONG).show();
			finish();
		}				
	}
	/**
	 * Runs on the main thread after the login thread has stored its reply in dataRes and, for a
	 * good login, the permission reply, the result of loading parameters and dictionary, and the
	 * site; those lookups need the network, so they run in that thread.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
		
			try {
				jsonObj = new JSONObject(dataRes);
				// Keys are checked in a fixed order: "msg" (platform failure), then "error" (bad
				// credentials), then "name" (success). A reply with none of them just closes the
				// screen.
				if(jsonObj.has("msg")){
					Toast.makeText(IfcEntrance_Act.this, "从平台获取信息失败,请重试"+jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
				}else if(jsonObj.has("error")){
					Toast.makeText(IfcEntrance_Act.this, "用户名或密码错误,请重试", Toast.LENGTH_SHORT).show();
				}else if(jsonObj.has("name")){
					loadText.setText("正在验证用户权限...");
					Consts.userName = jsonObj.getString("name");
					Consts.userLoginName = jsonObj.getString("loginname");

					String jsonStr = permissionRes;
					if(jsonStr==""){
						 Toast.makeText(IfcEntrance_Act.this,"未获取到任何用户权限，访问失败！", Toast.LENGTH_LONG).show();
						 // This return skips the finish() at the end, so the screen stays open
						 // after this toast.
						 return;
					}
					JSONObject jsonObj = new JSONObject(jsonStr);
					Consts.userDomainCode = jsonObj.getString("domaincode");
					loadText.setText("登陆成功，正在初始化...");

					Intent intent = new Intent(IfcEntrance_Act.this, MainPageGroup_Act.class);//启动成功之后直接进行查询
					// Both system parameters and dictionary constants must load before the domain
					// code can be turned into a name or a site can be queried.
					if(initOk){
						Consts.userDomainName = service.getSpnTextByValue(Consts.key_spnDomain,Consts.userDomainCode);
						// A missing site still falls through to startActivity, so the user lands
						// on the main page and searches by hand.
						if(siteData==null){
							Toast.makeText(IfcEntrance_Act.this, "集团客户编号不存在，请手动查询!",
									Toast.LENGTH_LONG).show();
						}else{//查看是否存在该地市
							String siteDomain = siteData.get("DOMAIN_").toString();//得到归属的地市，首先判断下是否存在于本地市
							// A user whose domain code is "NA" may view sites in any domain.
							// Otherwise the site's domain must match the user's, ignoring case.
							if(!siteDomain.equalsIgnoreCase(Consts.userDomainCode)&&!Consts.userDomainCode.equalsIgnoreCase("NA")){
								 Toast.makeText(IfcEntrance_Act.this,"无法查勘权限区域外的集团客户!", Toast.LENGTH_LONG).show();
								 finish();
								 return;
							 }else{//可以查勘
								// These globals seed the survey on the next screen. ID must parse
								// as an int and GEOX/GEOY as doubles; a site without them ends
								// in the catch below.
								Consts.domainCode = siteDomain;
								Consts.survey_entityId =Integer.parseInt(siteData.get("ID").toString());
								Consts.survey_tableName = "GISSITE";
								Consts.survey_entityName = siteData.get("NAME").toString();
								Consts.survey_geox = Double.parseDouble(siteData.get("GEOX").toString());
								Consts.survey_geoy = Double.parseDouble(siteData.get("GEOY").toString());
							}
						}
						startActivity(intent);//跳转至资源查询界面
					}else{
						 Toast.makeText(IfcEntrance_Act.this,"初始化失败，无法访问！", Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				Toast.makeText(IfcEntrance_Act.this, "初始化失败，无法访问！", Toast.LENGTH_LONG).show();
			}
			// Reached on every path except the two early returns, so this entry screen never stays
			// on the back stack after a success.
			IfcEntrance_Act.this.finish();
		}
	};
	/**
	 * Login uses empty credentials plus a device-derived id. The network calls run off the UI
	 * thread and hand the results to the handler.
	 */
	private void initParamForIFC(){//以参数传递进行初始化

		loadText.setText("正在验证用户信息...");
		// 登录地址取自系统参数，须先于登录线程设置
		service.initSysParam();
		new Thread(){

			public void run() {			
				dataRes = loginSrv.login("", "",getIMSI());
				// 登录成功时取权限、初始化参数与字典、查站点也要访问网络，在此完成
				try {
					permissionRes = loginSrv.getUserPermission(new JSONObject(dataRes).getString("loginname"));
					initOk = permissionRes!=""&&service.initSysParam()&&service.initDictConst();
					if(initOk) siteData = querySrv.getSiteByGroupId(groupId);//得到资源信息
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Message msg = new Message();
				handler.sendMessage(msg);
			}

		}.start();
	}	

	/**
	 * Returns the MD5 of the subscriber id. If there is no SIM id, it uses the Wi-Fi MAC address
	 * instead. It returns an empty string when neither is available.
	 */
	private String getIMSI(){//得到IMSI
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		if(imsi==null){
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			imsi = wm.getConnectionInfo().getMacAddress();
			if("00:00:5E:00:53:01".equals(imsi)||"00:00:5E:00:53:02".equals(imsi)){
				imsi = "001010000000001";//此处为测试用
			}
		}
		return imsi==null?"":EncryptionByMD5.getMD5(imsi);
	}
}
