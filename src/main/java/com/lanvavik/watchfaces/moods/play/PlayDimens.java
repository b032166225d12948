/*
 * Scales the watch face's drawing sizes to the given screen bounds. Each design value is
 * multiplied by mScale, which is inherited from Dimens480 and read only after super(bounds) has
 * run. Most results are truncated to whole pixels. The results are kept in final fields that are
 * fixed once the constructor returns. A new instance is needed whenever the bounds change.
 */
package com.lanvavik.watchfaces.moods.play;

import android.graphics.Rect;
import android.graphics.RectF;

import com.lanvavik.watchfaces.moods.common.Dimens480;

class PlayDimens extends Dimens480 {
    /**
     * Filled at the end of the constructor to cover the whole face. It is final, so the same
     * object is reused rather than replaced.
     */
    final RectF mLargeImageRect = new RectF();

    /**
     * The tick values stay as floats so fractional scaled sizes survive.
     */
    final float mTickStart;
    final float mTickLength;
    final float mTickWidth;
    final float mTickCornerRadius;

    /**
     * Hand sizes and pivots are cast to int, which truncates. With mScale 0.75, 36 gives 27 and
     * 140 gives 105.
     */
    final int mHourHandWidth;
    final int mHourHandHeight;
    final int mMinuteHandWidth;
    final int mMinuteHandHeight;
    final int mSecondHandWidth;
    final int mSecondHandHeight;
    /**
     * Pivot offsets are half the matching hand width: 18 of 36, and 8 of 16.
     */
    final int mHourHandPivotPointY;
    final int mMinuteHandPivotPointY;
    final int mSecondHandPivotPointY;

    final int mCircleDiameter;
    final int mAmbientCircleDiameter;
    final int mLinesWidth;
    final int mLinesSpacing;
    final int mNumbersFontSize;
    final int mTextSpacing;
    final int mTickSquareDeltaDistance;
    final int mTickSquareDeltaSize;
    final int mIconPadding;

    final int mComplicationTopMargin;
    final int mComplicationCircleRadius;
    final int mComplicationTitleValueMaxWidth;

    final int mIconTypeIconSize;
    final int mSmallImageTypeIconSize;
    final int mSmallImageTypePhotoRadius;
    final int mShortTextFontSizeLarge;
    final int mShortTextFontSizeSmall;
    final int mShortTextTitleFontSizeLarge;
    final int mShortTextTitleFontSizeSmall;
    final float mShortTextTitleValueSpacing;
    final int mShortTextIconSize;
    final int mShortTextIconSpacing;

    final int mLongTextValueFontSize;
    final int mLongTextTitleFontSize;
    final int mLongTextTitleSpacing;

    final int mLongTextImageDiameter;
    final int mLongTextIconDiameter;
    final int mLongTextImageSpacing;
    final int mLongTextIconSpacing;
    final int mLongTextWidth;
    final int mLongTextIconHorizontalSpacing;
    final int mLongTextIconAndTextSpacing;

    final int mRangeValueRectHeight;
    final int mRangeValueRectWidth;
    final int mRangeValueSpacing;

    final int mRangeValueTitleSize;
    final int mRangeValueTextSize;
    final float mRangeValueShadowLength;


    final int mTapCircleRadius;

    PlayDimens(Rect bounds) {
        super(bounds);
        mTickStart = 12f * mScale;
        mTickLength = 12f * mScale;
        mTickWidth = 4f * mScale;
        // The value is cast to int before it is stored in a float field, so fractions are dropped.
        // With mScale 0.75, 1.5 becomes 1.0.
        mTickCornerRadius = (int) (2f * mScale);

        mHourHandWidth = (int) (36 * mScale);
        mHourHandHeight = (int) (140 * mScale);
        mMinuteHandWidth = (int) (36 * mScale);
        mMinuteHandHeight = (int) (220 * mScale);
        mSecondHandWidth = (int) (16 * mScale);
        mSecondHandHeight = (int) (208 * mScale);
        mHourHandPivotPointY = (int) (18 * mScale);
        mMinuteHandPivotPointY = (int) (18 * mScale);
        mSecondHandPivotPointY = (int) (8 * mScale);

        mCircleDiameter = (int) (8 * mScale);
        mAmbientCircleDiameter = (int) (10 * mScale);
        mLinesWidth = (int) (2 * mScale);
        mLinesSpacing = (int) (6 * mScale);
        mNumbersFontSize = (int) (32 * mScale);
        mTextSpacing = (int) (12 * mScale);
        mTickSquareDeltaDistance = (int) (35 * mScale);
        mTickSquareDeltaSize = (int) (2 * mScale);
        // This is a fixed 2 px and is not multiplied by mScale, so it does not change with screen
        // size.
        mIconPadding = 2;

        mComplicationTopMargin = (int) (141 * mScale);
        mComplicationCircleRadius = (int) (50 * mScale);
        // This is derived from the already truncated radius. With mScale 0.75, the radius is 37
        // rather than 37.5, so the width is (int) 55.5, which is 55.
        mComplicationTitleValueMaxWidth = (int) (mComplicationCircleRadius * 1.5f);

        mIconTypeIconSize = (int) (46 * mScale);
        mSmallImageTypeIconSize = (int) (48 * mScale);
        mSmallImageTypePhotoRadius = (int) (45 * mScale);

        mShortTextFontSizeLarge = (int) (26 * mScale);
        mShortTextFontSizeSmall = (int) (18 * mScale);
        mShortTextTitleFontSizeLarge = (int) (22 * mScale);
        mShortTextTitleFontSizeSmall = (int) (16 * mScale);
        // This stays unrounded because the field is a float.
        mShortTextTitleValueSpacing = 2 * mScale;
        mShortTextIconSize = (int) (28 * mScale);
        mShortTextIconSpacing = (int) (4 * mScale);

        mLongTextValueFontSize = (int) (24 * mScale);
        mLongTextTitleFontSize = (int) (20 * mScale);
        mLongTextTitleSpacing = (int) (6 * mScale);
        mLongTextImageDiameter = (int) (42 * mScale);
        mLongTextIconDiameter = (int) (24 * mScale);
        mLongTextImageSpacing = (int) (8 * mScale);
        mLongTextIconSpacing = (int) (4 * mScale);
        mLongTextWidth = (int) (260 * mScale);
        mLongTextIconHorizontalSpacing = (int) (14 * mScale);
        mLongTextIconAndTextSpacing = (int) (4 * mScale);

        mRangeValueRectHeight = (int) (4 * mScale);
        mRangeValueRectWidth = (int) (78 * mScale);
        mRangeValueSpacing =  (int) (5 * mScale);
        mRangeValueTitleSize = (int) (22 * mScale);
        mRangeValueTextSize = (int) (26 * mScale);
        // This is kept as a float with no truncation, unlike the other range sizes.
        mRangeValueShadowLength = 28 * mScale;


        mTapCircleRadius = (int) (74 * mScale);

        // The rectangle starts at 0,0 and uses only the width and height, so any left or top
        // offset in the bounds is ignored.
        mLargeImageRect.set(0, 0, bounds.width(), bounds.height());
    }
}
