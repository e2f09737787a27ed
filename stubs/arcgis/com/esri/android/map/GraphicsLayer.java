// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): a layer of graphics kept under int ids.
package com.esri.android.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.SimpleRenderer;

/**
 * Graphics in insertion order under ids 0, 1, 2, ... (never reused). Hit tests work in screen pixels
 * through the same transform as MapView.toMapPoint. Safe to call from any thread.
 */
public class GraphicsLayer extends Layer {

	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int nextId = 0;
	private SimpleRenderer renderer;

	/**
	 * The renderer is only kept here and nothing is drawn with it, while the ArcGIS GraphicsLayer
	 * draws its graphics on the map.
	 */
	public void setRenderer(SimpleRenderer renderer) {
		this.renderer = renderer;
	}

	public SimpleRenderer getRenderer() {
		return renderer;
	}

	/** Returns the new graphic's id. */
	public synchronized int addGraphic(Graphic graphic) {
		int id = nextId++;
		graphics.put(id, graphic);
		return id;
	}

	/** The graphic under id, or null. */
	public synchronized Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	/** Moves graphic id to geometry, keeping its symbol and attributes; an unknown id is ignored. */
	public synchronized void updateGraphic(int id, Geometry geometry) {
		Graphic old = graphics.get(id);
		if (old != null) {
			graphics.put(id, new Graphic(geometry, old.getSymbol(), old.getAttributes()));
		}
	}

	public synchronized void removeAll() {
		graphics.clear();
	}

	/** Ids of all graphics, in insertion order. */
	public synchronized int[] getGraphicIDs() {
		int[] ids = new int[graphics.size()];
		int i = 0;
		for (Integer id : graphics.keySet()) {
			ids[i++] = id;
		}
		return ids;
	}

	/**
	 * Ids of the graphics within tolerance screen pixels of screen point (x, y), nearest first (a polygon
	 * counts as distance 0 inside it). Empty when the layer is not on a map, not visible, or nothing is hit.
	 */
	public synchronized int[] getGraphicIDs(float x, float y, int tolerance) {
		MapView map = getMap();
		if (map == null || !isVisible()) {
			return new int[0];
		}
		final Map<Integer, Double> hits = new LinkedHashMap<Integer, Double>();
		for (Map.Entry<Integer, Graphic> e : graphics.entrySet()) {
			double d = screenDistance(map, e.getValue().getGeometry(), x, y);
			if (d <= tolerance) {
				hits.put(e.getKey(), d);
			}
		}
		List<Integer> order = new ArrayList<Integer>(hits.keySet());
		Collections.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return Double.compare(hits.get(a), hits.get(b));
			}
		});
		int[] ids = new int[order.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = order.get(i);
		}
		return ids;
	}

	/** Distance in screen pixels from (x, y) to the geometry; infinite for null or unknown forms. */
	private static double screenDistance(MapView map, Geometry g, float x, float y) {
		if (g instanceof Point) {
			float[] s = map.toScreen((Point) g);
			return Math.hypot(s[0] - x, s[1] - y);
		}
		if (g instanceof Polyline) {
			Polyline line = (Polyline) g;
			double best = Double.POSITIVE_INFINITY;
			for (int p = 0; p < line.getPathCount(); p++) {
				best = Math.min(best, pathDistance(map, line.getPath(p), false, x, y));
			}
			return best;
		}
		if (g instanceof Polygon) {
			Polygon poly = (Polygon) g;
			Point[] ring = new Point[poly.getPointCount()];
			for (int i = 0; i < ring.length; i++) {
				ring[i] = poly.getPoint(i);
			}
			return pathDistance(map, ring, true, x, y);
		}
		return Double.POSITIVE_INFINITY;
	}

	/** Distance to the segments of pts (closed: also last to first, and 0 inside). */
	private static double pathDistance(MapView map, Point[] pts, boolean closed, float x, float y) {
		if (pts.length == 0) {
			return Double.POSITIVE_INFINITY;
		}
		float[][] s = new float[pts.length][];
		for (int i = 0; i < pts.length; i++) {
			s[i] = map.toScreen(pts[i]);
		}
		double best = Math.hypot(s[0][0] - x, s[0][1] - y);
		boolean inside = false;
		int n = closed ? s.length : s.length - 1;
		for (int i = 0; i < n; i++) {
			float[] a = s[i];
			float[] b = s[(i + 1) % s.length];
			best = Math.min(best, segmentDistance(a, b, x, y));
			// even-odd rule: a ray to the right crossing an odd number of edges starts inside
			if ((a[1] > y) != (b[1] > y) && x < a[0] + (y - a[1]) * (b[0] - a[0]) / (b[1] - a[1])) {
				inside = !inside;
			}
		}
		return closed && inside ? 0 : best;
	}

	private static double segmentDistance(float[] a, float[] b, float x, float y) {
		double dx = b[0] - a[0], dy = b[1] - a[1];
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : ((x - a[0]) * dx + (y - a[1]) * dy) / len2;
		t = Math.max(0, Math.min(1, t));
		return Math.hypot(a[0] + t * dx - x, a[1] + t * dy - y);
	}
}
