/*
 * Builds the intent that opens the provider chooser for one complication slot of a watch face,
 * limited to the given complication types.
 */
package com.lanvavik.watchfaces.common.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.wearable.complications.ComplicationHelperActivity;

/**
 * Simple helper utility class around {@link ComplicationHelperActivity} for starting a provider
 * chooser.
 */

public class ComplicationsUtil {

    public static Intent createProviderChooserIntent(
            Context context,
            ComponentName watchFaceComponentName,
            int complicationId,
            int... complicationTypes) {
        // The varargs parameter arrives as an int array and is passed straight through.
        return ComplicationHelperActivity.createProviderChooserHelperIntent(
                context,
                watchFaceComponentName,
                complicationId,
                complicationTypes);
    }
}
