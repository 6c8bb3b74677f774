/*
 * Screen showing three rule texts, each in its own ScrollView, that lets each inner ScrollView
 * scroll by itself inside a parent that would otherwise take over the drag. One shared touch
 * listener is attached to all three, so the touched view claims the gesture and releases it when
 * the finger lifts.
 */
package com.garsaza.android;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class AllRulesActivity extends BaseActivity {

	private ScrollView privateRuleScrollView;
	private ScrollView useRuleScrollView;
	private ScrollView locationRuleScrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_all_rules);

		privateRuleScrollView = (ScrollView) findViewById(R.id.scrollview_private_rule);
		useRuleScrollView = (ScrollView) findViewById(R.id.scrollview_use_rule);
		locationRuleScrollView = (ScrollView) findViewById(R.id.scrollview_location_rule);

		privateRuleScrollView.setOnTouchListener(touchListener);
		useRuleScrollView.setOnTouchListener(touchListener);
		locationRuleScrollView.setOnTouchListener(touchListener);
	}

	/**
	 * Shared by all three ScrollViews; v is cast to ScrollView, so this listener must only be
	 * attached to ScrollViews.
	 */
	private final View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
		ScrollView scrollView = (ScrollView) v;
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
		// Let the parent intercept touch events again.
		scrollView.requestDisallowInterceptTouchEvent(false);
		} else {
		// Keep the parent from intercepting while this ScrollView is touched.
		scrollView.requestDisallowInterceptTouchEvent(true);
		}
		
		// Let the ScrollView handle the event itself.
		return false;
		}
	};

	@Override
	public void loginWithLocalInfo() {
	}
}
