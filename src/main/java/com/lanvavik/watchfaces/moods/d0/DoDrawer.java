/*
 * Draws one watch face's layers into GLBitmapObject layers made by a GLBitmapRenderer: a
 * background with digital time, hour and minute hand images, a second-hand ball, a notification
 * indicator and two complication slots. Draw methods paint into a layer's canvas and then call the
 * renderer's invalidateBitmapObject, while update methods only move existing layers with
 * transformTo. Callers need setPaints and createBitmaps before drawing, and positionBitmaps after
 * createBitmaps. Complication draws record per-slot intersection rects that the hand-alpha,
 * second-ball and tap checks read later. Bottom-slot geometry is kept in half-height layer
 * coordinates and shifted down by half the face height when compared with face positions.
 */
package com.lanvavik.watchfaces.moods.d0;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.util.TimeUtil;
import com.lanvavik.watchfaces.common.gl.GLBitmapObject;
import com.lanvavik.watchfaces.common.gl.GLBitmapRenderer;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationModel;
import com.lanvavik.watchfaces.moods.R;
import com.lanvavik.watchfaces.moods.common.Drawer;
import com.lanvavik.watchfaces.moods.common.WatchFaceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sizes come from DoDimens through the inherited mDimens; mFaceRect, mContext and mRenderer are
 * also inherited from Drawer. Paints, rects and spans are fields reused across calls, so each
 * method sets the properties it depends on before it draws.
 */
class DoDrawer extends Drawer<DoDimens> {

    // Digital time
    private SimpleDateFormat mMinuteDateFormat;
    /**
     * Formats for the single centered time string drawn when hands are hidden; the separate hour
     * and minute formats are used when hands are shown.
     */
    private SimpleDateFormat m12HourNoHandsDateFormat;
    private SimpleDateFormat m24HourNoHandsDateFormat;

    // Colors
    private int mBackgroundColor;

    // Complication constants
    private int mComplicationBackgroundColorWhenBgPresent;
    /**
     * Slot fill color when there is no background image; the WhenBgPresent color is used instead,
     * at alpha 191, when there is one.
     */
    private int mComplicationBackgroundColor;
    /**
     * Tints shared by short-text and ranged-value icons and their title paint when no background
     * image is present; white replaces them when one is.
     */
    private int mShortTextTitleIconColor;
    private int mShortTextTitleIconAmbientColor;

    // Complication points
    private final Point mComplicationCenterPointTop = new Point();
    /**
     * Bottom points are in the coordinates of the bottom half-height layer, so y is measured from
     * the middle of the face; adding half the face height gives face coordinates.
     */
    private final Point mComplicationCenterPointBottom = new Point();
    private final Point mLongTextComplicationCenterPointTop = new Point();
    private final Point mLongTextComplicationCenterPointBottom = new Point();

    // Hand intersection objects
    private final PointF mHandEndPoint = new PointF();
    /**
     * Area taken by each slot's current content, rewritten by the complication draw methods; the
     * top rect is in face coordinates, the bottom one in bottom-layer coordinates. A zero-width
     * rect marks a hidden slot.
     */
    private final RectF mComplicationIntersectionRectTop = new RectF();
    private final RectF mComplicationIntersectionRectBottom = new RectF();
    /**
     * Scratch objects for the intersection tests; they are overwritten on each test and read
     * nowhere else.
     */
    private final PointF mSecondBallCenter = new PointF();
    private final RectF mSecondBallRect = new RectF();
    private final PointF mHandStart = new PointF();
    private final RectF mHandIntersectionRect = new RectF();

    // Range Progress Bar parameters
    private final RectF mRangeBarRect = new RectF();

    // Tap Complications intersection parameters
    private final RectF mTapIntersectionRectBottom = new RectF();

    // Color spans
    private ForegroundColorSpan mWhiteForegroundSpan;
    /**
     * Title color spans for long text; the interactive one is replaced on each long-text draw by a
     * new span whose color has passed through WatchFaceUtils.adjustAlpha.
     */
    private ForegroundColorSpan mLongTextTitleForegroundColorSpan;
    private ForegroundColorSpan mLongTextTitleForegroundAmbientColorSpan;

    /**
     * Reusable objects to avoid creating allocations in the main paths of the watch face drawing / updating.
     */
    private final Rect mTextBounds = new Rect();
    private final Date mDate = new Date();
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDigitalTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDigitalTimeAmbientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mComplicationCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBitmapDrawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final TextPaint mShortTextValuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mShortTextRVTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mLongTextValuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Blur applied to the second-hand ball while it overlaps a complication; its radius comes from
     * DoDimens.
     */
    private final BlurMaskFilter mSecondHandBlurMaskFilter;

    //rv
    private final Paint mRangeValueBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangedValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangeGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Bitmaps
    private GLBitmapObject mDigitalTimeBitmap;
    private GLBitmapObject mHourHandBitmap;
    private GLBitmapObject mMinuteHandBitmap;
    private GLBitmapObject mSecondHandBitmap;
    private GLBitmapObject[] mBitmaps;
    private GLBitmapObject mNotificationBitmap;
    private GLBitmapObject mComplicationBitmapTop;
    private GLBitmapObject mComplicationBitmapBottom;
    private GLBitmapObject mTapBitmap;

    /**
     * Text drawing reuses one TextRenderer and one bounds rect; every text draw sets alignment,
     * gravity, paint and text itself because earlier settings stay in place.
     */
    private final Rect mTextRendererBounds = new Rect();
    private final TextRenderer mTextRenderer = new TextRenderer();
    /**
     * Builder reused for the long-text title plus body; each long-text draw clears its text and
     * spans before appending.
     */
    private final SpannableStringBuilder mLongTextSpannableStringBuilder = new SpannableStringBuilder();

    /**
     * Bottom intersection rect shifted into face coordinates for the second-ball test.
     */
    private final RectF mBottomHandIntersectionRect = new RectF();
    private Typeface mInterstateBoldTypeface;
    private Typeface mInterstateRegularTypeface;
    private Typeface mInterstateLightTypeface;

    // Time formatters
    private SimpleDateFormat m12HourDateFormat;
    private SimpleDateFormat m24HourDateFormat;

    // Reusable objects
    private final WatchFaceTime mSecondHandAnimationTargetTime = new WatchFaceTime();
    /**
     * Shared return value of getAbsoluteCenterForComplication for the bottom slot; it is
     * overwritten on each call, so a caller that keeps it should copy it.
     */
    private final Point mBottomAbsoluteCenterForComplicationWithOffset = new Point();

    /**
     * Easing curve for the startup sweep: it maps the animator's 0..1 fraction through
     * WatchFaceUtils.easeStartupAnimation and captures no state, so one instance serves every run.
     */
    private final TimeInterpolator mSecondHandInterpolator = value -> WatchFaceUtils.easeStartupAnimation(value, 0f, 1f,
            1f);

    // Private variables
    private boolean mAnimatingSecondHand = false;
    /**
     * Kept so getCorrectTimePaint can put back the resource digit color after a background image
     * has switched the shared paint to white.
     */
    private int mDigitalTimeColor;

    /**
     * Order matters: createTypefaces must run before setPaints reads the typefaces, and the center
     * points need mFaceRect and mDimens, which are usable once the super constructor has returned.
     * No layers are made here; createBitmaps has to run before any draw, update or position
     * method, or those methods meet null layer fields.
     */
    DoDrawer(Context context, GLBitmapRenderer renderer, Rect watchBounds) {
        super(context, renderer, watchBounds);

        createTypefaces();

        timeZoneChanged();

        calculateComplicationCenterPoints();

        // Setup the second hand blur mask filter objects.
        mSecondHandBlurMaskFilter = new BlurMaskFilter(mDimens.mSecondHandBlurRadius, BlurMaskFilter.Blur.NORMAL);
    }

    @Override
    protected DoDimens getDimens(Rect bounds) {
        // Builds the DoDimens that the constructor and draw methods read through mDimens, sized
        // from the given bounds.
        return new DoDimens(bounds);
    }

    /**
     * Loads the three weights from assets once: bold for hour and minute digits; light for
     * no-hands time, titles and long text; regular for short-text values.
     */
    private void createTypefaces() {
        mInterstateBoldTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Interstate-Bold.otf");
        mInterstateRegularTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Interstate-Regular.otf");
        mInterstateLightTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Interstate-Light.otf");
    }

