/*
 * Stand-in for the Wearable Support Library's watch face style (see WatchFaceService): the values a
 * face asks the host for, with only the setters this app calls.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.ComponentName;

public class WatchFaceStyle {

    public static final int PROTECT_STATUS_BAR = 1;

    private final ComponentName mComponent;
    private final int mViewProtectionMode;
    private final int mStatusBarGravity;
    private final boolean mAcceptsTapEvents;
    private final boolean mHideNotificationIndicator;

    private WatchFaceStyle(Builder builder) {
        mComponent = builder.mComponent;
        mViewProtectionMode = builder.mViewProtectionMode;
        mStatusBarGravity = builder.mStatusBarGravity;
        mAcceptsTapEvents = builder.mAcceptsTapEvents;
        mHideNotificationIndicator = builder.mHideNotificationIndicator;
    }

    /**
     * The stub has no getters, unlike the library's class, which has one for each of these fields,
     * so here toString is the only way to read them back.
     */
    @Override
    public String toString() {
        return "WatchFaceStyle{" + mComponent.getShortClassName()
                + ", viewProtectionMode=" + mViewProtectionMode
                + ", statusBarGravity=" + mStatusBarGravity
                + ", acceptsTapEvents=" + mAcceptsTapEvents
                + ", hideNotificationIndicator=" + mHideNotificationIndicator + "}";
    }

    public static class Builder {
        private final ComponentName mComponent;
        private int mViewProtectionMode;
        private int mStatusBarGravity;
        private boolean mAcceptsTapEvents;
        private boolean mHideNotificationIndicator;

        public Builder(Service service) {
            mComponent = new ComponentName(service, service.getClass());
        }

        public Builder setViewProtectionMode(int viewProtectionMode) {
            mViewProtectionMode = viewProtectionMode;
            return this;
        }

        public Builder setStatusBarGravity(int statusBarGravity) {
            mStatusBarGravity = statusBarGravity;
            return this;
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            mAcceptsTapEvents = acceptsTapEvents;
            return this;
        }

        public Builder setHideNotificationIndicator(boolean hideNotificationIndicator) {
            mHideNotificationIndicator = hideNotificationIndicator;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
