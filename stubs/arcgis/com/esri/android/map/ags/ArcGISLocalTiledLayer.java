// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): a tile layer read from local storage.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

/** The app only declares a field of this type; it is never built. */
public class ArcGISLocalTiledLayer extends Layer {
}
