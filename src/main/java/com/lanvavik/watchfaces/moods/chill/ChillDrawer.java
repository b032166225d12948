package com.lanvavik.watchfaces.moods.chill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.icu.text.SimpleDateFormat;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.rendering.TextRenderer;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.lanvavik.clockwise.common.util.TimeUtil;
import com.lanvavik.watchfaces.common.gl.GLBitmapObject;
import com.lanvavik.watchfaces.common.gl.GLBitmapRenderer;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationModel;
import com.lanvavik.watchfaces.moods.R;
import com.lanvavik.watchfaces.moods.common.Drawer;
import com.lanvavik.watchfaces.moods.common.RangedValueUtil;
import com.lanvavik.watchfaces.moods.common.WatchFaceUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Generic Drawer subclass: the type parameter gives mDimens its ChillDimens type, and the base
 * class supplies mContext, mRenderer and mFaceRect along with the notification-indicator and
 * tap-animation helpers called below.
 */
class ChillDrawer extends Drawer<ChillDimens> {

    // Complication ids
    private static final int COMPLICATION_TOP = 1;
    private static final int COMPLICATION_BOTTOM = 2;

    // Colors
    private static final int TITLE_AND_ICON_COLOR = 0xFFC6C6C6;
    private static final int BACKGROUND_CIRCLE_COLOR = 0xFF171718;
    /**
     * Ranged-value track colours. The interactive one is paired with mCompRVBorderStrokeWidth and
     * the ambient one with mCompRVBorderStrokeWidthAmbient in drawRangeValueComplication.
     */
    private static final int RV_BORDER_COLOR = 0x33FFFFFF;
    private static final int RV_BORDER_COLOR_AMBIENT = 0x26FFFFFF;

    // General Format
    private SimpleDateFormat m12HourDateFormat = new SimpleDateFormat("hh", Locale.getDefault()); // Leading zero
    private SimpleDateFormat m24HourDateFormat = new SimpleDateFormat("HH", Locale.getDefault()); // Leading zero
    private SimpleDateFormat mMinuteDateFormat = new SimpleDateFormat("mm", Locale.getDefault()); // Leading zero

    // Paint
    private final Paint mDigitalTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws the white time text into the overlap mask and is then switched to SRC_IN with a black
     * colour filter for the hand pass. checkDigitalTimeOverlap resets both to null at the start of
     * each interactive pass so the next text draw is not masked.
     */
    private final Paint mDigitalTimeHandOverlapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * Xfermode and colour filter change within a single checkHandsOverlap call: first plain for
     * the hour hand, then SRC_IN for the minute hand.
     */
    private final Paint mHandsOverlapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    /**
     * Colour and alpha differ per branch in drawBackground, and values from earlier calls persist
     * on this shared paint.
     */
    private final Paint mBackgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    private final Paint mCompOuterCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The colour filter set in setPaints removes all saturation, so photo-style small images are
     * drawn in greyscale.
     */
    private final Paint mSmallImagePhotoCompPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    /**
     * Anti-aliasing is switched off in low-bit mode by drawHands and drawLongTextComplication
     * before each use.
     */
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    // Batch 1 Paint
    private final TextPaint mShortTextRVTitleAndNoDataPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mShortTextRVValuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stroke paint for the ranged-value track and progress arcs. Its shader is attached only for
     * the sweep shown when progress is outside 0..1, and is set back to null before and after that
     * use.
     */
    private final Paint mRVBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Only sets the base size and colour for long text. The typeface and colour of each part come
     * from the spans added in drawLongTextComplication.
     */
    private final TextPaint mLongTextCompPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    // Tools | Helpers
    private final TextRenderer mTextRenderer = new TextRenderer();

    // Rects
    private final Rect mDigitalTimeTextBounds = new Rect();
    /**
     * Local layout box handed to mTextRenderer.draw after the canvas has been translated to the
     * box's top-left corner.
     */
    private final Rect mTextRendererBounds = new Rect();

    // Points
    private final Point mComplicationCenterPoint = new Point();

    // String Builders
    private final SpannableStringBuilder mLongTextSpannableStringBuilder = new SpannableStringBuilder();

    // Bitmaps
    private GLBitmapObject mBackgroundBitmap;
    private GLBitmapObject mHourHandBitmap;
    private GLBitmapObject mMinuteHandBitmap;
    private GLBitmapObject mDigitalTimeTopBitmap;
    private GLBitmapObject mDigitalTimeMiddleBitmap;
    private GLBitmapObject mHandsOverlapBitmap;
    private GLBitmapObject mDigitalTimeOverlapBitmap;
    private GLBitmapObject mUnreadNotificationIconBitmap;
    private GLBitmapObject mTopCompBitmap;
    private GLBitmapObject mBottomCompBitmap;
    private GLBitmapObject mTapBitmap;

    // Canvasses
    private Bitmap mOverlapBitmap;
    private Canvas mOverlapCanvas; // For checkDigitalTimeOverlap

    // Date
    private final Date mDate = new Date();

    // Typefaces
    private final Typeface mInterstateRegularTypeface;
    private final Typeface mInterstateLightTypeface;
    private final Typeface mInterstateBoldTypeface;

    // ForegroundColor Spans
    private final ForegroundColorSpan mLongTextTitleForegroundColorSpan;
    private final ForegroundColorSpan mLongTextValueForegroundColorSpan;

    /**
     * super runs first so mContext is available for the asset loads below.
     */
    ChillDrawer(Context context, GLBitmapRenderer renderer, Rect faceRect) {
        super(context, renderer, faceRect);

        // Typefaces
        mInterstateRegularTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Interstate-Regular.otf");
        // A missing or unreadable asset makes Typeface.createFromAsset throw, so the drawer cannot
        // be built without all three fonts.
        mInterstateLightTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Interstate-Light.otf");
        mInterstateBoldTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Interstate-Bold.otf");

        // ForegroundColorSpans
        mLongTextTitleForegroundColorSpan = new ForegroundColorSpan(TITLE_AND_ICON_COLOR);
        mLongTextValueForegroundColorSpan = new ForegroundColorSpan(Color.WHITE);
    }

    @Override
    public ChillDimens getDimens(Rect faceRect) {
        return new ChillDimens(faceRect);
    }

    /**
     * Requires mDimens to be ready, since the hand, middle-time and tap sizes come from it. The
     * strip, overlap and complication bitmaps are full face width and half its height, so a
     * 400×400 face gives 400×200 bitmaps. The tap bitmap is the tap diameter plus 4 px, so a 30 px
     * radius gives 64×64 and leaves room for the ripple's antialiased edge.
     */
    void createBitmaps() {
        mBackgroundBitmap = mRenderer.createBitmapObject(mFaceRect.width(), mFaceRect.height(), 1);
        mHourHandBitmap = mRenderer.createBitmapObject(mDimens.mHourHandWidth, mDimens.mHourHandHeight, 2);
        mMinuteHandBitmap = mRenderer.createBitmapObject(mDimens.mMinuteHandWidth, mDimens.mMinuteHandHeight, 3);
        mDigitalTimeTopBitmap = mRenderer.createBitmapObject(mFaceRect.width(), mFaceRect.height() / 2, 4);
        mDigitalTimeMiddleBitmap = mRenderer.createBitmapObject(mDimens.mDigitalTimeWidthHeight, mDimens.mDigitalTimeWidthHeight, 5);
        mHandsOverlapBitmap = mRenderer.createBitmapObject(mFaceRect.width(), mFaceRect.height(), 6);
        mDigitalTimeOverlapBitmap = mRenderer.createBitmapObject(mFaceRect.width(), mFaceRect.height() / 2, 7);
        mTapBitmap = mRenderer.createBitmapObject((int) (mDimens.mTapRadius * 2 + 4), (int) (mDimens.mTapRadius * 2 + 4), 8);
        // The tap bitmap is cleared and invalidated at once, so nothing appears before the first
        // tap animation draws into it.
        mTapBitmap.clear();
        mRenderer.invalidateBitmapObject(mTapBitmap);
        mTopCompBitmap = mRenderer.createBitmapObject(mFaceRect.width(), mFaceRect.height() / 2, 9);
        mBottomCompBitmap = mRenderer.createBitmapObject(mFaceRect.width(), mFaceRect.height() / 2, 10);

        // Created through the base-class helper with id 11; positionBitmaps places it and
        // drawUnreadNotificationIcon paints it.
        mUnreadNotificationIconBitmap = createNotificationIndicatorBitmap(11);

        // ARGB_8888 is needed because the hand mask depends on per-pixel alpha: SRC_IN keeps only
        // the pixels where this bitmap is non-transparent.
        mOverlapBitmap = Bitmap.createBitmap(mFaceRect.width(), mFaceRect.height(), Bitmap.Config.ARGB_8888);
        mOverlapCanvas = new Canvas(mOverlapBitmap);
    }

