/*
 * Holds the chill face's background, either a color or a drawable resource id read from shared
 * preferences, together with the overlap color resource that matches it. The constructor loads the
 * stored choice, falling back to a default drawable, and then derives the overlap color.
 * updateBackground switches mode on request, keeping the old values when the wanted preference is
 * unset; it then recomputes the overlap color and clears any complication model. Setting a
 * non-null complication model forces the image overlap color until the next recompute.
 */
package com.lanvavik.watchfaces.moods.chill;

import android.content.SharedPreferences;

import com.lanvavik.watchfaces.common.wearable.complications.ComplicationModel;
import com.lanvavik.watchfaces.moods.R;
import com.lanvavik.watchfaces.moods.common.AccentColor;

class ChillBackground {

    private final SharedPreferences mSharedPreferences;

    /**
     * True when mBackgroundColor is drawn as the background; false means mBackgroundResId is drawn
     * instead.
     */
    private boolean mIsBackgroundAColor;

    private int mBackgroundColor;
    private int mBackgroundResId;
    private int mOverlapColorResId;

    ChillBackground(final SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;

        // Initial color or image from the shared preferences.
        setupBackground();

        // Complication overlap color depends on the chosen background.
        setOverlapColor();
    }

    /**
     * Returns false when the preference for the requested mode is 0, and the background then stays
     * as it was: asking for a color with none stored leaves an image background in place.
     */
    boolean updateBackground(boolean isBackgroundAColor) {
        boolean isUpdated = true;
        if (isBackgroundAColor) {
            final int colorValue = mSharedPreferences.getInt("CHILL_BACKGROUND_COLOR_KEY", 0);
            if (colorValue != 0) {
                mBackgroundColor = colorValue;
                mIsBackgroundAColor = true;
            } else {
                isUpdated = false;
            }
        } else {
            final int imageValue = mSharedPreferences.getInt("CHILL_BACKGROUND_IMAGE_KEY", 0);
            if (imageValue != 0) {
                mBackgroundResId = imageValue;
                mIsBackgroundAColor = false;
            } else {
                isUpdated = false;
            }
        }

        // Runs even when nothing changed, so an overlap forced by a complication model goes back
        // to the background's own before the model is cleared.
        setOverlapColor();
        setComplicationModel(null);

        return isUpdated;
    }

    private ComplicationModel mComplicationModel = null;

    void setComplicationModel(final ComplicationModel complicationModel) {
        mComplicationModel = complicationModel;

        // A model overrides the color-matched overlap; passing null leaves the current overlap
        // untouched.
        if (complicationModel != null) {
            mOverlapColorResId = R.color.chill_image_overlap_color;
        }
    }

    ComplicationModel getComplicationModel() {
        return mComplicationModel;
    }

    boolean isBackgroundAColor() {
        return mIsBackgroundAColor;
    }

    int getBackgroundResId() {
        return mBackgroundResId;
    }

    int getOverlapColorResId() {
        return mOverlapColorResId;
    }

    int getBackgroundColor() {
        return mBackgroundColor;
    }

    private void setupBackground() {
        final int colorValue = mSharedPreferences.getInt("CHILL_BACKGROUND_COLOR_KEY", 0);
        // A stored color wins over a stored image. Because 0 means unset for both keys, a color
        // whose int value is exactly 0 can never be selected.
        if (colorValue != 0) {
            mBackgroundColor = colorValue;
            mIsBackgroundAColor = true;
        } else {
            mIsBackgroundAColor = false;

            final int imageValue = mSharedPreferences.getInt("CHILL_BACKGROUND_IMAGE_KEY", 0);
            if (imageValue != 0) {
                mBackgroundResId = imageValue;
                mIsBackgroundAColor = false;
            } else {
                // No color was set. Neither was a background image. Just use a default.
                mBackgroundResId = R.drawable.chill_mountains;
                mIsBackgroundAColor = false;
            }
        }
    }

    /**
     * Picks the complication overlap color matching the base background color.
     */
    private void setOverlapColor() {
        if (mIsBackgroundAColor) {
            // Exact int comparison against the accent palette; any other stored color gets the
            // same overlap as an image background.
            if (mBackgroundColor == AccentColor.PINK.getColor()) {
                mOverlapColorResId = R.color.chill_overlap_color_1;
            } else if (mBackgroundColor == AccentColor.CYAN.getColor()) {
                mOverlapColorResId = R.color.chill_overlap_color_2;
            } else if (mBackgroundColor == AccentColor.PURPLE.getColor()) {
                mOverlapColorResId = R.color.chill_overlap_color_3;
            } else if (mBackgroundColor == AccentColor.ORANGE.getColor()) {
                mOverlapColorResId = R.color.chill_overlap_color_4;
            } else if (mBackgroundColor == AccentColor.SILVER.getColor()) {
                mOverlapColorResId = R.color.chill_overlap_color_5;
            } else {
                mOverlapColorResId = R.color.chill_image_overlap_color;
            }
        } else {
            mOverlapColorResId = R.color.chill_image_overlap_color;
        }
    }
}
