/*
 * Renders a watch face into a stack of GL bitmap layers owned by a GLBitmapRenderer: background,
 * ticks and numbers, two rotating line textures, hands, a center circle, a notification indicator,
 * a tap ripple and a top and bottom complication. The base Drawer supplies mContext, mRenderer,
 * mFaceRect and mDimens. Callers run setPaints, createBitmaps and positionBitmaps before drawing,
 * because every draw method reads the paints and layer objects these set up. Draw methods paint
 * into a layer's canvas and then invalidate it. The update methods only rotate layers, and each
 * complication draw stores a hit rectangle that both tap handling and hand dimming read.
 */
package com.lanvavik.watchfaces.moods.play;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.wearable.complications.rendering.TextRenderer;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.util.TimeUtil;
import com.lanvavik.watchfaces.common.gl.GLBitmapObject;
import com.lanvavik.watchfaces.common.gl.GLBitmapRenderer;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationModel;
import com.lanvavik.watchfaces.moods.R;
import com.lanvavik.watchfaces.moods.common.Drawer;
import com.lanvavik.watchfaces.moods.common.WatchFaceUtils;

/**
 * Drawer for the Play face. Complication layers each cover half the face, so complication centers
 * and hit rectangles are kept in half-face coordinates and are shifted down by half the face
 * height wherever the bottom one is compared against face coordinates.
 */
class PlayDrawer extends Drawer<PlayDimens> {


    /*
     * Ticks
     */
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Outline-only tick paint used in ambient modes. Its anti-aliasing is switched per mode in
     * drawBackground.
     */
    private final Paint mAmbientTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Interactive tick color. drawTicks overrides it with white whenever a background image is
     * present.
     */
    private int mTickColor;


    /*
     * Center circle
     */
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Fill color of the interactive center circle, loaded by setColors and applied in setPaints.
     */
    private int mCircleColor;


    /*
     * Lines
     */
    private final Paint mHourLinesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Minute line texture paint. It differs from the hour one only in alpha, set in setPaints.
     */
    private final Paint mMinuteLinesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    /*
     * Numbers
     */
    private final Paint mNumbersPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Stroked counterpart of mNumbersPaint for ambient modes, so the numbers are drawn as outlines
     * on black.
     */
    private final Paint mAmbientNumbersPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    /*
     * Hour hand
     */
    private int mHourHandColor;

    /**
     * Hour hand tint used instead of mHourHandColor when drawHourHand is told a background image
     * is present.
     */
    private int mHourHandColorWhenBgPresent;


    /*
     * Accent color
     */
    private int mAccentColor;


