/*
 * Builds the pixel sizes for this watch face from a Dimens480 base created with the face bounds.
 * Almost every value is a fixed design size multiplied by the inherited mScale. The hand sizes
 * also add an unscaled stroke margin, and the hand rectangles are inset by that margin. Everything
 * is computed once in the constructor, so a change of bounds needs a new instance.
 */
package com.lanvavik.watchfaces.moods.d0;

import android.graphics.Rect;
import android.graphics.RectF;

import com.lanvavik.watchfaces.moods.common.Dimens480;

class DoDimens extends Dimens480 {

    final float mDigitalTimeTextSize;
    final float mDigitalTimeHourSpacing;
    final float mDigitalTimeMinuteSpacing;

    final float mHourHandWidth;
    final float mHourHandHeight;
    final float mHourHandYOffset;
    final float mMinuteHandWidth;
    final float mMinuteHandHeight;
    final float mMinuteHandYOffset;

    final float mSecondHandRadius;
    final float mSecondHandDistance;

    final float mComplicationTopMargin;
    final float mLongTextComplicationTopMargin;
    final float mComplicationCircleRadius;
    final int mComplicationTitleValueMaxWidth;
    final float mIconTypeIconSize;
    final float mSmallImagePhotoSize;
    final int mShortTextIconSize;
    final float mShortTextSpacing;
    final float mTitleValueFontSize;
    final float mComplicationOvalWidth;
    final float mComplicationOvalHeight;
    final float mLongTextComplicationMargin;
    final float mLongTextTitleMaxWidth;
    final float mLongTextIconSize;
    final float mLongTextImageSize;
    final float mRangeValueRectHeight;
    final float mRangeValueRectWidth;
    final float mRangeValueTextSpacing;
    final float mRangeValueIconTitleSpacing;
    final float mRangeValueShadowLength;
    final float mSecondHandBlurRadius;
    final float mDigitalTimeLightTextSize;


    /**
     * Allocated once per instance and filled at the end of the constructor, after the widths and
     * heights they depend on are known.
     */
    final RectF mMinuteHandRect = new RectF();
    final RectF mHourHandRect = new RectF();
    final RectF mLargeImageRect = new RectF();

    /**
     * super(bounds) runs first, so mScale is set before any field below uses it.
     */
    DoDimens(final Rect bounds) {
        super(bounds);

        mDigitalTimeTextSize = 170f * mScale;
        mDigitalTimeHourSpacing = 20f * mScale;
        mDigitalTimeMinuteSpacing = 4f * mScale;
        // Hand sizes include a 2px stroke on each side
        mHourHandWidth = 18f * mScale + 4f;
        mHourHandHeight = 176f * mScale + 4f;
        // Only the unscaled 2px stroke on one side is added here, not 4f. At mScale 1 the hour
        // hand is 22 by 180 with a Y offset of 64.
        mHourHandYOffset = 62f * mScale + 2f;
        mMinuteHandWidth = 36f * mScale + 4f;
        mMinuteHandHeight = 264f * mScale + 4f;
        mMinuteHandYOffset = 62f * mScale + 2f;
        mSecondHandRadius = 8f * mScale;
        mSecondHandDistance = 128f * mScale;
        mComplicationTopMargin = 100f * mScale;
        mLongTextComplicationTopMargin = 110f * mScale;
        mComplicationCircleRadius = 80f * mScale;
        // The cast truncates toward zero. At mScale 1 this gives 80 * 1.5 = 120, and at mScale
        // 0.75 it gives 60 * 1.5 = 90.
        mComplicationTitleValueMaxWidth = (int) (mComplicationCircleRadius * 1.5f);
        mIconTypeIconSize = 50f * mScale;
        mSmallImagePhotoSize = 100f * mScale;
        mShortTextIconSize = (int) (34f * mScale);
        mShortTextSpacing = 8f * mScale;
        mTitleValueFontSize = 28f * mScale;
        mComplicationOvalWidth = 352f * mScale;
        mComplicationOvalHeight = 112f * mScale;
        // Derived from the oval height rather than scaled on its own: at mScale 1 this is 112 *
        // 0.25 = 28.
        mLongTextComplicationMargin = mComplicationOvalHeight * 0.25f;
        mLongTextTitleMaxWidth = 234f * mScale;
        mLongTextIconSize = 30f * mScale;
        mLongTextImageSize = 42f * mScale;
        mRangeValueRectHeight = 4f * mScale;
        mRangeValueRectWidth = 120f * mScale;
        mRangeValueTextSpacing = 9f  * mScale;
        mRangeValueIconTitleSpacing = 14f * mScale;
        mRangeValueShadowLength = 28f * mScale;
        mSecondHandBlurRadius = 10f * mScale;
        mDigitalTimeLightTextSize = 114f * mScale;

        // Insets each hand by the 2px stroke added above. At mScale 1 the minute rect is (2, 2,
        // 38, 266) inside a 40 by 268 hand.
        mMinuteHandRect.set(2f, 2f, mMinuteHandWidth - 2f, mMinuteHandHeight - 2f);
        mHourHandRect.set(2f, 2f, mHourHandWidth - 2f, mHourHandHeight - 2f);
        // Spans the full bounds from the origin and ignores mScale, so a large image fills the
        // whole face.
        mLargeImageRect.set(0, 0, bounds.width(), bounds.height());
    }
}
