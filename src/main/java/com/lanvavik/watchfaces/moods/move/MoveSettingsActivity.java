/*
 * Defines the Move settings screen by returning a root fragment that fills in the face-specific
 * parts of the shared settings base classes. These are the watch face class, the large-image
 * complication id, three complication slots with their data types and positions, two preference
 * keys and a picker background.
 */
package com.lanvavik.watchfaces.moods.move;

import com.lanvavik.watchfaces.moods.R;
import com.lanvavik.watchfaces.moods.settings.AbstractSettingsActivity;
import com.lanvavik.watchfaces.moods.settings.AbstractSettingsFragment;
import com.lanvavik.watchfaces.moods.settings.ComplicationSettingsModel;

public class MoveSettingsActivity extends AbstractSettingsActivity {

    @Override
    public AbstractSettingsFragment getRootConfigFragment() {
        // Each call builds a new fragment instance. No instance is cached here.
        return new MovePreferenceFragment();
    }

    public static class MovePreferenceFragment extends AbstractSettingsFragment {

        @Override
        public int getLargeImageComplicationId() {
            // Id 0 is kept for the large image, and the three slots below use 1 to 3, so the large
            // image and the slots have distinct ids.
            return 0;
        }

        @Override
        public Class getWatchFaceClass() {
            return MoveWatchFace.class;
        }

        @Override
        public ComplicationSettingsModel[] getComplicationSettingsModels() {
            // Each model's id matches its index into MoveWatchFace.COMPLICATION_DATA_TYPES, so
            // changing an id means changing the matching index too. Index 0 is left out because
            // that id goes to the large image.
            return new ComplicationSettingsModel[]{
                    new ComplicationSettingsModel(
                            1,
                            MoveWatchFace.COMPLICATION_DATA_TYPES[1],
                            ComplicationSettingsModel.POSITION_SOUTH),
                    new ComplicationSettingsModel(
                            2,
                            MoveWatchFace.COMPLICATION_DATA_TYPES[2],
                            ComplicationSettingsModel.POSITION_WEST),
                    new ComplicationSettingsModel(
                            3,
                            MoveWatchFace.COMPLICATION_DATA_TYPES[3],
                            ComplicationSettingsModel.POSITION_EAST),
            };
        }

        @Override
        public String getStylesKey() {
            return "MOVE_ACCENT_COLOR_KEY";
        }

        @Override
        public String getNotificationIconKey() {
            return "MOVE_NOTIFICATION_TOGGLE_KEY";
        }

        @Override
        public boolean supportsLargeImageBackground() {
            return true;
        }

        @Override
        public int getPickerBackgroundResource() {
            return R.drawable.move_ghost;
        }
    }
}
