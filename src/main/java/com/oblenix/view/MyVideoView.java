/*
 * Adds no behaviour to VideoView; the two constructors only forward their arguments, and the
 * AttributeSet one lets layouts inflate it.
 */
package com.oblenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView of the card screen's layout, where U-disk videos play.
 */
public class MyVideoView extends VideoView {

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
