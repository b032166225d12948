/*
 * Renders an analog watch face into GL bitmap objects supplied by a GLBitmapRenderer. One
 * face-sized background object holds the ticks, markers and numerals. Separate hour, minute and
 * second hand objects are rotated by transform each tick rather than redrawn. Three complication
 * objects cover the top half and the lower-left and lower-right quadrants, and there are tap and
 * notification objects besides. Callers need createBitmaps, then positionBitmaps and setPaints,
 * before any draw call, because drawing reads the objects and paint modes these set up;
 * destroyBitmaps releases everything. Each draw method paints through an object's Canvas and then
 * calls invalidateBitmapObject so the renderer picks up the change. Complications are keyed by ID
 * 1 (top), 2 (left) and 3 (right), and their GoDimens rects are local to each complication object,
 * shifted into face coordinates only for hit and overlap tests.
 */
package com.lanvavik.watchfaces.moods.go;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.rendering.TextRenderer;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.util.GeometryUtil;
import com.lanvavik.clockwise.common.util.TimeUtil;
import com.lanvavik.watchfaces.common.gl.GLBitmapObject;
import com.lanvavik.watchfaces.common.gl.GLBitmapRenderer;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationModel;
import com.lanvavik.watchfaces.moods.R;
import com.lanvavik.watchfaces.moods.common.AccentColor;
import com.lanvavik.watchfaces.moods.common.Drawer;
import com.lanvavik.watchfaces.moods.common.RangedValueUtil;
import com.lanvavik.watchfaces.moods.common.WatchFaceUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Draws all watch face features */
class GoDrawer extends Drawer<GoDimens> {

    /**
     * Accent used until setPaints supplies another one; it tints the second hand and is handed to
     * the notification indicator.
     */
    static final int sDefaultAccentColor = AccentColor.ORANGE.getColor();
    /**
     * Current accent, replaced on every setPaints call and read by drawSecondHand and
     * drawUnreadNotificationIcon.
     */
    private int mAccentColor = sDefaultAccentColor;

    /**
     * Starts true, so updateSecondHand leaves the second hand untouched until an animateSecondHand
     * run reaches onAnimationEnd and clears it. While true, only the animator's update listener
     * moves the hand.
     */
    private boolean mAnimatingSecondHand = true;
    /**
     * Shapes the one-second sweep in animateSecondHand by delegating each input fraction to
     * WatchFaceUtils.easeStartupAnimation.
     */
    private final TimeInterpolator mSecondHandInterpolator = input -> WatchFaceUtils.easeStartupAnimation(input, 0f, 1f, 1f);

    /**
     * Minute positions where no marker is drawn. Positions 14 and 16 flank the 3, 29 and 31 flank
     * the 6, and 44 and 46 flank the 9. Positions 58, 59, 1 and 2 surround the 12 at position 60,
     * two on each side. Both the round and the square marker passes consult this set, and it
     * contains no multiple of 5, so no numeral or long marker is ever skipped.
     */
    private static final Set<Integer> mMissingMarkers = new HashSet<>(Arrays.asList(1, 2, 14, 16, 29, 31, 44, 46, 58, 59));

    /**
     * Face-sized object holding the background fill, ticks and markers; drawWatchFace repaints it
     * completely each time it runs.
     */
    private GLBitmapObject mBackgroundBitmap;

    /**
     * Hand objects are drawn once per mode and afterwards only re-transformed by the update
     * methods. Their sizes come from GoDimens, except that the second hand object is 4 pixels
     * wider than the hand.
     */
    private GLBitmapObject mHourBitmap;
    private GLBitmapObject mMinuteBitmap;
    private GLBitmapObject mSecondBitmap;

    /**
     * Offscreen ARGB buffer used only on square faces, where ticks and short markers are drawn as
     * long lines and then trimmed by masks. The tick pass and the marker pass both use it, one
     * after the other.
     */
    private Bitmap mSquareBufferBitmap;

    /**
     * Decoded hand images kept between draws. Each is a mutable ARGB_8888 copy of a drawable
     * resource and is decoded again whenever it is null or has been recycled.
     */
    private Bitmap mHourHandBitmap;
    private Bitmap mHourHandAmbientBitmap;
    private Bitmap mMinuteHandBitmap;
    private Bitmap mMinuteHandWithBackgroundBitmap;
    private Bitmap mMinuteHandAmbientBitmap;
    /**
     * Unlike the other hand images, this one is recycled straight after every interactive
     * drawSecondHand, so it is decoded anew on each such call.
     */
    private Bitmap mSecondHandBitmap;

    /* We need this PointF so we don't create a new one every frame
     * (used to calculate hand intersections with complications) */
    private final PointF mHandEndPoint = new PointF();

    /**
     * Masking paint for square short markers. setPaints gives it CLEAR transfer mode, so anything
     * it draws erases pixels in the offscreen buffer instead of painting them.
     */
    private final Paint mSquareShortMarkerMaskingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Masking paint for square ticks. drawTicksSquare switches it between CLEAR (image background,
     * drawn into the buffer) and normal black painting (no image, drawn directly on the black
     * background).
     */
    private final Paint mSquareTickMaskingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShortMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stroke paint whose width setPaints makes equal to the short marker rect's width, so a
     * center-to-edge line on a square face is as thick as a round-face short marker.
     */
    private final Paint mSquareShortMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLongMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Bitmap-filtering paint for the second hand; drawSecondHand replaces its color filter on
     * every interactive call.
     */
    private final Paint mSecondHandPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Ring stroke paints. The solid one draws the half of each ring facing away from the face
     * center, and the lighter one draws the other half (see drawComplicationBackgroundIfNeeded).
     */
    private final Paint mCompBackgroundStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCompBackgroundLightStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filled circle drawn behind circular complications when a user image is present. setPaints
     * gives it black at alpha 178 of 255, about 70% cover.
     */
    private final Paint mCompBackgroundPaintWhenLargeImageBgPresent = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mLongTextCompBackgroundFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Complication text paints. Typefaces and sizes are fixed in setPaints, while anti-aliasing
     * and the title color are reset on each draw according to the mode and the image background.
     */
    private final TextPaint mLongTextCompPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mShortTextRVTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mShortTextRVValueAndNoDataPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Ranged-value ring paint. Its width, color and shader change during
     * drawRangeValueComplication, which sets the shader back to null once the gradient arc is
     * drawn.
     */
    private final Paint mRVCompPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Shared bitmap paint. Every user sets anti-aliasing before drawing with it, and
     * drawBackground returns its alpha to 255 after the translucent image draw.
     */
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Scratch objects follow, reused every frame so drawing allocates as little as possible.
     */
    private final Rect mMarkerTextBounds = new Rect();

    /**
     * Overwritten by every intersection test and by getAbsoluteComplicationCenter, so its contents
     * are only valid right after the call that filled it.
     */
    private final RectF mComplicationIntersectionRect = new RectF();

    private final RectF mSquareTickMarkersMaskingRect = new RectF();

    /**
     * Shared by drawBackgroundCircle and drawRangeValueComplication; each sets it right before
     * drawing its arcs.
     */
    private final RectF mComplicationBackgroundStrokeRect = new RectF();

    private final PointF mSquareTickOuterPoint = new PointF();

    private final PointF mHandStartPoint = new PointF();

    /**
     * getAbsoluteComplicationCenter returns this instance itself, so a caller keeping the Point
     * sees it change on the next call.
     */
    private final Point mComplicationCenterPoint = new Point();

    /**
     * Face center as a point. drawMarkersSquare passes it to updatePointOnCircle, while
     * drawTicksSquare passes mDimens.mFaceRectCenterPoint instead.
     */
    private final PointF mWatchFaceCenterPoint = new PointF();

    /**
     * Holds a time one second ahead of the current time; animateSecondHand rebuilds it to get the
     * sweep's end angle.
     */
    private final WatchFaceTime mTargetTime = new WatchFaceTime();

    /**
     * One CLEAR transfer mode shared by both masking paints.
     */
    private final Xfermode mPorterDuffClearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    /**
     * A single TextRenderer serves every complication. Each draw sets alignment, gravity, paint
     * and text before drawing, but setMaxLines is only called on the long text path, so after one
     * long text draw it stays at 2 for every later draw.
     */
    private final TextRenderer mTextRenderer = new TextRenderer();
    private final Rect mTextRendererBounds = new Rect();

    /**
     * These fonts load from assets during field initialization. Java runs field initializers after
     * the Drawer constructor returns, so mContext is already available here.
     */
    private final Typeface mInterstateBoldTypeface =
            Typeface.createFromAsset(mContext.getAssets(), "fonts/Interstate-Bold.otf");
    private final Typeface mInterstateRegularTypeface =
            Typeface.createFromAsset(mContext.getAssets(), "fonts/Interstate-Regular.otf");
    private final Typeface mInterstateLightTypeface =
            Typeface.createFromAsset(mContext.getAssets(), "fonts/Interstate-Light.otf");

    /**
     * Reusable builder for the long text title followed by the body; its text and spans are
     * cleared at the start of each long text draw.
     */
    private final SpannableStringBuilder mLongTextSpannableStringBuilder = new SpannableStringBuilder();
    /**
     * Long text title colors: one for interactive mode, one for ambient mode, and the white span
     * when an image background is present. getLongTitleForegroundSpan picks between them.
     */
    private final ForegroundColorSpan mLongTextTitleForegroundColorSpan = new ForegroundColorSpan(0xFF787878);
    private final ForegroundColorSpan mLongTextTitleForegroundAmbientColorSpan = new ForegroundColorSpan(0xFFC6C6C6);
    private final ForegroundColorSpan mWhiteForegroundColorSpan = new ForegroundColorSpan(Color.WHITE);

    /**
     * Complication objects. The top one spans the full width and half the height; left and right
     * are each a quarter of the face. positionBitmaps places them in the upper half and the two
     * lower quadrants.
     */
    private GLBitmapObject mLeftCompBitmap;
    private GLBitmapObject mRightCompBitmap;
    private GLBitmapObject mTopCompBitmap;

    private GLBitmapObject mNotificationIndicatorBitmap;

    /**
     * Tap animation layer, sized to fit one complication ring plus its stroke.
     */
    private GLBitmapObject mTapBitmap;

    /**
     * mFaceRect is already set by the Drawer constructor when the two lines below run.
     */
    GoDrawer(Context context, GLBitmapRenderer renderer, Rect screenRect) {
        super(context, renderer, screenRect);
        // Start point for hand overlap tests. Half the width is used for both coordinates,
        // matching checkHandForIntersection, which also uses half the width as the center and as
        // the radius.
        mHandStartPoint.set(mFaceRect.width() * 0.5f, mFaceRect.width() * 0.5f);
        mWatchFaceCenterPoint.set(mFaceRect.centerX(), mFaceRect.centerY());
    }

    @Override
    public GoDimens getDimens(Rect screenRect) {
        return new GoDimens(screenRect);
    }

