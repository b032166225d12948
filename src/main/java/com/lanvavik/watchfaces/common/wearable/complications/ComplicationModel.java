/*
 * Keeps one complication's latest data ready for drawing. updateData sorts incoming data into one
 * of three draw states, loads and downsizes the icons and images, and copies the text fields. The
 * render predicates and the "Now" text getters then read that state against the current time. The
 * text cache supports change detection: cacheAllText takes a snapshot, didTextLikelyChange
 * compares fresh strings with it, and updateData empties it. The circular small image is built
 * lazily on request and rebuilt whenever updateData replaces the small image.
 */
package com.lanvavik.watchfaces.common.wearable.complications;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationText;

import com.lanvavik.clockwise.common.WatchMode;

import java.util.Locale;
import java.util.Objects;

/**
 * Holds the latest complication data together with the drawables, images and texts
 * derived from it for rendering the complication.
 */

public class ComplicationModel {
    /**
     * Fixed at construction and only returned by getComplicationId.
     */
    private final int mComplicationId;

    /**
     * Starts as EMPTY and is changed only by updateData. It decides which of the three
     * shouldRender predicates is true.
     */
    private DrawState mDrawState = DrawState.EMPTY;
    private Drawable mIconDrawable = null; // nullable
    private Drawable mIconBurnInDrawable = null; // nullable
    private Drawable mSmallImageDrawable = null; // nullable
    /**
     * Built lazily by getCircularSmallImage. Set back to null on every update, so a new small
     * image gets a new circle.
     */
    private Bitmap mSmallImageCircularBitmap = null;
    /**
     * Holds the large image already drawn into a square bitmap whose sides equal the size limit.
     */
    private Bitmap mLargeImage = null; // nullable

    /**
     * Five slots in a fixed order: short text, short title, long text, long title, short-or-ranged
     * text. cacheAllText writes them and didTextLikelyChange reads them in this order.
     */
    private final String[] mComplicationTextCache = new String[5];
    /** the short text of the complication */
    private ComplicationText mShortText = null;
    /** the short title of complication for short/long text */
    private ComplicationText mShortTitle = null;
    /** the title of complication for long text */
    private ComplicationText mLongTitle = null;
    /** the longer text of complication for long text */
    private ComplicationText mLongText = null;

    /**
     * clear() sets this to null in the EMPTY and NO_DATA states, so it is non-null only in
     * HAS_DATA.
     */
    private ComplicationData mLatestComplicationData;
    private boolean mDirty;
    /**
     * Limit in pixels for the longer side of the icons and the small image, and for both sides of
     * the large image bitmap. The public updateData passes this value back in, so the limit stays
     * at 480.
     */
    private int mMaxBitmapDrawableSizePixels = 480;


    public ComplicationModel(int id) {
        mComplicationId = id;
    }


    public int getComplicationId() {
        return mComplicationId;
    }

    public boolean shouldRenderEmpty() {
        return mDrawState == DrawState.EMPTY;
    }

    /**
     * getData() is called only in HAS_DATA, where it is non-null. Data that is present but
     * inactive right now counts as no data. Together with the other two predicates, exactly one of
     * them is true at any time.
     */
    public boolean shouldRenderNoData() {
        return mDrawState == DrawState.NO_DATA
                || (mDrawState == DrawState.HAS_DATA
                        && !getData().isActive(System.currentTimeMillis()));
    }

    public boolean shouldRenderData() {
        return mDrawState == DrawState.HAS_DATA
                && getData().isActive(System.currentTimeMillis());
    }

    /**
     * The burn-in icon is used only in BURN_IN and LOW_BIT_BURN_IN modes and only when present.
     * Otherwise the normal icon is returned, which may be null.
     */
    public Drawable getIconDrawable(WatchMode watchMode) {
        return (watchMode == WatchMode.BURN_IN || watchMode == WatchMode.LOW_BIT_BURN_IN)
                && mIconBurnInDrawable != null ? mIconBurnInDrawable : mIconDrawable;
    }

    public Drawable getSmallImageDrawable() {
        return mSmallImageDrawable;
    }

