// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): the common base of map layers.
package com.esri.android.map;

/** A layer belongs to at most one MapView; it is initialized once added to one. Nothing is drawn. */
public abstract class Layer {

	private MapView map;
	private boolean visible = true;

	void setMap(MapView map) {
		this.map = map;
	}

	MapView getMap() {
		return map;
	}

	public boolean isInitialized() {
		return map != null;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}
}
