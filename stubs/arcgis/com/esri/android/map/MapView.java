// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): the map view; holds layers, extent, scale
// and centre, renders nothing.
package com.esri.android.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;

/**
 * The map is always in longitude/latitude (wkid 4326). Its state is a centre (lon/lat) and a resolution
 * r in degrees per screen pixel; screen pixel (sx, sy) is map point
 * (cx + (sx - width/2)·r, cy - (sy - height/2)·r), and the extent is the view's rectangle under that.
 * Scale = r × 111319.49 m per degree × 96 dpi / 0.0254 m per inch (SCALE_PER_RESOLUTION).
 * Until the view has a size, setExtent keeps the extent and applies it (fitting it into the view) once
 * the size is known; the centre and any scale set meanwhile are kept. Loaded = laid out with a size.
 */
public class MapView extends ViewGroup {

	public static final double SCALE_PER_RESOLUTION = 111319.49 * 96 / 0.0254;

	private static final Envelope WORLD = new Envelope(-180, -90, 180, 90);

	/**
	 * This stub always uses 4326, whereas the ArcGIS MapView takes its spatial reference from the
	 * first layer added.
	 */
	private final SpatialReference spatialReference = SpatialReference.create(4326);
	private final List<Layer> layers = new ArrayList<Layer>();
	private final Callout callout;
	private OnLongPressListener onLongPressListener;
	private OnPinchListener onPinchListener;

	private double centerX, centerY;
	private double resolution; // 0 = not known yet
	private double minResolution;
	private Envelope pendingExtent; // asked for before the size was known

	public MapView(Context context) {
		super(context);
		callout = new Callout(this);
		setOnTouchListener(new MapOnTouchListener(context, this));
	}

	public void addLayer(Layer layer) {
		layers.add(layer);
		layer.setMap(this);
	}

	/** The index-th layer added, or null. */
	public Layer getLayer(int index) {
		return index >= 0 && index < layers.size() ? layers.get(index) : null;
	}

	public void setOnLongPressListener(OnLongPressListener listener) {
		onLongPressListener = listener;
	}

	public void setOnPinchListener(OnPinchListener listener) {
		onPinchListener = listener;
	}

	public boolean isLoaded() {
		return getWidth() > 0 && getHeight() > 0;
	}

	public Callout getCallout() {
		return callout;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	/** Screen pixels to map point (lon/lat). */
	public Point toMapPoint(float screenX, float screenY) {
		return new Point(centerX + (screenX - getWidth() / 2f) * resolution,
				centerY - (screenY - getHeight() / 2f) * resolution);
	}

	/** The same, with the screen pixels held in a Point. */
	public Point toMapPoint(Point screenPoint) {
		return toMapPoint((float) screenPoint.getX(), (float) screenPoint.getY());
	}

	/** Map point to screen pixels: the inverse of toMapPoint (infinite while the resolution is unknown). */
	float[] toScreen(Point mapPoint) {
		return new float[] { (float) (getWidth() / 2.0 + (mapPoint.getX() - centerX) / resolution),
				(float) (getHeight() / 2.0 - (mapPoint.getY() - centerY) / resolution) };
	}

	/** The rectangle the view shows (the kept extent while the size is unknown). */
	public Polygon getExtent() {
		if (!isLoaded() && pendingExtent != null) {
			Envelope e = pendingExtent;
			return rectangle(e.getXMin(), e.getYMin(), e.getXMax(), e.getYMax());
		}
		double hw = getWidth() / 2.0 * resolution, hh = getHeight() / 2.0 * resolution;
		return rectangle(centerX - hw, centerY - hh, centerX + hw, centerY + hh);
	}

	private static Polygon rectangle(double xmin, double ymin, double xmax, double ymax) {
		return new Polygon(new Point[] { new Point(xmin, ymin), new Point(xmax, ymin), new Point(xmax, ymax),
				new Point(xmin, ymax) });
	}

	/** Centres the map on the extent and fits it into the view (at once, or once the size is known). */
	public void setExtent(Envelope extent) {
		if (extent == null) {
			return;
		}
		centerX = (extent.getXMin() + extent.getXMax()) / 2;
		centerY = (extent.getYMin() + extent.getYMax()) / 2;
		if (isLoaded()) {
			fit(extent);
		} else {
			pendingExtent = extent;
		}
	}

	private void fit(Envelope extent) {
		double r = Math.max((extent.getXMax() - extent.getXMin()) / getWidth(),
				(extent.getYMax() - extent.getYMin()) / getHeight());
		if (r > 0) {
			setResolution(r);
		}
	}

	public Point getCenter() {
		return new Point(centerX, centerY);
	}

	/** 0 while no extent or scale has taken effect. */
	public double getResolution() {
		return resolution;
	}

	private void setResolution(double r) {
		resolution = Math.max(r, minResolution);
		pendingExtent = null;
		if (!isInLayout()) {
			requestLayout();
		}
	}

	public double getMinResolution() {
		return minResolution;
	}

	/** The smallest resolution (closest zoom) allowed. */
	public void setMinResolution(double minResolution) {
		this.minResolution = minResolution;
		if (resolution > 0 && resolution < minResolution) {
			setResolution(minResolution);
		}
	}

	/** Scale denominator; 0 while the resolution is unknown. */
	public double getScale() {
		return resolution * SCALE_PER_RESOLUTION;
	}

	/** Keeps the centre; a scale of 0 or less is ignored. */
	public void setScale(double scale) {
		if (scale > 0) {
			setResolution(scale / SCALE_PER_RESOLUTION);
		}
	}

	/** Centres on centre (if not null) and sets the scale (if above 0). */
	public void zoomToScale(Point centre, double scale) {
		if (centre != null) {
			centerX = centre.getX();
			centerY = centre.getY();
			requestLayout();
		}
		setScale(scale);
	}

	/** Colour of the (undrawn) background; the grid arguments are ignored. */
	public void setMapBackground(int color, int gridColor, float gridSize, float gridLineWidth) {
		setBackgroundColor(color);
	}

	/** Moves the map with a finger drag of (dx, dy) screen pixels. */
	void panBy(float dx, float dy) {
		centerX -= dx * resolution;
		centerY += dy * resolution;
		requestLayout();
	}

	/** Zooms by factor (above 1 = closer) keeping the map point under screen point (fx, fy) in place. */
	void zoomBy(double factor, float fx, float fy) {
		if (factor <= 0 || resolution == 0) {
			return;
		}
		Point focus = toMapPoint(fx, fy);
		double r = Math.max(resolution / factor, minResolution);
		centerX = focus.getX() - (fx - getWidth() / 2.0) * r;
		centerY = focus.getY() + (fy - getHeight() / 2.0) * r;
		setResolution(r);
	}

	OnLongPressListener getOnLongPressListener() {
		return onLongPressListener;
	}

	OnPinchListener getOnPinchListener() {
		return onPinchListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			if (pendingExtent != null) {
				fit(pendingExtent);
			} else if (resolution == 0) {
				fit(WORLD);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		if (callout.getContent() != null) {
			callout.measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (callout.getContent() != null) {
			callout.layout();
		}
	}
}
