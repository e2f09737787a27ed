/*
 * Runs the login screen: it checks that both fields are filled, then does the network work on a
 * worker thread. The worker sends the credentials with a hashed device id, fetches the user's
 * permissions and initialises the dictionaries. It hands the outcome to a main-thread Handler
 * through the fields dataRes, permissionRes and initOk. The Handler turns the reply into a status
 * message or, on success, fills the user globals in Consts and opens the main page. onCreate loads
 * system parameters and records the storage path and app version before any login can start.
 */
package gxlu.mobi.act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.LoginSrv;
import gxlu.mobi.srv.SysParamSrv;
import gxlu.mobi.srv.impl.LoginSrvImpl;
import gxlu.mobi.srv.impl.SysParamSrvImpl;
import gxlu.mobi.util.EncryptionByMD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面：用户名、密码加本机标识登录，取得用户权限并初始化字典后进入主界面。
 */
public class LoginPage_Act extends BaseActivity {
	/**
	 * Raw login reply. The worker thread writes it before posting the message, and the Handler
	 * reads it and parses it again.
	 */
	private String dataRes;
	/**
	 * Reset to null at the start of each attempt, and left null unless the login reply counts as
	 * success.
	 */
	private String permissionRes;
	/**
	 * True only when permissions came back and the dictionary initialisation also reported
	 * success.
	 */
	private boolean initOk;
	private SysParamSrv service = new SysParamSrvImpl(LoginPage_Act.this);
	private LoginSrv loginSrv = new LoginSrvImpl(LoginPage_Act.this);
	private EditText edtUsername, edtPassword;
	private TextView loadText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginpage_view);
		edtUsername = (EditText) findViewById(R.id.edtUsername);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		loadText = (TextView) findViewById(R.id.loadText);
		findViewById(R.id.btnDoLogin).setOnClickListener(this);
		findViewById(R.id.btnChangPwd).setOnClickListener(this);
		findViewById(R.id.btnOffline).setOnClickListener(this);

		// 服务器地址先于登录设置
		service.initSysParam();
		// Consts.comeFromIFC is a static that outlives activities, so each new login screen clears
		// it.
		Consts.comeFromIFC = false;
		Consts.sdcardPath = Environment.getExternalStorageDirectory().getPath();
		try {
			// Reads this app's own package. If the lookup throws, the trace is printed and the
			// version fields in Consts keep their earlier values.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			Consts.localVersionName = info.versionName;
			Consts.localVersion = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDoLogin:
			doLogin();
			break;
		case R.id.btnChangPwd:
			// Passes the typed username, possibly empty, and finishes this page. LoginTest shows
			// the change-password page opening a new login page after a successful change.
			Intent intent = new Intent(this, ChangePwd_Act.class);
			intent.putExtra("username", edtUsername.getText().toString());
			startActivity(intent);
			finish();
			break;
		case R.id.btnOffline:
			// There is no finish here, so Back from offline collection returns to this page.
			startActivity(new Intent(this, OfflineCollect_Act.class));
			break;
		}
	}

	private void doLogin() {
		final String username = edtUsername.getText().toString().trim();
		final String password = edtPassword.getText().toString();
		// Only the username is trimmed. A name made of spaces counts as empty, while a password of
		// spaces is sent as typed.
		if (username.length() == 0 || password.length() == 0) {
			loadText.setText("用户名和密码不能为空！");
			return;
		}
		loadText.setText("正在验证用户信息...");
		final String imsi = getIMSI();
		// 登录、取权限、初始化字典都要访问网络，在线程中完成后交给handler
		new Thread() {
			public void run() {
				// The fields persist between taps, so a retry clears the previous attempt's
				// results before the new reply arrives.
				permissionRes = null;
				initOk = false;
				dataRes = loginSrv.login(username, password, imsi);
				try {
					JSONObject jsonObj = new JSONObject(dataRes);
					// A reply counts as success only with a name key and neither msg nor error,
					// the same order of checks the Handler makes. Only then are permissions
					// requested, using the loginname value.
					if (!jsonObj.has("msg") && !jsonObj.has("error") && jsonObj.has("name")) {
						permissionRes = loginSrv.getUserPermission(jsonObj.getString("loginname"));
						// The && skips the dictionary initialisation when the first test fails, so
						// initOk is true only when both steps went through.
						initOk = permissionRes != "" && service.initDictConst();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Posted even after a JSONException, so the Handler runs once per tap and always
				// has a chance to report.
				handler.sendMessage(new Message());
			}
		}.start();
	}

	/**
	 * Created with no Looper while the activity is being constructed, so it is bound to the main
	 * thread and may change views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				JSONObject jsonObj = new JSONObject(dataRes);
				// Checks run in the order msg, error, name. A reply with none of these keys
				// changes nothing, and the verifying text stays on screen.
				if (jsonObj.has("msg")) {
					loadText.setText("从平台获取信息失败,请重试" + jsonObj.getString("msg"));
				} else if (jsonObj.has("error")) {
					loadText.setText("用户名或密码错误,请重试");
				} else if (jsonObj.has("name")) {
					if (permissionRes == "") {
						loadText.setText("未获取到任何用户权限，访问失败！");
						return;
					}
					if (!initOk) {
						loadText.setText(R.string.msgInitEr);
						return;
					}
					// User globals are written only after both checks pass, so a refused login
					// leaves the previous values in Consts.
					Consts.userName = jsonObj.getString("name");
					Consts.userLoginName = jsonObj.getString("loginname");
					// A permission reply that is not an object, or that lacks domaincode, throws
					// here and lands in the catch, which shows the init failure text.
					Consts.userDomainCode = new JSONObject(permissionRes).getString("domaincode");
					// The domain name is looked up by the code just read, in the dictionary stored
					// under Consts.key_spnDomain.
					Consts.userDomainName = service.getSpnTextByValue(Consts.key_spnDomain, Consts.userDomainCode);
					// 全省用户默认打开第一个本地网的地图，可在地图页切换
					Consts.domainCode = Consts.userDomainCode.equalsIgnoreCase("NA")
							? getResources().getStringArray(R.array.domainValue)[0] : Consts.userDomainCode;
					// finish() drops the login page from the back stack, so Back from the main
					// page does not return here.
					startActivity(new Intent(LoginPage_Act.this, MainPageGroup_Act.class));
					finish();
				}
			} catch (JSONException e) {
				loadText.setText("初始化失败，无法访问！");
			}
		}
	};

	/**
	 * 与IfcEntrance_Act相同：SIM卡IMSI的MD5，没有SIM卡时用WIFI的MAC地址。
	 */
	private String getIMSI() {
		// Without a SIM, getSubscriberId returns null and the Wi-Fi MAC address is used instead.
		// If that is also null the result is an empty string rather than a hash; otherwise it is
		// 32 lowercase hex digits.
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		if (imsi == null) {
			WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			imsi = wm.getConnectionInfo().getMacAddress();
		}
		return imsi == null ? "" : EncryptionByMD5.getMD5(imsi);
	}
}
