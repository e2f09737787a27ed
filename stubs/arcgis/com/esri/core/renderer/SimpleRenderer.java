// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): a renderer giving one symbol to every graphic.
package com.esri.core.renderer;

import com.esri.core.symbol.Symbol;

public class SimpleRenderer {

	private final Symbol symbol;

	public SimpleRenderer(Symbol symbol) {
		this.symbol = symbol;
	}

	public Symbol getSymbol() {
		return symbol;
	}
}
