/*
 * Runs a watch face that draws a background image, the time, a large bottom ranged-value
 * complication, two small side complications and an unread-notification icon, all through a
 * MoveDrawer. The engine receives platform callbacks (complication data, time ticks, watch mode,
 * taps, preference changes) and turns each into targeted drawer calls, re-rendering only the
 * pieces affected. Shared state is the background bitmap, whose presence or absence is passed into
 * every complication draw, and the update rate, which the bottom complication's animation switches
 * between 0 and 1000 ms. The drawer must exist before layout, and the preference listener is
 * registered in onLayout and unregistered when the renderer is destroyed.
 */
package com.lanvavik.watchfaces.moods.move;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.wearable.complications.ComplicationData;
import android.view.SurfaceHolder;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.watchfaces.common.gl.GLBitmapRenderer;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationModel;
import com.lanvavik.watchfaces.common.wearable.gl.GLWatchFace;
import com.lanvavik.watchfaces.moods.common.WatchFace;
import com.lanvavik.watchfaces.moods.common.WatchFaceUtils;

public class MoveWatchFace extends WatchFace<MoveDrawer> {

    /**
     * Allowed data types per complication, indexed by complication id; onTap passes a row to the
     * provider chooser, so the row order must match ids 0 to 3.
     */
    public static final int[][] COMPLICATION_DATA_TYPES = {
            {ComplicationData.TYPE_LARGE_IMAGE},                           //  0: Background
            {ComplicationData.TYPE_RANGED_VALUE},                          //  1: Bottom
            {ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE, ComplicationData.TYPE_ICON},     // 2: Left
            {ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE, ComplicationData.TYPE_ICON}      // 3: Right
    };

    /**
     * Null when no background image is set; every complication draw receives whether this is
     * non-null, so changing it can require redrawing them.
     */
    private Bitmap mBackgroundBitmap;

    /**
     * The constructor arguments are the complication ids 1, 2 and 3, which onTap and
     * onComplicationDataUpdate also use as literals.
     */
    private final ComplicationModel mComplicationModelBottom = new ComplicationModel(1);
    private final ComplicationModel mComplicationModelLeft = new ComplicationModel(2);
    private final ComplicationModel mComplicationModelRight = new ComplicationModel(3);

    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceListener;
    private SharedPreferences mSharedPreferences;

    private final Point mTapPoint = new Point();

    /**
     * Interactive frame interval in milliseconds; the animation callbacks set it to 0 while the
     * bottom complication animates and back to 1000 afterwards, and onWatchModeChanged reads 0 as
     * "animation running".
     */
    private long mUpdateRate = 1000L;

    @Override
    public GLWatchFace.GLEngine onCreateEngine() {
        return new MoveEngine();
    }

    private class MoveEngine extends TappableEngine {

        /**
         * Main-looper handler on which the async large-image load delivers its drawable.
         */
        private final Handler mLargeImageLoadingHandler = new Handler(Looper.getMainLooper());
        /**
         * Records whether a background existed before replacing it, so updateBackgroundImage can
         * tell if presence flipped; the drawable is scaled to the face rect size, and a null
         * drawable clears the background.
         */
        private final Icon.OnDrawableLoadedListener mLargeImageLoadingListener = drawable -> {
            final boolean wasBackgroundAssigned = mBackgroundBitmap != null;
            mBackgroundBitmap = (drawable == null) ? null : WatchFaceUtils.convertToBitmap(drawable, mFaceRect.width(), mFaceRect.height());
            updateBackgroundImage(wasBackgroundAssigned);
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        }

        private ComponentName fitStartRunningProvider() {
            return new ComponentName("com.google.android.apps.fitness", "com.google.android.wearable.fitness.complications.StartRealtimeProviderService");
        }

        private ComponentName fitGoalProvider() {
            return new ComponentName("com.google.android.apps.fitness", "com.google.android.wearable.fitness.complications.GoalProviderService");
        }

        @Override
        protected MoveDrawer getDrawer() {
            return new MoveDrawer(getBaseContext(), mGLBitmapRenderer, mFaceRect);
        }

        @Override
        public void onRendererReady(GLBitmapRenderer glBitmapRenderer) {
            super.onRendererReady(glBitmapRenderer);
            // The accent colour is handed to the drawer before its bitmaps are created and before
            // any complication is set up.
            mDrawer.updateAccentColor(getAccentColor());
            mDrawer.createBitmaps();

            setupComplications();
        }

