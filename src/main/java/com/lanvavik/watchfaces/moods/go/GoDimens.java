/*
 * Derives every size and position the Go face draws with from one set of face bounds, multiplying
 * fixed design constants by the mScale inherited from Dimens480. The constructor fills the final
 * number fields and sets the contents of the final rectangle and point objects, so a new instance
 * is needed whenever the bounds change. getComplicationSmallImagePhotoCompRect reads the top, left
 * and right complication rectangles computed here. It reuses one private rectangle and re-centres
 * it on the chosen slot, so each call overwrites the previous result.
 */
package com.lanvavik.watchfaces.moods.go;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanvavik.watchfaces.moods.common.Dimens480;

/**
 * Dimensions for Go watch face, scaled from the base dimensions of {@link Dimens480}.
 */
class GoDimens
        extends Dimens480 {

    final Rect    mLongTextCompRect       = new Rect();
    final RectF   mShortMarkerRect        = new RectF();
    final RectF   mLongMarkerRect         = new RectF();
    final RectF   mHourHandRect           = new RectF();
    final RectF   mMinuteHandRect         = new RectF();
    final RectF   mSecondHandRect         = new RectF();
    final RectF   mTopComplicationRect    = new RectF();
    final RectF   mLeftComplicationRect   = new RectF();
    final RectF   mRightComplicationRect  = new RectF();
    /**
     * Output buffer for getComplicationSmallImagePhotoCompRect; a caller that keeps the returned
     * reference will see it change on the next call.
     */
    private final RectF mSmallImagePhotoCompRect = new RectF();
    final RectF   mLargeImageRect         = new RectF();
    final PointF  mFaceRectCenterPoint    = new PointF();

    // for each spoke
    final float mTickBorderOffset; // 6dp

    final float mTickLength; // 6dp

    final float mTickStrokeWidth; // 2dp

    // platonic shape
    final float mSquareShortMarkerHypotenuse;

    // hands
    final int   mMinuteHandWidth;               // 40dp
    final int   mMinuteHandHeight;              // 234dp
    final int   mHourHandWidth;                 // 36dp
    final int   mHourHandHeight;                // 124dp
    final int   mMinuteHandOffset;              // 16dp
    /**
     * Kept in raw pixels, so it does not grow or shrink with mScale.
     */
    final int   mMinuteHandPadding;             // 2px
    final int   mHourHandPadding;               // 9px
    final int   mSecondHandWidth;               // 12dp
    final int   mSecondHandHeight;              // 210dp
    final float mSecondHandOffset;              // 20dp
    final float mMarkerTickStroke;              // 2px
    final float mMarkerTextSize;                // 80dp
    final float mMarkerBorderOffset;            // 23dp

    final float mLongTextComplicationValueTextSize;
    final float mTopLongTextComplicationMargin;
    final int   mTopLongTextComplicationYOffset;
    final int   mLongTextCompBgWidth;
    final int   mLongTextCompBgHeight;

    final float   mCompLongTextSmallImageYOffset;
    final float   mComplicationStrokeWidth;
    final int     mComplicationBgDiameter;
    final int     mComplicationTitleValueMaxWidth;
    final int     mComplicationRVTitleValueMaxWidth;
    final int     mComplicationIconSize;
    final int     mComplicationSmallImageIconSize;
    final int     mComplicationSmallImagePhotoSize;
    final float   mComplicationShortTextIconSize;
    final float   mComplicationShortTextValueSize;
    final float   mComplicationShortTextTitleSize;
    final float   mComplicationShortTextTitleValueAndRVTitleValueIconSpacing;
    final float   mComplicationShortTextValueIconSpacing;

    final float     mCompLongTextCircleBgDiameter;
    final int       mCompLongTextIconSize;
    final int       mCompLongTextSmallImageSize;
    final float     mCompLongTextIconYOffset;
    final float     mCompRVBorderStrokeWidth;
    final float     mCompRVBorderStrokeWidthAmbient;

    /**
     * All scaled values below are computed once here from the bounds passed to Dimens480.
     */
    GoDimens(final Rect bounds) {
        super(bounds);

        // Uses the integer centre of the bounds, so for an odd width the centre rounds toward the
        // left.
        mFaceRectCenterPoint.set(bounds.centerX(), bounds.centerY());

        // full marker
        mTickBorderOffset = 6f * mScale;

        mTickLength = 6f * mScale;

        mTickStrokeWidth = 2f * mScale;

        // platonic shape
        float square = bounds.width() * 0.50f;
        // 1.414 approximates the square root of two, giving the diagonal of a square whose side is
        // half the bounds width; for a width of 480 the side is 240 and the result is about 339.4.
        mSquareShortMarkerHypotenuse = 1.414f * square;

        // hands
        mMinuteHandWidth = (int) (40 * mScale);
        mMinuteHandHeight = (int) (234 * mScale);
        mHourHandWidth = (int) (36 * mScale);
        mHourHandHeight = (int) (124 * mScale);
        // Hand rectangles start at the origin and describe only size; the drawing code places and
        // rotates them.
        mHourHandRect.set(0, 0, mHourHandWidth, mHourHandHeight);
        mMinuteHandRect.set(0, 0, mMinuteHandWidth, mMinuteHandHeight);

        mMinuteHandOffset = (int) (16 * mScale);
        // Unscaled, and also used as the left inset of the second hand rectangle below.
        mMinuteHandPadding = 2;
        mHourHandPadding = 9;

        mSecondHandWidth = (int) (12 * mScale);
        mSecondHandHeight = (int) (210 * mScale);

        // Shifted right by the minute hand padding; with mScale 1 it spans x 2 to 14 and is 210
        // tall.
        mSecondHandRect.set(mMinuteHandPadding, 0, mSecondHandWidth + mMinuteHandPadding, mSecondHandHeight);
        mSecondHandOffset = 20 * mScale;

        mMarkerTickStroke = 2f;
        mMarkerTextSize = 80f * mScale;
        mMarkerBorderOffset = 23f * mScale;

        // Markers start below the tick plus an 8-unit gap; with mScale 1 the top edge is 6 + 6 + 8
        // = 20.
        float topMarkerTop = mTickBorderOffset + mTickLength + 8f * mScale;
        float shortTickWidth = 5f * mScale;
        float longTickWidth = 8f * mScale;
        float shortTickHeight = 21f * mScale;
        float longTickHeight = 56f * mScale;
        // Both markers are centred on the vertical centre line and share a top edge; the long one
        // reaches 56 units down and the short one 21.
        mShortMarkerRect.set(bounds.centerX() - shortTickWidth / 2, topMarkerTop, bounds.centerX() + shortTickWidth / 2, topMarkerTop + shortTickHeight);
        mLongMarkerRect.set(bounds.centerX() - longTickWidth / 2, topMarkerTop, bounds.centerX() + longTickWidth / 2, topMarkerTop + longTickHeight);

        mLongTextComplicationValueTextSize = 26f * mScale;
        mTopLongTextComplicationMargin = 16f * mScale;
        mTopLongTextComplicationYOffset = (int) (116 * mScale);
        mLongTextCompBgWidth = (int) (252 * mScale);
        mLongTextCompBgHeight = (int) (84 * mScale);

        // The width is halved with integer division before centring, so for an odd width such as
        // 251 each half is 125 and the rectangle is 250 wide.
        mLongTextCompRect.set(
                bounds.centerX() - mLongTextCompBgWidth / 2,
                mTopLongTextComplicationYOffset,
                bounds.centerX() + mLongTextCompBgWidth / 2,
                mTopLongTextComplicationYOffset + mLongTextCompBgHeight);

        mCompLongTextSmallImageYOffset = 10f * mScale;

        mComplicationStrokeWidth = 2f * mScale;

        float leftRightRVSideMargin = 110f * mScale;
        float complicationTopPadding = 4 * mScale;

        mComplicationBgDiameter = (int) (116 * mScale);
        // Title and value text is limited to three quarters of the circle; a diameter of 116 gives
        // 87.
        mComplicationTitleValueMaxWidth = (int) (mComplicationBgDiameter * 0.75f);
        mComplicationRVTitleValueMaxWidth = (int) (mComplicationBgDiameter * 0.75f);

        float complicationTop = 90f * mScale;

        // The integer diameter is halved the same way, so the top slot's width is always even and
        // may be one less than the diameter.
        mTopComplicationRect.set(bounds.centerX() - mComplicationBgDiameter / 2, complicationTop, bounds.centerX() + mComplicationBgDiameter / 2,
                complicationTop + mComplicationBgDiameter);

        // Placed at fixed offsets from the origin, independent of the bounds height.
        mLeftComplicationRect.set(leftRightRVSideMargin, complicationTopPadding, leftRightRVSideMargin + mComplicationBgDiameter, complicationTopPadding +
                mComplicationBgDiameter);

        // Measured from half the bounds width, not the full width: the right edge lies one side
        // margin left of that point, and the rectangle extends one diameter further left; with a
        // width of 480 and mScale 1 it spans x 14 to 130.
        mRightComplicationRect.set(bounds.width() * 0.50f - leftRightRVSideMargin - mComplicationBgDiameter, complicationTopPadding,
                bounds.width() * 0.50f - leftRightRVSideMargin, complicationTopPadding + mComplicationBgDiameter);

        mComplicationIconSize = (int) (44 * mScale);
        mComplicationSmallImageIconSize = (int) (40 * mScale);
        mComplicationSmallImagePhotoSize = (int) (100 * mScale);
        mComplicationShortTextIconSize = 30f * mScale;
        mComplicationShortTextValueSize = 26f * mScale;
        mComplicationShortTextTitleSize = 22f * mScale;
        mComplicationShortTextTitleValueAndRVTitleValueIconSpacing = 7 * mScale;
        mComplicationShortTextValueIconSpacing = 5 * mScale;

        mCompLongTextCircleBgDiameter = 42f * mScale;
        mCompLongTextIconSize = (int) (26 * mScale);
        mCompLongTextSmallImageSize = (int) (38 * mScale);
        mCompLongTextIconYOffset = 5f * mScale;
        mCompRVBorderStrokeWidth = 4f * mScale;
        // Left unscaled, unlike the interactive stroke width above.
        mCompRVBorderStrokeWidthAmbient = 2f;

        // Covers the whole face from the origin, for the full-screen image.
        mLargeImageRect.set(0, 0, bounds.width(), bounds.height());
    }

    /**
     * Ids 1, 2 and 3 select the top, left and right slots, and the result is a square of the photo
     * size centred on that slot. Any other id leaves the rectangle as the last call set it, or all
     * zeros if none has. The same instance is returned every time.
     */
    RectF getComplicationSmallImagePhotoCompRect(final int id) {
        switch (id) {
            case 1:
                mSmallImagePhotoCompRect.set(
                        mTopComplicationRect.centerX() - mComplicationSmallImagePhotoSize * 0.5f,
                        mTopComplicationRect.centerY() - mComplicationSmallImagePhotoSize * 0.5f,
                        mTopComplicationRect.centerX() + mComplicationSmallImagePhotoSize * 0.5f,
                        mTopComplicationRect.centerY() + mComplicationSmallImagePhotoSize * 0.5f);
                break;

            case 2:
                mSmallImagePhotoCompRect.set(
                        mLeftComplicationRect.centerX() - mComplicationSmallImagePhotoSize * 0.5f,
                        mLeftComplicationRect.centerY() - mComplicationSmallImagePhotoSize * 0.5f,
                        mLeftComplicationRect.centerX() + mComplicationSmallImagePhotoSize * 0.5f,
                        mLeftComplicationRect.centerY() + mComplicationSmallImagePhotoSize * 0.5f);
                break;

            case 3:
                mSmallImagePhotoCompRect.set(
                        mRightComplicationRect.centerX() - mComplicationSmallImagePhotoSize * 0.5f,
                        mRightComplicationRect.centerY() - mComplicationSmallImagePhotoSize * 0.5f,
                        mRightComplicationRect.centerX() + mComplicationSmallImagePhotoSize * 0.5f,
                        mRightComplicationRect.centerY() + mComplicationSmallImagePhotoSize * 0.5f);
                break;
        }
        return mSmallImagePhotoCompRect;
    }
}
