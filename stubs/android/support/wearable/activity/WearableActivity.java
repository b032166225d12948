/*
 * Stand-in for the Wearable Support Library's activity (see
 * android.support.wearable.watchface.WatchFaceService). The host tells an activity that enabled
 * ambient support when the watch goes ambient and back.
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {

    /** From now on the host tells this activity when the watch goes ambient and back. */
    public void setAmbientEnabled() {
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }
}
