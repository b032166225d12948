package com.lanvavik.watchfaces.moods.chill;

import android.graphics.Rect;
import android.graphics.RectF;

import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.moods.common.Dimens480;

/**
 * Chill watch face dimensions.
 */
class ChillDimens extends Dimens480 {

    /**
     * The rectangle of the watch face itself.
     */
    private final Rect mFaceRect;

    // Full size record of digital digits for any hour/minute state combination.
    final int mDigitalTimeWidthHeight;

    // Text sizes for the different digit states.
    final float mDigitalTimeTextSizeSmallLowBitTop;
    final float mDigitalTimeTextSizeSmallLowBitMiddle;

    // Text size when another complication is present.
    final float mDigitalTimeTextSizeSmall;

    // Text size when a big complication is present.
    final float mDigitalTimeTextSizeBig;

    final float mDigitalTimeStrokeWidth;

    // Outer circle thickness.
    final float mOuterCircleThickness;

    // Full size of the hour hand, including 2px border.
    final int mHourHandWidth;
    final int mHourHandHeight;

    // Stores the rects of the hands, offset from (0,0) for drawing at the
    // desired center point.
    final Rect mHourHandRect = new Rect();

    final int mMinuteHandWidth;
    final int mMinuteHandHeight;
    final Rect mMinuteHandRect = new Rect();

    final float mDigitalTimeXPos;
    final float mDigitalTimeYPos;

    // Vertical offset for when the middle of hours and minutes are different text sizes.
    final float mDigitalTimeMiddleYOffset;
    final float mDigitalTimeHourMinuteSpacing;

    // Destination rect of the overlap over the minute hand.
    final RectF mOverlapMinuteHandDestRect = new RectF();

    // Destination rect of the overlap over the hour hand.
    final RectF mOverlapHourHandDestRect = new RectF();

    // Rect for the background drawable:
    final RectF mBackgroundBitmapRect = new RectF();

    /**
     * Standard diameter of background surrounding small complication.
     */
    private final int mComplicationSmallBackgroundCircleDiameter;

    /**
     * Standard diameter of background surrounding large complication.
     */
    final int mComplicationBigBackgroundCircleDiameter;

    // We specify complication diameter to render the image, separately from the
    // complication background circle diameter.
    final int mComplicationDiameter;

    // Standard maximum width for text.
    final int mComplicationTitleValueMaxWidth;

    // Y offset of small complication prop.
    final int mSmallComplicationOuterCircleYOffset;

    // Y offset of long complication prop.
    final int mLongComplicationOuterCircleYOffset;

    // Y offset of big complication prop top background.
    final int mBigComplicationOuterCircleTopYOffset;

    // Y offset of big complication prop bottom background.
    final int mBigComplicationOuterCircleBottomYOffset;

    /**
     * Every getter below overwrites and returns one shared rect instance. A result is valid only
     * until the next call, so callers that keep it must copy it.
     */
    Rect getComplicationSmallImageIconCompRect(final boolean isLowBit) {
        // Low-bit places the circle from the face top. Otherwise its bottom edge sits the offset
        // above the face's vertical middle. For a 480 face at the origin, the icon is 82..124 in
        // low-bit and 176..218 otherwise (circle 92..182).
        if (isLowBit) {
            mSmallImageIconCompRect.set(
                    this.mFaceRect.centerX() - (mComplicationSmallImageIconSize / 2),
                    mSmallComplicationOuterCircleYOffset + (mComplicationSmallBackgroundCircleDiameter / 2) - (mComplicationSmallImageIconSize / 2),
                    this.mFaceRect.centerX() + (mComplicationSmallImageIconSize / 2),
                    mSmallComplicationOuterCircleYOffset + (mComplicationSmallBackgroundCircleDiameter / 2) + (mComplicationSmallImageIconSize / 2)
            );
        } else {
            mSmallImageIconCompRect.set(
                    this.mFaceRect.centerX() - (mComplicationSmallImageIconSize / 2),
                    ((this.mFaceRect.height() / 2) - mSmallComplicationOuterCircleYOffset) - (mComplicationSmallBackgroundCircleDiameter / 2) - (mComplicationSmallImageIconSize / 2),
                    this.mFaceRect.centerX() + (mComplicationSmallImageIconSize / 2),
                    (this.mFaceRect.height() / 2) - mSmallComplicationOuterCircleYOffset - (mComplicationSmallBackgroundCircleDiameter / 2) + (mComplicationSmallImageIconSize / 2)
            );
        }

        return mSmallImageIconCompRect;
    }

