/*
 * A LinearLayout subclass whose two constructors only pass through to LinearLayout, adding no
 * behaviour.
 */
package com.garsaza.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MessageChooseLayout extends LinearLayout {

    public MessageChooseLayout(Context context) {
	super(context);
    }

    public MessageChooseLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

}
