/*
 * Settings screen for the server addresses and the local cache. onCreate fills three text fields
 * from the global addresses in Consts and routes every button to onClick. The update-system,
 * update-dictionary and clear-cache buttons record their id and prompt in fields and then show one
 * shared dialog, whose confirm handler switches on the recorded id, so those fields must be set
 * before showDialog. The show-cache and init buttons act at once, and back replaces the group
 * container's content with the main menu.
 */
package gxlu.mobi.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.SysParamSrv;
import gxlu.mobi.srv.impl.SysParamSrvImpl;
import gxlu.mobi.util.CommonUtils;

public class SetupParam_Act extends BaseActivity {
	//对话框ID
	static final int DIALOG_PAUSED_ID = 0;
	/**
	 * These three buttons, like btnBack, are kept as fields; the other buttons are wired in
	 * onCreate and not stored.
	 */
	private Button btnBack, btnUpdateSys, btnUpdateDict;
	private EditText edtSetSrvIP, edtSetMapSrvIP, edtSetBizMapSrvIP;
	private Context root;
	private SysParamSrv service = null;
	/**
	 * Zero until a confirming button is pressed; it is read when the user confirms, not when the
	 * dialog is built.
	 */
	private int curBtnId = 0;
	/**
	 * Read only when the dialog is first created, since managed dialogs are built once per id and
	 * then reused.
	 */
	private String doTip = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setupparam_view);
		// Unlike the survey screen, this activity is its own dialog context.
		root = this;
		service = new SysParamSrvImpl(root);
		
		//为页面的按钮和文本框等控件设置变量
		btnUpdateSys = (Button)findViewById(R.id.btnUpdateSys);
		btnUpdateDict = (Button)findViewById(R.id.btnUpdateDict);
		edtSetSrvIP = (EditText)findViewById(R.id.edtSetSrvIP);
		edtSetMapSrvIP = (EditText)findViewById(R.id.edtSetMapSrvIP);
		edtSetBizMapSrvIP = (EditText)findViewById(R.id.edtSetBizMapSrvIP);
		// The fields start with the current global addresses.
		edtSetSrvIP.setText(Consts.srvIP);
		edtSetMapSrvIP.setText(Consts.srvMapIP);
		edtSetBizMapSrvIP.setText(Consts.srvBizMapIP);
		
		//为Button添加单击事件
		btnUpdateSys.setOnClickListener(this);
		btnUpdateDict.setOnClickListener(this);
		
		//清空缓存和查看缓存按钮
		Button btnClearSqlite = (Button) findViewById(R.id.btnClearSqlite);
		Button btnShowSqlite = (Button) findViewById(R.id.btnShowSqlite);
		btnClearSqlite.setOnClickListener(this);
		btnShowSqlite.setOnClickListener(this);

		//初始化数据字典缓存
		Button btnInitDict = (Button) findViewById(R.id.btnInitDict);
		btnInitDict.setOnClickListener(this);
		
		//返回按钮
		btnBack = (Button) findViewById(R.id.btnParamBack);
		btnBack.setOnClickListener(this);
	}

	/**
	 * 单击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.btnParamBack: {
			// Clears the whole container before starting the main menu under "Module1" with
			// CLEAR_TOP.
			MainMenuGroup_Act.container.removeAllViews();
			Intent spp = new Intent(this, MainMenu_Act.class);
			View view = MainMenuGroup_Act.group.getLocalActivityManager().startActivity("Module1", spp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
            MainMenuGroup_Act.container.addView(view);
			break;
		}
		//更新应用系统参数
		case R.id.btnUpdateSys: {
			this.doTip = getString(R.string.msgDoConfirm);
			this.curBtnId = R.id.btnUpdateSys;
			showDialog(DIALOG_PAUSED_ID);
			break;
		}
		//更新数据字典
		case R.id.btnUpdateDict: {
			this.doTip = getString(R.string.msgDoConfirm);
			this.curBtnId = R.id.btnUpdateDict;
			showDialog(DIALOG_PAUSED_ID);
			break;
		}
		//查看缓存
		case R.id.btnShowSqlite: {
            //显示缓存表中的数据
			CommonUtils.showAlertDlg(root, service.showSqlite());
			break;
		}
		//清空缓存
		case R.id.btnClearSqlite: {
			this.doTip = getString(R.string.msgDoConfirm);
			this.curBtnId = R.id.btnClearSqlite;
			showDialog(DIALOG_PAUSED_ID);
			break;
		}
		//初始化数据字典
		case R.id.btnInitDict: {
			// A false or failed init shows the msgInitEr toast; success shows nothing.
			if (!doInit())
				Toast.makeText(root, R.string.msgInitEr, Toast.LENGTH_LONG).show();
			break;
		}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bd) {
		AlertDialog.Builder builder = new AlertDialog.Builder(root);
		builder.setMessage(this.doTip)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.btnConfirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								switch (curBtnId) {
									case R.id.btnUpdateSys:
										//设置页面文本框
										edtSetSrvIP = (EditText) findViewById(R.id.edtSetSrvIP);
										edtSetMapSrvIP = (EditText) findViewById(R.id.edtSetMapSrvIP);
										edtSetBizMapSrvIP = (EditText) findViewById(R.id.edtSetBizMapSrvIP);
										//设置对象值
										String srvIP = edtSetSrvIP.getText().toString();
										String mapSrvIP = edtSetMapSrvIP.getText().toString();
										String bizSrvIP = edtSetBizMapSrvIP.getText().toString();
										// Passes the three texts exactly as typed, with no
										// trimming.
										service.updateSysParam(
												srvIP,
												mapSrvIP,
												bizSrvIP);
										break;
				
									case R.id.btnUpdateDict:
										//更新数据字典
										service.updateDictConst();
										break;
				
									case R.id.btnClearSqlite:
										//本地缓存数据清除
										service.clearSqlite();
										break;
								}
							}
						})
				.setNegativeButton(getString(R.string.btnCancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cancel leaves every setting and the cache unchanged.
								dialog.cancel();
							}
						});
		return builder.create();
	}

	/**
	 * Returns false if either init step fails or throws. If the first step fails, the second does
	 * not run.
	 */
	public Boolean doInit() {
		// Starts false so that an exception from either step yields false.
		Boolean res = false;
		try {
			//将所有系统参数及数据字典进行初始化，都成功才设置标识
			res = service.initSysParam() && service.initDictConst();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		//用全局变量刷新页面文本框
		this.edtSetSrvIP.setText(Consts.srvIP);
		this.edtSetMapSrvIP.setText(Consts.srvMapIP);
		this.edtSetBizMapSrvIP.setText(Consts.srvBizMapIP);
		return res;
	}
}