    private final RectF mSmallImagePhotoCompRect = new RectF();
    private final Rect mSmallImageIconCompRect = new Rect();

    /**
     * Photo circle of diameter 80 inset by (90 - 80) / 2 = 5 inside the small circle at scale 1.
     * That gives 63..143 in low-bit and 97..177 otherwise.
     */
    RectF getComplicationSmallImagePhotoCompRect(final boolean isLowBit) {
        if (isLowBit) {
            final float radius = (float) (mComplicationDiameter / 2.0);
            final float differential = (float) ((mComplicationSmallBackgroundCircleDiameter - mComplicationDiameter) * 0.5);
            mSmallImagePhotoCompRect.set(
                    this.mFaceRect.centerX() - radius,
                    mSmallComplicationOuterCircleYOffset + differential,
                    this.mFaceRect.centerX() + radius,
                    mSmallComplicationOuterCircleYOffset + differential + (2 * radius)
            );

        } else {
            mSmallImagePhotoCompRect.set(
                    this.mFaceRect.centerX() - (mComplicationDiameter / 2.0f),
                    ((this.mFaceRect.height() * 0.5f) - mSmallComplicationOuterCircleYOffset - ((mComplicationSmallBackgroundCircleDiameter - mComplicationDiameter) * 0.5f) - (2 * (mComplicationDiameter / 2.0f))),
                    this.mFaceRect.centerX() + (mComplicationDiameter / 2.0f),
                    this.mFaceRect.height() * 0.5f - mSmallComplicationOuterCircleYOffset - ((mComplicationSmallBackgroundCircleDiameter - mComplicationDiameter) * 0.5f)
            );
        }
        return mSmallImagePhotoCompRect;
    }

    final RectF mComplicationSmallOuterCircleRect = new RectF();

    /**
     * Standard rect for background for complications.
     */
    RectF getComplicationSmallOuterCircleRect(final boolean isLowBit) {
        if (isLowBit) {
            mComplicationSmallOuterCircleRect.set(
                    this.mFaceRect.centerX() - (mComplicationSmallBackgroundCircleDiameter * 0.5f),
                    mSmallComplicationOuterCircleYOffset,
                    this.mFaceRect.centerX() + (mComplicationSmallBackgroundCircleDiameter * 0.5f),
                    mSmallComplicationOuterCircleYOffset + mComplicationSmallBackgroundCircleDiameter
            );
        } else {
            mComplicationSmallOuterCircleRect.set(
                    this.mFaceRect.centerX() - (mComplicationSmallBackgroundCircleDiameter * 0.5f),
                    (this.mFaceRect.height() * 0.5f) - mSmallComplicationOuterCircleYOffset - mComplicationSmallBackgroundCircleDiameter,
                    this.mFaceRect.centerX() + (mComplicationSmallBackgroundCircleDiameter * 0.5f),
                    (this.mFaceRect.height() * 0.5f) - mSmallComplicationOuterCircleYOffset
            );
        }

        return mComplicationSmallOuterCircleRect;
    }

    private final RectF mComplicationBigOuterCircleRect = new RectF();

