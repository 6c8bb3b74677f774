package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for com.google.ads.AdView (the retired AdMob SDK): an empty view that loads no ads.
 * The app only hides it, and stops and destroys it with its activity.
 */
public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void stopLoading() {
	}

	public void destroy() {
	}
}
