/*
 * Draws the layers of a watch face into GL bitmap objects that the renderer composites: a dimmed
 * background photo, the hour and minute digits, a large ranged-value complication at the bottom
 * with a ring of tilted pills, two small side complications, a notification indicator and a tap
 * ripple. Each draw method follows the same pattern: clear its bitmap, fetch the bitmap's canvas,
 * return early if there is none, paint, then invalidate the bitmap through the renderer.
 * createBitmaps must run before any positioning or drawing, and destroyBitmaps ends their life.
 * The paints, the single TextRenderer and its bounds rect are shared and reconfigured on every
 * call, so each drawing step sets every property it depends on first.
 */
package com.lanvavik.watchfaces.moods.move;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.rendering.TextRenderer;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.watchfaces.common.gl.GLBitmapObject;
import com.lanvavik.watchfaces.common.gl.GLBitmapRenderer;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationModel;
import com.lanvavik.watchfaces.moods.R;
import com.lanvavik.watchfaces.moods.common.AccentColor;
import com.lanvavik.watchfaces.moods.common.Drawer;
import com.lanvavik.watchfaces.moods.common.WatchFaceUtils;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Uses mContext, mRenderer, mFaceRect, mDimens and mBottomInset without declaring them; they come
 * from Drawer, and mDimens must already be set when this constructor calls createPaints.
 */
class MoveDrawer extends Drawer<MoveDimens> {

    /**
     * Pink is the accent colour until updateAccentColor replaces it. It feeds the pills, titles
     * and icon tints, and it selects the side-complication colours in getComplicationAccentColor.
     */
    static final int DEFAULT_ACCENT_COLOR = AccentColor.PINK.getColor();

    /**
     * Reshapes the linear 0..1 fraction of the big-complication animator through
     * WatchFaceUtils.easeStartupAnimation. The animated value then scales the drawn progress, so
     * this controls how the ring fills over time.
     */
    private final TimeInterpolator mInterpolator = (fraction) -> WatchFaceUtils.easeStartupAnimation(fraction, 0f, 1f, 1f);

    /**
     * These formatters are replaced by timeZoneChanged. A SimpleDateFormat captures the default
     * time zone when it is built, so recreating them is how a zone change reaches drawTime.
     */
    private SimpleDateFormat mMinuteFormat;
    private SimpleDateFormat m12HourFormat;
    private SimpleDateFormat m24HourFormat;

    /**
     * All seven bitmap objects stay null until createBitmaps runs, so positionBitmaps,
     * destroyBitmaps and every draw method need that call first.
     */
    private GLBitmapObject mBackgroundBitmap;
    private GLBitmapObject mTimeBitmap;
    /**
     * Covers the whole face rather than a small canvas, so the ring and details of the big
     * complication use full-face coordinates. getComplicationCenter places this complication's
     * centre near the bottom of the face.
     */
    private GLBitmapObject mRVComplicationBitmap; //full width
    private GLBitmapObject mComplicationLeftBitmap;
    private GLBitmapObject mComplicationRightBitmap;
    private GLBitmapObject mNotificationBitmap;
    private GLBitmapObject mTapBitmap;

    /**
     * The interactive digits are filled. mTimeAmbientPaint draws the same glyphs as a 2 px
     * outline, and both paints have anti-aliasing toggled on every time draw.
     */
    private final Paint mTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTimeAmbientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The pill paints have no fixed colour. Each big-complication draw first sets them to accent
     * or white, then setPillColors switches them to the "empty" colour partway through the ring.
     * Their colour at any moment therefore depends on how far the last draw got.
     */
    private final Paint mRVPillAmbientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRVPillThinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRVPillThinStrokePaintWhenBgPresent = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRVPillThickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mRVTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mBigFancyRVTitleChinDevicePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mRVValuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mBigFancyRVValueChinDevicePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mComplicationTitleLargePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mComplicationValueLargePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mComplicationProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mComplicationProgressPaintWhenBgPresent = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mComplicationAmbientProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mComplicationBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mComplicationBgWhenLargeImagePresentStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bitmap filtering keeps the circular small-image photo smooth when it is drawn at
     * mComplicationSIPhotoSize.
     */
    private final Paint mComplicationPhotoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Has no anti-alias flag; createPaints gives it half alpha so the background photo is dimmed.
     */
    private final Paint mComplicationLargeImageBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * These rects are reused for every pill and stroke outline, so no RectF is allocated per
     * frame; each use overwrites the previous values.
     */
    private final RectF mPillRoundedRect = new RectF();
    private final RectF mPillStrokeWhenBgPresentRoundedRect = new RectF();
    /**
     * Bounding box for the side complications' progress arcs. It is computed once from the
     * dimensions in createRangedValueProgressRect and shared by all arc and shadow draws.
     */
    private final RectF mRangedValueProgressRect = new RectF();

    private final Rect mTextBounds = new Rect();

    private final Point mCenterPoint = new Point();

    /**
     * A single renderer serves every text block in this class. Alignment, gravity, paint, text and
     * ambient mode all persist between calls, so each caller sets all of them before draw.
     */
    private final TextRenderer mTextRenderer = new TextRenderer();
    private final Rect mTextRendererBounds = new Rect();
    /**
     * Fixed to three decimals with HALF_UP rounding. Locale.US guarantees a '.' separator, which
     * Float.parseFloat needs when the formatted string is read back in the square ring code.
     */
    private final NumberFormat mNumberFormat = NumberFormat.getNumberInstance(Locale.US);

    /**
     * Holds only the most recently started animation, so cancelBigFancyRangedValueAnimation can
     * stop only that one.
     */
    private ValueAnimator mSecondsAnimator;

    private int mAccentColor = DEFAULT_ACCENT_COLOR;

    private int mComplicationSecondaryTextColor;
    private int mComplicationSecondaryTextAmbientColor;
    private int mComplicationEmptyColor;
    private int mComplicationEmptyColorWhenLargeImagePresent;
    private int mComplicationBgColor;
    private int mComplicationBgColorWhenLargeImagePresent;

    /**
     * The order matters only in that createPaints and createRangedValueProgressRect both read
     * mDimens. timeZoneChanged runs last so the hour and minute formatters are non-null before the
     * first drawTime.
     */
    MoveDrawer(Context context, GLBitmapRenderer renderer, Rect faceRect) {
        super(context, renderer, faceRect);

        // Setting minimum and maximum fraction digits to 3 makes every value format with exactly
        // three decimals. For example, 0.1249999 becomes "0.125" and 0.9 becomes "0.900".
        mNumberFormat.setMaximumFractionDigits(3);
        mNumberFormat.setMinimumFractionDigits(3);
        mNumberFormat.setRoundingMode(RoundingMode.HALF_UP);

        createPaints();
        createRangedValueProgressRect();

        timeZoneChanged();
    }

    /**
     * Supplies the dimension set for a given face rect; the superclass is expected to call this to
     * populate mDimens.
     */
    @Override public MoveDimens getDimens(Rect faceRect) {
        return new MoveDimens(faceRect);
    }

