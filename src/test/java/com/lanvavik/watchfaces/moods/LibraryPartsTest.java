/*
 * Checks three shared library parts under Robolectric: the toggle row inflated from its layout,
 * the provider info store, and the preference helper that writes a value by its runtime type. The
 * toggle test records every listener callback and compares the list at the end, so it catches both
 * missing and extra notifications. The store test expects the store to be a single instance keyed
 * by complication id. It also expects the store to empty its entries only when a different owner
 * name, or null, asks to clear. The preference test commits typed values and expects the
 * unsupported types to throw.
 */
package com.lanvavik.watchfaces.moods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanvavik.watchfaces.common.util.SharedPreferencesUtil;
import com.lanvavik.watchfaces.common.wearable.R;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationProviderInfoStore;
import com.lanvavik.watchfaces.common.wearable.widget.ConfigToggleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 15 and 16: the toggle row, the provider info store and the preference helper.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void job15TheToggleRowTogglesFromItsLabelsAndTellsItsListener() {
        // Inflated with no parent, so the row is checked on its own, outside any settings screen.
        ConfigToggleView toggle = (ConfigToggleView) LayoutInflater
                .from(RuntimeEnvironment.getApplication())
                .inflate(com.lanvavik.watchfaces.moods.R.layout.config_toggle_view, null);
        // Collects each isChecked value in arrival order, so the final assert shows both how many
        // notifications came and their order.
        List<Boolean> states = new ArrayList<>();
        toggle.setOnCheckChangedListener((button, isChecked) -> states.add(isChecked));
        CheckBox checkBox = toggle.findViewById(R.id.config_toggle_checbox);

        TextView state = toggle.findViewById(R.id.config_toggle_textview_state);

        // Clicking the labels group, not the box, is expected to flip the box and set the state
        // text to "On".
        toggle.findViewById(R.id.config_toggle_viewgroup_labels).performClick();
        assertTrue(checkBox.isChecked());
        assertEquals("On", state.getText().toString());
        // A direct click on the box is expected to flip it back, set "Off" and notify a second
        // time.
        checkBox.performClick();
        assertFalse(checkBox.isChecked());
        assertEquals("Off", state.getText().toString());
        // The box is already unchecked, and the expected list holds only two entries, so this call
        // must not reach the listener.
        toggle.setChecked(false);
        assertEquals(List.of(true, false), states);
    }

    @Test
    public void job16TheStoreKeepsProviderInfoForItsOwnerOnly() {
        ComplicationProviderInfoStore store = ComplicationProviderInfoStore.getInstance();
        ComplicationProviderInfo info = new ComplicationProviderInfo("App", "Provider", null,
                ComplicationData.TYPE_SHORT_TEXT);
        // Clearing first makes ChillWatchFace the owner, as the following asserts expect, and
        // drops anything left in the shared instance by earlier use.
        store.clearProviderInfosForOwner("ChillWatchFace");
        store.store(1, info);
        // Clearing again under the same owner name is expected to keep the stored entry.
        store.clearProviderInfosForOwner("ChillWatchFace");
        assertSame(info, store.get(1));
        // A different owner name is expected to drop every entry.
        store.clearProviderInfosForOwner("GoWatchFace");
        assertNull(store.get(1));
        store.store(1, info);
        // A null owner is expected to clear just as a different name does.
        store.clearProviderInfosForOwner(null);
        assertNull(store.get(1));
    }

    @Test
    public void job16PreferenceValuesKeepTheirTypes() {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        SharedPreferences.Editor editor = preferences.edit();
        // putObject picks the editor method from the value's runtime type: Integer, String and
        // Boolean each round-trip through their own getter below.
        SharedPreferencesUtil.putObject(editor, "int", 7);
        SharedPreferencesUtil.putObject(editor, "string", "seven");
        SharedPreferencesUtil.putObject(editor, "boolean", true);
        // commit writes synchronously, so the reads that follow see the values.
        editor.commit();
        assertEquals(7, preferences.getInt("int", 0));
        assertEquals("seven", preferences.getString("string", null));
        assertTrue(preferences.getBoolean("boolean", false));
        try {
            // A Long has no branch in the helper, and the test expects an IllegalArgumentException
            // whose message names the Long type.
            SharedPreferencesUtil.putObject(editor, "long", 7L);
            fail("a long is not supported");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("Long"));
        }
        try {
            // A null value has no runtime type to dispatch on; the test expects a
            // NullPointerException and no entry under the key.
            SharedPreferencesUtil.putObject(editor, "null", null);
            fail("null has no type");
        } catch (NullPointerException expected) {
            assertFalse(preferences.contains("null"));
        }
    }
}
