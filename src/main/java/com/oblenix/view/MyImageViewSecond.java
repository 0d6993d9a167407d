/*
 * Like the other ImageView subclass, it adds no behaviour; each constructor only passes its
 * arguments to ImageView, so the view can be inflated from XML.
 */
package com.oblenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView of the card screen's layout.
 */
public class MyImageViewSecond extends ImageView {

    public MyImageViewSecond(Context context) {
        super(context);
    }

    public MyImageViewSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
