// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): a dynamic map service layer.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

/** Holds the service URL only: no image is fetched or drawn. */
public class ArcGISDynamicMapServiceLayer extends Layer {

	private final String url;

	public ArcGISDynamicMapServiceLayer(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/** Nothing is drawn, so there is nothing to fetch again. */
	public void refresh() {
	}
}
