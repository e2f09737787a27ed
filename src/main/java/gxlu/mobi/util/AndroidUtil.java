/*
 * Static helpers over Android system services: whether a network is connected, this app's traffic
 * in KB, and the SIM subscriber id.
 */
package gxlu.mobi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

/**
 * 手机状态：网络是否连通、本程序已用流量、SIM卡IMSI。
 */
public class AndroidUtil {

	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 本程序收发的字节数，单位KB
	public static String getTotalFlow(Context context) {
		int uid = context.getApplicationInfo().uid;
		// TrafficStats reports a negative UNSUPPORTED value when counts are unavailable, so each
		// count is floored at 0. For example, 3000 bytes received plus 2200 sent give 5200 / 1024
		// = "5", since integer division drops the rest.
		long bytes = Math.max(TrafficStats.getUidRxBytes(uid), 0) + Math.max(TrafficStats.getUidTxBytes(uid), 0);
		return String.valueOf(bytes / 1024);
	}

	// 没有SIM卡时为空串
	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		return imsi == null ? "" : imsi;
	}
}
