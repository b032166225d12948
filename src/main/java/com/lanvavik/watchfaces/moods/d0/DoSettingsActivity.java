/*
 * Settings screen for this watch face. Its root fragment links the settings to DoWatchFace and
 * lists the two user-pickable complication slots with the data types each slot accepts. It also
 * supplies the picker background and the preference keys. These keys are the same string literals
 * that DoWatchFace reads from the default SharedPreferences, so the two files must stay in step.
 */
package com.lanvavik.watchfaces.moods.d0;

import com.lanvavik.watchfaces.moods.R;
import com.lanvavik.watchfaces.moods.settings.AbstractSettingsActivity;
import com.lanvavik.watchfaces.moods.settings.AbstractSettingsFragment;
import com.lanvavik.watchfaces.moods.settings.ComplicationSettingsModel;

public class DoSettingsActivity extends AbstractSettingsActivity {

    @Override
    public AbstractSettingsFragment getRootConfigFragment() {
        return new DoPreferenceFragment();
    }

    public static class DoPreferenceFragment extends AbstractSettingsFragment {

        @Override
        public Class getWatchFaceClass() {
            return DoWatchFace.class;
        }

        @Override
        public ComplicationSettingsModel[] getComplicationSettingsModels() {
            // Ids 1 and 2 index DoWatchFace.COMPLICATION_DATA_TYPES and match its top and bottom
            // complication ids. Id 0 is not listed here because it only accepts large images.
            return new ComplicationSettingsModel[] {
                    new ComplicationSettingsModel(1,
                            DoWatchFace.COMPLICATION_DATA_TYPES[1],
                            ComplicationSettingsModel.POSITION_NORTH),
                    new ComplicationSettingsModel(2,
                            DoWatchFace.COMPLICATION_DATA_TYPES[2],
                            ComplicationSettingsModel.POSITION_SOUTH)
            };
        }

        @Override
        public int getPickerBackgroundResource() {
            return R.drawable.do_ghost;
        }

        @Override
        public int getLargeImageComplicationId() { return 0; }

        @Override
        public String getNotificationIconKey() {
            // Must equal the literal DoWatchFace reads in isNotificationIconEnabled and matches in
            // its preference listener; otherwise toggling it has no effect on the face.
            return "DO_NOTIFICATION_TOGGLE_KEY";
        }

        @Override
        public String getStylesKey() {
            return "DO_ACCENT_COLOR_KEY";
        }

        @Override
        public String showHandsKey() {
            // The watch face reads this key with a default of true, so hands are shown until the
            // user turns them off.
            return "DO_ANALOG_DIGITAL_KEY";
        }

        @Override
        public boolean supportsLargeImageBackground() {
            return true;
        }
    }
}
