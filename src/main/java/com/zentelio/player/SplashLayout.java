/*
 * Declares a LinearLayout subclass that adds no behaviour. Each of its four constructors passes
 * its arguments to the matching LinearLayout constructor, so it can be built from code or inflated
 * from XML.
 */
package com.zentelio.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SplashLayout extends LinearLayout {
    public SplashLayout(Context context) {
	    super(context);
    }

    public SplashLayout(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
    }

    public SplashLayout(Context context, AttributeSet attrs) {
	    super(context, attrs);
    }

    public SplashLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
	    super(context, attrs, defStyleAttr, defStyleRes);
    }
}
