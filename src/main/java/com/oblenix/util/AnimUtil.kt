/*
 * Configures the given animation in place so it runs at a constant speed for 1500 milliseconds.
 */
package com.oblenix.util

import android.view.animation.Animation
import android.view.animation.LinearInterpolator

object AnimUtil {
    fun setAnim(animation: Animation) {
        val lin = LinearInterpolator()//不停顿
        animation.interpolator = lin
        animation.duration = 1500
    }
}
