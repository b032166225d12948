/*
 * Runs a watch face engine that draws analog hands, lines, a centre circle, a notification icon,
 * an optional background image and two complication slots through a GL-backed PlayDrawer. Setup
 * runs in stages: onCreate loads the default shared preferences, onRendererReady sets paints from
 * the stored accent color, creates bitmaps and activates the slots, and onLayout positions
 * bitmaps, draws the face and registers a preference listener. After that, time ticks move the
 * hands and redraw time-dependent text complications. Complication updates are routed by slot id
 * (0 background, 1 top, 2 bottom), and taps open either a provider chooser or the complication's
 * own tap action. The background bitmap, the two complication models and the preferences live on
 * the outer class and are shared by every engine callback.
 */
package com.lanvavik.watchfaces.moods.play;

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

public class PlayWatchFace extends WatchFace<PlayDrawer> {


    // Indexed by complication id: 0 = background, 1 = top, 2 = bottom
    public static final int[][] COMPLICATION_DATA_TYPES = {
            {ComplicationData.TYPE_LARGE_IMAGE},
            {ComplicationData.TYPE_LONG_TEXT, ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE, ComplicationData.TYPE_ICON},
            {ComplicationData.TYPE_LONG_TEXT, ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE, ComplicationData.TYPE_ICON}
    };

    /**
     * Ids 1 and 2 must match the rows of COMPLICATION_DATA_TYPES; drawComplication treats id 1 as
     * the top slot and any other id as the bottom slot.
     */
    private final ComplicationModel mComplicationModelTop = new ComplicationModel(1);
    private final ComplicationModel mComplicationModelBottom = new ComplicationModel(2);
    /**
     * Assigned in onCreate; getAccentColor, isNotificationIconEnabled and the change listener all
     * read it, so it must be set before any of them runs.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceListener;

    /**
     * Null means no background image, and drawWatchFace passes that fact as hasBackground to the
     * hour hand, lines and centre circle. When present it is scaled to the face rect size.
     */
    private Bitmap mBackgroundBitmap;

    /**
     * Reused for every long-text tap so that onTap passes the raw touch position without creating
     * a new Point each time.
     */
    private final Point mTapPoint = new Point();



    private class PlayEngine extends TappableEngine {

        /**
         * Icon.loadDrawableAsync posts its result to this handler, so the loaded-drawable callback
         * runs on the main thread.
         */
        private final Handler mLargeImageLoadingHandler = new Handler(Looper.getMainLooper());

