/*
 * Reads location state from a LocationManager: whether the GPS provider is enabled, and the newer
 * of the last GPS and network fixes.
 */
package gxlu.mobi.util;

import android.location.Location;
import android.location.LocationManager;

/**
 * 定位：GPS是否开启，GPS与网络定位中最新的位置。
 */
public class LocationUtil {

	public static boolean locationEnabled(LocationManager lm) {
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	// 没有任何定位结果时返回null
	public static Location getLatestLocation(LocationManager lm) {
		Location latest = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location loc = lm.getLastKnownLocation(provider);
			// The strict > keeps the GPS fix when both have the same time. The result is null when
			// neither provider has a fix.
			if (loc != null && (latest == null || loc.getTime() > latest.getTime())) {
				latest = loc;
			}
		}
		return latest;
	}
}
