// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): the common base of symbols.
package com.esri.core.symbol;

/** Symbols only hold their values: the stand-in draws nothing. */
public abstract class Symbol {
}
