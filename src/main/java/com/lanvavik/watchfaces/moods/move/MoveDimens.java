/*
 * Computes the pixel sizes, text sizes, offsets and stroke widths used to lay out the watch face,
 * all in the constructor from the given screen bounds. Most values are a fixed base number
 * multiplied by the inherited mScale, so they grow or shrink with the screen. A few stroke widths
 * are fixed pixel counts instead. The fields are final and package-private, so other classes in
 * the package read them directly, and new bounds need a new instance.
 */
package com.lanvavik.watchfaces.moods.move;

import android.graphics.Rect;
import android.graphics.RectF;

import com.lanvavik.watchfaces.moods.common.Dimens480;

/**
 * Dimensions for supporting 480px screen.
 */
class MoveDimens extends Dimens480 {

    final int mTimeBitmapWidth;
    final int mTimeBitmapHeight;
    final float mTimeTextSize;
    final float mTimeHourOffset;
    final float mTimeMinuteOffset;
    final float mComplicationIconSmallImageYOffset;

    final float mRVComplicationPillMargin;
    final float mRVComplicationPillHeight;
    final float mRVComplicationPillThinStrokeWidth;
    final float mRVComplicationPillThickStrokeWidth;
    final float mRVComplicationPillAmbientStrokeWidth;
    final float mRVComplicationTitleTextSize;
    final float mRVComplicationValueTextSize;
    final int mRVComplicationIconSize;
    final float mRVComplicationIconTitleValueSpacing;
    final float mRVComplicationTitleOffsetChinDevice;
    final float mRVComplicationValueOffsetChinDevice;
    final float mRVComplicationIconBottomOffset;
    final float mRVComplicationValueWithIconBottomOffset;
    final float mRVComplicationTitleValueBottomOffset;
    final float mRVComplicationValueBottomOffsetWhenTitlePresent;
    final float mRVComplicationTitleValueSpacing;

    final int mComplicationCanvasWidth;
    final int mComplicationCanvasHeight;
    final int mComplicationTitleValueMaxWidth;
    final int mComplicationCanvasHorizontalOffset;
    final float mComplicationTitleLargeTextSize;
    final float mComplicationValueLargeTextSize;
    private final float mComplicationTitleSmallTextSize;
    private final float mComplicationValueSmallTextSize;
    final int mComplicationShortTextRVIconSize;
    final int mComplicationIconSize;
    final float mComplicationBgRadius;
    final float mComplicationBgStrokeWhenLargeImagePresent;
    final float mComplicationRVProgressStrokeWidth;
    final int mComplicationRVTitleValueWidth;
    final int mComplicationRVValueBoundsHeight;
    final float mComplicationRVProgressStrokeWidthWhenBgPresent;
    final float mComplicationRVProgressAmbientStrokeWidth;
    final float mComplicationRVProgressDiameter;
    final float mComplicationSTValueWithIconOffset;
    final int mComplicationSIIconSize;
    final int mComplicationSIPhotoSize;
    final float mComplicationRVCenterY;
    final float mComplicationRVCenterYChinDevice;

    final float mTapCircleRadius;
    final float mPillSquareSpacing;

    /**
     * Only the reference is final: the constructor fills in the coordinates, and the RectF itself
     * stays mutable, so a change made by any reader is seen by all of them.
     */
    final RectF mLargeImageRect = new RectF();

    MoveDimens(Rect bounds) {
        // mScale comes from Dimens480, and every value below reads it only after super(bounds) has
        // run.
        super(bounds);

        // Integer sizes are cast from float, which truncates toward zero: with mScale at 0.75, 160
        // * 0.75 gives exactly 120, while the icon size 30 * 0.75 = 22.5 becomes 22.
        mTimeBitmapWidth = (int) (160 * mScale);
        mTimeBitmapHeight = (int) (240 * mScale);
        mTimeTextSize = 120 * mScale;
        mTimeHourOffset = 22 * mScale;
        mTimeMinuteOffset = 86 * mScale;
        mComplicationIconSmallImageYOffset = 10 * mScale;

        mRVComplicationPillMargin = 24 * mScale;
        mRVComplicationPillHeight = 38 * mScale;
        mRVComplicationPillThinStrokeWidth = 5 * mScale;
        mRVComplicationPillThickStrokeWidth = 10 * mScale;
        // A fixed 2, not multiplied by mScale, so this ambient outline keeps the same thickness on
        // every screen size.
        mRVComplicationPillAmbientStrokeWidth = 2;
        mRVComplicationTitleTextSize = 22 * mScale;
        mRVComplicationValueTextSize = 24 * mScale;
        mRVComplicationIconSize = (int) (30 * mScale);
        mRVComplicationIconTitleValueSpacing = 4 * mScale;
        mRVComplicationTitleOffsetChinDevice = 104 * mScale;
        mRVComplicationValueOffsetChinDevice = 103 * mScale;
        mRVComplicationIconBottomOffset = 110 * mScale;
        mRVComplicationValueWithIconBottomOffset = 58 * mScale;
        mRVComplicationTitleValueBottomOffset = 76 * mScale;
        mRVComplicationValueBottomOffsetWhenTitlePresent = 106 * mScale;
        mRVComplicationTitleValueSpacing = 16 * mScale;

        mComplicationCanvasWidth = (int) (104 * mScale);
        mComplicationCanvasHeight = (int) (136 * mScale);
        // Derived from the already truncated canvas width, so it has to stay after that
        // assignment: with mScale at 1.0 the width is 104 and the cap is (int) 83.2 = 83.
        mComplicationTitleValueMaxWidth = (int) (mComplicationCanvasWidth * 0.8F);
        mComplicationCanvasHorizontalOffset = (int) (114 * mScale);
        mComplicationTitleLargeTextSize = 24 * mScale;
        mComplicationValueLargeTextSize = 30 * mScale;
        mComplicationTitleSmallTextSize = 18 * mScale;
        mComplicationValueSmallTextSize = 18 * mScale;
        mComplicationShortTextRVIconSize = (int) (36 * mScale);
        mComplicationIconSize = (int) (42 * mScale);
        mComplicationBgRadius = 48 * mScale;
        // Also a fixed 2, independent of mScale, like the ambient pill stroke.
        mComplicationBgStrokeWhenLargeImagePresent = 2;
        mComplicationRVProgressStrokeWidth = 8 * mScale;
        mComplicationRVTitleValueWidth = (int) (150 * mScale);
        mComplicationRVValueBoundsHeight = (int) (40 * mScale);
        // Only the 8 is scaled and the extra 4 is a fixed pixel count: at mScale 0.75 this is 6 +
        // 4 = 10, so it is always 4 wider than the plain progress stroke, whatever the scale.
        mComplicationRVProgressStrokeWidthWhenBgPresent = 8 * mScale + 4;
        mComplicationRVProgressAmbientStrokeWidth = 4 * mScale;
        mComplicationRVProgressDiameter = 92 * mScale;
        mComplicationSTValueWithIconOffset = 7 * mScale;
        mComplicationSIIconSize = (int) (40 * mScale);
        mComplicationSIPhotoSize = (int) (96 * mScale);
        mComplicationRVCenterY = 78 * mScale;
        mComplicationRVCenterYChinDevice = 52 * mScale;

        mTapCircleRadius = 68 * mScale;
        // The rect starts at 0,0 rather than at bounds.left and bounds.top, and it takes only the
        // bounds' width and height. It therefore spans the full size of the bounds even when they
        // are offset.
        mLargeImageRect.set(0, 0, bounds.width(), bounds.height());
        mPillSquareSpacing = 40 * mScale;
    }
}
