// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): the map's touch handler, meant to be subclassed.
package com.esri.android.map;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnPinchListener;

/**
 * Turns the MapView's touches into gestures:
 * - up without moving beyond the touch slop, before the long-press timeout: onSingleTap(up);
 * - held still for the long-press timeout (by the clock of the main looper, or by the up event's time):
 *   the map's OnLongPressListener gets the down point;
 * - one finger moving beyond the touch slop: onDragPointerMove(previous event, this event) per move
 *   (the base pans the map);
 * - a second finger: the map's OnPinchListener around each step, the map zooming by the change of the
 *   fingers' distance about their midpoint. The gesture ends with the last finger up.
 */
public class MapOnTouchListener implements View.OnTouchListener {

	private final MapView map;
	private final int touchSlop;
	private final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

	private MotionEvent down; // the gesture's first down, null outside a gesture
	private MotionEvent last; // the previous event of a drag
	private boolean dragging, pinching, longPressed;
	private float pinchDistance;

	private final Runnable longPress = new Runnable() {
		public void run() {
			fireLongPress();
		}
	};

	public MapOnTouchListener(Context context, MapView view) {
		this.map = view;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			reset();
			down = MotionEvent.obtain(event);
			last = MotionEvent.obtain(event);
			map.postDelayed(longPress, longPressTimeout);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (down != null && !pinching && event.getPointerCount() == 2) {
				map.removeCallbacks(longPress);
				pinching = true;
				pinchDistance = distance(event);
				pinch(event, MotionEvent.ACTION_POINTER_DOWN, 1);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (down == null || longPressed) {
				break;
			}
			if (pinching) {
				if (event.getPointerCount() >= 2) {
					float d = distance(event);
					double factor = pinchDistance > 0 && d > 0 ? d / pinchDistance : 1;
					pinchDistance = d;
					pinch(event, MotionEvent.ACTION_MOVE, factor);
				}
				break;
			}
			if (!dragging && Math.hypot(event.getX() - down.getX(), event.getY() - down.getY()) > touchSlop) {
				dragging = true;
				map.removeCallbacks(longPress);
			}
			if (dragging) {
				onDragPointerMove(last, event);
				last.recycle();
				last = MotionEvent.obtain(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (pinching && event.getPointerCount() == 2) {
				pinch(event, MotionEvent.ACTION_POINTER_UP, 1);
			}
			break;
		case MotionEvent.ACTION_UP:
			map.removeCallbacks(longPress);
			if (down != null && !dragging && !pinching && !longPressed) {
				if (event.getEventTime() - down.getEventTime() >= longPressTimeout) {
					fireLongPress();
				} else {
					onSingleTap(event);
				}
			}
			reset();
			break;
		case MotionEvent.ACTION_CANCEL:
			map.removeCallbacks(longPress);
			reset();
			break;
		}
		return true;
	}

	/** A single tap at e's point; the base does nothing and returns false. */
	public boolean onSingleTap(MotionEvent e) {
		return false;
	}

	/** One step of a one-finger drag from from's point to to's point; the base pans the map with it. */
	public boolean onDragPointerMove(MotionEvent from, MotionEvent to) {
		map.panBy(to.getX() - from.getX(), to.getY() - from.getY());
		return true;
	}

	private void fireLongPress() {
		if (down == null || longPressed) {
			return;
		}
		longPressed = true;
		OnLongPressListener l = map.getOnLongPressListener();
		if (l != null) {
			l.onLongPress(down.getX(), down.getY());
		}
	}

	private void pinch(MotionEvent e, int action, double factor) {
		float x1 = e.getX(0), y1 = e.getY(0), x2 = e.getX(1), y2 = e.getY(1);
		OnPinchListener l = map.getOnPinchListener();
		if (l != null) {
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				l.prePointersDown(x1, y1, x2, y2, factor);
			} else if (action == MotionEvent.ACTION_MOVE) {
				l.prePointersMove(x1, y1, x2, y2, factor);
			} else {
				l.prePointersUp(x1, y1, x2, y2, factor);
			}
		}
		if (action == MotionEvent.ACTION_MOVE) {
			map.zoomBy(factor, (x1 + x2) / 2, (y1 + y2) / 2);
		}
		if (l != null) {
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				l.postPointersDown(x1, y1, x2, y2, factor);
			} else if (action == MotionEvent.ACTION_MOVE) {
				l.postPointersMove(x1, y1, x2, y2, factor);
			} else {
				l.postPointersUp(x1, y1, x2, y2, factor);
			}
		}
	}

	private static float distance(MotionEvent e) {
		return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}

	private void reset() {
		if (down != null) {
			down.recycle();
			down = null;
		}
		if (last != null) {
			last.recycle();
			last = null;
		}
		dragging = pinching = longPressed = false;
	}
}
