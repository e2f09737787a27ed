// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): a geometry with its symbol and attributes.
package com.esri.core.map;

import java.util.HashMap;
import java.util.Map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

public class Graphic {

	private final Geometry geometry;
	private final Symbol symbol;
	private final Map<String, Object> attributes;

	public Graphic(Geometry geometry, Symbol symbol) {
		this(geometry, symbol, null);
	}

	/** attributes are copied into a mutable map of the graphic's own. */
	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes) {
		this.geometry = geometry;
		this.symbol = symbol;
		this.attributes = attributes == null ? new HashMap<String, Object>()
				: new HashMap<String, Object>(attributes);
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	/** The graphic's own mutable map (never null). */
	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
