/*
 * Hosts the watch face settings screen. On creation it turns on ambient support and shows the
 * subclass's root fragment as the whole content, and it closes itself as soon as the watch enters
 * ambient mode.
 */
package com.lanvavik.watchfaces.moods.settings;

import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;

public abstract class AbstractSettingsActivity extends WearableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setAmbientEnabled();

        getFragmentManager().beginTransaction().replace(android.R.id.content,
                getRootConfigFragment()).commit();
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {

        super.onEnterAmbient(ambientDetails);

        finish();
    }

    protected abstract AbstractSettingsFragment getRootConfigFragment();
}
