/*
 * Shows an image carousel in which a ViewSwitcher with two children alternates while a
 * PageControlButton row marks the current page. setData fills index-aligned background and
 * description image lists, builds the dots and binds the first child. A horizontal swipe on the
 * image or a tap on a dot first moves the button's current page. postSlideAnimation then binds the
 * hidden child to that page's images and posts the slide, so the button's current page decides
 * which images appear.
 */
package com.garsaza.android.pagecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.garsaza.android.R;
import com.garsaza.android.utils.SlideAnimation;

import java.util.ArrayList;

public class PageControlLayout extends LinearLayout implements PageControlButton.OnPageControlClickListener{
	public static final int GO_FORWARDS = 0;
	public static final int GO_BACKWARDS = 1;	
	
	private static final float POINT_DISTANCE_X = 80f;
	
	private PageControlButton pageControlButton;
	private ViewSwitcher viewSwitcher;
	private ImageView pageviewItemImageView;
	private ImageView descriptionItemImageView;
	
	private Runnable slideRunnable;
	private float actionDownPointX;
	/**
	 * Both image lists are read at the button's current page, so each must hold at least as many
	 * entries as there are pages.
	 */
	private final ArrayList<Integer> backGroundImageList = new ArrayList<Integer>();
	private final ArrayList<Integer> descriptionImageList = new ArrayList<Integer>();
	private int currentViewIndex = 0;
	
	/**
	 * This constructor inflates nothing and looks nothing up, so pageControlButton and
	 * viewSwitcher stay unset until initPageControl runs.
	 */
	public PageControlLayout(Context context) {
		super(context);
	}
	
