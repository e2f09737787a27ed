// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): an axis-aligned rectangle.
package com.esri.core.geometry;

public class Envelope extends Geometry {

	private double xmin, ymin, xmax, ymax;

	/** An empty envelope, to be filled by Polygon.queryEnvelope. */
	public Envelope() {
	}

	public Envelope(double xmin, double ymin, double xmax, double ymax) {
		setCoords(xmin, ymin, xmax, ymax);
	}

	void setCoords(double xmin, double ymin, double xmax, double ymax) {
		this.xmin = Math.min(xmin, xmax);
		this.ymin = Math.min(ymin, ymax);
		this.xmax = Math.max(xmin, xmax);
		this.ymax = Math.max(ymin, ymax);
	}

	public double getXMin() {
		return xmin;
	}

	public double getYMin() {
		return ymin;
	}

	public double getXMax() {
		return xmax;
	}

	public double getYMax() {
		return ymax;
	}
}
