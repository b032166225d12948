/*
 * Watch face service whose engine connects time ticks, complication data and user preferences to a
 * DoDrawer that renders into GL bitmaps. Startup order matters: onCreate loads the
 * SharedPreferences, and onRendererReady creates the bitmaps, paints, complications and preference
 * listener. onLayout then positions the bitmaps and draws the first frame. Complication updates
 * redraw one slot, while a large-image update loads a background bitmap asynchronously and forces
 * a full redraw. During the second-hand animation the interactive update rate drops from 1000 ms
 * to 0 and is restored when it ends.
 */
package com.lanvavik.watchfaces.moods.d0;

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
import com.lanvavik.watchfaces.moods.common.AccentColor;
import com.lanvavik.watchfaces.moods.common.WatchFace;
import com.lanvavik.watchfaces.moods.common.WatchFaceUtils;

public class DoWatchFace extends WatchFace<DoDrawer> {

    private static final int COMPLICATION_ID_MAIN = 0;
    private static final int COMPLICATION_ID_TOP = 1;
    private static final int COMPLICATION_ID_BOTTOM = 2;

    /**
     * Indexed by complication id. Row 0 (main) accepts only large images, and rows 1 and 2 (top
     * and bottom) accept the same five types. The settings fragment and the provider chooser
     * opened on tap both read it.
     */
    public static final int[][] COMPLICATION_DATA_TYPES = {
            {ComplicationData.TYPE_LARGE_IMAGE},
            {ComplicationData.TYPE_LONG_TEXT, ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE, ComplicationData.TYPE_ICON},
            {ComplicationData.TYPE_LONG_TEXT, ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE, ComplicationData.TYPE_ICON}};


    /**
     * Assigned in onCreate. Every preference helper below dereferences it, so those helpers run
     * only after onCreate.
     */
    private SharedPreferences mSharedPreferences;

    private final ComplicationModel mComplicationModelTop = new ComplicationModel(COMPLICATION_ID_TOP);
    private final ComplicationModel mComplicationModelBottom = new ComplicationModel(COMPLICATION_ID_BOTTOM);

    /**
     * Returned by getInteractiveModeUpdateRate. The animation runnables set it to 0 while the
     * second hand animates and back to 1000 afterwards.
     */
    private long mUpdateRate = 1000L;
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceListener;
    /**
     * Reused for long-text taps instead of allocating a Point on every tap.
     */
    private final Point mTapPoint = new Point();
    /**
     * Null when the main slot has no large image. Drawing methods pass whether it is set as
     * hasBackgroundImage.
     */
    private Bitmap mBackgroundBitmap;

    @Override
    public GLWatchFace.GLEngine onCreateEngine() {
        return new DoEngine();
    }

    private class DoEngine extends TappableEngine {

        /**
         * Bound to the main looper, so onDrawableLoaded and the redraw it triggers run on the main
         * thread.
         */
        private final Handler mLargeImageLoadingHandler = new Handler(Looper.getMainLooper());
        private final Icon.OnDrawableLoadedListener mLargeImageLoadingListener =
                new Icon.OnDrawableLoadedListener() {
                    @Override
                    public void onDrawableLoaded(Drawable drawable) {
                        // Scales the loaded drawable to the face rect; a null drawable clears the
                        // background. The cleared bitmaps are then redrawn in full, second hand
                        // included.
                        mBackgroundBitmap = drawable == null ? null : WatchFaceUtils.convertToBitmap(drawable, mFaceRect.width(), mFaceRect.height());
                        mDrawer.clearBitmaps();
                        drawWatchFace(true);
                    }
                };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        }

        @Override
        protected DoDrawer getDrawer() {
            return new DoDrawer(getBaseContext(), mGLBitmapRenderer, mFaceRect);
        }

        @Override
        public void onRendererReady(GLBitmapRenderer bitmapRenderer) {
            super.onRendererReady(bitmapRenderer);
            // Bitmaps are created before paints and drawing use them. Complications and the
            // preference listener are registered last, so their callbacks find a ready drawer.
            mDrawer.createBitmaps();
            mDrawer.setPaints(getAccentColor());
            setupComplications();
            setSharedPreferencesListener();
        }

        private void setupComplications() {
            setActiveComplications(COMPLICATION_ID_MAIN, COMPLICATION_ID_TOP, COMPLICATION_ID_BOTTOM);

            // The top slot defaults to a short-text system provider and the bottom slot to a
            // long-text one. The users can replace these through settings.
            setDefaultSystemComplicationProvider(COMPLICATION_ID_TOP, 5, ComplicationData.TYPE_SHORT_TEXT);
            setDefaultSystemComplicationProvider(COMPLICATION_ID_BOTTOM, 9, ComplicationData.TYPE_LONG_TEXT);
        }