    /**
     * At scale 1 the big circle is 116 across. In low-bit it spans 48..164; otherwise 240 - 42 -
     * 116 = 82 down to 198.
     */
    RectF getComplicationBigOuterCircleRect(final boolean isLowBit) {
        if (isLowBit) {
            mComplicationBigOuterCircleRect.set(
                    this.mFaceRect.centerX() - (mComplicationBigBackgroundCircleDiameter * 0.5f),
                    mBigComplicationOuterCircleTopYOffset,
                    this.mFaceRect.centerX() + (mComplicationBigBackgroundCircleDiameter * 0.5f),
                    mBigComplicationOuterCircleTopYOffset + mComplicationBigBackgroundCircleDiameter
            );

        } else {
            mComplicationBigOuterCircleRect.set(
                    this.mFaceRect.centerX() - (mComplicationBigBackgroundCircleDiameter * 0.5f),
                    (this.mFaceRect.height() * 0.5f) - mBigComplicationOuterCircleBottomYOffset - mComplicationBigBackgroundCircleDiameter,
                    this.mFaceRect.centerX() + (mComplicationBigBackgroundCircleDiameter * 0.5f),
                    (this.mFaceRect.height() * 0.5f) - mBigComplicationOuterCircleBottomYOffset
            );
        }

        return mComplicationBigOuterCircleRect;
    }

    /**
     * Big outer rectangle for Ranged Value Complications
     */
    RectF getRVComplicationBigOuterCircleRect(final boolean isLowBit) {
        // Writes into the same rect as getComplicationBigOuterCircleRect, so calling either one
        // overwrites the other's result.
        if (isLowBit) {
            mComplicationBigOuterCircleRect.set(
                    this.mFaceRect.centerX() - (mComplicationBigBackgroundCircleDiameter * 0.5f) - mCompRVBorderStrokeWidth,
                    mBigComplicationOuterCircleTopYOffset - mCompRVBorderStrokeWidth,
                    this.mFaceRect.centerX() + (mComplicationBigBackgroundCircleDiameter * 0.5f) + mCompRVBorderStrokeWidth,
                    mBigComplicationOuterCircleTopYOffset + mComplicationBigBackgroundCircleDiameter + mCompRVBorderStrokeWidth
            );
        } else {
            // Grown by the stroke on every side, like the low-bit case. At scale 1, with a stroke
            // of 4, this gives 78..202, a height of 124.
            mComplicationBigOuterCircleRect.set(
                    this.mFaceRect.centerX() - (mComplicationBigBackgroundCircleDiameter * 0.5f) - mCompRVBorderStrokeWidth,
                    (this.mFaceRect.height() * 0.5f) - mBigComplicationOuterCircleBottomYOffset - mComplicationBigBackgroundCircleDiameter - mCompRVBorderStrokeWidth,
                    this.mFaceRect.centerX() + (mComplicationBigBackgroundCircleDiameter * 0.5f) + mCompRVBorderStrokeWidth,
                    (this.mFaceRect.height() * 0.5f) - mBigComplicationOuterCircleBottomYOffset + mCompRVBorderStrokeWidth
            );
        }

        return mComplicationBigOuterCircleRect;
    }

    private final int mComplicationSmallImageIconSize;

    // Complication's image/icon size
    final int mComplicationIconSize;
    final int mComplicationShortTextRVIconSize;
    final int mComplicationShortTextTitleSize;
    final int mComplicationShortTextValueSize;
    final int mComplicationShortTextTitleValueSpacing;
    final int mComplicationShortTextRVIconValueSpacing;

    private final Rect mLongTextCompBgRect = new Rect();

    // Long text complication offset, dimension, position.
    final int mCompLongTextBgWidth;
    final int mCompLongTextBgHeight;
    final int mCompLongTextMargin;
    final int mCompLongTextImageSize;
    final int mComplicationLongTextIconSize;
    final float mCompLongTextValueSize;

