package com.google.android.maps;

/**
 * Stand-in for com.google.android.maps.MapController (Google Maps v1 add-on): moves and zooms its
 * MapView. There is no animation: animateTo moves the centre at once.
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoomLevel) {
		mapView.setZoom(zoomLevel);
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}
}
