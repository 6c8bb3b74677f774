/*
 * Shows a zoomable view of the image file whose path arrives in the EXTRA_FILEPATH extra, decoded
 * once in onCreate.
 */
package com.garsaza.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.garsaza.android.component.ZoomInOutImageView;

public class ImageZoomInOutActivity extends BaseActivity {

	private ZoomInOutImageView imageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_imagezoominout);
		
		imageView = (ZoomInOutImageView) findViewById(R.id.imageview_zoominout);
		String filePath = getIntent().getStringExtra(SerendipityConstants.EXTRA_FILEPATH);
		// A missing or unreadable path gives a null bitmap, which is passed to the view as is.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void loginWithLocalInfo() {}
}
