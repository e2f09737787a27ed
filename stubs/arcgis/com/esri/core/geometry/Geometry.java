// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): the common base of geometries.
package com.esri.core.geometry;

/** Base of Point, Polyline, Polygon and Envelope; coordinates are longitude/latitude (wkid 4326). */
public abstract class Geometry {
}
