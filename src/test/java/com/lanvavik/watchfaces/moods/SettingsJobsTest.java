/*
 * Runs the same checks against each of the five faces' settings screens, one parameter row per
 * screen. Each row gives the activity, its face class, the complication slot ids, the accent
 * colour key (null when the screen has no Styles item), the toggle keys, and the item titles after
 * the first item. Before each test, open() makes the retriever answer with a provider for the
 * first slot only and empties the info store for every slot. It then builds the activity, drains
 * the main looper and takes the PreferenceFragment placed in android.R.id.content. The helpers
 * find items by top-level title, and find markers as ImageView siblings of the picker view,
 * matched to slots through their tag's getId.
 */
package com.lanvavik.watchfaces.moods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ProviderInfoRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvavik.watchfaces.common.wearable.complications.ComplicationProviderInfoStore;
import com.lanvavik.watchfaces.moods.chill.ChillSettingsActivity;
import com.lanvavik.watchfaces.moods.chill.ChillWatchFace;
import com.lanvavik.watchfaces.moods.common.AccentColor;
import com.lanvavik.watchfaces.moods.d0.DoSettingsActivity;
import com.lanvavik.watchfaces.moods.d0.DoWatchFace;
import com.lanvavik.watchfaces.moods.go.GoSettingsActivity;
import com.lanvavik.watchfaces.moods.go.GoWatchFace;
import com.lanvavik.watchfaces.moods.move.MoveSettingsActivity;
import com.lanvavik.watchfaces.moods.move.MoveWatchFace;
import com.lanvavik.watchfaces.moods.play.PlaySettingsActivity;
import com.lanvavik.watchfaces.moods.play.PlayWatchFace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 9 to 14 for each face's settings screen, started as the host starts it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The name pattern labels each run with its first parameter, the settings activity class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Chill's row has a null styles key, so the accent colour job returns early for it; Go and
        // Move have three slots, the others two.
        return Arrays.asList(new Object[][]{
                {ChillSettingsActivity.class, ChillWatchFace.class, new int[]{1, 2}, null,
                        new String[]{"CHILL_DIGITAL_TIME_TOGGLE_KEY", "CHILL_NOTIFICATION_TOGGLE_KEY"},
                        Arrays.asList("Background", "Show digital time", "Notification icon")},
                {DoSettingsActivity.class, DoWatchFace.class, new int[]{1, 2}, "DO_ACCENT_COLOR_KEY",
                        new String[]{"DO_ANALOG_DIGITAL_KEY", "DO_NOTIFICATION_TOGGLE_KEY"},
                        Arrays.asList("Styles", "Background", "Show hands", "Notification icon")},
                {GoSettingsActivity.class, GoWatchFace.class, new int[]{1, 2, 3}, "GO_ACCENT_COLOR_KEY",
                        new String[]{"GO_NOTIFICATION_TOGGLE_KEY"},
                        Arrays.asList("Styles", "Background", "Notification icon")},
                {MoveSettingsActivity.class, MoveWatchFace.class, new int[]{1, 2, 3},
                        "MOVE_ACCENT_COLOR_KEY", new String[]{"MOVE_NOTIFICATION_TOGGLE_KEY"},
                        Arrays.asList("Styles", "Background", "Notification icon")},
                {PlaySettingsActivity.class, PlayWatchFace.class, new int[]{1, 2},
                        "PLAY_ACCENT_COLOR_KEY", new String[]{"PLAY_NOTIFICATION_TOGGLE_KEY"},
                        Arrays.asList("Styles", "Background", "Notification icon")},
        });
    }

    private final Class<? extends Activity> mScreen;
    private final Class<?> mFace;
    /**
     * Complication ids shown as markers; only the first gets a provider in open(), the rest stay
     * empty.
     */
    private final int[] mSlots;
    /**
     * Preference key the accent colour is saved under, or null when the screen offers no Styles
     * group.
     */
    private final String mStylesKey;
    private final String[] mToggleKeys;
    /**
     * Expected titles of the top-level items from index 1 onward; the item at index 0 is never
     * compared.
     */
    private final List<String> mItems;
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences, where the screens are expected to save choices; the jobs read
     * them back directly.
     */
    private final SharedPreferences mPreferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private Activity mActivity;
    private PreferenceFragment mFragment;

    public SettingsJobsTest(Class<? extends Activity> screen, Class<?> face, int[] slots,
                            String stylesKey, String[] toggleKeys, List<String> items) {
        mScreen = screen;
        mFace = face;
        mSlots = slots;
        mStylesKey = stylesKey;
        mToggleKeys = toggleKeys;
        mItems = items;
    }

    @Before
    public void open() {
        // The host has a provider for the first slot only, before the screen opens.
        for (int slot : mSlots) {
            // The retriever's answer is set per face component and slot: a Weather provider for
            // the first slot, null for every other slot.
            ProviderInfoRetriever.setProviderInfo(new ComponentName(mApp, mFace), slot,
                    slot != mSlots[0] ? null : new ComplicationProviderInfo("Weather", "Oslo now",
                            Icon.createWithResource(mApp, R.drawable.settings_icon_more),
                            ComplicationData.TYPE_SHORT_TEXT));
            // Storing null for each slot removes any cached info, so the screen has to ask the
            // retriever for it.
            ComplicationProviderInfoStore.getInstance().store(slot, null);
        }
        // setup runs the activity through create, start and resume, so the fragment and the picker
        // view exist.
        mActivity = Robolectric.buildActivity(mScreen).setup().get();
        // Runs work posted to the main looper during setup, such as the fragment transaction,
        // before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        mFragment = (PreferenceFragment) mActivity.getFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    @Test
    public void job9OpensWithItsList() {
        List<String> titles = new ArrayList<>();
        // Starts at 1 because the first item is outside the compared list.
        for (int i = 1; i < mFragment.getPreferenceScreen().getPreferenceCount(); i++) {
            titles.add(String.valueOf(mFragment.getPreferenceScreen().getPreference(i).getTitle()));
        }
        assertEquals(mItems, titles);
        assertEquals(mSlots.length, markers().size());
        // The first slot's description joins app and provider names, "Weather Oslo now". It
        // arrives asynchronously, so it is polled rather than read once.
        awaitDescription(mSlots[0], mActivity.getString(R.string.cd_settings_complication,
                "Weather Oslo now"));
        // Slots after the first have no provider, so each should carry the empty-slot description.
        for (int i = 1; i < mSlots.length; i++) {
            assertEquals(mActivity.getString(R.string.cd_settings_complication_empty),
                    marker(mSlots[i]).getContentDescription());
        }
        // A nonzero height shows the picker view was laid out and not collapsed.
        assertFalse(mActivity.findViewById(R.id.picker_view).getHeight() == 0);
    }

    @Test
    public void job10TappingAMarkerOpensTheChooserAndRefreshesItOnReturn() {
        // The face's static COMPLICATION_DATA_TYPES is indexed by slot id, so slot 3 on Go or Move
        // expects the row types[3].
        int[][] types = ReflectionHelpers.getStaticField(mFace, "COMPLICATION_DATA_TYPES");
        int slot = mSlots[mSlots.length - 1];
        // Taps the last marker, which the test expects to belong to the last slot, one with no
        // provider so far.
        markers().get(mSlots.length - 1).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(ComplicationHelperActivity.ACTION_START_PROVIDER_CHOOSER,
                chooser.intent.getAction());
        assertEquals(slot, chooser.intent.getIntExtra(
                ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1));
        assertArrayEquals(types[slot], chooser.intent.getIntArrayExtra(
                ComplicationHelperActivity.EXTRA_SUPPORTED_TYPES));

        // The retriever's answer changes before the result comes back, so the new description
        // proves the screen queried it again.
        ProviderInfoRetriever.setProviderInfo(new ComponentName(mApp, mFace), slot,
                new ComplicationProviderInfo("Fit", "Steps",
                        Icon.createWithResource(mApp, R.drawable.settings_icon_more),
                        ComplicationData.TYPE_SHORT_TEXT));
        // Delivers RESULT_OK to the activity; the screen is expected to refresh that marker's
        // description and set a drawable.
        shadowOf(mActivity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        awaitDescription(slot, mActivity.getString(R.string.cd_settings_complication, "Fit Steps"));
        assertTrue(marker(slot).getDrawable() != null);
    }

    @Test
    public void job11PickingAnAccentColourSavesItAndCloses() {
        // Chill has no Styles group, so this job passes without checks there.
        if (mStylesKey == null) {
            return;
        }
        PreferenceGroup styles = (PreferenceGroup) item("Styles");
        // Index 1 in the Styles group is expected to be the cyan entry.
        Preference cyan = styles.getPreference(1);
        // The click listener is invoked directly, bypassing any view.
        cyan.getOnPreferenceClickListener().onPreferenceClick(cyan);
        assertEquals(AccentColor.CYAN.getColor(), mPreferences.getInt(mStylesKey, 0));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void job12PickingABackgroundSavesItOrOpensTheChooser() {
        PreferenceGroup background = (PreferenceGroup) item("Background");
        // Chill's Background item is a group of groups. Index 0 is the chooser entry, index 1
        // holds images and index 2 holds colours; other faces use Background itself as the chooser
        // entry.
        if (mFace == ChillWatchFace.class) {
            Preference forest = ((PreferenceGroup) background.getPreference(1)).getPreference(1);
            forest.getOnPreferenceClickListener().onPreferenceClick(forest);
            assertEquals(R.drawable.chill_forest,
                    mPreferences.getInt("CHILL_BACKGROUND_IMAGE_KEY", 0));
            // A default of 1 makes the assert fail on a missing key, since TRANSPARENT is the int
            // 0.
            assertEquals(Color.TRANSPARENT, mPreferences.getInt("CHILL_BACKGROUND_COLOR_KEY", 1));
            Preference orange = ((PreferenceGroup) background.getPreference(2)).getPreference(3);
            orange.getOnPreferenceClickListener().onPreferenceClick(orange);
            // Picking a colour is expected to store 0 under the image key, the value TRANSPARENT
            // holds, and the default 1 again separates that from no write.
            assertEquals(Color.TRANSPARENT, mPreferences.getInt("CHILL_BACKGROUND_IMAGE_KEY", 1));
            assertEquals(AccentColor.ORANGE.getColor(),
                    mPreferences.getInt("CHILL_BACKGROUND_COLOR_KEY", 0));
            assertTrue(mActivity.isFinishing());
            // Moves to Chill's chooser entry so the shared check below runs for every face.
            background = (PreferenceGroup) background.getPreference(0);
        }
        background.getOnPreferenceClickListener().onPreferenceClick(background);
        Intent chooser = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // The background chooser uses complication id 0 and accepts only large images.
        assertEquals(0, chooser.getIntExtra(ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1));
        assertArrayEquals(new int[]{ComplicationData.TYPE_LARGE_IMAGE},
                chooser.getIntArrayExtra(ComplicationHelperActivity.EXTRA_SUPPORTED_TYPES));
    }

    @Test
    public void job13TogglesAreSavedUnderTheFacesKeys() {
        for (String key : mToggleKeys) {
            // Toggles are looked up by the face's preference key, not by title.
            SwitchPreference toggle = (SwitchPreference) mFragment.findPreference(key);
            // With fresh preferences each toggle is expected to start checked.
            assertTrue(toggle.isChecked());
            // Preference.onClick is protected, so it is called by reflection; it flips the switch
            // and persists the new value.
            ReflectionHelpers.callInstanceMethod(toggle, "onClick");
            // A default of true means reading false proves the write happened.
            assertFalse(mPreferences.getBoolean(key, true));
        }
    }

    @Test
    public void job14ClosesWhenTheWatchGoesAmbient() {
        ((WearableActivity) mActivity).onEnterAmbient(new Bundle());
        assertTrue(mActivity.isFinishing());
    }

    /**
     * Searches only the top-level items by title and fails the test with an AssertionError when
     * none matches.
     */
    private Preference item(String title) {
        for (int i = 0; i < mFragment.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference preference = mFragment.getPreferenceScreen().getPreference(i);
            // String.valueOf turns a null title into "null", so an untitled item never throws
            // here.
            if (title.contentEquals(String.valueOf(preference.getTitle()))) {
                return preference;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /**
     * Markers are the ImageView children of the picker view's parent, in child order; other child
     * views are skipped.
     */
    private List<ImageView> markers() {
        ViewGroup container = (ViewGroup) mActivity.findViewById(R.id.picker_view).getParent();
        List<ImageView> markers = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ImageView) {
                markers.add((ImageView) child);
            }
        }
        return markers;
    }

    /** Waits for the provider answers, which come back on another thread, to reach a marker. */
    private void awaitDescription(int slot, String described) {
        // Polls up to 250 times at 20 ms each, about five seconds, idling the main looper every
        // time so posted callbacks update the marker. The assert after the loop reports the last
        // mismatch.
        for (int i = 0; i < 250 && !described.equals(marker(slot).getContentDescription()); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(described, marker(slot).getContentDescription());
    }

    private ImageView marker(int slot) {
        for (ImageView marker : markers()) {
            // The tag's getId is called by reflection and its Integer result is unboxed before
            // comparing with the slot.
            if (ReflectionHelpers.<Integer>callInstanceMethod(marker.getTag(), "getId") == slot) {
                return marker;
            }
        }
        throw new AssertionError("no marker for " + slot);
    }
}
