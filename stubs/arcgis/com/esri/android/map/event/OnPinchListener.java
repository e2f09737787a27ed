// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): listener for a two-finger pinch on the map.
package com.esri.android.map.event;

import java.io.Serializable;

/**
 * Called before and after the map applies each pinch step; x1,y1,x2,y2 are the two pointers in screen
 * pixels, factor the step's zoom factor (distance now / distance before; 1 on down and up).
 */
public interface OnPinchListener extends Serializable {

	void prePointersDown(float x1, float y1, float x2, float y2, double factor);

	void postPointersDown(float x1, float y1, float x2, float y2, double factor);

	void prePointersMove(float x1, float y1, float x2, float y2, double factor);

	void postPointersMove(float x1, float y1, float x2, float y2, double factor);

	void prePointersUp(float x1, float y1, float x2, float y2, double factor);

	void postPointersUp(float x1, float y1, float x2, float y2, double factor);
}