    /**
     * Configures every paint once from font assets, colour resources and mDimens. Colours that
     * depend on the watch mode, the accent or whether a background image is present are left for
     * the draw methods to set each frame.
     */
    private void createPaints() {
        final Typeface fontInterstateLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Interstate-Light.otf");
        final Typeface fontInterstateRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/Interstate-Regular.otf");

        mTimePaint.setStyle(Paint.Style.FILL);
        mTimePaint.setColor(Color.WHITE);
        mTimePaint.setTextAlign(Paint.Align.CENTER);
        mTimePaint.setTypeface(fontInterstateLight);
        mTimePaint.setTextSize(mDimens.mTimeTextSize);

        mTimeAmbientPaint.setStyle(Paint.Style.STROKE);
        // A 2 px stroke instead of a fill turns the ambient digits into outlines.
        mTimeAmbientPaint.setStrokeWidth(2);
        mTimeAmbientPaint.setColor(Color.WHITE);
        mTimeAmbientPaint.setTextAlign(Paint.Align.CENTER);
        mTimeAmbientPaint.setTypeface(fontInterstateLight);
        mTimeAmbientPaint.setTextSize(mDimens.mTimeTextSize);

        //big fancy rv complication
        mRVPillAmbientPaint.setStyle(Paint.Style.STROKE);
        mRVPillAmbientPaint.setStrokeWidth(mDimens.mRVComplicationPillAmbientStrokeWidth);
        mRVPillAmbientPaint.setColor(Color.WHITE);
        // This paint uses FILL style, so setStrokeWidth and setStrokeCap do not affect
        // drawRoundRect. The pill width comes from the rect built in the ring methods.
        mRVPillThinPaint.setStyle(Paint.Style.FILL);
        mRVPillThinPaint.setStrokeWidth(mDimens.mRVComplicationPillThinStrokeWidth);
        mRVPillThinPaint.setStrokeCap(Paint.Cap.ROUND);
        // Outlines each pill when a background image is present. It reuses the ambient stroke
        // width, and setPillStrokeWhenBgPresentRect grows the rect by half that width so the
        // outline hugs the pill.
        mRVPillThinStrokePaintWhenBgPresent.setStyle(Paint.Style.STROKE);
        mRVPillThinStrokePaintWhenBgPresent.setStrokeWidth(mDimens.mRVComplicationPillAmbientStrokeWidth);
        mRVPillThinStrokePaintWhenBgPresent.setColor(mContext.getResources().getColor(R.color.move_complication_pill_stroke_color_when_large_image_present, mContext.getTheme()));
        mRVPillThickPaint.setStyle(Paint.Style.FILL);
        mRVPillThickPaint.setStrokeWidth(mDimens.mRVComplicationPillThickStrokeWidth);
        mRVPillThickPaint.setStrokeCap(Paint.Cap.ROUND);
        mRVTitlePaint.setTypeface(fontInterstateRegular);
        mRVTitlePaint.setTextSize(mDimens.mRVComplicationTitleTextSize);
        mBigFancyRVTitleChinDevicePaint.setTypeface(fontInterstateRegular);
        mBigFancyRVTitleChinDevicePaint.setTextSize(mDimens.mRVComplicationTitleTextSize);
        mRVValuePaint.setColor(Color.WHITE);
        mRVValuePaint.setTypeface(fontInterstateRegular);
        mRVValuePaint.setTextSize(mDimens.mRVComplicationValueTextSize);
        mBigFancyRVValueChinDevicePaint.setColor(Color.WHITE);
        mBigFancyRVValueChinDevicePaint.setTypeface(fontInterstateRegular);
        mBigFancyRVValueChinDevicePaint.setTextSize(mDimens.mRVComplicationValueTextSize);

        //small complications
        mComplicationSecondaryTextColor = mContext.getResources().getColor(R.color.move_complication_secondary_text_color, mContext.getTheme());
        mComplicationSecondaryTextAmbientColor = mContext.getResources().getColor(R.color.move_complication_secondary_text_ambient_color, mContext.getTheme());
        mComplicationTitleLargePaint.setColor(mComplicationSecondaryTextColor);
        mComplicationTitleLargePaint.setTypeface(fontInterstateRegular);
        mComplicationTitleLargePaint.setTextSize(mDimens.mComplicationTitleLargeTextSize);
        mComplicationValueLargePaint.setColor(Color.WHITE);
        mComplicationValueLargePaint.setTypeface(fontInterstateRegular);
        mComplicationValueLargePaint.setTextSize(mDimens.mComplicationValueLargeTextSize);
        mComplicationProgressPaint.setStyle(Paint.Style.STROKE);
        mComplicationProgressPaint.setStrokeWidth(mDimens.mComplicationRVProgressStrokeWidth);
        mComplicationProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        // The same "large image present" stroke colour serves both the progress-arc outline and
        // the ring around icon backgrounds.
        int strokeColorWhenBgPresent = mContext.getResources().getColor(R.color.move_complication_bg_stroke_color_when_large_image_present, mContext.getTheme());
        mComplicationProgressPaintWhenBgPresent.setStyle(Paint.Style.STROKE);
        mComplicationProgressPaintWhenBgPresent.setStrokeWidth(mDimens.mComplicationRVProgressStrokeWidthWhenBgPresent);
        mComplicationProgressPaintWhenBgPresent.setStrokeCap(Paint.Cap.ROUND);
        mComplicationProgressPaintWhenBgPresent.setColor(strokeColorWhenBgPresent);
        // Drawn black over a white arc of the same geometry in ambient mode. The white shows only
        // where its stroke is wider than mComplicationRVProgressAmbientStrokeWidth, giving an
        // outlined arc.
        mComplicationAmbientProgressPaint.setStyle(Paint.Style.STROKE);
        mComplicationAmbientProgressPaint.setStrokeWidth(mDimens.mComplicationRVProgressAmbientStrokeWidth);
        mComplicationAmbientProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mComplicationAmbientProgressPaint.setColor(Color.BLACK);
        // Its colour comes entirely from the SweepGradient shader set in
        // createRangedValueProgressRect, so no colour is set here.
        mProgressShadowPaint.setStyle(Paint.Style.STROKE);
        mProgressShadowPaint.setStrokeWidth(mDimens.mComplicationRVProgressStrokeWidth);
        mComplicationBgColor = mContext.getResources().getColor(R.color.move_complication_bg_color, mContext.getTheme());
        mComplicationBgColorWhenLargeImagePresent = mContext.getResources().getColor(R.color.move_complication_bg_color_when_large_image_present, mContext.getTheme());
        mComplicationBgPaint.setStyle(Paint.Style.FILL);
        mComplicationBgWhenLargeImagePresentStrokePaint.setStyle(Paint.Style.STROKE);
        mComplicationBgWhenLargeImagePresentStrokePaint.setStrokeWidth(mDimens.mComplicationBgStrokeWhenLargeImagePresent);
        mComplicationBgWhenLargeImagePresentStrokePaint.setColor(strokeColorWhenBgPresent);

        mComplicationEmptyColor = mContext.getResources().getColor(R.color.move_complication_empty_color, mContext.getTheme());
        mComplicationEmptyColorWhenLargeImagePresent = mContext.getResources().getColor(R.color.move_complication_empty_color_when_large_image_present, mContext.getTheme());

        // 255 * 0.5f truncates to 127, so the background photo is drawn at about half opacity.
        mComplicationLargeImageBitmapPaint.setAlpha((int) (255 * 0.5f));
    }

    /**
     * The rect spans from half the background-present stroke width to diameter plus that half
     * width. Its size equals mComplicationRVProgressDiameter, and it is inset so even the thicker
     * stroke stays inside the canvas. With a diameter of 60 and a stroke of 8, for example, the
     * rect is (4, 4, 64, 64).
     */
    private void createRangedValueProgressRect() {
        final float progressHalfDiameter = mDimens.mComplicationRVProgressDiameter + mDimens.mComplicationRVProgressStrokeWidthWhenBgPresent * 0.5f;
        final float progressHalfStrokeWidthWhenBgPresent = mDimens.mComplicationRVProgressStrokeWidthWhenBgPresent * 0.5f;
        mRangedValueProgressRect.set(progressHalfStrokeWidthWhenBgPresent, progressHalfStrokeWidthWhenBgPresent,
                progressHalfDiameter, progressHalfDiameter);

        //shadow circle
        int centerColor = 0xcc000000;
        int edgeColor = 0x00000000;
        // The gradient fades from centerColor at sweep position 0 to edgeColor at 0.1, which is
        // the first 36 of 360 degrees; the rest of the circle stays transparent. drawRangedValue
        // rotates the canvas so the opaque end sits at the tip of the overflow arc.
        mProgressShadowPaint.setShader(new SweepGradient(mRangedValueProgressRect.centerX(), mRangedValueProgressRect.centerY(), new int[]{centerColor, edgeColor}, new float[]{0f, 0.1f}));
    }

    /**
     * Only stores the colour. Nothing is redrawn here; the new colour appears on the next draw
     * call that reads mAccentColor.
     */
    void updateAccentColor(int color) {
        mAccentColor = color;
    }

    /**
     * The third argument numbers the objects 0 to 6 for the renderer. Background and big
     * complication are full-face, the time and side complications use their own dimension sizes,
     * and the tap bitmap is a square of the tap diameter plus 4 px.
     */
    void createBitmaps() {
        mBackgroundBitmap = mRenderer.createBitmapObject(mFaceRect.width(), mFaceRect.height(), 0);
        mRVComplicationBitmap = mRenderer.createBitmapObject(mFaceRect.width(), mFaceRect.height(), 1);
        mTimeBitmap = mRenderer.createBitmapObject(mDimens.mTimeBitmapWidth, mDimens.mTimeBitmapHeight, 2);
        mComplicationLeftBitmap = mRenderer.createBitmapObject(mDimens.mComplicationCanvasWidth, mDimens.mComplicationCanvasHeight, 3);
        mComplicationRightBitmap = mRenderer.createBitmapObject(mDimens.mComplicationCanvasWidth, mDimens.mComplicationCanvasHeight, 4);
        mNotificationBitmap = createNotificationIndicatorBitmap(5);
        mTapBitmap = mRenderer.createBitmapObject((int) (2 * mDimens.mTapCircleRadius + 4), (int) (2 * mDimens.mTapCircleRadius + 4), 6);
        // Clearing and invalidating right away gives the tap ripple a blank texture until
        // animateTap draws into it.
        mTapBitmap.clear();
        mRenderer.invalidateBitmapObject(mTapBitmap);
    }

    /**
     * Centres the time bitmap, mirrors the two side complications about the vertical centre line
     * at mComplicationCanvasHorizontalOffset from each edge, and delegates the notification
     * indicator. The background, big complication and tap bitmaps are not moved here.
     */
    void positionBitmaps() {
        mTimeBitmap.transformTo(0f, 1f, 1f, mFaceRect.centerX(), mFaceRect.centerY());

        mComplicationLeftBitmap.transformTo(0f, 1f, 1f, mDimens.mComplicationCanvasHorizontalOffset, mFaceRect.centerY());
        mComplicationRightBitmap.transformTo(0f, 1f, 1f, mFaceRect.width() - mDimens.mComplicationCanvasHorizontalOffset, mFaceRect.centerY());

        positionNotificationIndicator(mNotificationBitmap);
    }

    /**
     * Requires createBitmaps to have run, since each field is dereferenced without a null check.
     */
    void destroyBitmaps() {
        mBackgroundBitmap.onDestroy();
        mTimeBitmap.onDestroy();
        mRVComplicationBitmap.onDestroy();
        mComplicationLeftBitmap.onDestroy();
        mComplicationRightBitmap.onDestroy();
        mNotificationBitmap.onDestroy();
        mTapBitmap.onDestroy();
    }

    void timeZoneChanged() {
        // "hh" gives zero-padded 01..12 and "HH" gives 00..23; Locale.getDefault() makes the digit
        // characters follow the device locale.
        m12HourFormat = new SimpleDateFormat("hh", Locale.getDefault());
        m24HourFormat = new SimpleDateFormat("HH", Locale.getDefault());
        mMinuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
    }

