/*
 * Stand-in for the Wearable Support Library (com.google.android.support:wearable), which no
 * registry serves. It is the Wear OS host's side of a watch face: the host calls the on... methods,
 * and what a face sets (its style, active complications, default providers) is kept here for the
 * host to read. Only the members this app calls are here.
 */
package android.support.wearable.watchface;

import android.content.ComponentName;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.complications.ComplicationData;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class WatchFaceService extends WallpaperService {

    public static final int TAP_TYPE_TAP = 2;

    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    @Override
    public abstract Engine onCreateEngine();

    public class Engine extends WallpaperService.Engine {

        private WatchFaceStyle mStyle;
        private int[] mActiveComplicationIds = new int[0];
        /** Default provider per complication id: a system provider number or a component name. */
        private final Map<Integer, String> mDefaultProviders = new LinkedHashMap<>();
        private int mUnreadCount;
        private boolean mVisible;

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            mStyle = watchFaceStyle;
        }

        /** The style the face set last, as the host sees it. */
        public WatchFaceStyle getStyleSetByFace() {
            return mStyle;
        }

        public void setActiveComplications(int... complicationIds) {
            mActiveComplicationIds = complicationIds.clone();
        }

        public int[] getActiveComplicationIds() {
            return mActiveComplicationIds.clone();
        }

        public void setDefaultSystemComplicationProvider(int complicationId, int systemProvider,
                                                         int type) {
            mDefaultProviders.put(complicationId, "system provider " + systemProvider
                    + ", type " + type);
        }

        public void setDefaultComplicationProvider(int complicationId, ComponentName provider,
                                                   int type) {
            mDefaultProviders.put(complicationId, provider.flattenToShortString()
                    + ", type " + type);
        }

        public Map<Integer, String> getDefaultProviders() {
            return mDefaultProviders;
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        /** The host sends the number of unread cards here; {@link #getUnreadCount()} returns it. */
        public void onUnreadCountChanged(int count) {
            mUnreadCount = count;
        }

        public int getUnreadCount() {
            return mUnreadCount;
        }

        public void onComplicationDataUpdate(int complicationId, ComplicationData data) {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            super.onVisibilityChanged(visible);
        }

        @Override
        public boolean isVisible() {
            return mVisible;
        }

        public void invalidate() {
        }

        public void postInvalidate() {
            invalidate();
        }
    }
}
