// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): not an SDK class; the HTTP GET and JSON
// reading shared by the stand-in's IdentifyTask and QueryTask (the map server's identify and query).
package com.esri.core.tasks.ags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;

public class MapServerJson {

	private static final int TIMEOUT_MS = 15000;

	/** GETs url and returns its JSON object; throws on a non-200 answer, bad JSON or an "error" reply. */
	public static JSONObject get(String url) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("map server answered HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONObject reply = new JSONObject(out.toString("UTF-8"));
			if (reply.has("error")) {
				throw new IOException("map server error: " + reply.get("error"));
			}
			return reply;
		} finally {
			conn.disconnect();
		}
	}

	/** The "attributes" object as a mutable map (JSON null becomes null); empty when absent. */
	public static Map<String, Object> attributes(JSONObject feature) {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject attrs = feature.optJSONObject("attributes");
		if (attrs != null) {
			Iterator<String> keys = attrs.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = attrs.opt(key);
				map.put(key, value == JSONObject.NULL ? null : value);
			}
		}
		return map;
	}

	/** The "geometry" object as a Point ({x,y}) or Polyline ({paths}); null when absent or of another form. */
	public static Geometry geometry(JSONObject feature) throws JSONException {
		JSONObject g = feature.optJSONObject("geometry");
		if (g == null) {
			return null;
		}
		if (g.has("x") && g.has("y")) {
			return new Point(g.getDouble("x"), g.getDouble("y"));
		}
		JSONArray paths = g.optJSONArray("paths");
		if (paths != null) {
			Polyline line = new Polyline();
			for (int i = 0; i < paths.length(); i++) {
				JSONArray path = paths.getJSONArray(i);
				Point[] pts = new Point[path.length()];
				for (int j = 0; j < pts.length; j++) {
					JSONArray xy = path.getJSONArray(j);
					pts[j] = new Point(xy.getDouble(0), xy.getDouble(1));
				}
				line.addPath(pts);
			}
			return line;
		}
		return null;
	}
}