        private void setupComplications() {
            // 0: background, 1: bottom, 2: left, 3: right
            setActiveComplications(0, 1, 2, 3);

            // Defaults apply only until the user picks a provider: bottom gets the fitness app's
            // goal service as ranged value, right gets its start-run service as an icon.
            setDefaultComplicationProvider(1, fitGoalProvider(), ComplicationData.TYPE_RANGED_VALUE);
            // System provider 1 is the watch battery provider
            setDefaultSystemComplicationProvider(2, 1, ComplicationData.TYPE_RANGED_VALUE);
            setDefaultComplicationProvider(3, fitStartRunningProvider(), ComplicationData.TYPE_ICON);
        }

        @Override
        protected void onLayout(WatchShape watchShape, Rect surfaceInsets, Rect peekRectInsets) {
            super.onLayout(watchShape, surfaceInsets, peekRectInsets);
            // Bitmaps are positioned for the new shape and insets before anything is drawn. In
            // interactive mode the bottom complication is not force-drawn, because
            // animateBigFancyRangedValue draws it in handleStartupAnimation and
            // onWatchModeChanged; other modes draw it statically.
            mDrawer.positionBitmaps();

            if (getCurrentWatchMode() == WatchMode.INTERACTIVE) {
                drawWatchFace(false);
            } else {
                drawWatchFace(true);
            }

            setSharedPreferencesListener();
        }

        @Override
        protected void handleStartupAnimation() {
            super.handleStartupAnimation();
            // The start and stop runnables let the drawer switch the engine to continuous frames
            // (rate 0) for the animation and back to 1000 ms when it ends.
            mDrawer.animateBigFancyRangedValue(mComplicationModelBottom, getCurrentWatchMode(), getWatchShape(), startAnimationRunnable(), stopAnimationRunnable(), mBackgroundBitmap, isNotificationIconVisible());
        }

        @Override
        public void onRendererDestroyed(GLBitmapRenderer glBitmapRenderer) {
            // Undoes the registration made in setSharedPreferencesListener during onLayout.
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceListener);
            mDrawer.destroyBitmaps();
        }

        @Override
        protected long getInteractiveModeUpdateRate() {
            return mUpdateRate;
        }

        @Override
        protected void onLocaleChanged() {
            super.onLocaleChanged();

            mDrawer.timeZoneChanged();
        }

        @Override
        protected void on24HourFormatChanged(boolean isFormat24Hour) {
            // An IllegalStateException from the base handler or the time redraw is swallowed, so
            // the callback always returns normally.
            try {
                super.on24HourFormatChanged(isFormat24Hour);
                mDrawer.drawTime(getTime(), is24HourFormat(), getCurrentWatchMode());
            } catch (IllegalStateException e) {
                // Ignored.
            }
        }

        @Override
        protected void onWatchModeChanged(WatchMode watchMode) {
            super.onWatchModeChanged(watchMode);

            // Entering interactive mode draws everything except the bottom complication, then
            // animates that complication in.
            if (watchMode == WatchMode.INTERACTIVE) {
                drawWatchFace(false);
                mDrawer.animateBigFancyRangedValue(mComplicationModelBottom, getCurrentWatchMode(), getWatchShape(), startAnimationRunnable(), stopAnimationRunnable(), mBackgroundBitmap, isNotificationIconVisible());
            } else {
                // A rate of 0 means the bottom animation is still running; it is cancelled before
                // the static ambient draw replaces it.
                if (mUpdateRate == 0) {
                    // if we're about to shutdown while animating, lets cancel the animation.
                    mDrawer.cancelBigFancyRangedValueAnimation();
                }
                drawWatchFace(true);
            }
        }

        private Runnable startAnimationRunnable() {
            // Each call returns a new runnable; running it both stores the rate and restarts
            // presentation with it.
            return () -> {
                mUpdateRate = 0;
                startPresentingWithUpdateRate(mUpdateRate, true);
            };
        }

        private Runnable stopAnimationRunnable() {
            return () -> {
                mUpdateRate = 1000L;
                startPresentingWithUpdateRate(mUpdateRate, true);
            };
        }

