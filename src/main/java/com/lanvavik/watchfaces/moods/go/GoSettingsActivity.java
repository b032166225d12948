package com.lanvavik.watchfaces.moods.go;

import com.lanvavik.watchfaces.moods.R;
import com.lanvavik.watchfaces.moods.settings.AbstractSettingsActivity;
import com.lanvavik.watchfaces.moods.settings.AbstractSettingsFragment;
import com.lanvavik.watchfaces.moods.settings.ComplicationSettingsModel;

/**
 * Settings screen for the Go face. It supplies only the Go-specific values to the shared settings
 * template.
 */
public class GoSettingsActivity
        extends AbstractSettingsActivity {

    /**
     * Required method called by the {@link AbstractSettingsActivity}
     * @return The root {@link AbstractSettingsFragment}
     */
    @Override
    public AbstractSettingsFragment getRootConfigFragment() {
        return new GoSettingsFragment();
    }

    /**
     * Overrides unique implementations required by the abstract root configuration Activity template.
     */
    public static class GoSettingsFragment
            extends AbstractSettingsFragment {

        /**
         * @return key for shared enabled notification icons pref
         */
        @Override
        public String getNotificationIconKey() {
            // This is the stored preference key, so changing the string leaves values saved under
            // the old key unread.
            return "GO_NOTIFICATION_TOGGLE_KEY";
        }

        /**
         * @return key for shared accent colors pref
         */
        @Override
        public String getStylesKey() {
            // This is also a persisted key, and the same rule applies.
            return "GO_ACCENT_COLOR_KEY";
        }

        /**
         * @return {@link GoWatchFace} class
         */
        @Override
        public Class getWatchFaceClass() {
            return GoWatchFace.class;
        }

        /**
         * @return to support large image background preference type
         */
        @Override
        public boolean supportsLargeImageBackground() {
            return true;
        }

        /**
         * @return drawable resource id used by the picker dialog
         */
        @Override
        public int getPickerBackgroundResource() {
            return R.drawable.go_ghost;
        }

        /**
         * @return the complication settings models used to dynamically configure preferences menu
         */
        @Override
        public ComplicationSettingsModel[] getComplicationSettingsModels() {
            // Ids 1 to 3 index COMPLICATION_DATA_TYPES and line up with the top, left and right
            // cases in GoDimens.getComplicationSmallImagePhotoCompRect. North, west and east match
            // that order.
            return new ComplicationSettingsModel[] {

                    new ComplicationSettingsModel(1,
                                                  GoWatchFace.COMPLICATION_DATA_TYPES[1],
                                                  ComplicationSettingsModel.POSITION_NORTH),
                    new ComplicationSettingsModel(2,
                                                  GoWatchFace.COMPLICATION_DATA_TYPES[2],
                                                  ComplicationSettingsModel.POSITION_WEST),
                    new ComplicationSettingsModel(3,
                                                  GoWatchFace.COMPLICATION_DATA_TYPES[3],
                                                  ComplicationSettingsModel.POSITION_EAST),
            };
        }

        /**
         * @return the large image complication id, 0 here
         */
        @Override
        public int getLargeImageComplicationId() {
            // Id 0 is kept apart from the three positioned ids 1 to 3.
            return 0;
        }
    }
}