        /**
         * Converts the loaded drawable into a bitmap the size of the face rect; a null drawable
         * drops the background. Drawer bitmaps are then cleared and the whole face is redrawn,
         * because hasBackground changes how the hands, lines and centre circle render.
         */
        private final Icon.OnDrawableLoadedListener mLargeImageLoadingListener = new Icon.OnDrawableLoadedListener() {
            @Override
            public void onDrawableLoaded(Drawable drawable) {
                mBackgroundBitmap = drawable == null ?
                    null :
                    WatchFaceUtils.convertToBitmap(drawable, mFaceRect.width(), mFaceRect.height());
                mDrawer.clearBitmaps();
                drawWatchFace();
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        }

        @Override
        protected PlayDrawer getDrawer() {
            // Built from the renderer and face rect held by the base engine, so both must already
            // be set when the base class asks for a drawer.
            return new PlayDrawer(getBaseContext(), mGLBitmapRenderer, mFaceRect);
        }

        @Override
        public void onRendererReady(GLBitmapRenderer glBitmapRenderer) {
            super.onRendererReady(glBitmapRenderer);
            // Paints come from the stored accent color, which is purple when none is saved, and
            // are applied before the bitmaps are created and the three slots are activated.
            mDrawer.setPaints(getAccentColor());
            mDrawer.createBitmaps();
            setupComplications();
        }

        void setupComplications() {
            // Background, top and bottom complications
            setActiveComplications(0, 1, 2);
            // Only the bottom slot gets a default system provider, requested as short text; the
            // top and background slots start empty until the user picks a provider.
            setDefaultSystemComplicationProvider(2, 2, ComplicationData.TYPE_SHORT_TEXT);
        }

        @Override
        protected void onLayout(WatchShape shape, Rect screenRect, Rect faceRect) {
            super.onLayout(shape, screenRect, faceRect);
            // Bitmaps are positioned for the new face rect before drawing. The face is drawn
            // without the second hand, which the startup animation draws later, and then the
            // minute and hour hands are set from the current time.
            mDrawer.positionBitmaps();
            drawWatchFace(false);

            WatchFaceTime time = getTime();
            mDrawer.updateMinuteHand(time);
            mDrawer.updateHourHand(time);

            // Registered on each layout, and removed in onRendererDestroyed.
            setSharedPreferencesListener();
        }

        @Override
        protected void handleStartupAnimation() {
            super.handleStartupAnimation();
            // The two runnables bracket the second-hand animation: the start runnable sets the
            // update rate to 0, and the stop runnable restores 1000L.
            mDrawer.drawAndAnimateSecondHand(getTime(), startAnimationRunnable(), stopAnimationRunnable(), getCurrentWatchMode());
        }

        @Override
        protected long getInteractiveModeUpdateRate() {
            // Returns whatever the animation runnables last stored, 0 during a second-hand
            // animation and 1000L otherwise.
            return mUpdateRate;
        }

        @Override
        protected void onWatchModeChanged(WatchMode watchMode) {
            super.onWatchModeChanged(watchMode);
            // A mode change clears cached bitmaps and redraws everything including the second
            // hand; only on entering interactive mode is the second hand animated into place.
            mDrawer.clearBitmaps();
            drawWatchFace(true);
            if (watchMode == WatchMode.INTERACTIVE) {
                mDrawer.animateSecondHand(getTime(), startAnimationRunnable(), stopAnimationRunnable());
            }
        }

        @Override
        public void onRendererDestroyed(GLBitmapRenderer renderer) {
            // The listener draws through mDrawer, so it is removed before the drawer's bitmaps are
            // destroyed.
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceListener);
            mDrawer.destroyBitmaps();
        }

        @Override
        protected void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
            // Any IllegalStateException from the base class or the drawer aborts the rest of this
            // tick silently, so later steps such as the complication refresh are skipped for that
            // tick.
            try {
                super.onTimeChanged(oldTime, newTime);

                // Second and minute hands move on every tick. The hour hand is recomputed only
                // when the minute, hour or time zone differs from the previous tick.
                mDrawer.updateSecondHand(newTime);
                mDrawer.updateMinuteHand(newTime);

                if (newTime.hasMinuteChanged(oldTime) || newTime.hasHourChanged(oldTime) || newTime.hasTimeZoneChanged(oldTime)) {
                    mDrawer.updateHourHand(newTime);
                }

                // Text complications are checked at most once per changed second, and
                // updateComplicationIfTimeDependent redraws them only when their text likely
                // changed.
                if (newTime.hasSecondChanged(oldTime)) {
                    updateComplicationIfTimeDependent(mComplicationModelTop);
                    updateComplicationIfTimeDependent(mComplicationModelBottom);
                }

                // Runs after the hands are updated, so hand transparency is judged against both
                // slots at the new hand positions.
                mDrawer.updateHandsAlphaIfIntersectsComplication(mComplicationModelTop, mComplicationModelBottom, newTime);
            } catch (IllegalStateException e) {
                // Ignored
            }
        }

        @Override
        protected void on24HourFormatChanged(boolean is24HourFormat) {
            try {
                super.on24HourFormatChanged(is24HourFormat);
            } catch (IllegalStateException e) {
                // Ignored
            }
        }

        @Override
        public void onUnreadCountChanged(int count) {
            super.onUnreadCountChanged(count);
            // Draws from getUnreadCount() rather than the count argument, and hides or shows the
            // icon according to the notification toggle preference.
            mDrawer.drawNotificationIcon(getUnreadCount(), isNotificationIconEnabled());
        }

