/*
 * Runs a Wear OS watch face made of a background large-image slot and three complication slots
 * (top, left, right), with all drawing handed to a GoDrawer. The drawer works over the GL
 * renderer. Once the renderer is ready, the engine sets paints and bitmaps, registers the slots
 * and starts listening to preferences. Layout, mode changes, time ticks, complication data and
 * taps each lead to partial or full redraws. The background image is shared as mBackgroundBitmap,
 * and mUpdateRate switches between 0 and 1000 ms while the second hand animates. The accent colour
 * and the notification toggle are read from default shared preferences each time they are needed.
 */
package com.lanvavik.watchfaces.moods.go;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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

public class GoWatchFace extends WatchFace<GoDrawer> {

    /**
     * Row i holds the data types allowed for complication id i, so COMPLICATION_DATA_TYPES[compId]
     * is what onTap offers in the provider chooser. Only row 0, the background, accepts a large
     * image.
     */
    public static final int[][] COMPLICATION_DATA_TYPES = {
            {ComplicationData.TYPE_LARGE_IMAGE},                          // background complication data type
            {ComplicationData.TYPE_LONG_TEXT,  // top complication data types
                    ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE,
                    ComplicationData.TYPE_ICON},
            {ComplicationData.TYPE_RANGED_VALUE,  // left complication data types
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE,
                    ComplicationData.TYPE_ICON},
            {ComplicationData.TYPE_RANGED_VALUE,  // right complication data types
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE,
                    ComplicationData.TYPE_ICON}
    };

    /**
     * These ids are also the row indices of COMPLICATION_DATA_TYPES and the ids passed to
     * setActiveComplications, so the numbering must stay aligned with that table.
     */
    private static final int BACKGROUND_COMP_IDX = 0;
    private static final int TOP_COMP_IDX = 1;
    private static final int LEFT_COMP_IDX = 2;
    private static final int RIGHT_COMP_IDX = 3;

    /**
     * The background slot has no model; its data ends up as mBackgroundBitmap instead.
     */
    private final ComplicationModel mComplicationModelTop = new ComplicationModel(TOP_COMP_IDX);
    private final ComplicationModel mComplicationModelLeft = new ComplicationModel(LEFT_COMP_IDX);
    private final ComplicationModel mComplicationModelRight = new ComplicationModel(RIGHT_COMP_IDX);

    /**
     * Null means no background image. In that case complications are drawn with drawBackground
     * false, and the drawer gets null from drawWatchFace.
     */
    private Bitmap mBackgroundBitmap;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceListener;

    /**
     * The value, in milliseconds, that getInteractiveModeUpdateRate returns; the start and stop
     * animation runnables write 0 or 1000 here before restarting presentation.
     */
    private long mUpdateRate = 1000; // Set to 0 while the second hand animates
    /**
     * Reused for each long-text tap so the tap animation can start at the touch point without
     * allocating a new Point.
     */
    private final Point mTapPoint = new Point();

    @Override
    public GLWatchFace.GLEngine onCreateEngine() {
        return new GoEngine();
    }