    /**
     * The bitmap is always cleared. It is repainted only in interactive mode with a non-null bg,
     * so in ambient mode or without a photo an empty bitmap is invalidated. A null canvas returns
     * before invalidation, leaving the cleared bitmap stale on screen.
     */
    void drawBackground(Bitmap bg, WatchMode currentWatchMode) {
        mBackgroundBitmap.clear();

        if (currentWatchMode == WatchMode.INTERACTIVE && bg != null) {
            Canvas canvas = mBackgroundBitmap.getCanvas();
            if (canvas == null) {
                return;
            }
            // Filling black first makes the half-alpha photo darken toward black rather than blend
            // with whatever the cleared bitmap shows.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bg, null, mDimens.mLargeImageRect, mComplicationLargeImageBitmapPaint);
        }

        mRenderer.invalidateBitmapObject(mBackgroundBitmap);
    }

    /**
     * Picks the 12- or 24-hour formatter from is24Hr, formats the same instant for hours and
     * minutes so both come from one timestamp, draws both, then invalidates once.
     */
    void drawTime(WatchFaceTime watchFaceTime, boolean is24Hr, WatchMode watchMode) {
        long timeInMillis = watchFaceTime.toMillis(false);

        mTimeBitmap.clear();
        Canvas canvas = mTimeBitmap.getCanvas();
        if (canvas == null) {
            return;
        }

        SimpleDateFormat hourFormat = is24Hr ? m24HourFormat : m12HourFormat;
        String hour = hourFormat.format(timeInMillis);
        drawHour(canvas, hour, watchMode);

        String minute = mMinuteFormat.format(timeInMillis);
        drawMinutes(canvas, minute, watchMode);

        mRenderer.invalidateBitmapObject(mTimeBitmap);
    }