    /**
     * Allocates every GL object. It must run before positionBitmaps and any draw call, since those
     * dereference these fields without null checks. The third argument differs for each object,
     * running from 1 to 9.
     */
    void createBitmaps() {
        mBackgroundBitmap = mRenderer.createBitmapObject(mFaceRect.width(), mFaceRect.height(), 1);

        mTopCompBitmap = mRenderer.createBitmapObject(mFaceRect.width(), mFaceRect.height() / 2, 2);

        mLeftCompBitmap = mRenderer.createBitmapObject(mFaceRect.width() / 2, mFaceRect.height() / 2, 3);
        mRightCompBitmap = mRenderer.createBitmapObject(mFaceRect.width() / 2, mFaceRect.height() / 2, 4);

        // Tap layer side equals ring diameter plus stroke width plus 4. For example, diameter 100
        // and stroke 4 give 108 pixels, which is exactly twice the radius D/2 + stroke = 54 that
        // animateTap passes.
        mTapBitmap = mRenderer.createBitmapObject((int) (mDimens.mComplicationBgDiameter + mDimens.mComplicationStrokeWidth + 4),
                (int) (mDimens.mComplicationBgDiameter + mDimens.mComplicationStrokeWidth + 4), 5);

        // Cleared and invalidated right away so the tap layer starts out empty before any
        // animation draws into it.
        mTapBitmap.clear();
        mRenderer.invalidateBitmapObject(mTapBitmap);

        mHourBitmap = mRenderer.createBitmapObject(mDimens.mHourHandWidth, mDimens.mHourHandHeight, 6);
        mMinuteBitmap = mRenderer.createBitmapObject(mDimens.mMinuteHandWidth, mDimens.mMinuteHandHeight, 7);

        // 4 extra pixels of width, 2 on each side of the hand. That is why the rotation calls use
        // 2f + mSecondHandWidth * 0.5f as the object's horizontal center.
        mSecondBitmap = mRenderer.createBitmapObject(mDimens.mSecondHandWidth + 4, mDimens.mSecondHandHeight, 8);

        mNotificationIndicatorBitmap = createNotificationIndicatorBitmap(9);
    }

    /**
     * Places every object at rotation 0, using each object's center as the x-y position. The hands
     * are re-transformed on every update, while the complication objects stay where they are set
     * here.
     */
    void positionBitmaps() {
        // The hour hand's center sits half its height plus mHourHandPadding above the face center,
        // so its bottom edge ends mHourHandPadding above the center. The minute and second hands
        // are shifted down by mMinuteHandOffset instead.
        mHourBitmap.transformTo(0f, 1f, 1f, mFaceRect.centerX(), mFaceRect.centerY() - (mDimens.mHourHandHeight * 0.5f) - mDimens.mHourHandPadding);
        mMinuteBitmap.transformTo(0f, 1f, 1f, mFaceRect.centerX(), mFaceRect.centerY() - (mDimens.mMinuteHandHeight * 0.5f) + mDimens.mMinuteHandOffset);
        mSecondBitmap.transformTo(0f, 1f, 1f, mFaceRect.centerX(), mFaceRect.centerY() - (mDimens.mSecondHandHeight * 0.5f) + mDimens.mMinuteHandOffset);

        // On a 400-pixel face, the top object (400×200) is centered at (200, 100) and fills the
        // upper half. The left object (200×200) is centered at (100, 300) for the lower-left
        // quadrant, and the right one at (300, 300) for the lower-right quadrant.
        mTopCompBitmap.transformTo(0f, 1f, 1f, mFaceRect.centerX(), mFaceRect.centerY() - (mTopCompBitmap.getBitmapHeight() * 0.5f));
        mLeftCompBitmap.transformTo(0f, 1f, 1f, mFaceRect.centerX() - mLeftCompBitmap.getBitmapWidth() * 0.5f, mFaceRect.centerY() + mLeftCompBitmap.getBitmapHeight() * 0.5f);
        mRightCompBitmap.transformTo(0f, 1f, 1f, mFaceRect.centerX() + mRightCompBitmap.getBitmapWidth() * 0.5f, mFaceRect.centerY() + mRightCompBitmap.getBitmapHeight() * 0.5f);

        positionNotificationIndicator(mNotificationIndicatorBitmap);
    }

    /** Initialize paints
     * @param accentColor pass in a non-default color to set your custom highlight color for the watch face */
    void setPaints(int accentColor) {
        // Must run before drawWatchFace: it installs the CLEAR mode on the short marker masking
        // paint and the stroke widths the marker and tick passes rely on. Mode-dependent colors
        // and anti-aliasing are set per draw, not here.
        mAccentColor = accentColor;
        
        mSquareShortMarkerMaskingPaint.setColor(Color.BLACK);
        // Stroke width equals the marker border offset, so the stroked masking rect, whose path is
        // inset by half that width, erases everything between the face edge and the offset.
        mSquareShortMarkerMaskingPaint.setStrokeWidth(mDimens.mMarkerBorderOffset);
        mSquareShortMarkerMaskingPaint.setXfermode(mPorterDuffClearMode);

        mSquareTickMaskingPaint.setColor(Color.BLACK);
        // Same role for ticks; this paint's transfer mode is chosen per call in drawTicksSquare
        // rather than here.
        mSquareTickMaskingPaint.setStrokeWidth(mDimens.mTickBorderOffset);

        mMarkerTextPaint.setTextSize(mDimens.mMarkerTextSize);
        mMarkerTextPaint.setStrokeWidth(mDimens.mMarkerTickStroke);
        mMarkerTextPaint.setColor(Color.WHITE);
        mMarkerTextPaint.setTypeface(mInterstateBoldTypeface);
        mMarkerTextPaint.setTextAlign(Paint.Align.CENTER);

        mTickPaint.setStrokeWidth(mDimens.mTickStrokeWidth);
        mTickPaint.setStyle(Paint.Style.STROKE);
        mTickPaint.setColor(Color.WHITE);

        mShortMarkerPaint.setStrokeWidth(mDimens.mMarkerTickStroke);
        mSquareShortMarkerPaint.setStyle(Paint.Style.STROKE);
        // Square short marker lines get the same thickness as the round short marker rect is wide.
        mSquareShortMarkerPaint.setStrokeWidth(mDimens.mShortMarkerRect.width());
        mLongMarkerPaint.setStrokeWidth(mDimens.mMarkerTickStroke);

        mCompBackgroundPaintWhenLargeImageBgPresent.setColor(Color.BLACK);
        // Alpha 178 of 255, about 70% opaque.
        mCompBackgroundPaintWhenLargeImageBgPresent.setAlpha(178);

        mCompBackgroundStrokePaint.setColor(0xFF3B3C41);
        mCompBackgroundStrokePaint.setStyle(Paint.Style.STROKE);
        mCompBackgroundStrokePaint.setStrokeWidth(mDimens.mComplicationStrokeWidth);

        // Same RGB as the solid ring stroke but with a smaller alpha byte, so the second half of
        // each ring is fainter.
        mCompBackgroundLightStrokePaint.setColor(0x403B3C41);
        mCompBackgroundLightStrokePaint.setStyle(Paint.Style.STROKE);
        mCompBackgroundLightStrokePaint.setStrokeWidth(mDimens.mComplicationStrokeWidth);

        mLongTextCompBackgroundFillPaint.setColor(Color.BLACK);
        mLongTextCompBackgroundFillPaint.setStyle(Paint.Style.FILL);

        mLongTextCompPaint.setTypeface(mInterstateLightTypeface);
        mLongTextCompPaint.setColor(Color.WHITE);
        mLongTextCompPaint.setTextSize(mDimens.mLongTextComplicationValueTextSize);

        mShortTextRVTitlePaint.setTypeface(mInterstateRegularTypeface);
        mShortTextRVTitlePaint.setTextSize(mDimens.mComplicationShortTextTitleSize);

        mShortTextRVValueAndNoDataPaint.setTypeface(mInterstateRegularTypeface);
        mShortTextRVValueAndNoDataPaint.setTextSize(mDimens.mComplicationShortTextValueSize);
        mShortTextRVValueAndNoDataPaint.setColor(Color.WHITE);

        mRVCompPaint.setStyle(Paint.Style.STROKE);
        // Round caps give the ranged-value progress arc rounded ends.
        mRVCompPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Empties the background, hour, minute and tap objects. drawHourAndMinuteHands draws over its
     * targets without clearing them first, so this is what removes old hand images before a
     * redraw. The second hand and complications clear themselves in their own draw methods.
     */
    void clearBitmaps() {
        mBackgroundBitmap.clear();
        mHourBitmap.clear();
        mMinuteBitmap.clear();
        mTapBitmap.clear();
    }

    /**
     * Calls onDestroy on every GL object and recycles whichever decoded Android bitmaps exist. The
     * lazily created ones may still be null and are skipped.
     */
    void destroyBitmaps() {
        mBackgroundBitmap.onDestroy();

        if (mSquareBufferBitmap != null) {
            mSquareBufferBitmap.recycle();
        }
        
        if (mHourHandBitmap != null) {
            mHourHandBitmap.recycle();
        }
        if (mHourHandAmbientBitmap != null) {
            mHourHandAmbientBitmap.recycle();
        }
        mHourBitmap.onDestroy();

        if (mMinuteHandBitmap != null) {
            mMinuteHandBitmap.recycle();
        }
        if (mMinuteHandWithBackgroundBitmap != null) {
            mMinuteHandWithBackgroundBitmap.recycle();
        }
        if (mMinuteHandAmbientBitmap != null) {
            mMinuteHandAmbientBitmap.recycle();
        }
        mMinuteBitmap.onDestroy();

        if (mSecondHandBitmap != null) {
            mSecondHandBitmap.recycle();
        }
        mSecondBitmap.onDestroy();

        mNotificationIndicatorBitmap.onDestroy();

        mTopCompBitmap.onDestroy();
        mLeftCompBitmap.onDestroy();
        mRightCompBitmap.onDestroy();

        mTapBitmap.onDestroy();
    }

    /** Draws the bitmap that will be a fixed size and encompass the entire watch face
     *
     * @param watchShape current watch shape
     * @param drawMode current draw mode
     * @param backgroundImage background image to be used as wallpaper, can be null
     */
    void drawWatchFace(WatchShape watchShape, WatchMode drawMode, Bitmap backgroundImage) {
        // Computed once and passed down, so the tick, marker and hand passes all agree on whether
        // an image is present.
        boolean hasBackgroundImage = backgroundImage != null;

        Canvas canvas = mBackgroundBitmap.getCanvas();

        // With no canvas the method returns before drawing or invalidating anything; the same
        // guard opens every draw method.
        if (canvas == null) {
            return;
        }

        // Order matters: the background goes first, then ticks and markers on top of it, then the
        // hands into their own objects, and the invalidate comes last.
        drawBackground(canvas, drawMode, backgroundImage);

        // Round faces draw ticks and markers straight onto the background with canvas rotation.
        // Square faces draw long lines and mask them with rectangles, so the line ends follow the
        // square outline instead of a circle.
        if (watchShape == WatchShape.SQUARE) {
            // The offscreen buffer is only needed for square faces. It is created at face size and
            // reused until destroyBitmaps recycles it.
            if (mSquareBufferBitmap == null || mSquareBufferBitmap.isRecycled()) {
                mSquareBufferBitmap = Bitmap.createBitmap(mFaceRect.width(), mFaceRect.height(), Bitmap.Config.ARGB_8888);
            }
            drawTicksSquare(drawMode, hasBackgroundImage);
            drawMarkersSquare(drawMode, hasBackgroundImage);
        } else {
            drawTicksRound(canvas, drawMode);
            drawMarkersRound(canvas, drawMode, hasBackgroundImage);
        }

        drawHourAndMinuteHands(drawMode, hasBackgroundImage);

        mRenderer.invalidateBitmapObject(mBackgroundBitmap);
    }

    /** Draws a black background and the image background provided by the user
     *
     * @param canvas canvas to draw to
     * @param drawMode current draw mode
     * @param backgroundImage image to be used as the background, can be null
     */
    private void drawBackground(Canvas canvas, WatchMode drawMode, Bitmap backgroundImage) {
        // Always cleared to transparent first. In ambient mode nothing else is painted, so the
        // background stays transparent there.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (drawMode == WatchMode.INTERACTIVE) {
            // Interactive mode gets a black fill, then the optional image scaled into
            // mLargeImageRect at alpha 153 of 255 (60%) over the black.
            canvas.drawColor(Color.BLACK);

            if (backgroundImage != null) {
                mBitmapPaint.setAntiAlias(true);

                // Draw image background
                mBitmapPaint.setAlpha(153);
                canvas.drawBitmap(backgroundImage, null, mDimens.mLargeImageRect, mBitmapPaint);
                mBitmapPaint.setAlpha(255);
            }
        }
    }

