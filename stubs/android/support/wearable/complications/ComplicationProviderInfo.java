/*
 * Stand-in for the Wearable Support Library's provider description (see
 * android.support.wearable.watchface.WatchFaceService): the provider the host has for one slot.
 */
package android.support.wearable.complications;

import android.graphics.drawable.Icon;

public class ComplicationProviderInfo {

    public final String appName;
    public final String providerName;
    public final Icon providerIcon;
    public final int complicationType;

    public ComplicationProviderInfo(String appName, String providerName, Icon providerIcon,
                                    int complicationType) {
        this.appName = appName;
        this.providerName = providerName;
        this.providerIcon = providerIcon;
        this.complicationType = complicationType;
    }
}
