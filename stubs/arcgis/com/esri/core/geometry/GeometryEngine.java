// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): projection between spatial references.
package com.esri.core.geometry;

/** The stand-in map is always in wkid 4326, so the only projection ever needed is the identity. */
public class GeometryEngine {

	/**
	 * Returns geometry itself when the references are equal or either is null; any other projection
	 * is not provided by the stand-in and throws UnsupportedOperationException.
	 */
	public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
		if (from == null || to == null || from.equals(to)) {
			return geometry;
		}
		// Unlike the ArcGIS SDK, which projects between spatial references, this stub throws
		// whenever they differ.
		throw new UnsupportedOperationException("stand-in projects only within one spatial reference: "
				+ from.getID() + " -> " + to.getID());
	}
}
