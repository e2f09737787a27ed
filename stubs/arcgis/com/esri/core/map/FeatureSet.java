// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): the features a query answers.
package com.esri.core.map;

public class FeatureSet {

	private final Graphic[] graphics;

	public FeatureSet(Graphic[] graphics) {
		this.graphics = graphics == null ? new Graphic[0] : graphics;
	}

	/** Never null. */
	public Graphic[] getGraphics() {
		return graphics;
	}
}
