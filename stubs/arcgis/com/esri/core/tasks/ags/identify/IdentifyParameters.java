// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): what an identify request asks for.
package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;

public class IdentifyParameters {

	private int tolerance;
	private int dpi = 96;
	private int layerMode;
	private Geometry geometry;
	private SpatialReference spatialReference;
	private int mapWidth;
	private int mapHeight;
	private Envelope mapExtent;

	/** Search radius in screen pixels. */
	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}

	public int getTolerance() {
		return tolerance;
	}

	public void setDPI(int dpi) {
		this.dpi = dpi;
	}

	public int getDPI() {
		return dpi;
	}

	/** Held only: the stand-in always asks the server for all layers. */
	public void setLayerMode(int layerMode) {
		this.layerMode = layerMode;
	}

	public int getLayerMode() {
		return layerMode;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public void setMapWidth(int mapWidth) {
		this.mapWidth = mapWidth;
	}

	public int getMapWidth() {
		return mapWidth;
	}

	public void setMapHeight(int mapHeight) {
		this.mapHeight = mapHeight;
	}

	public int getMapHeight() {
		return mapHeight;
	}

	public void setMapExtent(Envelope mapExtent) {
		this.mapExtent = mapExtent;
	}

	public Envelope getMapExtent() {
		return mapExtent;
	}
}