    /**
     * The texts depend on time, so an unchanged complication can still produce new strings. The
     * comparisons stop at the first slot that differs.
     */
    public boolean didTextLikelyChange(Context context) {
        return areStringsDifferent(mComplicationTextCache[0], getShortTextStringNow(context))
                || areStringsDifferent(mComplicationTextCache[1], getShortTitleNow(context))
                || areStringsDifferent(mComplicationTextCache[2], getLongTextStringNow(context))
                || areStringsDifferent(mComplicationTextCache[3], getLongTitleNow(context))
                || areStringsDifferent(mComplicationTextCache[4], getShortOrRangedTextStringNow(context));
    }

    /**
     * Null-safe comparison of two strings.
     *
     * @param string1 the first string to be compared
     * @param string2 the second string to be compared
     * @return true if string1 and string2 aren't the same
     * @see Objects#equals(Object, Object)
     */
    private boolean areStringsDifferent(String string1, String string2) {
        return !Objects.equals(string1, string2);
    }

    /**
     * Updates cached strings so {@link #didTextLikelyChange(Context)} returns false.
     */
    public void cacheAllText(Context context) {
        mComplicationTextCache[0] = getShortTextStringNow(context);
        mComplicationTextCache[1] = getShortTitleNow(context);
        mComplicationTextCache[2] = getLongTextStringNow(context);
        mComplicationTextCache[3] = getLongTitleNow(context);
        mComplicationTextCache[4] = getShortOrRangedTextStringNow(context);
    }

    public ComplicationData getData() {
        return mLatestComplicationData;
    }

    @SuppressWarnings("SameParameterValue")
    private void setDirty(boolean dirty) {
        mDirty = dirty;
    }

    public void updateData(ComplicationData complicationData, Context context) {
        updateData(complicationData, context, mMaxBitmapDrawableSizePixels);
    }

    @TargetApi(23)
    private void updateData(ComplicationData complicationData, Context context, int maxBitmapSizePixels) {
        mMaxBitmapDrawableSizePixels = maxBitmapSizePixels;

        // getShortTextStringNow never returns null, so after any update didTextLikelyChange
        // reports a change until cacheAllText runs again.
        mComplicationTextCache[0] = null;
        mComplicationTextCache[1] = null;
        mComplicationTextCache[2] = null;
        mComplicationTextCache[3] = null;
        mComplicationTextCache[4] = null;

        // Null data, TYPE_EMPTY and TYPE_NOT_CONFIGURED all give EMPTY. Any other type, including
        // TYPE_NO_PERMISSION, reaches HAS_DATA.
        if (complicationData == null || complicationData.getType() == ComplicationData.TYPE_EMPTY
                || complicationData.getType() == ComplicationData.TYPE_NOT_CONFIGURED) {
            mDrawState = DrawState.EMPTY;
            clear();
        } else if (complicationData.getType() == ComplicationData.TYPE_NO_DATA) {
            // clear() drops the previous data here too, so getTapAction returns null for a
            // provider with no data.
            mDrawState = DrawState.NO_DATA;
            clear();
        } else {
            mDrawState = DrawState.HAS_DATA;

            mLatestComplicationData = complicationData;

            // Each field is loaded in its own try block, so an IllegalStateException from one
            // getter sets only that field to null and the others still load.
            try {
                if (mLatestComplicationData.getIcon() != null) {
                    mIconDrawable = mLatestComplicationData.getIcon().loadDrawable(context);
                    mIconDrawable = resizeDrawable(mIconDrawable, context);
                    if (mIconDrawable != null) {
                        // mutate() gives this drawable its own state, so later changes such as
                        // tinting don't leak into other drawables that share its constant state.
                        mIconDrawable.mutate();
                    }
                } else {
                    mIconDrawable = null;
                }
            } catch (IllegalStateException e) {
                mIconDrawable = null;
            }

            try {
                if (mLatestComplicationData.getBurnInProtectionIcon() != null) {
                    mIconBurnInDrawable = mLatestComplicationData.getBurnInProtectionIcon()
                            .loadDrawable(context);
                    mIconBurnInDrawable = resizeDrawable(mIconBurnInDrawable, context);
                    if (mIconBurnInDrawable != null) {
                        mIconBurnInDrawable.mutate();
                    }
                } else {
                    mIconBurnInDrawable = null;
                }
            } catch (IllegalStateException e) {
                mIconBurnInDrawable = null;
            }

            try {
                if (mLatestComplicationData.getSmallImage() != null) {
                    mSmallImageDrawable = mLatestComplicationData.getSmallImage().loadDrawable(context);
                    mSmallImageDrawable = resizeDrawable(mSmallImageDrawable, context);
                } else {
                    mSmallImageDrawable = null;
                }
                // Dropping the cached circle makes the next getCircularSmallImage call rebuild it
                // from the new small image.
                mSmallImageCircularBitmap = null;
            } catch (IllegalStateException e) {
                mSmallImageDrawable = null;
                mSmallImageCircularBitmap = null;
            }

            try {
                if (mLatestComplicationData.getLargeImage() != null) {
                    Drawable largeImageDrawable = mLatestComplicationData.getLargeImage()
                            .loadDrawable(context);
                    if (largeImageDrawable != null) {
                        // The drawable is stretched to fill the square bitmap, so a 960x480 image
                        // becomes 480x480 and loses its aspect ratio.
                        mLargeImage = convertToBitmap(largeImageDrawable,
                                mMaxBitmapDrawableSizePixels,
                                mMaxBitmapDrawableSizePixels);
                    } else {
                        mLargeImage = null;
                    }
                } else {
                    mLargeImage = null;
                }
            } catch (IllegalStateException e) {
                mLargeImage = null;
            }

            // The text fields are taken as they are and read later at draw time. A missing field
            // stays null.
            try {
                mShortTitle = mLatestComplicationData.getShortTitle();
            } catch (IllegalStateException e) {
                mShortTitle = null;
            }
            try {
                mShortText = mLatestComplicationData.getShortText();
            } catch (IllegalStateException e) {
                mShortText = null;
            }
            try {
                mLongTitle = mLatestComplicationData.getLongTitle();
            } catch (IllegalStateException e) {
                mLongTitle = null;
            }
            try {
                mLongText = mLatestComplicationData.getLongText();
            } catch (IllegalStateException e) {
                mLongText = null;
            }

            setDirty(true);
        }
    }

