/*
 * Adds to ImageListView a header view held by reference, shown or hidden by HeaderAdapter state
 * codes passed to configureHeaderView.
 */
package com.garsaza.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HeaderListView extends ImageListView {
	private View headerView;


	public interface HeaderAdapter {
		int HEADER_GONE = 0;
		int HEADER_VISIBLE = 1;

		int getHeaderState(int groupPosition);
	}

	public HeaderListView(Context context) {
		super(context);
	}

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderView(View view) {
		headerView = view;
	}

	public View getHeaderView() {
		return headerView;
	}

	/**
	 * HEADER_GONE makes the header INVISIBLE, so it keeps its space. A code other than the two
	 * constants, or no header set, changes nothing.
	 */
	public void configureHeaderView(int sectionPosition) {
		if (headerView != null) {
			switch (sectionPosition) {
				case HeaderAdapter.HEADER_GONE: {
					headerView.setVisibility(View.INVISIBLE);
					break;
				}

				case HeaderAdapter.HEADER_VISIBLE: {
					headerView.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}
}
