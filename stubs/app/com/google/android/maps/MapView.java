package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.google.android.maps.MapView (Google Maps v1 add-on, no longer available).
 * No tiles: a plain background with the overlays drawn over it (the shadow pass over all
 * overlays, then the normal pass), taps passed to the overlays from the top one down while the
 * view is clickable, a drag beyond the touch slop pans the map, and child views placed at a
 * GeoPoint by MapView.LayoutParams.
 *
 * Projection, equirectangular around the centre: at zoom z one degree is 256 * 2^z / 360 pixels
 * on both axes, and
 *   x = width / 2 + round((lonE6 - centreLonE6) / 1E6 * 256 * 2^z / 360)
 *   y = height / 2 - round((latE6 - centreLatE6) / 1E6 * 256 * 2^z / 360)
 * The map starts at GeoPoint(0, 0), zoom 1. The android:apiKey attribute is ignored.
 */
public class MapView extends ViewGroup {

	private static final int BACKGROUND_COLOR = 0xFFE8E4DC;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean dragging;

	private final Projection projection = new Projection() {

		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double scale = pixelsPerDegree();
			out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * scale);
			out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * scale);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double scale = pixelsPerDegree();
			return new GeoPoint(center.getLatitudeE6() + (int) Math.round((getHeight() / 2 - y) / scale * 1E6),
					center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale * 1E6));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
		// the stand-in shows no zoom controls
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public Projection getProjection() {
		return projection;
	}

	void setCenter(GeoPoint point) {
		center = point;
		requestLayout();
		invalidate();
	}

	void setZoom(int zoomLevel) {
		zoom = zoomLevel;
		requestLayout();
		invalidate();
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, zoom) / 360;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND_COLOR);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable()) {
			return false;
		}
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_UP) {
			dragging |= Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop;
			if (dragging) {
				// the point under the finger stays under it: the centre moves against the drag
				setCenter(projection.fromPixels(getWidth() / 2 - Math.round(event.getX() - lastX),
						getHeight() / 2 - Math.round(event.getY() - lastY)));
				lastX = event.getX();
				lastY = event.getY();
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** A child with a MapView.LayoutParams point is aligned to that point, any other at (0, 0). */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).point != null) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				projection.toPixels(lp.point, p);
				x = p.x;
				y = p.y;
				int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
				if (horizontal == Gravity.CENTER_HORIZONTAL) {
					x -= w / 2;
				} else if (horizontal == Gravity.RIGHT) {
					x -= w;
				}
				int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				if (vertical == Gravity.CENTER_VERTICAL) {
					y -= h / 2;
				} else if (vertical == Gravity.BOTTOM) {
					y -= h;
				}
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	/** Places a child at a map point; alignment says which part of the child is at the point. */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
