// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): a solid fill symbol with an outline.
package com.esri.core.symbol;

public class SimpleFillSymbol extends Symbol {

	private final int color;
	private int alpha = 255;
	private SimpleLineSymbol outline;

	public SimpleFillSymbol(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	/** Opacity of the fill, 0 (clear) to 255 (opaque). */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setOutline(SimpleLineSymbol outline) {
		this.outline = outline;
	}

	public SimpleLineSymbol getOutline() {
		return outline;
	}
}