    /**
     * Fills the reusable paints with colors from resources and sizes from DoDimens; highlightColor
     * feeds the second-hand ball and the notification indicator. It needs the typefaces from
     * construction and must run before drawing. Calling it again, for example with a new
     * highlight, rereads every color.
     */
    void setPaints(int highlightColor) {

        mHighlightPaint.setColor(highlightColor);

        // Set background color
        mBackgroundColor = ContextCompat.getColor(mContext, R.color.do_background_color);
        mBackgroundPaint.setColor(mBackgroundColor);

        // Digital time paints
        mDigitalTimeColor = ContextCompat.getColor(mContext, R.color.do_digital_time_color);
        mDigitalTimePaint.setColor(mDigitalTimeColor);
        mDigitalTimePaint.setTypeface(mInterstateBoldTypeface);
        mDigitalTimePaint.setTextSize(mDimens.mDigitalTimeTextSize);
        // Ambient digits are drawn as a white 2 px outline instead of a fill.
        mDigitalTimeAmbientPaint.setStyle(Paint.Style.STROKE);
        mDigitalTimeAmbientPaint.setColor(Color.WHITE);
        mDigitalTimeAmbientPaint.setTypeface(mInterstateBoldTypeface);
        mDigitalTimeAmbientPaint.setTextSize(mDimens.mDigitalTimeTextSize);
        mDigitalTimeAmbientPaint.setStyle(Paint.Style.STROKE);
        mDigitalTimeAmbientPaint.setStrokeWidth(2f);


        // Setup paints and colors for complications
        mComplicationBackgroundColor = ContextCompat.getColor(mContext, R.color.do_complication_background_color);
        mComplicationBackgroundColorWhenBgPresent = ContextCompat.getColor(mContext, R.color.do_complication_background_color_when_bg_present);

        // rv stuff
        mRangedValuePaint.setColor(Color.WHITE);
        mShortTextValuePaint.setColor(Color.WHITE);
        mShortTextValuePaint.setTypeface(mInterstateRegularTypeface);
        mShortTextValuePaint.setTextSize(mDimens.mTitleValueFontSize);
        mShortTextTitleIconColor = ContextCompat.getColor(mContext, R.color.do_short_text_icon_title_color);
        mShortTextTitleIconAmbientColor = ContextCompat.getColor(mContext, R.color.do_short_text_icon_title_ambient_color);
        mShortTextRVTitlePaint.setTypeface(mInterstateLightTypeface);
        mShortTextRVTitlePaint.setTextSize(mDimens.mTitleValueFontSize);
        int longTextTitleIconColor = ContextCompat.getColor(mContext, R.color.do_long_text_title_icon_color);
        int longTextTitleIconAmbientColor = ContextCompat.getColor(mContext, R.color.do_long_text_title_icon_ambient_color);
        mLongTextValuePaint.setColor(Color.WHITE);
        mLongTextValuePaint.setTypeface(mInterstateLightTypeface);
        mLongTextValuePaint.setTextSize(mDimens.mTitleValueFontSize);

        // Spans are built here once; long-text drawing chooses among them by mode and background.
        mLongTextTitleForegroundColorSpan = new ForegroundColorSpan(longTextTitleIconColor);
        mLongTextTitleForegroundAmbientColorSpan = new ForegroundColorSpan(longTextTitleIconAmbientColor);
        mWhiteForegroundSpan = new ForegroundColorSpan(Color.WHITE);

        mRangeValueBackgroundPaint.setColor(ContextCompat.getColor(mContext, R.color.do_range_value_background_color));

        // Fill style for the over-range gradient; its shader is assigned only in
        // drawRangeValueBar.
        mRangeGradientPaint.setStyle(Paint.Style.FILL);
    }

    void createBitmaps() {
        // The digital time layer spans the full face because drawDigitalTimeBackground paints the
        // face background into it.
        mDigitalTimeBitmap = mRenderer.createBitmapObject(mFaceRect.width(), mFaceRect.height(), 0);
        mHourHandBitmap = mRenderer.createBitmapObject((int) mDimens.mHourHandWidth, (int) mDimens.mHourHandHeight, 4);
        mMinuteHandBitmap = mRenderer.createBitmapObject((int) mDimens.mMinuteHandWidth, (int) mDimens.mMinuteHandHeight, 5);

        // The second hand is a ball; its bitmap is padded around the ball.
        mSecondHandBitmap = mRenderer.createBitmapObject((int) mDimens.mSecondHandRadius * 2 + 18,
                (int) mDimens.mSecondHandRadius * 2 + 18, 7);

        mNotificationBitmap = createNotificationIndicatorBitmap(6);
        // Each complication layer is half the face tall; all bottom-slot geometry is worked out in
        // this half-height space.
        mComplicationBitmapTop = mRenderer.createBitmapObject(mFaceRect.width(), mFaceRect.height() / 2,
                1);
        mComplicationBitmapBottom = mRenderer.createBitmapObject(mFaceRect.width(), mFaceRect.height() / 2,
                1);
        // The tap layer fits one complication circle plus 2 px on each side.
        mTapBitmap = mRenderer.createBitmapObject((int) (mDimens.mComplicationCircleRadius * 2 + 4),
                (int) (mDimens.mComplicationCircleRadius * 2 + 4), 3);
        mBitmaps = new GLBitmapObject[]{mDigitalTimeBitmap, mHourHandBitmap, mMinuteHandBitmap, mSecondHandBitmap,
                mNotificationBitmap, mComplicationBitmapTop, mComplicationBitmapBottom, mTapBitmap};

        // New layers start blank and are invalidated, so nothing stale shows before the first
        // complication draw.
        mComplicationBitmapTop.clear();
        mComplicationBitmapBottom.clear();
        mTapBitmap.clear();
        mRenderer.invalidateBitmapObject(mComplicationBitmapTop);
        mRenderer.invalidateBitmapObject(mComplicationBitmapBottom);
        mRenderer.invalidateBitmapObject(mTapBitmap);
    }

    void positionBitmaps() {
        // Moves the top complication layer to (width/2, height/4), with no rotation and unit
        // scale, which puts it in the middle of the upper half. Example: (200, 100) on a 400 px
        // face.
        mComplicationBitmapTop.transformTo(0f, 1f, 1f, mFaceRect.width() * 0.5f,
                mFaceRect.height() * 0.25f);
        positionNotificationIndicator(mNotificationBitmap);
    }

    void clearBitmaps() {
        // mBitmaps is null until createBitmaps runs, so both bulk methods do nothing before then.
        if (mBitmaps != null) {
            for (GLBitmapObject bitmap : mBitmaps) {
                bitmap.clear();
            }
        }
    }

    void destroyBitmaps() {
        if (mBitmaps != null) {
            for (GLBitmapObject bitmap : mBitmaps) {
                bitmap.onDestroy();
            }
        }
    }