    /**
     * Interactive only. Draws 120 ticks, each rotated (i / 120) * 360 = 3 degrees further than the
     * last; for example, i = 40 gives 120 degrees, the 4 o'clock direction. Each tick is a
     * vertical line from mTickBorderOffset to mTickBorderOffset + mTickLength below the top edge,
     * rotated about the center.
     */
    private void drawTicksRound(Canvas canvas, WatchMode drawMode) {
        if (drawMode == WatchMode.INTERACTIVE) {
            for (int i = 1; i <= 120; i++) {
                // save and restore around each rotation keep the rotations from adding up.
                canvas.save();
                canvas.rotate((i / 120f) * 360f, mFaceRect.centerX(), mFaceRect.centerY());
                canvas.drawLine(
                        mFaceRect.centerX(),
                        mDimens.mTickBorderOffset,
                        mFaceRect.centerX(),
                        mDimens.mTickBorderOffset + mDimens.mTickLength,
                        mTickPaint
                );
                canvas.restore();
            }
        }
    }

    /**
     * Interactive only. Draws 60 lines from the center outward every 6 degrees, then masks them. A
     * filled rect covers the interior up to mTickBorderOffset + mTickLength from each edge, and a
     * stroked rect covers the band from the edge to mTickBorderOffset. What survives is a tick of
     * length mTickLength between the two, following the square outline.
     */
    private void drawTicksSquare(WatchMode drawMode, boolean hasBackgroundImage) {
        if (drawMode == WatchMode.INTERACTIVE) {
            Canvas canvas;

            // With an image background, black masking would cover the image. So the lines and
            // masks go into the transparent buffer with CLEAR masking, and the result is
            // composited onto the background afterwards.
            if (hasBackgroundImage) {
                canvas = new Canvas(mSquareBufferBitmap);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                mSquareTickMaskingPaint.setXfermode(mPorterDuffClearMode);
            } else {
                // Without an image the interactive background is already black, so masking in
                // plain black directly on the background gives the same look without the buffer.
                canvas = mBackgroundBitmap.getCanvas();

                if (canvas == null) {
                    return;
                }

                mSquareTickMaskingPaint.setXfermode(null);
            }

            for (int i = 0; i < 60; i++) {
                // The outer end of each line lies at angle i * 6 degrees and distance
                // mSquareShortMarkerHypotenuse from the center. The masks below only trim, so this
                // distance limits how far toward the edge a line can reach.
                GeometryUtil.updatePointOnCircle(mSquareTickOuterPoint, mDimens.mSquareShortMarkerHypotenuse, i * 6f, mDimens.mFaceRectCenterPoint);
                canvas.drawLine(
                        mFaceRect.centerX(),
                        mFaceRect.centerY(),
                        mSquareTickOuterPoint.x,
                        mSquareTickOuterPoint.y,
                        mTickPaint
                );
            }

            // Inner mask, inset by border offset plus tick length on every side. On a 400-pixel
            // face with offset 10 and length 8, it is (18, 18, 382, 382).
            mSquareTickMarkersMaskingRect.set(
                    mDimens.mTickBorderOffset + mDimens.mTickLength,
                    mDimens.mTickBorderOffset + mDimens.mTickLength,
                    mFaceRect.width() - mDimens.mTickBorderOffset - mDimens.mTickLength,
                    mFaceRect.height() - mDimens.mTickBorderOffset - mDimens.mTickLength
            );

            mSquareTickMaskingPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(mSquareTickMarkersMaskingRect, mSquareTickMaskingPaint);

            // Outer mask: the path is inset by half the border offset and the stroke width equals
            // the offset, so the stroke spans 0 to offset from each edge. With offset 10, the path
            // sits at 5 and the stroke covers 0 to 10.
            mSquareTickMarkersMaskingRect.set(
                    mDimens.mTickBorderOffset * 0.5f,
                    mDimens.mTickBorderOffset * 0.5f,
                    mFaceRect.width() - mDimens.mTickBorderOffset * 0.5f,
                    mFaceRect.height() - mDimens.mTickBorderOffset * 0.5f
            );

            mSquareTickMaskingPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(mSquareTickMarkersMaskingRect, mSquareTickMaskingPaint);

            // The buffer is copied onto the background here. drawMarkersSquare clears and reuses
            // the same buffer next, so this composite has to happen first.
            if (hasBackgroundImage) {
                mBitmapPaint.setAntiAlias(true);
                mBackgroundBitmap.getCanvas().drawBitmap(mSquareBufferBitmap, null, mFaceRect, mBitmapPaint);
            }
        }
    }

