/*
 * Draws a centered row of dot indicators, one per page, and marks the current page by painting its
 * dot with the active drawable and the rest with the inactive one. A caller sets the page count,
 * loads the inactive and then the active drawable, and then moves the current page. A tapped dot
 * is reported to the registered listener, which decides whether to change the page. The indicators
 * list must exist before a page count is set, so initPageControl has to run first.
 */
package com.garsaza.android.pagecontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsaza.android.R;

import java.util.ArrayList;

public class PageControlButton extends LinearLayout{
	private static final String TAG = "PageControlButton";
	
	public interface OnPageControlClickListener{
		public void pageClicked(int pageClickedIndex);
		public void indicatorItemClicked(int currentIndex);
		public void goForwards();
		public void goBackwards();
	}
	
	/**
	 * PageControlLayout reads this to decide whether a swipe past the first or last page wraps
	 * around; as a constant true, wrapping is always on.
	 */
	public static final boolean isRolling = true;
	private final Context mContext;
	
	private Drawable activeDrawable;
	private Drawable inactiveDrawable;
	private ArrayList<ImageView> indicators;
	
	private int mIndicatorSize = 15;	
	private int mPageCount = 0;
	private int mCurrentPage = 0;
	
	private OnPageControlClickListener mOnPageControlClickListener = null;
	
	public PageControlButton(Context context) {
		super(context);
		mContext = context;
		initPageControl();
	}
	
	/**
	 * Unlike the other constructor, this one leaves indicators null; onFinishInflate creates the
	 * list once the view has been built from XML.
	 */
	public PageControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	@Override
	protected void onFinishInflate() {
		initPageControl();
	}
	
	/**
	 * Replaces indicators with an empty list, but dot views already added to the layout stay on
	 * screen.
	 */
	public void initPageControl(){
		setOrientation(LinearLayout.VERTICAL);
		
		indicators = new ArrayList<ImageView>();
	}
	
	/**
	 * Each call adds another row view and appends to indicators without clearing it, so dot i maps
	 * to page i only when the list starts out empty.
	 */
	public void setPageCount(int numPages){
		Log.i(TAG, "setPageCount : "+numPages);
		
		mPageCount = numPages;
		
		LinearLayout indicatorLayout = new LinearLayout(mContext);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		
		indicatorLayout.setLayoutParams(params);
		indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		int leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen._8px);
		int rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen._8px);
		
		for (int i = 0; i <numPages; i++) {
			ImageView indicator = new ImageView(mContext);
			params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, 
					LayoutParams.WRAP_CONTENT);
			
			params.setMargins(leftMargin, 0, rightMargin, 0);
			indicator.setLayoutParams(params);
			// inactiveDrawable may still be unloaded at this point; setInactiveDrawable repaints
			// every dot afterwards.
			indicator.setBackgroundDrawable(inactiveDrawable);
			
			indicators.add(indicator);

			final int imageViewIndex = i;
			indicator.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap on the current page's dot is ignored. Otherwise the listener gets the
					// index and is the one that calls setCurrentPage.
					if(mCurrentPage != imageViewIndex){
						if(mOnPageControlClickListener != null)
							mOnPageControlClickListener.indicatorItemClicked(imageViewIndex);
					}
				}
			});
			indicatorLayout.addView(indicator);
		}
		
		addView(indicatorLayout);
	}
	
	public int getPageCount(){
		return mPageCount;
	}
	
	public void setActiveDrawable(){
		activeDrawable = mContext.getResources().getDrawable(R.drawable.dot_green);
		// Paints only the current dot. Call this after setInactiveDrawable, because that method
		// paints the current dot with whatever activeDrawable holds at the time.
		indicators.get(mCurrentPage).setBackgroundDrawable(activeDrawable);
	}
	
	public void setInactiveDrawable(){
		inactiveDrawable = mContext.getResources().getDrawable(R.drawable.dot_gray);
		
		for (int i = 0; i < mPageCount; i++)
			indicators.get(i).setBackgroundDrawable(inactiveDrawable);
		
		indicators.get(mCurrentPage).setBackgroundDrawable(activeDrawable);
	}
	
	public void setCurrentPage(int pageNumber){
		// An index at or past mPageCount is ignored and the current page stays. Example with 4
		// pages and current page 0: setCurrentPage(2) turns dot 0 inactive, turns dot 2 active and
		// stores 2, while setCurrentPage(4) changes nothing.
		if(pageNumber < mPageCount)
		{
			indicators.get(mCurrentPage).setBackgroundDrawable(inactiveDrawable);
			indicators.get(pageNumber).setBackgroundDrawable(activeDrawable);
			mCurrentPage = pageNumber;
		}
	}
	
	public int getCurrentPage() {
		return mCurrentPage;
	}
	
	public void setIndicatorSize(int indicatorSize){
		mIndicatorSize = indicatorSize;
		// The new params replace those built in setPageCount, so the side margins set there are
		// dropped.
		for (int i = 0; i < mPageCount; i++)
			indicators.get(i).setLayoutParams(new LinearLayout.LayoutParams(mIndicatorSize, mIndicatorSize));
	}
	
	public int getIndicatorSize(){
		return mIndicatorSize;
	}
	
	public void setOnPageControlClickListener(OnPageControlClickListener onPageControlListener){
		mOnPageControlClickListener = onPageControlListener;
	}
	
	public OnPageControlClickListener getOnPageControlClickListener() {
		return mOnPageControlClickListener;
	}
}
