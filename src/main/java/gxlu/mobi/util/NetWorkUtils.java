/*
 * Finds the device's IPv4 address in two ways: by walking every network interface, or by asking
 * the Wi-Fi service for its packed integer address and turning it into dotted text through int2ip.
 * Neither lookup throws to the caller, and each returns a fallback string on error.
 */
package gxlu.mobi.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetWorkUtils {

	public static String int2ip(int int_ip) {
		int first = int_ip & 0xFF;
		int second = (int_ip >> 8) & 0XFF;
		int third = (int_ip >> 16) & 0XFF;
		int fourth = (int_ip >> 24) & 0xFF;

		StringBuilder ip = new StringBuilder();
		ip.append(first).append(".");
		ip.append(second).append(".");
		ip.append(third).append(".");
		ip.append(fourth);

		return ip.toString();
	}

	/**
	 * Returns the first non-loopback IPv4 address in enumeration order and skips IPv6 addresses.
	 * An empty string means none was found or the lookup threw.
	 */
	public static String getPhoneIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {
		}
		return "";
	}

	public static String getLocalIpAddress(Context context) {
		String ip = "";
		try {
			final WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int i_ip = wifiInfo.getIpAddress();
			ip = NetWorkUtils.int2ip(i_ip);
		} catch (Exception ex) {
			// On any failure the caller gets an error message with the exception text in place of
			// an address.
			ip = " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + ex.getMessage();
		}
		return ip;
	}
}
