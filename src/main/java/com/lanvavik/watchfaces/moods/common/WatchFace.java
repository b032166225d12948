/*
 * Base GL watch face service whose engine connects platform events to a face-specific Drawer. The
 * engine registers screen on/off receivers at creation and removes them at destruction, builds the
 * drawer once the renderer is ready, passes it the bottom inset on layout, and routes single taps
 * to the subclass's onTap. Tap feedback runs through the drawer's animateTap with two runnables.
 * The start runnable sets the update rate to 0, and the stop runnable restores 1000 ms and then
 * sends an optional PendingIntent.
 */
package com.lanvavik.watchfaces.moods.common;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;
import android.view.SurfaceHolder;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.watchfaces.common.gl.GLBitmapRenderer;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationProviderInfoStore;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationsUtil;
import com.lanvavik.watchfaces.common.wearable.gl.GLWatchFace;

public abstract class WatchFace<T extends Drawer> extends GLWatchFace {

    /**
     * Interval in ms passed to startPresentingWithUpdateRate: 1000 between taps and 0 while a tap
     * animation runs. The engine's tap runnables share this field.
     */
    protected long mUpdateRate = 1000 / 1;
    /**
     * Null until onRendererReady; the time and 24-hour callbacks throw IllegalStateException if
     * they arrive before it is set.
     */
    protected T mDrawer;

    public abstract class TappableEngine extends GLEngine {
        protected ComponentName mComponentName;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // Names the concrete service subclass rather than this base class, because getClass
            // runs on the outer instance.
            mComponentName = new ComponentName(getBaseContext(), WatchFace.this.getClass());

            // Drops cached provider info stored under this face's simple class name, so the new
            // engine starts with none for this face.
            ComplicationProviderInfoStore.getInstance().clearProviderInfosForOwner(WatchFace.this.getClass().getSimpleName());

            IntentFilter offFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            IntentFilter onFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);

            registerReceiver(screenOffBr, offFilter);
            registerReceiver(screenOnBr, onFilter);
        }

        @Override
        public void onDestroy() {

            // Unregistered before super.onDestroy, pairing with the registration in onCreate.
            unregisterReceiver(screenOffBr);
            unregisterReceiver(screenOnBr);

            super.onDestroy();
        }

        @Override
        protected void onLayout(WatchShape shape, Rect screenBounds, Rect insetBounds) {
            super.onLayout(shape, screenBounds, insetBounds);

            // The inset height goes to the drawer, which places the notification indicator above
            // it; the drawer must already exist at this point.
            mDrawer.setBottomInset(insetBounds.height());

            // Queues the startup animation on the GL thread handler 500 ms after layout, only in
            // interactive mode; the base handleStartupAnimation does nothing.
            if (getCurrentWatchMode() == WatchMode.INTERACTIVE) {
                mGLThreadHandler.postDelayed(new StartupAnimationRunnable(), 500);
            }
        }

        final WatchFace getOuter() {
            return WatchFace.this;
        }

        private class StartupAnimationRunnable implements Runnable {
            @Override
            public void run() {
                handleStartupAnimation();
            }
        }

        @Override
        protected WatchFaceStyle getWatchFaceStyle() {
            // Accepting tap events is what makes onTapCommand receive taps; the system
            // notification indicator is hidden because the drawer draws its own.
            return new WatchFaceStyle.Builder(WatchFace.this)
                    .setViewProtectionMode(WatchFaceStyle.PROTECT_STATUS_BAR)
                    .setStatusBarGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setAcceptsTapEvents(true)
                    .setHideNotificationIndicator(true)
                    .build();
        }

        @Override
        public void onRendererReady(GLBitmapRenderer renderer) {
            mDrawer = getDrawer();
        }

        protected abstract T getDrawer();

        @Override
        protected void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
            if (mDrawer == null) {
                throw new IllegalStateException("Drawer not initialized.");
            }
        }

        @Override
        protected void on24HourFormatChanged(boolean is24Hour) {
            if (mDrawer == null) {
                throw new IllegalStateException("Drawer not initialized.");
            }
        }

        protected void handleStartupAnimation() {
        }

        /**
         * Delegates to the drawer; the intent, which may be null, is sent only after the feedback
         * animation ends.
         */
        protected void animateTap(final Point screenXY,
                PendingIntent intent) {
            mDrawer.animateTap(screenXY, new StartTapAnimationRunnable(),
                    new StopTapAnimationRunnable(intent));

        }

        public abstract void onTap(int tapXPos, int tapYPos);

        @Override
        public void onTapCommand(int tapType, int xPos, int yPos, long eventTime) {
            // Only plain taps go to the subclass's onTap; every other tap type goes to the
            // superclass.
            switch (tapType) {
                case WatchFaceService.TAP_TYPE_TAP:
                    onTap(xPos, yPos);
                    break;
                default:
                    super.onTapCommand(tapType, xPos, yPos, eventTime);
                    break;
            }
        }

        private class StartTapAnimationRunnable implements Runnable {

            @Override
            public void run() {
                // Stores 0 in the shared field before presenting, so later reads of mUpdateRate
                // see the animation rate.
                mUpdateRate = 0;
                startPresentingWithUpdateRate(mUpdateRate, true);
            }

        }

        private class StopTapAnimationRunnable implements Runnable {

            private final PendingIntent mIntent;

            StopTapAnimationRunnable(PendingIntent intent) {
                mIntent = intent;
            }

            @Override
            public void run() {
                // Restores the one-second rate before sending the intent, so the face returns to
                // its idle rate even if sending fails.
                mUpdateRate = 1000;
                startPresentingWithUpdateRate(mUpdateRate, true);
                if (mIntent != null) {
                    try {
                        mIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        /**
         * Wraps the chooser intent for one complication slot in an activity PendingIntent.
         * FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same request code,
         * so the latest slot's extras win.
         */
        protected PendingIntent getComplicationProviderChooserPendingIntent(int complicationId,
                int[] complicationSupportedTypes, ComponentName activeComplicationProviderName) {
            return PendingIntent.getActivity(getBaseContext(), 42,
                    ComplicationsUtil.createProviderChooserIntent(getBaseContext(),
                            activeComplicationProviderName,
                            complicationId,
                            complicationSupportedTypes), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /**
         * Finishes its pending result right away and does nothing else on screen off; the
         * screen-on receiver below behaves the same way.
         */
        private BroadcastReceiver screenOffBr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final PendingResult pendingResult = goAsync();
                pendingResult.finish();
            }
        };

        private BroadcastReceiver screenOnBr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final PendingResult pendingResult = goAsync();
                pendingResult.finish();
            }
        };
    }
}
