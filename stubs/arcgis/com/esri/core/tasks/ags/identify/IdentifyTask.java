// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): identify against a map server over HTTP.
package com.esri.core.tasks.ags.identify;

import org.json.JSONArray;
import org.json.JSONObject;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.tasks.ags.MapServerJson;

/**
 * GET {url}/identify?f=json&geometry=x,y&tolerance=px&mapExtent=xmin,ymin,xmax,ymax
 * &imageDisplay=width,height,dpi&layers=all, answered by {"results":[{layerId, attributes, geometry}]}.
 */
public class IdentifyTask {

	private final String url;

	public IdentifyTask(String url) {
		this.url = url;
	}

	/** Blocking; call off the main thread. Throws on a missing point/extent or a failed request. */
	public IdentifyResult[] execute(IdentifyParameters params) throws Exception {
		// Only a Point is taken here; the SDK also identifies with other geometries.
		if (!(params.getGeometry() instanceof Point) || params.getMapExtent() == null) {
			throw new IllegalArgumentException("identify needs a point and a map extent");
		}
		Point p = (Point) params.getGeometry();
		Envelope e = params.getMapExtent();
		String request = url + "/identify?f=json"
				+ "&geometry=" + p.getX() + "," + p.getY()
				+ "&tolerance=" + params.getTolerance()
				+ "&mapExtent=" + e.getXMin() + "," + e.getYMin() + "," + e.getXMax() + "," + e.getYMax()
				+ "&imageDisplay=" + params.getMapWidth() + "," + params.getMapHeight() + "," + params.getDPI()
				+ "&layers=all";
		JSONObject reply = MapServerJson.get(request);
		JSONArray results = reply.optJSONArray("results");
		if (results == null) {
			return new IdentifyResult[0];
		}
		IdentifyResult[] out = new IdentifyResult[results.length()];
		for (int i = 0; i < out.length; i++) {
			JSONObject r = results.getJSONObject(i);
			out[i] = new IdentifyResult(MapServerJson.attributes(r), MapServerJson.geometry(r));
		}
		return out;
	}
}
