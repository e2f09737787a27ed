// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): one feature an identify request found.
package com.esri.core.tasks.ags.identify;

import java.util.Map;

import com.esri.core.geometry.Geometry;

public class IdentifyResult {

	private final Map<String, Object> attributes;
	private final Geometry geometry;

	public IdentifyResult(Map<String, Object> attributes, Geometry geometry) {
		this.attributes = attributes;
		this.geometry = geometry;
	}

	/** Mutable map of the feature's attributes (never null). */
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	/** A Point or a Polyline in wkid 4326, or null. */
	public Geometry getGeometry() {
		return geometry;
	}
}
