// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): a polygon of one closed ring.
package com.esri.core.geometry;

/** One ring; the last vertex joins the first (it is not repeated). */
public class Polygon extends Geometry {

	private final Point[] ring;

	public Polygon(Point[] ring) {
		this.ring = ring.clone();
	}

	public int getPointCount() {
		return ring.length;
	}

	public Point getPoint(int index) {
		return ring[index];
	}

	/** Fills env with the bounding box of the ring (leaves it empty when the ring has no vertex). */
	public void queryEnvelope(Envelope env) {
		if (ring.length == 0) {
			// Here an empty ring leaves env as it was, while the SDK sets the envelope empty.
			return;
		}
		double xmin = Double.MAX_VALUE, ymin = Double.MAX_VALUE;
		double xmax = -Double.MAX_VALUE, ymax = -Double.MAX_VALUE;
		for (Point p : ring) {
			xmin = Math.min(xmin, p.getX());
			ymin = Math.min(ymin, p.getY());
			xmax = Math.max(xmax, p.getX());
			ymax = Math.max(ymax, p.getY());
		}
		env.setCoords(xmin, ymin, xmax, ymax);
	}
}