    /**
     * SimpleDateFormat takes the default time zone and locale when it is built, so the formatters
     * are rebuilt to follow a change. Example for 13:05: "h" gives 1, "HH" gives 13 and "mm" gives
     * 05, and the no-hands formats give 1:05 or 13:05.
     */
    void timeZoneChanged() {
        m12HourDateFormat = new SimpleDateFormat("h", Locale.getDefault());
        m24HourDateFormat = new SimpleDateFormat("HH", Locale.getDefault());
        mMinuteDateFormat = new SimpleDateFormat("mm", Locale.getDefault());
        m12HourNoHandsDateFormat = new SimpleDateFormat("h:mm", Locale.getDefault());
        m24HourNoHandsDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    // ------------------------------------------------------------------------------------
    // DIGITAL TIME METHODS
    // ------------------------------------------------------------------------------------

    void drawDigitalTime(@NonNull WatchMode watchMode, boolean is24Hour, @NonNull WatchFaceTime time,
                         Bitmap image, boolean hasHands) {

        // With hands, hour digits go left of center and minutes right; without hands, one "h:mm"
        // or "HH:mm" string is centered. mDate is reused, so it is set to the face time before any
        // formatting.
        boolean hasBackground = image != null;
        mDate.setTime(time.toMillis(false));

        // Draw background - if there's an image it'll be drawn with some alpha.
        Canvas digitalTimeCanvas = mDigitalTimeBitmap.getCanvas();
        // A null canvas skips both drawing and invalidation, so the layer keeps its previous
        // content.
        if (digitalTimeCanvas != null) {

            // The background goes down first so the digits land on top of it.
            drawDigitalTimeBackground(digitalTimeCanvas, watchMode, image);

            // Draw digital time.
            if (hasHands) {
                drawDigitalHour(digitalTimeCanvas, mDate, is24Hour, watchMode, hasBackground);
                drawDigitalMinutes(digitalTimeCanvas, mDate, watchMode, hasBackground);
            } else {
                drawDigitalTimeNoHands(digitalTimeCanvas, mDate, is24Hour, watchMode, hasBackground);
            }

            mRenderer.invalidateBitmapObject(mDigitalTimeBitmap);
        }
    }

    private void drawDigitalTimeBackground(Canvas canvas, WatchMode watchMode, Bitmap image) {
        // Interactive mode fills with the face color and overlays the image at alpha 153 (60%);
        // every other mode uses plain black.
        if (watchMode == WatchMode.INTERACTIVE) {
            canvas.drawRect(mFaceRect, mBackgroundPaint);
            if (image != null) {
                mBitmapDrawingPaint.setAntiAlias(true);
                mBitmapDrawingPaint.setAlpha(153);
                canvas.drawBitmap(image, null, mDimens.mLargeImageRect, mBitmapDrawingPaint);
                // Alpha goes back to 255 because mBitmapDrawingPaint is shared with hand and
                // complication image drawing.
                mBitmapDrawingPaint.setAlpha(255);
            }
        } else {
            canvas.drawColor(Color.BLACK);
        }
    }

    private void drawDigitalTimeNoHands(Canvas canvas, Date date, boolean is24Hour, WatchMode watchMode,
                                        boolean hasBackground) {
        // Passing boldType false picks the light typeface, the smaller size, and alpha 204 over an
        // image.
        String timeText = (is24Hour ? m24HourNoHandsDateFormat : m12HourNoHandsDateFormat).format(date);

        // Get right paint
        Paint digiTimePaint = getCorrectTimePaint(watchMode, hasBackground, false);

        WatchFaceUtils.getTextBounds(timeText, digiTimePaint, mTextBounds);
        // Centered both ways: x is half the face width minus half the text width, and because
        // drawText takes a baseline, y is the middle plus half the text height. Example: a 400 px
        // face with a 120×40 text gives (140, 220).
        canvas.drawText(timeText, mFaceRect.width() * 0.5f
                        - mTextBounds.width() * 0.5f,
                mFaceRect.height() * 0.5f
                        + mTextBounds.height() * 0.5f,
                digiTimePaint);
    }

    private void drawDigitalHour(Canvas canvas, Date date, boolean is24Hour, WatchMode watchMode,
                                 boolean hasBackground) {
        String largeText = (is24Hour ? m24HourDateFormat : m12HourDateFormat).format(date);

        // Get right paint
        Paint largePaint = getCorrectTimePaint(watchMode, hasBackground, true);

        WatchFaceUtils.getTextBounds(largeText, largePaint, mTextBounds);
        // The hour digits end mDigitalTimeHourSpacing left of the center line. Example: face width
        // 400, text width 80, spacing 10 gives x = 110, so the digits occupy 110 to 190.
        canvas.drawText(largeText, mFaceRect.width() * 0.5f
                        - mTextBounds.width()
                        - mDimens.mDigitalTimeHourSpacing,
                mFaceRect.height() * 0.5f
                        + mTextBounds.height() * 0.5f,
                largePaint);
    }

    private void drawDigitalMinutes(Canvas canvas, Date date, WatchMode watchMode, boolean hasBackground) {
        String minutes = mMinuteDateFormat.format(date);

        // Get right paint
        Paint minutesPaint = getCorrectTimePaint(watchMode, hasBackground, true);

        WatchFaceUtils.getTextBounds(minutes, minutesPaint, mTextBounds);
        // Minutes start mDigitalTimeMinuteSpacing right of center, mirroring the hour so the two
        // groups flank the middle.
        canvas.drawText(minutes, mFaceRect.width() * 0.5f
                        + mDimens.mDigitalTimeMinuteSpacing,
                mFaceRect.height() * 0.5f
                        + mTextBounds.height() * 0.5f,
                minutesPaint);
    }

    /**
     * Configures and returns one of two shared paints, so the result holds only until the next
     * call. Interactive uses mDigitalTimePaint: over an image it is white at alpha 153 for bold or
     * 204 for light; without one, bold takes the resource digit color and light takes white, both
     * opaque. Other modes use the white outline paint with its color untouched. Typeface and size
     * follow boldType, and anti-aliasing is off in low-bit mode.
     */
    private Paint getCorrectTimePaint(WatchMode watchMode, boolean hasBackground, boolean boldType) {
        // Get right paint
        Paint timePaint;
        if (watchMode == WatchMode.INTERACTIVE) {
            timePaint = mDigitalTimePaint;
            if (hasBackground) {
                // setColor also replaces the alpha, so alpha has to be set after it.
                timePaint.setColor(Color.WHITE);
                timePaint.setAlpha(boldType ? 153 : 204);
            } else {
                timePaint.setColor(boldType ? mDigitalTimeColor : Color.WHITE);
                timePaint.setAlpha(255);
            }
        } else {
            timePaint = mDigitalTimeAmbientPaint;
        }

        if (boldType) {
            timePaint.setTypeface(mInterstateBoldTypeface);
            timePaint.setTextSize(mDimens.mDigitalTimeTextSize);
        } else {
            timePaint.setTypeface(mInterstateLightTypeface);
            timePaint.setTextSize(mDimens.mDigitalTimeLightTextSize);
        }
        timePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        return timePaint;
    }

    // ------------------------------------------------------------------------------------
    // HAND METHODS
    // ------------------------------------------------------------------------------------

    void drawHourHand(WatchMode watchMode) {
        // Picks the drawable by mode (interactive, low-bit, other ambient), decodes it on each
        // call and scales it into mHourHandRect; it has to run again when the mode changes for the
        // hand image to match.
        mHourHandBitmap.clear();

        int hourHandId;
        if (watchMode == WatchMode.INTERACTIVE) {
            hourHandId = R.drawable.do_hour_hand;
        } else if (WatchFaceUtils.isLowBitMode(watchMode)) {
            hourHandId = R.drawable.do_hour_hand_low_bit;
        } else {
            hourHandId = R.drawable.do_hour_hand_ambient;
        }

        // Decode the hour hand bitmap.
        Bitmap hourHandBitmap = BitmapFactory.decodeResource(mContext.getResources(), hourHandId);
        // Anti-aliasing is off in low-bit mode and on otherwise; the paint is shared, so every
        // user sets it before drawing.
        mBitmapDrawingPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));

        // Update hand bitmap.
        Canvas hourHandCanvas = mHourHandBitmap.getCanvas();
        if (hourHandCanvas != null) {
            hourHandCanvas.drawBitmap(hourHandBitmap, null, mDimens.mHourHandRect, mBitmapDrawingPaint);
            mRenderer.invalidateBitmapObject(mHourHandBitmap);
        }
    }

    void drawMinuteHand(WatchMode watchMode) {
        // Same steps as drawHourHand, with the minute drawables and mMinuteHandRect.
        mMinuteHandBitmap.clear();

        int minuteHandId;
        if (watchMode == WatchMode.INTERACTIVE) {
            minuteHandId = R.drawable.do_minute_hand;
        } else if (WatchFaceUtils.isLowBitMode(watchMode)) {
            minuteHandId = R.drawable.do_minute_hand_low_bit;
        } else {
            minuteHandId = R.drawable.do_minute_hand_ambient;
        }

        // Decode the minute hand bitmap.
        Bitmap minuteHandBitmap = BitmapFactory.decodeResource(mContext.getResources(), minuteHandId);
        mBitmapDrawingPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));

        // Update hand bitmap.
        Canvas minuteHandCanvas = mMinuteHandBitmap.getCanvas();
        if (minuteHandCanvas != null) {
            minuteHandCanvas.drawBitmap(minuteHandBitmap, null, mDimens.mMinuteHandRect, mBitmapDrawingPaint);
            mRenderer.invalidateBitmapObject(mMinuteHandBitmap);
        }
    }

    void drawSecondHand(WatchMode watchMode) {
        // This entry draws the ball without overlap styling;
        // updateHandsAlphaIfIntersectsComplication redraws it with the matching styling whenever
        // it runs in interactive mode.
        drawSecondHand(watchMode, false);
    }

    private void drawSecondHand(WatchMode watchMode, boolean hasIntersections) {
        // The second hand ball is only shown in interactive mode.
        if (watchMode == WatchMode.INTERACTIVE) {
            // In interactive mode the ball is blurred and drawn at alpha 127 when hasIntersections
            // is true, and sharp and opaque otherwise; other modes only hide the layer. The mask
            // filter and alpha are set on the shared highlight paint every time so an earlier
            // call's state does not carry over.
            if (hasIntersections) {
                mHighlightPaint.setMaskFilter(mSecondHandBlurMaskFilter);
                mHighlightPaint.setAlpha(127);
            } else {
                mHighlightPaint.setMaskFilter(null);
                mHighlightPaint.setAlpha(255);
            }

            mHighlightPaint.setAntiAlias(true);
            mSecondHandBitmap.clear();
            // Visibility is restored here because leaving interactive mode hid the layer.
            mSecondHandBitmap.setVisible(true);
            Canvas secondHandCanvas = mSecondHandBitmap.getCanvas();
            if (secondHandCanvas == null) { // shouldn't really ever happen.
                return;
            }

            //the centerpoint of the second circle dial
            secondHandCanvas.drawCircle((mSecondHandBitmap.getBitmapWidth() * 0.5f),
                    (mSecondHandBitmap.getBitmapHeight() * 0.5f),
                    mDimens.mSecondHandRadius, mHighlightPaint);

        } else {
            mSecondHandBitmap.setVisible(false);
        }
        // Invalidated in both branches, so a visibility change alone also reaches the renderer.
        mRenderer.invalidateBitmapObject(mSecondHandBitmap);
    }

    void drawNotificationIcon(int notificationCount, boolean iconInColors, WatchMode watchMode) {
        // The indicator uses the highlight color passed through WatchFaceUtils.adjustAlpha with
        // factor 1.0, on a background that matches the face: the resource color in interactive
        // mode and black otherwise.
        mHighlightPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        int backgroundColor = watchMode == WatchMode.INTERACTIVE ? mBackgroundColor : Color.BLACK;
        drawNotificationIndicator(mNotificationBitmap, notificationCount, iconInColors,
                WatchFaceUtils.adjustAlpha(mHighlightPaint.getColor(), 1.0f), backgroundColor);
    }

    void toggleHands(boolean visibility) {
        // Only the hour and minute layers change; the second ball's visibility is set by
        // drawSecondHand.
        mHourHandBitmap.setVisible(visibility);
        mMinuteHandBitmap.setVisible(visibility);
    }

    void updateMinuteHand(@NonNull WatchFaceTime time) {
        // Only moves the existing layer to the minute angle around the face center; drawMinuteHand
        // draws the image, so no invalidation is made here.
        mMinuteHandBitmap.transformTo(TimeUtil.getMinuteDegrees(time), 1f, 1f,
                mFaceRect.centerX(), mFaceRect.centerY(),
                mMinuteHandBitmap.getBitmapWidth() * 0.5f, mDimens.mMinuteHandYOffset);
    }

    void updateHourHand(@NonNull WatchFaceTime time) {
        // Only moves the existing layer to the hour angle around the face center; drawHourHand
        // draws the image.
        mHourHandBitmap.transformTo(TimeUtil.getHourDegrees(time), 1f, 1f,
                mFaceRect.centerX(), mFaceRect.centerY(),
                mHourHandBitmap.getBitmapWidth() * 0.5f, mDimens.mHourHandYOffset);
    }

    void updateSecondHand(@NonNull WatchFaceTime time) {
        // While the second hand animation runs, it positions the hand itself.
        if (mAnimatingSecondHand) {
            return;
        }

        // Uses the same offsets as the animator's update listener, so the ball continues from
        // where the sweep left it.
        mSecondHandBitmap.transformTo(TimeUtil.getSecondDegrees(time), 1f, 1f,
                mFaceRect.centerX(), mFaceRect.centerY(),
                mSecondHandBitmap.getBitmapWidth() * 0.5f, -mDimens.mSecondHandDistance);
    }

    @Override
    protected void animateTap(@NonNull Point tapPoint, @NonNull Runnable animationEndedCallback,
                              @NonNull Runnable startCallback) {
        // Hands the tap layer and the complication circle radius to the base class animation.
        animateTap(mTapBitmap, mRenderer, tapPoint, mDimens.mComplicationCircleRadius, animationEndedCallback,
                startCallback);
    }

    /*
     * Rotates the second hand from the 12 o'clock position to one second past the given time,
     * eased with WatchFaceUtils.easeStartupAnimation.
     */
    void animateSecondHand(@NonNull WatchFaceTime currentWatchTime, @NonNull Runnable startCallback,
                           @NonNull Runnable endCallback) {
        // Create destination time
        mSecondHandAnimationTargetTime.set(currentWatchTime.second + 1, currentWatchTime.minute, currentWatchTime.hour,
                currentWatchTime.monthDay, currentWatchTime.month, currentWatchTime.year);
        // Sweeps from 0 degrees to the angle one second past the current time over 1000 ms, so the
        // ball ends where the next tick would put it. Example: at 10:15:29 the target is 10:15:30.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, TimeUtil.getSecondDegrees(mSecondHandAnimationTargetTime));
        valueAnimator.setDuration(1000L);
        valueAnimator.setInterpolator(mSecondHandInterpolator);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The flag blocks updateSecondHand during the sweep; on end it is cleared before
                // endCallback runs.
                mAnimatingSecondHand = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimatingSecondHand = false;
                endCallback.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Add animation update listener
        valueAnimator.addUpdateListener(animation -> {
            // Each frame places the ball at the animated angle with the same offsets as
            // updateSecondHand and invalidates the layer.
            float value = (float) animation.getAnimatedValue();
            mSecondHandBitmap.transformTo(value, 1f, 1f,
                    mFaceRect.centerX(), mFaceRect.centerY(),
                    mSecondHandBitmap.getBitmapWidth() * 0.5f, -mDimens.mSecondHandDistance);
            mRenderer.invalidateBitmapObject(mSecondHandBitmap);
        });

        // Start the animation
        startCallback.run();
        // startCallback runs before the animator starts, and so before onAnimationStart sets the
        // flag.
        valueAnimator.start();
    }

    // ------------------------------------------------------------------------------------
