// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): a point geometry.
package com.esri.core.geometry;

public class Point extends Geometry {

	private final double x;
	private final double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	@Override
	public String toString() {
		return "Point(" + x + ", " + y + ")";
	}
}
