/*
 * Checks how ChillBackground reads the Chill image and colour keys from default preferences. A
 * stored colour is expected to win over a stored image, and the mountains image is the default.
 * updateBackground is expected to return true when the state changes from colour to image and
 * false when it stays on the image. The overlap colour resource is expected to follow the accent
 * colour, with the image overlap as the fallback.
 */
package com.lanvavik.watchfaces.moods.chill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanvavik.watchfaces.common.wearable.complications.ComplicationModel;
import com.lanvavik.watchfaces.moods.R;
import com.lanvavik.watchfaces.moods.common.AccentColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChillBackgroundTest {

    private final SharedPreferences mPreferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void aStoredColourWinsOverAnImageAndTheMountainsAreTheDefault() {
        // With nothing stored, the background is an image, the mountains.
        ChillBackground background = new ChillBackground(mPreferences);
        assertFalse(background.isBackgroundAColor());
        assertEquals(R.drawable.chill_mountains, background.getBackgroundResId());

        // Both keys are stored, and the colour is expected to take priority.
        mPreferences.edit().putInt(ChillWatchFace.CHILL_BACKGROUND_IMAGE_KEY, R.drawable.chill_ocean)
                .putInt(ChillWatchFace.CHILL_BACKGROUND_COLOR_KEY, AccentColor.PURPLE.getColor())
                .commit();
        background = new ChillBackground(mPreferences);
        assertTrue(background.isBackgroundAColor());
        assertEquals(AccentColor.PURPLE.getColor(), background.getBackgroundColor());

        // With false, it is expected to switch to the stored ocean image even though purple is
        // still saved, and to report the change.
        assertTrue(background.updateBackground(false));
        assertFalse(background.isBackgroundAColor());
        assertEquals(R.drawable.chill_ocean, background.getBackgroundResId());

        // A stored 0 counts as no colour, so re-reading with true leaves the image in place and
        // reports no change.
        mPreferences.edit().putInt(ChillWatchFace.CHILL_BACKGROUND_COLOR_KEY, 0).commit();
        assertFalse(background.updateBackground(true));
        assertFalse(background.isBackgroundAColor());
    }

    @Test
    public void eachAccentColourHasItsOverlapColour() {
        // Indexed by AccentColor ordinal, so the test expects five accent colours in this order.
        int[] overlaps = {R.color.chill_overlap_color_1, R.color.chill_overlap_color_2,
                R.color.chill_overlap_color_3, R.color.chill_overlap_color_4,
                R.color.chill_overlap_color_5};
        ChillBackground background = new ChillBackground(mPreferences);
        assertEquals(R.color.chill_image_overlap_color, background.getOverlapColorResId());
        for (AccentColor color : AccentColor.values()) {
            mPreferences.edit().putInt(ChillWatchFace.CHILL_BACKGROUND_COLOR_KEY, color.getColor())
                    .commit();
            background.updateBackground(true);
            assertEquals(overlaps[color.ordinal()], background.getOverlapColorResId());
        }
        // A colour that matches no accent falls back to the image overlap.
        mPreferences.edit().putInt(ChillWatchFace.CHILL_BACKGROUND_COLOR_KEY, 0xFF123456).commit();
        background.updateBackground(true);
        assertEquals(R.color.chill_image_overlap_color, background.getOverlapColorResId());

        mPreferences.edit().putInt(ChillWatchFace.CHILL_BACKGROUND_COLOR_KEY,
                AccentColor.PINK.getColor()).commit();
        background.updateBackground(true);
        // After a ComplicationModel built with 0 is set, the overlap is expected to be the image
        // overlap even with pink stored.
        background.setComplicationModel(new ComplicationModel(0));
        assertEquals(R.color.chill_image_overlap_color, background.getOverlapColorResId());
    }
}