    /*
     * Range value bar and hands
     */
    private final Paint mRVPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Shared by drawHand and drawHandWithTint. drawHandWithTint leaves a color filter on it, which
     * is why drawHand resets it first.
     */
    private final Paint mHandPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);


    /*
     * Bitmap objects
     */
    private GLBitmapObject mHourHandBitmap;

    private GLBitmapObject mMinuteHandBitmap;

    private GLBitmapObject mSecondHandBitmap;

    private GLBitmapObject mBackgroundBitmap;

    private GLBitmapObject mHourLinesBitmap;

    private GLBitmapObject mMinuteLinesBitmap;

    private GLBitmapObject mCenterCircleBitmap;

    private GLBitmapObject mNotificationBitmap;

    private GLBitmapObject mComplicationBitmapTop;

    private GLBitmapObject mComplicationBitmapBottom;

    private GLBitmapObject mTicksAndNumbersBitmap;

    private GLBitmapObject mTapBitmap;


    /*
     * Bitmap drawing
     */
    private final Paint mBitmapDrawingPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);


    /*
     * Complication background circle
     */
    private final Paint mComplicationCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    /*
     * Short text
     */
    private final Paint mShortTextPaintSmall = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * TextPaint rather than Paint because it is handed to mTextRenderer, which draws the
     * short-text and range values.
     */
    private final TextPaint mShortTextPaintLarge = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mShortTextTitlePaintSmall = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final TextPaint mShortTextTitlePaintLarge = new TextPaint(Paint.ANTI_ALIAS_FLAG);


    /*
     * Long text
     */
    private final TextPaint mComplicationLongTextValuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private final TextPaint mComplicationLongTextTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Receives the measured title bounds in the icon-plus-title long-text layout, where it sets
     * the title row width.
     */
    private final Rect mLongTextTitleBounds = new Rect();


    /*
     * Range value
     */
    private final Paint mRangeValueBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mRangeValueNegativeBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mRangeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mRangeTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mRangeGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Range bar rectangle centered on the origin. drawRangeValueBar changes its edges while
     * drawing, so drawRangeValue sets it afresh on every call.
     */
    private final RectF mRangeBarRect = new RectF();


    /*
     * Reusable objects
     */
    private final Rect mHandRect = new Rect();

    /**
     * Hit rectangle of the top complication in its layer's coordinates. Because the top layer
     * starts at the face's top edge, these match face coordinates.
     */
    private final RectF mComplicationIntersectionRectTop = new RectF();

    /**
     * Hit rectangle of the bottom complication in its own half-face layer. Readers offset it by
     * half the face height.
     */
    private final RectF mComplicationIntersectionRectBottom = new RectF();

    /**
     * Top complication center within its layer, computed once in the constructor.
     */
    private final Point mComplicationCenterPointTop = new Point();

    /**
     * Bottom complication center within its half-height layer, mirrored from the top one.
     */
    private final Point mComplicationCenterPointBottom = new Point();

    /**
     * Scratch end point of a hand ray on the face's rim, filled by checkHandForIntersection.
     */
    private final PointF mHandEndPoint = new PointF();

    /**
     * Scratch copy of the bottom hit rectangle shifted into face coordinates for tap tests.
     */
    private final RectF mTapIntersectionRectBottom = new RectF();

    /**
     * Scratch rectangle that checkHandForIntersection fills with whichever hit rectangle it tests.
     */
    private final RectF mHandIntersectionRect = new RectF();

    /**
     * One TextRenderer shared by every complication method. Settings a method does not set itself,
     * such as max lines, keep the value from the previous call.
     */
    private final TextRenderer mTextRenderer = new TextRenderer();

    private final Rect mTextRendererBounds = new Rect();

    private final Rect mHourNumberBounds = new Rect();

    /**
     * Scratch point returned by getAbsoluteCenterForComplication for the bottom complication. It
     * is overwritten on every call, so callers should not keep it.
     */
    private final Point mComplicationCenterPoint = new Point();

    /**
     * Start of every hand ray, the face center. It uses the face width for both coordinates,
     * matching the rim circle in checkHandForIntersection.
     */
    private final PointF mHandStartPoint = new PointF();


    /*
     * Second hand animation
     */
    private final WatchFaceTime mTargetTime = new WatchFaceTime();

    /**
     * Maps the animator's 0–1 progress through WatchFaceUtils.easeStartupAnimation with fixed
     * arguments 0, 1 and 1, shaping the one-second sweep.
     */
    private final TimeInterpolator mSecondHandInterpolator = input -> WatchFaceUtils.easeStartupAnimation(input,
            0.f,
            1.f,
            1.f);

    /**
     * True while a sweep runs. updateSecondHand does not move the hand while it is set, so the
     * animator and the clock tick don't fight over the layer's angle.
     */
    private boolean mAnimatingSecondHand;


    /**
     * Needs a face rect whose width is its diameter, since the hand start point and the rim circle
     * both use width for x and y.
     */
    PlayDrawer(@NonNull final Context context, @NonNull final GLBitmapRenderer renderer, @NonNull final Rect faceRect) {
        super(context,
                renderer,
                faceRect);

        // Starts as true so updateSecondHand leaves the second hand alone until the first sweep
        // has run its end listener.
        mAnimatingSecondHand = true;

        // Reads mFaceRect and mDimens, so it has to come after super.
        calculateComplicationCenterPoints();

        mHandStartPoint.set(faceRect.width() * .5f,
                faceRect.width() * .5f);

    }


    /**
     * Supplies the Play-specific sizes that the rest of this class reads through mDimens.
     */
    @Override
    protected PlayDimens getDimens(final @NonNull Rect faceRect) {

        return new PlayDimens(faceRect);

    }


    /**
     * Loads the fixed colors from resources and stores the accent. setPaints applies them, so it
     * calls this first.
     */
    private void setColors(final int accentColor) {

        mAccentColor = accentColor;

        mTickColor = mContext.getColor(R.color.play_tick_color);

        mCircleColor = mContext.getColor(R.color.play_circle_color);

        mHourHandColor = mContext.getColor(R.color.play_hour_hand_color);

        mHourHandColorWhenBgPresent = mContext.getColor(R.color.play_hour_hand_color_when_bg_present);

    }


    /**
     * Configures every paint from mDimens and the colors. It must run before createBitmaps' layers
     * are drawn into, and again whenever the accent color changes. The three typefaces are loaded
     * from assets on each call.
     */
    void setPaints(final int accentColor) {

        setColors(accentColor);

        final Typeface boldTypeface = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Interstate-Bold.otf");

        final Typeface lightTypeface = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Interstate-Light.otf");

        final Typeface regularTypeface = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Interstate-Regular.otf");

        // The interactive tick color is applied per draw in drawTicks, because it depends on
        // whether a background image is shown.
        mTickPaint.setStyle(Paint.Style.FILL);

        mAmbientTickPaint.setStyle(Paint.Style.STROKE);
        mAmbientTickPaint.setStrokeWidth(2);
        // The ambient tick paint is a fixed white 2-pixel stroke, independent of the accent color.
        mAmbientTickPaint.setColor(0xFFFFFFFF);

        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(mCircleColor);

        mHourLinesPaint.setStrokeWidth(mDimens.mLinesWidth);
        mHourLinesPaint.setColor(mAccentColor);
        // setAlpha comes after setColor because setColor also replaces the alpha. Reversing the
        // order would leave the lines fully opaque. Hour lines get 0x33, which is fainter than the
        // minute lines' 0x60.
        mHourLinesPaint.setAlpha(0x33);

        mMinuteLinesPaint.setStrokeWidth(mDimens.mLinesWidth);
        mMinuteLinesPaint.setColor(mAccentColor);
        mMinuteLinesPaint.setAlpha(0x60);

        mNumbersPaint.setStyle(Paint.Style.FILL);
        mNumbersPaint.setTypeface(boldTypeface);
        // Centered alignment lets drawNumbers pass each number's horizontal center as its x
        // coordinate.
        mNumbersPaint.setTextAlign(Paint.Align.CENTER);
        mNumbersPaint.setTextSize(mDimens.mNumbersFontSize);
        mNumbersPaint.setColor(0xFFFFFFFF);

        mAmbientNumbersPaint.setStyle(Paint.Style.STROKE);
        mAmbientNumbersPaint.setTypeface(boldTypeface);
        mAmbientNumbersPaint.setStrokeWidth(2);
        mAmbientNumbersPaint.setTextAlign(Paint.Align.CENTER);
        mAmbientNumbersPaint.setTextSize(mDimens.mNumbersFontSize);
        mAmbientNumbersPaint.setColor(0xFFFFFFFF);

        mRVPaint.setColor(0xFFFFFFFF);
        mRVPaint.setStyle(Paint.Style.FILL);

        mComplicationCirclePaint.setColor(0xFF000000);
        // The complication backdrop is black at about half opacity (0x7F of 0xFF), applied after
        // setColor for the same reason as the line paints.
        mComplicationCirclePaint.setAlpha(0x7F);

        mShortTextTitlePaintLarge.setStyle(Paint.Style.FILL);
        mShortTextTitlePaintLarge.setTypeface(lightTypeface);
        mShortTextTitlePaintLarge.setTextSize(mDimens.mShortTextTitleFontSizeLarge);
        mShortTextTitlePaintLarge.setColor(0xFFFFFFFF);

        mShortTextTitlePaintSmall.setStyle(Paint.Style.FILL);
        mShortTextTitlePaintSmall.setTypeface(lightTypeface);
        mShortTextTitlePaintSmall.setTextSize(mDimens.mShortTextTitleFontSizeSmall);
        mShortTextTitlePaintSmall.setTextAlign(Paint.Align.CENTER);
        mShortTextTitlePaintSmall.setColor(0xFFFFFFFF);

        mShortTextPaintLarge.setStyle(Paint.Style.FILL);
        mShortTextPaintLarge.setTypeface(regularTypeface);
        mShortTextPaintLarge.setTextSize(mDimens.mShortTextFontSizeLarge);
        mShortTextPaintLarge.setColor(0xFFFFFFFF);

        mShortTextPaintSmall.setStyle(Paint.Style.FILL);
        mShortTextPaintSmall.setTypeface(regularTypeface);
        mShortTextPaintSmall.setTextSize(mDimens.mShortTextFontSizeSmall);
        mShortTextPaintSmall.setTextAlign(Paint.Align.CENTER);
        mShortTextPaintSmall.setColor(0xFFFFFFFF);

        mRangeTextPaint.setStyle(Paint.Style.FILL);
        mRangeTextPaint.setTypeface(regularTypeface);
        mRangeTextPaint.setTextSize(mDimens.mRangeValueTextSize);
        mRangeTextPaint.setTextAlign(Paint.Align.CENTER);
        mRangeTextPaint.setColor(0xFFFFFFFF);

        mRangeTitlePaint.setStyle(Paint.Style.FILL);
        mRangeTitlePaint.setTypeface(lightTypeface);
        mRangeTitlePaint.setTextSize(mDimens.mRangeValueTitleSize);
        mRangeTitlePaint.setColor(0xFFFFFFFF);

        mComplicationLongTextValuePaint.setStyle(Paint.Style.FILL);
        mComplicationLongTextValuePaint.setTypeface(regularTypeface);
        mComplicationLongTextValuePaint.setTextSize(mDimens.mLongTextValueFontSize);
        mComplicationLongTextValuePaint.setColor(0xFFFFFFFF);

        mComplicationLongTextTitlePaint.setStyle(Paint.Style.FILL);
        mComplicationLongTextTitlePaint.setTypeface(lightTypeface);
        mComplicationLongTextTitlePaint.setTextSize(mDimens.mLongTextTitleFontSize);
        mComplicationLongTextTitlePaint.setColor(0xFFFFFFFF);

        mRangeValueBackgroundPaint.setColor(mContext.getColor(R.color.play_range_value_background_color));
        // A separate background color marks range values below zero. drawRangeValueBar picks
        // between the two by the sign of the percentage.
        mRangeValueNegativeBackgroundPaint.setColor(mContext.getColor(R.color.play_range_value_negative_background_color));

        // Color comes from a LinearGradient shader that drawRangeValueBar attaches each time it
        // draws a value above 100%.
        mRangeGradientPaint.setStyle(Paint.Style.FILL);

    }


    /**
     * Allocates all twelve layers through the renderer. The third argument is passed through to
     * createBitmapObject unchanged. Complication layers are full width and half height, and the
     * tap layer is the ripple diameter plus 4 pixels, so the stroke edge is not clipped.
     */
    void createBitmaps() {

        mBackgroundBitmap = mRenderer.createBitmapObject(mFaceRect.width(),
                mFaceRect.height(),
                1);

        mHourHandBitmap = mRenderer.createBitmapObject(mDimens.mHourHandWidth,
                mDimens.mHourHandHeight,
                7);

        mMinuteHandBitmap = mRenderer.createBitmapObject(mDimens.mMinuteHandWidth,
                mDimens.mMinuteHandHeight,
                8);

        mCenterCircleBitmap = mRenderer.createBitmapObject(mDimens.mAmbientCircleDiameter + 2,
                mDimens.mAmbientCircleDiameter + 2,
                10);

        mSecondHandBitmap = mRenderer.createBitmapObject(mDimens.mSecondHandWidth,
                mDimens.mSecondHandHeight,
                9);

        // The line textures are twice the face width so their lines still reach across the face
        // after rotating about the center. Half a line width of extra height keeps the last
        // stroke's edge inside the bitmap.
        mMinuteLinesBitmap = mRenderer.createBitmapObject(mFaceRect.width() * 2,
                mFaceRect.height() + mDimens.mLinesWidth / 2,
                3);

        mHourLinesBitmap = mRenderer.createBitmapObject(mFaceRect.width() * 2,
                mFaceRect.height() + mDimens.mLinesWidth / 2,
                2);

        mNotificationBitmap = createNotificationIndicatorBitmap(11);

        mComplicationBitmapTop = mRenderer.createBitmapObject(mFaceRect.width(),
                mFaceRect.height() / 2,
                5);

        mComplicationBitmapBottom = mRenderer.createBitmapObject(mFaceRect.width(),
                mFaceRect.height() / 2,
                5);

        mTicksAndNumbersBitmap = mRenderer.createBitmapObject(mFaceRect.width(),
                mFaceRect.height(),
                4);

        mTapBitmap = mRenderer.createBitmapObject(mDimens.mTapCircleRadius * 2 + 4,
                mDimens.mTapCircleRadius * 2 + 4,
                6);

        // Both complication layers start transparent and are invalidated at once, so nothing stale
        // shows before the first complication draw.
        mComplicationBitmapBottom.getCanvas().drawColor(Color.TRANSPARENT);

        mComplicationBitmapTop.getCanvas().drawColor(Color.TRANSPARENT);

        mTapBitmap.clear();

        mRenderer.invalidateBitmapObject(mComplicationBitmapTop);
        mRenderer.invalidateBitmapObject(mComplicationBitmapBottom);
        mRenderer.invalidateBitmapObject(mTapBitmap);

    }


    /**
     * The five-argument transformTo is given rotation 0, unit scale and a face position. The top
     * complication layer is centered at a quarter of the face height, so its half-height bitmap
     * covers the upper half exactly.
     */
    void positionBitmaps() {

        mCenterCircleBitmap.transformTo(0,
                1.f,
                1.f,
                mFaceRect.width() * .5f,
                mFaceRect.height() * .5f);

        mComplicationBitmapTop.transformTo(0.f,
                1.f,
                1.f,
                mFaceRect.width() * .5f,
                mFaceRect.height() * .25f);

        positionNotificationIndicator(mNotificationBitmap);

    }


    /**
     * Repaints the static background and the ticks-and-numbers layer for the given mode, returning
     * early without drawing or invalidating if either canvas is missing. An image is drawn over
     * the base color only in interactive mode, scaled into mLargeImageRect at half alpha.
     */
    void drawBackground(final WatchMode mode, final WatchShape shape, final Bitmap backgroundImage) {

        final boolean hasImage = null != backgroundImage;

        final Canvas backgroundCanvas = mBackgroundBitmap.getCanvas();
        final Canvas tickAndNumbersCanvas = mTicksAndNumbersBitmap.getCanvas();

        if (null == backgroundCanvas || null == tickAndNumbersCanvas) {
            return;
        }

        if (mode == WatchMode.INTERACTIVE) {

            backgroundCanvas.drawColor(mContext.getColor(R.color.play_background_color));

            if (null != backgroundImage) {
                mBitmapDrawingPaint.setAntiAlias(true);
                mBitmapDrawingPaint.setAlpha(0x7f);
                backgroundCanvas.drawBitmap(backgroundImage, null, mDimens.mLargeImageRect, mBitmapDrawingPaint);
                // Restores full alpha because mBitmapDrawingPaint is shared with complication icon
                // and photo drawing.
                mBitmapDrawingPaint.setAlpha(0xFF);
            }

            drawTicks(tickAndNumbersCanvas, mTickPaint, hasImage, shape);
            drawNumbers(tickAndNumbersCanvas, mNumbersPaint);

        } else {

            // Anti-aliasing is turned off in low-bit ambient mode, where only pure pixels are
            // wanted. Other ambient modes keep it.
            mAmbientTickPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(mode));
            mAmbientNumbersPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(mode));

            backgroundCanvas.drawColor(0xFF000000);

            drawTicks(tickAndNumbersCanvas, mAmbientTickPaint, hasImage, shape);
            drawNumbers(tickAndNumbersCanvas, mAmbientNumbersPaint);

        }

        mRenderer.invalidateBitmapObject(mBackgroundBitmap);
        mRenderer.invalidateBitmapObject(mTicksAndNumbersBitmap);

    }


    /**
     * Draws the hour hand image into its layer. In interactive mode the hand is tinted, with a
     * color chosen by hasBackground. Ambient modes use plain low-bit or ambient artwork. The layer
     * is invalidated in every mode.
     */
    void drawHourHand(WatchMode mode, boolean hasBackground) {

        if (mode == WatchMode.INTERACTIVE) {

            drawHandWithTint(mHourHandBitmap,
                    R.drawable.play_hour_hand,
                    hasBackground ? mHourHandColorWhenBgPresent : mHourHandColor,
                    mode);

        } else {

            if (WatchFaceUtils.isLowBitMode(mode)) {
                drawHand(mHourHandBitmap, R.drawable.play_hour_hand_low_bit, mode);
            } else {
                drawHand(mHourHandBitmap, R.drawable.play_hour_hand_ambient, mode);
            }

        }

        mRenderer.invalidateBitmapObject(mHourHandBitmap);

    }


    /**
     * Same mode split as drawHourHand, but the interactive minute hand is drawn untinted.
     */
    void drawMinuteHand(WatchMode mode) {

        if (mode == WatchMode.INTERACTIVE) {

            drawHand(mMinuteHandBitmap, R.drawable.play_minute_hand, mode);

        } else {

            if (WatchFaceUtils.isLowBitMode(mode)) {
                drawHand(mMinuteHandBitmap, R.drawable.play_minute_hand_low_bit, mode);
            } else {
                drawHand(mMinuteHandBitmap, R.drawable.play_minute_hand_ambient, mode);
            }

        }

        mRenderer.invalidateBitmapObject(mMinuteHandBitmap);

    }


    /**
     * Only interactive mode paints the hand, tinted with the accent color. The layer is still
     * invalidated, so outside interactive mode the renderer uploads whatever the bitmap already
     * holds.
     */
    void drawSecondHand(WatchMode mode) {

        if (mode == WatchMode.INTERACTIVE) {
            drawHandWithTint(mSecondHandBitmap, R.drawable.play_second_hand, mAccentColor, mode);
        }

        mRenderer.invalidateBitmapObject(mSecondHandBitmap);

    }


    /**
     * Line textures are painted only in interactive mode with no background image. Both layers are
     * invalidated regardless, so their existing content is uploaded.
     */
    void drawLines(WatchMode mode, boolean hasImage) {

        if (mode == WatchMode.INTERACTIVE) {

            if (!hasImage) {
                drawLinesOnBitmap(mMinuteLinesBitmap, mMinuteLinesPaint);
                drawLinesOnBitmap(mHourLinesBitmap, mHourLinesPaint);
            }

        }

        mRenderer.invalidateBitmapObject(mMinuteLinesBitmap);
        mRenderer.invalidateBitmapObject(mHourLinesBitmap);

    }


    /**
     * The circle is painted only in interactive mode without an image. It is centered in its
     * layer, whose size comes from the ambient diameter rather than mCircleDiameter.
     */
    void drawCenterCircle(WatchMode mode, boolean hasImage) {

        if (mode == WatchMode.INTERACTIVE) {

            if (!hasImage) {

                final Canvas canvas = mCenterCircleBitmap.getCanvas();
                if (null == canvas) {
                    return;
                }

                canvas.drawCircle((float) canvas.getWidth() * .5f, (float) canvas.getHeight() * .5f, mDimens.mCircleDiameter * .5f, mCirclePaint);

            }

        }

        mRenderer.invalidateBitmapObject(mCenterCircleBitmap);

    }


    /**
     * Delegates to the base class indicator drawing using this face's notification layer and
     * accent color.
     */
    void drawNotificationIcon(int notificationCount, boolean isDndOn) {

        drawNotificationIndicator(mNotificationBitmap, notificationCount, isDndOn, mAccentColor);

    }


    /**
     * Draws an icon-type or small-image-type icon complication, doing nothing if icon is null. The
     * layer is cleared, the backdrop circle is drawn in interactive mode, and the icon is
     * rasterized at its type's size and centered on the complication.
     */
    void drawComplicationIcon(final boolean topComplication,
                              final boolean smallImageTypeIcon,
                              final Drawable icon,
                              final WatchMode mode) {

        if (null == icon) {
            return;
        }

        final GLBitmapObject complicationBitmap = getBitmapForComplication(topComplication);
        complicationBitmap.clear();

        final Point center = getCenterForComplication(topComplication);

        drawComplicationCircle(topComplication, mode);

        final int iconSize = smallImageTypeIcon ? mDimens.mSmallImageTypeIconSize : mDimens.mIconTypeIconSize;

        // Side r·√2 makes the hit rectangle the square inscribed in the backdrop circle. For r =
        // 40 the side is about 56.6, so it reaches about 28.3 from the center on each side.
        setIntersectionRectForComplication(topComplication,
                (float) (mDimens.mComplicationCircleRadius * Math.sqrt(2.)),
                (float) (mDimens.mComplicationCircleRadius * Math.sqrt(2.)));

        final Canvas complicationCanvas = complicationBitmap.getCanvas();
        if (null == complicationCanvas) {
            return;
        }

        mBitmapDrawingPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(mode));

        complicationCanvas.drawBitmap(WatchFaceUtils.convertToBitmap(icon, iconSize, iconSize),
                center.x - iconSize * .5f,
                center.y - iconSize * .5f,
                mBitmapDrawingPaint);

        mRenderer.invalidateBitmapObject(complicationBitmap);

    }


    /**
     * Draws a small-image photo centered on the complication at the photo's own pixel size, with
     * the backdrop circle behind it in interactive mode. A null photo leaves the layer untouched.
     */
    void drawComplicationSmallImagePhoto(final boolean topComplication,
                                         final Bitmap photo,
                                         final WatchMode mode) {

        if (null == photo) {
            return;
        }

        final GLBitmapObject complicationBitmap = getBitmapForComplication(topComplication);
        complicationBitmap.clear();

        final Point center = getCenterForComplication(topComplication);

        drawComplicationCircle(topComplication, mode);

        setIntersectionRectForComplication(topComplication,
                (float) (mDimens.mComplicationCircleRadius * Math.sqrt(2.)),
                (float) (mDimens.mComplicationCircleRadius * Math.sqrt(2.)));

        final Canvas complicationCanvas = complicationBitmap.getCanvas();
        if (null == complicationCanvas) {
            return;
        }

        mBitmapDrawingPaint.setAntiAlias(true);

        complicationCanvas.drawBitmap(photo,
                center.x - photo.getHeight() * .5f,
                center.y - photo.getWidth() * .5f,
                mBitmapDrawingPaint);

        mRenderer.invalidateBitmapObject(complicationBitmap);

    }


    /**
     * Lays out a short-text complication in one of three ways: icon above the value, value above
     * the title meeting at the center, or the value alone centered in a band. The hit rectangle is
     * always the inscribed square.
     */
    void drawComplicationShortText(final boolean topComplication,
                                   final @NonNull String value,
                                   final String title,
                                   final Drawable icon,
                                   final WatchMode mode) {

        final GLBitmapObject complicationBitmap = getBitmapForComplication(topComplication);
        complicationBitmap.clear();

        final Point center = getCenterForComplication(topComplication);

        setIntersectionRectForComplication(topComplication,
                (float) (mDimens.mComplicationCircleRadius * Math.sqrt(2.)),
                (float) (mDimens.mComplicationCircleRadius * Math.sqrt(2.)));

        mShortTextPaintLarge.setAntiAlias(WatchFaceUtils.isNotLowBitMode(mode));
        mShortTextTitlePaintLarge.setAntiAlias(WatchFaceUtils.isNotLowBitMode(mode));

        // Ambient rendering is enabled on the shared TextRenderer for every non-interactive mode.
        mTextRenderer.setInAmbientMode(mode != WatchMode.INTERACTIVE);

        final Canvas canvas = complicationBitmap.getCanvas();
        if (null == canvas) {
            return;
        }

        if (null != icon) {

            // Half the icon spacing goes above the center and half below. This splits the gap
            // between icon and value evenly around the center line.
            final int padding = (int) (mDimens.mShortTextIconSpacing * .5f);

            icon.setTint(0xFFFFFFFF);
            icon.setBounds(0, 0, mDimens.mShortTextIconSize, mDimens.mShortTextIconSize);

            canvas.save();
            // Puts the icon's bottom edge padding above the center. With center y 100, icon size
            // 24 and padding 4, the icon spans y 72 to 96.
            canvas.translate(center.x - mDimens.mShortTextIconSize * .5f,
                    center.y - mDimens.mShortTextIconSize - padding);
            icon.draw(canvas);

            // The shift is relative to the icon origin. It moves to the text box's top-left corner
            // at (center.x − maxWidth/2, center.y + padding). With the numbers above, that is y
            // 104.
            canvas.translate(mDimens.mShortTextIconSize * .5f - mDimens.mComplicationTitleValueMaxWidth * .5f,
                    mDimens.mShortTextIconSize + padding * 2);

            // The box is radius − padding tall, so the value's top-aligned text stays inside the
            // circle below the center.
            mTextRendererBounds.set(0,
                    0,
                    mDimens.mComplicationTitleValueMaxWidth,
                    mDimens.mComplicationCircleRadius - padding);

            mTextRenderer.setMaxLines(1);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.TOP);
            mTextRenderer.setPaint(mShortTextPaintLarge);
            mTextRenderer.setText(value);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            canvas.restore();


        } else if (null != title) {

            canvas.save();
            // Origin is the box top-left, one radius above the center. A box of height radius −
            // spacing with bottom gravity ends the value spacing above the center line.
            canvas.translate(center.x - mDimens.mComplicationTitleValueMaxWidth * .5f, center.y - mDimens.mComplicationCircleRadius);

            mTextRendererBounds.set(0,
                    0,
                    mDimens.mComplicationTitleValueMaxWidth,
                    (int) (mDimens.mComplicationCircleRadius - mDimens.mShortTextTitleValueSpacing));

            // Max lines is not set here, so this branch uses whatever limit the shared renderer
            // last had.
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.BOTTOM);
            mTextRenderer.setPaint(mShortTextPaintLarge);
            mTextRenderer.setText(value);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            // Moves down radius + spacing, so the reused box begins spacing below the center. The
            // title is top-aligned there, mirroring the value above.
            canvas.translate(0, mDimens.mComplicationCircleRadius + mDimens.mShortTextTitleValueSpacing);
            mTextRenderer.setGravity(Gravity.TOP);
            mTextRenderer.setPaint(mShortTextTitlePaintLarge);
            mTextRenderer.setText(title);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            canvas.restore();

        } else {

            canvas.save();
            // The box is 2r wide and r tall, placed so its vertical middle is the complication
            // center.
            canvas.translate(center.x - mDimens.mComplicationCircleRadius, center.y - mDimens.mComplicationCircleRadius * .5f);

            mTextRendererBounds.set(0,
                    0,
                    mDimens.mComplicationCircleRadius * 2,
                    mDimens.mComplicationCircleRadius);

            mTextRenderer.setMaxLines(1);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
            mTextRenderer.setPaint(mShortTextPaintLarge);
            mTextRenderer.setText(value);
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();

        }

        mRenderer.invalidateBitmapObject(complicationBitmap);

    }


    /**
     * Draws a long-text complication, choosing a layout from which of title, photo, icon and
     * photoIcon are non-null. Each layout is centered on the complication. It also records the
     * width and height of the drawn block as the hit rectangle. Images are drawn at their own
     * size, so callers are expected to supply photos at getLongTextImageSize.
     */
    void drawComplicationLongText(final boolean topComplication,
                                  final WatchMode mode,
                                  final @NonNull String value,
                                  final String title,
                                  final Drawable icon,
                                  final Bitmap photo,
                                  final Drawable photoIcon) {

        final GLBitmapObject complicationBitmap = getBitmapForComplication(topComplication);
        complicationBitmap.clear();

        final Point center = getCenterForComplication(topComplication);

        final Canvas canvas = complicationBitmap.getCanvas();
        if (null == canvas) {
            return;
        }

        mComplicationLongTextTitlePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(mode));
        mComplicationLongTextValuePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(mode));

        mTextRenderer.setInAmbientMode(mode != WatchMode.INTERACTIVE);

        float width;
        float height = 0;

        // Only used to measure the value. It is limited to two ellipsized lines at mLongTextWidth,
        // and its height sizes the renderer boxes and the hit rectangle. The visible text itself
        // is drawn by mTextRenderer.
        final StaticLayout valueLayout = StaticLayout.Builder.obtain(value,
                0,
                value.length(),
                mComplicationLongTextValuePaint,
                mDimens.mLongTextWidth)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
                .setMaxLines(2)
                .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                .build();

        // Value only. A box the value's measured height is centered vertically on the
        // complication. Photo icon alone also lands here, because this test does not check
        // photoIcon.
        if (null == title && null == photo && null == icon) {

            canvas.save();
            canvas.translate(center.x - mDimens.mLongTextWidth * .5f, center.y - valueLayout.getHeight() * .5f);

            mTextRendererBounds.set(0, 0, mDimens.mLongTextWidth, valueLayout.getHeight());

            mTextRenderer.setMaxLines(2);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
            mTextRenderer.setPaint(mComplicationLongTextValuePaint);
            mTextRenderer.setText(value);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            canvas.restore();

            width = mDimens.mLongTextWidth;

            height = valueLayout.getHeight();

        } else if (null != title && null == photo && null == icon) {

            final StaticLayout titleLayout = StaticLayout.Builder.obtain(title,
                    0,
                    title.length(),
                    mComplicationLongTextTitlePaint,
                    mDimens.mLongTextWidth)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
                    .setMaxLines(1)
                    .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                    .build();

            canvas.save();
            // The title sits so its bottom is half the title spacing above the center, and the
            // value starts half the spacing below it. With titleH 20, spacing 8 and center y 100,
            // the title spans 76–96 and the value starts at 104.
            canvas.translate(center.x - mDimens.mLongTextWidth * .5f,
                    center.y - titleLayout.getHeight() - mDimens.mLongTextTitleSpacing * .5f);

            mTextRendererBounds.set(0, 0, mDimens.mLongTextWidth, titleLayout.getHeight());

            mTextRenderer.setMaxLines(1);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
            mTextRenderer.setPaint(mComplicationLongTextTitlePaint);
            mTextRenderer.setText(title);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            canvas.translate(0, titleLayout.getHeight() + mDimens.mLongTextTitleSpacing);

            mTextRendererBounds.set(0, 0, mDimens.mLongTextWidth, valueLayout.getHeight());

            mTextRenderer.setMaxLines(2);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
            mTextRenderer.setPaint(mComplicationLongTextValuePaint);
            mTextRenderer.setText(value);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            canvas.restore();

            width = mDimens.mLongTextWidth;
            height = valueLayout.getHeight() + titleLayout.getHeight() + mDimens.mLongTextTitleSpacing;

        } else if (null != photo && null == title) {

            canvas.save();
            canvas.translate(center.x - mDimens.mLongTextImageDiameter * .5f, center.y - mDimens.mLongTextImageDiameter - mDimens.mLongTextImageSpacing * .5f);
            if (mode == WatchMode.INTERACTIVE) {
                mBitmapDrawingPaint.setAntiAlias(true);
                canvas.drawBitmap(photo, 0, 0, mBitmapDrawingPaint);
            }
            // The shift is relative to the photo's top-left. It moves to the value box's top-left
            // at (center.x − width/2, center.y + spacing/2).
            canvas.translate(mDimens.mLongTextImageDiameter * .5f - mDimens.mLongTextWidth * .5f,
                    mDimens.mLongTextImageDiameter + mDimens.mLongTextImageSpacing);

            mTextRendererBounds.set(0, 0, mDimens.mLongTextWidth, valueLayout.getHeight());

            mTextRenderer.setMaxLines(2);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
            mTextRenderer.setPaint(mComplicationLongTextValuePaint);
            mTextRenderer.setText(value);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            canvas.restore();

            // The hit width is the wider of the image and the value layout's width.
            width = Math.max(mDimens.mLongTextImageDiameter, valueLayout.getWidth());

            height = valueLayout.getHeight() + mDimens.mLongTextImageDiameter + mDimens.mLongTextImageSpacing;

        } else if (null != photoIcon && null == title) {

            photoIcon.setTint(0xFFFFFFFF);
            photoIcon.setBounds(0, 0, mDimens.mLongTextImageDiameter, mDimens.mLongTextImageDiameter);

            canvas.save();
            canvas.translate(center.x - mDimens.mLongTextImageDiameter * .5f,
                    center.y - mDimens.mLongTextImageDiameter - mDimens.mLongTextImageSpacing * .5f);
            photoIcon.draw(canvas);
            canvas.translate(mDimens.mLongTextImageDiameter * .5f - mDimens.mLongTextWidth * .5f,
                    mDimens.mLongTextImageDiameter + mDimens.mLongTextImageSpacing);

            mTextRendererBounds.set(0, 0, mDimens.mLongTextWidth, valueLayout.getHeight());

            mTextRenderer.setMaxLines(2);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
            mTextRenderer.setPaint(mComplicationLongTextValuePaint);
            mTextRenderer.setText(value);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            canvas.restore();

            width = Math.max(mDimens.mLongTextImageDiameter, valueLayout.getWidth());

            height = valueLayout.getHeight() + mDimens.mLongTextImageDiameter + mDimens.mLongTextImageSpacing;

        } else if (null != icon && null == title) {

            icon.setTint(0xFFFFFFFF);
            icon.setBounds(0, 0, mDimens.mLongTextIconDiameter, mDimens.mLongTextIconDiameter);

            canvas.save();
            canvas.translate(center.x - mDimens.mLongTextIconDiameter * .5f,
                    center.y - mDimens.mLongTextIconDiameter - mDimens.mLongTextIconSpacing * .5f);
            icon.draw(canvas);
            canvas.translate(mDimens.mLongTextIconDiameter * .5f - mDimens.mLongTextWidth * .5f,
                    mDimens.mLongTextIconDiameter + mDimens.mLongTextIconSpacing);

            mTextRendererBounds.set(0, 0, mDimens.mLongTextWidth, valueLayout.getHeight());

            mTextRenderer.setMaxLines(2);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
            mTextRenderer.setPaint(mComplicationLongTextValuePaint);
            mTextRenderer.setText(value);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            canvas.restore();

            width = Math.max(mDimens.mLongTextIconDiameter, valueLayout.getWidth());

            height = valueLayout.getHeight() + mDimens.mLongTextIconDiameter + mDimens.mLongTextIconSpacing;

        } else if (null != icon) {

            final StaticLayout titleLayout = StaticLayout.Builder.obtain(title,
                    0,
                    title.length(),
                    mComplicationLongTextTitlePaint,
                    mDimens.mLongTextWidth - mDimens.mLongTextIconDiameter - mDimens.mLongTextIconHorizontalSpacing)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
                    .setMaxLines(1)
                    .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                    .build();

            WatchFaceUtils.getTextBounds(titleLayout.getText().toString(),
                    mComplicationLongTextTitlePaint,
                    mLongTextTitleBounds);

            // Row width is icon + gap + measured title width. For example 20 + 6 + 70 gives 96,
            // and the row is shifted left by half of that, 48, to center it.
            float totalWidth = mDimens.mLongTextIconDiameter + mDimens.mLongTextIconHorizontalSpacing + mLongTextTitleBounds.width();
            // The row is as tall as the taller of title and icon. The title is then pushed down by
            // lineHeight − titleH so its bottom lines up with the row's bottom.
            float lineHeight = Math.max(titleLayout.getHeight(), mDimens.mLongTextIconDiameter);
            height = lineHeight + mDimens.mLongTextIconAndTextSpacing + valueLayout.getHeight();

            icon.setTint(0xFFFFFFFF);
            icon.setBounds(0, 0, mDimens.mLongTextIconDiameter, mDimens.mLongTextIconDiameter);

            canvas.save();
            canvas.translate(center.x - totalWidth * .5f, center.y - height * .5f);
            icon.draw(canvas);
            canvas.translate(mDimens.mLongTextIconDiameter + mDimens.mLongTextIconHorizontalSpacing, lineHeight - titleLayout.getHeight());

            mTextRendererBounds.set(0, 0, mLongTextTitleBounds.width(), titleLayout.getHeight());

            mTextRenderer.setMaxLines(1);
            // Normal alignment inside a box exactly the measured title width, because the row, not
            // the box, is what gets centered.
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
            mTextRenderer.setPaint(mComplicationLongTextTitlePaint);
            mTextRenderer.setText(title);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            canvas.restore();

            canvas.save();
            // The value's top is the block top (center.y − height/2) plus the row and the
            // icon-to-text spacing.
            canvas.translate(center.x - mDimens.mLongTextWidth * .5f, center.y - height * .5f + lineHeight + mDimens.mLongTextIconAndTextSpacing);

            mTextRendererBounds.set(0, 0, mDimens.mLongTextWidth, valueLayout.getHeight());

            mTextRenderer.setMaxLines(2);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
            mTextRenderer.setPaint(mComplicationLongTextValuePaint);
            mTextRenderer.setText(value);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            canvas.restore();

            width = Math.max(totalWidth, valueLayout.getWidth());

        } else {

            final StaticLayout titleLayout = StaticLayout.Builder.obtain(title,
                    0,
                    title.length(),
                    mComplicationLongTextTitlePaint,
                    mDimens.mLongTextWidth)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
                    .setMaxLines(1)
                    .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                    .build();

            float lineHeight = mDimens.mLongTextImageDiameter + titleLayout.getHeight() + valueLayout.getHeight();

            // Example: with image 40, title 20, value 30, title spacing 8 and image spacing 6, the
            // stack is 104 tall. offsetY is then 52, so the photo's top is 52 above the center.
            float offsetY = (lineHeight + mDimens.mLongTextTitleSpacing + mDimens.mLongTextImageSpacing) * .5f;

            if (mode == WatchMode.INTERACTIVE) {

                mBitmapDrawingPaint.setAntiAlias(true);

                canvas.save();
                canvas.translate(center.x - mDimens.mLongTextImageDiameter * .5f, center.y - offsetY);
                canvas.drawBitmap(photo, 0, 0, mBitmapDrawingPaint);
                canvas.restore();

            }

            canvas.save();
            canvas.translate(center.x - mDimens.mLongTextWidth * .5f,
                    center.y - offsetY + mDimens.mLongTextImageDiameter + mDimens.mLongTextImageSpacing);

            mTextRendererBounds.set(0, 0, mDimens.mLongTextWidth, titleLayout.getHeight());

            mTextRenderer.setMaxLines(1);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
            mTextRenderer.setPaint(mComplicationLongTextTitlePaint);
            mTextRenderer.setText(title);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            canvas.translate(0, titleLayout.getHeight() + mDimens.mLongTextTitleSpacing);

            mTextRendererBounds.set(0, 0, mDimens.mLongTextWidth, valueLayout.getHeight());

            mTextRenderer.setMaxLines(2);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
            mTextRenderer.setPaint(mComplicationLongTextValuePaint);
            mTextRenderer.setText(value);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            canvas.restore();

            width = Math.max(titleLayout.getWidth(), Math.max(valueLayout.getWidth(), mDimens.mLongTextImageDiameter));

            // Twice offsetY is the whole stack height, including both spacings.
            height = 2 * offsetY;

        }

        // Saves the measured block for hand dimming and tap detection, after all branches have set
        // width and height.
        setIntersectionRectForComplication(topComplication, width, height);

        mRenderer.invalidateBitmapObject(complicationBitmap);

    }


    /**
     * Clears the layer and uploads the empty bitmap. The inscribed-square hit rectangle stays in
     * place, so the empty slot still takes taps and still dims the hands.
     */
    void drawEmptyComplication(final boolean topComplication) {

        setIntersectionRectForComplication(topComplication,
                (float) (mDimens.mComplicationCircleRadius * Math.sqrt(2.)),
                (float) (mDimens.mComplicationCircleRadius * Math.sqrt(2.)));

        final GLBitmapObject complicationBitmap = getBitmapForComplication(topComplication);
        complicationBitmap.clear();
        mRenderer.invalidateBitmapObject(complicationBitmap);

    }


    /**
     * Placeholder for a complication without data: the backdrop circle in interactive mode and the
     * literal "- -" centered in an r×r box.
     */
    void drawNoDataComplication(final boolean topComplication, final WatchMode mode) {

        setIntersectionRectForComplication(topComplication,
                (float) (mDimens.mComplicationCircleRadius * Math.sqrt(2.)),
                (float) (mDimens.mComplicationCircleRadius * Math.sqrt(2.)));

        mShortTextPaintLarge.setAntiAlias(WatchFaceUtils.isNotLowBitMode(mode));
        mTextRenderer.setInAmbientMode(mode != WatchMode.INTERACTIVE);

        final GLBitmapObject complicationBitmap = getBitmapForComplication(topComplication);
        complicationBitmap.clear();

        drawComplicationCircle(topComplication, mode);

        final Canvas canvas = complicationBitmap.getCanvas();
        if (null == canvas) {
            return;
        }

        final Point center = getCenterForComplication(topComplication);

        canvas.save();
        canvas.translate(center.x - mDimens.mComplicationCircleRadius * .5f, center.y - mDimens.mComplicationCircleRadius * .5f);

        mTextRendererBounds.set(0,
                0,
                mDimens.mComplicationCircleRadius,
                mDimens.mComplicationCircleRadius);

        mTextRenderer.setMaxLines(1);
        mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
        mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
        mTextRenderer.setPaint(mShortTextPaintLarge);
        mTextRenderer.setText("- -");
        mTextRenderer.draw(canvas, mTextRendererBounds);

        canvas.restore();

        mRenderer.invalidateBitmapObject(complicationBitmap);

    }


    /**
     * Draws a ranged-value complication. The value text sits just above a horizontal bar through
     * the complication center, with an icon or a title below the bar, or nothing. Its hit
     * rectangle is the circle's full 2r bounding square rather than the inscribed square.
     */
    void drawRangeValue(final boolean topComplication,
                        final String value,
                        final String title,
                        final Drawable icon,
                        final float valuePercent,
                        final float rangeValue,
                        final WatchMode mode) {

        final GLBitmapObject complicationBitmap = getBitmapForComplication(topComplication);
        complicationBitmap.clear();

        final Point center = getCenterForComplication(topComplication);

        final Canvas canvas = complicationBitmap.getCanvas();
        if (null == canvas) {
            return;
        }

        // Ambient modes shrink the bar to a 2-pixel line with half-height 1. Text boxes subtract
        // the half-height, so text keeps the same gap from the bar in every mode.
        final int rectHeight = mode == WatchMode.INTERACTIVE ? mDimens.mRangeValueRectHeight : 2;
        // The interactive half-height is truncated to an int. For a 9-pixel bar it is 4.
        final int rectHalfHeight = mode == WatchMode.INTERACTIVE ? (int) (mDimens.mRangeValueRectHeight * .5f) : 1;
        mRangeBarRect.set(-mDimens.mRangeValueRectWidth * .5f,
                -rectHalfHeight,
                mDimens.mRangeValueRectWidth * .5f,
                rectHalfHeight);

        mRVPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(mode));
        mRangeTextPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(mode));
        mRangeValueBackgroundPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(mode));
        mRangeValueNegativeBackgroundPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(mode));
        mRangeGradientPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(mode));
        mBitmapDrawingPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(mode));

        mTextRenderer.setInAmbientMode(mode != WatchMode.INTERACTIVE);

        if (null != icon) { // Icon type

            final String text = getRangeValueText(rangeValue, value);

            canvas.save();
            canvas.translate(center.x - mDimens.mComplicationTitleValueMaxWidth * .5f,
                    center.y - mDimens.mComplicationCircleRadius);

            // Box from one radius above the center down to spacing + half-bar above it. With
            // bottom gravity, the value text ends just above the bar.
            mTextRendererBounds.set(0,
                    0,
                    mDimens.mComplicationTitleValueMaxWidth,
                    mDimens.mComplicationCircleRadius - mDimens.mRangeValueSpacing - rectHalfHeight);

            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.BOTTOM);
            mTextRenderer.setPaint(mShortTextPaintLarge);
            mTextRenderer.setText(text);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            // Moves from the box origin to the icon's top-left. It is horizontally centered, and
            // vertically it sits below the bar by the spacing, pulled up by mIconPadding.
            canvas.translate(mDimens.mComplicationTitleValueMaxWidth * .5f - mDimens.mLongTextIconDiameter * .5f,
                    mDimens.mComplicationCircleRadius + mDimens.mRangeValueSpacing * 2 + rectHeight - mDimens.mIconPadding);

            final Bitmap iconBitmap = WatchFaceUtils.convertToBitmap(icon, mDimens.mLongTextIconDiameter, mDimens.mLongTextIconDiameter);

            canvas.drawBitmap(iconBitmap, 0, 0, mBitmapDrawingPaint);

            canvas.restore();

        } else if (null != title) { // Title type

            final String text = getRangeValueText(rangeValue, value);

            canvas.save();
            canvas.translate(center.x - mDimens.mComplicationTitleValueMaxWidth * .5f,
                    center.y - mDimens.mComplicationCircleRadius);

            mTextRendererBounds.set(0,
                    0,
                    mDimens.mComplicationTitleValueMaxWidth,
                    mDimens.mComplicationCircleRadius - mDimens.mRangeValueSpacing - rectHalfHeight);

            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.BOTTOM);
            mTextRenderer.setPaint(mShortTextPaintLarge);
            mTextRenderer.setText(text);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            // Moves the reused box so it starts 2·spacing below the top of the old one's lower
            // limit, placing the top-aligned title under the bar.
            canvas.translate(0, mDimens.mComplicationCircleRadius + mDimens.mRangeValueSpacing * 2);
            mTextRenderer.setGravity(Gravity.TOP);
            mTextRenderer.setPaint(mShortTextTitlePaintLarge);
            mTextRenderer.setText(title);
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();

        } else {

            final String text = getRangeValueText(rangeValue, value);

            canvas.save();
            canvas.translate(center.x - mDimens.mComplicationTitleValueMaxWidth * .5f,
                    center.y - mDimens.mComplicationCircleRadius);

            mTextRendererBounds.set(0,
                    0,
                    mDimens.mComplicationTitleValueMaxWidth,
                    mDimens.mComplicationCircleRadius - mDimens.mRangeValueSpacing - rectHalfHeight);

            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.BOTTOM);
            mTextRenderer.setPaint(mShortTextPaintLarge);
            mTextRenderer.setText(text);
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();

        }

        // The bar rectangle is defined around the origin, so the canvas is moved to the
        // complication center before the bar is drawn.
        canvas.save();
        canvas.translate(center.x, center.y);
        drawRangeValueBar(canvas, valuePercent, rectHeight);
        canvas.restore();

        setIntersectionRectForComplication(topComplication,
                mDimens.mComplicationCircleRadius * 2,
                mDimens.mComplicationCircleRadius * 2);

        mRenderer.invalidateBitmapObject(complicationBitmap);

    }


    /**
     * Falls back to the raw number when no text is supplied, formatted by String.valueOf. For
     * example, 42 becomes "42.0".
     */
    private String getRangeValueText(final float rangeValue, final String text) {

        if (null == text) {
            return String.valueOf(rangeValue);
        }

        return text;

    }


    /**
     * Draws the bar for a given fraction. Below 0 it fills the bar with the negative background.
     * From 0 to 1 it draws the background and then a fill of that fraction. Above 1 it draws a
     * full fill with a gradient marking the fractional overflow. The method changes mRangeBarRect
     * as it goes.
     */
    private void drawRangeValueBar(@NonNull final Canvas canvas, final float valuePercent, final int rectHeight) {

        final float radius = rectHeight * .5f;

        if (valuePercent < 0) {

            canvas.drawRoundRect(mRangeBarRect, radius, radius, mRangeValueNegativeBackgroundPaint);

        } else if (valuePercent <= 1f) {

            canvas.drawRoundRect(mRangeBarRect, radius, radius, mRangeValueBackgroundPaint);
            // Cuts the right edge back by the unfilled share. With width 100 and 0.3, the bar
            // spans −50..50, right becomes 50 − 70 = −20, and the fill covers −50..−20… ? Right
            // becomes 20 and the fill covers −50..20, which is 30 units.
            mRangeBarRect.right -= mDimens.mRangeValueRectWidth - valuePercent * mDimens.mRangeValueRectWidth;
            canvas.drawRoundRect(mRangeBarRect, radius, radius, mRVPaint);

        } else {

            canvas.drawRoundRect(mRangeBarRect, radius, radius, mRVPaint);

            // The gradient starts at the fractional part of the value. For width 100 and 1.25,
            // left = −50 + 25 = −25.
            mRangeBarRect.left = -mDimens.mRangeValueRectWidth * .5f + (valuePercent % 1f) * mDimens.mRangeValueRectWidth;

            // The gradient runs for mRangeValueShadowLength, but never past the bar's right end at
            // +width/2.
            mRangeBarRect.right = (int) Math.min(mDimens.mRangeValueRectWidth * .5f,
                    mRangeBarRect.left + mDimens.mRangeValueShadowLength);

            // Taking the minimum starts this rectangle at or left of the bar's left end. With
            // CLAMP, everything left of the gradient start is solid start color. The fill drawn
            // next then covers the part up to the gradient start.
            final int rectLeft = (int) Math.min(mRangeBarRect.left - rectHeight, -mDimens.mRangeValueRectWidth * .5f);

            final LinearGradient linearGradient = new LinearGradient(mRangeBarRect.left,
                    0,
                    mRangeBarRect.right,
                    0,
                    mContext.getColor(R.color.gradient_start_color),
                    0x0,
                    Shader.TileMode.CLAMP);

            mRangeGradientPaint.setShader(linearGradient);

            canvas.drawRect(rectLeft, mRangeBarRect.top, mRangeBarRect.right, mRangeBarRect.bottom, mRangeGradientPaint);

            // The final fill runs from the bar's left end to where the gradient begins, drawn over
            // the gradient rectangle's clamped part.
            mRangeBarRect.right = mRangeBarRect.left;
            mRangeBarRect.left = -mDimens.mRangeValueRectWidth * .5f;

            canvas.drawRoundRect(mRangeBarRect, radius, radius, mRVPaint);

        }

    }


    /**
     * Draws the semi-transparent backdrop circle into the complication's layer, only in
     * interactive mode. It invalidates the layer itself.
     */
    private void drawComplicationCircle(final boolean topComplication, final WatchMode mode) {

        if (mode == WatchMode.INTERACTIVE) {

            final GLBitmapObject complicationBitmap = getBitmapForComplication(topComplication);
            final Point center = getCenterForComplication(topComplication);

            final Canvas canvas = complicationBitmap.getCanvas();
            if (null == canvas) {
                return;
            }

            canvas.drawCircle(center.x,
                    center.y,
                    mDimens.mComplicationCircleRadius,
                    mComplicationCirclePaint);

            mRenderer.invalidateBitmapObject(complicationBitmap);

        }

    }


    private GLBitmapObject getBitmapForComplication(final boolean topComplication) {

        return topComplication ? mComplicationBitmapTop : mComplicationBitmapBottom;

    }


    /**
     * Both centers use the top margin, measured from the top edge for the top layer and from the
     * bottom edge of the half-height layer for the bottom one. This makes the two complications
     * mirror each other across the face center.
     */
    private void calculateComplicationCenterPoints() {

        mComplicationCenterPointTop.set(mFaceRect.width() / 2,
                mDimens.mComplicationTopMargin);

        mComplicationCenterPointBottom.set(mFaceRect.width() / 2,
                mFaceRect.height() / 2 - mDimens.mComplicationTopMargin);

    }


    private Point getCenterForComplication(final boolean topComplication) {

        return topComplication ? mComplicationCenterPointTop : mComplicationCenterPointBottom;

    }


    /**
     * Converts to face coordinates. The top center is already in face coordinates, while the
     * bottom center is shifted down by half the face height, giving y = height − topMargin. The
     * argument must not be null, since it is unboxed. The returned point is shared and is
     * overwritten on later calls.
     */
    Point getAbsoluteCenterForComplication(final Boolean topComplication) {

        mComplicationCenterPoint.set(mComplicationCenterPointBottom.x, mComplicationCenterPointBottom.y);
        mComplicationCenterPoint.offset(0, mFaceRect.height() / 2);

        return topComplication ? mComplicationCenterPointTop : mComplicationCenterPoint;

    }


    /**
     * Stores a width×height rectangle centered on the complication's center, in the layer's own
     * coordinates. Later draws of the same complication overwrite it.
     */
    private void setIntersectionRectForComplication(final boolean topComplication,
                                                    final float width,
                                                    final float height) {

        final RectF rect = topComplication ? mComplicationIntersectionRectTop : mComplicationIntersectionRectBottom;

        final Point center = getCenterForComplication(topComplication);

        rect.set(center.x - width / 2, center.y - height / 2, center.x + width / 2, center.y + height / 2);

    }


    void setComplicationVisibility(boolean topComplication, boolean visible) {

        getBitmapForComplication(topComplication).setVisible(visible);

    }


    /**
     * Draws twelve rounded ticks by rotating the canvas about the face center and drawing the same
     * upright rectangle at the top. Only mTickPaint's color is changed here, so the ambient paint
     * keeps its white outline.
     */
    private void drawTicks(final Canvas canvas, final Paint paint, final boolean hasImage, final WatchShape shape) {

        mTickPaint.setColor(hasImage ? 0xFFFFFFFF : mTickColor);

        // On square faces the non-quarter ticks start mTickSquareDeltaDistance further out and are
        // mTickSquareDeltaSize longer, reaching toward the square's edge.
        final float startPoint = mDimens.mTickStart - mDimens.mTickSquareDeltaDistance;
        final float tickSquareLength = mDimens.mTickLength + mDimens.mTickSquareDeltaSize;

        for (int i = 1; i <= 12; ++i) {

            canvas.save();

            // Step i turns the canvas by i × 30 degrees, so i = 3 is 3 o'clock and i = 12 is a
            // full turn back to 12 o'clock.
            canvas.rotate(((float) i) / 12f * 360f, mFaceRect.centerX(), mFaceRect.centerY());

            // Multiples of three (3, 6, 9 and 12) keep the standard tick on square faces. The
            // other eight ticks get the longer square variant.
            if (shape == WatchShape.SQUARE && i % 3 != 0) {

                canvas.drawRoundRect(mFaceRect.centerX() - mDimens.mTickWidth / 2f,
                        startPoint,
                        mFaceRect.centerX() + mDimens.mTickWidth / 2f,
                        startPoint + tickSquareLength,
                        mDimens.mTickCornerRadius,
                        mDimens.mTickCornerRadius,
                        paint);

            } else {

                canvas.drawRoundRect(mFaceRect.centerX() - mDimens.mTickWidth / 2f,
                        mDimens.mTickStart,
                        mFaceRect.centerX() + mDimens.mTickWidth / 2f,
                        mDimens.mTickStart + mDimens.mTickLength,
                        mDimens.mTickCornerRadius,
                        mDimens.mTickCornerRadius,
                        paint);

            }

            canvas.restore();

        }

    }


    private void drawNumbers(final Canvas canvas, final Paint paint) {

        /* 12 o'clock */
        paint.getTextBounds("12", 0, 2, mHourNumberBounds);
        // The baseline sits below the tick's inner end by the text height plus the spacing, so the
        // glyphs hang just inside the tick.
        canvas.drawText("12",
                mFaceRect.width() * .5f,
                mDimens.mTickStart + mDimens.mTickLength + mHourNumberBounds.height() + mDimens.mTextSpacing,
                paint);

        /* 3 o'clock */
        paint.getTextBounds("3", 0, 1, mHourNumberBounds);
        // x is the tick's inner end minus half the glyph width and the spacing. Since the paint
        // centers text, this leaves a gap of exactly mTextSpacing. Adding half the height to the
        // center y centers the glyph vertically.
        canvas.drawText("3",
                mFaceRect.width() - mDimens.mTickStart - mDimens.mTickLength - mHourNumberBounds.width() * .5f - mDimens.mTextSpacing,
                mFaceRect.height() * .5f + mHourNumberBounds.height() * .5f,
                paint);

        /* 6 o'clock */
        canvas.drawText("6",
                mFaceRect.width() * .5f,
                mFaceRect.height() - (mDimens.mTickStart + mDimens.mTickLength) - mDimens.mTextSpacing,
                paint);

        /* 9 o'clock */
        paint.getTextBounds("9", 0, 1, mHourNumberBounds);
        // Mirror of the 3 o'clock placement, measured from the left edge.
        canvas.drawText("9",
                mDimens.mTickStart + mDimens.mTickLength + mHourNumberBounds.width() * .5f + mDimens.mTextSpacing,
                mFaceRect.height() * .5f + mHourNumberBounds.height() * .5f,
                paint);

    }


    /**
     * Decodes the drawable resource and scales it to fill the hand layer. reset() first clears the
     * tint filter that drawHandWithTint may have left on the shared paint.
     */
    private void drawHand(final GLBitmapObject handBitmap, final int resId, final WatchMode mode) {

        mHandPaint.reset();
        mHandPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(mode));

        final Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);

        mHandRect.set(0,
                0,
                handBitmap.getBitmapWidth(),
                handBitmap.getBitmapHeight());

        final Canvas canvas = handBitmap.getCanvas();
        if (null != canvas) {
            canvas.drawBitmap(bitmap, null, mHandRect, mHandPaint);
        }

    }


    /**
     * SRC_IN keeps the artwork's alpha but replaces its colors with the tint, so the hand's shape
     * stays the same while its color changes.
     */
    private void drawHandWithTint(final GLBitmapObject handBitmap, final int resId, final int tintColor, final WatchMode mode) {

        mHandPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(mode));
        mHandPaint.setColorFilter((new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN)));

        final Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);

        mHandRect.set(0, 0, handBitmap.getBitmapWidth(), handBitmap.getBitmapHeight());

        final Canvas canvas = handBitmap.getCanvas();
        if (null != canvas) {
            canvas.drawBitmap(bitmap, null, mHandRect, mHandPaint);
        }

    }


    /**
     * Clears the texture and draws full-width horizontal lines every mLinesSpacing. For width 4
     * and spacing 10, lines fall at y 6, 16, 26 and so on, up to just below the face height.
     */
    private void drawLinesOnBitmap(final GLBitmapObject bitmap, final Paint linePaint) {

        bitmap.clear();

        final Canvas canvas = bitmap.getCanvas();
        if (null == canvas) {
            return;
        }

        int y = mDimens.mLinesWidth + mDimens.mLinesWidth / 2;

        while (y < mFaceRect.height()) {
            canvas.drawLine(0, y, mFaceRect.width() * 2, y, linePaint);
            y += mDimens.mLinesSpacing;
        }

    }


    /**
     * Redraws the second hand for the mode and then starts its one-second sweep.
     */
    void drawAndAnimateSecondHand(final WatchFaceTime time,
                                  final Runnable startAnimationRunnable,
                                  final Runnable stopAnimationRunnable,
                                  final WatchMode mode) {

        drawSecondHand(mode);

        animateSecondHand(time, startAnimationRunnable, stopAnimationRunnable);

    }


    /**
     * Sweeps the second hand from angle 0 to the angle of the next second over 1000 ms. The start
     * and end callbacks run at the edges of the sweep, and the busy flag lets updateSecondHand
     * stand aside meanwhile. A new animator is built on each call.
     */
    void animateSecondHand(final WatchFaceTime time, final Runnable startAnimationRunnable, final Runnable stopAnimationRunnable) {

        mTargetTime.set(time.second + 1, time.minute, time.hour, time.monthDay, time.month, time.year);

        final ValueAnimator secondHandAnimation = ValueAnimator.ofFloat(0.f, TimeUtil.getSecondDegrees(mTargetTime));
        secondHandAnimation.setDuration(1000);
        secondHandAnimation.setInterpolator(mSecondHandInterpolator);

        secondHandAnimation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(final Animator animator) {

                mAnimatingSecondHand = true;

                startAnimationRunnable.run();

            }


            @Override
            public void onAnimationEnd(final Animator animator) {

                // Clearing the flag hands control of the second hand back to updateSecondHand.
                mAnimatingSecondHand = false;

                stopAnimationRunnable.run();

            }


            @Override
            public void onAnimationCancel(final Animator animator) {

            }


            @Override
            public void onAnimationRepeat(final Animator animator) {

            }

        });

        secondHandAnimation.addUpdateListener(animation -> {

            // Each frame rotates the layer about the face center, pivoting at the bitmap's
            // horizontal middle and at the hand's pivot height.
            mSecondHandBitmap.transformTo(((float) animation.getAnimatedValue()),
                    1.f,
                    1.f,
                    mFaceRect.centerX(),
                    mFaceRect.centerY(),
                    mSecondHandBitmap.getBitmapWidth() * .5f,
                    mDimens.mSecondHandPivotPointY);

            mRenderer.invalidateBitmapObject(mSecondHandBitmap);

        });

        secondHandAnimation.start();

    }


    @Override
    protected void animateTap(Point point, Runnable start, Runnable stop) {

        // Passes this face's tap layer, renderer and ripple radius to the base class animation.
        animateTap(mTapBitmap,
                mRenderer,
                point,
                mDimens.mTapCircleRadius,
                start,
                stop);

    }


    /**
     * Snaps the second hand to the current time, unless a sweep is running.
     */
    void updateSecondHand(final WatchFaceTime time) {

        if (!mAnimatingSecondHand) {

            mSecondHandBitmap.transformTo(TimeUtil.getSecondDegrees(time),
                    1.f,
                    1.f,
                    mFaceRect.centerX(),
                    mFaceRect.centerY(),
                    mSecondHandBitmap.getBitmapWidth() * .5f,
                    mDimens.mSecondHandPivotPointY);

        }

    }


    void updateMinuteHand(final WatchFaceTime time) {

        mMinuteHandBitmap.transformTo(TimeUtil.getMinuteDegrees(time),
                1.f,
                1.f,
                mFaceRect.centerX(),
                mFaceRect.centerY(),
                mMinuteHandBitmap.getBitmapWidth() * .5f,
                mDimens.mMinuteHandPivotPointY);

        // The minute line texture turns with the minute hand, offset by +90 degrees, around a
        // pivot 2.5 line widths down its bitmap.
        mMinuteLinesBitmap.transformTo(TimeUtil.getMinuteDegrees(time) + 90f,
                1.f,
                1.f,
                mFaceRect.centerX(),
                mFaceRect.centerY(),
                mMinuteLinesBitmap.getBitmapWidth() * .5f,
                mDimens.mLinesWidth * 2.5f);

    }


    void updateHourHand(final WatchFaceTime time) {

        mHourHandBitmap.transformTo(TimeUtil.getHourDegrees(time),
                1.f,
                1.f,
                mFaceRect.centerX(),
                mFaceRect.centerY(),
                mHourHandBitmap.getBitmapWidth() * .5f,
                mDimens.mHourHandPivotPointY);

        // The hour lines follow the hour hand, offset by −90 degrees, the opposite of the minute
        // lines.
        mHourLinesBitmap.transformTo(TimeUtil.getHourDegrees(time) - 90f,
                1.f,
                1.f,
                mFaceRect.centerX(),
                mFaceRect.centerY(),
                mHourLinesBitmap.getBitmapWidth() * .5f,
                mDimens.mLinesWidth * 2.5f);

    }


    /**
     * Clears all twelve layers created in createBitmaps. It does not invalidate them.
     */
    void clearBitmaps() {

        mHourHandBitmap.clear();
        mMinuteHandBitmap.clear();
        mSecondHandBitmap.clear();
        mBackgroundBitmap.clear();
        mHourLinesBitmap.clear();
        mMinuteLinesBitmap.clear();
        mCenterCircleBitmap.clear();
        mNotificationBitmap.clear();
        mComplicationBitmapTop.clear();
        mComplicationBitmapBottom.clear();
        mTicksAndNumbersBitmap.clear();
        mTapBitmap.clear();

    }


    /**
     * Releases all twelve layers. The drawer needs createBitmaps again before any further drawing.
     */
    void destroyBitmaps() {

        mHourHandBitmap.onDestroy();
        mMinuteHandBitmap.onDestroy();
        mSecondHandBitmap.onDestroy();
        mBackgroundBitmap.onDestroy();
        mHourLinesBitmap.onDestroy();
        mMinuteLinesBitmap.onDestroy();
        mCenterCircleBitmap.onDestroy();
        mNotificationBitmap.onDestroy();
        mComplicationBitmapTop.onDestroy();
        mComplicationBitmapBottom.onDestroy();
        mTicksAndNumbersBitmap.onDestroy();
        mTapBitmap.onDestroy();

    }


    /**
     * Dims both the hour and minute hands to 70% alpha if either hand's ray crosses a non-empty
     * complication's hit rectangle, and restores full alpha otherwise. The checks stop at the
     * first hit.
     */
    void updateHandsAlphaIfIntersectsComplication(final ComplicationModel topComplicationModel,
                                                  final ComplicationModel bottomComplicationModel,
                                                  final WatchFaceTime time) {

        if ((!topComplicationModel.shouldRenderEmpty() && checkHandForIntersection(true, TimeUtil.getMinuteDegrees(time))) ||
                (!bottomComplicationModel.shouldRenderEmpty() && checkHandForIntersection(false, TimeUtil.getHourDegrees(time))) ||
                (!topComplicationModel.shouldRenderEmpty() && checkHandForIntersection(true, TimeUtil.getHourDegrees(time))) ||
                (!bottomComplicationModel.shouldRenderEmpty() && checkHandForIntersection(false, TimeUtil.getMinuteDegrees(time)))) {

            setBitmapAlpha(mHourHandBitmap, 0.7f);
            setBitmapAlpha(mMinuteHandBitmap, 0.7f);

        } else {

            setBitmapAlpha(mHourHandBitmap, 1f);
            setBitmapAlpha(mMinuteHandBitmap, 1f);

        }

    }


    /**
     * colors[3] is the layer's alpha. The layer is re-uploaded only when the alpha changes, so
     * calling this every frame costs nothing when nothing changed.
     */
    private void setBitmapAlpha(final GLBitmapObject glBitmapObject, final float alpha) {

        final float[] colors = glBitmapObject.getColor();
        if (colors[3] != alpha) {
            glBitmapObject.setAlpha(alpha);
            mRenderer.invalidateBitmapObject(glBitmapObject);
        }

    }


    /**
     * Tests the segment from the face center to the rim at the given clock angle against the
     * complication's hit rectangle, in face coordinates.
     */
    private boolean checkHandForIntersection(final boolean topComplication, final float degrees) {

        final float radius = mFaceRect.width() * .5f;

        // Subtracting π/2 moves 0 degrees to 12 o'clock. At 90 degrees the angle becomes 0, giving
        // the end point (2r, r), which is 3 o'clock.
        final double radians = Math.toRadians(degrees) - (Math.PI / 2);

        final double x = radius + Math.cos(radians) * radius;
        final double y = radius + Math.sin(radians) * radius;

        mHandEndPoint.set((float) x,
                (float) y);

        mHandIntersectionRect.set(mComplicationIntersectionRectTop);

        if (!topComplication) {
            mHandIntersectionRect.set(mComplicationIntersectionRectBottom.left,
                    mComplicationIntersectionRectBottom.top,
                    mComplicationIntersectionRectBottom.right,
                    mComplicationIntersectionRectBottom.bottom);
            // Shifts the bottom rectangle from its half-height layer into face coordinates.
            mHandIntersectionRect.offset(0, mFaceRect.height() * .5f);
        }

        return WatchFaceUtils.detectOverlap(mHandStartPoint, mHandEndPoint, mHandIntersectionRect);

    }


    int getLongTextImageSize() {

        return mDimens.mLongTextImageDiameter;

    }


    /**
     * Returns the small-image photo diameter, twice the stored radius.
     */
    int getSmallImageTypePhotoSize() {

        return mDimens.mSmallImageTypePhotoRadius * 2;

    }


    /**
     * Hit-tests a face-coordinate touch against the complication rectangles. It returns TRUE for
     * top, FALSE for bottom and null for neither, and top wins if both contain the point.
     */
    Boolean getIntersectionWithTouchPoint(final float x, final float y) {

        mTapIntersectionRectBottom.set(mComplicationIntersectionRectBottom);
        mTapIntersectionRectBottom.offset(0, mFaceRect.height() * .5f);

        if (mComplicationIntersectionRectTop.contains(x, y)) {
            return Boolean.TRUE;
        } else if (mTapIntersectionRectBottom.contains(x, y)) {
            return Boolean.FALSE;
        }

        return null;

    }


}