        /**
         * Redraws only what a tick changes: time-zone state on a zone change, the time text on a
         * minute or hour change (e.g. 10:59 to 11:00), and the side complications only if their
         * text probably changed. The bottom complication is not checked here.
         */
        @Override
        protected void onTimeChanged(
                WatchFaceTime oldTime,
                WatchFaceTime newTime) {
            try {
                super.onTimeChanged(oldTime, newTime);
                if (newTime.hasTimeZoneChanged(oldTime)) {
                    mDrawer.timeZoneChanged();
                }

                if (newTime.hasMinuteChanged(oldTime) || newTime.hasHourChanged(oldTime)) {
                    mDrawer.drawTime(newTime, is24HourFormat(), getCurrentWatchMode());
                }

                redrawComplicationIfTextHasChanged(mComplicationModelLeft);
                redrawComplicationIfTextHasChanged(mComplicationModelRight);
            } catch (IllegalStateException e) {
                // Ignored.
            }
        }

        @Override
        public void onTap(int x, int y) {
            mTapPoint.set(x, y);

            ComplicationModel model;
            int complicationId;

            // Hit-testing order is left, right, bottom; the first match wins, so overlapping
            // regions resolve to the earlier one.
            if (mDrawer.intersectsComplication(mComplicationModelLeft.getComplicationId(), mTapPoint)) {
                complicationId = 2;
                model = mComplicationModelLeft;
            } else if (mDrawer.intersectsComplication(mComplicationModelRight.getComplicationId(), mTapPoint)) {
                complicationId = 3;
                model = mComplicationModelRight;
            } else if (mDrawer.intersectsComplication(mComplicationModelBottom.getComplicationId(), mTapPoint)) {
                complicationId = 1;
                model = mComplicationModelBottom;
            } else {
                return;
            }

            // An empty complication opens the provider chooser limited to that id's types, e.g. id
            // 2 offers ranged value, short text, small image and icon; otherwise the model's tap
            // action is fired only when it is non-null, and a tap on a complication with neither
            // does nothing.
            if (model.shouldRenderEmpty()) {
                animateTap(mDrawer.getComplicationCenter(complicationId), getComplicationProviderChooserPendingIntent(complicationId, COMPLICATION_DATA_TYPES[complicationId], mComponentName));
            } else if (model.getTapAction(getBaseContext(), mComponentName) != null) {
                animateTap(mDrawer.getComplicationCenter(model.getComplicationId()), model.getTapAction(getBaseContext(), mComponentName));
            }
        }

        @Override
        public void onUnreadCountChanged(int unreadCount) {
            super.onUnreadCountChanged(unreadCount);
            // Uses the new count directly rather than reading it back through getUnreadCount.
            mDrawer.drawNotificationIcon(mComplicationModelBottom, getCurrentWatchMode(), getWatchShape(), mBackgroundBitmap != null, unreadCount, isNotificationIconVisible());
        }

        /**
         * Shown only when the toggle preference (default on) is set and at least one notification
         * is unread; zero unread hides it regardless of the toggle.
         */
        private boolean isNotificationIconVisible() {
            return mSharedPreferences.getBoolean("MOVE_NOTIFICATION_TOGGLE_KEY", true) && getUnreadCount()  > 0;
        }

        /**
         * Full redraw in order background, time, complications, notification icon; the flag
         * decides whether the bottom complication is drawn here or left to its animation.
         */
        private void drawWatchFace(boolean forceDrawBigFancyRangedValueComplication) {
            mDrawer.drawBackground(mBackgroundBitmap, getCurrentWatchMode());
            mDrawer.drawTime(getTime(), is24HourFormat(), getCurrentWatchMode());
            updateComplications(forceDrawBigFancyRangedValueComplication);
            mDrawer.drawNotificationIcon(mComplicationModelBottom, getCurrentWatchMode(), getWatchShape(), mBackgroundBitmap != null, getUnreadCount(), isNotificationIconVisible());
        }

        private void setSharedPreferencesListener() {
            // Only two keys react: the accent colour forces a full complication redraw including
            // the bottom one plus the icon, the notification toggle redraws just the icon; any
            // other key is ignored.
            mSharedPreferenceListener = (sharedPreferences, key) -> {
                if (key.equals("MOVE_ACCENT_COLOR_KEY")) {
                    int accentColor = getAccentColor();
                    mDrawer.updateAccentColor(accentColor);
                    updateComplications(true);
                    mDrawer.drawNotificationIcon(mComplicationModelBottom, getCurrentWatchMode(), getWatchShape(), mBackgroundBitmap != null, getUnreadCount(), isNotificationIconVisible());
                } else if (key.equals("MOVE_NOTIFICATION_TOGGLE_KEY")) {
                    mDrawer.drawNotificationIcon(mComplicationModelBottom, getCurrentWatchMode(), getWatchShape(), mBackgroundBitmap != null, getUnreadCount(), isNotificationIconVisible());
                }
            };
            mSharedPreferences.registerOnSharedPreferenceChangeListener(mSharedPreferenceListener);
        }