    /**
     * The coordinates act as bitmap centres in face space. The half-height bitmaps are centred at
     * h/4 and 3h/4, so on a 400 px face the top strip and top complication cover y 0 to 200 and
     * the bottom complication covers 200 to 400. The minute hand and background are not placed
     * here; updateHandPositions places both hands each time it runs.
     */
    void positionBitmaps() {
        mHourHandBitmap.transformTo(0, 1.0f, 1.0f, mFaceRect.centerX(), mFaceRect.centerY() - mDimens.mHourHandHeight);
        mDigitalTimeTopBitmap.transformTo(0, 1.0f, 1.0f, mFaceRect.centerX(), mFaceRect.centerY() - mDigitalTimeTopBitmap.getBitmapHeight() / 2);
        mDigitalTimeMiddleBitmap.transformTo(0, 1.0f, 1.0f, mFaceRect.centerX(), mFaceRect.centerY() + mDimens.mDigitalTimeMiddleYOffset);
        mDigitalTimeOverlapBitmap.transformTo(0, 1.0f, 1.0f, mFaceRect.centerX(), mFaceRect.centerY() - mDigitalTimeOverlapBitmap.getBitmapHeight() / 2);

        // The top half's centre is (w/2, h/4) and the bottom half's is (w/2, 3h/4). For example,
        // on a 400×400 face they are (200,100) and (200,300).
        mTopCompBitmap.transformTo(0, 1.0f, 1.0f, mFaceRect.width() / 2, mFaceRect.height() / 4);
        mBottomCompBitmap.transformTo(0, 1.0f, 1.0f, mFaceRect.width() / 2, mFaceRect.height() * 3 / 4);

        positionNotificationIndicator(mUnreadNotificationIconBitmap, mDimens.mNotificationIndicatorBottomMargin);
    }

    /**
     * Clears pixels only, including the off-renderer overlap scratch bitmap.
     * invalidateBitmapObject is not called here, and the notification indicator is left as it is.
     */
    void clearBitmaps() {
        mBackgroundBitmap.clear();
        mHourHandBitmap.clear();
        mMinuteHandBitmap.clear();
        mDigitalTimeTopBitmap.clear();
        mDigitalTimeMiddleBitmap.clear();
        mHandsOverlapBitmap.clear();
        mDigitalTimeOverlapBitmap.clear();
        mOverlapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mTopCompBitmap.clear();
        mBottomCompBitmap.clear();
        mTapBitmap.clear();
    }

    /**
     * Releases each renderer bitmap, including the notification indicator. mOverlapBitmap is an
     * ordinary Bitmap and is not handled here.
     */
    void destroyBitmaps() {
        mBackgroundBitmap.onDestroy();
        mHourHandBitmap.onDestroy();
        mMinuteHandBitmap.onDestroy();
        mDigitalTimeTopBitmap.onDestroy();
        mDigitalTimeMiddleBitmap.onDestroy();
        mHandsOverlapBitmap.onDestroy();
        mDigitalTimeOverlapBitmap.onDestroy();
        mUnreadNotificationIconBitmap.onDestroy();
        mTopCompBitmap.onDestroy();
        mBottomCompBitmap.onDestroy();
        mTapBitmap.onDestroy();
    }

    /**
     * Sets only the attributes that stay fixed between frames and depend on mDimens or the
     * typefaces. Anything that changes with mode or layout is set inside the draw methods.
     */
    void setPaints() {
        // Digital Time Paint
        mDigitalTimePaint.setTypeface(mInterstateBoldTypeface);
        mDigitalTimePaint.setTextAlign(Paint.Align.CENTER);
        mDigitalTimePaint.setStrokeWidth(mDimens.mDigitalTimeStrokeWidth);

        // Digital Time Hand Overlap Paint
        mDigitalTimeHandOverlapPaint.setTypeface(mInterstateBoldTypeface);
        mDigitalTimeHandOverlapPaint.setTextAlign(Paint.Align.CENTER);
        // Only the alpha of this white text matters, because checkDigitalTimeOverlap later keeps
        // just the hand pixels that fall on it and recolours them black.
        mDigitalTimeHandOverlapPaint.setColor(Color.WHITE); // Default
        mDigitalTimeHandOverlapPaint.setStrokeWidth(mDimens.mDigitalTimeStrokeWidth);
        mDigitalTimeHandOverlapPaint.setStyle(Paint.Style.FILL);
        // Same size drawDigitalTime uses for the single-line time outside low-bit mode, so the
        // mask's text sits exactly on the visible digits.
        mDigitalTimeHandOverlapPaint.setTextSize(mDimens.mDigitalTimeTextSizeBig);

        // Hands Overlap Paint
        // Set xfermode and colorFilter in checkHandsOverlap method

        // Background Paint
        // Set color in drawBackground

        // Comp Outer Circle Paint
        mCompOuterCirclePaint.setColor(0x65000000);

        // Small Image Photo Comp Paint
        ColorMatrix colorMatrix = new ColorMatrix();
        // Note: 0 == Grayscale | 1 == Saturation | Greater than 1 == Increased Saturation
        colorMatrix.setSaturation(0.0f);
        // Saturation 0 maps each pixel to its luminance, turning colour photos into grey tones.
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        mSmallImagePhotoCompPaint.setColorFilter(colorMatrixColorFilter);

        // Bitmap Paint
        // Default paint configuration OK

        // Batch 1 Paint
        // Shared (Short Text Batch | Range Value Batch)
        mShortTextRVTitleAndNoDataPaint.setTypeface(mInterstateLightTypeface);
        mShortTextRVTitleAndNoDataPaint.setColor(TITLE_AND_ICON_COLOR);
        mShortTextRVTitleAndNoDataPaint.setTextSize(mDimens.mComplicationShortTextTitleSize);

        // Short Text RV
        mShortTextRVValuePaint.setTypeface(mInterstateRegularTypeface);
        mShortTextRVValuePaint.setColor(Color.WHITE);
        mShortTextRVValuePaint.setTextSize(mDimens.mComplicationShortTextValueSize);

        // Range Value
        mRVBorderPaint.setStyle(Paint.Style.STROKE);
        mRVBorderPaint.setStrokeCap(Paint.Cap.ROUND);

        // Long Text Comp Paint
        mLongTextCompPaint.setColor(Color.WHITE);
        mLongTextCompPaint.setTextSize(mDimens.mCompLongTextValueSize);
    }