        @Override
        public void onComplicationDataUpdate(int watchFaceComplicationId, ComplicationData data) {
            super.onComplicationDataUpdate(watchFaceComplicationId, data);

            switch (watchFaceComplicationId) {

                case 0: // background
                    // For the background slot a large image is loaded asynchronously and the
                    // redraw happens later in mLargeImageLoadingListener.
                    Icon largeImage = data.getLargeImage();
                    if (largeImage != null) {
                        largeImage.loadDrawableAsync(getBaseContext(), mLargeImageLoadingListener, mLargeImageLoadingHandler);
                    } else {
                        // With no image the background is dropped at once, and the bitmaps are
                        // cleared and redrawn in the same call.
                        mBackgroundBitmap = null;
                        mDrawer.clearBitmaps();
                        drawWatchFace();
                    }
                    break;

                case 1: // top
                    // Each text slot stores its new data first, then redraws only itself rather
                    // than the whole face.
                    mComplicationModelTop.updateData(data, getBaseContext());
                    drawComplication(mComplicationModelTop);
                    break;

                case 2: // bottom
                    mComplicationModelBottom.updateData(data, getBaseContext());
                    drawComplication(mComplicationModelBottom);
                    break;
            }

        }

        @Override
        public void onTap(int tapX, int tapY) {
            // Three outcomes: true for the top slot, false for the bottom slot, null when the tap
            // hits neither, in which case the tap is ignored.
            Boolean isTopTapped = mDrawer.getIntersectionWithTouchPoint(tapX, tapY);
            
            if (isTopTapped == null) {
                return;
            }

            ComplicationModel tappedComplication = getComplicationModel(isTopTapped);
            int complicationId = isTopTapped ? 1 : 2;
            
            // An empty slot opens the provider chooser for that slot id, animated from the slot
            // centre. Otherwise, a long-text slot animates from the exact touch point and other
            // types from the slot centre. A slot with data but no tap action does nothing.
            if (tappedComplication.shouldRenderEmpty()) {
                animateTap(mDrawer.getAbsoluteCenterForComplication(isTopTapped),
                           getComplicationProviderChooserPendingIntent(complicationId,
                                                                       COMPLICATION_DATA_TYPES[complicationId],
                                                                       mComponentName));
            } else if (tappedComplication.getTapAction(getBaseContext(), mComponentName) != null) {
                if (tappedComplication.getData().getType() == ComplicationData.TYPE_LONG_TEXT) {
                    mTapPoint.set(tapX, tapY);
                    animateTap(mTapPoint, tappedComplication.getTapAction(getBaseContext(), mComponentName));
                } else {
                    animateTap(mDrawer.getAbsoluteCenterForComplication(isTopTapped),
                               tappedComplication.getTapAction(getBaseContext(), mComponentName));
                }
            }
        }

        private ComplicationModel getComplicationModel(boolean isTopTapped) {
            return isTopTapped ? mComplicationModelTop : mComplicationModelBottom;
        }

