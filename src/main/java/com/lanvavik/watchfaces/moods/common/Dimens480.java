/*
 * Scales notification indicator sizes, given for a 480-pixel reference face, to the actual screen
 * by the ratio of its shorter side to 480.
 */
package com.lanvavik.watchfaces.moods.common;

import android.graphics.Rect;

public class Dimens480 {
    protected float mScale = 1.0f;

    final float mNotificationIndicatorInnerCircleRadius;
    final float mNotificationIndicatorMiddleCircleRadius;
    final float mNotificationIndicatorOuterCircleRadius;
    final float mNotificationIndicatorSize;

    protected Dimens480(Rect screenSize) {
        // Example: a 390x390 face gives scale 0.8125, so the outer radius becomes 8.125 and the
        // indicator size 19.5.
        mScale = Math.min(screenSize.height(), screenSize.width()) / 480f;

        mNotificationIndicatorInnerCircleRadius = 5 * mScale;
        mNotificationIndicatorMiddleCircleRadius = 7.5f * mScale;
        mNotificationIndicatorOuterCircleRadius = 10f * mScale;
        mNotificationIndicatorSize = 24 * mScale;
    }
}