    /**
     * At scale 1 the box is 288 x 90, spanning x 96..384 on a 480 face at the origin. Its top is
     * 80 in low-bit, otherwise 240 - 80 - 90 = 70.
     */
    Rect getLongTextCompBgRect(final boolean isLowBit) {
        if (isLowBit) {
            mLongTextCompBgRect.set(
                    this.mFaceRect.centerX() - (mCompLongTextBgWidth / 2),
                    mLongComplicationOuterCircleYOffset,
                    this.mFaceRect.centerX() + (mCompLongTextBgWidth / 2),
                    mLongComplicationOuterCircleYOffset + mCompLongTextBgHeight);
        } else {
            mLongTextCompBgRect.set(
                    this.mFaceRect.centerX() - (mCompLongTextBgWidth / 2),
                    (this.mFaceRect.height() / 2) - mLongComplicationOuterCircleYOffset - mCompLongTextBgHeight,
                    this.mFaceRect.centerX() + (mCompLongTextBgWidth / 2),
                    (this.mFaceRect.height() / 2) - mLongComplicationOuterCircleYOffset
            );
        }
        return mLongTextCompBgRect;
    }

    final float mCompRVBorderStrokeWidth;
    final float mCompRVBorderStrokeWidthAmbient;

    private final RectF mRangedValueBarRect = new RectF();

    /**
     * Insets by half the stroke so that a stroke centered on the rect stays inside incRect. Every
     * mode other than INTERACTIVE uses the fixed ambient width of 2 px, an inset of 1 px.
     */
    RectF getRangedValueBarRect(final RectF incRect, final WatchMode mode) {
        if (mode == WatchMode.INTERACTIVE) {
            mRangedValueBarRect.set(
                    incRect.left + (mCompRVBorderStrokeWidth * 0.5f),
                    incRect.top + (mCompRVBorderStrokeWidth * 0.5f),
                    incRect.right - (mCompRVBorderStrokeWidth * 0.5f),
                    incRect.bottom - (mCompRVBorderStrokeWidth * 0.5f));
        } else {
            mRangedValueBarRect.set(
                    incRect.left + (mCompRVBorderStrokeWidthAmbient * 0.5f),
                    incRect.top + (mCompRVBorderStrokeWidthAmbient * 0.5f),
                    incRect.right - (mCompRVBorderStrokeWidthAmbient * 0.5f),
                    incRect.bottom - (mCompRVBorderStrokeWidthAmbient * 0.5f));
        }

        return mRangedValueBarRect;
    }

    /**
     * Bottom margin of the notification indicator.
     */
    final float mNotificationIndicatorBottomMargin;

    /**
     * Radius around a complication used to test tap locations.
     */
    final float mTapRadius;

