// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): a cached (tiled) map service layer.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

/** Holds the service URL only: no tile is fetched or drawn. */
public class ArcGISTiledMapServiceLayer extends Layer {

	private final String url;

	public ArcGISTiledMapServiceLayer(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
