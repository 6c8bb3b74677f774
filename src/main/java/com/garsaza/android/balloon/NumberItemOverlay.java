/*
 * Draws the map markers through the parent overlay, then writes each item's snippet in bold white
 * 25-pixel text at the item's screen position. Text is centred across the point and placed a
 * quarter of the marker bitmap's height below it. The marker must be a BitmapDrawable, since its
 * bitmap height sets that offset.
 */
package com.garsaza.android.balloon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * 지도 마커 형태
 */
public class NumberItemOverlay extends MyItemizedOverlay {

	public Drawable marker;

	public NumberItemOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
		this.marker = defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The parent draws the markers first, so the text is painted over them.
		super.draw(canvas, mapView, shadow);
		// Throws ClassCastException if the default marker is not a BitmapDrawable.
		Bitmap bmp = ((BitmapDrawable) marker).getBitmap();

		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(25);
		textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		textPaint.setStyle(Paint.Style.FILL);

		// One Point is reused; toPixels overwrites it for each item.
		Point screenPts = new Point();

		float bmpHeight = bmp.getHeight();

		// 여기서 마커 위에 글씨쓰기
		int total = m_overlays.size();

		for (int index = 0; index < total; index++) {
			GeoPoint gp = m_overlays.get(index).getPoint();
			mapView.getProjection().toPixels(gp, screenPts);

			String title = m_overlays.get(index).getSnippet();

			// Items with no snippet get a marker but no text.
			if(!TextUtils.isEmpty(title)) {
				float textWidth = textPaint.measureText(title);
				// Example: text 40 pixels wide at x = 100 starts at 80; a 60-pixel marker at y =
				// 200 puts the text baseline at 215.
				float left = screenPts.x - (textWidth / 2);
				float top = screenPts.y + (bmpHeight / 4);

				canvas.drawText(title, left, top, textPaint);
			}
		}
	}

}