// COMPLICATION METHODS
// ------------------------------------------------------------------------------------

    void updateHandsAlphaIfIntersectsComplication(@NonNull ComplicationModel topComplicationModel,
                                                  @NonNull ComplicationModel bottomComplicationModel,
                                                  @NonNull WatchFaceTime currentWatchTime, WatchMode watchMode) {
        // Dims the hour and minute layers to 0.7 in interactive mode when either hand's line
        // crosses a non-empty slot, and sets them back to 1 otherwise. The tests read the
        // intersection rects left by the last complication draws, so those draws have to come
        // first. In interactive mode the second ball is also redrawn, blurred when it overlaps a
        // slot.
        float newHandAlpha = 1f;

        // Because of short-circuiting, the hour hand is tested only when the minute hand does not
        // intersect.
        if (watchMode == WatchMode.INTERACTIVE &&
                (checkHandForIntersection(topComplicationModel, bottomComplicationModel,
                        TimeUtil.getMinuteDegrees(currentWatchTime)) ||
                        checkHandForIntersection(topComplicationModel, bottomComplicationModel,
                                TimeUtil.getHourDegrees(currentWatchTime)))) {
            newHandAlpha = 0.7f;
        }

        // setBitmapAlpha invalidates only on a change, so repeated calls with the same result
        // leave the layers alone.
        setBitmapAlpha(mHourHandBitmap, newHandAlpha);
        setBitmapAlpha(mMinuteHandBitmap, newHandAlpha);

        //also check the second hand here...
        if (watchMode == WatchMode.INTERACTIVE) {
            boolean intersects = checkSecondHandBallForIntersection(topComplicationModel,
                    bottomComplicationModel, TimeUtil.getSecondDegrees(currentWatchTime));

            if (intersects) {
                drawSecondHand(watchMode, true);
            } else {
                drawSecondHand(watchMode, false);
            }
        }
    }

    Point getAbsoluteCenterForComplication(boolean topComplication) {
        // The top point is already in face coordinates because the top layer starts at the face's
        // top edge; the bottom point is shifted down by half the face height. Example: on a 400 px
        // face with margin 100, the bottom local point (200, 100) becomes (200, 300).
        mBottomAbsoluteCenterForComplicationWithOffset.set(mComplicationCenterPointBottom.x,
                mComplicationCenterPointBottom.y);
        mBottomAbsoluteCenterForComplicationWithOffset.offset(0, mFaceRect.height() / 2);

        if (topComplication) {
            return mComplicationCenterPointTop;
        } else {
            return mBottomAbsoluteCenterForComplicationWithOffset;
        }
    }

    private GLBitmapObject getBitmapForComplication(boolean topComplication) {
        return topComplication ? mComplicationBitmapTop : mComplicationBitmapBottom;
    }

    private Point getCenterForComplication(boolean topComplication) {
        return topComplication ? mComplicationCenterPointTop : mComplicationCenterPointBottom;
    }

    private Point getLongTextCenterForComplication(boolean topComplication) {
        return topComplication ? mLongTextComplicationCenterPointTop : mLongTextComplicationCenterPointBottom;
    }

    /**
     * Centers a width×height box on the slot's circle center. Example: center (200, 100) with a
     * 120×120 box gives (140, 40, 260, 160). Bottom boxes stay in bottom-layer coordinates.
     */
    private void setIntersectionRectForComplication(boolean isTop, float width, float height) {
        RectF relevantRect = isTop ? mComplicationIntersectionRectTop : mComplicationIntersectionRectBottom;
        Point relevantCenterPoint = getCenterForComplication(isTop);
        relevantRect.set(relevantCenterPoint.x - width / 2f,
                relevantCenterPoint.y - height / 2f,
                relevantCenterPoint.x + width / 2f,
                relevantCenterPoint.y + height / 2f);
    }

    private void calculateComplicationCenterPoints() {
        // The slots mirror each other: the top center is margin below the face's top edge, and the
        // bottom center is margin above the bottom layer's lower edge. Example: width 400, height
        // 400, margin 100 gives (200, 100) for the top and local (200, 100), or face (200, 300),
        // for the bottom.
        mComplicationCenterPointTop.set(mFaceRect.width() / 2, (int) mDimens.mComplicationTopMargin);
        mComplicationCenterPointBottom.set(mFaceRect.width() / 2,
                (int) ((mFaceRect.height() / 2) - mDimens.mComplicationTopMargin));
        // Long-text centers use their own margin, so the oval can sit at a different height than
        // the circle.
        mLongTextComplicationCenterPointTop.set(mFaceRect.width() / 2, (int) mDimens.mLongTextComplicationTopMargin);
        mLongTextComplicationCenterPointBottom.set(mFaceRect.width() / 2,
                (int) ((mFaceRect.height() / 2) - mDimens.mLongTextComplicationTopMargin));
    }

    /**
     * Compares before setting so an unchanged alpha triggers no invalidation.
     */
    private void setBitmapAlpha(GLBitmapObject bitmap, float alpha) {
        // Index 3 of the color array holds the alpha.
        if (bitmap.getColor()[3] != alpha) {
            bitmap.setAlpha(alpha);
            mRenderer.invalidateBitmapObject(bitmap);
        }
    }

    private ForegroundColorSpan setColorSpanOpacityForWatchMode(ForegroundColorSpan originalSpan,
                                                                WatchMode watchMode) {
        // ForegroundColorSpan's color is fixed when it is built, so a new span is returned each
        // call: adjustAlpha factor 1.0 in interactive mode, 0.7 otherwise.
        if (watchMode == WatchMode.INTERACTIVE) {
            return new ForegroundColorSpan(WatchFaceUtils.adjustAlpha(originalSpan.getForegroundColor(), 1.0f));
        } else {
            return new ForegroundColorSpan(WatchFaceUtils.adjustAlpha(originalSpan.getForegroundColor(), 0.7f));
        }
    }

    private void setOpacityForWatchMode(Paint paint, WatchMode watchMode) {
        // 178 is about 70% of 255, so bars outside interactive mode are drawn at roughly 70%
        // opacity.
        if (watchMode == WatchMode.INTERACTIVE) {
            paint.setAlpha(255);
        } else {
            paint.setAlpha(178);
        }
    }

    private void drawComplicationCircle(Canvas canvas, Point point, WatchMode watchMode, boolean backgroundImagePresent) {
        // Only draw the background circle in interactive type.
        if (watchMode == WatchMode.INTERACTIVE &&
                canvas != null) {
            canvas.drawCircle(point.x, point.y, mDimens.mComplicationCircleRadius,
                    getCorrectComplicationBackgroundPaint(backgroundImagePresent));
        }
    }

    private void drawComplicationOval(Canvas canvas, Point point, WatchMode watchMode, boolean backgroundImagePresent) {
        // Only draw the background oval in interactive type.
        if (watchMode == WatchMode.INTERACTIVE) {
            // A corner radius of half the height makes both ends semicircular, giving a pill
            // centered on the point. Example: a 200×60 oval at (200, 100) spans (100, 70) to (300,
            // 130) with 30 px corners.
            canvas.drawRoundRect(point.x - mDimens.mComplicationOvalWidth / 2f,
                    point.y - mDimens.mComplicationOvalHeight / 2f,
                    point.x + mDimens.mComplicationOvalWidth / 2f,
                    point.y + mDimens.mComplicationOvalHeight / 2f,
                    mDimens.mComplicationOvalHeight / 2f, mDimens.mComplicationOvalHeight / 2f,
                    getCorrectComplicationBackgroundPaint(backgroundImagePresent));
        }
    }

    private Paint getCorrectComplicationBackgroundPaint(boolean backgroundImagePresent) {
        // The color is set before the alpha because setColor also sets the alpha byte; 191 is
        // about 75% opacity over a background image.
        if (backgroundImagePresent) {
            mComplicationCirclePaint.setColor(mComplicationBackgroundColorWhenBgPresent);
            mComplicationCirclePaint.setAlpha(191);
        } else {
            mComplicationCirclePaint.setColor(mComplicationBackgroundColor);
            mComplicationCirclePaint.setAlpha(255);
        }
        return mComplicationCirclePaint;
    }

    void drawEmptyComplication(boolean isTop) {
        // The rect still spans the whole circle: tap lookup does not check emptiness, while the
        // hand and ball tests check shouldRenderEmpty on the model.
        setIntersectionRectForComplication(isTop, 2 * mDimens.mComplicationCircleRadius,
                2 * mDimens.mComplicationCircleRadius);

        GLBitmapObject complicationBitmap = getBitmapForComplication(isTop);
        complicationBitmap.clear();
        mRenderer.invalidateBitmapObject(complicationBitmap);
    }

    void drawNoDataComplication(boolean isTop, WatchMode watchMode, boolean hasBackground) {
        GLBitmapObject complicationBitmap = getBitmapForComplication(isTop);
        complicationBitmap.clear();

        // Draws the slot circle and a "- -" placeholder; an early return on a null canvas also
        // leaves the intersection rect as it was.
        Point relevantCompCenterPoint = getCenterForComplication(isTop);

        Canvas canvas = complicationBitmap.getCanvas();
        if (canvas == null) {
            return;
        }

        drawComplicationCircle(canvas, relevantCompCenterPoint, watchMode, hasBackground);

        // Update anti alias
        mShortTextValuePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));

        // Update rendered ambient mode
        mTextRenderer.setInAmbientMode(watchMode != WatchMode.INTERACTIVE);

        // Short text is drawn in the bitmap coordinate system.
        canvas.save();
        // Translating by half a radius and using an r×r box centers the placeholder on the point.
        // Example: r = 60 at (200, 100) gives a box from (170, 70) to (230, 130).
        canvas.translate(relevantCompCenterPoint.x - mDimens.mComplicationCircleRadius * 0.5f,
                relevantCompCenterPoint.y - mDimens.mComplicationCircleRadius * 0.5f);

        mTextRendererBounds.set(0, 0, (int) mDimens.mComplicationCircleRadius, (int) mDimens.mComplicationCircleRadius);
        mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
        mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);

        mTextRenderer.setPaint(mShortTextValuePaint);
        mTextRenderer.setText("- -");
        mTextRenderer.draw(canvas, mTextRendererBounds);
        canvas.restore();

        mRenderer.invalidateBitmapObject(complicationBitmap);

        setIntersectionRectForComplication(isTop, 2 * mDimens.mComplicationCircleRadius,
                2 * mDimens.mComplicationCircleRadius);
    }

    void drawIconComplication(boolean isTop, @NonNull ComplicationModel relevantComplicationModel,
                              @NonNull WatchMode watchMode, boolean hasBackground) {

        drawIcon(isTop, relevantComplicationModel.getIconDrawable(watchMode), watchMode, hasBackground);
    }

    void drawSmallImageComplication(boolean isTop, @NonNull ComplicationModel relevantComplicationModel,
                                    @NonNull WatchMode watchMode, boolean hasBackground) {
        // In interactive mode, icon-style images go through drawIcon and photo-style ones are
        // cropped to a circle by the model and centered on the slot. In other modes the layer is
        // hidden and its rect collapsed to zero size, so the ball and tap tests ignore the slot.
        final GLBitmapObject complicationBitmap = getBitmapForComplication(isTop);
        int smallImageType = relevantComplicationModel.getData().getImageStyle();
        if (watchMode == WatchMode.INTERACTIVE) {
            complicationBitmap.setVisible(true);

            if (smallImageType == ComplicationData.IMAGE_STYLE_ICON) {
                // If the small image is an icon type, render as an icon in the complication area.
                drawIcon(isTop, relevantComplicationModel.getSmallImageDrawable(), watchMode, hasBackground);
            } else if (smallImageType == ComplicationData.IMAGE_STYLE_PHOTO) {
                complicationBitmap.clear();
                Bitmap bitmap = relevantComplicationModel.getCircularSmallImage(
                        (int) mDimens.mSmallImagePhotoSize,
                        (int) mDimens.mSmallImagePhotoSize);

                Point relevantCompCenterPoint = getCenterForComplication(isTop);

                Canvas canvas = complicationBitmap.getCanvas();
                if (canvas == null) { // Shouldn't happen but just in case.
                    return;
                }

                drawComplicationCircle(canvas, relevantCompCenterPoint, watchMode, hasBackground);

                // Small images are drawn in the bitmap coordinate system.
                if (bitmap != null) {
                    canvas.save();
                    // After translating to the center, drawing at minus half the width and height
                    // centers the image whatever size the model returned.
                    canvas.translate(relevantCompCenterPoint.x, relevantCompCenterPoint.y);

                    mBitmapDrawingPaint.setAntiAlias(true);

                    // Here we used the preprocessed image
                    canvas.drawBitmap(bitmap, -bitmap.getWidth() * 0.5f, -bitmap.getHeight() * 0.5f, mBitmapDrawingPaint);
                    canvas.restore();
                }
                setIntersectionRectForComplication(isTop, 2 * mDimens.mComplicationCircleRadius,
                        2 * mDimens.mComplicationCircleRadius);
            }
        } else {
            complicationBitmap.setVisible(false);
            setIntersectionRectForComplication(isTop, 0f, 0f);
        }
        mRenderer.invalidateBitmapObject(complicationBitmap);
    }

    private void drawIcon(boolean topOrBottom, Drawable icon, WatchMode watchMode, boolean hasBackground) {
        // Clears the layer, draws the slot circle and the icon centered in an mIconTypeIconSize
        // square, then records a full-circle rect; used by icon complications and icon-style small
        // images.
        GLBitmapObject complicationBitmap = getBitmapForComplication(topOrBottom);
        complicationBitmap.clear();

        Point relevantCompCenterPoint = getCenterForComplication(topOrBottom);

        Canvas canvas = complicationBitmap.getCanvas();
        if (canvas == null) { // Shouldn't happen but just in case.
            return;
        }

        drawComplicationCircle(canvas, relevantCompCenterPoint, watchMode, hasBackground);

        // Not all ComplicationTypes specify an icon.
        // Icons are drawn in the bitmap coordinate system.
        if (icon != null) {
            canvas.save();
            canvas.translate(relevantCompCenterPoint.x, relevantCompCenterPoint.y);
            icon.setBounds((int) -mDimens.mIconTypeIconSize / 2, (int) -mDimens.mIconTypeIconSize / 2,
                    (int) mDimens.mIconTypeIconSize / 2, (int) mDimens.mIconTypeIconSize / 2);
            icon.draw(canvas);
            canvas.restore();
        }

        mRenderer.invalidateBitmapObject(complicationBitmap);

        setIntersectionRectForComplication(topOrBottom, 2 * mDimens.mComplicationCircleRadius,
                2 * mDimens.mComplicationCircleRadius);
    }

    void drawShortTextComplication(boolean isTop,
                                   @NonNull ComplicationModel relevantComplicationModel,
                                   @NonNull WatchMode watchMode,
                                   boolean hasBackground) {

        // Layout depends on what the model gives. With an icon, the icon sits above the center and
        // `title` goes below it. Without an icon but with `text`, `title` fills the upper half and
        // `text` the lower half in the title paint. Otherwise `title` alone is centered. `title`
        // holds getShortTextStringNow and `text` holds getShortTitleNow.
        GLBitmapObject complicationBitmap = getBitmapForComplication(isTop);
        complicationBitmap.clear();

        Canvas canvas = complicationBitmap.getCanvas();
        if (canvas == null) {
            return;
        }

        Point relevantCompCenterPoint = getCenterForComplication(isTop);
        Drawable icon = relevantComplicationModel.getIconDrawable(watchMode);
        String text = relevantComplicationModel.getShortTitleNow(mContext, true);
        String title = relevantComplicationModel.getShortTextStringNow(mContext, true);

        drawComplicationCircle(canvas, relevantCompCenterPoint, watchMode, hasBackground);

        setTitlePaintForShortTextAndRV(watchMode, hasBackground);

        // Update anti alias
        mShortTextValuePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));

        // Update rendered ambient mode
        mTextRenderer.setInAmbientMode(watchMode != WatchMode.INTERACTIVE);

        if (icon != null) {
            canvas.save();
            // The icon's bottom sits half the spacing above the center; the second translate moves
            // the origin to (x - maxWidth/2, y + spacing/2) for the text. Example: center (200,
            // 100), icon 24, spacing 8, width 80, r 50: icon spans (188, 72) to (212, 96), and the
            // text box spans (160, 104) to (240, 150).
            canvas.translate(relevantCompCenterPoint.x - mDimens.mShortTextIconSize * 0.5f,
                    relevantCompCenterPoint.y - mDimens.mShortTextSpacing * 0.5f - mDimens.mShortTextIconSize);
            setIconTint(icon, watchMode, hasBackground);
            icon.setBounds(0, 0, mDimens.mShortTextIconSize, mDimens.mShortTextIconSize);
            icon.draw(canvas);

            // Short text is drawn in the bitmap coordinate system.
            canvas.translate(mDimens.mShortTextIconSize * 0.5f - mDimens.mComplicationTitleValueMaxWidth * 0.5f,
                    mDimens.mShortTextSpacing + mDimens.mShortTextIconSize);
            mTextRendererBounds.set(0, 0, mDimens.mComplicationTitleValueMaxWidth,
                    (int) (mDimens.mComplicationCircleRadius - mDimens.mShortTextSpacing * 0.5f));
            mTextRenderer.setGravity(Gravity.TOP);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setPaint(mShortTextValuePaint);
            mTextRenderer.setText(title);
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();
        } else if (text != null) {
            canvas.save();
            // The first box ends at the center (bottom gravity). The second, shifted down one
            // radius, starts half the spacing below it (top gravity), so the two strings sit on
            // either side of the middle.
            canvas.translate(relevantCompCenterPoint.x - mDimens.mComplicationTitleValueMaxWidth * 0.5f,
                    relevantCompCenterPoint.y - mDimens.mComplicationCircleRadius + mDimens.mShortTextSpacing * 0.5f);
            // Short text is drawn in the bitmap coordinate system.
            mTextRendererBounds.set(0, 0, mDimens.mComplicationTitleValueMaxWidth,
                    (int) (mDimens.mComplicationCircleRadius - mDimens.mShortTextSpacing * 0.5f));
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.BOTTOM);
            mTextRenderer.setPaint(mShortTextValuePaint);
            mTextRenderer.setText(title);
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.translate(0f, mDimens.mComplicationCircleRadius);
            mTextRenderer.setGravity(Gravity.TOP);
            mTextRenderer.setPaint(mShortTextRVTitlePaint);
            mTextRenderer.setText(text);
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();
        } else {
            // Short text is drawn in the bitmap coordinate system.
            canvas.save();
            // The 2r×r box is centered on the point: from (x - r, y - r/2) to (x + r, y + r/2).
            canvas.translate(relevantCompCenterPoint.x - mDimens.mComplicationCircleRadius,
                    relevantCompCenterPoint.y - mDimens.mComplicationCircleRadius * 0.5f);
            mTextRendererBounds.set(0, 0, (int) (mDimens.mComplicationCircleRadius * 2f),
                    (int) (mDimens.mComplicationCircleRadius));
            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setPaint(mShortTextValuePaint);
            mTextRenderer.setText(title);
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();
        }

        // Short text always claims the full circle for the hand and tap tests.
        setIntersectionRectForComplication(isTop, 2 * mDimens.mComplicationCircleRadius,
                2 * mDimens.mComplicationCircleRadius);
        mRenderer.invalidateBitmapObject(complicationBitmap);
    }

    void drawLongTextComplication(boolean topComplication,
                                  @NonNull ComplicationModel relevantComplicationModel,
                                  @NonNull WatchMode watchMode,
                                  boolean hasBackground) {
        // Builds one text block of up to two lines inside a pill: an optional leading image or
        // icon, then the title span followed directly by the white body text.
        GLBitmapObject complicationBitmap = getBitmapForComplication(topComplication);
        complicationBitmap.clear();

        Point relevantCompCenterPoint = getLongTextCenterForComplication(topComplication);

        Canvas canvas = complicationBitmap.getCanvas();
        if (canvas == null) {
            return;
        }

        // Update anti alias
        mLongTextValuePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));

        // Update rendered ambient mode
        mTextRenderer.setInAmbientMode(watchMode != WatchMode.INTERACTIVE);

        // Long text is drawn in the bitmap coordinate system.
        drawComplicationOval(canvas, relevantCompCenterPoint, watchMode, hasBackground);

        // Prepare fields used to draw
        String complicationText = relevantComplicationModel.getLongTextStringNow(mContext);
        String complicationTitle = relevantComplicationModel.getLongTitleNowForLongTextComp(mContext);
        String simplifiedComplicationTitle = relevantComplicationModel.getTruncatedLongTitleNowForLongTextComp(mContext);
        Drawable icon = relevantComplicationModel.getIconDrawable(watchMode);
        Bitmap image = relevantComplicationModel.getCircularSmallImage(
                (int) mDimens.mLongTextImageSize, (int) mDimens.mLongTextImageSize);
        Drawable smallImage = relevantComplicationModel.getSmallImageDrawable();
        // xOffset tracks where text starts, measured from the oval's left edge. Example with
        // margin 10: a 30 px photo gives 10 + 5 + 30 = 45, another small image of 20 px gives 10 +
        // 20 + 10 = 40, and a 20 px icon gives 10 + 5 + 20 = 35.
        float xOffset = mDimens.mLongTextComplicationMargin;
        if (smallImage != null) {
            if (relevantComplicationModel.getData().getImageStyle() == ComplicationData.IMAGE_STYLE_PHOTO) {
                // Small images are drawn only in interactive mode, but xOffset still advances in
                // every mode, so the text starts at the same place in each mode.
                if (watchMode == WatchMode.INTERACTIVE) {
                    mBitmapDrawingPaint.setAntiAlias(true);
                    canvas.drawBitmap(image, relevantCompCenterPoint.x - mDimens.mComplicationOvalWidth / 2f + xOffset,
                            relevantCompCenterPoint.y - mDimens.mLongTextImageSize / 2f, mBitmapDrawingPaint);
                }
                // Move origin to the start of the text.
                xOffset += xOffset * 0.5f + mDimens.mLongTextImageSize;
            } else {
                if (watchMode == WatchMode.INTERACTIVE) {
                    smallImage.setBounds(
                            (int) (relevantCompCenterPoint.x - mDimens.mComplicationOvalWidth / 2f + xOffset),
                            (int) (relevantCompCenterPoint.y - mDimens.mLongTextIconSize / 2f),
                            (int) (relevantCompCenterPoint.x - mDimens.mComplicationOvalWidth / 2f + xOffset +
                                    mDimens.mLongTextIconSize),
                            (int) (relevantCompCenterPoint.y + mDimens.mLongTextIconSize / 2f));
                    smallImage.draw(canvas);
                }
                // Move origin to the start of the text.
                xOffset += mDimens.mLongTextIconSize + xOffset;
            }
        } else if (icon != null) {
            // Icons, unlike small images, are tinted and drawn in every mode.
            setIconTint(icon, watchMode, hasBackground);

            // Draw the complication icon if there is one.
            icon.setBounds(
                    (int) (relevantCompCenterPoint.x - mDimens.mComplicationOvalWidth / 2f + xOffset),
                    (int) (relevantCompCenterPoint.y - mDimens.mLongTextIconSize / 2f),
                    (int) (relevantCompCenterPoint.x - mDimens.mComplicationOvalWidth / 2f + xOffset + mDimens.mLongTextIconSize),
                    (int) (relevantCompCenterPoint.y + mDimens.mLongTextIconSize / 2f));
            icon.draw(canvas);
            // Move origin to the start of the text.
            xOffset += xOffset * 0.5f + mDimens.mLongTextIconSize;
        }

        mLongTextTitleForegroundColorSpan = setColorSpanOpacityForWatchMode(mLongTextTitleForegroundColorSpan,
                watchMode);
        // The title is white over a background image; otherwise it takes the interactive or
        // ambient title color.
        ForegroundColorSpan titleSpan = hasBackground ? mWhiteForegroundSpan : watchMode == WatchMode.INTERACTIVE ?
                mLongTextTitleForegroundColorSpan : mLongTextTitleForegroundAmbientColorSpan;
        // Both text and spans are cleared so nothing from the previous draw stays in the reused
        // builder.
        mLongTextSpannableStringBuilder.clear();
        mLongTextSpannableStringBuilder.clearSpans();

        if (complicationTitle != null) {
            SpannableString spannableStringSubUtitle = new SpannableString(complicationTitle);
            spannableStringSubUtitle.setSpan(0f, 0, spannableStringSubUtitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableStringSubUtitle.setSpan(new TypefaceSpan(mInterstateLightTypeface), 0, spannableStringSubUtitle.length(), 0);
            spannableStringSubUtitle.setSpan(titleSpan, 0, spannableStringSubUtitle.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mLongTextSpannableStringBuilder.append(spannableStringSubUtitle);

            // Lay out the title; if it takes more than one line, substitute the
            // simplified version of the title.
            StaticLayout staticLayout = StaticLayout.Builder.obtain(
                    mLongTextSpannableStringBuilder, 0, mLongTextSpannableStringBuilder.length(), mLongTextValuePaint,
                    (int) mDimens.mLongTextTitleMaxWidth)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
                    .setMaxLines(2)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                    .build();

            // The title is laid out alone at mLongTextTitleMaxWidth with the value paint; if it
            // wraps past one line, the builder is emptied and the model's truncated title replaces
            // it.
            if (staticLayout.getLineCount() > 1) {
                mLongTextSpannableStringBuilder.clear();
                mLongTextSpannableStringBuilder.clearSpans();

                spannableStringSubUtitle = new SpannableString(simplifiedComplicationTitle);
                spannableStringSubUtitle.setSpan(0f, 0, spannableStringSubUtitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableStringSubUtitle.setSpan(new TypefaceSpan(mInterstateLightTypeface), 0, spannableStringSubUtitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableStringSubUtitle.setSpan(titleSpan, 0, spannableStringSubUtitle.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mLongTextSpannableStringBuilder.append(spannableStringSubUtitle);
            }
        }

        // The body text always follows the title, in white and light type.
        SpannableString spannableStringText = new SpannableString(complicationText);
        spannableStringText.setSpan(new TypefaceSpan(mInterstateLightTypeface), 0, spannableStringText.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringText.setSpan(mWhiteForegroundSpan, 0, spannableStringText.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mLongTextSpannableStringBuilder.append(spannableStringText);

        if (mLongTextSpannableStringBuilder.length() > 0) {
            mTextRenderer.setMaxLines(2);
            // Text is left aligned next to a leading image or icon and centered when there is
            // neither.
            mTextRenderer.setAlignment((smallImage != null || icon != null) ? Layout.Alignment.ALIGN_NORMAL :
                    Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
            canvas.save();
            // The box starts xOffset into the oval and one margin below its top, and stops one
            // margin short of the oval's right end and bottom.
            canvas.translate(relevantCompCenterPoint.x - mDimens.mComplicationOvalWidth / 2f + xOffset,
                    relevantCompCenterPoint.y - mDimens.mComplicationOvalHeight * 0.5f +
                            mDimens.mLongTextComplicationMargin);

            // Long text is drawn in the bitmap coordinate system.
            mTextRendererBounds.set(0, 0, (int) (mDimens.mComplicationOvalWidth - mDimens.mLongTextComplicationMargin - xOffset),
                    (int) (mDimens.mComplicationOvalHeight - mDimens.mLongTextComplicationMargin * 2));
            // The builder is the same object on every call, so an empty string is set first and
            // the builder then arrives as a change from a different value.
            mTextRenderer.setText("");
            mTextRenderer.setText(mLongTextSpannableStringBuilder);
            mTextRenderer.setPaint(mLongTextValuePaint);
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();
        }

        // The long-text rect is ovalWidth + 2 × ovalHeight wide and one oval height tall, centered
        // on getCenterForComplication's point. Example: a 200×60 oval gives a 320×60 rect.
        setIntersectionRectForComplication(topComplication, 2 * (mDimens.mComplicationOvalWidth / 2f + mDimens.mComplicationOvalHeight),
                mDimens.mComplicationOvalHeight);

        mRenderer.invalidateBitmapObject(complicationBitmap);
    }

    void drawRangeValueComplication(boolean topComplication,
                                    @NonNull ComplicationModel relevantComplicationModel,
                                    @NonNull WatchMode watchMode,
                                    boolean hasBackground) {
        // Lays out a ranged-value slot around a horizontal bar through the center: value text
        // above it, then an icon or, without one, the title below it.
        GLBitmapObject complicationBitmap = getBitmapForComplication(topComplication);
        complicationBitmap.clear();

        Point centerPoint = getCenterForComplication(topComplication);
        Canvas canvas = complicationBitmap.getCanvas();
        if (canvas == null) {
            return;
        }

        drawComplicationCircle(canvas, centerPoint, watchMode, hasBackground);

        setTitlePaintForShortTextAndRV(watchMode, hasBackground);

        // Update anti alias
        mShortTextValuePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));

        // Update rendered ambient mode
        mTextRenderer.setInAmbientMode(watchMode != WatchMode.INTERACTIVE);

        // Prepare short text string
        String shortText = relevantComplicationModel.getShortOrRangedTextStringNow(mContext, true);

        // Prepare title
        String title = relevantComplicationModel.getShortTitleNow(mContext, true);

        // Prepare icon
        Drawable icon = relevantComplicationModel.getIconDrawable(watchMode);

        // Prepare range value progress
        float rangeValueProgress = relevantComplicationModel.getRangedValueProgress(true);

        // Without text from the model, the raw value is shown, e.g. "42.0" for a value of 42.
        float rangedValue = relevantComplicationModel.getData().getValue();
        if (shortText == null) {
            shortText = String.valueOf(rangedValue);
        }

        // Half the bar thickness: half of mRangeValueRectHeight in interactive mode and 1 px
        // otherwise, so bars outside interactive mode are 2 px thick. Example: a height of 8 gives
        // a bar from y - 4 to y + 4.
        int rangeValueOffset = watchMode == WatchMode.INTERACTIVE ? (int) (mDimens.mRangeValueRectHeight * 0.5f) : 1;
        mRangeBarRect.set(-mDimens.mRangeValueRectWidth / 2f, -rangeValueOffset, mDimens.mRangeValueRectWidth / 2f,
                rangeValueOffset);

        // Draw icon
        if (icon != null) {
            canvas.save();
            // The icon's top sits mRangeValueIconTitleSpacing below the bar's lower edge.
            canvas.translate(centerPoint.x - mDimens.mShortTextIconSize * 0.5f,
                    centerPoint.y + rangeValueOffset + mDimens.mRangeValueIconTitleSpacing);
            setIconTint(icon, watchMode, hasBackground);
            icon.setBounds(0, 0, mDimens.mShortTextIconSize, mDimens.mShortTextIconSize);
            icon.draw(canvas);
            canvas.restore();
        } else if (title != null) {  // Draw title
            canvas.save();
            // The title starts mRangeValueIconTitleSpacing below the center itself, not below the
            // bar.
            canvas.translate(centerPoint.x - mDimens.mComplicationTitleValueMaxWidth * 0.5f,
                    centerPoint.y + mDimens.mRangeValueIconTitleSpacing);

            mTextRendererBounds.set(0, 0, mDimens.mComplicationTitleValueMaxWidth,
                    (int) (mDimens.mComplicationCircleRadius - rangeValueOffset - mDimens.mRangeValueTextSpacing));
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.TOP);
            mTextRenderer.setPaint(mShortTextRVTitlePaint);
            mTextRenderer.setText(title);
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();
        }
        // Draw short text
        canvas.save();
        // The value box runs from the top of the circle down to mRangeValueTextSpacing above the
        // bar, and bottom gravity keeps the text against the bar.
        canvas.translate(centerPoint.x - mDimens.mComplicationTitleValueMaxWidth * 0.5f,
                centerPoint.y - mDimens.mComplicationCircleRadius);
        mTextRendererBounds.set(0, 0, mDimens.mComplicationTitleValueMaxWidth,
                (int) (mDimens.mComplicationCircleRadius - rangeValueOffset - mDimens.mRangeValueTextSpacing));
        mTextRenderer.setGravity(Gravity.BOTTOM);
        mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
        mTextRenderer.setPaint(mShortTextValuePaint);
        mTextRenderer.setText(shortText);
        mTextRenderer.draw(canvas, mTextRendererBounds);
        canvas.restore();

        // Draw progress bar
        canvas.save();
        canvas.translate(centerPoint.x, centerPoint.y);
        // drawRangeValueBar works around the origin, so the canvas is moved to the center first;
        // the height passed is the full bar thickness.
        drawRangeValueBar(canvas, rangeValueProgress, rangeValueOffset * 2, watchMode);
        canvas.restore();

        setIntersectionRectForComplication(topComplication, 2 * mDimens.mComplicationCircleRadius,
                2 * mDimens.mComplicationCircleRadius);
        mRenderer.invalidateBitmapObject(complicationBitmap);
    }

    /**
     * There are three cases by progress: below 0 only the track is drawn; from 0 to 1 the track
     * and a fill from the left edge are drawn; above 1 a full bar and a fading marker for the
     * fractional overshoot are drawn. mRangeBarRect is changed here, which is why the caller
     * rebuilds it each time.
     */
    private void drawRangeValueBar(Canvas canvas, float progress, int height, WatchMode watchMode) {
        setOpacityForWatchMode(mRangeValueBackgroundPaint, watchMode);
        setOpacityForWatchMode(mRangedValuePaint, watchMode);
        setOpacityForWatchMode(mRangeGradientPaint, watchMode);

        mRangeValueBackgroundPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mRangedValuePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mRangeGradientPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));

        if (progress < 0) {
            canvas.drawRoundRect(mRangeBarRect, height * 0.5f, height * 0.5f, mRangeValueBackgroundPaint);
        } else if (progress <= 1) {
            // Background
            canvas.drawRoundRect(mRangeBarRect, height * 0.5f, height * 0.5f, mRangeValueBackgroundPaint);

            // Foreground rect
            mRangeBarRect.right -= mDimens.mRangeValueRectWidth - mDimens.mRangeValueRectWidth * progress;
            // After the subtraction the right edge is -W/2 + W × progress. Example: W = 100 and
            // progress 0.3 give a fill from -50 to -20.
            canvas.drawRoundRect(mRangeBarRect, height * 0.5f, height * 0.5f, mRangedValuePaint);
        } else {
            // Draw the full bar
            canvas.drawRoundRect(mRangeBarRect, height * 0.5f, height * 0.5f, mRangedValuePaint);

            // Shift rect
            mRangeBarRect.left = -mDimens.mRangeValueRectWidth / 2f + (progress % 1) * mDimens.mRangeValueRectWidth;
            // Example: W = 100, progress 1.25, shadow length 20 and thickness 8 give left = -50 +
            // 25 = -25 and right = min(50, -5) = -5.
            mRangeBarRect.right = (int) Math.min(mDimens.mRangeValueRectWidth / 2f,
                    mRangeBarRect.left + mDimens.mRangeValueShadowLength);

            // Calculate the start point of the shadow
            int newStartPos = (int) Math.min(mRangeBarRect.left - height, -mDimens.mRangeValueRectWidth / 2f);

            // Setup gradient
            Shader shader = new LinearGradient(mRangeBarRect.left, 0f, mRangeBarRect.right, 0f,
                    ContextCompat.getColor(mContext, R.color.gradient_start_color), Color.TRANSPARENT,
                    Shader.TileMode.CLAMP);
            // Continuing the example, the gradient runs from -25 to -5 and the rect is drawn from
            // min(-33, -50) = -50; CLAMP keeps the start color left of -25, so the shading fades
            // out just past the marker.
            mRangeGradientPaint.setShader(shader);

            // Draw shadow
            canvas.drawRect(newStartPos, mRangeBarRect.top, mRangeBarRect.right, mRangeBarRect.bottom, mRangeGradientPaint);

            // Draw second half
            mRangeBarRect.right = mRangeBarRect.left;
            // The fill is redrawn from the left end up to the marker, -50 to -25 in the example,
            // on top of the shading.
            mRangeBarRect.left = -mDimens.mRangeValueRectWidth / 2f;
            canvas.drawRoundRect(mRangeBarRect, height * 0.5f, height * 0.5f, mRangedValuePaint);
        }
    }

    private void setIconTint(@NonNull Drawable icon, @NonNull WatchMode watchMode, boolean hasBackground) {
        // White over a background image; otherwise the interactive or ambient icon color.
        if (hasBackground) {
            icon.setTint(Color.WHITE);
        } else {
            icon.setTint(watchMode == WatchMode.INTERACTIVE ? mShortTextTitleIconColor :
                    mShortTextTitleIconAmbientColor);
        }
    }

    private void setTitlePaintForShortTextAndRV(@NonNull WatchMode watchMode, boolean hasBackground) {
        // Setup paints.
        mShortTextRVTitlePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        // Uses the same color rule as setIconTint so titles match icons; anti-aliasing is off in
        // low-bit mode.
        if (hasBackground) {
            mShortTextRVTitlePaint.setColor(Color.WHITE);
        } else {
            mShortTextRVTitlePaint.setColor(watchMode == WatchMode.INTERACTIVE ? mShortTextTitleIconColor :
                    mShortTextTitleIconAmbientColor);
        }
    }

    private boolean checkSecondHandBallForIntersection(@NonNull ComplicationModel topComplicationModel,
                                                       @NonNull ComplicationModel bottomComplicationModel,
                                                       float handAngle) {
        // Get the angle in radians.
        double handAngleRadians = Math.toRadians(handAngle + 2) - Math.PI / 2;

        // Find the hand endpoint coordinates.
        float secondBallCenterDistanceFromCenter = mDimens.mSecondHandDistance - 1 +
                mDimens.mSecondHandRadius * 2; //to get the inner edge of the circle.
        mSecondBallCenter.set(
                (float) (mFaceRect.width() * 0.5f + secondBallCenterDistanceFromCenter * Math.cos(handAngleRadians)),
                (float) (mFaceRect.height() * 0.5f + secondBallCenterDistanceFromCenter * Math.sin(handAngleRadians)));
        mSecondBallRect.set(mSecondBallCenter.x - mDimens.mSecondHandRadius,
                mSecondBallCenter.y - mDimens.mSecondHandRadius,
                mSecondBallCenter.x + mDimens.mSecondHandRadius,
                mSecondBallCenter.y + mDimens.mSecondHandRadius);

        // The bottom rect is shifted into face coordinates, and the width checks keep zero-width
        // (hidden) slots from ever matching.
        mBottomHandIntersectionRect.set(mComplicationIntersectionRectBottom);
        mBottomHandIntersectionRect.offset(0f, mFaceRect.height() * 0.5f);
        return ((!topComplicationModel.shouldRenderEmpty() && mComplicationIntersectionRectTop.width() > 0f &&
                RectF.intersects(mComplicationIntersectionRectTop, mSecondBallRect)) ||
                (!bottomComplicationModel.shouldRenderEmpty() && mBottomHandIntersectionRect.width() > 0f &&
                        RectF.intersects(mBottomHandIntersectionRect, mSecondBallRect)));
    }

    /**
     * Checks whether a hand intersects with either of the non-empty complications.
     *
     * @param topComplicationModel    topComplication object whose bounds are checked for intersection
     *                                with hand.
     * @param bottomComplicationModel bottomComplication object whose bounds are checked for intersection
     *                                with hand.
     * @param handAngle               The angle that the hand forms with the 12 o'clock position.
     * @return True if hand intersects with complication bounds.
     */
    private boolean checkHandForIntersection(ComplicationModel topComplicationModel,
                                             ComplicationModel bottomComplicationModel,
                                             float handAngle) {
        // Because of short-circuiting, the bottom slot is tested only when the top one does not
        // intersect.
        return ((!topComplicationModel.shouldRenderEmpty() && checkHandForIntersection(true, handAngle)) ||
                (!bottomComplicationModel.shouldRenderEmpty() && checkHandForIntersection(false, handAngle)));
    }

    /**
     * Checks if a line from the center of the watch face to the end of the watch hand intersects
     * with the bounds of the selected complication.
     *
     * @param topOrBottom Which complication to check for intersection with.
     * @param handAngle   The angle that the hand forms with the 12 o'clock position.
     */
    private boolean checkHandForIntersection(boolean topOrBottom, float handAngle) {
        // The Watch Face's size is a square that spans the width of the screen.
        float centerX = mFaceRect.width() * 0.5f;

        // We can use square width to create a square that spans the height of the screen too.
        mHandStart.set(centerX, centerX);

        // Get the angle in radians.
        double handAngleRadians = Math.toRadians(handAngle) - Math.PI / 2;

        // Find the hand endpoint coordinates.
        double handEndPointX = centerX + centerX * Math.cos(handAngleRadians);
        // The hand is treated as a segment from the center to the face edge, width/2 long. Example
        // on a 400 px face at 90°: the angle becomes 0 radians and the endpoint is (400, 200).
        double handEndPointY = centerX + centerX * Math.sin(handAngleRadians);
        mHandEndPoint.set((float) handEndPointX, (float) handEndPointY);

        // Set hand intersection Rect
        mHandIntersectionRect.set(topOrBottom ? mComplicationIntersectionRectTop : mComplicationIntersectionRectBottom);
        // Only the bottom rect needs shifting; the top one is already in face coordinates.
        if (!topOrBottom) {
            mHandIntersectionRect.offset(0f, mFaceRect.height() * 0.5f);
        }

        // The segment-versus-rectangle test itself is done by WatchFaceUtils.detectOverlap.
        return WatchFaceUtils.detectOverlap(mHandStart, mHandEndPoint, mHandIntersectionRect);
    }

    Boolean getIntersectionWithTouchPoint(float x, float y) {
        // Returns TRUE for a tap inside the top slot's rect, FALSE for the bottom slot's and null
        // for neither, checking the top first. An empty rect contains no point, so collapsed slots
        // cannot be tapped.
        mTapIntersectionRectBottom.set(mComplicationIntersectionRectBottom);
        mTapIntersectionRectBottom.offset(0, mFaceRect.height() * 0.5f);
        if (mComplicationIntersectionRectTop.contains(x, y)) {
            return Boolean.TRUE;
        } else if (mTapIntersectionRectBottom.contains(x, y)) {
            return Boolean.FALSE;
        }
        return null;
    }
}
