// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): the map's bubble showing a view at a map point.
package com.esri.android.map;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.esri.core.geometry.Point;

/**
 * show() adds the content view to the MapView as a child whose bottom centre sits at the anchor's
 * screen point (moved by the offset in pixels, size capped by the max width/height); hide() removes it.
 */
public class Callout {

	private final MapView map;
	private View content;
	private Point anchor;
	private int offsetX, offsetY;
	private int maxWidth, maxHeight; // 0 = the map's size

	Callout(MapView map) {
		this.map = map;
	}

	/** anchor: map coordinates (lon/lat). */
	public void show(Point anchor, View content) {
		if (this.content != null && this.content != content) {
			map.removeView(this.content);
		}
		ViewParent parent = content.getParent();
		if (parent != map) {
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(content);
			}
			map.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		this.content = content;
		this.anchor = anchor;
		map.requestLayout();
	}

	public void hide() {
		if (content != null) {
			map.removeView(content);
			content = null;
		}
	}

	public boolean isShowing() {
		return content != null && content.getParent() == map;
	}

	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
		map.requestLayout();
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
		map.requestLayout();
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		map.requestLayout();
	}

	View getContent() {
		return content;
	}

	/** Measures the content within the max size (or the map's size). */
	void measure(int mapWidth, int mapHeight) {
		content.measure(capSpec(maxWidth, mapWidth), capSpec(maxHeight, mapHeight));
	}

	private static int capSpec(int max, int mapSize) {
		int cap = max > 0 ? max : mapSize;
		return cap > 0 ? View.MeasureSpec.makeMeasureSpec(cap, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}

	/** Places the measured content above the anchor's screen point. */
	void layout() {
		float[] s = anchor == null ? new float[] { map.getWidth() / 2f, map.getHeight() / 2f } : map.toScreen(anchor);
		int w = content.getMeasuredWidth();
		int h = content.getMeasuredHeight();
		int left = Math.round(s[0]) - w / 2 + offsetX;
		int top = Math.round(s[1]) - h + offsetY;
		content.layout(left, top, left + w, top + h);
	}
}