    /**
     * Walks positions 1 to 60, skipping mMissingMarkers. Multiples of 15 become numerals, other
     * multiples of 5 long rects, and the rest short rects. The rects come from GoDimens in the 12
     * o'clock orientation and are rotated (i / 60) * 360 degrees about the center, 6 degrees per
     * position.
     */
    private void drawMarkersRound(Canvas canvas, WatchMode drawMode, boolean hasBackgroundImage) {
        setPaintsForDrawingMarkers(drawMode, hasBackgroundImage);

        for (int i = 1; i <= 60; i++) {
            if (!mMissingMarkers.contains(i)) {
                mMarkerTextBounds.setEmpty();

                if (i % 15 == 0) {
                    // Draw Number Marker
                    String markerText = Integer.toString(i / 5);
                    // i / 5 turns 15, 30, 45 and 60 into "3", "6", "9" and "12". The measured
                    // bounds give the glyph box; with centered alignment, x is the text's center,
                    // so the side numerals move inward by half their width, and the height places
                    // the baseline.
                    mMarkerTextPaint.getTextBounds(markerText, 0, markerText.length(), mMarkerTextBounds);

                    // On the right, the text's right edge lands mMarkerBorderOffset from the face
                    // edge. For example, "3" 20 pixels wide on a 400-pixel face with offset 10 is
                    // centered at x = 400 - 10 - 10 = 380. The baseline sits half the text height
                    // below center, which centers the glyphs vertically. The top numeral's
                    // baseline is at offset + height, so its glyphs start at the offset.
                    if (i == 15) {
                        // RIGHT
                        canvas.drawText(
                                markerText,
                                mFaceRect.right - mDimens.mMarkerBorderOffset - (mMarkerTextBounds.width() * 0.5f),
                                mFaceRect.centerY() + (mMarkerTextBounds.height() * 0.5f),
                                mMarkerTextPaint
                        );
                    } else if (i == 30) {
                        // BOTTOM
                        canvas.drawText(
                                markerText,
                                mFaceRect.centerX(),
                                mFaceRect.bottom - mDimens.mMarkerBorderOffset,
                                mMarkerTextPaint
                        );
                    } else if (i == 45) {
                        // LEFT
                        canvas.drawText(
                                markerText,
                                mFaceRect.left + mDimens.mMarkerBorderOffset + (mMarkerTextBounds.width() * 0.5f),
                                mFaceRect.centerY() + (mMarkerTextBounds.height() * 0.5f),
                                mMarkerTextPaint
                        );
                    } else {
                        // TOP
                        canvas.drawText(
                                markerText,
                                mFaceRect.centerX(),
                                mDimens.mMarkerBorderOffset + mMarkerTextBounds.height(),
                                mMarkerTextPaint
                        );
                    }
                } else {
                    // Rotation of 6 degrees per position; for example, i = 20 rotates by 120
                    // degrees.
                    canvas.save();
                    canvas.rotate((i / 60f) * 360f, mFaceRect.centerX(), mFaceRect.centerY());

                    if (i % 5 == 0) {
                        // Draw Largest Tick
                        canvas.drawRect(mDimens.mLongMarkerRect, mLongMarkerPaint);
                    } else {
                        // Draw Short Tick
                        canvas.drawRect(mDimens.mShortMarkerRect, mShortMarkerPaint);
                    }
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Square marker pass in the offscreen buffer. Short markers are drawn as center-to-edge lines
     * and trimmed by CLEAR masks. Numerals and long markers are drawn after the masks so they stay
     * whole, and the buffer is finally composited onto the background. Unlike the tick pass, this
     * runs in every mode.
     */
    private void drawMarkersSquare(WatchMode drawMode, boolean hasBackgroundImage) {
        setPaintsForDrawingMarkers(drawMode, hasBackgroundImage);

        // Mask edges are anti-aliased except in low-bit mode, matching the marker paints set just
        // above.
        mSquareShortMarkerMaskingPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(drawMode));

        Canvas canvas = new Canvas(mSquareBufferBitmap);
        // Cleared because drawTicksSquare may have left its lines in the buffer.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        for (int i = 1; i <= 60; i++) {
            if (!mMissingMarkers.contains(i)) {
                // This includes multiples of 5 that are not multiples of 15. Those positions also
                // get a long marker in the second loop, drawn on top of the line.
                if (i % 15 != 0) {
                    // Short marker line, trimmed by the masking rects below
                    canvas.save();
                    // Same 6-degree spacing as the tick pass, but centered on
                    // mWatchFaceCenterPoint.
                    GeometryUtil.updatePointOnCircle(mSquareTickOuterPoint, mDimens.mSquareShortMarkerHypotenuse, i * 6f, mWatchFaceCenterPoint);
                    canvas.drawLine(
                            mFaceRect.centerX(),
                            mFaceRect.centerY(),
                            mSquareTickOuterPoint.x,
                            mSquareTickOuterPoint.y,
                            mSquareShortMarkerPaint
                    );
                    canvas.restore();
                }
            }
        }

        // Inner mask, inset by border offset plus short marker height, so each surviving segment
        // runs mShortMarkerRect.height() inward from mMarkerBorderOffset. With offset 10, height
        // 12 and a 400-pixel face, it is (22, 22, 378, 378).
        mSquareTickMarkersMaskingRect.set(
                mDimens.mMarkerBorderOffset + mDimens.mShortMarkerRect.height(),
                mDimens.mMarkerBorderOffset + mDimens.mShortMarkerRect.height(),
                mFaceRect.width() - mDimens.mMarkerBorderOffset - mDimens.mShortMarkerRect.height(),
                mFaceRect.height() - mDimens.mMarkerBorderOffset - mDimens.mShortMarkerRect.height()
        );

        mSquareShortMarkerMaskingPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(mSquareTickMarkersMaskingRect, mSquareShortMarkerMaskingPaint);

        // Erases the outer band from the face edge to the border offset, as in drawTicksSquare.
        mSquareTickMarkersMaskingRect.set(
                mDimens.mMarkerBorderOffset * 0.5f,
                mDimens.mMarkerBorderOffset * 0.5f,
                mFaceRect.width() - mDimens.mMarkerBorderOffset * 0.5f,
                mFaceRect.height() - mDimens.mMarkerBorderOffset * 0.5f
        );

        mSquareShortMarkerMaskingPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(mSquareTickMarkersMaskingRect, mSquareShortMarkerMaskingPaint);

        // Visits only multiples of 5. 15, 30, 45 and 60 get numerals placed exactly as in
        // drawMarkersRound; the other eight get a long marker rect rotated into place.
        for (int markerValue = 5; markerValue <= 60; markerValue += 5) {
            if ((markerValue % 15) == 0) {
                // Draw Number Marker
                mMarkerTextBounds.setEmpty();
                String markerText = Integer.toString(markerValue / 5);
                mMarkerTextPaint.getTextBounds(markerText, 0, markerText.length(), mMarkerTextBounds);

                if (markerValue == 15) {
                    // RIGHT
                    canvas.drawText(
                            markerText,
                            mFaceRect.right - mDimens.mMarkerBorderOffset - (mMarkerTextBounds.width() * 0.5f),
                            mFaceRect.centerY() + (mMarkerTextBounds.height() * 0.5f),
                            mMarkerTextPaint
                    );
                } else if (markerValue == 30) {
                    // BOTTOM
                    canvas.drawText(
                            markerText,
                            mFaceRect.centerX(),
                            mFaceRect.bottom - mDimens.mMarkerBorderOffset,
                            mMarkerTextPaint
                    );
                } else if (markerValue == 45) {
                    // LEFT
                    canvas.drawText(
                            markerText,
                            mFaceRect.left + mDimens.mMarkerBorderOffset + (mMarkerTextBounds.width() * 0.5f),
                            mFaceRect.centerY() + (mMarkerTextBounds.height() * 0.5f),
                            mMarkerTextPaint
                    );
                } else {
                    // TOP
                    canvas.drawText(
                            markerText,
                            mFaceRect.centerX(),
                            mDimens.mMarkerBorderOffset + mMarkerTextBounds.height(),
                            mMarkerTextPaint
                    );
                }
            } else if (markerValue % 5 == 0) {
                canvas.save();
                canvas.rotate((markerValue / 60f) * 360f, mFaceRect.centerX(), mFaceRect.centerY());
                canvas.drawRect(mDimens.mLongMarkerRect, mLongMarkerPaint);
                canvas.restore();
            }
        }

        // Composited with anti-aliasing except in low-bit mode. If the background has no canvas,
        // this step is skipped and nothing from the buffer reaches the face.
        mBitmapPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(drawMode));
        canvas = mBackgroundBitmap.getCanvas();

        if (canvas != null) {
            canvas.drawBitmap(mSquareBufferBitmap, null, mFaceRect, mBitmapPaint);
        }
    }

    /**
     * Per-mode styles shared by both marker passes. Interactive uses solid fills, with the short
     * marker color depending on whether an image is present. Ambient uses outline strokes in fixed
     * colors and outlined numerals. mSquareShortMarkerPaint's color is only set in interactive
     * mode, so in ambient mode it keeps whatever color it last had.
     */
    private void setPaintsForDrawingMarkers(WatchMode drawMode, boolean hasBackgroundImage) {
        mShortMarkerPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(drawMode));
        mSquareShortMarkerPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(drawMode));
        mLongMarkerPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(drawMode));
        mMarkerTextPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(drawMode));

        if (drawMode == WatchMode.INTERACTIVE) {
            mMarkerTextPaint.setStyle(Paint.Style.FILL);

            mSquareShortMarkerPaint.setColor(hasBackgroundImage ? 0x4CFFFFFF : 0xFF3B3C41);

            mShortMarkerPaint.setColor(!hasBackgroundImage ? 0xFF3B3C41 : 0x4CFFFFFF);
            mShortMarkerPaint.setStyle(Paint.Style.FILL);

            mLongMarkerPaint.setColor(Color.WHITE);
            mLongMarkerPaint.setStyle(Paint.Style.FILL);
        } else {
            mMarkerTextPaint.setStyle(Paint.Style.STROKE);

            mShortMarkerPaint.setColor(0xFF7B7B7B);
            mShortMarkerPaint.setStyle(Paint.Style.STROKE);
            mLongMarkerPaint.setColor(0xFF8D8D8D);
            mLongMarkerPaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Draws the mode's hand images into the hour and minute objects, scaled into mHourHandRect and
     * mMinuteHandRect, then redraws the second hand and invalidates. Interactive mode uses a
     * separate minute image when a background image is present, and ambient mode uses dedicated
     * ambient images for both hands.
     */
    private void drawHourAndMinuteHands(WatchMode drawMode, boolean hasBackgroundImage) {
        mBitmapPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(drawMode));

        Canvas hourHandCanvas = mHourBitmap.getCanvas();
        Canvas minuteHandCanvas = mMinuteBitmap.getCanvas();

        // Either missing canvas aborts the whole pass, the second hand included.
        if (hourHandCanvas == null || minuteHandCanvas == null) {
            return;
        }

        if (drawMode == WatchMode.INTERACTIVE) {
            if (mHourHandBitmap == null || mHourHandBitmap.isRecycled()) {
                // decodeResource followed by copy gives a mutable ARGB_8888 bitmap, which is
                // cached and reused while it is not recycled.
                mHourHandBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.go_hour_hand).copy(Bitmap.Config.ARGB_8888, true);
            }

            hourHandCanvas.drawBitmap(mHourHandBitmap, null, mDimens.mHourHandRect, mBitmapPaint);

            if (hasBackgroundImage) {
                if (mMinuteHandWithBackgroundBitmap == null || mMinuteHandWithBackgroundBitmap.isRecycled()) {
                    mMinuteHandWithBackgroundBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.go_minute_hand_with_background).copy(Bitmap.Config.ARGB_8888, true);
                }

                minuteHandCanvas.drawBitmap(mMinuteHandWithBackgroundBitmap, null, mDimens.mMinuteHandRect, mBitmapPaint);
            } else {
                if (mMinuteHandBitmap == null || mMinuteHandBitmap.isRecycled()) {
                    mMinuteHandBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.go_minute_hand).copy(Bitmap.Config.ARGB_8888, true);
                }

                minuteHandCanvas.drawBitmap(mMinuteHandBitmap, null, mDimens.mMinuteHandRect, mBitmapPaint);
            }
        } else {
            if (mHourHandAmbientBitmap == null || mHourHandAmbientBitmap.isRecycled()) {
                mHourHandAmbientBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.go_hour_hand_ambient).copy(Bitmap.Config.ARGB_8888, true);
            }

            if (mMinuteHandAmbientBitmap == null || mMinuteHandAmbientBitmap.isRecycled()) {
                mMinuteHandAmbientBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.go_minute_hand_ambient).copy(Bitmap.Config.ARGB_8888, true);
            }

            hourHandCanvas.drawBitmap(mHourHandAmbientBitmap, null, mDimens.mHourHandRect, mBitmapPaint);
            minuteHandCanvas.drawBitmap(mMinuteHandAmbientBitmap, null, mDimens.mMinuteHandRect, mBitmapPaint);
        }

        drawSecondHand(drawMode);

        mRenderer.invalidateBitmapObject(mHourBitmap);
        mRenderer.invalidateBitmapObject(mMinuteBitmap);
    }

    /** Draws the seconds hand bitmap, re-recycling and re-creating the bitmap if necessary
     *
     * @param drawMode current draw mode
     */
    void drawSecondHand(WatchMode drawMode) {
        // The object is cleared on every call. In ambient mode it stays empty, so the second hand
        // disappears without its transform changing.
        Canvas canvas = mSecondBitmap.getCanvas();

        if (canvas == null) {
            return;
        }

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (drawMode == WatchMode.INTERACTIVE) {
            if (mSecondHandBitmap == null || mSecondHandBitmap.isRecycled()) {
                mSecondHandBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.go_second_hand).copy(Bitmap.Config.ARGB_8888, true);
            }

            // SRC_IN keeps the image's alpha and replaces its color, so the hand shape comes out
            // in mAccentColor. A new filter is built on each call, so a changed accent shows on
            // the next draw.
            mSecondHandPaint.setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(mSecondHandBitmap, null, mDimens.mSecondHandRect, mSecondHandPaint);

            // Recycled right after drawing; the null/isRecycled check above makes the next
            // interactive call decode it again.
            mSecondHandBitmap.recycle();
        }

        mRenderer.invalidateBitmapObject(mSecondBitmap);
    }

    /** Animates the seconds hand from 0 to desired rotation for 1 second
     *
     * @param currentTime current time
     * @param startAnimationRunnable runnable run when the animation starts
     * @param stopAnimationRunnable runnable run when the animation ends
     */
    void animateSecondHand(final WatchFaceTime currentTime, final Runnable startAnimationRunnable, final Runnable stopAnimationRunnable) {
        // The target is one second ahead because the sweep lasts 1000 ms and should land where the
        // hand belongs when it ends. The animator runs from 0 degrees up to that angle. Only the
        // second field is changed; the rest is copied from currentTime.
        mTargetTime.set(currentTime.second + 1, currentTime.minute, currentTime.hour, currentTime.monthDay, currentTime.month, currentTime.year);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, TimeUtil.getSecondDegrees(mTargetTime));

        // 1000 ms, matching the one-second lead in mTargetTime.
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(mSecondHandInterpolator);

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // While true, updateSecondHand stops writing the transform, so the update listener
                // below is the only thing moving the hand.
                mAnimatingSecondHand = true;
                startAnimationRunnable.run();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clearing the flag hands control back to updateSecondHand before
                // stopAnimationRunnable runs.
                mAnimatingSecondHand = false;
                stopAnimationRunnable.run();
            }

            // Android's ValueAnimator calls onAnimationEnd after onAnimationCancel, so a cancelled
            // sweep still clears the flag through the end callback.
            @Override
            public void onAnimationCancel(Animator animator) {
                // Do nothing
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Do nothing
            }
        });

        valueAnimator.addUpdateListener(valueAnimator1 -> {
            float rotation = (float) valueAnimator1.getAnimatedValue();
            // Uses the same center arguments as updateSecondHand, so the last animated frame and
            // the next steady update place the hand identically. Every frame invalidates so the
            // renderer redraws.
            mSecondBitmap.transformTo(rotation, 1f, 1f, mFaceRect.centerX(), mFaceRect.centerY(), 2f + mDimens.mSecondHandWidth * 0.5f, mDimens.mSecondHandOffset);
            mRenderer.invalidateBitmapObject(mSecondBitmap);
        });

        valueAnimator.start();
    }

    @Override
    protected void animateTap(Point tapPoint, Runnable startRunnable, Runnable endRunnable) {
        // Tap radius is half the ring diameter plus one full stroke width, which fits the tap
        // layer sized in createBitmaps.
        animateTap(
                mTapBitmap,
                mRenderer,
                tapPoint,
                (mDimens.mComplicationBgDiameter * 0.5f) + mDimens.mComplicationStrokeWidth,
                startRunnable,
                endRunnable
        );
    }

    /** Updates the hours hand to the correct rotation
     *
     * @param currentTime current time
     */
    void updateHourHand(WatchFaceTime currentTime) {
        // Rotation from TimeUtil.getHourDegrees. The last two arguments are the hand's horizontal
        // center (half its width) and -mHourHandPadding, mirroring the padding applied in
        // positionBitmaps.
        mHourBitmap.transformTo(
                TimeUtil.getHourDegrees(currentTime),
                1f,
                1f,
                mFaceRect.centerX(),
                mFaceRect.centerY(),
                mDimens.mHourHandWidth * 0.5f,
                -mDimens.mHourHandPadding
        );
    }

    /** Updates the minutes hand to the correct rotation
     *
     * @param currentTime current time
     */
    void updateMinuteHand(WatchFaceTime currentTime) {
        // Like updateHourHand, but the vertical argument combines mMinuteHandOffset and
        // mMinuteHandPadding.
        mMinuteBitmap.transformTo(
                TimeUtil.getMinuteDegrees(currentTime),
                1f,
                1f,
                mFaceRect.centerX(),
                mFaceRect.centerY(),
                mDimens.mMinuteHandWidth * 0.5f,
                mDimens.mMinuteHandOffset + mDimens.mMinuteHandPadding
        );
    }

    /** Updates the seconds hand to the correct rotation if we're not animating
     *
     * @param currentTime current time
     */
    void updateSecondHand(WatchFaceTime currentTime) {
        // Skipped while a sweep owns the transform, and also before the first sweep ends, since
        // the flag starts true.
        if (!mAnimatingSecondHand) {
            mSecondBitmap.transformTo(
                    TimeUtil.getSecondDegrees(currentTime),
                    1f,
                    1f,
                    mFaceRect.centerX(),
                    mFaceRect.centerY(),
                    2f + mDimens.mSecondHandWidth * 0.5f,
                    mDimens.mSecondHandOffset
            );
        }
    }

    /** Checks to see if the hour and minute hands are intersecting with any of the
     * complications, if so, lowers their alphas.
     *
     * @param currentTime current time
     * @param drawMode current draw mode
     * @param topComplication top complication model
     * @param leftComplication left complication model
     * @param rightComplication right complication model
     */
    void updateHandsAlphaIfIntersectsComplication(
            WatchFaceTime currentTime,
            WatchMode drawMode,
            ComplicationModel topComplication,
            ComplicationModel leftComplication,
            ComplicationModel rightComplication
    ) {
        // Interactive only. Both hands drop to alpha 0.7 when either hand's line from center to
        // edge crosses any rendered complication; otherwise, and always in ambient mode, they are
        // at 1. Checks stop at the first hit: left is tested only if top found nothing, and right
        // only if neither did.
        if (drawMode == WatchMode.INTERACTIVE) {
            boolean intersectsWithComplication = false;

            // Complication ids: 1 = top, 2 = left, 3 = right
            if (topComplication.shouldRenderData()) {
                // A long text top complication is tested against the wide mLongTextCompRect
                // instead of its circle rect.
                if (topComplication.getData().getType() == ComplicationData.TYPE_LONG_TEXT) {
                    intersectsWithComplication =
                            checkHandForIntersection(TimeUtil.getHourDegrees(currentTime), 1, true) ||
                                    checkHandForIntersection(TimeUtil.getMinuteDegrees(currentTime), 1, true);
                } else {
                    intersectsWithComplication =
                            checkHandForIntersection(TimeUtil.getHourDegrees(currentTime), 1) ||
                                    checkHandForIntersection(TimeUtil.getMinuteDegrees(currentTime), 1);
                }
            }

            if (!intersectsWithComplication && leftComplication.shouldRenderData()) {
                intersectsWithComplication =
                        checkHandForIntersection(TimeUtil.getHourDegrees(currentTime), 2) ||
                                checkHandForIntersection(TimeUtil.getMinuteDegrees(currentTime), 2);
            }

            if (!intersectsWithComplication && rightComplication.shouldRenderData()) {
                intersectsWithComplication =
                        checkHandForIntersection(TimeUtil.getHourDegrees(currentTime), 3) ||
                                checkHandForIntersection(TimeUtil.getMinuteDegrees(currentTime), 3);
            }

            // setBitmapAlpha invalidates only when the alpha actually changes, so calling this
            // every tick costs little.
            if (intersectsWithComplication) {
                setBitmapAlpha(mHourBitmap, 0.7f);
                setBitmapAlpha(mMinuteBitmap, 0.7f);
            } else {
                setBitmapAlpha(mHourBitmap, 1f);
                setBitmapAlpha(mMinuteBitmap, 1f);
            }
        } else {
            setBitmapAlpha(mHourBitmap, 1f);
            setBitmapAlpha(mMinuteBitmap, 1f);
        }
    }

    /** Checks to see if the given x-y point is intersecting with the complication (given
     * complication ID)
     *
     * @param complicationId complication ID to check
     * @param checkLongText if complication is long text force check the entire width (vs only
     *                      the provided square)
     * @param x x-coordinate
     * @param y y-coordinate
     * @return true if the x-y coordinates intersect with the complication
     */
    boolean pointIntersectsWithComplication(int complicationId, boolean checkLongText, float x, float y) {
        // The rect is shifted into face coordinates by quadrant, so x and y must be face
        // coordinates too. IDs outside 1–3 give false.
        if (setIntersectionRectSuccessfully(complicationId, checkLongText, mComplicationIntersectionRect)) {
            return mComplicationIntersectionRect != null && mComplicationIntersectionRect.contains(x, y);
        }

        return false;
    }

    /** Gets the absolute center coordinates of the given complication ID
     *
     * @param complicationId complication ID to check
     * @return a point in the absolute center of the complication
     */
    Point getAbsoluteComplicationCenter(int complicationId) {
        // Returns the center in face coordinates: the left complication is shifted down by half
        // the face height, and the right one also right by half the width. The Point returned is
        // the shared field.
        setIntersectionRectSuccessfully(complicationId, false, mComplicationIntersectionRect);
        mComplicationCenterPoint.set(
                (int) mComplicationIntersectionRect.centerX(),
                (int) mComplicationIntersectionRect.centerY()
        );
        return mComplicationCenterPoint;
    }

    /** Draws the unread notifications icon with the given params
     *
     * @param numUnreadNotifications number of unread notifications
     * @param highlightPrimary highlight flag passed on to the notification indicator
     * @param drawMode current draw mode
     */
    void drawUnreadNotificationIcon(int numUnreadNotifications, boolean highlightPrimary, WatchMode drawMode) {
        // Plain black in ambient mode and a different value in interactive mode; the accent color
        // goes along as the highlight.
        int indicatorColor = Color.BLACK;
        if (drawMode == WatchMode.INTERACTIVE) {
            indicatorColor = 0xD9000000;
        }

        drawNotificationIndicator(mNotificationIndicatorBitmap, numUnreadNotifications, highlightPrimary, mAccentColor, indicatorColor);
    }

    /** Draws the given complication model, setting the appropriate view bounds (dependant on the complication type)
     *
     * @param complication complication model
     * @param drawMode current draw mode
     * @param hasImageBackground true if user has provided an image-background
     */
    void drawComplication(ComplicationModel complication, WatchMode drawMode, boolean hasImageBackground) {
        // Checked in this order: empty, then no data, then by type. Each path writes only the
        // complication's own object.
        if (complication.shouldRenderEmpty()) {
            drawEmptyComplication(complication);
        } else if (complication.shouldRenderNoData()) {
            drawNoDataComplication(complication, drawMode, hasImageBackground);
        } else {
            drawComplicationForType(complication, drawMode, hasImageBackground);
        }
    }

    /**
     * Clears the complication's object so nothing shows; an unknown ID yields a null object and
     * nothing happens.
     */
    private void drawEmptyComplication(ComplicationModel complication) {
        GLBitmapObject correctBitmapObject = getCorrectBitmapObject(complication.getComplicationId());

        if (correctBitmapObject != null) {
            correctBitmapObject.clear();
            mRenderer.invalidateBitmapObject(correctBitmapObject);
        }
    }

    /**
     * Draws the ring background, then "- -" centered in a square box half the ring diameter wide.
     */
    private void drawNoDataComplication(ComplicationModel complication, WatchMode drawMode, boolean hasImageBackground) {
        GLBitmapObject correctBitmapObject = getCorrectBitmapObject(complication.getComplicationId());

        if (correctBitmapObject != null) {
            mShortTextRVValueAndNoDataPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(drawMode));
            mTextRenderer.setInAmbientMode(drawMode != WatchMode.INTERACTIVE);
            Canvas canvas = correctBitmapObject.getCanvas();

            if (canvas == null) {
                return;
            }

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            int complicationId = complication.getComplicationId();
            RectF correctRect = getCorrectRect(complicationId);

            if (correctRect != null) {
                drawComplicationBackgroundIfNeeded(complicationId, false, canvas, drawMode, hasImageBackground);
                canvas.save();

                // Moving to center minus a quarter diameter centers that box. For example, D = 100
                // with center (80, 80) gives a box from (55, 55) to (105, 105).
                canvas.translate(
                        correctRect.centerX() - (mDimens.mComplicationBgDiameter * 0.25f),
                        correctRect.centerY() - (mDimens.mComplicationBgDiameter * 0.25f)
                );
                mTextRendererBounds.set(0, 0,
                        (int)(mDimens.mComplicationBgDiameter * 0.5f),
                        (int)(mDimens.mComplicationBgDiameter * 0.5f)
                );
                mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
                mTextRenderer.setPaint(mShortTextRVValueAndNoDataPaint);
                mTextRenderer.setText("- -");
                mTextRenderer.draw(canvas, mTextRendererBounds);

                canvas.restore();
            }

            mRenderer.invalidateBitmapObject(correctBitmapObject);
        }
    }

    private void drawComplicationForType(ComplicationModel complication, WatchMode drawMode, boolean hasImageBackground) {
        // The text types cache their text after drawing. NO_PERMISSION reuses the short text path
        // without caching. Types not listed here draw nothing and leave the object as it was.
        switch (complication.getData().getType()) {
            case ComplicationData.TYPE_SHORT_TEXT:
                drawShortTextComplication(complication, drawMode, hasImageBackground);
                complication.cacheAllText(mContext);
                break;
            case ComplicationData.TYPE_RANGED_VALUE:
                drawRangeValueComplication(complication, drawMode, hasImageBackground);
                complication.cacheAllText(mContext);
                break;
            case ComplicationData.TYPE_ICON:
                drawIconComplication(complication, drawMode, hasImageBackground);
                break;
            case ComplicationData.TYPE_SMALL_IMAGE:
                drawSmallImageComplication(complication, drawMode, hasImageBackground);
                break;
            case ComplicationData.TYPE_LONG_TEXT:
                drawLongTextComplication(complication, drawMode, hasImageBackground);
                complication.cacheAllText(mContext);
                break;
            case ComplicationData.TYPE_NO_PERMISSION:
                drawShortTextComplication(complication, drawMode, hasImageBackground);
                break;
        }
    }

    /**
     * Draws its own dimmed circle instead of calling drawComplicationBackgroundIfNeeded. Then come
     * a full track ring, the icon and text using the short text layouts but with
     * mComplicationRVTitleValueMaxWidth, and finally the progress arc on top.
     */
    private void drawRangeValueComplication(ComplicationModel complication, WatchMode drawMode, boolean hasImageBackground) {
        int complicationId = complication.getComplicationId();
        GLBitmapObject correctBitmapObject = getCorrectBitmapObject(complicationId);

        if (correctBitmapObject != null) {
            mShortTextRVTitlePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(drawMode));
            mShortTextRVValueAndNoDataPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(drawMode));
            mRVCompPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(drawMode));
            mTextRenderer.setInAmbientMode(drawMode != WatchMode.INTERACTIVE);
            Canvas canvas = correctBitmapObject.getCanvas();

            if (canvas == null) {
                return;
            }

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            float strokeWidth;

            // Stroke width depends on the mode; its half is used below to grow the ring rect
            // outward.
            if (drawMode == WatchMode.INTERACTIVE) {
                strokeWidth = mDimens.mCompRVBorderStrokeWidth * 0.5f;
                mRVCompPaint.setStrokeWidth(mDimens.mCompRVBorderStrokeWidth);
            } else {
                strokeWidth = mDimens.mCompRVBorderStrokeWidthAmbient * 0.5f;
                mRVCompPaint.setStrokeWidth(mDimens.mCompRVBorderStrokeWidthAmbient);
            }

            RectF correctRect = null;
            // Same ID-to-rect mapping as getCorrectRect; an unknown ID leaves it null and only the
            // clear is shown.
            switch (complicationId) {
                case 1: // top
                    correctRect = mDimens.mTopComplicationRect;
                    break;
                case 2: // left
                    correctRect = mDimens.mLeftComplicationRect;
                    break;
                case 3: // right
                    correctRect = mDimens.mRightComplicationRect;
                    break;
            }

            if (correctRect != null) {
                if (hasImageBackground) {
                    canvas.drawCircle(
                            correctRect.centerX(),
                            correctRect.centerY(),
                            mDimens.mComplicationBgDiameter * 0.5f,
                            mCompBackgroundPaintWhenLargeImageBgPresent
                    );
                }

                mRVCompPaint.setColor(0xFF2A2B2F);
                // Grown by half the stroke on each side, so the stroke, which is centered on its
                // path, lies entirely outside correctRect. A stroke of 6 grows the rect by 3, and
                // the ring covers 0 to 6 pixels outside it.
                mComplicationBackgroundStrokeRect.set(
                        correctRect.left - strokeWidth,
                        correctRect.top - strokeWidth,
                        correctRect.right + strokeWidth,
                        correctRect.bottom + strokeWidth
                );
                // A 360-degree track starting at -90, which is 12 o'clock in Canvas angles
                // (clockwise from 3 o'clock). It is drawn before the text, and the progress arc
                // goes over it later.
                canvas.drawArc(mComplicationBackgroundStrokeRect, -90, 360, false, mRVCompPaint);

                String valueText = complication.getShortOrRangedTextStringNow(mContext);
                String title = complication.getShortTitleNow(mContext);
                setShortTextRVTitleAndNoDataPaintColors(drawMode, hasImageBackground);

                // With an icon, the first translate centers the icon horizontally with its bottom
                // half the spacing above center. The second adds (size/2 - maxWidth/2, size +
                // spacing), which moves the origin to (center - maxWidth/2, center + spacing/2).
                // The value box then reaches down to center + D/2.
                Drawable icon = complication.getIconDrawable(drawMode);
                if (icon != null) {
                    canvas.save();

                    canvas.translate(
                            correctRect.centerX() - (mDimens.mComplicationShortTextIconSize * 0.5f),
                            correctRect.centerY() - mDimens.mComplicationShortTextIconSize - (mDimens.mComplicationShortTextValueIconSpacing * 0.5f)
                    );

                    setIconTint(icon, drawMode, hasImageBackground);

                    icon.setBounds(0, 0, (int) mDimens.mComplicationShortTextIconSize, (int) mDimens.mComplicationShortTextIconSize);
                    icon.draw(canvas);

                    canvas.translate(
                            (mDimens.mComplicationShortTextIconSize * 0.5f) - (mDimens.mComplicationRVTitleValueMaxWidth * 0.5f),
                            mDimens.mComplicationShortTextIconSize + mDimens.mComplicationShortTextValueIconSpacing
                    );

                    mTextRendererBounds.set(0, 0,
                            mDimens.mComplicationRVTitleValueMaxWidth,
                            (int)((mDimens.mComplicationBgDiameter * 0.5f) - (mDimens.mComplicationShortTextValueIconSpacing * 0.5f))
                    );
                    mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    mTextRenderer.setGravity(Gravity.TOP);
                    mTextRenderer.setPaint(mShortTextRVValueAndNoDataPaint);
                    mTextRenderer.setText(valueText);
                    mTextRenderer.draw(canvas, mTextRendererBounds);

                    canvas.restore();
                } else if (title != null) {
                    // Value and title boxes are each D/2 - gap/2 tall. The value is bottom-aligned
                    // in a box starting at center - D/2, so it ends gap/2 above center; after
                    // moving down D/2, the title is top-aligned starting at the center.
                    mTextRendererBounds.set(0, 0,
                            mDimens.mComplicationRVTitleValueMaxWidth,
                            (int)((mDimens.mComplicationBgDiameter * 0.5f) - (mDimens.mComplicationShortTextTitleValueAndRVTitleValueIconSpacing * 0.5f))
                    );
                    canvas.save();

                    canvas.translate(
                            correctRect.centerX() - (mDimens.mComplicationRVTitleValueMaxWidth * 0.5f),
                            correctRect.centerY() - (mDimens.mComplicationBgDiameter * 0.5f)
                    );
                    mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    mTextRenderer.setGravity(Gravity.BOTTOM);
                    mTextRenderer.setPaint(mShortTextRVValueAndNoDataPaint);
                    mTextRenderer.setText(valueText);
                    mTextRenderer.draw(canvas, mTextRendererBounds);

                    canvas.translate(0f, mDimens.mComplicationBgDiameter * 0.5f);
                    mTextRenderer.setGravity(Gravity.TOP);
                    mTextRenderer.setPaint(mShortTextRVTitlePaint);
                    mTextRenderer.setText(title);
                    mTextRenderer.draw(canvas, mTextRendererBounds);
                    canvas.restore();
                } else {
                    // With neither icon nor title, a single box D/2 tall starts D/4 above center
                    // and centers the value vertically, so the text sits on the ring's center.
                    mTextRendererBounds.set(0, 0,
                            mDimens.mComplicationRVTitleValueMaxWidth,
                            (int)(mDimens.mComplicationBgDiameter * 0.5f)
                    );
                    canvas.save();
                    canvas.translate(
                            correctRect.centerX() - (mDimens.mComplicationRVTitleValueMaxWidth * 0.5f),
                            correctRect.centerY() - (mDimens.mComplicationBgDiameter * 0.25f)
                    );
                    mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
                    mTextRenderer.setPaint(mShortTextRVValueAndNoDataPaint);
                    mTextRenderer.setText(valueText);
                    mTextRenderer.draw(canvas, mTextRendererBounds);
                    canvas.restore();
                }

                mRVCompPaint.setColor(Color.WHITE);
                // Progress of 0 or below draws no arc. Up to 1 it sweeps progress * 360 clockwise
                // from 12 o'clock; for example, 0.25 gives 90 degrees, ending at 3 o'clock.
                float progress = complication.getRangedValueProgress();
                if (progress > 0.0 && progress <= 1.0) {
                    canvas.drawArc(mComplicationBackgroundStrokeRect, -90, progress * 360, false, mRVCompPaint);
                } else if (progress > 1.0) {
                    progress = progress % 1;
                    float rotation = progress * 360;
                    canvas.drawArc(mComplicationBackgroundStrokeRect, -90, 360, false, mRVCompPaint);

                    canvas.save();
                    canvas.rotate(
                            -90 + rotation,
                            mComplicationBackgroundStrokeRect.centerX(),
                            mComplicationBackgroundStrokeRect.centerY()
                    );
                    mRVCompPaint.setShader(
                            new SweepGradient(
                                    mComplicationBackgroundStrokeRect.centerX(),
                                    mComplicationBackgroundStrokeRect.centerY(),
                                    RangedValueUtil.RV_SHADOW_COLORS,
                                    RangedValueUtil.RV_SHADOW_POSITIONS
                            )
                    );
                    canvas.drawArc(mComplicationBackgroundStrokeRect, 0, 360 - rotation, false, mRVCompPaint);
                    canvas.restore();
                    // The shader is removed so later uses of mRVCompPaint draw solid again.
                    mRVCompPaint.setShader(null);
                    canvas.drawArc(mComplicationBackgroundStrokeRect, -90, rotation, false, mRVCompPaint);
                }
            }

            mRenderer.invalidateBitmapObject(correctBitmapObject);
        }
    }

    /**
     * Draws the background shape, then a small image or icon above the text, then title and body
     * joined in one spannable rendered in up to two lines. Anti-aliasing and the ambient flag are
     * set even when the object is null.
     */
    private void drawLongTextComplication(ComplicationModel complication, WatchMode drawMode, boolean hasImageBackground) {
        int complicationId = complication.getComplicationId();
        GLBitmapObject correctBitmapObject = getCorrectBitmapObject(complicationId);
        mLongTextCompPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(drawMode));
        mTextRenderer.setInAmbientMode(drawMode != WatchMode.INTERACTIVE);

        if (correctBitmapObject != null) {
            Canvas canvas = correctBitmapObject.getCanvas();

            if (canvas == null) {
                return;
            }

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            drawComplicationBackgroundIfNeeded(complicationId, true, canvas, drawMode, hasImageBackground);

            String title = complication.getLongTitleNowForLongTextComp(mContext);
            String text = complication.getLongTextStringNow(mContext);

            // Small image display:
            Drawable icon = complication.getIconDrawable(drawMode);
            Drawable smallImage = complication.getSmallImageDrawable();
            Bitmap circularSmallImageBitmap;

            // A small image takes precedence over an icon. It is drawn only in interactive mode,
            // so in ambient mode a complication with a small image shows no picture at all. The
            // icon branch draws the icon in both modes but its background circles only in
            // interactive mode.
            if (smallImage != null) {
                if (drawMode == WatchMode.INTERACTIVE) {
                    if (complication.getData().getImageStyle() == ComplicationData.IMAGE_STYLE_PHOTO) {
                        // If PHOTO we'll put a stroke around normal sized photo
                        canvas.drawCircle(
                                mDimens.mLongTextCompRect.centerX(),
                                mDimens.mLongTextCompRect.top + mDimens.mCompLongTextSmallImageYOffset - (mDimens.mCompLongTextSmallImageSize * 0.5f),
                                (mDimens.mCompLongTextSmallImageSize * 0.5f) + (mDimens.mComplicationStrokeWidth * 0.5f),
                                mCompBackgroundStrokePaint
                        );
                    }

                    mBitmapPaint.setAntiAlias(true);
                    canvas.save();

                    canvas.translate(
                            mFaceRect.centerX() - (mDimens.mCompLongTextSmallImageSize * 0.5f),
                            mDimens.mLongTextCompRect.top + mDimens.mCompLongTextSmallImageYOffset - mDimens.mCompLongTextSmallImageSize
                    );

                    circularSmallImageBitmap = complication.getCircularSmallImage(
                            mDimens.mCompLongTextSmallImageSize,
                            mDimens.mCompLongTextSmallImageSize
                    );

                    // The circular bitmap is requested at exactly the target size and drawn
                    // unscaled at the translated origin.
                    canvas.drawBitmap(circularSmallImageBitmap, 0, 0, mBitmapPaint);

                    canvas.restore();
                }
            } else if (icon != null) {
                if (drawMode == WatchMode.INTERACTIVE) {
                    // Filled disc then stroke ring, both centered on the icon; the ring's radius
                    // is half a stroke larger than the disc's.
                    canvas.drawCircle(
                            mDimens.mLongTextCompRect.centerX(),
                            mDimens.mLongTextCompRect.top + mDimens.mCompLongTextIconYOffset - (mDimens.mCompLongTextIconSize * 0.5f),
                            mDimens.mCompLongTextCircleBgDiameter * 0.5f,
                            mLongTextCompBackgroundFillPaint
                    );

                    canvas.drawCircle(
                            mDimens.mLongTextCompRect.centerX(),
                            mDimens.mLongTextCompRect.top + mDimens.mCompLongTextIconYOffset - (mDimens.mCompLongTextIconSize * 0.5f),
                            (mDimens.mCompLongTextCircleBgDiameter * 0.5f) + (mDimens.mComplicationStrokeWidth * 0.5f),
                            mCompBackgroundStrokePaint
                    );
                }

                setIconTint(icon, drawMode, hasImageBackground);
                icon.setBounds(0, 0, mDimens.mCompLongTextIconSize, mDimens.mCompLongTextIconSize);
                canvas.save();
                canvas.translate(
                        mFaceRect.centerX() - (mDimens.mCompLongTextIconSize * 0.5f),
                        mDimens.mLongTextCompRect.top + mDimens.mCompLongTextIconYOffset - mDimens.mCompLongTextIconSize
                );
                icon.draw(canvas);
                canvas.restore();
            }

            mLongTextSpannableStringBuilder.clear();
            mLongTextSpannableStringBuilder.clearSpans();

            // Chosen once and applied to both the full title and the truncated one.
            ForegroundColorSpan titleSpan = getLongTitleForegroundSpan(drawMode, hasImageBackground);

            if (title != null) {
                SpannableString titleSpannableString = new SpannableString(title);
                titleSpannableString.setSpan(
                        titleSpan,
                        0,
                        titleSpannableString.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                );

                mLongTextSpannableStringBuilder.append(titleSpannableString);

                // This layout only counts lines, at the same width as the text box used below. If
                // the title alone needs more than one line, it is replaced by the truncated title;
                // if that is null, the full title stays.
                StaticLayout staticLayout = StaticLayout.Builder.obtain(
                        mLongTextSpannableStringBuilder,
                        0,
                        mLongTextSpannableStringBuilder.length(),
                        mLongTextCompPaint,
                        (int) (mDimens.mLongTextCompBgWidth - (mDimens.mTopLongTextComplicationMargin * 2f))
                )
                        .setEllipsize(TextUtils.TruncateAt.END)
                        .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
                        .setMaxLines(2)
                        .setAlignment(Layout.Alignment.ALIGN_CENTER)
                        .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                        .build();

                if (staticLayout.getLineCount() > 1) {
                    String simpleTitle = complication.getTruncatedLongTitleNowForLongTextComp(mContext);

                    if (simpleTitle != null) {
                        mLongTextSpannableStringBuilder.clear();
                        mLongTextSpannableStringBuilder.clearSpans();

                        titleSpannableString = new SpannableString(simpleTitle);
                        titleSpannableString.setSpan(
                                titleSpan,
                                0,
                                titleSpannableString.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        );

                        mLongTextSpannableStringBuilder.append(titleSpannableString);
                    }
                }
            }

            // The body gets the regular typeface and white over the light typeface of
            // mLongTextCompPaint. A null or empty body adds nothing. Title and body are appended
            // back to back with no separator.
            if (text != null && !text.isEmpty()) {
                SpannableString textSpannableString = new SpannableString(text);
                textSpannableString.setSpan(
                        new TypefaceSpan(mInterstateRegularTypeface),
                        0,
                        textSpannableString.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                );

                textSpannableString.setSpan(
                        mWhiteForegroundColorSpan,
                        0,
                        textSpannableString.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                );

                mLongTextSpannableStringBuilder.append(textSpannableString);
            }

            // Nothing is drawn when both parts are empty. The box is the background size minus the
            // margin on each side, placed margin pixels in from mLongTextCompRect's top-left;
            // width 300 with margin 12 gives a 276-pixel box.
            if (mLongTextSpannableStringBuilder.length() > 0) {
                mTextRendererBounds.set(
                        0,
                        0,
                        (int) (mDimens.mLongTextCompBgWidth - (mDimens.mTopLongTextComplicationMargin * 2f)),
                        (int) (mDimens.mLongTextCompBgHeight - (mDimens.mTopLongTextComplicationMargin * 2f))
                );

                canvas.save();
                canvas.translate(
                        mDimens.mLongTextCompRect.left + mDimens.mTopLongTextComplicationMargin,
                        mDimens.mLongTextCompRect.top + mDimens.mTopLongTextComplicationMargin
                );
                mTextRenderer.setMaxLines(2);
                mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
                mTextRenderer.setText("");
                mTextRenderer.setText(mLongTextSpannableStringBuilder);
                mTextRenderer.setPaint(mLongTextCompPaint);
                mTextRenderer.draw(canvas, mTextRendererBounds);
                canvas.restore();
            }

            mRenderer.invalidateBitmapObject(correctBitmapObject);
        }
    }

    /**
     * Ring background, then one of three layouts: icon plus value, value plus title, or value
     * alone. The geometry is the same as in drawRangeValueComplication but uses
     * mComplicationTitleValueMaxWidth. NO_PERMISSION data is also drawn through here.
     */
    private void drawShortTextComplication(ComplicationModel complication, WatchMode drawMode, boolean hasImageBackground) {
        int complicationId = complication.getComplicationId();
        GLBitmapObject correctBitmapObject = getCorrectBitmapObject(complicationId);

        if (correctBitmapObject != null) {
            mShortTextRVTitlePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(drawMode));
            mShortTextRVValueAndNoDataPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(drawMode));
            mTextRenderer.setInAmbientMode(drawMode != WatchMode.INTERACTIVE);
            Canvas canvas = correctBitmapObject.getCanvas();

            if (canvas == null) {
                return;
            }

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawComplicationBackgroundIfNeeded(complicationId, false, canvas, drawMode, hasImageBackground);

            RectF correctRect = getCorrectRect(complicationId);

            if (correctRect != null) {
                String valueText = complication.getShortTextStringNow(mContext);
                String title = complication.getShortTitleNow(mContext);

                setShortTextRVTitleAndNoDataPaintColors(drawMode, hasImageBackground);

                Drawable icon = complication.getIconDrawable(drawMode);
                if (icon != null) {
                    setIconTint(icon, drawMode, hasImageBackground);

                    icon.setBounds(0, 0, (int) mDimens.mComplicationShortTextIconSize, (int) mDimens.mComplicationShortTextIconSize);
                    canvas.save();

                    // Same two-step translate as the ranged value icon layout: icon above center,
                    // then the value box from center + spacing/2 down to the ring's bottom.
                    canvas.translate(
                            correctRect.centerX() - (mDimens.mComplicationShortTextIconSize * 0.5f),
                            correctRect.centerY() - mDimens.mComplicationShortTextIconSize - (mDimens.mComplicationShortTextValueIconSpacing * 0.5f)
                    );
                    icon.draw(canvas);

                    canvas.translate(
                            (mDimens.mComplicationShortTextIconSize * 0.5f) - (mDimens.mComplicationTitleValueMaxWidth * 0.5f),
                            mDimens.mComplicationShortTextIconSize + mDimens.mComplicationShortTextValueIconSpacing
                    );

                    mTextRendererBounds.set(0, 0,
                            mDimens.mComplicationTitleValueMaxWidth,
                            (int)((mDimens.mComplicationBgDiameter * 0.5f) - (mDimens.mComplicationShortTextValueIconSpacing * 0.5f))
                    );
                    mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    mTextRenderer.setGravity(Gravity.TOP);
                    mTextRenderer.setPaint(mShortTextRVValueAndNoDataPaint);
                    mTextRenderer.setText(valueText);
                    mTextRenderer.draw(canvas, mTextRendererBounds);

                    canvas.restore();
                } else if (title != null) {
                    mTextRendererBounds.set(0, 0,
                            mDimens.mComplicationTitleValueMaxWidth,
                            (int)((mDimens.mComplicationBgDiameter * 0.5f) - (mDimens.mComplicationShortTextTitleValueAndRVTitleValueIconSpacing * 0.5f))
                    );
                    canvas.save();

                    canvas.translate(
                            correctRect.centerX() - (mDimens.mComplicationTitleValueMaxWidth * 0.5f),
                            correctRect.centerY() - (mDimens.mComplicationBgDiameter * 0.5f)
                    );
                    mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    mTextRenderer.setGravity(Gravity.BOTTOM);
                    mTextRenderer.setPaint(mShortTextRVValueAndNoDataPaint);
                    mTextRenderer.setText(valueText);
                    mTextRenderer.draw(canvas, mTextRendererBounds);

                    canvas.translate(0f, mDimens.mComplicationBgDiameter * 0.5f);
                    mTextRenderer.setGravity(Gravity.TOP);
                    mTextRenderer.setPaint(mShortTextRVTitlePaint);
                    mTextRenderer.setText(title);
                    mTextRenderer.draw(canvas, mTextRendererBounds);
                    canvas.restore();
                } else {
                    mTextRendererBounds.set(0, 0,
                            mDimens.mComplicationTitleValueMaxWidth,
                            (int)(mDimens.mComplicationBgDiameter * 0.5f)
                    );
                    canvas.save();
                    canvas.translate(
                            correctRect.centerX() - (mDimens.mComplicationTitleValueMaxWidth * 0.5f),
                            correctRect.centerY() - (mDimens.mComplicationBgDiameter * 0.25f)
                    );

                    mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
                    mTextRenderer.setPaint(mShortTextRVValueAndNoDataPaint);
                    mTextRenderer.setText(valueText);
                    mTextRenderer.draw(canvas, mTextRendererBounds);
                    canvas.restore();
                }
            }

            mRenderer.invalidateBitmapObject(correctBitmapObject);
        }
    }

    /**
     * Chooses by image style. When the drawable is null, nothing is drawn and the object keeps its
     * previous contents.
     */
    private void drawSmallImageComplication(ComplicationModel complication, WatchMode drawMode, boolean hasImageBackground) {
        Drawable smallImageDrawable = complication.getSmallImageDrawable();

        if (smallImageDrawable != null) {
            if (complication.getData().getImageStyle() == ComplicationData.IMAGE_STYLE_PHOTO) {
                drawSmallImagePhotoComplication(complication, drawMode, hasImageBackground);
            } else {
                drawSmallImageIconComplication(complication, drawMode, hasImageBackground);
            }
        }
    }

    /**
     * The background and the image both appear only in interactive mode, so in ambient mode the
     * object ends up cleared. The image is centered at mComplicationSmallImageIconSize and, unlike
     * icons, gets no tint.
     */
    private void drawSmallImageIconComplication(ComplicationModel complication, WatchMode drawMode, boolean hasImageBackground) {
        int complicationId = complication.getComplicationId();
        GLBitmapObject correctBitmapObject = getCorrectBitmapObject(complicationId);

        if (correctBitmapObject != null) {
            Canvas canvas = correctBitmapObject.getCanvas();

            if (canvas == null) {
                return;
            }

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            drawComplicationBackgroundIfNeeded(complicationId, false, canvas, drawMode, hasImageBackground);

            if (drawMode == WatchMode.INTERACTIVE) {
                RectF correctRect = getCorrectRect(complicationId);

                if (correctRect != null) {
                    Drawable smallImageDrawable = complication.getSmallImageDrawable();

                    if (smallImageDrawable != null) {
                        smallImageDrawable.setBounds(0, 0, mDimens.mComplicationSmallImageIconSize, mDimens.mComplicationSmallImageIconSize);
                        canvas.save();
                        canvas.translate(
                                correctRect.centerX() - (mDimens.mComplicationSmallImageIconSize * 0.5f),
                                correctRect.centerY() - (mDimens.mComplicationSmallImageIconSize * 0.5f)
                        );

                        smallImageDrawable.draw(canvas);
                        canvas.restore();
                    }
                }
            }

            mRenderer.invalidateBitmapObject(correctBitmapObject);
        }
    }

    /**
     * Draws the circular photo scaled into the GoDimens rect for this ID; a null bitmap is
     * skipped.
     */
    private void drawSmallImagePhotoComplication(ComplicationModel complication, WatchMode drawMode, boolean hasImageBackground) {
        int complicationId = complication.getComplicationId();
        GLBitmapObject correctBitmapObject = getCorrectBitmapObject(complicationId);

        if (correctBitmapObject != null) {
            Canvas canvas = correctBitmapObject.getCanvas();

            if (canvas == null) {
                return;
            }

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            drawComplicationBackgroundIfNeeded(complicationId, false, canvas, drawMode, hasImageBackground);

            if (drawMode == WatchMode.INTERACTIVE) {
                RectF correctRect = getCorrectRect(complicationId);

                if (correctRect != null) {
                    Bitmap circularSmallImageBitmap = complication.getCircularSmallImage(
                            mDimens.mComplicationSmallImagePhotoSize,
                            mDimens.mComplicationSmallImagePhotoSize
                    );

                    if (circularSmallImageBitmap != null) {
                        mBitmapPaint.setAntiAlias(true);

                        canvas.drawBitmap(
                                circularSmallImageBitmap,
                                null,
                                mDimens.getComplicationSmallImagePhotoCompRect(complicationId),
                                mBitmapPaint
                        );
                    }
                }
            }

            mRenderer.invalidateBitmapObject(correctBitmapObject);
        }
    }

    /**
     * Icons are tinted through setIconTint and centered at mComplicationIconSize, and they are
     * drawn in both modes.
     */
    private void drawIconComplication(ComplicationModel complication, WatchMode drawMode, boolean hasImageBackground) {
        int complicationId = complication.getComplicationId();
        GLBitmapObject correctBitmapObject = getCorrectBitmapObject(complicationId);

        if (correctBitmapObject != null) {
            Canvas canvas = correctBitmapObject.getCanvas();

            if (canvas == null) {
                return;
            }

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            drawComplicationBackgroundIfNeeded(complicationId, false, canvas, drawMode, hasImageBackground);

            RectF correctRect = getCorrectRect(complicationId);

            if (correctRect != null) {
                Drawable icon = complication.getIconDrawable(drawMode);

                if (icon != null) {
                    setIconTint(icon, drawMode, hasImageBackground);

                    icon.setBounds(0, 0, mDimens.mComplicationIconSize, mDimens.mComplicationIconSize);
                    canvas.save();
                    canvas.translate(
                            correctRect.centerX() - (mDimens.mComplicationIconSize * 0.5f),
                            correctRect.centerY() - (mDimens.mComplicationIconSize * 0.5f)
                    );
                    icon.draw(canvas);
                    canvas.restore();
                }
            }

            mRenderer.invalidateBitmapObject(correctBitmapObject);
        }
    }

    /**
     * Draws nothing in ambient mode, so ambient complications have no ring or long text frame.
     */
    private void drawComplicationBackgroundIfNeeded(
            int complicationId,
            boolean isLongTextType,
            Canvas canvas,
            WatchMode drawMode,
            boolean hasImageBackground
    ) {
        if (drawMode == WatchMode.INTERACTIVE) {
            switch (complicationId) {
                case 1: // top
                    // The long text frame uses drawables fetched on each call. With an image
                    // background, a fill-with-stroke drawable covers the full size and a stroke
                    // drawable covers the top half at alpha 178. Without one, top and bottom
                    // stroke drawables are stacked, each half the height.
                    if (isLongTextType) {
                        if (hasImageBackground) {
                            canvas.save();
                            canvas.translate(
                                    mFaceRect.centerX() - (mDimens.mLongTextCompBgWidth * 0.5f),
                                    mDimens.mTopLongTextComplicationYOffset
                            );
                            Drawable fillDrawable = ContextCompat.getDrawable(mContext, R.drawable.go_long_text_rounded_rect_when_background_present_with_stroke);
                            if (fillDrawable != null) {
                                fillDrawable.setBounds(0, 0, mDimens.mLongTextCompBgWidth, mDimens.mLongTextCompBgHeight);
                                fillDrawable.draw(canvas);
                            }

                            Drawable topStrokeDrawable = ContextCompat.getDrawable(mContext, R.drawable.go_long_text_rounded_rect_stroke_when_background_present);
                            if (topStrokeDrawable != null) {
                                topStrokeDrawable.setBounds(0, 0, mDimens.mLongTextCompBgWidth, (int) (mDimens.mLongTextCompBgHeight * 0.5f));
                                topStrokeDrawable.setAlpha(178);
                                topStrokeDrawable.draw(canvas);
                            }

                            canvas.restore();
                        } else {
                            canvas.save();
                            canvas.translate(
                                    mFaceRect.centerX() - (mDimens.mLongTextCompBgWidth * 0.5f),
                                    mDimens.mTopLongTextComplicationYOffset
                            );

                            int height = (int) (mDimens.mLongTextCompBgHeight * 0.5f);

                            Drawable topStrokeDrawable = ContextCompat.getDrawable(mContext, R.drawable.go_long_text_rounded_rect_top_stroke);
                            if (topStrokeDrawable != null) {
                                topStrokeDrawable.setBounds(0, 0, mDimens.mLongTextCompBgWidth, height);
                                topStrokeDrawable.draw(canvas);
                            }

                            canvas.translate(0f, height);
                            Drawable bottomStrokeDrawable = ContextCompat.getDrawable(mContext, R.drawable.go_long_text_rounded_rect_bottom_stroke);
                            if (bottomStrokeDrawable != null) {
                                bottomStrokeDrawable.setBounds(0, 0, mDimens.mLongTextCompBgWidth, height);
                                bottomStrokeDrawable.draw(canvas);
                            }

                            canvas.restore();
                        }
                    } else {
                        // Each ring is two half arcs: the solid half from startAngle and the light
                        // half from startAngle + 180. Canvas angles run clockwise from 3 o'clock,
                        // so -180 gives the top half for the top complication, 45 sweeps the
                        // lower-left side for the left one, and -45 sweeps the lower-right side
                        // for the right one. The solid half always faces away from the face
                        // center.
                        drawBackgroundCircle(canvas, mDimens.mTopComplicationRect, hasImageBackground, -180f);
                        drawLightBackgroundCircle(canvas, mDimens.mTopComplicationRect, 0f);
                    }
                    break;
                case 2: // left
                    drawBackgroundCircle(canvas, mDimens.mLeftComplicationRect, hasImageBackground, 45f);
                    drawLightBackgroundCircle(canvas, mDimens.mLeftComplicationRect, 225f);
                    break;
                case 3: // right
                    drawBackgroundCircle(canvas, mDimens.mRightComplicationRect, hasImageBackground, -45f);
                    drawLightBackgroundCircle(canvas, mDimens.mRightComplicationRect, 135f);
                    break;
            }
        }
    }

    /**
     * The rect is inset by half the stroke, so this stroke stays inside rect.
     * drawLightBackgroundCircle strokes on rect itself, so the light half sits half a stroke
     * farther out.
     */
    private void drawBackgroundCircle(Canvas canvas, RectF rect, boolean hasImageBackground, float startAngle) {
        if (hasImageBackground) {
            canvas.drawCircle(
                    rect.centerX(),
                    rect.centerY(),
                    mDimens.mComplicationBgDiameter * 0.5f,
                    mCompBackgroundPaintWhenLargeImageBgPresent
            );
        }

        float strokeWidth = mDimens.mComplicationStrokeWidth * 0.5f;
        mComplicationBackgroundStrokeRect.set(
                rect.left + strokeWidth,
                rect.top + strokeWidth,
                rect.right - strokeWidth,
                rect.bottom - strokeWidth
        );
        canvas.drawArc(mComplicationBackgroundStrokeRect, startAngle, 180f, false, mCompBackgroundStrokePaint);
    }

    private void drawLightBackgroundCircle(Canvas canvas, RectF rect, float startAngle) {
        canvas.drawArc(rect, startAngle, 180f, false, mCompBackgroundLightStrokePaint);
    }

    /**
     * White over an image, otherwise one color for interactive mode and another for ambient mode.
     * Only the title paint is changed here.
     */
    private void setShortTextRVTitleAndNoDataPaintColors(WatchMode drawMode, boolean hasImageBackground) {
        if (hasImageBackground) {
            mShortTextRVTitlePaint.setColor(Color.WHITE);
        } else {
            mShortTextRVTitlePaint.setColor(drawMode == WatchMode.INTERACTIVE ? 0xFF787878 : 0xFFC6C6C6);
        }
    }

    private ForegroundColorSpan getLongTitleForegroundSpan(WatchMode drawMode, boolean hasImageBackground) {
        if (hasImageBackground) {
            return mWhiteForegroundColorSpan;
        }

        if (drawMode == WatchMode.INTERACTIVE) {
            return mLongTextTitleForegroundColorSpan;
        }

        return mLongTextTitleForegroundAmbientColorSpan;
    }

    /**
     * Same color rule as the title paint, so icons match the title text.
     */
    private void setIconTint(Drawable icon, WatchMode drawMode, boolean hasImageBackground) {
        if (hasImageBackground) {
            icon.setTint(Color.WHITE);
        } else {
            icon.setTint(drawMode == WatchMode.INTERACTIVE ? 0xFF787878 : 0xFFC6C6C6);
        }
    }

    /**
     * Compares against element 3 of getColor() and only sets and invalidates when it differs. Only
     * the exact constants 0.7f and 1f are passed, so float equality is reliable here.
     */
    private void setBitmapAlpha(GLBitmapObject bitmapObject, float alpha) {
        if (bitmapObject.getColor()[3] != alpha) {
            bitmapObject.setAlpha(alpha);
            mRenderer.invalidateBitmapObject(bitmapObject);
        }
    }

    /**
     * Circle-rect variant, never using the long text rect.
     */
    private boolean checkHandForIntersection(float handRotation, int complicationId) {
        return checkHandForIntersection(handRotation, complicationId, false);
    }

    /**
     * Models the hand as a segment from the face center to a circle whose radius is half the face
     * width. handRotation is in degrees clockwise from 12 o'clock; subtracting π/2 aligns it with
     * the math angle when screen y grows downward. On a 400-pixel face, 0 degrees gives (200, 0),
     * 90 gives (400, 200) and 180 gives (200, 400).
     */
    private boolean checkHandForIntersection(float handRotation, int complicationId, boolean checkLongText) {
        float halfBitmapWidth = mFaceRect.width() * 0.5f;
        double handAngleMinus90Rad = Math.toRadians(handRotation) - (Math.PI / 2);

        double handEndX = halfBitmapWidth + (halfBitmapWidth * Math.cos(handAngleMinus90Rad));
        double handEndY = halfBitmapWidth + (halfBitmapWidth * Math.sin(handAngleMinus90Rad));
        mHandEndPoint.set((float) handEndX, (float) handEndY);

        // An invalid ID short-circuits to false without running the overlap test.
        return setIntersectionRectSuccessfully(complicationId, checkLongText, mComplicationIntersectionRect) &&
                WatchFaceUtils.detectOverlap(mHandStartPoint, mHandEndPoint, mComplicationIntersectionRect);
    }

    /**
     * Copies the local rect, then shifts it into face coordinates to match the quadrant placement
     * in positionBitmaps. Top needs no shift because its object starts at the face origin, and
     * checkLongText swaps in mLongTextCompRect. On a 400-pixel face, a left rect (40, 40, 140,
     * 140) becomes (40, 240, 140, 340). Any other ID returns false.
     */
    private boolean setIntersectionRectSuccessfully(int complicationId, boolean checkLongText, RectF intersectionRect) {
        RectF correctRect = getCorrectRect(complicationId);

        if (correctRect == null) {
            return false;
        }

        intersectionRect.set(correctRect);

        switch (complicationId) {
            case 1: // top
                if (checkLongText) {
                    intersectionRect.set(mDimens.mLongTextCompRect);
                }
                break;
            case 2: // left
                intersectionRect.set(
                        intersectionRect.left,
                        intersectionRect.top + (mFaceRect.height() * 0.5f),
                        intersectionRect.right,
                        intersectionRect.bottom + (mFaceRect.height() * 0.5f)
                );
                break;
            case 3: // right
                intersectionRect.set(
                        intersectionRect.left + (mFaceRect.width() * 0.5f),
                        intersectionRect.top + (mFaceRect.height() * 0.5f),
                        intersectionRect.right + (mFaceRect.width() * 0.5f),
                        intersectionRect.bottom + (mFaceRect.height() * 0.5f)
                );
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Returns the GoDimens rect for IDs 1–3 and null otherwise; every caller checks for null.
     */
    private RectF getCorrectRect(int complicationId) {
        RectF correctRect = null;
        switch (complicationId) {
            case 1: // top
                correctRect = mDimens.mTopComplicationRect;
                break;
            case 2: // left
                correctRect = mDimens.mLeftComplicationRect;
                break;
            case 3: // right
                correctRect = mDimens.mRightComplicationRect;
                break;
        }

        return correctRect;
    }

    /**
     * Returns null for IDs other than 1–3, which makes every complication draw method skip
     * drawing.
     */
    private GLBitmapObject getCorrectBitmapObject(int complicationId) {
        GLBitmapObject bitmapObject = null;

        switch (complicationId) {
            case 2: // left
                bitmapObject = mLeftCompBitmap;
                break;
            case 1: // top
                bitmapObject = mTopCompBitmap;
                break;
            case 3: // right
                bitmapObject = mRightCompBitmap;
                break;
        }

        return bitmapObject;
    }
}
