/*
 * Static helpers shared by the app's screens: alert dialogs, keyboard toggling, joining and
 * splitting string arrays on Consts.dSep, local map tile paths, free storage space, attribute list
 * views, and relation menus and layer indices keyed by table name. The fault-report and
 * force-delete dialogs share the static context, queryResourceSrv and pd fields. Each runs its
 * service call on a new thread and posts the outcome to submitFaultHandler, which dismisses pd and
 * shows a toast on context. A later dialog therefore replaces the progress dialog and Context the
 * handler will use. showAttributePage and removeAttributePage keep Consts.groupViews in step with
 * the children of MainPageGroup_Act.container that follow index 0.
 */
package gxlu.mobi.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import gxlu.mobi.R;
import gxlu.mobi.act.MainPageGroup_Act;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.srv.QueryResourceSrv;
import gxlu.mobi.srv.impl.QueryResourceSrvImpl;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonUtils {
	/**
	 * Holds the dialog most recently built by showAlertDlg, so closeAlertDlg can dismiss it later;
	 * it is null until the first showAlertDlg call.
	 */
	private static AlertDialog alertDialog;
	static Context context;
	static QueryResourceSrv queryResourceSrv;
	static ProgressDialog pd;

	public static void showAlertDlg(Context context, String msg) {
		alertDialog = new AlertDialog.Builder(context).setMessage(msg).create();
		alertDialog.show();

	}

	/**
	 * Dismisses only the latest dialog from showAlertDlg; calling this before any showAlertDlg
	 * throws NullPointerException because alertDialog is still null.
	 */
	public static void closeAlertDlg() {
		alertDialog.dismiss();
	}

	public static void hideKeyBoard(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current keyboard state rather than forcing it hidden, so the
		// effect depends on whether the keyboard is showing when this runs.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Prefixes every element with the separator and then drops the first character. With a
	 * separator of "," the input {"a","b"} builds ",a,b" and returns "a,b". An empty array leaves
	 * str as "", and substring(1, 0) then throws StringIndexOutOfBoundsException.
	 */
	public static String getStrFromStrArray(String[] strArray) {
		String str = "";
		for (int i = 0; i < strArray.length; i++) {
			str += Consts.dSep + strArray[i];
		}
		return str.substring(1, str.length());
	}

	/**
	 * String.split treats Consts.dSep as a regular expression and drops trailing empty strings, so
	 * this reverses getStrFromStrArray only when neither condition changes the pieces.
	 */
	public static String[] getStrArrayFromStr(String str) {
		return str.split(Consts.dSep);
	}

	/**
	 * Copies str1 into the front of the result and str2 directly after it; the result length is
	 * the sum of both lengths, and a null argument throws NullPointerException.
	 */
	public static String[] appendStrAry(String[] str1, String[] str2) {
		String[] result = new String[str1.length + str2.length];
		int i;
		for (i = 0; i < str1.length; i++)
			result[i] = str1[i];
		for (i = 0; i < str2.length; i++)
			result[str1.length + i] = str2[i];
		return result;
	}

	/**
	 * isInPhone is unboxed, so passing null throws NullPointerException; false prefixes the fixed
	 * literal string in the else branch to the map path, unchanged.
	 */
	public static String getMapUrl(String domainCode, Boolean isInPhone) {
		String url = CommonUtils.getMapPath(domainCode);
		if (isInPhone)
			url = Consts.sdcardPath + url;
		else
			url = "外部卡路径" + url;

		return url;
	}

	public static String getMapPath(String domaincode) {
		return "/mobicollect" + CommonUtils.getMapSrvName(domaincode);
	}

	/**
	 * Takes the path segment right after "/arcgis/rest/services/" in Consts.srvMapIP; e.g.
	 * ".../arcgis/rest/services/Base/MapServer" yields "Base". That name and domaincode then
	 * replace the tokens servicename and domaincode in the Consts.maplocalTiles template. If
	 * srvMapIP lacks that marker, index [1] throws ArrayIndexOutOfBoundsException.
	 */
	public static String getMapSrvName(String domaincode) {
		String servicename = Consts.srvMapIP.split("/arcgis/rest/services/")[1]
				.split("/")[0];
		return Consts.maplocalTiles.replace("servicename", servicename)
				.replace("domaincode", domaincode);
	}

	/**
	 * Returns free megabytes at the given path. Holding block count and block size as doubles
	 * keeps their product from overflowing int on large cards. Example: 1000 blocks × 4096 bytes =
	 * 4,096,000 bytes ≈ 3.906 MB, which getRound turns into 3.
	 */
	public static int getRestInfo(String pathInCard) {
		StatFs statFs = new StatFs(pathInCard);
		double blockSize = statFs.getBlockSize();// Byte
		double availableBlocks = statFs.getAvailableBlocks();
		double restSize = (availableBlocks * blockSize) / 1024 / 1024;
		return getRound(restSize);
	}

	/**
	 * 保留两位小数后返回其整数部分
	 */
	public static int getRound(double num) {
		// Rounds half-up to two decimals before intValue drops the fraction, so values just below
		// a whole number round up. For example, 3.995 becomes 4.00 and then 4, while 3.994 becomes
		// 3.99 and then 3.
		BigDecimal b = new BigDecimal(num);
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).intValue();
	}

	/**
	 * Picks a pair of string resources for the table: display labels and the data keys at the same
	 * positions. Unknown table names return an empty ListView with no adapter. columnArray must be
	 * at least as long as textArray, or indexing it throws.
	 */
	public static View createInfoView(Map<String, Object> data, Context context,
			String tablename) {
		ListView list = new ListView(context);
		Resources res = context.getResources();
		String[] textArray;
		String[] columnArray;
		if ("GISROOM".equalsIgnoreCase(tablename)) {
			textArray = res.getStringArray(R.array.room_show_text);
			columnArray = res.getStringArray(R.array.room_show_column);
		} else if ("GISSITE".equalsIgnoreCase(tablename)) {
			textArray = res.getStringArray(R.array.site_show_text);
			columnArray = res.getStringArray(R.array.site_show_column);
		} else if ("GISCABLETERM".equalsIgnoreCase(tablename)) {
			textArray = res.getStringArray(R.array.cableterm_show_text);
			columnArray = res.getStringArray(R.array.cableterm_show_column);
		} else if ("GISDUCTSEG".equalsIgnoreCase(tablename)) {
			textArray = res.getStringArray(R.array.ductseg_show_text);
			columnArray = res.getStringArray(R.array.ductseg_show_column);
		} else if ("GISDUCT".equalsIgnoreCase(tablename)) {
			textArray = res.getStringArray(R.array.duct_show_text);
			columnArray = res.getStringArray(R.array.duct_show_column);
		} else if ("GISCABLESECTION".equalsIgnoreCase(tablename)) {
			textArray = res.getStringArray(R.array.cablesection_show_text);
			columnArray = res.getStringArray(R.array.cablesection_show_column);
		} else if ("GISWELL".equalsIgnoreCase(tablename)) {
			textArray = res.getStringArray(R.array.well_show_text);
			columnArray = res.getStringArray(R.array.well_show_column);
		} else if ("GISPOLE".equalsIgnoreCase(tablename)) {
			textArray = res.getStringArray(R.array.pole_show_text);
			columnArray = res.getStringArray(R.array.pole_show_column);
		} else if ("GISSLINGSEG".equalsIgnoreCase(tablename)) {
			textArray = res.getStringArray(R.array.slingseg_show_text);
			columnArray = res.getStringArray(R.array.slingseg_show_column);
		} else if ("GISVCONNECT".equalsIgnoreCase(tablename)) {
			textArray = res.getStringArray(R.array.vconnect_show_text);
			columnArray = res.getStringArray(R.array.vconnect_show_column);
		} else if ("GISFIBER".equalsIgnoreCase(tablename)) {
			textArray = res.getStringArray(R.array.fiber_show_text);
			columnArray = res.getStringArray(R.array.fiber_show_column);
		} else if ("GISCABLE".equalsIgnoreCase(tablename)) {
			textArray = res.getStringArray(R.array.cable_show_text);
			columnArray = res.getStringArray(R.array.cable_show_column);
		} else if ("MYPOSITION".equalsIgnoreCase(tablename)) {
			textArray = res.getStringArray(R.array.myposition_show_text);
			columnArray = res.getStringArray(R.array.myposition_show_column);
		} else {
			return list;
		}
		List<String> details = new ArrayList<String>();
		for (int i = 0; i < textArray.length; i++) {
			String txt = textArray[i];
			String column = columnArray[i];
			// Only columns present as keys in data produce a row; a key mapped to null still shows
			// its label with an empty value.
			if (data.containsKey(column)) {
				String value = "";
				if (data.get(column) != null)
					value = data.get(column).toString();
				String detail = txt + " : " + value;
				details.add(detail);
			}
		}
		list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Each row is a "label : value" string, shown through the querylist_item_1 layout in
		// resource-array order.
		list.setAdapter(new ArrayAdapter<String>(context,
				R.layout.querylist_item_1, details.toArray(new String[details
						.size()])));
		return list;
	}

	/**
	 * The static context is set to ctx before any view is built, so the editor, dialog, progress
	 * dialog and the handler's toast all use the caller's Context. The report text is read from
	 * faultView only when the positive button is pressed.
	 */
	public static void submitFaultLog(Context ctx, final long entityId,
			final String entityName, final String entityTable,
			final String creator, String hint) {
		if (queryResourceSrv == null)
			queryResourceSrv = new QueryResourceSrvImpl(context);
		context = ctx;
		final EditText faultView = new EditText(context);
		faultView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		faultView.setGravity(Gravity.TOP | Gravity.LEFT);
		faultView.setSingleLine(false);
		faultView.setHorizontallyScrolling(false);
		faultView.setMinLines(4);
		faultView.setHint(hint);
		new AlertDialog.Builder(context)
				.setTitle("问题反馈")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setView(faultView)
				.setPositiveButton("提交",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Shows an indeterminate, cancelable progress dialog in the static
								// pd; submitFaultHandler dismisses it when the result arrives.
								pd = ProgressDialog.show(context, "处理中",
										"正在提交数据...", true, true);
								// The service call runs off the UI thread, and its String result
								// travels back under the Bundle key "result". The Handler bound to
								// the class handles it there.
								new Thread() {

									@Override
									public void run() {
										String result = queryResourceSrv
												.submitFaultLog(
														entityId,
														entityTable,
														entityName,
														faultView.getText()
																.toString(),
														Consts.userName);
										Message msg = new Message();
										Bundle b = new Bundle();
										b.putString("result", result);
										msg.setData(b);
										submitFaultHandler.sendMessage(msg);
									}
								}.start();
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * The Handler is created without a Looper argument, so it binds to the thread that first loads
	 * CommonUtils. handleMessage touches pd and shows toasts, which relies on that thread being
	 * the main thread.
	 */
	static Handler submitFaultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			String result = msg.getData().getString("result");
			String toastStr;
			// Only "FAIL" and "FAULT" (case-insensitive) count as errors. Any other result,
			// including null or an empty string, shows the success toast.
			if ("FAIL".equalsIgnoreCase(result))
				toastStr = "后台数据提交失败！";
			else if ("FAULT".equalsIgnoreCase(result))
				toastStr = "无法连接后台服务器，请检查网络是否通畅！";
			else
				toastStr = "提交成功";
			Toast.makeText(context, toastStr, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Confirmation for a cascading forced delete that reuses the fault-report flow. A null or
	 * empty hint is replaced by a fixed warning text. Pressing the negative button opens
	 * submitFaultLog for the same entity instead of simply closing.
	 */
	public static void forceDelDialog(Context ctx, final long entityId,
			final String entityName, final String entityTable,
			final String creator, String hint) {
		if (queryResourceSrv == null)
			queryResourceSrv = new QueryResourceSrvImpl(context);
		if (hint == null || hint.equals(""))
			hint = "基站、光缆段数据提供一键删除功能，一键删除是强制删除，会关联删除下属资源，比较耗时，请慎用,是否要一键强制删除!";

		context = ctx;
		final EditText faultView = new EditText(context);
		faultView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		faultView.setGravity(Gravity.TOP | Gravity.LEFT);
		faultView.setSingleLine(false);
		faultView.setHorizontallyScrolling(false);
		faultView.setMinLines(4);
		faultView.setHint(hint);
		new AlertDialog.Builder(context)
				.setTitle("一键删除")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setView(faultView)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pd = ProgressDialog.show(context, "处理中", "正在处理数据...",
								true, true);
						new Thread() {
							@Override
							public void run() {
								// forceDel returns an int. 0 is reported as "FAIL" and any other
								// value as an empty string, which the shared handler shows as
								// success; this path never produces "FAULT".
								int result = queryResourceSrv.forceDel(entityId,
										entityTable, entityName, faultView.getText().toString(),
										Consts.userName);
								Message msg = new Message();
								Bundle b = new Bundle();
								String restr = "";
								if (result == 0)
									restr = "FAIL";
								b.putString("result", restr);
								msg.setData(b);
								submitFaultHandler.sendMessage(msg);
							}
						}.start();
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {	
						submitFaultLog(ctx,entityId, entityName, entityTable,
								creator, "资源存在关联，无法删除，请在此填写问题反馈");
								
					}
				}).show();
	}

	/**
	 * Drops everything up to and including the first underscore; with no underscore, indexOf gives
	 * -1, so the whole name is kept. Example: "X_GISSITE" becomes "GISSITE". Each menu entry is a
	 * map with a "title" and the "tablename" of a related table. Names that match no branch return
	 * an empty list.
	 */
	public static List<Map<String, String>> buildMenu(String tablename) {
		List<Map<String, String>> functions = new ArrayList<Map<String, String>>();
		String name = tablename.substring(tablename.indexOf("_") + 1);
		if (name.equalsIgnoreCase("GISSITE")) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("title", "机房信息");
			map1.put("tablename", "GISROOM");
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("title", "设备信息");
			map2.put("tablename", "GISCABLETERM");
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("title", "管道信息");
			map3.put("tablename", "GISDUCTSEG");
			functions.add(map1);
			functions.add(map2);
			functions.add(map3);
		} else if (name.indexOf("17") > 0) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("title", "机房信息");
			map1.put("tablename", "GISROOM");
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("title", "设备信息");
			map2.put("tablename", "GISCABLETERM");
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("title", "管道信息");
			map3.put("tablename", "GISDUCTSEG");
			Map<String, String> map4 = new HashMap<String, String>();
			map4.put("title", "端口信息");
			map4.put("tablename", "VIEW");
			functions.add(map1);
			functions.add(map2);
			functions.add(map3);
			functions.add(map4);
		} else if (name.equalsIgnoreCase("GISCABLETERM")) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("title", "端子信息");
			map1.put("tablename", "GISODFCONNECTOR");
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("title", "光缆段信息");
			map2.put("tablename", "GISCABLESECTION");
			functions.add(map1);
			functions.add(map2);
		} else if (name.equalsIgnoreCase("GISODFCONNECTOR")) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("title", "跳接信息");
			map1.put("tablename", "GISODFCONNECTOR");
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("title", "成端信息");
			map2.put("tablename", "GISFIBER");
			functions.add(map1);
			functions.add(map2);
		} else if (name.equalsIgnoreCase("GISWELL")) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("title", "管道信息");
			map1.put("tablename", "GISDUCTSEG");
			functions.add(map1);
		} else if (name.equalsIgnoreCase("GISPOLE")) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("title", "吊线信息");
			map1.put("tablename", "GISSLINGSEG");
			functions.add(map1);
		} else if (name.equalsIgnoreCase("GISDUCTSEG")) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("title", "承载信息");
			map1.put("tablename", "GISCABLESECTION");
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("title", "管孔信息");
			map2.put("tablename", "GISDUCT");
			functions.add(map1);
			functions.add(map2);
		} else if (name.equalsIgnoreCase("GISSLINGSEG")) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("title", "承载信息");
			map1.put("tablename", "GISCABLESECTION");
			functions.add(map1);
		} else if (name.equalsIgnoreCase("GISCABLESECTION")) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("title", "纤芯信息");
			map1.put("tablename", "GISFIBER");
			functions.add(map1);
		} else if (name.equalsIgnoreCase("GISVCONNECT")) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("title", "承载信息");
			map1.put("tablename", "GISCABLESECTION");
			functions.add(map1);
		} else if (name.equalsIgnoreCase("GISCABLE")) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("title", "光缆段信息");
			map1.put("tablename", "GISCABLESECTION");
			functions.add(map1);
		} else if (name.equalsIgnoreCase("GISROOM")) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("title", "设备信息");
			map1.put("tablename", "GISCABLETERM");
			functions.add(map1);
		} else if (name.equalsIgnoreCase("GISBROADBANDCOMMUNITY")) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("title", "覆盖范围");
			map1.put("tablename", "GISCOVERAREA");
			functions.add(map1);
		}
		return functions;
	}

	/**
	 * Uses the same prefix stripping as buildMenu and returns the layer index as a string,
	 * defaulting to "-1". The site, cable and cable-section branches call type.equals, so a null
	 * type throws there. Example: ("A_GISCABLE", "2") returns "27"; an unlisted type within a
	 * branch leaves "-1".
	 */
	public static String getLayerIdByTablename(String tablename, String type) {
		String name = tablename.substring(tablename.indexOf("_") + 1);
		String layerIdx = "-1";
		if (name.equalsIgnoreCase("GISSITE")) {
			if (type.equals("0"))
				layerIdx = "1";
			else if (type.equals("1"))
				layerIdx = "2";
			else if (type.equals("2"))
				layerIdx = "3";
			else if (type.equals("3"))
				layerIdx = "4";
			else if (type.equals("7"))
				layerIdx = "5";
			else if (type.equals("16"))
				layerIdx = "7";
			else if (type.equals("17"))
				layerIdx = "6";

		} else if (name.equalsIgnoreCase("GISCABLETERM")) {
			layerIdx = "13";
		} else if (name.equalsIgnoreCase("GISWELL")) {
			layerIdx = "11";
		} else if (name.equalsIgnoreCase("GISPOLE")) {
			layerIdx = "12";
		} else if (name.equalsIgnoreCase("GISCABLE")) {
			if (type.equals("0"))
				layerIdx = "25";
			else if (type.equals("1"))
				layerIdx = "26";
			else if (type.equals("2"))
				layerIdx = "27";
			else if (type.equals("3"))
				layerIdx = "28";
			else if (type.equals("4"))
				layerIdx = "29";
			else if (type.equals("9"))
				layerIdx = "-1";
		} else if (name.equalsIgnoreCase("GISCABLESECTION")) {
			if (type.equals("0"))
				layerIdx = "19";
			else if (type.equals("1"))
				layerIdx = "20";
			else if (type.equals("2"))
				layerIdx = "21";
			else if (type.equals("3"))
				layerIdx = "22";
			else if (type.equals("4"))
				layerIdx = "23";
		} else if (name.equalsIgnoreCase("GISDUCTSEG")) {
			layerIdx = "15";
		} else if (name.equalsIgnoreCase("GISSLINGSEG")) {
			layerIdx = "16";
		} else if (name.equalsIgnoreCase("GISVCONNECT")) {
			layerIdx = "17";
		} else if (name.equalsIgnoreCase("GISBROADBANDCOMMUNITY")) {
			layerIdx = "8";
		} else if (name.equalsIgnoreCase("GISCOVERAREA")) {
			layerIdx = "9";
		}
		return layerIdx;
	}

	/**
	 * Starts the intent in the group's local activity manager under the fixed id "Module2" with
	 * FLAG_ACTIVITY_CLEAR_TOP. Its decor view is pushed onto Consts.groupViews and added to the
	 * container with the slide-in animation, one stack entry per call.
	 */
	public static void showAttributePage(Context context, Intent intent) {
		View view = MainPageGroup_Act.group.getLocalActivityManager()
				.startActivity("Module2", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		Consts.groupViews.add(view);
		Animation sliderAnim = AnimationUtils.loadAnimation(context,
				R.anim.page_slide_in);
		view.startAnimation(sliderAnim);
		MainPageGroup_Act.container.addView(view);
	}

	/**
	 * With removeAll, removes the container children from index 1 for groupViews.size() views,
	 * which keeps child 0 as the base page. Otherwise it pops only the last pushed view; doing
	 * that on an empty stack throws from get(-1).
	 */
	public static void removeAttributePage(Context context, boolean removeAll) {
		if (removeAll) {
			MainPageGroup_Act.container.removeViews(1,
					Consts.groupViews.size());
			Consts.groupViews.clear();
		} else {
			View lastview = Consts.groupViews.get(Consts.groupViews.size() - 1);
			Consts.groupViews.remove(Consts.groupViews.size() - 1);

			MainPageGroup_Act.container.removeView(lastview);
		}
		// Attribute data is cleared only once no attribute page remains.
		if (Consts.groupViews.size() == 0) {
			Consts.attributeData = null;
			Consts.attributeDataList.clear();
		}
	}

	/**
	 * 获取查询起始日期
	 * @param mode 
	 * 					0: 近一周 1：近一月 2、3：本年初
	 */
	@SuppressWarnings("deprecation")
	public static String getDate(int mode) {
		// Modes other than 0 to 3 fall through to default and return the empty string.
		String dateStr = "";
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		switch (mode) {
		case 0: // 近一周
			cal.add(Calendar.DAY_OF_MONTH,-7);
			dateStr = sdf.format(cal.getTime());;
			break;
		case 1: // 近一月
			// Calendar clamps to the end of a shorter month, so 31 March minus one month gives the
			// last day of February.
			cal.add(Calendar.MONTH, -1);
			dateStr = sdf.format(cal.getTime());
			break;
		case 2: // 本年初
			// Date.getYear counts years from 1900, hence the +1900 and the deprecation
			// suppression; e.g. 125 becomes 2025, giving "2025-01-01".
			int year = date.getYear() + 1900;
			dateStr = year + "-01-01";
			break;
		case 3: // 本年初
			year = date.getYear() + 1900;
			dateStr = year + "-01-01";
			break;
		default:
			break;
		}
		
		return dateStr;
	}
	
}