        @Override
        protected void onLayout(WatchShape watchShape, Rect bounds, Rect insets) {
            super.onLayout(watchShape, bounds, insets);
            // Repositions for the new bounds, then redraws everything except the second hand.
            // Minute and hour hands are then set to the current time.
            mDrawer.positionBitmaps();
            drawWatchFace(false);
            WatchFaceTime time = getTime();
            mDrawer.updateMinuteHand(time);
            mDrawer.updateHourHand(time);
        }

        @Override
        protected void handleStartupAnimation() {
            super.handleStartupAnimation();
            // The runnables let the drawer switch the update rate to 0 for the animation and back
            // to 1000 ms when it stops.
            mDrawer.animateSecondHand(getTime(), startSecondHandAnimationRunnable(), stopSecondHandAnimationRunnable());
        }

        @Override
        protected void on24HourFormatChanged(boolean isUsing24HourFormat) {
            // Any IllegalStateException from the base call or from drawing is caught and ignored,
            // so this change produces no redraw.
            try {
                super.on24HourFormatChanged(isUsing24HourFormat);
                drawDigitalTime();
            } catch (IllegalStateException ignored) {
            }
        }

        @Override
        protected void onLocaleChanged() {
            super.onLocaleChanged();
            mDrawer.timeZoneChanged();
        }

        @Override
        protected long getInteractiveModeUpdateRate() {
            return mUpdateRate;
        }

        @Override
        protected void onWatchModeChanged(WatchMode watchMode) {
            super.onWatchModeChanged(watchMode);
            // A mode change clears every bitmap and redraws with the second hand. Only interactive
            // mode restarts the second-hand animation.
            mDrawer.clearBitmaps();
            drawWatchFace(true);
            if (watchMode == WatchMode.INTERACTIVE) {
                mDrawer.animateSecondHand(getTime(), startSecondHandAnimationRunnable(), stopSecondHandAnimationRunnable());
            }
        }