    /**
     * Only BitmapDrawables are scaled, and only when a side exceeds the limit. Aspect ratio is
     * kept, with integer division. With a limit of 480, 960x720 becomes 480x360, and 1000x300
     * becomes 480x144.
     */
    private Drawable resizeDrawable(Drawable drawable, Context context) {
        if (drawable == null) return null;
        if (!(drawable instanceof BitmapDrawable)) return drawable;
        if (context == null) return drawable;

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int maxSize = mMaxBitmapDrawableSizePixels;
        // A bitmap exactly at the limit, such as 480x480, is left as it is.
        if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
            int maxWidth, maxHeight;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Square bitmaps take the else branch and get the limit on both sides, so 600x600
            // becomes 480x480.
            if (width > height) {
                maxWidth = maxSize;
                maxHeight = height * maxSize / width;
            } else {
                maxHeight = maxSize;
                maxWidth = width * maxSize / height;
            }
            // The scaled copy replaces the drawable. Otherwise the loaded drawable is returned
            // unchanged.
            drawable = new BitmapDrawable(context.getResources(),
                          Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true));
        }
        return drawable;
    }

    /**
     * Leaves the draw state and the text cache alone; updateData sets those itself.
     */
    private void clear() {
        mIconDrawable = null;
        mIconBurnInDrawable = null;
        mSmallImageDrawable = null;
        mSmallImageCircularBitmap = null;
        mShortTitle = null;
        mShortText = null;
        mLongTitle = null;
        mLongText = null;
        mLargeImage = null;
        mLatestComplicationData = null;
    }

    /**
     * The circle is rebuilt when none exists but a small image does, or when the requested width
     * differs from the cached one. A cached 40x40 circle asked for at 48x48 is rebuilt; a change
     * in height alone is not. Returns null when there is no small image.
     */
    public Bitmap getCircularSmallImage(int imageWidth, int imageHeight) {
        if ((mSmallImageCircularBitmap == null && mSmallImageDrawable != null)
                || (mSmallImageCircularBitmap != null
                    && imageWidth != mSmallImageCircularBitmap.getWidth())) {
            Bitmap rectBitmap = convertToBitmap(mSmallImageDrawable, imageWidth, imageHeight);
            mSmallImageCircularBitmap = getCircularBitmap(rectBitmap);
        }
        return mSmallImageCircularBitmap;
    }

    public Bitmap getLargeImage() {
        return mLargeImage;
    }

    /**
     * setBounds changes the bounds of the drawable passed in, which for the small image is the
     * stored drawable.
     */
    private Bitmap convertToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The disc is centred, and its radius comes from the width alone. With SRC_IN, the bitmap's
     * pixels survive only where the disc was drawn; the paint colour just provides an opaque mask.
     */
    private Bitmap getCircularBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(color);
        // Clearing to fully transparent keeps the area outside the disc transparent in the output.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(
                bitmap.getWidth() / 2
                , bitmap.getHeight() / 2
                , bitmap.getWidth() / 2
                , paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect rectAll = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, rectAll, rectAll, paint);
        return output;
    }

    /**
     * Returns null in the EMPTY and NO_DATA states. Request code 0 with FLAG_UPDATE_CURRENT means
     * repeated calls share one PendingIntent, refreshed with the latest extras.
     */
    public PendingIntent getTapAction(Context context, ComponentName watchFaceComponentName) {
        if (getData() == null) {
            return null;
        }

        if (getData().getType() == ComplicationData.TYPE_NO_PERMISSION) {
            // Create permission request intent which includes watch face component name.
            return PendingIntent.getActivity(
                    context,
                    0,
                    ComplicationHelperActivity.createPermissionRequestHelperIntent(
                            context, watchFaceComponentName),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return getData().getTapAction();
    }

    public float getRangedValueProgress() {
        return getRangedValueProgress(false);
    }

    /**
     * Gives the value's fraction of the range. For example, min 0, max 200 and value 50 give 0.25.
     * A value below the minimum gives a negative result, clamped to 0 unless returnNegative is
     * set. There is no upper clamp, so a value of 300 gives 1.5. Non-ranged data or a zero range
     * gives 0.
     */
    public float getRangedValueProgress(boolean returnNegative) {
        float result = 0;
        if (getData() != null && getData().getType() == ComplicationData.TYPE_RANGED_VALUE) {
            float range = Math.abs(getData().getMaxValue() - getData().getMinValue());
            if (range > 0f) {
                result = (getData().getValue() - getData().getMinValue()) / range;
                if (!returnNegative) {
                    result = Math.max(0, result);
                }
            }
        }
        return result;
    }

    /**
     * Values strictly between 0 and 1 keep one decimal ("0.5"); all others are rounded to whole
     * numbers ("50"). The default locale sets the decimal separator.
     */
    private String getRangedValueAsString() {
        String retVal;
        if (getData() != null && getData().getType() == ComplicationData.TYPE_RANGED_VALUE) {
            float value = getData().getValue();
            if (value > 0 && value < 1) {
                retVal = String.format(Locale.getDefault(),"%.1f", value);
            } else {
                retVal = String.format(Locale.getDefault(),"%.0f", value);
            }
        } else {
            retVal = "- -";
        }
        return retVal;
    }

    /**
     * Strings of up to 7 characters pass unchanged. Longer ones keep their first 6 characters,
     * trimmed, plus an ellipsis: "Tuesday!" becomes "Tuesda…" and "Hello world" becomes "Hello…".
     */
    private String truncateShortText(String inString) {
        return inString == null || inString.length() <= 7 ? inString :
                String.format("%s%s", inString.substring(0, 6).trim(), "\u2026");
    }

    /**
     * @return the short text, or if there is no short text the ranged value as plain value,
     * e.g. 50; "- -" if no data should be rendered
     */
    public String getShortOrRangedTextStringNow(Context context, boolean truncate) {
        if (!shouldRenderData()) {
            return "- -";
        }
        // A ranged-value complication with no short text shows its value instead, such as "50".
        if (mShortText == null) {
            return getRangedValueAsString();
        }
        CharSequence timeDependentText = mShortText.getText(context, System.currentTimeMillis());
        if (timeDependentText == null) {
            return getRangedValueAsString();
        }
        String inString = timeDependentText.toString();
        return truncate ? truncateShortText(inString) : inString;
    }

    public String getShortOrRangedTextStringNow(Context context) {
        return getShortOrRangedTextStringNow(context, true);
    }


    public String getShortTextStringNow(Context context, boolean truncate) {
        // Each missing case gives the "- -" placeholder, so this never returns null.
        if (!shouldRenderData()) {
            return "- -";
        }
        if (mShortText == null) {
            return "- -";
        }
        CharSequence timeDependentText = mShortText.getText(context, System.currentTimeMillis());
        if (timeDependentText == null) {
            return "- -";
        }
        String inString = timeDependentText.toString();
        return (truncate ? truncateShortText(inString) : inString);
    }

    public String getShortTextStringNow(Context context) {
        return getShortTextStringNow(context, true);
    }

    public String getLongTextStringNow(Context context) {
        if (!shouldRenderData()) {
            return "- -";
        }
        if (mLongText == null) {
            return "- -";
        }
        CharSequence timeDependentText = mLongText.getText(context, System.currentTimeMillis());
        if (timeDependentText == null) {
            return "- -";
        }
        return timeDependentText.toString();
    }

    /**
     * The title getters return null rather than a placeholder and don't check the draw state.
     * Titles are therefore still returned while data is present but inactive; only clear() removes
     * them.
     */
    public String getShortTitleNow(Context context, boolean truncate) {
        if (mShortTitle == null) {
            return null;
        }
        CharSequence timeDependentText = mShortTitle.getText(context, System.currentTimeMillis());
        if (timeDependentText == null) {
            return null;
        }
        String inString = timeDependentText.toString();
        return truncate ? truncateShortText(inString) : inString;
    }

    public String getShortTitleNow(Context context) {
        return getShortTitleNow(context, true);
    }

    public String getLongTitleNow(Context context) {
        if (mLongTitle == null) {
            return null;
        }
        CharSequence timeDependentText = mLongTitle.getText(context, System.currentTimeMillis());
        if (timeDependentText == null) {
            return null;
        }
        return timeDependentText.toString();
    }

    /**
     * @return Long Title followed by ": ", or null if there is no non-empty long title
     */
    public String getLongTitleNowForLongTextComp(Context context) {
        if (mLongTitle == null) {
            return null;
        }
        CharSequence timeDependentText = mLongTitle.getText(context, System.currentTimeMillis());
        // An empty title is treated the same as a missing one, so no bare ": " is produced.
        if (timeDependentText == null || timeDependentText.length() == 0) {
            return null;
        }
        return timeDependentText.toString() + ": ";
    }

    /**
     * @return Long Title followed by ": " or null, limited to 11 characters including the suffix
     */
    public String getTruncatedLongTitleNowForLongTextComp(Context context) {
        return getTruncatedLongTitleNowForLongTextComp(context, false);
    }

    /**
     * @return Long Title or null; without suffix limited to 12 characters, otherwise followed by
     * ": " and limited to 11 characters including the suffix
     */
    private String getTruncatedLongTitleNowForLongTextComp(Context context, boolean useShortTitle) {
        // In the else branch, "Temperature: " (13 characters) becomes "Temperat…: ", which is 11
        // characters. The first branch keeps titles of up to 12 characters, and cuts longer ones
        // to 11 trimmed characters plus an ellipsis.
        if (useShortTitle) {
            String inString = getLongTitleNow(context);
            if (inString == null) return null;
            return inString.length() <= 12 ? inString : String.format("%s%s", inString.substring(0, 11).trim(), "\u2026");
        } else {
            String inString = getLongTitleNowForLongTextComp(context);
            if (inString == null) return null;
            return inString.length() <= 11 ? inString : inString.substring(0, 8) + "\u2026: ";
        }
    }

    /**
     * Reflects the last update only: false after clear() or when the data had no long text.
     */
    public boolean hasLongText() {
        return mLongText != null;
    }


    private enum DrawState {
        EMPTY,      // No data, or complication empty or not configured
        NO_DATA,    // Provider reports that it has no data
        HAS_DATA    // Data available from provider
    }
}
