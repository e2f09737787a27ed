// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): a line of one or more paths.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Geometry {

	private final List<Point[]> paths = new ArrayList<Point[]>();

	public void addPath(Point[] path) {
		paths.add(path.clone());
	}

	public int getPathCount() {
		return paths.size();
	}

	public Point[] getPath(int index) {
		return paths.get(index).clone();
	}

	/** Number of vertices over all paths. */
	public int getPointCount() {
		int n = 0;
		for (Point[] path : paths) {
			n += path.length;
		}
		return n;
	}

	/** The vertex at index, counting through the paths in order. */
	public Point getPoint(int index) {
		int i = index;
		for (Point[] path : paths) {
			if (i < path.length) {
				return path[i];
			}
			i -= path.length;
		}
		throw new IndexOutOfBoundsException("vertex " + index + " of " + getPointCount());
	}
}
