/*
 * Builds horizontal slide animations and applies them to a ViewSwitcher so that one child slides
 * out while the other slides in. The two slide methods store the requested duration in a shared
 * static field, install an in/out animation pair, and then step the switcher forward or back. The
 * four builder methods read that field when they run, so calling one directly uses whichever
 * duration the last slide call stored, or 0 before any slide call.
 */
package com.garsaza.android.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

public class SlideAnimation {
	
    /**
     * Shared by all callers and written only by the two slide methods. The builders read it at
     * construction time, so the builders must run after the assignment.
     */
    private static int animationDuration;
    public static final int SLIDE_DURATION_1000 = 1000;
    public static final int SLIDE_DURATION_500 = 500;
    public static final int SLIDE_DURATION_200 = 200;
    
    /**
     * Forward step: the next child enters from the right edge while the current one leaves to the
     * left. Either listener may receive the matching animation's start, end and repeat callbacks.
     */
    public static void slideInFromRightOutToLeft(ViewSwitcher viewSwitcher,int duration, AnimationListener inAnimationListener, AnimationListener outAnimationListener){
    	animationDuration = duration;
    	viewSwitcher.setInAnimation(inFromRightAnimation(inAnimationListener));
        viewSwitcher.setOutAnimation(outToLeftAnimation(outAnimationListener));
        // The animations are set before showNext so this transition uses them; the switcher keeps
        // them for later switches until they are replaced.
        viewSwitcher.showNext();
    }
    
    /**
     * Backward step, mirroring slideInFromRightOutToLeft: the previous child enters from the left
     * while the current one leaves to the right.
     */
    public static void slideInFromLeftOutToRight(ViewSwitcher viewSwitcher,int duration, AnimationListener inAnimationListener, AnimationListener outAnimationListener){
    	animationDuration = duration;
    	viewSwitcher.setInAnimation(inFromLeftAnimation(inAnimationListener));
        viewSwitcher.setOutAnimation(outToRightAnimation(outAnimationListener));
        viewSwitcher.showPrevious();
    }
	
	public static Animation inFromRightAnimation(AnimationListener listener) {
		 
		// X runs from +1.0 to 0.0 of the parent's width, so the view starts one full parent width
		// to the right and ends in place; Y stays at 0.
		Animation inFromRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromRight.setAnimationListener(listener);
		inFromRight.setDuration(animationDuration);
		// AccelerateInterpolator starts slowly and speeds up, so the motion is fastest at the end
		// of the slide.
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}
	 
	public static Animation outToLeftAnimation(AnimationListener listener) {
		 
		// X runs from 0.0 to -1.0 of the parent's width: the view starts in place and ends one
		// parent width to the left.
		Animation outtoLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		outtoLeft.setAnimationListener(listener);
		outtoLeft.setDuration(animationDuration);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	 
	public static Animation inFromLeftAnimation(AnimationListener listener) {
		// X runs from -1.0 to 0.0: the view enters from one parent width to the left.
		Animation inFromLeft = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromLeft.setAnimationListener(listener);
		inFromLeft.setDuration(animationDuration);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}
	 
	public static Animation outToRightAnimation(AnimationListener listener) {
		// X runs from 0.0 to +1.0: the view leaves toward the right by one parent width.
		Animation outtoRight = new TranslateAnimation(
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f,
		Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		outtoRight.setAnimationListener(listener);
		outtoRight.setDuration(animationDuration);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
	
}