	public PageControlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pagecontrol_layout, this, true);
		
		initLayout();
	}	
	
	private void initLayout(){
		pageControlButton = (PageControlButton)findViewById(R.id.pagecontrol_button);
		pageControlButton.setOnPageControlClickListener(this);
		
		viewSwitcher = (ViewSwitcher)findViewById(R.id.page_switcher);		
	}
	
	private void updateContentsView(){		
		final int currentPage = pageControlButton.getCurrentPage();
		pageviewItemImageView.setImageResource(backGroundImageList.get(currentPage));
		descriptionItemImageView.setImageResource(descriptionImageList.get(currentPage));
	}
	
	private void initViewSwitcherItem(){
		// Binds to the switcher child at currentViewIndex, which postSlideAnimation sets to the
		// child not on screen, so the next slide reveals freshly loaded images.
		View container = viewSwitcher.getChildAt(currentViewIndex);
		descriptionItemImageView = (ImageView)container.findViewById(R.id.pageviewitem_description_imageview);
		pageviewItemImageView = (ImageView)container.findViewById(R.id.pageviewitem_imageview);
		pageviewItemImageView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:{
						actionDownPointX = event.getX();
						consumed = true;
						break;
					}
						
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_OUTSIDE:{
						// A positive distance means the finger moved right. Example: with 4 pages
						// and page 0 current, a right swipe of 120 passes the 80 threshold and,
						// since wrapping is on, moves to page 3 and slides backwards. A move of 50
						// leaves consumed false.
						final float pointDistanceX = event.getX() - actionDownPointX;
						int currentPage = pageControlButton.getCurrentPage();
						final int pageCount = pageControlButton.getPageCount();
						
						// swipe event만 처리함.
						if(Math.abs(pointDistanceX) > POINT_DISTANCE_X)
						{
							if(pointDistanceX > 0f)
							{
								if(currentPage > 0)
								{
									currentPage--;
									// The page must change before goBackwards, because the slide
									// binds the hidden child to whichever page is current at that
									// moment.
									pageControlButton.setCurrentPage(currentPage);
									goBackwards();
								}
								else
								{
									// roll-over to last
									if(PageControlButton.isRolling)
									{
										currentPage = pageCount - 1;
										pageControlButton.setCurrentPage(currentPage);
										goBackwards();
									}									
								}
								
								consumed = true;
							}
							else
							{
								// A left swipe goes to the next page, or wraps from the last page
								// back to page 0.
								if(currentPage < pageCount - 1)
								{
									currentPage++;
									pageControlButton.setCurrentPage(currentPage);
									goForwards();
								}
								else
								{
									// roll-over to first
									if(PageControlButton.isRolling)
									{
										pageControlButton.setCurrentPage(0);
										goForwards();
									}
								}
								
								consumed = true;
							}
						}
						
						break;
					}
				}
				
				return consumed;
			}
		});
		
		updateContentsView();
	}
	
	private void postSlideAnimation(final float pointDistance){
		// Switches to the child not being displayed: while child 0 shows, child 1 is bound and
		// filled before the slide.
		if(viewSwitcher.getDisplayedChild() == 0)
			currentViewIndex = 1;
		else
			currentViewIndex = 0;
		
		initViewSwitcherItem();
		
		// perform the slide after contents are updated
		viewSwitcher.removeCallbacks(slideRunnable);		
		// A slide still pending from an earlier call is removed before this one is posted, so
		// rapid swipes run only the latest slide. Posting also defers the animation until after
		// the image change above.
		slideRunnable = new Runnable() {
			
			@Override
			public void run() {
					try{
						// A distance above zero slides the new child in from the left, which is
						// the direction used for going backwards.
						if(pointDistance > 0f)
							SlideAnimation.slideInFromLeftOutToRight(viewSwitcher, SlideAnimation.SLIDE_DURATION_500, null, null);
						else
							SlideAnimation.slideInFromRightOutToLeft(viewSwitcher, SlideAnimation.SLIDE_DURATION_500, null, null);
					}					
					catch(Exception e){						
					}
			}
		};
		viewSwitcher.post(slideRunnable);
	}
	
	public void initPageControl(){
		// Looks the views up again and gives the button a fresh empty indicator list; this must
		// run before setPageControl whenever the inflating constructor was not used.
		initLayout();
		pageControlButton.initPageControl();
	}
	
	public void setData(){
		ArrayList<Integer> bgImageResList = new ArrayList<Integer>();
		bgImageResList.add(R.drawable.introduction_1);
		bgImageResList.add(R.drawable.introduction_2);
		bgImageResList.add(R.drawable.introduction_3);
		bgImageResList.add(R.drawable.introduction_4);
		
		backGroundImageList.clear();
		backGroundImageList.addAll(bgImageResList);
		
		ArrayList<Integer> descriptionImageResList = new ArrayList<Integer>();
		descriptionImageResList.add(R.drawable.introduction_11);
		descriptionImageResList.add(R.drawable.introduction_22);
		descriptionImageResList.add(R.drawable.introduction_33);
		descriptionImageResList.add(R.drawable.introduction_44);
		
		descriptionImageList.clear();
		descriptionImageList.addAll(descriptionImageResList);
		
		// The page count comes from the background list, which holds four entries here.
		setPageControl(bgImageResList.size());
		initViewSwitcherItem();
	}
	
	public void setPageControl(int pageCount){	
		// The order matters. The dots are created first. Gray is loaded and painted on all of
		// them, and green is then painted on the current dot. Finally currentViewIndex, the
		// switcher child index and 0 before any slide, is made the current page.
		pageControlButton.setPageCount(pageCount);
		pageControlButton.bringToFront();
		pageControlButton.setInactiveDrawable();
		pageControlButton.setActiveDrawable();
		pageControlButton.setCurrentPage(currentViewIndex);
	}
	
	@Override
	public void pageClicked(int pageClickedIndex) {		
	}
	
	@Override
	public void indicatorItemClicked(int currentIndex) {
		// The previous page is read before the change so the direction can be chosen. From page 2,
		// tapping dot 0 passes 1f and slides as when going backwards, while tapping dot 3 passes
		// 0f.
		final int previousPage = pageControlButton.getCurrentPage();
		pageControlButton.setCurrentPage(currentIndex);
		postSlideAnimation(currentIndex < previousPage ? 1f : 0f);
	}	
	
	@Override
	public void goForwards() {
		postSlideAnimation(0f);
	}
	
	@Override
	public void goBackwards() {
		postSlideAnimation(1f);
	}

}
