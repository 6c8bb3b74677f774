/*
 * Holds map markers in a list and shows one shared balloon view above a tapped marker. addOverlay
 * and clear change the list and then call populate, so the base overlay rebuilds its items through
 * size and createItem. A marker tap first hides the balloon of each MyItemizedOverlay on the same
 * map. It then creates this overlay's balloon once, fills it with the item and places it at the
 * item's point. A tap that hits no marker hides the balloon.
 */
package com.garsaza.android.balloon;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.garsaza.android.utils.DebugLogger;

import java.util.ArrayList;

/**
 * 지도 마커 목록. 마커를 누르면 그 위치에 말풍선(BalloonOverlayView)을 보여주고, 지도의 다른 곳을
 * 누르면 말풍선을 숨긴다.
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private static final String TAG = "MyItemizedOverlay";

	/**
	 * Backing list for createItem and size; change it only through addOverlay or clear, which call
	 * populate afterwards.
	 */
	protected ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();

	private final MapView mapView;
	private final int balloonBottomOffset;
	private BalloonOverlayView balloonView;

	public MyItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(boundCenter(defaultMarker));
		this.mapView = mapView;
		// 마커의 가운데가 위치점이므로 말풍선을 마커 높이의 반만큼 올린다
		this.balloonBottomOffset = defaultMarker.getIntrinsicHeight() / 2;
		// Lets the base overlay read size and createItem for the current, still empty, list before
		// anything is drawn or tapped.
		populate();
	}

	public void addOverlay(OverlayItem overlay) {
		m_overlays.add(overlay);
		populate();
	}

	public void clear() {
		m_overlays.clear();
		hideBalloon();
		// Resets the remembered focus index so it cannot point past the now empty list.
		setLastFocusedIndex(-1);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return m_overlays.get(i);
	}

	@Override
	public int size() {
		return m_overlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = createItem(index);
		DebugLogger.i(TAG, "onTap : " + index + ", " + item.getTitle());

		// 다른 마커 목록의 말풍선은 숨긴다
		for (Overlay overlay : mapView.getOverlays()) {
			if (overlay instanceof MyItemizedOverlay) {
				((MyItemizedOverlay) overlay).hideBalloon();
			}
		}

		if (balloonView == null) {
			balloonView = new BalloonOverlayView(mapView.getContext(), balloonBottomOffset);
		}
		balloonView.setData(item);

		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		// The balloon is added to the map only once; later taps move it by replacing its layout
		// parameters, and hiding only makes it GONE.
		if (balloonView.getParent() == null) {
			mapView.addView(balloonView, params);
		} else {
			balloonView.setLayoutParams(params);
		}
		balloonView.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// The base class returns true when the point hit a marker, in which case onTap(int) has
		// already shown the balloon.
		if (super.onTap(p, mapView)) {
			return true;
		}
		hideBalloon();
		return false;
	}

	private void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}
}
