// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): query of one map server layer over HTTP.
package com.esri.core.tasks.ags.query;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.MapServerJson;

/**
 * GET {layerUrl}/query?f=json&where=..&outFields=..&returnGeometry=..&outSR=wkid, answered by
 * {"features":[{attributes, geometry}]}.
 */
public class QueryTask {

	private final String url;

	/** url: the layer's address, e.g. .../MapServer/13. */
	public QueryTask(String url) {
		this.url = url;
	}

	/** Blocking; call off the main thread. Throws on a failed request. */
	public FeatureSet execute(Query query) throws Exception {
		StringBuilder request = new StringBuilder(url).append("/query?f=json");
		if (query.getWhere() != null) {
			request.append("&where=").append(URLEncoder.encode(query.getWhere(), "UTF-8"));
		}
		if (query.getOutFields() != null) {
			StringBuilder fields = new StringBuilder();
			for (String f : query.getOutFields()) {
				fields.append(fields.length() == 0 ? "" : ",").append(f);
			}
			request.append("&outFields=").append(URLEncoder.encode(fields.toString(), "UTF-8"));
		}
		request.append("&returnGeometry=").append(query.isReturnGeometry());
		if (query.getOutSpatialReference() != null) {
			request.append("&outSR=").append(query.getOutSpatialReference().getID());
		}
		JSONObject reply = MapServerJson.get(request.toString());
		JSONArray features = reply.optJSONArray("features");
		Graphic[] graphics = new Graphic[features == null ? 0 : features.length()];
		for (int i = 0; i < graphics.length; i++) {
			JSONObject f = features.getJSONObject(i);
			graphics[i] = new Graphic(MapServerJson.geometry(f), null, MapServerJson.attributes(f));
		}
		return new FeatureSet(graphics);
	}
}