        private Runnable startAnimationRunnable() {
            return () -> {
                // Rate 0 is used while the second hand animates; stopAnimationRunnable later
                // restores 1000L, and getInteractiveModeUpdateRate reports whichever value is
                // current.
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

        private boolean isNotificationIconEnabled() {
            // The icon is shown by default when the toggle has never been saved; the listener
            // reacts to the same key.
            return mSharedPreferences.getBoolean("PLAY_NOTIFICATION_TOGGLE_KEY", true);
        }

        private void drawWatchFace() {
            drawWatchFace(true);
        }

        /**
         * Draw order is hour hand, minute hand, optional second hand, lines, centre circle,
         * notification icon, then the background and both complications. withSecondHand is false
         * only from onLayout, before the startup animation draws that hand.
         */
        private void drawWatchFace(boolean withSecondHand) {
            final WatchMode watchMode = getCurrentWatchMode();
            final boolean hasBackground = mBackgroundBitmap != null;

            mDrawer.drawHourHand(watchMode, hasBackground);
            mDrawer.drawMinuteHand(watchMode);
            if (withSecondHand) {
                mDrawer.drawSecondHand(watchMode);
            }
            mDrawer.drawLines(watchMode, hasBackground);
            mDrawer.drawCenterCircle(watchMode, hasBackground);
            mDrawer.drawNotificationIcon(getUnreadCount(), isNotificationIconEnabled());

            drawComplicationModels();
        }

        private void updateComplicationIfTimeDependent(ComplicationModel complicationModel) {
            // Redraws only a slot that has data, is not in the no-data state, whose text likely
            // changed, and whose type is short text, long text or ranged value. For example, an
            // icon-type slot returns here even when its data changed.
            if (complicationModel == null
                || complicationModel.shouldRenderNoData()
                || !complicationModel.didTextLikelyChange(getBaseContext())
                || complicationModel.getData() == null
                || !(
                        complicationModel.getData().getType() == ComplicationData.TYPE_SHORT_TEXT
                        || complicationModel.getData().getType() == ComplicationData.TYPE_LONG_TEXT
                        || complicationModel.getData().getType() == ComplicationData.TYPE_RANGED_VALUE
                    )
               ) {
                return;
            }

            drawComplication(complicationModel);
        }

        private void drawComplicationModels() {
            // The background is redrawn before both slots, so a slot is never left under a stale
            // background image.
            mDrawer.drawBackground(getCurrentWatchMode(), getWatchShape(), mBackgroundBitmap);
            drawComplication(mComplicationModelTop);
            drawComplication(mComplicationModelBottom);
        }

        private void drawComplication(ComplicationModel complicationModel) {
            if (complicationModel == null) {
                return;
            }

            // Any id other than 1 is drawn in the bottom position.
            boolean isTopComplication = complicationModel.getComplicationId() == 1;

            // Checks run in a fixed order: empty slot, then no-data state, then the data type.
            // Types missing from drawComplicationForType, such as a large image, draw nothing.
            if (complicationModel.shouldRenderEmpty()) {
                mDrawer.drawEmptyComplication(isTopComplication);
            } else if (complicationModel.shouldRenderNoData()) {
                mDrawer.drawNoDataComplication(isTopComplication, getCurrentWatchMode());
            } else {
                drawComplicationForType(isTopComplication, complicationModel);
            }
        }

        private void drawComplicationForType(boolean isTopComplication, ComplicationModel complicationModel) {
            switch (complicationModel.getData().getType()) {
                case ComplicationData.TYPE_ICON:
                    drawIconComplication(isTopComplication, complicationModel);
                    break;
                case ComplicationData.TYPE_SMALL_IMAGE:
                    drawSmallImageComplication(isTopComplication, complicationModel);
                    break;
                case ComplicationData.TYPE_SHORT_TEXT:
                    drawShortTextComplication(isTopComplication, complicationModel);
                    break;
                case ComplicationData.TYPE_LONG_TEXT:
                    drawLongTextComplication(isTopComplication, complicationModel);
                    break;
                case ComplicationData.TYPE_RANGED_VALUE:
                    drawRangeValueComplication(isTopComplication, complicationModel);
                    break;
                case ComplicationData.TYPE_NO_PERMISSION:
                    drawNoPermissionComplication(isTopComplication, complicationModel);
                    break;
            }
        }

        private void drawIconComplication(boolean isTopComplication, ComplicationModel complicationModel) {
            mDrawer.drawComplicationIcon(isTopComplication, false, complicationModel.getIconDrawable(getCurrentWatchMode()), getCurrentWatchMode());
        }

        private void drawSmallImageComplication(boolean isTopComplication, ComplicationModel complicationModel) {
            // Small images are shown only in interactive mode; in any other mode the slot is
            // hidden rather than drawn.
            if (getCurrentWatchMode() == WatchMode.INTERACTIVE) {
                mDrawer.setComplicationVisibility(isTopComplication, true);
                if (complicationModel.getData().getImageStyle() == ComplicationData.IMAGE_STYLE_ICON) {
                    mDrawer.drawComplicationIcon(isTopComplication, true,
                                                 complicationModel.getSmallImageDrawable(), getCurrentWatchMode());
                } else {
                    // Photo-style images are cropped to a circle sized square by the drawer's
                    // photo size, while icon-style images go through the icon path with its flag
                    // set to true.
                    mDrawer.drawComplicationSmallImagePhoto(isTopComplication,
                                                            complicationModel.getCircularSmallImage(mDrawer.getSmallImageTypePhotoSize(),
                                                                                                    mDrawer.getSmallImageTypePhotoSize()),
                                                            getCurrentWatchMode());
                }
            } else {
                mDrawer.setComplicationVisibility(isTopComplication, false);
            }
        }

        private void drawShortTextComplication(boolean isTopComplication, ComplicationModel complicationModel) {
            mDrawer.drawComplicationShortText(isTopComplication,
                                              complicationModel.getShortTextStringNow(getBaseContext()),
                                              complicationModel.getShortTitleNow(getBaseContext()),
                                              complicationModel.getIconDrawable(getCurrentWatchMode()),
                                              getCurrentWatchMode());
            // Text is cached after drawing, so later didTextLikelyChange checks compare against
            // what is currently on screen.
            complicationModel.cacheAllText(getBaseContext());
        }

        private void drawLongTextComplication(boolean isTopComplication, ComplicationModel complicationModel) {
            // Only photo-style data gets a circular image at the drawer's long-text image size;
            // otherwise null fills that argument, while the small-image drawable is passed in both
            // branches.
            if (complicationModel.getData().getImageStyle() == ComplicationData.IMAGE_STYLE_PHOTO) {
                mDrawer.drawComplicationLongText(isTopComplication, getCurrentWatchMode(),
                                                 complicationModel.getLongTextStringNow(getBaseContext()),
                                                 complicationModel.getLongTitleNow(getBaseContext()),
                                                 complicationModel.getIconDrawable(getCurrentWatchMode()),
                                                 complicationModel.getCircularSmallImage(mDrawer.getLongTextImageSize(),
                                                                                         mDrawer.getLongTextImageSize()),
                                                 complicationModel.getSmallImageDrawable());
            } else {
                mDrawer.drawComplicationLongText(isTopComplication, getCurrentWatchMode(),
                                                 complicationModel.getLongTextStringNow(getBaseContext()),
                                                 complicationModel.getLongTitleNow(getBaseContext()),
                                                 complicationModel.getIconDrawable(getCurrentWatchMode()),
                                                 null,
                                                 complicationModel.getSmallImageDrawable());
            }
            complicationModel.cacheAllText(getBaseContext());
        }

        private void drawRangeValueComplication(boolean isTopComplication, ComplicationModel complicationModel) {
            // The ranged value is drawn with its progress from getRangedValueProgress(true) and
            // the raw value, alongside the short title and icon.
            mDrawer.drawRangeValue(isTopComplication,
                                   complicationModel.getShortOrRangedTextStringNow(getBaseContext()),
                                   complicationModel.getShortTitleNow(getBaseContext()),
                                   complicationModel.getIconDrawable(getCurrentWatchMode()),
                                   complicationModel.getRangedValueProgress(true),
                                   complicationModel.getData().getValue(),
                                   getCurrentWatchMode());
            complicationModel.cacheAllText(getBaseContext());
        }

        private void drawNoPermissionComplication(boolean isTopComplication, ComplicationModel complicationModel) {
            // No-permission data reuses the short-text layout with no title and caches no text, so
            // updateComplicationIfTimeDependent never redraws it.
            mDrawer.drawComplicationShortText(isTopComplication, complicationModel.getShortTextStringNow(getBaseContext()),
                                              null, complicationModel.getIconDrawable(getCurrentWatchMode()), getCurrentWatchMode());
        }

        private int getAccentColor() {
            return mSharedPreferences.getInt("PLAY_ACCENT_COLOR_KEY", AccentColor.PURPLE.getColor());
        }

        private void setSharedPreferencesListener() {
            // An accent change re-sets paints and redraws the second hand, lines and notification
            // icon only; the hour and minute hands and centre circle keep their colors until the
            // next full redraw. The toggle key redraws just the icon, and other keys are ignored.
            mSharedPreferenceListener = (sharedPreferences, key) -> {
                if (key.equals("PLAY_ACCENT_COLOR_KEY")) {
                    int accentColor = getAccentColor();
                    mDrawer.setPaints(accentColor);
                    mDrawer.drawSecondHand(getCurrentWatchMode());
                    mDrawer.drawLines(getCurrentWatchMode(), mBackgroundBitmap != null);
                    mDrawer.drawNotificationIcon(getUnreadCount(), isNotificationIconEnabled());
                } else if (key.equals("PLAY_NOTIFICATION_TOGGLE_KEY")) {
                    mDrawer.drawNotificationIcon(getUnreadCount(), isNotificationIconEnabled());
                }
            };
            mSharedPreferences.registerOnSharedPreferenceChangeListener(mSharedPreferenceListener);
        }
    }


    @Override
    public GLWatchFace.GLEngine onCreateEngine() {
        // Each call builds a new PlayEngine, and every instance shares the outer class's
        // complication models, background bitmap and preferences.
        return new PlayEngine();
    }
}
