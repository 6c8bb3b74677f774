/*
 * Draws one 4-pixel anti-aliased straight line between two fixed geographic points. Both ends are
 * converted to screen pixels on every draw, so the line follows panning and zooming.
 */
package com.garsaza.android.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.garsaza.android.R;

/**
 * 두 지점을 잇는 직선 (R.color.map_line)
 */
public class DirectionPathOverlay extends Overlay {

	private final GeoPoint fromPoint;
	private final GeoPoint toPoint;

	public DirectionPathOverlay(GeoPoint fromPoint, GeoPoint toPoint) {
		this.fromPoint = fromPoint;
		this.toPoint = toPoint;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// 그림자 단계에서는 그리지 않는다
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		// Passing null makes the projection return a new Point for each end.
		Point from = projection.toPixels(fromPoint, null);
		Point to = projection.toPixels(toPoint, null);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(mapView.getResources().getColor(R.color.map_line));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawLine(from.x, from.y, to.x, to.y, paint);
	}
}
