/*
 * Adds nothing to ImageView; both constructors only pass their arguments on, and the one with an
 * AttributeSet is the one layout inflation calls.
 */
package com.oblenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView of the card screen's layout.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
