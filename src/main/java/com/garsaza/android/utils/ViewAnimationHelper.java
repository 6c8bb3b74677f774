/*
 * Shows or hides a view, optionally with a 300 ms fade-and-slide. The animated path sets the new
 * visibility at once and then starts a fade combined with a vertical slide of one parent height.
 * The unanimated path only changes visibility.
 */
package com.garsaza.android.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class ViewAnimationHelper {
	
private static final int DURATION_TIME = 300;
	
	/**
	 * The early returns skip both the visibility change and the animation when the view is already
	 * in the requested state, so repeated calls do not replay the effect.
	 */
	public static void setViewVisible(View targetView, boolean isVisible){
		
		if(isVisible){
			if(targetView.getVisibility() == View.VISIBLE){
				return;
			}
			targetView.setVisibility(View.VISIBLE);
		}else{
			if(targetView.getVisibility() == View.GONE){
				return;
			}
			targetView.setVisibility(View.GONE);
		}
		
		AnimationSet animationSet = getAnimationSet(isVisible);
		targetView.startAnimation(animationSet);
	}

	/**
	 * Hiding uses GONE rather than INVISIBLE, so the view also gives up its layout space.
	 */
	public static void setViewVisibleWithOutAnimation(View targetView, boolean isVisible){
		
		if(isVisible){
			if(targetView.getVisibility() != View.VISIBLE){
				targetView.setVisibility(View.VISIBLE);
			}
		}else{
			if(targetView.getVisibility() != View.GONE){
				targetView.setVisibility(View.GONE);
			}
		}
	}
	
	private static AnimationSet getAnimationSet(boolean isVisible){
		
		Animation alphaAnimation;
		Animation translateAnimation;
		// Passing true makes all child animations share the set's interpolator.
		AnimationSet animationSet = new AnimationSet(true);
		
		if(isVisible){
			alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(DURATION_TIME);
			animationSet.addAnimation(alphaAnimation);

			// Showing: Y runs from 1.0 to 0.0 of the parent's height, so the view rises from one
			// parent height below into place while fading in.
			translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
     				Animation.RELATIVE_TO_PARENT, 0.0f,
     				Animation.RELATIVE_TO_PARENT, 1.0f,
     				Animation.RELATIVE_TO_PARENT, 0.0f);
		}else{
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(DURATION_TIME);
			animationSet.addAnimation(alphaAnimation);
			
			// Hiding: Y runs from 0.0 to 1.0, moving the view down by one parent height while
			// fading out.
			translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
     				Animation.RELATIVE_TO_PARENT, 0.0f,
     				Animation.RELATIVE_TO_PARENT, 0.0f,
     				Animation.RELATIVE_TO_PARENT, 1.0f);
		}
		
		translateAnimation.setDuration(DURATION_TIME);
		animationSet.addAnimation(translateAnimation);
		
		return animationSet;
	}

}