        @Override
        public void onRendererDestroyed(GLBitmapRenderer bitmapRenderer) {
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceListener);
            mDrawer.destroyBitmaps();
        }

        @Override
        protected void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
            try {
                // Any IllegalStateException during the tick is caught and ignored, so that tick is
                // skipped.
                super.onTimeChanged(oldTime, newTime);

                if (newTime.hasTimeZoneChanged(oldTime)) {
                    mDrawer.timeZoneChanged();
                }
                // Besides second and zone changes, this runs on every tick while the hands
                // preference is on. Hand alpha is rechecked against both complication models each
                // time.
                if (newTime.hasSecondChanged(oldTime) || newTime.hasTimeZoneChanged(oldTime) || getShowHandsBool()) {
                    mDrawer.updateSecondHand(newTime);
                    mDrawer.updateMinuteHand(newTime);
                    mDrawer.updateHandsAlphaIfIntersectsComplication(mComplicationModelTop, mComplicationModelBottom, newTime, getCurrentWatchMode());
                }
                // Digital text and the hour hand change only on minute, hour or zone changes, so
                // ticks within the same minute skip them.
                if (newTime.hasMinuteChanged(oldTime) || newTime.hasHourChanged(oldTime) || newTime.hasTimeZoneChanged(oldTime)) {
                    drawDigitalTime();
                    mDrawer.updateHourHand(newTime);
                }
                // Redrawn only when the helper's checks pass, which keeps per-second work low for
                // text complications.
                updateComplicationIfTimeDependent(mComplicationModelTop);
                updateComplicationIfTimeDependent(mComplicationModelBottom);
            } catch (IllegalStateException ignored) {
            }
        }

        @Override
        public void onUnreadCountChanged(int count) {
            super.onUnreadCountChanged(count);
            mDrawer.drawNotificationIcon(getUnreadCount(), isNotificationIconEnabled(), getCurrentWatchMode());
        }

        @Override
        public void onComplicationDataUpdate(int complicationId, ComplicationData data) {
            super.onComplicationDataUpdate(complicationId, data);
            switch (complicationId) {
                case COMPLICATION_ID_TOP:
                    mComplicationModelTop.updateData(data, getBaseContext());
                    drawComplication(mComplicationModelTop);
                    break;
                case COMPLICATION_ID_BOTTOM:
                    mComplicationModelBottom.updateData(data, getBaseContext());
                    drawComplication(mComplicationModelBottom);
                    break;
                case COMPLICATION_ID_MAIN:
                    // The main slot carries only the background image. An icon is loaded
                    // asynchronously into mBackgroundBitmap; without one, the background is
                    // cleared and the face is fully redrawn at once.
                    Icon largeImage = data.getLargeImage();
                    if (largeImage != null) {
                        largeImage.loadDrawableAsync(getBaseContext(), mLargeImageLoadingListener, mLargeImageLoadingHandler);
                    } else {
                        mBackgroundBitmap = null;
                        mDrawer.clearBitmaps();
                        drawWatchFace(true);
                    }
                    break;
            }
        }

        @Override
        public void onTap(int tapX, int tapY) {
            // Three outcomes: null means no complication was hit, true means top and false means
            // bottom.
            Boolean tappedComplicationIsTop = mDrawer.getIntersectionWithTouchPoint(tapX, tapY);
            if (tappedComplicationIsTop != null) {
                ComplicationModel complicationModel = getComplicationModel(tappedComplicationIsTop);
                // 1 and 2 equal COMPLICATION_ID_TOP and COMPLICATION_ID_BOTTOM and index
                // COMPLICATION_DATA_TYPES.
                int complicationId = tappedComplicationIsTop ? 1 : 2;
                // An empty slot opens the provider chooser limited to that slot's types, with the
                // animation starting at the complication centre.
                if (complicationModel.shouldRenderEmpty()) {
                    animateTap(mDrawer.getAbsoluteCenterForComplication(tappedComplicationIsTop),
                            getComplicationProviderChooserPendingIntent(complicationId,
                                    COMPLICATION_DATA_TYPES[complicationId], mComponentName));
                } else if (complicationModel.getTapAction(getBaseContext(), mComponentName) != null) {
                    // Long-text taps animate from the actual touch point. Every other type
                    // animates from the complication centre.
                    if (complicationModel.getData().getType() == ComplicationData.TYPE_LONG_TEXT) {
                        mTapPoint.set(tapX, tapY);
                        animateTap(mTapPoint, complicationModel.getTapAction(getBaseContext(), mComponentName));
                    } else {
                        animateTap(mDrawer.getAbsoluteCenterForComplication(tappedComplicationIsTop),
                                complicationModel.getTapAction(getBaseContext(), mComponentName));
                    }
                }
            }
        }

        private Runnable startSecondHandAnimationRunnable() {
            return () -> {
                // Storing 0 in mUpdateRate keeps getInteractiveModeUpdateRate consistent with the
                // rate just started.
                mUpdateRate = 0L;
                startPresentingWithUpdateRate(mUpdateRate, true);
            };
        }

        private Runnable stopSecondHandAnimationRunnable() {
            return () -> {
                mUpdateRate = 1000L;
                startPresentingWithUpdateRate(mUpdateRate, true);
            };
        }

        private void updateComplicationIfTimeDependent(final ComplicationModel complicationModel) {
            // Checks short-circuit in order: getData is confirmed non-null before getType is read.
            // Only short text, long text and ranged value qualify, as those are the types whose
            // text is cached after drawing.
            if (complicationModel != null
                    && !complicationModel.shouldRenderNoData()
                    && complicationModel.didTextLikelyChange(getBaseContext())
                    && complicationModel.getData() != null
                    && (complicationModel.getData().getType() == ComplicationData.TYPE_SHORT_TEXT
                    || complicationModel.getData().getType() == ComplicationData.TYPE_LONG_TEXT
                    || complicationModel.getData().getType() == ComplicationData.TYPE_RANGED_VALUE)) {
                drawComplication(complicationModel);
            }
        }

        private boolean isNotificationIconEnabled() {
            // Defaults to true, so the icon shows until the user turns it off.
            return mSharedPreferences.getBoolean("DO_NOTIFICATION_TOGGLE_KEY", true);
        }

        /**
         * onLayout passes false to leave the second hand alone; mode changes and image loads pass
         * true.
         */
        private void drawWatchFace(boolean updateSecondHand) {
            WatchMode watchMode = getCurrentWatchMode();
            mDrawer.drawHourHand(watchMode);
            mDrawer.drawMinuteHand(watchMode);
            if (updateSecondHand) {
                mDrawer.drawSecondHand(watchMode);
            }
            // Applied after the hands are drawn so the preference decides whether they are
            // visible.
            mDrawer.toggleHands(getShowHandsBool());
            mDrawer.drawNotificationIcon(getUnreadCount(), isNotificationIconEnabled(), watchMode);
            drawComplicationModels();
        }

        private void drawComplicationModels() {
            // The digital time is redrawn together with both complications whenever the whole face
            // is drawn.
            drawDigitalTime();
            drawComplication(mComplicationModelTop);
            drawComplication(mComplicationModelBottom);
        }

        private void drawComplication(ComplicationModel complicationModel) {
            // Any id other than top is treated as bottom.
            boolean isTop = complicationModel.getComplicationId() == COMPLICATION_ID_TOP;

            // Empty takes precedence over no data, and only a slot that is neither is drawn by its
            // type.
            if (complicationModel.shouldRenderEmpty()) {
                mDrawer.drawEmptyComplication(isTop);
            } else if (complicationModel.shouldRenderNoData()) {
                mDrawer.drawNoDataComplication(isTop, getCurrentWatchMode(), mBackgroundBitmap != null);
            } else {
                drawComplicationForType(isTop, complicationModel);
            }
        }

        private void drawComplicationForType(boolean isTop, final ComplicationModel complicationModel) {
            ComplicationData complicationData = complicationModel.getData();
            if (complicationData == null) {
                return;
            }
            boolean hasBackgroundImage = mBackgroundBitmap != null;
            switch (complicationData.getType()) {
                case ComplicationData.TYPE_SHORT_TEXT:
                    mDrawer.drawShortTextComplication(isTop, complicationModel, getCurrentWatchMode(), hasBackgroundImage);
                    // For the three text-bearing types the text is cached after drawing, which
                    // ties into the didTextLikelyChange check in
                    // updateComplicationIfTimeDependent.
                    complicationModel.cacheAllText(getBaseContext());
                    break;
                case ComplicationData.TYPE_LONG_TEXT:
                    mDrawer.drawLongTextComplication(isTop, complicationModel, getCurrentWatchMode(), hasBackgroundImage);
                    complicationModel.cacheAllText(getBaseContext());
                    break;
                case ComplicationData.TYPE_RANGED_VALUE:
                    mDrawer.drawRangeValueComplication(isTop, complicationModel, getCurrentWatchMode(), hasBackgroundImage);
                    complicationModel.cacheAllText(getBaseContext());
                    break;
                case ComplicationData.TYPE_SMALL_IMAGE:
                    mDrawer.drawSmallImageComplication(isTop, complicationModel, getCurrentWatchMode(), hasBackgroundImage);
                    break;
                case ComplicationData.TYPE_ICON:
                    mDrawer.drawIconComplication(isTop, complicationModel, getCurrentWatchMode(), hasBackgroundImage);
                    break;
                // No-permission data reuses the short-text layout but does not cache text, so it
                // is never redrawn on ticks.
                case ComplicationData.TYPE_NO_PERMISSION:
                    mDrawer.drawShortTextComplication(isTop, complicationModel, getCurrentWatchMode(), hasBackgroundImage);
                    break;
            }
        }

        private void drawDigitalTime() {
            mDrawer.drawDigitalTime(getCurrentWatchMode(), is24HourFormat(), getTime(), mBackgroundBitmap, getShowHandsBool());
        }

        private int getAccentColor() {
            // Falls back to PINK when no accent colour has been saved.
            return mSharedPreferences.getInt("DO_ACCENT_COLOR_KEY", AccentColor.PINK.getColor());
        }

        private ComplicationModel getComplicationModel(boolean complicationIsTop) {
            return complicationIsTop ? mComplicationModelTop : mComplicationModelBottom;
        }

        private boolean getShowHandsBool() {
            // Defaults to true, meaning analog hands are shown.
            return mSharedPreferences.getBoolean("DO_ANALOG_DIGITAL_KEY", true);
        }

        private void setSharedPreferencesListener() {
            // Each key triggers only the redraw it affects. An accent change resets the paints,
            // then repaints the second hand and notification icon. A hands toggle shows or hides
            // the hands and redraws the digital time.
            mSharedPreferenceListener = (sharedPreferences, key) -> {
                switch (key) {
                    case "DO_ACCENT_COLOR_KEY":
                        int accentColor = getAccentColor();
                        mDrawer.setPaints(accentColor);
                        mDrawer.drawSecondHand(getCurrentWatchMode());
                        mDrawer.drawNotificationIcon(getUnreadCount(), isNotificationIconEnabled(), getCurrentWatchMode());
                        break;
                    case "DO_ANALOG_DIGITAL_KEY":
                        mDrawer.toggleHands(getShowHandsBool());
                        drawDigitalTime();
                        break;
                    case "DO_NOTIFICATION_TOGGLE_KEY":
                        mDrawer.drawNotificationIcon(getUnreadCount(), isNotificationIconEnabled(), getCurrentWatchMode());
                        break;
                }
            };
            mSharedPreferences.registerOnSharedPreferenceChangeListener(mSharedPreferenceListener);
        }
    }
}
