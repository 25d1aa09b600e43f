/*
 * Mutable holder for three strings describing a layer: a geometry URL, a style URL and a layer
 * type.
 */
package com.evrovan.map.mobile.engine.core;

public class GeometryUrl {
	private String geometryUrl;
	private String styleUrl;
	private String layerType;
	
	/**
	 * Leaves all three fields null until the setters are called.
	 */
	public GeometryUrl(){
		
	}
	
	/**
	 * Stores the arguments as given without checks, so any of them may be null.
	 */
	public GeometryUrl(String geometryUrl, String styleUrl, String layerType){
		this.geometryUrl = geometryUrl;
		this.styleUrl = styleUrl;
		this.layerType = layerType;
	}
	
	public String getGeometryUrl() {
		return geometryUrl;
	}
	public String getLayerType() {
		return layerType;
	}
	public String getStyleUrl() {
		return styleUrl;
	}
	
	public void setGeometryUrl(String geometryUrl) {
		this.geometryUrl = geometryUrl;
	}
	public void setLayerType(String layerType) {
		this.layerType = layerType;
	}
	public void setStyleUrl(String styleUrl) {
		this.styleUrl = styleUrl;
	}
}