    private class GoEngine extends WatchFace<GoDrawer>.TappableEngine {
        /**
         * Main-looper handler, so the async large-image load delivers its drawable on the main
         * thread.
         */
        private final Handler mLargeImageLoadingHandler = new Handler(Looper.getMainLooper());
        private final Icon.OnDrawableLoadedListener mLargeImageLoadingListener = new Icon.OnDrawableLoadedListener() {
            @Override
            public void onDrawableLoaded(Drawable drawable) {
                // Scales the loaded drawable to the face rect size; a null drawable removes the
                // background. The face is then fully cleared and redrawn, so complications also
                // pick up the changed drawBackground flag.
                mBackgroundBitmap = (drawable == null) ? null : WatchFaceUtils.convertToBitmap(drawable, mFaceRect.width(),
                        mFaceRect.height());
                mDrawer.clearBitmaps();
                drawWatchFace();
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // getAccentColor and areNotificationsEnabled read this field, and onRendererReady
            // calls getAccentColor, so it must be set here first.
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        }

        @Override
        protected GoDrawer getDrawer() {
            return new GoDrawer(getBaseContext(), mGLBitmapRenderer, mFaceRect);
        }

        @Override
        public void onRendererReady(GLBitmapRenderer glBitmapRenderer) {
            super.onRendererReady(glBitmapRenderer);
            // Paints come from the stored accent colour, falling back to
            // GoDrawer.sDefaultAccentColor, before the drawer creates its bitmaps.
            mDrawer.setPaints(getAccentColor());
            mDrawer.createBitmaps();

            setupComplications();
            // The listener is registered only once the renderer exists and is removed again in
            // onRendererDestroyed.
            setSharedPreferencesListener();
        }

        private void setupComplications() {
            // The background id is activated too, so its large image arrives through
            // onComplicationDataUpdate like the other slots.
            setActiveComplications(BACKGROUND_COMP_IDX, TOP_COMP_IDX, LEFT_COMP_IDX, RIGHT_COMP_IDX);

            // Second argument is the system provider id
            setDefaultSystemComplicationProvider(
                    TOP_COMP_IDX,
                    5,
                    ComplicationData.TYPE_SHORT_TEXT);
            setDefaultSystemComplicationProvider(
                    LEFT_COMP_IDX,
                    6,
                    ComplicationData.TYPE_SMALL_IMAGE);
            setDefaultSystemComplicationProvider(
                    RIGHT_COMP_IDX,
                    1,
                    ComplicationData.TYPE_SHORT_TEXT);
        }

        @Override
        protected void onLayout(WatchShape shape, Rect faceRect, Rect systemWindowInsets) {
            super.onLayout(shape, faceRect, systemWindowInsets);

            // Bitmaps are repositioned for the new face rect before the full redraw.
            mDrawer.positionBitmaps();

            clearBitmaps();
            drawWatchFace();
            // Hour and minute hands are set to the current time right away rather than waiting for
            // the next tick; the second hand is left to onTimeChanged or the animation.
            final WatchFaceTime time = getTime();
            mDrawer.updateHourHand(time);
            mDrawer.updateMinuteHand(time);
        }

        @Override
        protected void handleStartupAnimation() {
            super.handleStartupAnimation();
            // The runnables switch to a zero update rate while the second hand animates and back
            // to 1000 ms when it finishes.
            mDrawer.animateSecondHand(getTime(), startAnimationRunnable(), stopAnimationRunnable());
        }

        @Override
        protected void onWatchModeChanged(final WatchMode watchMode) {
            super.onWatchModeChanged(watchMode);

            // A mode change redraws everything and recomputes hand alpha against the
            // complications; only entering INTERACTIVE restarts the second-hand animation.
            clearBitmaps();
            drawWatchFace();

            mDrawer.updateHandsAlphaIfIntersectsComplication(getTime(), getCurrentWatchMode(),
                    mComplicationModelTop, mComplicationModelLeft, mComplicationModelRight);

            if (watchMode == WatchMode.INTERACTIVE) {
                mDrawer.animateSecondHand(getTime(), startAnimationRunnable(), stopAnimationRunnable());
            }
        }

        @Override
        protected long getInteractiveModeUpdateRate() {
            return mUpdateRate;
        }

        @Override
        public void onRendererDestroyed(GLBitmapRenderer glBitmapRenderer) {
            // Undoes setSharedPreferencesListener and frees the drawer's bitmaps.
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceListener);
            mDrawer.destroyBitmaps();
        }

        @Override
        protected void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
            // An IllegalStateException from this tick is swallowed, so that tick is simply
            // dropped.
            try {
                super.onTimeChanged(oldTime, newTime);

                // Any change of second, minute, hour or time zone updates all three hands, then
                // time-dependent complications, then hand alpha. Alpha comes last because it
                // depends on the complications just drawn.
                if (newTime.hasSecondChanged(oldTime) || newTime.hasMinuteChanged(oldTime) ||
                        newTime.hasHourChanged(oldTime) || newTime.hasTimeZoneChanged(oldTime)) {

                    mDrawer.updateSecondHand(newTime);
                    mDrawer.updateHourHand(newTime);
                    mDrawer.updateMinuteHand(newTime);

                    updateComplicationIfTimeDependent(mComplicationModelTop);
                    updateComplicationIfTimeDependent(mComplicationModelLeft);
                    updateComplicationIfTimeDependent(mComplicationModelRight);

                    mDrawer.updateHandsAlphaIfIntersectsComplication(newTime, getCurrentWatchMode(),
                            mComplicationModelTop, mComplicationModelLeft, mComplicationModelRight);
                }
            } catch (IllegalStateException ignored) {
            }
        }

