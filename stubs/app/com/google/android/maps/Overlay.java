package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Stand-in for com.google.android.maps.Overlay (Google Maps v1 add-on): something drawn over the
 * map that may take taps.
 */
public abstract class Overlay {

	/**
	 * Called for every overlay with shadow == true, then again for every overlay with
	 * shadow == false.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap on the map; true stops it from reaching the overlays below. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
