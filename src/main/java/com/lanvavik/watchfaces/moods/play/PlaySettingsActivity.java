/*
 * Supplies the Play face's settings screen by handing the shared settings activity a fragment of
 * Play-specific answers. The fragment reports complication 0 as the large-image slot.
 * Complications 1 and 2 are placed north and south. Each takes its allowed data types from the
 * same index of PlayWatchFace.COMPLICATION_DATA_TYPES, so these ids must stay valid indexes into
 * that array.
 */
package com.lanvavik.watchfaces.moods.play;

import com.lanvavik.watchfaces.moods.R;
import com.lanvavik.watchfaces.moods.settings.AbstractSettingsActivity;
import com.lanvavik.watchfaces.moods.settings.AbstractSettingsFragment;
import com.lanvavik.watchfaces.moods.settings.ComplicationSettingsModel;

public class PlaySettingsActivity extends AbstractSettingsActivity {
    @Override
    public AbstractSettingsFragment getRootConfigFragment() {
        // A new fragment is created on each call.
        return new PlaySettingsFragment();
    }

    public static class PlaySettingsFragment extends AbstractSettingsFragment {

        @Override
        public int getLargeImageComplicationId() {
            // Id 0 is the large-image complication, kept apart from the two positioned slots
            // below.
            return 0;
        }

        @Override
        public ComplicationSettingsModel[] getComplicationSettingsModels() {
            ComplicationSettingsModel top = new ComplicationSettingsModel(
                    1,
                    PlayWatchFace.COMPLICATION_DATA_TYPES[1],
                    ComplicationSettingsModel.POSITION_NORTH);
            ComplicationSettingsModel bottom = new ComplicationSettingsModel(
                    2,
                    PlayWatchFace.COMPLICATION_DATA_TYPES[2],
                    ComplicationSettingsModel.POSITION_SOUTH);
            // Only these two slots are listed. Id 0 is reported separately through
            // getLargeImageComplicationId.
            return new ComplicationSettingsModel[] { top, bottom };
        }

        @Override
        public boolean supportsLargeImageBackground() {
            return true;
        }

        @Override
        public int getPickerBackgroundResource() {
            return R.drawable.play_ghost;
        }

        /**
         * These fixed strings are returned unchanged each time the method is called.
         */
        @Override
        public String getStylesKey() {
            return "PLAY_ACCENT_COLOR_KEY";
        }

        @Override
        public String getNotificationIconKey() {
            return "PLAY_NOTIFICATION_TOGGLE_KEY";
        }

        @Override
        public Class getWatchFaceClass() {
            return PlayWatchFace.class;
        }
    }
}
