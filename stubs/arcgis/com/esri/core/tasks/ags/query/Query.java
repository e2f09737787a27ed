// Stand-in for the ArcGIS Runtime SDK for Android (com.esri.*): what a layer query asks for.
package com.esri.core.tasks.ags.query;

import com.esri.core.geometry.SpatialReference;

public class Query {

	private SpatialReference outSpatialReference;
	private boolean returnGeometry;
	private String where;
	private String[] outFields;

	public void setOutSpatialReference(SpatialReference outSpatialReference) {
		this.outSpatialReference = outSpatialReference;
	}

	public SpatialReference getOutSpatialReference() {
		return outSpatialReference;
	}

	public void setReturnGeometry(boolean returnGeometry) {
		this.returnGeometry = returnGeometry;
	}

	public boolean isReturnGeometry() {
		return returnGeometry;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public String getWhere() {
		return where;
	}

	public void setOutFields(String[] outFields) {
		this.outFields = outFields;
	}

	public String[] getOutFields() {
		return outFields;
	}
}
