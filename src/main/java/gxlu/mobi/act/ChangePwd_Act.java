/*
 * Lets a user change their password. onCreate wires the three buttons, attaches a live strength
 * checker to the new-password field and takes the username from the launching intent's extras.
 * Pressing OK validates the three fields, runs ValidatePassword plus the username and eleven-digit
 * checks, then calls updatePwd on a worker thread. The worker stores the server reply in dataRes
 * and posts a message tagged login_flag to processOKhandler. That handler passes it to
 * updateHandler on the main thread, which parses the JSON and either shows the outcome or returns
 * to the login page.
 */
package gxlu.mobi.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import gxlu.mobi.R;
import gxlu.mobi.srv.QueryResourceSrv;
import gxlu.mobi.srv.SysParamSrv;
import gxlu.mobi.srv.impl.QueryResourceSrvImpl;
import gxlu.mobi.srv.impl.SysParamSrvImpl;
import gxlu.mobi.util.ValidatePassword;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwd_Act extends Activity implements View.OnClickListener {

	private Message msg;
	/**
	 * These are tags carried in Message.arg1; updateHandler shows a server "error" text only for
	 * login_flag.
	 */
	private int verify_flag=1;//校验信息
	private int login_flag=2;//登录信息
	private Button bt_ok,bt_clear,bt_cancle;// 定义按钮
	private EditText et_oldpwd, et_newpwd, et_new2pwd;// 密码输入框
	private String dataRes;
	private TextView loadText,pwd_valid;
	private JSONObject jsonObj;
	private ValidTextWatcher validWatcher;// 文本编辑监听
	private String username;//用户名
	private QueryResourceSrv querySrv = new QueryResourceSrvImpl(this);		
	private SysParamSrv service = new SysParamSrvImpl(this);
	Bundle bundle = new Bundle();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.changepwd_view);

		bt_ok = (Button) findViewById(R.id.changepwd_btok);
		bt_ok.setOnClickListener(this);
		bt_cancle = (Button) findViewById(R.id.changepwd_btcancle);
		bt_cancle.setOnClickListener(this);
		bt_clear = (Button) findViewById(R.id.changepwd_btclear);
		bt_clear.setOnClickListener(this);

		et_oldpwd = (EditText) findViewById(R.id.changepwd_etpwd);
		et_newpwd = (EditText) findViewById(R.id.changepwd_etnew);
		et_new2pwd = (EditText) findViewById(R.id.changepwd_etnew2);
		loadText = (TextView) findViewById(R.id.changepwd_loadText);
		pwd_valid = (TextView) findViewById(R.id.changepwd_Valid);
		
		// 实例化文本编辑监听
		validWatcher = new ValidTextWatcher(et_newpwd);
		// 添加文本编辑监听
		et_newpwd.addTextChangedListener(validWatcher);
		
		service.initSysParam();	
		//接收登录信息
		Intent intent = getIntent();
		// Without extras, username stays null and bundle stays the empty instance from its field.
		if (intent.getExtras() != null) { 
			bundle = intent.getExtras();		
			username= bundle.getString("username");
	    } 
	}

	/**
	 * 异步操作Handler，处理服务器返回的密码更新结果
	 */
	private Handler processOKhandler = new Handler() {
		
		public void handleMessage(Message msg) {
			updateHandler(msg.arg1);
		}
	};

	/**
	 * Re-enables the buttons first; only a response containing "isPass" disables OK again and
	 * returns to the login screen.
	 */
	private void updateHandler(int flag) {
		bt_ok.setEnabled(true);
		bt_cancle.setEnabled(true);
		bt_clear.setEnabled(true);
		if (dataRes == null || "".equals(dataRes)) {
			loadText.setText("网络不通，请检查你的网络是否畅通");
			return;
		}

		try {
			System.out.println("dataRes=" + dataRes);
			// Keys are checked in the order msg, error, isPass, and a reply with none of them is
			// treated like no network. An "error" under any tag other than login_flag leaves the
			// status text unchanged.
			jsonObj = new JSONObject(dataRes);
			if (jsonObj.has("msg")) {
				loadText.setText(jsonObj.getString("msg"));
			} else if (jsonObj.has("error")) {
				if(flag==login_flag){
					String error = jsonObj.get("error").toString();
					loadText.setText(error);					
				}				
			}else if(jsonObj.has("isPass")){					
					bt_ok.setEnabled(false);
					loadText.setText("更新成功，返回登陆界面");
					//销毁本页，重建登陆界面
					Intent intent0 = new Intent(this, LoginPage_Act.class);						
					startActivity(intent0);
					finish();
			}else {
				loadText.setText("网络不通，请检查你的网络是否畅通");
			}
		} catch (JSONException e1) {
			msg = new Message();
			msg.arg1 = verify_flag;

			loadText.setText("返回数据格式化错误：" + dataRes);
			e1.printStackTrace();
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepwd_btok:
			// 获取用户输入信息
			final String password_old = et_oldpwd.getText().toString();
			final String password_new = et_newpwd.getText().toString();
			String password_new2 = et_new2pwd.getText().toString();

			// Checks run in order and only the first failure is shown; matching new passwords then
			// go through ValidatePassword.
			if (password_old == null || password_old.equals("")) {
				loadText.setText("原密码不能为空");			
			} else if (password_new == null || password_new.equals("")) {
				loadText.setText("新密码不能为空");				 
			} else if (password_new2 == null || password_new2.equals("")) {
				loadText.setText("确认密码不能为空");				
			} else if (!(password_new == password_new2) && !(password_new.equals(password_new2))) {
				loadText.setText("两次密码输入不相同");				 
			} else {
				ValidatePassword validatePWD = new ValidatePassword();
				validatePWD=validatePWD.getValidatePasswordResult(password_new);
				Boolean bValidate = validatePWD.isbValidate();
				String  sValidate = validatePWD.getsValidate();
				//密码验证规则：密码不能包含用户名、密码不能包含电话号码
				if (bValidate) {					
					// These breaks leave the switch at once, and a rejected password keeps its red
					// status text.
					if (password_new.contains(username)) {
						loadText.setText("密码不能包含用户名");
						loadText.setTextColor(Color.RED);
						break;
					}
					// Rejects any run of eleven consecutive digits anywhere, such as
					// "ab13800000000x"; ten digits pass.
					if (password_new.matches("^.*\\d{11}.*$")) {
						loadText.setText("密码不能包含电话号码");
						loadText.setTextColor(Color.RED);
						break;
					}					
					loadText.setText("正在更新密码...");
					// All three buttons are disabled while the update is in flight and are
					// re-enabled in updateHandler.
					bt_ok.setEnabled(false);
					bt_cancle.setEnabled(false);
					bt_clear.setEnabled(false);
					new Thread() {
						public void run() {
							// dataRes is shared with updateHandler, which reads it after this
							// message arrives.
							dataRes = querySrv.updatePwd(username, password_old, password_new);					
							Log.i("ResultData",dataRes);
							msg = new Message();
							msg.arg1 = login_flag;
							processOKhandler.sendMessage(msg);
						}
					}.start();
					break;
				}else{
					loadText.setText(sValidate);
				}			
			}
			// Every path that starts no update leaves cancel and clear usable.
			bt_cancle.setEnabled(true);
			bt_clear.setEnabled(true);
			break;

		// Clears only the inputs; the status texts stay as they were.
		case R.id.changepwd_btclear:
			et_oldpwd.setText("");
			et_newpwd.setText("");
			et_new2pwd.setText("");
			break;

		case R.id.changepwd_btcancle:
			finish();
			break;
		}
	}
	
	/**
	 * Rates the new password on every edit and writes the verdict into pwd_valid; it does not
	 * block submission.
	 */
	private class ValidTextWatcher implements TextWatcher {
		/** 输入框 **/
		private EditText et_view;

		/***
		 * 构造函数
		 * 
		 * @param et_view 输入框
		 */
		public ValidTextWatcher(EditText et_view) {
			this.et_view = et_view;
		}

		/**
		 * 接口TextWatcher要重写的方法 在开启文本编辑监听后，如果EditText内容改变了就会执行以下的一些代码
		 */

		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}
		
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 获得输入框里的内容
			String et_text = et_view.getText().toString().trim();
			ValidatePassword validatePWD = new ValidatePassword();
			validatePWD=validatePWD.getValidatePasswordResult(et_text);
			Boolean bValidate = validatePWD.isbValidate();
			String  sValidate = validatePWD.getsValidate();
			// Input that passes is still shown in red if it breaks the username or eleven-digit
			// rule; only otherwise is it green and rated strong.
			if (bValidate){
				if (et_text.contains(username)) {	
					pwd_valid.setText("密码不能包含用户名");
					pwd_valid.setTextColor(Color.RED);
				} else if (et_text.matches("^.*\\d{11}.*$")) {
					pwd_valid.setText("密码不能包含电话号码");
					pwd_valid.setTextColor(Color.RED);
				} else {
					pwd_valid.setText("密码强度：强");
					pwd_valid.setTextColor(Color.GREEN);
				
				}
			} else {
			/* 密码强度规则 */
			if (et_text.matches("[0-9]+"))
			{//全数字 则弱
				pwd_valid.setText("密码强度：弱");
			}else if (et_text.matches("^[0-9|a-z|A-Z]{2,18}$"))
			{//数字+字母 则弱
				pwd_valid.setText("密码强度：弱");
			}else if (et_text.matches("^(?=.*[a-zA-Z])(?=.*\\d)(?=.*[~!@#$%^&*()_+`\\-={}:\";'<>?,.\\/]).{8,18}")){
				pwd_valid.setText(sValidate); 	//数字 + 字母 + 特殊字符
			}else if (et_text.matches("^(?=.*[a-zA-Z])(?=.*[~!@#$%^&*()_+`\\-={}:\";'<>?,.\\/]).{2,18}"))
			{//字母+特殊字符 则中:无数字
			pwd_valid.setText("密码强度：中");
			}else if (et_text.matches("^(?=.*\\d)(?=.*[~!@#$%^&*()_+`\\-={}:\";'<>?,.\\/]).{2,18}"))
			{//数字+特殊字符 则中:无字母
			pwd_valid.setText("密码强度：中");
			}else {
				pwd_valid.setText(sValidate);	//未描述规则
				}
			
			// Every rejected case ends in red.
			pwd_valid.setTextColor(Color.RED);
			}
		}
		public void afterTextChanged(Editable s) {
		}
	}
	
	
}