    /**
     * faceRect is kept by reference. The getters read it on every call, but the sizes computed
     * here are fixed once.
     */
    ChillDimens(final Rect faceRect) {
        super(faceRect);

        mFaceRect = faceRect;

        // Scale comes from the shorter side against a 480 reference. A 360 x 360 face gives 0.75,
        // so text size 46 becomes 34.5.
        final float scale = Math.min(mFaceRect.width(), mFaceRect.height()) / 480.f;

        // Full size record of digital digits for any hour/minute state combination.
        mDigitalTimeWidthHeight = (int) (scale * 200);

        // Text sizes for the different digit states.
        mDigitalTimeTextSizeSmallLowBitTop = scale * 46;
        mDigitalTimeTextSizeSmallLowBitMiddle = scale * 42;

        // Text size when another complication is present.
        mDigitalTimeTextSizeSmall = scale * 36;

        // Text size when a big complication is present.
        mDigitalTimeTextSizeBig = scale * 40;

        // Stroke widths set as plain constants do not scale.
        mDigitalTimeStrokeWidth = 2.0f;

        mOuterCircleThickness = scale * 18;

        // Full size of the hour hand bitmap, including 2px border.
        mHourHandWidth = (int) (scale * 44) + 4;
        mHourHandHeight = (int) (scale * 116) + 4;
        mHourHandRect.set(2, 2, mHourHandWidth - 2, mHourHandHeight - 2);

        // Minute hand covers the whole face.
        mMinuteHandWidth = mFaceRect.width();
        mMinuteHandHeight = mFaceRect.height();
        mMinuteHandRect.set(0, 0, mMinuteHandWidth, mMinuteHandHeight);

        // Digital time positioning:
        mDigitalTimeXPos = mFaceRect.centerX();

        // At scale 1 this is 102 px from the top.
        mDigitalTimeYPos = scale * (250 - 148);
        mDigitalTimeMiddleYOffset = scale * 10;
        mDigitalTimeHourMinuteSpacing = scale * 5;

        // Spans from 1.5 to 0.5 hand heights above the center, inset by the 2 px border. At scale
        // 1 (hand 48 x 120, center 240) that gives 218..262 by 62..178.
        mOverlapHourHandDestRect.set(mFaceRect.centerX() - (mHourHandWidth * 0.5f) + 2,
                mFaceRect.centerY() - (mHourHandHeight * 3 * 0.5f) + 2,
                mFaceRect.centerX() + (mHourHandWidth * 0.5f) - 2,
                mFaceRect.centerY() - (mHourHandHeight * 0.5f) - 2);

        mOverlapMinuteHandDestRect.set(0.0f, 0.0f, mFaceRect.width(), mFaceRect.height());

        // Background bitmap inset by the outer circle thickness.
        mBackgroundBitmapRect.set(mOuterCircleThickness, mOuterCircleThickness,
                mFaceRect.width() - mOuterCircleThickness,
                mFaceRect.height() - mOuterCircleThickness);

        // Chill sets the small and large complication background circle diameters (large circle
        // diameter is the hour hand height without its border).
        mComplicationSmallBackgroundCircleDiameter = (int) (scale * 90);
        // Tied to the hand height minus its border: 116 at scale 1, (int) 87 = 87 at scale 0.75.
        mComplicationBigBackgroundCircleDiameter = mHourHandHeight - 4; //= 116

        mComplicationDiameter = (int) (scale * 80);
        // = 80

        mComplicationTitleValueMaxWidth = (int) (mComplicationBigBackgroundCircleDiameter * 0.75f); // 87

        mSmallComplicationOuterCircleYOffset = (int) (scale * (250 - 192));
        // Tied to the complication diameter, so resizing the complication also moves the long text
        // box.
        mLongComplicationOuterCircleYOffset = mComplicationDiameter; // = 80;

        mBigComplicationOuterCircleTopYOffset = (int) (scale * (250 - 202));
        // Truncated from the middle text size, so changing that size also moves the big circle and
        // resizes the small icon.
        mBigComplicationOuterCircleBottomYOffset = (int) mDigitalTimeTextSizeSmallLowBitMiddle; // = 42

        mComplicationSmallImageIconSize = mBigComplicationOuterCircleBottomYOffset; // = 42

        mComplicationIconSize = (int) (scale * 34);
        mComplicationShortTextRVIconSize = (int) (scale * 28);
        mComplicationShortTextTitleSize = (int) mOuterCircleThickness;
        mComplicationShortTextValueSize = (int) (scale * 24);
        mComplicationShortTextTitleValueSpacing = (int) (4 * scale);
        mComplicationShortTextRVIconValueSpacing = (int) (6 * scale);

        mCompLongTextBgWidth = (int) (scale * 288);
        mCompLongTextBgHeight = mComplicationSmallBackgroundCircleDiameter; // = 90
        mCompLongTextMargin = (int) (scale * 15);
        mCompLongTextImageSize = (int) (scale * 38);
        mComplicationLongTextIconSize = mComplicationShortTextRVIconSize;
        mCompLongTextValueSize = scale * 22;

        mCompRVBorderStrokeWidth = scale * 4.0f;
        mCompRVBorderStrokeWidthAmbient = 2.0f;

        mNotificationIndicatorBottomMargin = mScale * 4.0f;

        // Tap radius is 58 px at scale 1.
        mTapRadius = scale * (58);
    }
}