        private int getAccentColor() {
            return mSharedPreferences.getInt("MOVE_ACCENT_COLOR_KEY", MoveDrawer.DEFAULT_ACCENT_COLOR);
        }

        @Override
        public void onComplicationDataUpdate(int complicationId, ComplicationData complicationData) {
            super.onComplicationDataUpdate(complicationId, complicationData);

            // Id 0 loads the background asynchronously, and the listener above finishes the update
            // later; ids 1 to 3 store the data in their model and redraw only that complication.
            // Unknown ids are ignored.
            switch (complicationId) {
                case 0:
                    Icon largeImage = complicationData.getLargeImage();
                    // Without a large image the background is cleared at once, with the same
                    // presence-flip check as the async path.
                    if (largeImage != null) {
                        largeImage.loadDrawableAsync(getBaseContext(), mLargeImageLoadingListener, mLargeImageLoadingHandler);
                    } else {
                        final boolean wasBackgroundAssigned = mBackgroundBitmap != null;
                        mBackgroundBitmap = null;
                        updateBackgroundImage(wasBackgroundAssigned);
                    }
                    break;

                case 1:
                    mComplicationModelBottom.updateData(complicationData, getBaseContext());
                    mDrawer.drawBigFancyRangedValueComplication(mComplicationModelBottom, getCurrentWatchMode(), getWatchShape(), mBackgroundBitmap != null, isNotificationIconVisible());
                    break;
                case 2:
                    mComplicationModelLeft.updateData(complicationData, getBaseContext());
                    mDrawer.drawSmallComplication(mComplicationModelLeft, getCurrentWatchMode(), mBackgroundBitmap != null);
                    break;
                case 3:
                    mComplicationModelRight.updateData(complicationData, getBaseContext());
                    mDrawer.drawSmallComplication(mComplicationModelRight, getCurrentWatchMode(), mBackgroundBitmap != null);
                    break;
            }
        }

        /**
         * The background is always redrawn, but complications only when the background appeared or
         * disappeared, e.g. null to bitmap, since their look depends on that flag; replacing one
         * image with another skips them.
         */
        private void updateBackgroundImage(boolean wasBackgroundAssigned) {
            mDrawer.drawBackground(mBackgroundBitmap, getCurrentWatchMode());

            if (wasBackgroundAssigned != (mBackgroundBitmap != null)) {
                updateComplications(true);
            }
        }

        /**
         * Computes background visibility once so all complications in one pass see the same value;
         * the side complications are always drawn, the bottom one only when forced.
         */
        private void updateComplications(boolean forceDrawBigFancyRangedValueComplication) {
            boolean backgroundIsVisible = mBackgroundBitmap != null;
            if (forceDrawBigFancyRangedValueComplication) {
                mDrawer.drawBigFancyRangedValueComplication(mComplicationModelBottom, getCurrentWatchMode(), getWatchShape(), backgroundIsVisible, isNotificationIconVisible());
            }
            mDrawer.drawSmallComplication(mComplicationModelLeft, getCurrentWatchMode(), backgroundIsVisible);
            mDrawer.drawSmallComplication(mComplicationModelRight, getCurrentWatchMode(), backgroundIsVisible);
        }

        /**
         * Checks only models that have data to render and whose type is short text or ranged
         * value, since other types such as icons carry no time-dependent text; a redraw happens
         * only when the model reports its text likely changed.
         */
        private void redrawComplicationIfTextHasChanged(ComplicationModel complicationModel) {
            if (complicationModel.shouldRenderData() && (complicationModel.getData().getType() == ComplicationData.TYPE_SHORT_TEXT || complicationModel.getData().getType() == ComplicationData.TYPE_RANGED_VALUE)) {
                if (complicationModel.didTextLikelyChange(getBaseContext())) {
                    mDrawer.drawSmallComplication(complicationModel, getCurrentWatchMode(), mBackgroundBitmap != null);
                }
            }
        }
    }
}