        @Override
        protected void on24HourFormatChanged(boolean is24Hour) {
            // As in onTimeChanged, an IllegalStateException here is ignored.
            try {
                super.on24HourFormatChanged(is24Hour);
            } catch (IllegalStateException ignored) {
            }
        }

        @Override
        public void onUnreadCountChanged(int count) {
            super.onUnreadCountChanged(count);

            drawUnreadNotificationIcon();
        }

        @Override
        public void onComplicationDataUpdate(int watchFaceComplicationId, ComplicationData complicationData) {
            super.onComplicationDataUpdate(watchFaceComplicationId, complicationData);

            switch (watchFaceComplicationId) {
                case BACKGROUND_COMP_IDX: {
                    // A non-null image is loaded asynchronously and handled by
                    // mLargeImageLoadingListener. Without one, the background is cleared and the
                    // face redrawn at once.
                    Icon largeImageIcon = complicationData.getLargeImage();

                    if (largeImageIcon != null) {
                        largeImageIcon.loadDrawableAsync(getBaseContext(), mLargeImageLoadingListener, mLargeImageLoadingHandler);
                    } else {
                        mBackgroundBitmap = null;
                        mDrawer.clearBitmaps();
                        drawWatchFace();
                    }
                    break;
                }

                // Foreground slots store the new data in their model and redraw only that slot.
                case TOP_COMP_IDX:
                    mComplicationModelTop.updateData(complicationData, getBaseContext());
                    drawComplication(mComplicationModelTop);
                    break;

                case LEFT_COMP_IDX:
                    mComplicationModelLeft.updateData(complicationData, getBaseContext());
                    drawComplication(mComplicationModelLeft);
                    break;

                case RIGHT_COMP_IDX:
                    mComplicationModelRight.updateData(complicationData, getBaseContext());
                    drawComplication(mComplicationModelRight);
                    break;
            }
        }

        @Override
        public void onTap(int x, int y) {
            int compId;
            ComplicationModel model;

            // Slots are tested top, left, right; the first hit wins. Each test also gets the
            // model's long-text flag, so the hit area depends on whether that slot currently holds
            // long text.
            if (mDrawer.pointIntersectsWithComplication(TOP_COMP_IDX, mComplicationModelTop.hasLongText(), x, y)) {
                compId = TOP_COMP_IDX;
                model = mComplicationModelTop;
            } else if (mDrawer.pointIntersectsWithComplication(LEFT_COMP_IDX, mComplicationModelLeft.hasLongText(), x, y)) {
                compId = LEFT_COMP_IDX;
                model = mComplicationModelLeft;
            } else if (mDrawer.pointIntersectsWithComplication(RIGHT_COMP_IDX, mComplicationModelRight.hasLongText(), x, y)) {
                compId = RIGHT_COMP_IDX;
                model = mComplicationModelRight;
            } else {
                return; // Did not tap on a complication.
            }

            // An empty slot opens the provider chooser, limited to that slot's row of
            // COMPLICATION_DATA_TYPES and animated from the slot centre. A slot with data reacts
            // only if it has a tap action. Long text animates from the touch point; other types
            // animate from the slot centre.
            if (model.shouldRenderEmpty()) {
                animateTap(mDrawer.getAbsoluteComplicationCenter(compId),
                        getComplicationProviderChooserPendingIntent(compId, COMPLICATION_DATA_TYPES[compId], mComponentName));
            } else if (model.getTapAction(getBaseContext(), mComponentName) != null) {
                if (model.getData().getType() == ComplicationData.TYPE_LONG_TEXT) {
                    mTapPoint.set(x, y);
                    animateTap(mTapPoint, model.getTapAction(getBaseContext(), mComponentName));
                }
                else {
                    animateTap(mDrawer.getAbsoluteComplicationCenter(model.getComplicationId()), model.getTapAction(getBaseContext(), mComponentName));
                }
            }
        }