    /**
     * The hour baseline sits mTimeHourOffset above the bitmap's centre and drawMinutes puts the
     * minutes mTimeMinuteOffset below it, stacking the two on the centred paint. Anti-aliasing is
     * turned off in low-bit modes.
     */
    private void drawHour(Canvas canvas, String hour, WatchMode currentWatchMode) {
        Paint paint = currentWatchMode == WatchMode.INTERACTIVE ? mTimePaint : mTimeAmbientPaint;
        paint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(currentWatchMode));
        canvas.drawText(hour, canvas.getWidth() * 0.5f, canvas.getHeight() * 0.5f - mDimens.mTimeHourOffset, paint);
    }

    private void drawMinutes(Canvas canvas, String minutes, WatchMode currentWatchMode) {
        Paint paint = currentWatchMode == WatchMode.INTERACTIVE ? mTimePaint : mTimeAmbientPaint;
        paint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(currentWatchMode));
        canvas.drawText(minutes, canvas.getWidth() * 0.5f, canvas.getHeight() * 0.5f + mDimens.mTimeMinuteOffset, paint);
    }

    /**
     * Public entry for a static draw; it passes an animation value of 1 so the ring shows the full
     * progress.
     */
    void drawBigFancyRangedValueComplication(ComplicationModel complicationModel, WatchMode watchMode, WatchShape shape,
                                             boolean isLargeImagePresent, boolean isDeviceWithChin) {
        drawBigFancyRangedValueComplication(complicationModel, watchMode, shape, isLargeImagePresent, 1f, isDeviceWithChin);
    }

    /**
     * Resets every big-complication paint colour and anti-alias flag before drawing. This step is
     * required because the previous ring draw may have switched the pill paints to the empty
     * colour. It then draws the ring, then the icon and text, caches the model's text, and
     * invalidates. progressAnimationValue in 0..1 scales how much of the ring is coloured.
     */
    private void drawBigFancyRangedValueComplication(ComplicationModel complicationModel, WatchMode watchMode, WatchShape shape,
                                                     boolean isLargeImagePresent, float progressAnimationValue, boolean isDeviceWithChin) {
        mRVComplicationBitmap.clear();

        // Over a background photo the title is always white; otherwise it is the accent in
        // interactive mode and the ambient secondary colour otherwise.
        if (isLargeImagePresent) {
            mRVTitlePaint.setColor(Color.WHITE);
        } else {
            mRVTitlePaint.setColor(watchMode == WatchMode.INTERACTIVE ? mAccentColor : mComplicationSecondaryTextAmbientColor);
        }

        if (watchMode == WatchMode.INTERACTIVE) {
            mRVPillThinPaint.setColor(mAccentColor);
            mRVPillThickPaint.setColor(mAccentColor);
            int iconColor = isLargeImagePresent ? Color.WHITE : mAccentColor;
            mBigFancyRVTitleChinDevicePaint.setColor(iconColor);
        } else {
            mRVPillThinPaint.setColor(Color.WHITE);
            mRVPillThickPaint.setColor(Color.WHITE);
            mBigFancyRVTitleChinDevicePaint.setColor(Color.WHITE);
        }

        mRVPillAmbientPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mRVPillThinPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mRVPillThinStrokePaintWhenBgPresent.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mRVPillThickPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mRVTitlePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mBigFancyRVTitleChinDevicePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mRVValuePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mBigFancyRVValueChinDevicePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));

        // Tells the shared text renderer about ambient mode before either the ring or the details
        // use it.
        mTextRenderer.setInAmbientMode(watchMode != WatchMode.INTERACTIVE);

        Canvas canvas = mRVComplicationBitmap.getCanvas();
        if (canvas == null) {
            return;
        }

        drawBigFancyProgressRing(canvas, complicationModel, watchMode, shape, progressAnimationValue, isLargeImagePresent);
        drawBigFancyDetails(canvas, complicationModel, watchMode, isLargeImagePresent, isDeviceWithChin);

        complicationModel.cacheAllText(mContext);

        mRenderer.invalidateBitmapObject(mRVComplicationBitmap);
    }

    /**
     * Square faces get a ring of four straight sides; every other WatchShape gets the circular
     * ring.
     */
    private void drawBigFancyProgressRing(Canvas canvas, ComplicationModel complicationModel, WatchMode watchMode, WatchShape shape, float progressAnimationValue, boolean isLargeImagePresent) {
        if (shape == WatchShape.SQUARE) {
            drawBigFancyProgressRingSquare(canvas, complicationModel, watchMode, progressAnimationValue, isLargeImagePresent);
        } else {
            drawBigFancyProgressRingRound(canvas, complicationModel, watchMode, progressAnimationValue, isLargeImagePresent);
        }
    }

    /**
     * Chooses one of several layouts. No data shows a "- -" placeholder. With data there are three
     * cases: an icon above or beside the percentage, the percentage plus the model's short title,
     * or the percentage alone. Chin devices (mBottomInset > 0 and isDeviceWithChin) get a
     * compacted variant of each. An empty complication that is neither no-data nor data draws no
     * text.
     */
    private void drawBigFancyDetails(Canvas canvas, ComplicationModel complicationModel, WatchMode watchMode, boolean isLargeImagePresent, boolean isDeviceWithChin) {
        if (canvas == null) {
            return;
        }

        if (complicationModel.shouldRenderNoData()) {
            canvas.save();
            // The placeholder box starts a quarter of the width in and spans the middle half, so
            // "- -" is centred horizontally. For example, a 400 px canvas gives a box from x=100
            // to x=300.
            canvas.translate(canvas.getWidth() * 0.25f, canvas.getHeight() - mDimens.mRVComplicationTitleValueBottomOffset);
            mTextRendererBounds.set(0, 0, (int) (canvas.getWidth() * 0.5f), mDimens.mComplicationRVValueBoundsHeight);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.TOP);
            mTextRenderer.setPaint(mRVValuePaint);
            mTextRenderer.setText("- -");
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();
        } else if (complicationModel.shouldRenderData()) {
            float progress = complicationModel.getRangedValueProgress(true); //may be greater than 1.0
            // Rounded to whole percent, so 1.234 shows "123%" and 0.005 rounds to "1%".
            String rangedValueText = String.format(Locale.getDefault(), "%d%%", Math.round(progress * 100f));
            Drawable icon = complicationModel.getIconDrawable(watchMode);
            String ambientTitle = complicationModel.getShortTitleNow(mContext);

            if (icon != null) {
                if (isLargeImagePresent) {
                    icon.setTint(Color.WHITE);
                } else {
                    icon.setTint(watchMode == WatchMode.INTERACTIVE ? mAccentColor : mComplicationSecondaryTextAmbientColor);
                }

                // On a chin device the icon and value sit side by side instead of stacked, to save
                // height.
                if (mBottomInset > 0f && isDeviceWithChin) {

                    mBigFancyRVValueChinDevicePaint.getTextBounds(rangedValueText, 0, rangedValueText.length(), mTextBounds);
                    // Width of icon, gap and measured value text together, so the pair can be
                    // centred as one unit. For example, on a 400 px canvas with a 24 px icon, an 8
                    // px gap and 60 px of text, groupWidth is 92, the icon's left edge is at 154
                    // and the text starts at 186.
                    float groupWidth = mDimens.mRVComplicationIconSize + mDimens.mRVComplicationIconTitleValueSpacing + mTextBounds.width();
                    drawIcon(canvas, icon, mDimens.mRVComplicationIconSize, 0.5f * (canvas.getWidth() - groupWidth),
                            canvas.getHeight() - mDimens.mRVComplicationIconBottomOffset);

                    // The text box is what remains of mComplicationRVTitleValueWidth after the
                    // icon and gap, so a wide value wraps or truncates inside the group's budget.
                    mTextRendererBounds.set(0, 0, (int) (mDimens.mComplicationRVTitleValueWidth - (mDimens.mRVComplicationIconSize + mDimens.mRVComplicationIconTitleValueSpacing)), mDimens.mRVComplicationIconSize);
                    canvas.save();
                    canvas.translate(0.5f * (canvas.getWidth() - groupWidth) + mDimens.mRVComplicationIconSize + mDimens.mRVComplicationIconTitleValueSpacing,
                            canvas.getHeight() - mDimens.mRVComplicationIconBottomOffset);
                    mTextRenderer.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                    mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
                    mTextRenderer.setPaint(mBigFancyRVValueChinDevicePaint);
                    mTextRenderer.setText(rangedValueText);
                    mTextRenderer.draw(canvas, mTextRendererBounds);
                    canvas.restore();
                } else {
                    // Without a chin the icon is centred horizontally above the value, which is
                    // drawn top-aligned in a centred box of width mComplicationRVTitleValueWidth.
                    drawIcon(canvas, icon, mDimens.mRVComplicationIconSize,
                            (canvas.getWidth() - mDimens.mRVComplicationIconSize) * 0.5f,
                            canvas.getHeight() - mDimens.mRVComplicationIconBottomOffset);

                    mTextRendererBounds.set(0, 0, mDimens.mComplicationRVTitleValueWidth, mDimens.mComplicationRVValueBoundsHeight);
                    canvas.save();
                    canvas.translate(canvas.getWidth() * 0.5f - mDimens.mComplicationRVTitleValueWidth * 0.5f, canvas.getHeight() - mDimens.mRVComplicationTitleValueBottomOffset);
                    mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    mTextRenderer.setGravity(Gravity.TOP);
                    mTextRenderer.setPaint(mRVValuePaint);
                    mTextRenderer.setText(rangedValueText);
                    mTextRenderer.draw(canvas, mTextRendererBounds);
                    canvas.restore();
                }
            } else {
                if (ambientTitle != null) {

                    // Value and title are stacked. The value box ends
                    // mRVComplicationTitleOffsetChinDevice plus one spacing above the bottom and
                    // is bottom-aligned. The translate then moves down by that spacing plus the
                    // box height, so the title box starts exactly at height minus the chin title
                    // offset, top-aligned.
                    if (mBottomInset > 0f && isDeviceWithChin) {
                        mTextRendererBounds.set(0, 0, mDimens.mComplicationRVTitleValueWidth, mDimens.mComplicationRVValueBoundsHeight);
                        canvas.save();
                        canvas.translate(canvas.getWidth() * 0.5f - mDimens.mComplicationRVTitleValueWidth * 0.5f,
                                canvas.getHeight() - mDimens.mRVComplicationTitleOffsetChinDevice - mDimens.mRVComplicationIconTitleValueSpacing - mDimens.mComplicationRVValueBoundsHeight);
                        mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                        mTextRenderer.setGravity(Gravity.BOTTOM);
                        mTextRenderer.setPaint(mBigFancyRVValueChinDevicePaint);
                        mTextRenderer.setText(rangedValueText);
                        mTextRenderer.draw(canvas, mTextRendererBounds);
                        canvas.translate(0f, mDimens.mRVComplicationIconTitleValueSpacing + mDimens.mComplicationRVValueBoundsHeight);
                        mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                        mTextRenderer.setGravity(Gravity.TOP);
                        mTextRenderer.setPaint(mBigFancyRVTitleChinDevicePaint);
                        mTextRenderer.setText(ambientTitle);
                        mTextRenderer.draw(canvas, mTextRendererBounds);
                        canvas.restore();
                    } else {
                        mTextRendererBounds.set(0, 0, mDimens.mComplicationRVTitleValueWidth, mDimens.mComplicationRVValueBoundsHeight);
                        canvas.save();
                        // The value box is placed so that, after the later translate, the title
                        // box lands at height minus mRVComplicationTitleValueBottomOffset. The two
                        // boxes meet around mRVComplicationValueBottomOffsetWhenTitlePresent plus
                        // the title spacing.
                        canvas.translate(canvas.getWidth() * 0.5f - mDimens.mComplicationRVTitleValueWidth * 0.5f, canvas.getHeight() - mDimens.mRVComplicationValueBottomOffsetWhenTitlePresent - mDimens.mRVComplicationTitleValueSpacing);
                        mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                        mTextRenderer.setGravity(Gravity.BOTTOM);
                        mTextRenderer.setPaint(mRVValuePaint);
                        mTextRenderer.setText(rangedValueText);
                        mTextRenderer.draw(canvas, mTextRendererBounds);
                        // The net offset works out: (valueOffset + spacing) - titleBottomOffset
                        // added to height - valueOffset - spacing leaves height -
                        // titleBottomOffset.
                        canvas.translate(0f, mDimens.mRVComplicationValueBottomOffsetWhenTitlePresent + mDimens.mRVComplicationTitleValueSpacing - mDimens.mRVComplicationTitleValueBottomOffset);
                        mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                        mTextRenderer.setGravity(Gravity.TOP);
                        mTextRenderer.setPaint(mRVTitlePaint);
                        mTextRenderer.setText(ambientTitle);
                        mTextRenderer.draw(canvas, mTextRendererBounds);
                        canvas.restore();
                    }
                } else {
                    if (mBottomInset > 0f && isDeviceWithChin) {
                        mTextRendererBounds.set(0, 0, mDimens.mComplicationRVTitleValueWidth, mDimens.mComplicationRVValueBoundsHeight);
                        canvas.save();
                        canvas.translate(canvas.getWidth() * 0.5f - mDimens.mComplicationRVTitleValueWidth * 0.5f, canvas.getHeight() - mDimens.mRVComplicationValueOffsetChinDevice);
                        mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                        mTextRenderer.setGravity(Gravity.TOP);
                        mTextRenderer.setPaint(mBigFancyRVValueChinDevicePaint);
                        mTextRenderer.setText(rangedValueText);
                        mTextRenderer.draw(canvas, mTextRendererBounds);
                        canvas.restore();
                    } else {
                        mTextRendererBounds.set(0, 0, mDimens.mComplicationRVTitleValueWidth, mDimens.mComplicationRVValueBoundsHeight);
                        canvas.save();
                        canvas.translate(canvas.getWidth() * 0.5f - mDimens.mComplicationRVTitleValueWidth * 0.5f, canvas.getHeight() - mDimens.mRVComplicationTitleValueBottomOffset);
                        mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                        mTextRenderer.setGravity(Gravity.TOP);
                        mTextRenderer.setPaint(mRVValuePaint);
                        mTextRenderer.setText(rangedValueText);
                        mTextRenderer.draw(canvas, mTextRendererBounds);
                        canvas.restore();
                    }
                }
            }
        }
    }

    /**
     * Complication id 2 draws into the left bitmap and every other id into the right one. Short
     * text and ranged values also refresh the model's text cache. No-permission uses the
     * short-text layout without caching. Unknown types leave the bitmap cleared but still
     * invalidate it.
     */
    void drawSmallComplication(ComplicationModel complicationModel, WatchMode watchMode, boolean isLargeImagePresent) {
        GLBitmapObject bitmap = complicationModel.getComplicationId() == 2 ? mComplicationLeftBitmap : mComplicationRightBitmap;
        bitmap.clear();

        Canvas canvas = bitmap.getCanvas();
        if (canvas == null) {
            return;
        }

        if (complicationModel.shouldRenderNoData()) {
            // The no-data placeholder borrows mRVValuePaint from the big complication, so its
            // anti-alias flag is set here for this mode.
            mRVValuePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
            // The box starts a quarter of the height down and is centred vertically inside a
            // height of canvas height minus mRVComplicationValueWithIconBottomOffset.
            mTextRendererBounds.set(0, 0, canvas.getWidth(), (int) (canvas.getHeight() - mDimens.mRVComplicationValueWithIconBottomOffset));
            canvas.save();
            canvas.translate(0f, canvas.getHeight() * 0.25f);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
            mTextRenderer.setPaint(mRVValuePaint);
            mTextRenderer.setText("- -");
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();
        } else if (complicationModel.shouldRenderData()) {
            ComplicationData data = complicationModel.getData();
            switch (data.getType()) {
                default:
                    break;
                case ComplicationData.TYPE_SHORT_TEXT: {
                    drawShortText(canvas, complicationModel, watchMode, isLargeImagePresent);
                    complicationModel.cacheAllText(mContext);
                }
                break;
                case ComplicationData.TYPE_NO_PERMISSION:
                    drawShortText(canvas, complicationModel, watchMode, isLargeImagePresent);
                    break;
                case ComplicationData.TYPE_RANGED_VALUE:
                    drawRangedValue(canvas, complicationModel, watchMode, isLargeImagePresent);
                    complicationModel.cacheAllText(mContext);
                    break;
                case ComplicationData.TYPE_SMALL_IMAGE: {
                    drawSmallImage(canvas, complicationModel, watchMode, isLargeImagePresent);
                }
                break;
                case ComplicationData.TYPE_ICON:
                    drawIcon(canvas, complicationModel, watchMode, isLargeImagePresent);
                    break;
            }
        }
        mRenderer.invalidateBitmapObject(bitmap);
    }

    /**
     * Draws a 144-degree gauge arc from -162 to -18 degrees, centred on straight up because canvas
     * angles run clockwise from 3 o'clock. The empty arc goes down first, then the filled part.
     * Progress above 1 shows a full arc with a shadowed second lap on top. The icon, value and
     * title are laid out below it as in drawShortText.
     */
    private void drawRangedValue(Canvas canvas, ComplicationModel complicationModel, WatchMode watchMode, boolean isLargeImagePresent) {
        float progress = complicationModel.getRangedValueProgress();
        mComplicationProgressPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mComplicationAmbientProgressPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mComplicationTitleLargePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mComplicationValueLargePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mTextRenderer.setInAmbientMode(watchMode != WatchMode.INTERACTIVE);

        // The thicker background-present stroke also shifts the icon and text positions below,
        // keeping them clear of the arc.
        float stroke = isLargeImagePresent ? mDimens.mComplicationRVProgressStrokeWidthWhenBgPresent : mDimens.mComplicationRVProgressStrokeWidth;

        //empty progress
        if (watchMode == WatchMode.INTERACTIVE && isLargeImagePresent) {
            mComplicationProgressPaint.setColor(mComplicationEmptyColorWhenLargeImagePresent);
        } else {
            mComplicationProgressPaint.setColor(mComplicationEmptyColor);
        }

        // The empty track is needed only when the fill will not cover it completely.
        if (progress < 1f) {
            canvas.drawArc(mRangedValueProgressRect, -162f, 144f, false, mComplicationProgressPaint);
        }

        //filled progress
        if (watchMode == WatchMode.INTERACTIVE) {
            // Each side complication gets its own accent derived from mAccentColor; ambient mode
            // uses plain white.
            mComplicationProgressPaint.setColor(getComplicationAccentColor(complicationModel.getComplicationId()));
        } else {
            mComplicationProgressPaint.setColor(Color.WHITE);
        }
        // The outline arc goes under the fill, so over a photo the filled arc keeps a contrasting
        // rim. It always spans the full 144 degrees.
        if (watchMode == WatchMode.INTERACTIVE && isLargeImagePresent) {
            canvas.drawArc(mRangedValueProgressRect, -162f, 144f, false, mComplicationProgressPaintWhenBgPresent);
        }

        // For progress 0.5 the sweep is 72 degrees, ending straight up. In ambient mode the same
        // arc is then overdrawn in black with the ambient stroke width, leaving a white outline.
        if (progress <= 1f) {
            canvas.drawArc(mRangedValueProgressRect, -162f, progress * 144f, false, mComplicationProgressPaint);
            if (watchMode != WatchMode.INTERACTIVE) {
                canvas.drawArc(mRangedValueProgressRect, -162f, progress * 144f, false, mComplicationAmbientProgressPaint);
            }
        } else {
            canvas.drawArc(mRangedValueProgressRect, -162f, 144f, false, mComplicationProgressPaint);
            if (watchMode != WatchMode.INTERACTIVE) {
                canvas.drawArc(mRangedValueProgressRect, -162f, 144f, false, mComplicationAmbientProgressPaint);
            }

            // The second lap: for progress 1.25 the remainder is 0.25, giving a 36-degree sweep
            // ending at -126 degrees. Exactly 2.0 gives a remainder of 0 and no visible lap.
            float currentProgress = progress % 1f;
            float currentProgressSweep = 144f * currentProgress;
            if (watchMode == WatchMode.INTERACTIVE) {
                canvas.save();
                // Rotating to the lap's tip puts the opaque start of the sweep gradient there. The
                // shadow darkens the arc just past the tip so the overlapping lap stands out; it
                // is drawn before the lap so the lap stays on top. Interactive mode only.
                canvas.rotate(-162f + currentProgressSweep, mRangedValueProgressRect.centerX(), mRangedValueProgressRect.centerY());
                canvas.drawArc(mRangedValueProgressRect, 0f, 360f, false, mProgressShadowPaint);
                canvas.restore();
            }
            canvas.drawArc(mRangedValueProgressRect, -162f, currentProgressSweep, false, mComplicationProgressPaint);
            if (watchMode != WatchMode.INTERACTIVE) {
                canvas.drawArc(mRangedValueProgressRect, -162f, currentProgressSweep, false, mComplicationAmbientProgressPaint);
            }
        }

        Drawable icon = complicationModel.getIconDrawable(watchMode);
        String title = complicationModel.getShortTitleNow(mContext);
        String text = complicationModel.getShortOrRangedTextStringNow(mContext);
        if (isLargeImagePresent) {
            mComplicationTitleLargePaint.setColor(Color.WHITE);
        } else {
            mComplicationTitleLargePaint.setColor(watchMode == WatchMode.INTERACTIVE ? mComplicationSecondaryTextColor : mComplicationSecondaryTextAmbientColor);
        }

        if (icon != null) {
            setIconTint(icon, watchMode, isLargeImagePresent);

            // The icon's bottom edge sits mComplicationSTValueWithIconOffset above the centre,
            // nudged down by the stroke width. The value text box starts the same offset below the
            // centre.
            drawIcon(canvas, icon, mDimens.mComplicationShortTextRVIconSize,
                    (canvas.getWidth() - mDimens.mComplicationShortTextRVIconSize) * 0.5f,
                    canvas.getHeight() * 0.5f - mDimens.mComplicationSTValueWithIconOffset - mDimens.mComplicationShortTextRVIconSize + stroke);

            canvas.save();
            canvas.translate(canvas.getWidth() * 0.5f - mDimens.mComplicationTitleValueMaxWidth * 0.5f,
                    canvas.getHeight() * 0.5f + mDimens.mComplicationSTValueWithIconOffset);
            mTextRendererBounds.set(0, 0, mDimens.mComplicationTitleValueMaxWidth,
                    (int) (canvas.getHeight() * 0.5f - mDimens.mComplicationSTValueWithIconOffset - stroke));
            mTextRenderer.setGravity(Gravity.TOP);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setPaint(mComplicationValueLargePaint);
            mTextRenderer.setText(text);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            canvas.restore();
        } else {
            // No icon but a title: value above the centre, bottom-aligned, and title below,
            // top-aligned, in same-sized boxes (see drawShortText for a worked layout).
            if (title != null) {
                mTextRendererBounds.set(0, 0, mDimens.mComplicationTitleValueMaxWidth,
                        (int) (canvas.getHeight() * 0.5f - mDimens.mComplicationSTValueWithIconOffset - stroke));
                canvas.save();
                canvas.translate(canvas.getWidth() * 0.5f - mDimens.mComplicationTitleValueMaxWidth * 0.5f,
                        stroke + mDimens.mComplicationSTValueWithIconOffset);
                mTextRenderer.setGravity(Gravity.BOTTOM);
                mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                mTextRenderer.setPaint(mComplicationValueLargePaint);
                mTextRenderer.setText(text);
                mTextRenderer.draw(canvas, mTextRendererBounds);
                canvas.translate(0f, canvas.getHeight() * 0.5f - mDimens.mComplicationSTValueWithIconOffset);
                mTextRenderer.setGravity(Gravity.TOP);
                mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                mTextRenderer.setPaint(mComplicationTitleLargePaint);
                mTextRenderer.setText(title);
                mTextRenderer.draw(canvas, mTextRendererBounds);
                canvas.restore();
            } else {
                mTextRendererBounds.set(0, 0, mDimens.mComplicationTitleValueMaxWidth,
                        (int) (canvas.getHeight() * 0.5f - mDimens.mComplicationSTValueWithIconOffset - stroke));
                canvas.save();
                canvas.translate(canvas.getWidth() * 0.5f - mDimens.mComplicationTitleValueMaxWidth * 0.5f,
                        canvas.getHeight() * 0.25f + stroke);
                mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
                mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                mTextRenderer.setPaint(mComplicationValueLargePaint);
                mTextRenderer.setText(text);
                mTextRenderer.draw(canvas, mTextRendererBounds);
                canvas.restore();
            }
        }
    }

    /**
     * Lays out either icon over value, value over title, or value alone, in a box of width
     * mComplicationTitleValueMaxWidth centred on the canvas. The stroke width is chosen as in
     * drawRangedValue so short-text and ranged-value complications line up.
     */
    private void drawShortText(Canvas canvas, ComplicationModel complicationModel, WatchMode watchMode, boolean isLargeImagePresent) {
        Drawable icon = complicationModel.getIconDrawable(watchMode);
        String title = complicationModel.getShortTitleNow(mContext);
        String text = complicationModel.getShortTextStringNow(mContext);
        float stroke;
        if (isLargeImagePresent) {
            mComplicationTitleLargePaint.setColor(Color.WHITE);
            stroke = mDimens.mComplicationRVProgressStrokeWidthWhenBgPresent;
        } else {
            mComplicationTitleLargePaint.setColor(watchMode == WatchMode.INTERACTIVE ? mComplicationSecondaryTextColor : mComplicationSecondaryTextAmbientColor);
            stroke = mDimens.mComplicationRVProgressStrokeWidth;
        }
        mComplicationTitleLargePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mComplicationValueLargePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mTextRenderer.setInAmbientMode(watchMode != WatchMode.INTERACTIVE);

        if (icon != null) {
            setIconTint(icon, watchMode, isLargeImagePresent);

            drawIcon(canvas, icon, mDimens.mComplicationShortTextRVIconSize,
                    (canvas.getWidth() - mDimens.mComplicationShortTextRVIconSize) * 0.5f,
                    canvas.getHeight() * 0.5f - mDimens.mComplicationSTValueWithIconOffset - mDimens.mComplicationShortTextRVIconSize + stroke);

            canvas.save();
            canvas.translate(canvas.getWidth() * 0.5f - mDimens.mComplicationTitleValueMaxWidth * 0.5f,
                    canvas.getHeight() * 0.5f + mDimens.mComplicationSTValueWithIconOffset);
            mTextRendererBounds.set(0, 0, mDimens.mComplicationTitleValueMaxWidth,
                    (int) (canvas.getHeight() * 0.5f - mDimens.mComplicationSTValueWithIconOffset - stroke));
            mTextRenderer.setGravity(Gravity.TOP);
            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setPaint(mComplicationValueLargePaint);
            mTextRenderer.setText(text);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            canvas.restore();
        } else {
            if (title != null) {
                // Box height is half the canvas minus offset and stroke. With height 100, offset 5
                // and stroke 4 the box is 41 tall: the value occupies y 9..50, bottom-aligned,
                // then the translate of 45 places the title box at 54..95, top-aligned.
                mTextRendererBounds.set(0, 0, mDimens.mComplicationTitleValueMaxWidth,
                        (int) (canvas.getHeight() * 0.5f - mDimens.mComplicationSTValueWithIconOffset - stroke));
                canvas.save();
                canvas.translate(canvas.getWidth() * 0.5f - mDimens.mComplicationTitleValueMaxWidth * 0.5f,
                        stroke + mDimens.mComplicationSTValueWithIconOffset);
                mTextRenderer.setGravity(Gravity.BOTTOM);
                mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                mTextRenderer.setPaint(mComplicationValueLargePaint);
                mTextRenderer.setText(text);
                mTextRenderer.draw(canvas, mTextRendererBounds);
                canvas.translate(0f, canvas.getHeight() * 0.5f - mDimens.mComplicationSTValueWithIconOffset);
                mTextRenderer.setGravity(Gravity.TOP);
                mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                mTextRenderer.setPaint(mComplicationTitleLargePaint);
                mTextRenderer.setText(title);
                mTextRenderer.draw(canvas, mTextRendererBounds);
                canvas.restore();
            } else {
                // A lone value box starts a quarter of the height plus the stroke down and centres
                // its text vertically. With the numbers above this is 29..70, so the text sits
                // near the canvas middle.
                mTextRendererBounds.set(0, 0, mDimens.mComplicationTitleValueMaxWidth,
                        (int) (canvas.getHeight() * 0.5f - mDimens.mComplicationSTValueWithIconOffset - stroke));
                canvas.save();
                canvas.translate(canvas.getWidth() * 0.5f - mDimens.mComplicationTitleValueMaxWidth * 0.5f,
                        canvas.getHeight() * 0.25f + stroke);
                mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);
                mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
                mTextRenderer.setPaint(mComplicationValueLargePaint);
                mTextRenderer.setText(text);
                mTextRenderer.draw(canvas, mTextRendererBounds);
                canvas.restore();
            }
        }
    }

    /**
     * Draws nothing when the model has no icon for this mode. Otherwise it draws the round
     * background as needed and the icon tinted white, centred and lifted by
     * mComplicationIconSmallImageYOffset.
     */
    private void drawIcon(Canvas canvas, ComplicationModel complicationModel, WatchMode watchMode, boolean isLargeImagePresent) {
        Drawable icon = complicationModel.getIconDrawable(watchMode);
        if (icon != null) {
            drawComplicationBackgroundIfNeeded(canvas, watchMode, isLargeImagePresent);

            icon.setTint(Color.WHITE);

            drawIcon(canvas, icon, mDimens.mComplicationIconSize,
                    (canvas.getWidth() - mDimens.mComplicationIconSize) * 0.5f,
                    (canvas.getHeight() - mDimens.mComplicationIconSize) * 0.5f - mDimens.mComplicationIconSmallImageYOffset);
        }
    }

    /**
     * Draws at the origin with bounds of size x size, then translates the canvas. The save/restore
     * pair keeps the translation from leaking to the caller.
     */
    private void drawIcon(Canvas canvas, Drawable icon, int size, float left, float top) {
        icon.setBounds(0, 0, size, size);
        canvas.save();
        canvas.translate(left, top);
        icon.draw(canvas);
        canvas.restore();
    }

    /**
     * Small images appear only in interactive mode, and the bitmap stays cleared in ambient.
     * Photo-style images are cropped to a circle by the model and skip the filled background, so
     * only the ring is drawn around them when a background photo is present.
     */
    private void drawSmallImage(Canvas canvas, ComplicationModel complicationModel, WatchMode watchMode, boolean isLargeImagePresent) {
        if (watchMode == WatchMode.INTERACTIVE) {
            Drawable icon = complicationModel.getSmallImageDrawable();
            if (icon != null) {
                int style = complicationModel.getData().getImageStyle();
                if (style == ComplicationData.IMAGE_STYLE_PHOTO) {
                    drawComplicationBackgroundIfNeeded(canvas, watchMode, true, isLargeImagePresent);
                    canvas.save();
                    canvas.translate((canvas.getWidth() - mDimens.mComplicationSIPhotoSize) * 0.5f,
                            (canvas.getHeight() - mDimens.mComplicationSIPhotoSize) * 0.5f - mDimens.mComplicationIconSmallImageYOffset);
                    canvas.drawBitmap(complicationModel.getCircularSmallImage(mDimens.mComplicationSIPhotoSize, mDimens.mComplicationSIPhotoSize),
                            0f, 0f, mComplicationPhotoPaint);
                    canvas.restore();
                } else {
                    drawComplicationBackgroundIfNeeded(canvas, watchMode, isLargeImagePresent);
                    drawIcon(canvas, icon, mDimens.mComplicationSIIconSize,
                            (canvas.getWidth() - mDimens.mComplicationSIIconSize) * 0.5f,
                            (canvas.getHeight() - mDimens.mComplicationSIIconSize) * 0.5f - mDimens.mComplicationIconSmallImageYOffset);
                }
            }
        }
    }

    private void drawComplicationBackgroundIfNeeded(Canvas canvas, WatchMode watchMode, boolean isLargeImagePresent) {
        drawComplicationBackgroundIfNeeded(canvas, watchMode, false, isLargeImagePresent);
    }

    /**
     * Nothing is drawn outside interactive mode. With a background photo a filled circle plus an
     * outer ring is drawn, the ring's radius grown by half its stroke so its inner edge meets the
     * fill. Without one, only the fill is drawn. skipCirclesWithSmallImage suppresses just the
     * fill.
     */
    private void drawComplicationBackgroundIfNeeded(Canvas canvas, WatchMode watchMode, boolean skipCirclesWithSmallImage, boolean isLargeImagePresent) {
        if (watchMode == WatchMode.INTERACTIVE) {
            if (isLargeImagePresent) {
                mComplicationBgPaint.setColor(mComplicationBgColorWhenLargeImagePresent);
                if (!skipCirclesWithSmallImage) {
                    canvas.drawCircle(canvas.getWidth() * 0.5f, canvas.getHeight() * 0.5f - mDimens.mComplicationIconSmallImageYOffset,
                            mDimens.mComplicationBgRadius, mComplicationBgPaint);
                }
                canvas.drawCircle(canvas.getWidth() * 0.5f, canvas.getHeight() * 0.5f - mDimens.mComplicationIconSmallImageYOffset,
                        mDimens.mComplicationBgRadius + mDimens.mComplicationBgStrokeWhenLargeImagePresent * 0.5f, mComplicationBgWhenLargeImagePresentStrokePaint);
            } else {
                mComplicationBgPaint.setColor(mComplicationBgColor);
                if (!skipCirclesWithSmallImage) {
                    canvas.drawCircle(canvas.getWidth() * 0.5f, canvas.getHeight() * 0.5f - mDimens.mComplicationIconSmallImageYOffset,
                            mDimens.mComplicationBgRadius, mComplicationBgPaint);
                }
            }
        }
    }

    /**
     * On chin devices the big complication is redrawn here as well, before the indicator, which is
     * always drawn in the current accent colour.
     */
    void drawNotificationIcon(ComplicationModel complicationModel, WatchMode watchMode, WatchShape shape, boolean isLargeImagePresent, int notificationCount, boolean isDeviceWithChin) {
        if (mBottomInset > 0f) {
            drawBigFancyRangedValueComplication(complicationModel, watchMode, shape, isLargeImagePresent, isDeviceWithChin);
        }

        drawNotificationIndicator(mNotificationBitmap, notificationCount, isDeviceWithChin, mAccentColor);
    }

    /**
     * Switches both pill paints to the empty colour, using the lighter background-present variant
     * only in interactive mode. The ring methods call it at most once per draw, at the first pill
     * beyond the progress.
     */
    private void setPillColors(WatchMode watchMode, boolean isLargeImagePresent) {
        int color = isLargeImagePresent && watchMode == WatchMode.INTERACTIVE ?
                mComplicationEmptyColorWhenLargeImagePresent :
                mComplicationEmptyColor;

        mRVPillThinPaint.setColor(color);
        mRVPillThickPaint.setColor(color);
    }

    /**
     * Over a photo icons are white; otherwise they use the secondary colour for the mode.
     */
    private void setIconTint(Drawable icon, WatchMode watchMode, boolean isLargeImagePresent) {
        if (isLargeImagePresent) {
            icon.setTint(Color.WHITE);
        } else {
            icon.setTint(watchMode == WatchMode.INTERACTIVE ? mComplicationSecondaryTextColor : mComplicationSecondaryTextAmbientColor);
        }
    }

    ///COLOR METHODS///////////////////////////////////////////////////////////////////////
    private int getComplicationAccentColor(int complicationId) {
        // Ids 2 and 3 pick a colour resource that depends on the accent, so each side complication
        // contrasts with it. For example, a cyan accent gives id 2 accent_color_3, and an orange
        // accent gives id 3 accent_color_5. Any other id returns the silver accent directly,
        // bypassing the resource lookup.
        int color;

        switch (complicationId) {
            case 2:
                if (mAccentColor == AccentColor.SILVER.getColor() ||
                        mAccentColor == AccentColor.ORANGE.getColor() ||
                        mAccentColor == AccentColor.PURPLE.getColor()) {
                    color = R.color.move_small_complication_accent_color_4;
                } else if (mAccentColor == AccentColor.CYAN.getColor()) {
                    color = R.color.move_small_complication_accent_color_3;
                } else {
                    color = R.color.move_small_complication_accent_color_1;
                }
                break;

            case 3:
                if (mAccentColor == AccentColor.SILVER.getColor()) {
                    color = R.color.move_small_complication_accent_color_3;
                } else {
                    color = mAccentColor == AccentColor.ORANGE.getColor() ? R.color.move_small_complication_accent_color_5 : R.color.move_small_complication_accent_color_2;
                }

                break;

            default:
                return AccentColor.SILVER.getColor();
        }

        return mContext.getResources().getColor(color, mContext.getTheme());
    }

    ///ANIMATION METHODS///////////////////////////////////////////////////////////////////////

    void animateBigFancyRangedValue(ComplicationModel complicationModel, WatchMode watchMode, WatchShape shape,
                                    Runnable startAnimationRunnable, Runnable stopAnimationRunnable, Bitmap bg, boolean isDeviceWithChin) {
        // A new animator is created on every call; the field keeps only the latest. Over 750 ms
        // the value runs from 0 to 1 through mInterpolator, and each frame redraws the big
        // complication with that value. The start runnable fires once, and the stop runnable fires
        // on both end and cancel.
        mSecondsAnimator = ValueAnimator.ofFloat(0f, 1f);
        mSecondsAnimator.setDuration(750);
        mSecondsAnimator.setInterpolator(mInterpolator);
        mSecondsAnimator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                startAnimationRunnable.run();
            }

            @Override public void onAnimationEnd(Animator animation) {
                stopAnimationRunnable.run();
            }

            @Override public void onAnimationCancel(Animator animation) {
                stopAnimationRunnable.run();
            }

            @Override public void onAnimationRepeat(Animator animation) { }
        });
        mSecondsAnimator.addUpdateListener(animation -> {
            // bg != null stands in for "large image present" because the background bitmap is the
            // large image.
            drawBigFancyRangedValueComplication(complicationModel, watchMode, shape, bg != null, (float) animation.getAnimatedValue(), isDeviceWithChin);
        });
        mSecondsAnimator.start();
    }

    /**
     * A no-op before the first animation. Cancelling triggers onAnimationCancel and then
     * onAnimationEnd, so the stop runnable can run twice.
     */
    void cancelBigFancyRangedValueAnimation() {
        if (mSecondsAnimator != null) {
            mSecondsAnimator.cancel();
        }
    }

    //Ranged Value Progress Ring Methods////////////////////////////////////////////////////////////
    private void drawBigFancyProgressRingRound(Canvas canvas, ComplicationModel complicationModel, WatchMode watchMode, float animationValue, boolean isLargeImagePresent) {
        // Lays out 40 pills in 8 groups of 5, alternating thin (even groups) and thick (odd
        // groups). Each pill sits at the top of the face and is rotated 9 degrees further than the
        // last, starting at 9 so the 40th lands at 360. Pills are coloured until their progress
        // exceeds the animated progress, then the rest switch to the empty colour.
        if (canvas == null) {
            return;
        }

        float centerX = canvas.getWidth() * 0.5f;
        float centerY = canvas.getHeight() * 0.5f;

        float progress = complicationModel.getRangedValueProgress();
        float animatedProgress = progress * animationValue;

        boolean drawnAthe100Location = false;
        // These cases colour the whole ring empty from the start. In ambient mode this also skips
        // the white outline that otherwise marks filled pills.
        if (complicationModel.shouldRenderEmpty() || complicationModel.shouldRenderNoData() || (watchMode != WatchMode.INTERACTIVE && progress > 1f)) {
            setPillColors(watchMode, isLargeImagePresent);
            drawnAthe100Location = true;
        }

        canvas.save();
        canvas.rotate(9, centerX, centerY);
        for (int pill = 0; pill < 8; pill++) {
            float dotWidth;
            Paint paint;

            if (pill % 2 == 0) {
                dotWidth = mDimens.mRVComplicationPillThinStrokeWidth;
                paint = mRVPillThinPaint;
            } else {
                dotWidth = mDimens.mRVComplicationPillThickStrokeWidth;
                paint = mRVPillThickPaint;
            }

            float halfDotWidth = dotWidth * 0.5f;
            // Each pill is a rounded rect centred at mRVComplicationPillMargin from the top. The
            // 45-degree rotation about its own centre below tilts it.
            mPillRoundedRect.set(centerX - halfDotWidth, mDimens.mRVComplicationPillMargin - mDimens.mRVComplicationPillHeight * 0.5f, centerX + halfDotWidth, mDimens.mRVComplicationPillMargin + mDimens.mRVComplicationPillHeight * 0.5f);

            for (int dot = 0; dot < 5; dot++) {
                // Dot k (0..39) stands for (k+1) x 2.5 %, from 0.025 up to 1.0.
                float dotProgress = (pill * 5 + dot + 1) * 2.5f / 100f; //2.5f gives us the step size as a percentage

                // For animatedProgress 0.3, dots 0..11 (up to 0.3) keep the accent. Dot 12 at
                // 0.325 is the first greater than 0.3, and from it on the shared paints are
                // empty-coloured. Changing the paint colour also affects the current dot, because
                // paint refers to the same object.
                if (!drawnAthe100Location && dotProgress > animatedProgress) {
                    setPillColors(watchMode, isLargeImagePresent);
                    drawnAthe100Location = true;
                }

                // When progress overflows, the lap's tip is marked with a white pill. The check
                // finds the dot just past the remainder: progress 1.31 gives remainder 0.31 and
                // dot 12 (0.325) has diff 0.015.
                if (progress > 1f) {
                    float currentProgressNormalized = progress % 1f;
                    float diff = dotProgress - currentProgressNormalized;

                    if (diff > 0 && diff < 0.025f) {
                        // Stepping back 9 degrees draws the marker in the previous dot's slot,
                        // over the pill already drawn there. The matching +9 afterwards restores
                        // the loop's rotation.
                        canvas.rotate(-9, centerX, centerY);
                        canvas.save();
                        canvas.rotate(45, centerX, mDimens.mRVComplicationPillMargin);

                        if (watchMode == WatchMode.INTERACTIVE) {
                            // The paint colour is swapped to white only for the marker and
                            // restored at once, so the ordinary pill still gets the colour chosen
                            // for it.
                            int currentColor = paint.getColor();
                            paint.setColor(Color.WHITE);
                            canvas.drawRoundRect(mPillRoundedRect, halfDotWidth, halfDotWidth, paint);
                            paint.setColor(currentColor);
                        } else {
                            canvas.drawRoundRect(mPillRoundedRect, halfDotWidth, halfDotWidth, mRVPillAmbientPaint);
                        }

                        canvas.restore();
                        canvas.rotate(9, centerX, centerY);
                    }
                }

                canvas.save();
                canvas.rotate(45, centerX, mDimens.mRVComplicationPillMargin);

                // Over a photo, each pill first gets a slightly larger outline in the stroke
                // colour behind it.
                if (isLargeImagePresent && watchMode == WatchMode.INTERACTIVE) {
                    setPillStrokeWhenBgPresentRect(mPillRoundedRect);
                    canvas.drawRoundRect(mPillStrokeWhenBgPresentRoundedRect,
                            halfDotWidth + mDimens.mRVComplicationPillAmbientStrokeWidth * 0.5f,
                            halfDotWidth + mDimens.mRVComplicationPillAmbientStrokeWidth * 0.5f,
                            mRVPillThinStrokePaintWhenBgPresent);
                }

                // In ambient mode, pills still within progress are drawn as white outlines. Those
                // past it use the fill paint, which setPillColors has set to the empty colour.
                if (watchMode != WatchMode.INTERACTIVE && !drawnAthe100Location) {
                    canvas.drawRoundRect(mPillRoundedRect, halfDotWidth, halfDotWidth, mRVPillAmbientPaint);
                } else {
                    canvas.drawRoundRect(mPillRoundedRect, halfDotWidth, halfDotWidth, paint);
                }
                canvas.restore();

                //next dot
                canvas.rotate(9, centerX, centerY);
            }
        }

        canvas.restore();
    }

    /**
     * Builds a square ring of 40 pills. Side 0 draws pills 5..9 from just right of the top centre.
     * Sides 1 to 3 draw 10 pills each, rotated 90, 180 and 270 degrees clockwise. Side 4 returns
     * to 0 degrees for pills 0..4 at the top left. Along each side pill indices below 5 are thick
     * and the rest thin, and colouring against progress works as in the round ring.
     */
    private void drawBigFancyProgressRingSquare(Canvas canvas, ComplicationModel complicationModel, WatchMode watchMode, float animationValue, boolean isLargeImagePresent) {
        if (canvas == null) {
            return;
        }

        float centerX = canvas.getWidth() * 0.5f;
        float centerY = canvas.getHeight() * 0.5f;

        float progress = complicationModel.getRangedValueProgress();
        float animatedProgress = progress * animationValue;

        boolean drewThe100Location = false;
        if (complicationModel.shouldRenderEmpty() || complicationModel.shouldRenderNoData() || (watchMode != WatchMode.INTERACTIVE && progress > 1f)) {
            setPillColors(watchMode, isLargeImagePresent);
            drewThe100Location = true;
        }

        canvas.save();

        float pillSquareSpacing = mDimens.mPillSquareSpacing;
        float xPos = 0f;
        float degrees = 0f;
        float drawnPillProgress = 0f;
        for (int side = 0; side < 5; side++) {
            int pillEndIndex;
            int pillStartIndex;

            if (side == 0) {
                // Starts the first thin pill one spacing plus half a thin pill to the right of
                // centre, matching the 10 pills at 2 x spacing onwards on the other sides.
                xPos = centerX + pillSquareSpacing + mDimens.mRVComplicationPillThinStrokeWidth * 0.5f;
                degrees = 0f;
                pillStartIndex = 5;
                pillEndIndex = 10;
            } else if (side == 4) {
                pillStartIndex = 0;
                pillEndIndex = 5;
                xPos = pillSquareSpacing * 2;
                degrees = 0f;
            } else {
                degrees += 90f;
                pillStartIndex = 0;
                pillEndIndex = 10;
                xPos = pillSquareSpacing * 2;
            }

            for (int pill = pillStartIndex; pill < pillEndIndex; pill++) {
                float dotWidth = getPillWidthForPillIndex(pill);
                Paint paint = getPillPaintForPillIndex(pill);

                canvas.save();
                canvas.rotate(degrees, centerX, centerY);

                float halfDotWidth = dotWidth * 0.5f;
                // Accumulating 0.025 forty times in float drifts. Rounding through the
                // three-decimal formatter keeps each step at exact values such as 0.125 or 1.000,
                // so comparisons against animatedProgress happen at the intended boundaries.
                float dotProgress = Float.parseFloat(mNumberFormat.format(drawnPillProgress + 0.025f)); //2.5f gives us the step size as a percentage

                if (!drewThe100Location && dotProgress > animatedProgress) {
                    setPillColors(watchMode, isLargeImagePresent);
                    drewThe100Location = true;
                }

                canvas.save();
                canvas.rotate(45, xPos, mDimens.mRVComplicationPillMargin);
                mPillRoundedRect.set(xPos - halfDotWidth, mDimens.mRVComplicationPillMargin - mDimens.mRVComplicationPillHeight * 0.5f, xPos + halfDotWidth, mDimens.mRVComplicationPillMargin + mDimens.mRVComplicationPillHeight * 0.5f);
                if (isLargeImagePresent && watchMode == WatchMode.INTERACTIVE) {
                    setPillStrokeWhenBgPresentRect(mPillRoundedRect);
                    canvas.drawRoundRect(mPillStrokeWhenBgPresentRoundedRect,
                            halfDotWidth + mDimens.mRVComplicationPillAmbientStrokeWidth * 0.5f,
                            halfDotWidth + mDimens.mRVComplicationPillAmbientStrokeWidth * 0.5f,
                            mRVPillThinStrokePaintWhenBgPresent);
                }
                if (watchMode != WatchMode.INTERACTIVE && !drewThe100Location) {
                    canvas.drawRoundRect(mPillRoundedRect, halfDotWidth, halfDotWidth, mRVPillAmbientPaint);
                } else {
                    canvas.drawRoundRect(mPillRoundedRect, halfDotWidth, halfDotWidth, paint);
                }
                canvas.restore();
                // Advances along the current side; each side resets xPos at its start.
                xPos += pillSquareSpacing;
                canvas.restore();

                drawnPillProgress = dotProgress;
            }
        }

        //handle mid-rotation edge case
        if (progress > 1 && animatedProgress >= 1) {
            drawBigFancyProgressRingSquareEdgeCase(canvas, watchMode, centerX, centerY, progress, pillSquareSpacing);
        }

        canvas.restore();
    }

    /**
     * Converts the remainder of overflowing progress into a side, a pill slot and a paint, then
     * draws one white marker pill there (outline in ambient mode). Its rotations are not restored
     * here; the caller's restore undoes them. Remainders below 0.025 draw nothing.
     */
    private void drawBigFancyProgressRingSquareEdgeCase(Canvas canvas, WatchMode watchMode, float centerX, float centerY,
                                                        float progress, float pillSquareSpacing) {
        float degrees = 0f;
        float halfDotWidth;
        Paint paint;
        // Rounding through the formatter keeps the band thresholds below from being missed by
        // float error.
        float currentProgressNormalized = Float.parseFloat(mNumberFormat.format(progress % 1f));
        float xPos;
        if (currentProgressNormalized >= 0.90f && currentProgressNormalized <= 1.00f) {
            //right side of bottom corner
            int currentIndex = (int) (currentProgressNormalized / 0.025f) - 35;
            xPos = pillSquareSpacing * 2 + (currentIndex - 1) * pillSquareSpacing;
            degrees = 0f;
            halfDotWidth = mDimens.mRVComplicationPillThickStrokeWidth * 0.5f;
            paint = mRVPillThickPaint;
        } else if (currentProgressNormalized >= 0.65f) {
            //left side of right corner
            int currentIndex = (int) (currentProgressNormalized / 0.025f) - 25;
            xPos = pillSquareSpacing * 2 + (currentIndex - 1) * pillSquareSpacing;
            degrees = 270f;
            halfDotWidth = getPillWidthForPillIndex(currentIndex - 1) * 0.5f;
            paint = getPillPaintForPillIndex(currentIndex - 1);
        } else if (currentProgressNormalized >= 0.40f) {
            //left side of top corner
            int currentIndex = (int) (currentProgressNormalized / 0.025f) - 15;
            xPos = pillSquareSpacing * 2 + (currentIndex - 1) * pillSquareSpacing;
            degrees = 180f;
            halfDotWidth = getPillWidthForPillIndex(currentIndex - 1) * 0.5f;
            paint = getPillPaintForPillIndex(currentIndex - 1);
        } else if (currentProgressNormalized >= 0.15f) {
            //right side of left corner
            int currentIndex = (int) (currentProgressNormalized / 0.025f) - 5;
            xPos = pillSquareSpacing * 2 + (currentIndex - 1) * pillSquareSpacing;
            degrees = 90f;
            halfDotWidth = getPillWidthForPillIndex(currentIndex - 1) * 0.5f;
            paint = getPillPaintForPillIndex(currentIndex - 1);
        } else if (currentProgressNormalized >= 0.025f) {
            //right side of bottom corner, again
            int currentIndex = (int) (currentProgressNormalized / 0.025f) - 1;
            // degrees stays 0 from its initialiser, so this lands on the top side to the right of
            // centre. For a remainder of 0.06, 2.4 truncates to 2 and subtracting 1 gives index 1,
            // the second pill after the first thin one.
            xPos = centerX + mDimens.mRVComplicationPillThinStrokeWidth * 0.5f + pillSquareSpacing + (currentIndex - 1 + 1) * pillSquareSpacing;
            halfDotWidth = mDimens.mRVComplicationPillThinStrokeWidth * 0.5f;
            paint = mRVPillThinPaint;
        } else {
            return;
        }

        canvas.rotate(degrees, centerX, centerY);
        canvas.rotate(45, xPos, mDimens.mRVComplicationPillMargin);
        mPillRoundedRect.set(xPos - halfDotWidth, mDimens.mRVComplicationPillMargin - mDimens.mRVComplicationPillHeight * 0.5f, xPos + halfDotWidth, mDimens.mRVComplicationPillMargin + mDimens.mRVComplicationPillHeight * 0.5f);
        if (watchMode == WatchMode.INTERACTIVE) {
            int currentColor = paint.getColor();
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(mPillRoundedRect, halfDotWidth, halfDotWidth, paint);
            paint.setColor(currentColor);
        } else {
            canvas.drawRoundRect(mPillRoundedRect, halfDotWidth, halfDotWidth, mRVPillAmbientPaint);
        }
    }

    /**
     * Indices 0..4 are the thick half of a side and 5..9 the thin half; the square ring and its
     * edge case both rely on this split.
     */
    private float getPillWidthForPillIndex(int pillIndex) {
        if (pillIndex < 5) {
            return mDimens.mRVComplicationPillThickStrokeWidth;
        } else {
            return mDimens.mRVComplicationPillThinStrokeWidth;
        }
    }

    private Paint getPillPaintForPillIndex(int pillIndex) {
        if (pillIndex < 5) {
            return mRVPillThickPaint;
        } else {
            return mRVPillThinPaint;
        }
    }

    /**
     * Grows the pill rect by half the outline stroke on each side, so the stroke's inner edge
     * meets the pill's edge.
     */
    private void setPillStrokeWhenBgPresentRect(RectF pillRect) {
        mPillStrokeWhenBgPresentRoundedRect.set(
                pillRect.left - mDimens.mRVComplicationPillAmbientStrokeWidth * 0.5f,
                pillRect.top - mDimens.mRVComplicationPillAmbientStrokeWidth * 0.5f,
                pillRect.right + mDimens.mRVComplicationPillAmbientStrokeWidth * 0.5f,
                pillRect.bottom + mDimens.mRVComplicationPillAmbientStrokeWidth * 0.5f
        );
    }

    @Override protected void animateTap(Point tapPoint, Runnable startAnimationRunnable, Runnable stopAnimationRunnable) {
        // The ripple radius is half the side-complication canvas height.
        animateTap(mTapBitmap, mRenderer, tapPoint, mDimens.mComplicationCanvasHeight * 0.5f, startAnimationRunnable, stopAnimationRunnable);
    }

    boolean intersectsComplication(int complicationId, Point tapPoint) {
        // A tap counts as hitting the complication when it falls within half of
        // mComplicationCanvasHorizontalOffset of the centre. An offset of 80 px, for example,
        // gives a 40 px radius.
        return WatchFaceUtils.distance(tapPoint, getComplicationCenter(complicationId)) < (mDimens.mComplicationCanvasHorizontalOffset * 0.5f);
    }

    /**
     * Returns the shared mCenterPoint, so each call overwrites the point from the previous one. An
     * unknown id returns whatever the last call left in it.
     */
    Point getComplicationCenter(int complicationId) {
        switch (complicationId) {
            case 1:
                // Chin devices measure up from the top of the inset. For example, an inset of 30
                // plus a chin centre of 50 places the centre 80 px above the bottom edge. The
                // float is truncated to int.
                int offset = mBottomInset > 0f ?
                        (int) (mBottomInset + mDimens.mComplicationRVCenterYChinDevice) :
                        (int) mDimens.mComplicationRVCenterY;
                mCenterPoint.set(mFaceRect.centerX(), mFaceRect.height() - offset);
                break;

            case 2:
                mCenterPoint.set(mDimens.mComplicationCanvasHorizontalOffset, mFaceRect.centerY());
                break;

            case 3:
                mCenterPoint.set(mFaceRect.width() - mDimens.mComplicationCanvasHorizontalOffset, mFaceRect.centerY());
                break;
        }

        return mCenterPoint;
    }
}
