// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): listener for a long press on the map.
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnLongPressListener extends Serializable {

	/** x, y: screen pixels in the MapView. */
	void onLongPress(float x, float y);
}