        private Runnable startAnimationRunnable() {
            return () -> {
                // mUpdateRate is written before the call so getInteractiveModeUpdateRate reports
                // the same rate that is being presented.
                mUpdateRate = 0;
                startPresentingWithUpdateRate(mUpdateRate, true);
            };
        }

        private Runnable stopAnimationRunnable() {
            return () -> {
                mUpdateRate = 1000;
                startPresentingWithUpdateRate(mUpdateRate, true);
            };
        }

        private void setSharedPreferencesListener() {
            // An accent change resets paints and redraws the second hand and notification icon. A
            // toggle change only redraws the icon, and other keys are ignored.
            mSharedPreferenceListener = (sharedPreferences, key) -> {
                if (key.equals("GO_ACCENT_COLOR_KEY")) {
                    int accentColor = getAccentColor();

                    mDrawer.setPaints(accentColor);
                    mDrawer.drawSecondHand(getCurrentWatchMode());
                    mDrawer.drawUnreadNotificationIcon(getUnreadCount(), areNotificationsEnabled(), getCurrentWatchMode());
                } else if (key.equals("GO_NOTIFICATION_TOGGLE_KEY")) {
                    mDrawer.drawUnreadNotificationIcon(getUnreadCount(), areNotificationsEnabled(), getCurrentWatchMode());
                }
            };

            mSharedPreferences.registerOnSharedPreferenceChangeListener(mSharedPreferenceListener);
        }

        private int getAccentColor() {
            return mSharedPreferences.getInt("GO_ACCENT_COLOR_KEY",
                    GoDrawer.sDefaultAccentColor);
        }

        private boolean areNotificationsEnabled() {
            // Notifications count as enabled when the toggle has never been stored.
            return mSharedPreferences.getBoolean("GO_NOTIFICATION_TOGGLE_KEY", true);
        }

        private void drawAllComplications() {
            // Complications are told whether a background image exists, so they can be drawn
            // accordingly.
            boolean drawBackground = mBackgroundBitmap != null;

            mDrawer.drawComplication(mComplicationModelTop, getCurrentWatchMode(), drawBackground);
            mDrawer.drawComplication(mComplicationModelLeft, getCurrentWatchMode(), drawBackground);
            mDrawer.drawComplication(mComplicationModelRight, getCurrentWatchMode(), drawBackground);
        }

        private void drawComplication(final ComplicationModel complicationModel) {
            mDrawer.drawComplication(complicationModel, getCurrentWatchMode(), mBackgroundBitmap != null);
        }

        private void clearBitmaps() {
            mDrawer.clearBitmaps();
        }

        private void drawWatchFace() {
            // Complications and the notification icon are drawn after the base face.
            mDrawer.drawWatchFace(getWatchShape(), getCurrentWatchMode(), mBackgroundBitmap);
            drawAllComplications();
            drawUnreadNotificationIcon();
        }

        private void drawUnreadNotificationIcon() {
            mDrawer.drawUnreadNotificationIcon(getUnreadCount(), areNotificationsEnabled(), getCurrentWatchMode());
        }

        private void updateComplicationIfTimeDependent(final ComplicationModel complicationModel) {
            // On each tick a slot is redrawn only when its text likely changed, it renders data
            // and its type carries text: ranged value, long text or short text. Image and icon
            // slots are never redrawn here.
            if (complicationModel.didTextLikelyChange(getBaseContext())
                    && complicationModel.shouldRenderData() &&
                    (complicationModel.getData().getType() == ComplicationData.TYPE_RANGED_VALUE
                            || complicationModel.getData().getType() == ComplicationData.TYPE_LONG_TEXT
                            || complicationModel.getData().getType() == ComplicationData.TYPE_SHORT_TEXT)) {

                mDrawer.drawComplication(complicationModel, getCurrentWatchMode(), mBackgroundBitmap != null);
            }
        }
    }
}
