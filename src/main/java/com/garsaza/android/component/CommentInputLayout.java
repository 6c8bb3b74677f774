package com.garsaza.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Container of the comment input (R.id.layout_comment_layout); the activity only shows or hides it.
 */
public class CommentInputLayout extends LinearLayout {

	public CommentInputLayout(Context context) {
		super(context);
	}

	public CommentInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