    /**
     * Outside interactive mode the bitmap is only cleared, leaving the face transparent. In
     * interactive mode a square screen first gets a white fill, then a dark disc inset by
     * mOuterCircleThickness (face width 400 and thickness 10 give radius 190). One extra layer
     * follows: the complication's large image at 60 %, a tinted disc at 80 %, or a decoded
     * resource image at 60 %. When a background complication model exists but cannot render, no
     * extra layer is drawn and the colour or resource path is not tried.
     */
    void drawBackground(final ChillBackground background, final WatchMode watchMode, final WatchShape watchShape) {
        Canvas canvas = mBackgroundBitmap.getCanvas();
        // With no canvas the method returns before invalidating, so the renderer keeps the
        // previous background.
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (watchMode == WatchMode.INTERACTIVE) {
            if (watchShape == WatchShape.SQUARE) {
                canvas.drawColor(Color.WHITE);
            }

            // Draw background circle
            mBackgroundPaint.setAlpha(255);
            mBackgroundPaint.setColor(BACKGROUND_CIRCLE_COLOR);
            canvas.drawCircle(mFaceRect.centerX(), mFaceRect.centerY(), mFaceRect.width() * 0.5f - mDimens.mOuterCircleThickness, mBackgroundPaint);

            ComplicationModel backgroundRVComplicationModel = background.getComplicationModel();
            if (backgroundRVComplicationModel != null) {
                Bitmap bgBitmap = backgroundRVComplicationModel.getLargeImage();
                // Drawing needs both a model that says it should render and an actual large image.
                boolean isValidBackgroundComplicationData = backgroundRVComplicationModel.shouldRenderData() && bgBitmap != null;
                if (isValidBackgroundComplicationData) {
                    // getCircularBitmap returns a separate bitmap that is recycled right after
                    // drawing. The model's own large image is left untouched.
                    Bitmap circularBitmap = WatchFaceUtils.getCircularBitmap(bgBitmap);
                    mBackgroundPaint.setAlpha(153); // 60% Alpha - 100% opaque == 255
                    canvas.drawBitmap(circularBitmap, null, mDimens.mBackgroundBitmapRect, mBackgroundPaint);
                    circularBitmap.recycle();
                }
            } else if (background.isBackgroundAColor()) {
                mBackgroundPaint.setColor(background.getBackgroundColor());
                // Set after setColor, which would otherwise overwrite it. 204 of 255 is the 80 %
                // noted.
                mBackgroundPaint.setAlpha(204); // 80% Alpha - 100% opaque == 255
                canvas.drawCircle(mFaceRect.centerX(), mFaceRect.centerY(), mFaceRect.width() * 0.5f - mDimens.mOuterCircleThickness, mBackgroundPaint);
            } else {
                // decodeResource returns null when the resource cannot be decoded; that case
                // leaves only the dark disc.
                Bitmap bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), background.getBackgroundResId());
                if (bgBitmap != null) {
                    Bitmap circularBitmap = WatchFaceUtils.getCircularBitmap(bgBitmap);

                    mBackgroundPaint.setAlpha(153); // 60% Alpha - 100% opaque == 255
                    canvas.drawBitmap(circularBitmap, null, mDimens.mBackgroundBitmapRect, mBackgroundPaint);

                    circularBitmap.recycle();
                }
            }
        }
        // Runs in every mode, so an ambient background that was only cleared also reaches the
        // renderer.
        mRenderer.invalidateBitmapObject(mBackgroundBitmap);
    }

    /**
     * Digits are redrawn before the hands are repositioned so that the overlap mask built in
     * updateHandPositions uses the new hour format.
     */
    void timeFormatChanged(final boolean splitTime, final boolean showDigitalTime, final ChillBackground background,
                           final WatchMode watchMode, final WatchFaceTime watchFaceTime, final boolean isTwentyFourHour) {
        drawDigitalTime(splitTime, showDigitalTime, watchMode, watchFaceTime, isTwentyFourHour);
        updateHandPositions(splitTime, showDigitalTime, background, watchMode, watchFaceTime, isTwentyFourHour);
    }

    /**
     * Rebuilt so that each format picks up the current default time zone and locale.
     */
    void timeZoneChanged() {
        m12HourDateFormat = new SimpleDateFormat("hh", Locale.getDefault());
        m24HourDateFormat = new SimpleDateFormat("HH", Locale.getDefault());
        mMinuteDateFormat = new SimpleDateFormat("mm", Locale.getDefault());
    }

    /**
     * Also clears the scratch hand bitmap so a stale mask cannot be reused. All three visible time
     * layers are invalidated so they disappear on the next frame.
     */
    void clearTime() {
        mDigitalTimeTopBitmap.clear();
        mDigitalTimeMiddleBitmap.clear();
        mDigitalTimeOverlapBitmap.clear();

        mOverlapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        mRenderer.invalidateBitmapObject(mDigitalTimeTopBitmap);
        mRenderer.invalidateBitmapObject(mDigitalTimeMiddleBitmap);
        mRenderer.invalidateBitmapObject(mDigitalTimeOverlapBitmap);
    }

    /**
     * Split mode draws the hour above and the minute below the centre of the middle square and
     * shows only that bitmap. Otherwise "hh:mm" is drawn at a fixed position in the top strip and
     * only the strip is shown. When showDigitalTime is false both bitmaps end up empty but keep
     * their visibility. If either canvas is null the method returns without invalidating.
     */
    void drawDigitalTime(final boolean splitTime, final boolean showDigitalTime, final WatchMode watchMode,
                         final WatchFaceTime watchFaceTime, final boolean isTwentyFourHour) {
        mDigitalTimeTopBitmap.clear();
        mDigitalTimeMiddleBitmap.clear();

        Canvas digitalTimeTopCanvas = mDigitalTimeTopBitmap.getCanvas();
        Canvas digitalTimeMiddleCanvas = mDigitalTimeMiddleBitmap.getCanvas();

        if (digitalTimeTopCanvas == null || digitalTimeMiddleCanvas == null) {
            return;
        }

        digitalTimeTopCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        digitalTimeMiddleCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (showDigitalTime) {
            // Low-bit ambient screens get hard-edged glyphs, with no antialiased grey pixels.
            mDigitalTimePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));

            // The argument false is passed straight to WatchFaceTime.toMillis.
            mDate.setTime(watchFaceTime.toMillis(false));
            String hour = (isTwentyFourHour) ? m24HourDateFormat.format(mDate) : m12HourDateFormat.format(mDate);
            String minute = mMinuteDateFormat.format(mDate);

            if (splitTime) {
                mDigitalTimePaint.setColor(Color.WHITE);

                // In ambient split mode the digits are drawn as white outlines only, so few pixels
                // are lit.
                if (watchMode == WatchMode.INTERACTIVE) {
                    mDigitalTimePaint.setStyle(Paint.Style.FILL);
                } else {
                    mDigitalTimePaint.setStyle(Paint.Style.STROKE);
                }
                mDigitalTimeTopBitmap.setVisible(false);
                mDigitalTimeMiddleBitmap.setVisible(true);

                // Low-bit mode has its own size for the middle layout, separate from the one for
                // the top strip.
                float textSize = (WatchFaceUtils.isLowBitMode(watchMode)) ? mDimens.mDigitalTimeTextSizeSmallLowBitMiddle : mDimens.mDigitalTimeTextSizeSmall;
                mDigitalTimePaint.setTextSize(textSize);

                // Hour, above the center
                mDigitalTimePaint.getTextBounds(hour, 0, hour.length(), mDigitalTimeTextBounds);
                // drawText takes a baseline y. For a 200 px square, a 40 px-tall hour and 5 px
                // spacing, the hour baseline is 100 − 20 − 5 = 75, so the glyphs sit at about
                // 35–75, above the centre.
                digitalTimeMiddleCanvas.drawText(hour,
                        mDimens.mDigitalTimeWidthHeight * 0.5f,
                        mDimens.mDigitalTimeWidthHeight * 0.5f - mDigitalTimeTextBounds.height() * 0.5f - mDimens.mDigitalTimeHourMinuteSpacing, mDigitalTimePaint);

                // Minute, below the center
                mDigitalTimePaint.getTextBounds(minute, 0, minute.length(), mDigitalTimeTextBounds);
                // Same example: the minute baseline is 100 + 20 + 5 = 125, so it sits at about
                // 85–125 and leaves a 10 px gap around the centre.
                digitalTimeMiddleCanvas.drawText(minute,
                        mDimens.mDigitalTimeWidthHeight * 0.5f,
                        mDimens.mDigitalTimeWidthHeight * 0.5f + mDigitalTimeTextBounds.height() * 0.5f + mDimens.mDigitalTimeHourMinuteSpacing, mDigitalTimePaint);
            } else {
                // Ambient mode first fills the glyphs black so that hands behind them are hidden,
                // then outlines them in white below.
                mDigitalTimePaint.setStyle(Paint.Style.FILL);
                if (watchMode == WatchMode.INTERACTIVE) {
                    mDigitalTimePaint.setColor(Color.WHITE);
                } else {
                    mDigitalTimePaint.setColor(Color.BLACK);
                }
                mDigitalTimeTopBitmap.setVisible(true);
                mDigitalTimeMiddleBitmap.setVisible(false);

                // Smaller text size in low-bit mode
                float textSize = (WatchFaceUtils.isLowBitMode(watchMode)) ? mDimens.mDigitalTimeTextSizeSmallLowBitTop : mDimens.mDigitalTimeTextSizeBig;
                mDigitalTimePaint.setTextSize(textSize);

                digitalTimeTopCanvas.drawText(hour + ":" + minute, mDimens.mDigitalTimeXPos, mDimens.mDigitalTimeYPos, mDigitalTimePaint);

                // Second pass over the same string at the same spot, drawing only a white stroke
                // around the black fill.
                if (watchMode != WatchMode.INTERACTIVE) {
                    // White outline over the black fill
                    mDigitalTimePaint.setStyle(Paint.Style.STROKE);
                    mDigitalTimePaint.setColor(Color.WHITE);

                    digitalTimeTopCanvas.drawText(hour + ":" + minute, mDimens.mDigitalTimeXPos, mDimens.mDigitalTimeYPos, mDigitalTimePaint);
                }
            }
        }

        // Both bitmaps are invalidated because either one may have just been hidden or emptied.
        mRenderer.invalidateBitmapObject(mDigitalTimeTopBitmap);
        mRenderer.invalidateBitmapObject(mDigitalTimeMiddleBitmap);
    }

    void updateHandPositions(final boolean splitTime, final boolean showDigitalTimeOverlap, final ChillBackground background, final WatchMode watchMode,
                             final WatchFaceTime watchFaceTime, final boolean isTwentyFourHour) {

        // TimeUtil gives clockwise angles from 12 o'clock, measured in the same convention as the
        // 330/30 limits tested below.
        float hoursDegrees = TimeUtil.getHourDegrees(watchFaceTime);
        float minutesDegrees = TimeUtil.getMinuteDegrees(watchFaceTime);

        // Rotate the hour hand about the face center
        mHourHandBitmap.transformTo(hoursDegrees, 1.0f, 1.0f, mFaceRect.centerX(), mFaceRect.centerY(),
                mDimens.mHourHandWidth * 0.5f, -mDimens.mHourHandHeight * 0.5f);
        mMinuteHandBitmap.transformTo(minutesDegrees, 1.0f, 1.0f, mFaceRect.centerX(), mFaceRect.centerY()); // Rotate about center

        // In ambient mode with the time not split, dim the hands while either is near the 12 o'clock position.
        final boolean fadeOutHands = !splitTime && watchMode != WatchMode.INTERACTIVE &&
                (hoursDegrees >= 330 || hoursDegrees <= 30 || minutesDegrees >= 325 || minutesDegrees <= 35);

        if (fadeOutHands) {
            mHourHandBitmap.setAlpha(0.7f);
            mMinuteHandBitmap.setAlpha(0.7f);
        } else {
            mHourHandBitmap.setAlpha(1.0f);
            mMinuteHandBitmap.setAlpha(1.0f);
        }

        // Runs every time the hands move, because the tinted overlap region changes shape as the
        // angle between the hands changes.
        checkHandsOverlap(background.getOverlapColorResId(), watchMode, watchFaceTime);
        // The overlap bitmap is hidden when the digital time is off, and the mask is rebuilt only
        // when it is shown.
        mDigitalTimeOverlapBitmap.setVisible(showDigitalTimeOverlap);
        if (showDigitalTimeOverlap) {
            checkDigitalTimeOverlap(splitTime, watchMode, watchFaceTime, isTwentyFourHour);
        }
    }

    // End Time Methods

    void drawUnreadNotificationIcon(final int unreadNotificationCounted, final boolean showUnreadNotificationIconIfNoCount) {
        // Delegates to the base-class helper with white as the indicator colour.
        drawNotificationIndicator(mUnreadNotificationIconBitmap, unreadNotificationCounted, showUnreadNotificationIconIfNoCount, Color.WHITE);
    }

    /**
     * Picks one of three hand image sets: interactive, low-bit, or other ambient. Each image is
     * decoded, scaled into the hand rect and recycled immediately, so nothing is kept between
     * calls. The rotation is not applied here; updateHandPositions handles it through transformTo.
     */
    void drawHands(WatchMode watchMode) {
        Canvas hourCanvas = mHourHandBitmap.getCanvas();
        Canvas minuteCanvas = mMinuteHandBitmap.getCanvas();
        if (hourCanvas == null || minuteCanvas == null) {
            return;
        }
        hourCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        minuteCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Anti-aliasing is off in low-bit mode so the scaled hand edges keep to fully on or off
        // pixels.
        mBitmapPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));

        Bitmap hourBitmap;
        Bitmap minuteBitmap;
        if (watchMode == WatchMode.INTERACTIVE) {
            hourBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chill_hour_hand);
            minuteBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chill_minute_hand);
        } else if (WatchFaceUtils.isLowBitMode(watchMode)) {
            hourBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chill_hour_hand_low_bit);
            minuteBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chill_minute_hand_low_bit);
        } else {
            hourBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chill_hour_hand_ambient);
            minuteBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chill_minute_hand_ambient);
        }

        hourCanvas.drawBitmap(hourBitmap, null, mDimens.mHourHandRect, mBitmapPaint);
        hourBitmap.recycle();
        minuteCanvas.drawBitmap(minuteBitmap, null, mDimens.mMinuteHandRect, mBitmapPaint);
        minuteBitmap.recycle();

        mRenderer.invalidateBitmapObject(mHourHandBitmap);
        mRenderer.invalidateBitmapObject(mMinuteHandBitmap);
    }

    /**
     * Only in interactive mode, and only into a full-face bitmap. The hour hand is drawn rotated
     * about the face centre with a plain paint. The minute hand is then drawn with SRC_IN, so it
     * survives only where hour-hand pixels already exist. Its colour filter replaces its colour
     * with the overlap colour while keeping its alpha, which leaves the crossing area tinted. In
     * other modes the bitmap is simply cleared and invalidated.
     */
    private void checkHandsOverlap(final int overlapColorId, final WatchMode watchMode, final WatchFaceTime watchFaceTime) {
        Canvas handsOverlapCanvas = mHandsOverlapBitmap.getCanvas();
        if (handsOverlapCanvas == null) {
            return;
        }
        handsOverlapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (watchMode == WatchMode.INTERACTIVE) {
            // Both are reset because the second step of the previous call left SRC_IN on this
            // shared paint, which would otherwise clip the hour hand to nothing.
            mHandsOverlapPaint.setXfermode(null);
            mHandsOverlapPaint.setColorFilter(null);

            // save and restore keep the hour rotation from adding to the minute rotation below.
            handsOverlapCanvas.save();
            float hoursRotation = TimeUtil.getHourDegrees(watchFaceTime);
            handsOverlapCanvas.rotate(hoursRotation, mFaceRect.centerX(), mFaceRect.centerY());

            Bitmap hourBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chill_hour_hand);
            handsOverlapCanvas.drawBitmap(hourBitmap, null, mDimens.mOverlapHourHandDestRect, mHandsOverlapPaint);
            hourBitmap.recycle();
            handsOverlapCanvas.restore();

            // Only the part of the minute hand over the hour hand is drawn, tinted with the overlap color
            mHandsOverlapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // ContextCompat.getColor resolves the background's colour resource; an id that does
            // not exist throws Resources.NotFoundException.
            mHandsOverlapPaint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, overlapColorId), PorterDuff.Mode.SRC_IN));

            handsOverlapCanvas.save();
            float minutesRotation = TimeUtil.getMinuteDegrees(watchFaceTime);
            handsOverlapCanvas.rotate(minutesRotation, mFaceRect.centerX(), mFaceRect.centerY());

            Bitmap minuteBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chill_minute_hand);
            handsOverlapCanvas.drawBitmap(minuteBitmap, null, mDimens.mOverlapMinuteHandDestRect, mHandsOverlapPaint);
            minuteBitmap.recycle();
            handsOverlapCanvas.restore();
        }

        mRenderer.invalidateBitmapObject(mHandsOverlapBitmap);
    }

    /**
     * The scratch bitmap is cleared up front, even on the early return. The whole mask is built
     * only in interactive mode without split time, which is the only layout that uses the top
     * strip. The white time text goes into the strip, then the rotated hands are composited onto
     * it with SRC_IN and a black filter. The result is black hand pixels exactly where a hand
     * covers a digit.
     */
    private void checkDigitalTimeOverlap(final boolean isSplitTime, final WatchMode watchMode, final WatchFaceTime watchFaceTime, final boolean isTwentyFourHour) {
        mOverlapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Canvas digitalTimeOverlapCanvas = mDigitalTimeOverlapBitmap.getCanvas();
        if (digitalTimeOverlapCanvas == null) {
            return;
        }
        digitalTimeOverlapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (watchMode == WatchMode.INTERACTIVE && !isSplitTime) {
            mDate.setTime(watchFaceTime.toMillis(false));

            mDigitalTimeHandOverlapPaint.setXfermode(null);
            mDigitalTimeHandOverlapPaint.setColorFilter(null);

            mOverlapCanvas.save();
            // Uses the bitmaps that drawHands filled, so this mask follows whatever hand images
            // were last drawn.
            mOverlapCanvas.rotate(TimeUtil.getHourDegrees(watchFaceTime), mFaceRect.centerX(), mFaceRect.centerY());
            mOverlapCanvas.drawBitmap(mHourHandBitmap.getBitmap(), null, mDimens.mOverlapHourHandDestRect, mDigitalTimeHandOverlapPaint);
            mOverlapCanvas.restore();

            mOverlapCanvas.save();
            mOverlapCanvas.rotate(TimeUtil.getMinuteDegrees(watchFaceTime), mFaceRect.centerX(), mFaceRect.centerY());
            mOverlapCanvas.drawBitmap(mMinuteHandBitmap.getBitmap(), null, mDimens.mOverlapMinuteHandDestRect, mDigitalTimeHandOverlapPaint);
            mOverlapCanvas.restore();

            // Built the same way as the single-line string in drawDigitalTime, so the mask text
            // matches the visible text character for character.
            String digitalTimeString = ((isTwentyFourHour) ? m24HourDateFormat.format(mDate) : m12HourDateFormat.format(mDate)) + ":" + mMinuteDateFormat.format(mDate);
            digitalTimeOverlapCanvas.drawText(digitalTimeString, mDimens.mDigitalTimeXPos, mDimens.mDigitalTimeYPos, mDigitalTimeHandOverlapPaint);

            // Keep only the parts of the hands that cover the digital time, drawn in black
            mDigitalTimeHandOverlapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            mDigitalTimeHandOverlapPaint.setColorFilter(new PorterDuffColorFilter(0xff000000, PorterDuff.Mode.SRC_IN));
            // Drawn at (0,0) because the strip is centred at h/4 and covers the face's top half.
            // Face coordinates in mOverlapBitmap then line up with strip coordinates, and the
            // lower half of the hands falls outside the strip.
            digitalTimeOverlapCanvas.drawBitmap(mOverlapBitmap, 0, 0, mDigitalTimeHandOverlapPaint);
        }

        mRenderer.invalidateBitmapObject(mDigitalTimeOverlapBitmap);
    }

    void setTopComplicationActive(final boolean isTopComplicationActive) {
        // Only the visibility changes; the pixels are kept, so turning the complication back on
        // shows the last drawing again.
        mTopCompBitmap.setVisible(isTopComplicationActive);
        mRenderer.invalidateBitmapObject(mTopCompBitmap);
    }

    /**
     * Both halves are emptied and invalidated together.
     */
    void clearComplications() {
        mTopCompBitmap.clear();
        mBottomCompBitmap.clear();
        mRenderer.invalidateBitmapObject(mTopCompBitmap);
        mRenderer.invalidateBitmapObject(mBottomCompBitmap);
    }

    /**
     * Priority order is empty, then no-data, then typed data. The bitmap for the id is cleared
     * first; the typed path ignores that lookup and picks the top or bottom bitmap from the top
     * flag.
     */
    void drawComplication(final ComplicationModel complicationModel, final WatchMode watchMode) {
        if (complicationModel == null) {
            return;
        }

        boolean top = complicationModel.getComplicationId() == COMPLICATION_TOP;

        GLBitmapObject complicationBitmap = getCorrectBitmapObject(complicationModel.getComplicationId());
        if (complicationBitmap != null) {
            complicationBitmap.clear();
        }

        if (complicationModel.shouldRenderEmpty()) {
            drawEmptyComplication(complicationModel);
        } else if (complicationModel.shouldRenderNoData()) {
            drawNoDataComplication(complicationModel, watchMode);
        } else {
            drawComplicationForType(top, complicationModel, watchMode);
        }
    }

    private void drawEmptyComplication(final ComplicationModel complicationModel) {
        GLBitmapObject correctBitmapObject = getCorrectBitmapObject(complicationModel.getComplicationId());
        if (correctBitmapObject != null) {
            // Clears to transparent so the slot shows only the face beneath.
            correctBitmapObject.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mRenderer.invalidateBitmapObject(correctBitmapObject);
        }
    }

    /**
     * Draws the "- -" placeholder centred on the complication's outer circle. The centre is in
     * half-face bitmap coordinates. For the bottom it is measured up from the half's lower edge:
     * with a 400 px face, a bottom offset of 20 and a circle height of 120, y = 200 − 20 − 60 =
     * 120.
     */
    private void drawNoDataComplication(final ComplicationModel complicationModel, final WatchMode watchMode) {
        int complicationId = complicationModel.getComplicationId();
        GLBitmapObject correctBitmapObject = getCorrectBitmapObject(complicationId);
        if (correctBitmapObject == null) {
            return;
        }

        Canvas canvas = correctBitmapObject.getCanvas();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        mShortTextRVValuePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mShortTextRVTitleAndNoDataPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        // The ambient flag is set on the shared renderer before any text is drawn.
        mTextRenderer.setInAmbientMode(watchMode != WatchMode.INTERACTIVE);

        boolean top = (complicationId == COMPLICATION_TOP);
        RectF compOuterArcRect = mDimens.getComplicationBigOuterCircleRect(top);

        if (complicationId == COMPLICATION_TOP) {
            mComplicationCenterPoint.set(mFaceRect.centerX(),
                    mDimens.mBigComplicationOuterCircleTopYOffset + (int) (compOuterArcRect.height() / 2));
        } else { // Bottom
            mComplicationCenterPoint.set(mFaceRect.centerX(),
                    mFaceRect.height() / 2 - mDimens.mBigComplicationOuterCircleBottomYOffset - (int) (compOuterArcRect.height() / 2));
        }

        if (watchMode == WatchMode.INTERACTIVE) {
            // The disc backing appears only in interactive mode; ambient mode shows just the
            // dashes.
            canvas.drawArc(compOuterArcRect, -90, 360, false, mCompOuterCirclePaint);
        }

        mTextRendererBounds.set(0, 0, mDimens.mComplicationBigBackgroundCircleDiameter, mDimens.mComplicationBigBackgroundCircleDiameter);
        canvas.save();
        // Moves the origin to the top-left of a square as wide as the background circle's diameter
        // and centred on mComplicationCenterPoint, so the CENTER gravity puts the dashes on that
        // point.
        canvas.translate(mComplicationCenterPoint.x - mDimens.mComplicationBigBackgroundCircleDiameter * 0.5f, mComplicationCenterPoint.y - mDimens.mComplicationBigBackgroundCircleDiameter * 0.5f);

        mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
        mTextRenderer.setGravity(Gravity.CENTER);
        mTextRenderer.setPaint(mShortTextRVTitleAndNoDataPaint);

        mTextRenderer.setText("- -");
        mTextRenderer.draw(canvas, mTextRendererBounds);
        canvas.restore();

        mRenderer.invalidateBitmapObject(correctBitmapObject);
    }

    private void drawComplicationForType(final boolean top, final ComplicationModel complicationModel, final WatchMode watchMode) {
        // Short text, ranged value and long text call cacheAllText after drawing. No-permission
        // data uses the short-text layout without caching. Any other type draws nothing into the
        // slot, which drawComplication already cleared.
        int type = complicationModel.getData().getType();
        switch (type) {
            case ComplicationData.TYPE_SHORT_TEXT: {
                drawShortTextComplication(top, complicationModel, watchMode);
                complicationModel.cacheAllText(mContext);
                break;
            }

            case ComplicationData.TYPE_NO_PERMISSION: {
                drawShortTextComplication(top, complicationModel, watchMode);
                break;
            }

            case ComplicationData.TYPE_RANGED_VALUE: {
                drawRangeValueComplication(top, complicationModel, watchMode);
                complicationModel.cacheAllText(mContext);
                break;
            }

            case ComplicationData.TYPE_SMALL_IMAGE: {
                drawSmallImageComplication(top, complicationModel, watchMode);
                break;
            }

            case ComplicationData.TYPE_ICON: {
                drawIconComplication(top, complicationModel, watchMode);
                break;
            }

            case ComplicationData.TYPE_LONG_TEXT: {
                drawLongTextComplication(top, complicationModel, watchMode);
                complicationModel.cacheAllText(mContext);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Long-text layout: an optional rounded background (interactive only), then an optional
     * leading photo, small image or icon, then a title and value of up to two lines. xOffset is
     * where the text starts. With margin 8 and a 32 px image it becomes 8 + 32 + 8 = 48, and a 300
     * px background leaves a text width of 300 − 48 − 8 = 244. When the full title would need more
     * than one line at that width, the shorter truncated title is used instead.
     */
    private void drawLongTextComplication(final boolean top, final ComplicationModel complicationModel, final WatchMode watchMode) {
        GLBitmapObject complicationBitmap;
        if (top) {
            complicationBitmap = mTopCompBitmap;
        } else {
            complicationBitmap = mBottomCompBitmap;
        }

        Canvas canvas = complicationBitmap.getCanvas();
        if (canvas == null) {
            return;
        }

        Rect longTextCompBgRect = mDimens.getLongTextCompBgRect(top);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        mBitmapPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mLongTextCompPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mTextRenderer.setInAmbientMode(watchMode != WatchMode.INTERACTIVE);

        // The drawable is fetched on every call. If getDrawable returns null the background is
        // skipped and the text is still drawn.
        if (watchMode == WatchMode.INTERACTIVE) {
            // Draw long-text background
            Drawable longTextBackgroundDrawable = ContextCompat.getDrawable(mContext, R.drawable.chill_long_text_rounded_rect);
            if (longTextBackgroundDrawable != null) {
                longTextBackgroundDrawable.setBounds(longTextCompBgRect);
                longTextBackgroundDrawable.draw(canvas);
            }
        }

        String titleStringNow = complicationModel.getLongTitleNowForLongTextComp(mContext);
        String valueStringNow = complicationModel.getLongTextStringNow(mContext);

        Drawable iconDrawable = complicationModel.getIconDrawable(watchMode);
        Drawable smallImageDrawable = complicationModel.getSmallImageDrawable();

        // Horizontal start of the text, moved right past any image or icon
        float xOffset = mDimens.mCompLongTextMargin;

        // A small image takes precedence over the icon, so only one leading graphic is ever drawn.
        if (smallImageDrawable != null) {
            if (complicationModel.getData().getImageStyle() == ComplicationData.IMAGE_STYLE_PHOTO) {
                // The photo is drawn only in interactive mode, but xOffset still grows in ambient
                // mode so the text keeps the same place across modes.
                if (watchMode == WatchMode.INTERACTIVE) {
                    canvas.save();
                    canvas.translate(longTextCompBgRect.left + xOffset, longTextCompBgRect.centerY() - mDimens.mCompLongTextImageSize * 0.5f);
                    // getCircularSmallImage receives the target size for both sides, so the bitmap
                    // is drawn at (0,0) without further scaling.
                    canvas.drawBitmap(complicationModel.getCircularSmallImage(mDimens.mCompLongTextImageSize, mDimens.mCompLongTextImageSize), 0, 0, mBitmapPaint);
                    canvas.restore();
                }

                xOffset += mDimens.mCompLongTextImageSize + mDimens.mCompLongTextMargin;
            } else {
                if (watchMode == WatchMode.INTERACTIVE) {
                    canvas.save();
                    canvas.translate(longTextCompBgRect.left + xOffset, longTextCompBgRect.centerY() - mDimens.mComplicationLongTextIconSize * 0.5f);
                    smallImageDrawable.setBounds(0, 0, mDimens.mComplicationLongTextIconSize, mDimens.mComplicationLongTextIconSize);
                    smallImageDrawable.draw(canvas);
                    canvas.restore();
                }
                xOffset += mDimens.mComplicationLongTextIconSize + mDimens.mCompLongTextMargin;
            }
        } else if (iconDrawable != null) {
            // Unlike the small image, the icon is drawn in every mode, tinted with the title
            // colour.
            iconDrawable.setTint(TITLE_AND_ICON_COLOR);
            iconDrawable.setBounds(0, 0, mDimens.mComplicationLongTextIconSize, mDimens.mComplicationLongTextIconSize);
            canvas.save();
            canvas.translate(longTextCompBgRect.left + xOffset, longTextCompBgRect.centerY() - mDimens.mComplicationLongTextIconSize * 0.5f);
            iconDrawable.draw(canvas);
            canvas.restore();
            xOffset += mDimens.mComplicationLongTextIconSize + mDimens.mCompLongTextMargin;
        }

        // Removes both the text and any spans left from the previous draw of this shared builder.
        mLongTextSpannableStringBuilder.clear();
        mLongTextSpannableStringBuilder.clearSpans();
        if (titleStringNow != null) {
            SpannableString spannableString = new SpannableString(titleStringNow);
            spannableString.setSpan(new TypefaceSpan(mInterstateLightTypeface), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(mLongTextTitleForegroundColorSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            mLongTextSpannableStringBuilder.append(spannableString);

            // Measure the title to see whether it needs more than one line
            StaticLayout staticLayout = StaticLayout.Builder.obtain(mLongTextSpannableStringBuilder, 0, mLongTextSpannableStringBuilder.length(),
                    mLongTextCompPaint, (int) (mDimens.mCompLongTextBgWidth - xOffset - mDimens.mCompLongTextMargin))
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
                    .setMaxLines(2)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                    .build();

            int staticLayoutLineCount = staticLayout.getLineCount();

            // Use the truncated title when the full one wraps
            if (staticLayoutLineCount > 1) {
                String truncatedLongTitleString = complicationModel.getTruncatedLongTitleNowForLongTextComp(mContext);
                if (truncatedLongTitleString != null) {
                    mLongTextSpannableStringBuilder.clear();
                    mLongTextSpannableStringBuilder.clearSpans();
                    SpannableString truncatedSpannableString = new SpannableString(truncatedLongTitleString);
                    truncatedSpannableString.setSpan(new TypefaceSpan(mInterstateLightTypeface), 0, truncatedSpannableString.length(), 0);
                    truncatedSpannableString.setSpan(mLongTextTitleForegroundColorSpan, 0, truncatedSpannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    mLongTextSpannableStringBuilder.append(truncatedSpannableString);
                }
            }
        }

        // The value is appended directly after the title span, in the regular face and white, so
        // the title and value flow as one text block.
        if (valueStringNow != null && !valueStringNow.isEmpty()) {
            SpannableString valueSpannableString = new SpannableString(valueStringNow);
            valueSpannableString.setSpan(new TypefaceSpan(mInterstateRegularTypeface), 0, valueSpannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            valueSpannableString.setSpan(mLongTextValueForegroundColorSpan, 0, valueSpannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            mLongTextSpannableStringBuilder.append(valueSpannableString);
        }

        // Nothing is drawn when both title and value are empty, so only the background and graphic
        // appear.
        if (mLongTextSpannableStringBuilder.length() > 0) {
            mTextRenderer.setMaxLines(2);
            // Text is start-aligned next to a leading graphic and centred when there is none.
            mTextRenderer.setAlignment((smallImageDrawable != null || iconDrawable != null) ? Layout.Alignment.ALIGN_NORMAL : Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);

            canvas.save();
            canvas.translate(longTextCompBgRect.left + xOffset, longTextCompBgRect.top + mDimens.mCompLongTextMargin);

            // The box runs from xOffset to the trailing margin and from the top margin to the
            // bottom margin. For example, an 80 px background with 8 px margins gives a 64 px tall
            // box.
            mTextRendererBounds.set(0, 0, (int) (mDimens.mCompLongTextBgWidth - mDimens.mCompLongTextMargin - xOffset), mDimens.mCompLongTextBgHeight - mDimens.mCompLongTextMargin * 2);

            // Reset the text before setting the spannable builder
            mTextRenderer.setText("");
            mTextRenderer.setText(mLongTextSpannableStringBuilder);
            mTextRenderer.setPaint(mLongTextCompPaint);
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();
        }

        mRenderer.invalidateBitmapObject(complicationBitmap);
    }

    /**
     * Three layouts around the outer circle's centre: an icon above with the value below; the
     * value above the centre with the title below; or the value alone, centred. The icon takes
     * precedence, so a title is never shown alongside an icon.
     */
    private void drawShortTextComplication(final boolean top, final ComplicationModel complicationModel, final WatchMode watchMode) {
        GLBitmapObject complicationBitmap;
        if (top) {
            complicationBitmap = mTopCompBitmap;
        } else {
            complicationBitmap = mBottomCompBitmap;
        }

        Canvas canvas = complicationBitmap.getCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        mShortTextRVValuePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mShortTextRVTitleAndNoDataPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mTextRenderer.setInAmbientMode(watchMode != WatchMode.INTERACTIVE);

        String shortTextString = complicationModel.getShortTextStringNow(mContext);
        String shortTitleString = complicationModel.getShortTitleNow(mContext);

        RectF compOuterArcRect = mDimens.getComplicationBigOuterCircleRect(top);
        if (top) {
            // Both branches give the arc rect's vertical centre, so top and bottom use the same
            // formula in practice.
            mComplicationCenterPoint.set(mFaceRect.centerX(), (int) (compOuterArcRect.top + compOuterArcRect.height() * 0.5f));
        } else { // Bottom
            mComplicationCenterPoint.set(mFaceRect.centerX(), (int) (compOuterArcRect.bottom - compOuterArcRect.height() * 0.5f));
        }

        if (watchMode == WatchMode.INTERACTIVE) {
            canvas.drawArc(compOuterArcRect, -90, 360, false, mCompOuterCirclePaint);
        }

        Drawable iconDrawable = complicationModel.getIconDrawable(watchMode);
        if (iconDrawable != null) {
            // Icon above the center, text below it
            canvas.save();
            // Puts the icon's bottom edge half a spacing above the centre. With the centre at
            // (200,100), a 24 px icon and 6 px spacing, the icon spans y 73–97 and x 188–212.
            canvas.translate(mComplicationCenterPoint.x - mDimens.mComplicationShortTextRVIconSize * 0.5f,
                    mComplicationCenterPoint.y - mDimens.mComplicationShortTextRVIconValueSpacing * 0.5f - mDimens.mComplicationShortTextRVIconSize);
            iconDrawable.setTint(TITLE_AND_ICON_COLOR);
            iconDrawable.setBounds(0, 0, mDimens.mComplicationShortTextRVIconSize, mDimens.mComplicationShortTextRVIconSize);
            iconDrawable.draw(canvas);
            // Moves back from the icon's top-left to a text box of mComplicationTitleValueMaxWidth
            // centred horizontally, with its top half a spacing below the centre. In the example
            // this is y 103, since 73 + 6 + 24 = 103.
            canvas.translate(mDimens.mComplicationShortTextRVIconSize * 0.5f - mDimens.mComplicationTitleValueMaxWidth * 0.5f,
                    mDimens.mComplicationShortTextRVIconValueSpacing + mDimens.mComplicationShortTextRVIconSize);
            mTextRendererBounds.set(0, 0, mDimens.mComplicationTitleValueMaxWidth,
                    (int) (mDimens.mComplicationBigBackgroundCircleDiameter * 0.5f - mDimens.mComplicationShortTextRVIconValueSpacing * 0.5f));
            mTextRenderer.setGravity(Gravity.TOP);

            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setPaint(mShortTextRVValuePaint);

            mTextRenderer.setText(shortTextString);
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();
        } else if (shortTitleString != null) {
            // Text above the center, title below it
            canvas.save();
            // The first box ends exactly at the centre and the title box starts half a spacing
            // below it. With D = 120, spacing 8 and the centre at 100, the value box is 44–100
            // (bottom gravity) and the title box is 104–160 (top gravity).
            canvas.translate(mComplicationCenterPoint.x - mDimens.mComplicationTitleValueMaxWidth * 0.5f,
                    mComplicationCenterPoint.y - mDimens.mComplicationBigBackgroundCircleDiameter * 0.5f +
                            mDimens.mComplicationShortTextTitleValueSpacing * 0.5f);
            mTextRendererBounds.set(0, 0, mDimens.mComplicationTitleValueMaxWidth, (int) (mDimens.mComplicationBigBackgroundCircleDiameter * 0.5f - mDimens.mComplicationShortTextTitleValueSpacing * 0.5f));

            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.BOTTOM);
            mTextRenderer.setPaint(mShortTextRVValuePaint);

            mTextRenderer.setText(shortTextString);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            canvas.translate(0, mDimens.mComplicationBigBackgroundCircleDiameter * 0.5f);
            mTextRenderer.setGravity(Gravity.TOP);
            mTextRenderer.setPaint(mShortTextRVTitleAndNoDataPaint);
            mTextRenderer.setText(shortTitleString);
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();
        } else {
            canvas.save();
            // The value box is half the circle diameter tall and centred on the centre, from
            // centre − D/4 to centre + D/4.
            canvas.translate(mComplicationCenterPoint.x - mDimens.mComplicationTitleValueMaxWidth * 0.5f,
                    mComplicationCenterPoint.y - mDimens.mComplicationBigBackgroundCircleDiameter * 0.25f);
            mTextRendererBounds.set(0, 0, mDimens.mComplicationTitleValueMaxWidth, (int) (mDimens.mComplicationBigBackgroundCircleDiameter * 0.5f));

            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);

            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setPaint(mShortTextRVValuePaint);
            mTextRenderer.setText(shortTextString);
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();
        }

        mRenderer.invalidateBitmapObject(complicationBitmap);
    }

    /**
     * Photo-style images go to the greyscale circular drawer and every other style to the icon
     * drawer. With no drawable nothing is drawn at all.
     */
    private void drawSmallImageComplication(final boolean top, final ComplicationModel complicationModel, final WatchMode watchMode) {
        if (complicationModel.getSmallImageDrawable() != null) {
            if (complicationModel.getData().getImageStyle() == ComplicationData.IMAGE_STYLE_PHOTO) {
                drawSmallImagePhotoComplication(top, complicationModel, watchMode);
            } else {
                drawSmallImageIconComplication(top, complicationModel, watchMode);
            }
        }
    }

    /**
     * Interactive mode only; in ambient mode the slot is cleared and invalidated, leaving it
     * empty. The circular image is requested at the complication diameter, then scaled into the
     * photo rect with the greyscale paint.
     */
    private void drawSmallImagePhotoComplication(final boolean top, final ComplicationModel complicationModel, final WatchMode watchMode) {
        GLBitmapObject complicationBitmap;
        if (top) {
            complicationBitmap = mTopCompBitmap;
        } else {
            complicationBitmap = mBottomCompBitmap;
        }

        Canvas canvas = complicationBitmap.getCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (watchMode == WatchMode.INTERACTIVE) {
            RectF compOuterArcRect = mDimens.getComplicationSmallOuterCircleRect(top);
            canvas.drawArc(compOuterArcRect, -90, 360, false, mCompOuterCirclePaint);

            Bitmap circularSmallImageBitmap = complicationModel.getCircularSmallImage(mDimens.mComplicationDiameter, mDimens.mComplicationDiameter);
            if (circularSmallImageBitmap != null) {
                RectF smallImageCompRect = mDimens.getComplicationSmallImagePhotoCompRect(top);
                canvas.drawBitmap(circularSmallImageBitmap, null, smallImageCompRect, mSmallImagePhotoCompPaint);
            }
        }

        mRenderer.invalidateBitmapObject(complicationBitmap);
    }

    /**
     * Interactive mode only: a disc backing plus the drawable stretched to the icon rect, with no
     * tint, so the image keeps its own colours.
     */
    private void drawSmallImageIconComplication(final boolean top, final ComplicationModel complicationModel, final WatchMode watchMode) {
        GLBitmapObject complicationBitmap;
        if (top) {
            complicationBitmap = mTopCompBitmap;
        } else {
            complicationBitmap = mBottomCompBitmap;
        }

        Canvas canvas = complicationBitmap.getCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (watchMode == WatchMode.INTERACTIVE) {
            RectF compOuterArcRect = mDimens.getComplicationSmallOuterCircleRect(top);
            canvas.drawArc(compOuterArcRect, -90, 360, false, mCompOuterCirclePaint);

            Drawable smallBgIconDrawable = complicationModel.getSmallImageDrawable();
            if (smallBgIconDrawable != null) {
                Rect smallImageCompRect = mDimens.getComplicationSmallImageIconCompRect(top);
                smallBgIconDrawable.setBounds(smallImageCompRect);
                smallBgIconDrawable.draw(canvas);
            }
        }

        mRenderer.invalidateBitmapObject(complicationBitmap);
    }

    /**
     * The backing disc is drawn only in interactive mode, but the tinted icon is drawn in every
     * mode. The icon is centred on the small outer circle. With a 200 px bitmap, an 80 px circle,
     * a 20 px offset and a 32 px icon, the top y is 20 + 40 − 16 = 44. The bottom half mirrors it
     * from the lower edge: 200 − 40 − 20 − 16 = 124.
     */
    private void drawIconComplication(final boolean top, final ComplicationModel complicationModel, final WatchMode watchMode) {
        GLBitmapObject complicationBitmap;
        if (top) {
            complicationBitmap = mTopCompBitmap;
        } else {
            complicationBitmap = mBottomCompBitmap;
        }

        Canvas canvas = complicationBitmap.getCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (watchMode == WatchMode.INTERACTIVE) {
            RectF compOuterArcRect = mDimens.getComplicationSmallOuterCircleRect(top);
            canvas.drawArc(compOuterArcRect, -90, 360, false, mCompOuterCirclePaint);
        }

        Drawable iconDrawable = complicationModel.getIconDrawable(watchMode);
        if (iconDrawable != null) {
            iconDrawable.setTint(TITLE_AND_ICON_COLOR);
            iconDrawable.setBounds(0, 0, mDimens.mComplicationIconSize, mDimens.mComplicationIconSize);
            canvas.save();
            if (top) {
                float translateX = complicationBitmap.getBitmapWidth() * 0.5f - mDimens.mComplicationIconSize * 0.5f;
                float translateY = mDimens.mSmallComplicationOuterCircleYOffset + mDimens.mComplicationSmallOuterCircleRect.height() * 0.5f - mDimens.mComplicationIconSize * 0.5f;
                canvas.translate(translateX, translateY);
            } else {
                float translateX = complicationBitmap.getBitmapWidth() * 0.5f - mDimens.mComplicationIconSize * 0.5f;
                float translateY = complicationBitmap.getBitmapHeight() - mDimens.mComplicationSmallOuterCircleRect.height() * 0.5f
                        - mDimens.mSmallComplicationOuterCircleYOffset - mDimens.mComplicationIconSize * 0.5f;
                canvas.translate(translateX, translateY);
            }
            iconDrawable.draw(canvas);
            canvas.restore();
        }

        mRenderer.invalidateBitmapObject(complicationBitmap);
    }

    /**
     * The text layouts match the short-text complication but use the ranged-value circle rect.
     * Afterwards a thin full track ring is drawn and a white progress arc runs clockwise from 12
     * o'clock on top of it.
     */
    private void drawRangeValueComplication(final boolean top, final ComplicationModel complicationModel, final WatchMode watchMode) {
        GLBitmapObject complicationBitmap;
        if (top) {
            complicationBitmap = mTopCompBitmap;
        } else {
            complicationBitmap = mBottomCompBitmap;
        }
        Canvas canvas = complicationBitmap.getCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        mShortTextRVValuePaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mShortTextRVTitleAndNoDataPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mRVBorderPaint.setAntiAlias(WatchFaceUtils.isNotLowBitMode(watchMode));
        mTextRenderer.setInAmbientMode(watchMode != WatchMode.INTERACTIVE);

        RectF compOuterArcRect = mDimens.getRVComplicationBigOuterCircleRect(top);
        if (top) {
            mComplicationCenterPoint.set(mFaceRect.centerX(), (int) (compOuterArcRect.top + compOuterArcRect.height() * 0.5f));
        } else { // Bottom
            mComplicationCenterPoint.set(mFaceRect.centerX(), (int) (compOuterArcRect.bottom - compOuterArcRect.height() * 0.5f));
        }
        // getShortOrRangedTextStringNow is used here instead of getShortTextStringNow, as the text
        // source for ranged data.
        String shortTextValue = complicationModel.getShortOrRangedTextStringNow(mContext);
        String shortTitleString = complicationModel.getShortTitleNow(mContext);

        if (watchMode == WatchMode.INTERACTIVE) {
            canvas.drawArc(compOuterArcRect, -90, 360, false, mCompOuterCirclePaint);
        }

        Drawable iconDrawable = complicationModel.getIconDrawable(watchMode);
        if (iconDrawable != null) {
            // Icon above the center, value below it
            canvas.save();
            canvas.translate(mComplicationCenterPoint.x - mDimens.mComplicationShortTextRVIconSize * 0.5f,
                    mComplicationCenterPoint.y - mDimens.mComplicationShortTextRVIconValueSpacing * 0.5f - mDimens.mComplicationShortTextRVIconSize);
            iconDrawable.setTint(TITLE_AND_ICON_COLOR);
            iconDrawable.setBounds(0, 0, mDimens.mComplicationShortTextRVIconSize, mDimens.mComplicationShortTextRVIconSize);
            iconDrawable.draw(canvas);
            canvas.translate(mDimens.mComplicationShortTextRVIconSize * 0.5f - mDimens.mComplicationTitleValueMaxWidth * 0.5f,
                    mDimens.mComplicationShortTextRVIconValueSpacing + mDimens.mComplicationShortTextRVIconSize);
            mTextRendererBounds.set(0, 0, mDimens.mComplicationTitleValueMaxWidth,
                    (int) (mDimens.mComplicationBigBackgroundCircleDiameter * 0.5f - mDimens.mComplicationShortTextRVIconValueSpacing * 0.5f));
            mTextRenderer.setGravity(Gravity.TOP);

            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setPaint(mShortTextRVValuePaint);
            mTextRenderer.setText(shortTextValue);
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();
        } else if (shortTitleString != null) {
            // Value above the center, title below it
            canvas.save();
            canvas.translate(mComplicationCenterPoint.x - mDimens.mComplicationTitleValueMaxWidth * 0.5f,
                    mComplicationCenterPoint.y - mDimens.mComplicationBigBackgroundCircleDiameter * 0.5f +
                            mDimens.mComplicationShortTextTitleValueSpacing * 0.5f);
            mTextRendererBounds.set(0, 0, mDimens.mComplicationTitleValueMaxWidth, (int) (mDimens.mComplicationBigBackgroundCircleDiameter * 0.5f -
                    mDimens.mComplicationShortTextTitleValueSpacing * 0.5f));

            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setGravity(Gravity.BOTTOM);
            mTextRenderer.setPaint(mShortTextRVValuePaint);

            mTextRenderer.setText(shortTextValue);
            mTextRenderer.draw(canvas, mTextRendererBounds);

            canvas.translate(0, mDimens.mComplicationBigBackgroundCircleDiameter * 0.5f);
            mTextRenderer.setGravity(Gravity.TOP);
            mTextRenderer.setPaint(mShortTextRVTitleAndNoDataPaint);
            mTextRenderer.setText(shortTitleString);
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();
        } else {
            canvas.save();
            canvas.translate(mComplicationCenterPoint.x - mDimens.mComplicationTitleValueMaxWidth * 0.5f,
                    mComplicationCenterPoint.y - mDimens.mComplicationBigBackgroundCircleDiameter * 0.25f);
            mTextRendererBounds.set(0, 0, mDimens.mComplicationTitleValueMaxWidth, (int) (mDimens.mComplicationBigBackgroundCircleDiameter * 0.5f));

            mTextRenderer.setGravity(Gravity.CENTER_VERTICAL);

            mTextRenderer.setAlignment(Layout.Alignment.ALIGN_CENTER);
            mTextRenderer.setPaint(mShortTextRVValuePaint);
            mTextRenderer.setText(shortTextValue);
            mTextRenderer.draw(canvas, mTextRendererBounds);
            canvas.restore();
        }

        // Width and colour depend on the mode. The shader is cleared so a gradient from an earlier
        // over-range draw cannot tint the track.
        mRVBorderPaint.setStrokeWidth((watchMode == WatchMode.INTERACTIVE) ? mDimens.mCompRVBorderStrokeWidth : mDimens.mCompRVBorderStrokeWidthAmbient);
        mRVBorderPaint.setShader(null);
        mRVBorderPaint.setColor((watchMode == WatchMode.INTERACTIVE) ? RV_BORDER_COLOR : RV_BORDER_COLOR_AMBIENT);
        // The bar rect is derived from the circle rect and the mode, so the ring can sit at a
        // different inset in ambient mode.
        RectF rangedValueBarRect = mDimens.getRangedValueBarRect(compOuterArcRect, watchMode);
        canvas.drawArc(rangedValueBarRect, -90, 360, false, mRVBorderPaint);

        mRVBorderPaint.setColor(Color.WHITE);
        // Values from 0 to 1 give one arc, so 0.25 sweeps 90° from 12 to 3 o'clock.
        float progressNormalizedPercent = complicationModel.getRangedValueProgress();
        if (progressNormalizedPercent >= 0f && progressNormalizedPercent <= 1f) {
            canvas.drawArc(rangedValueBarRect, -90, progressNormalizedPercent * 360, false, mRVBorderPaint);
        } else {
            // Progress outside 0..1: full ring, plus a shadowed sweep for the remainder
            final float complicationPercentToAngle = 360;
            // With 1.25, for example, the remainder is 0.25, which is 90°: the ring is drawn fully
            // white, then the shaded sweep and a white 90° arc are drawn over it.
            float refinedProgressAngle = (progressNormalizedPercent % 1f) * complicationPercentToAngle;
            canvas.drawArc(rangedValueBarRect, -90, 360, false, mRVBorderPaint);

            // Cause a gradual color transition
            canvas.save();
            // Rotating to −90 + angle makes angle 0 of the rotated canvas fall where the white arc
            // ends. The gradient then starts there and covers the rest of the ring back to 12
            // o'clock; for 1.25 that is 270°.
            canvas.rotate(-90 + refinedProgressAngle, mComplicationCenterPoint.x, mComplicationCenterPoint.y); // Rotating the canvas
            mRVBorderPaint.setShader(new SweepGradient(mComplicationCenterPoint.x, mComplicationCenterPoint.y, RangedValueUtil.RV_SHADOW_COLORS, RangedValueUtil.RV_SHADOW_POSITIONS));
            canvas.drawArc(rangedValueBarRect, 0, 360 - refinedProgressAngle, false, mRVBorderPaint);
            canvas.restore();

            // The shader is removed before the final white arc so it stays solid and is drawn over
            // the gradient's start.
            mRVBorderPaint.setShader(null);
            canvas.drawArc(rangedValueBarRect, -90, refinedProgressAngle, false, mRVBorderPaint);
        }

        mRenderer.invalidateBitmapObject(complicationBitmap);
    }

    // End Long and Short Text Complication Methods
    // End Complication Methods

    private GLBitmapObject getCorrectBitmapObject(final int complicationId) {
        // Maps the two known ids to their half-face bitmaps; any other id returns null, which the
        // callers check.
        switch (complicationId) {
            case COMPLICATION_TOP:
                return mTopCompBitmap;

            case COMPLICATION_BOTTOM:
                return mBottomCompBitmap;

            default:
                return null;
        }
    }
    // End Complication Helper Methods

    @Override
    protected void animateTap(Point tapPoint, Runnable onStart, Runnable onEnd) {
        // Passes the tap bitmap and radius to the base-class tap animation, which receives the
        // start and end callbacks.
        animateTap(mTapBitmap, mRenderer, tapPoint, mDimens.mTapRadius, onStart, onEnd);
    }

    /**
     * Hit test in face coordinates. With forOuterRadius false it checks the distance to the chosen
     * complication's centre against half the big circle's diameter. With true it checks the
     * long-text background rectangle instead; the bottom rectangle mirrors the top one through the
     * face size. With a 400 px face, a 300×80 background and an offset of 40, the top rectangle is
     * x 50–350, y 40–120, and the bottom is y 280–360. All comparisons are strict, so points
     * exactly on an edge miss.
     */
    boolean getIntersectionWithTouchPoint(final boolean isTop, final float x, final float y, final boolean forOuterRadius) {
        // Float coordinates are truncated toward zero before measuring.
        Point tapEventPoint = new Point((int) x, (int) y);
        Point topComplicationCenterPoint = getAbsoluteCenterForComplication(true);
        Point bottomComplicationCenterPoint = getAbsoluteCenterForComplication(false);
        float bigCompRadius = mDimens.mComplicationBigBackgroundCircleDiameter * 0.5f;
        // Despite its name, this is the vertical centre of the top long-text background; the
        // bottom test mirrors it.
        float bottomCompBgRectCenterY = mDimens.mLongComplicationOuterCircleYOffset + mDimens.mCompLongTextBgHeight * 0.5f;

        if (!forOuterRadius) {
            if (isTop && WatchFaceUtils.distance(tapEventPoint, topComplicationCenterPoint) < bigCompRadius) {
                return true;
            }

            if (!isTop && WatchFaceUtils.distance(tapEventPoint, bottomComplicationCenterPoint) < bigCompRadius) {
                return true;
            }
        } else { // Long Text
            if (isTop && tapEventPoint.x > mFaceRect.centerX() - mDimens.mCompLongTextBgWidth * 0.5f && tapEventPoint.x < mFaceRect.centerX() + mDimens.mCompLongTextBgWidth * 0.5f
                    && tapEventPoint.y > bottomCompBgRectCenterY - mDimens.mCompLongTextBgHeight * 0.5f && tapEventPoint.y < bottomCompBgRectCenterY + mDimens.mCompLongTextBgHeight * 0.5f) {
                return true;
            }

            // Bottom: the top bounds mirrored across the face
            if (!isTop && tapEventPoint.x < mFaceRect.height() - (mFaceRect.centerX() - mDimens.mCompLongTextBgWidth * 0.5f)
                    && tapEventPoint.x > mFaceRect.height() - (mFaceRect.centerX() + mDimens.mCompLongTextBgWidth * 0.5f)
                    && tapEventPoint.y < mFaceRect.height() - (bottomCompBgRectCenterY - mDimens.mCompLongTextBgHeight * 0.5f)
                    && tapEventPoint.y > mFaceRect.height() - (bottomCompBgRectCenterY + mDimens.mCompLongTextBgHeight * 0.5f)) {
                return true;
            }
        }
        return false;
    }

    // Center of the top or bottom complication in face coordinates
    Point getAbsoluteCenterForComplication(Boolean isTop) {
        // Returns the top centre at y = top offset + D/2 and the bottom centre at y = face height
        // − (bottom offset + D/2). With a 400 px face, 30 px offsets and D = 120, these are y = 90
        // and y = 310. isTop is a boxed Boolean, so passing null throws a NullPointerException on
        // unboxing.
        float absOriginRectYCenter;
        if (isTop) {
            absOriginRectYCenter = mDimens.mBigComplicationOuterCircleTopYOffset;
        } else {
            absOriginRectYCenter = mDimens.mBigComplicationOuterCircleBottomYOffset;
        }
        absOriginRectYCenter += mDimens.mComplicationBigBackgroundCircleDiameter * 0.5f;

        if (isTop) {
            return new Point(mFaceRect.centerX(), (int) absOriginRectYCenter);
        } else {
            return new Point(mFaceRect.centerX(), (int) (mFaceRect.height() - absOriginRectYCenter));
        }
    }
}
