/*
 * Supplies the shared settings screens with everything specific to the chill face: the root
 * fragment, its two complication slots, the watch face class, the background image table, the
 * preference keys and the picker artwork. Every key, id and table comes from ChillWatchFace
 * constants, so the settings UI writes the same preferences and slot ids that the running face
 * reads.
 */
package com.lanvavik.watchfaces.moods.chill;

import com.lanvavik.watchfaces.moods.R;
import com.lanvavik.watchfaces.moods.settings.AbstractSettingsActivity;
import com.lanvavik.watchfaces.moods.settings.AbstractSettingsFragment;
import com.lanvavik.watchfaces.moods.settings.ComplicationSettingsModel;

public class ChillSettingsActivity extends AbstractSettingsActivity {

    @Override
    public AbstractSettingsFragment getRootConfigFragment() {
        return new ChillSettingsFragment();
    }

    public static class ChillSettingsFragment extends AbstractSettingsFragment {

        @Override
        public ComplicationSettingsModel[] getComplicationSettingsModels() {
            // Slot ids 1 and 2 equal the face's top and bottom ids, and each slot's allowed types
            // are read from COMPLICATION_DATA_TYPES at that same index, so the id and the array
            // row must stay aligned.
            return new ComplicationSettingsModel[]{
                    new ComplicationSettingsModel(1,
                            ChillWatchFace.COMPLICATION_DATA_TYPES[1],
                            ComplicationSettingsModel.POSITION_NORTH),
                    new ComplicationSettingsModel(2,
                            ChillWatchFace.COMPLICATION_DATA_TYPES[2],
                            ComplicationSettingsModel.POSITION_SOUTH)
            };
        }

        @Override
        public Class getWatchFaceClass() {
            return ChillWatchFace.class;
        }

        @Override
        public int[][] getBackgroundImagesAndTitles() {
            return ChillWatchFace.BACKGROUND_IMAGES_AND_TITLES;
        }

        @Override
        public String getBackgroundColorKey() {
            return ChillWatchFace.CHILL_BACKGROUND_COLOR_KEY;
        }

        @Override
        public String getBackgroundImageKey() {
            return ChillWatchFace.CHILL_BACKGROUND_IMAGE_KEY;
        }

        @Override
        public int getLargeImageComplicationId() {
            // Slot 0 is the background slot, which accepts only large-image data.
            return ChillWatchFace.BACKGROUND_COMPLICATION_ID;
        }

        @Override
        public String getNotificationIconKey() {
            return ChillWatchFace.CHILL_NOTIFICATION_TOGGLE_KEY;
        }

        @Override
        public int getPickerBackgroundResource() {
            // This drawable serves as the backdrop of the complication picker, not as a watch
            // background.
            return R.drawable.chill_ghost;
        }

        @Override
        public String showDigitalTimeKey() {
            return ChillWatchFace.CHILL_DIGITAL_TIME_TOGGLE_KEY;
        }

        @Override
        public boolean supportsLargeImageBackground() {
            return true;
        }
    }
}
