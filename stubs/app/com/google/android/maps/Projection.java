package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for com.google.android.maps.Projection (Google Maps v1 add-on): converts between map
 * points and pixels of the MapView. MapView documents the projection it uses.
 */
public interface Projection {

	/** Pixel of the point in the MapView; fills and returns out (a new Point if out is null). */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
