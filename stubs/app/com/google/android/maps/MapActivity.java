package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for com.google.android.maps.MapActivity (Google Maps v1 add-on, no longer available):
 * an Activity that must say whether it shows a route.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
