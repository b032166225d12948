/*
 * Runs an OpenGL watch face whose engine draws, through a ChillDrawer, a background, hands,
 * optional digital time, a top and a bottom complication, and an unread-notification icon. Engine
 * creation loads the default shared preferences and a ChillBackground. When the renderer is ready,
 * bitmaps and paints are built, complications activated and a preference listener registered, and
 * all of these are torn down when the renderer is destroyed. Layout and mode changes redraw the
 * whole face, while each time tick redraws only what the elapsed time could affect. After each
 * layout the digital time is held back until top-complication data arrives or two seconds pass,
 * tracked in mIsDelayingDigitalTimeDrawing across callbacks.
 */
package com.lanvavik.watchfaces.moods.chill;

import android.app.PendingIntent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.support.wearable.complications.ComplicationData;
import android.text.format.DateUtils;
import android.view.SurfaceHolder;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.watchfaces.common.gl.GLBitmapRenderer;
import com.lanvavik.watchfaces.common.wearable.complications.ComplicationModel;
import com.lanvavik.watchfaces.common.wearable.gl.GLWatchFace;
import com.lanvavik.watchfaces.moods.R;
import com.lanvavik.watchfaces.moods.common.WatchFace;

public class ChillWatchFace extends WatchFace<ChillDrawer> {

    /**
     * These preference keys are shared with ChillSettingsFragment, and renaming one orphans the
     * value already stored under it.
     */
    static final String CHILL_BACKGROUND_COLOR_KEY = "CHILL_BACKGROUND_COLOR_KEY";
    static final String CHILL_BACKGROUND_IMAGE_KEY = "CHILL_BACKGROUND_IMAGE_KEY";
    static final String CHILL_DIGITAL_TIME_TOGGLE_KEY = "CHILL_DIGITAL_TIME_TOGGLE_KEY";
    static final String CHILL_NOTIFICATION_TOGGLE_KEY = "CHILL_NOTIFICATION_TOGGLE_KEY";

    /**
     * The three ids double as row indexes into COMPLICATION_DATA_TYPES.
     */
    public static final int BACKGROUND_COMPLICATION_ID = 0;
    private static final int TOP_COMPLICATION_ID = 1;
    private static final int BOTTOM_COMPLICATION_ID = 2;

    /**
     * Row index equals complication id: row 0 allows only large images for the background, and
     * rows 1 and 2 list the types offered for the top and bottom slots, which onTap passes to the
     * provider chooser.
     */
    public static final int[][] COMPLICATION_DATA_TYPES = {
            {ComplicationData.TYPE_LARGE_IMAGE},
            {ComplicationData.TYPE_LONG_TEXT,
                    ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE,
                    ComplicationData.TYPE_ICON},
            {ComplicationData.TYPE_LONG_TEXT,
                    ComplicationData.TYPE_RANGED_VALUE,
                    ComplicationData.TYPE_SHORT_TEXT,
                    ComplicationData.TYPE_SMALL_IMAGE,
                    ComplicationData.TYPE_ICON}
    };

    /**
     * Each row holds a settings icon, the full background drawable and a title string, in that
     * order; the table is handed unchanged to the settings fragment.
     */
    public static final int[][] BACKGROUND_IMAGES_AND_TITLES = new int[][]{
            {R.drawable.chill_mountains_settings_icon, R.drawable.chill_mountains,
                    R.string.chill_mountains_background_title},
            {R.drawable.chill_forest_settings_icon, R.drawable.chill_forest,
                    R.string.chill_forest_background_title},
            {R.drawable.chill_ocean_settings_icon, R.drawable.chill_ocean,
                    R.string.chill_ocean_background_title},
            {R.drawable.chill_desert_settings_icon, R.drawable.chill_desert,
                    R.string.chill_desert_background_title},
            {R.drawable.chill_rainbow_settings_icon, R.drawable.chill_rainbow,
                    R.string.chill_rainbow_background_title},
    };


    /**
     * Each model caches the latest data for its slot, so drawing and tapping can work without
     * waiting for a new update.
     */
    private final ComplicationModel mBgCompModel = new ComplicationModel(BACKGROUND_COMPLICATION_ID);
    private final ComplicationModel mTopCompModel = new ComplicationModel(TOP_COMPLICATION_ID);
    private final ComplicationModel mBottomCompModel = new ComplicationModel(BOTTOM_COMPLICATION_ID);

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceListener;
    /**
     * Set to true on layout and cleared either by top-complication data or by the delayed
     * runnable. While it is true, no digital time is drawn and the hands are positioned as if the
     * time were hidden.
     */
    private boolean mIsDelayingDigitalTimeDrawing;
    /**
     * Mirrors !mTopCompModel.shouldRenderEmpty(). It decides whether the top slot is drawn and is
     * passed to every drawer call that positions the hands or time.
     */
    private boolean mIsTopComplicationActive;

    private ChillBackground mChillBackground;
    /**
     * Reused for each long-text tap instead of allocating a new Point.
     */
    private final Point mTapPoint = new Point();

    @Override
    public GLWatchFace.GLEngine onCreateEngine() {
        return new ChillEngine();
    }

    private class ChillEngine extends WatchFace<ChillDrawer>.TappableEngine {

        /**
         * A single instance is kept so that onRendererDestroyed can cancel the pending callback
         * with removeCallbacks.
         */
        private final DelayedDigitalTimeRunnable mDelayedTimeRunnable = new DelayedDigitalTimeRunnable();

        private ChillEngine() {
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // Preferences must exist before onRendererReady registers the listener and before any
            // draw reads the toggles.
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            mChillBackground = new ChillBackground(mSharedPreferences);
        }

        @Override
        protected ChillDrawer getDrawer() {
            return new ChillDrawer(getBaseContext(), mGLBitmapRenderer, mFaceRect);
        }

        @Override
        public void onRendererReady(GLBitmapRenderer glBitmapRenderer) {
            super.onRendererReady(glBitmapRenderer);

            // Bitmaps and paints are prepared before complications are activated, because
            // activation can deliver data that is drawn at once.
            mDrawer.createBitmaps();
            mDrawer.setPaints();
            setupComplications();
            // Seeds the top-slot flag from whatever data the model holds before any redraw depends
            // on it.
            mIsTopComplicationActive = !mTopCompModel.shouldRenderEmpty();
            setSharedPreferencesListener();
        }

        void setupComplications() {
            activateComplications();
            // Only the bottom slot gets a system default provider, with short text as its type;
            // the top slot has none set here.
            setDefaultSystemComplicationProvider(BOTTOM_COMPLICATION_ID, 2,
                    ComplicationData.TYPE_SHORT_TEXT);
        }

        private void activateComplications() {
            setActiveComplications(BACKGROUND_COMPLICATION_ID,
                    TOP_COMPLICATION_ID,
                    BOTTOM_COMPLICATION_ID);
        }

        @Override
        protected void onLayout(WatchShape shape, Rect surfaceInsets, Rect newFaceRect) {
            super.onLayout(shape, surfaceInsets, newFaceRect);

            mDrawer.positionBitmaps();
            // Raised before drawWatchFace so that the redraw clears the time and schedules the
            // delayed runnable.
            mIsDelayingDigitalTimeDrawing = true;
            drawWatchFace();
        }

        @Override
        protected void onWatchModeChanged(WatchMode watchMode) {
            super.onWatchModeChanged(watchMode);

            // The old contents are cleared first so nothing drawn for the previous mode survives
            // the redraw.
            clearBitmaps();
            drawWatchFace();
        }

        @Override
        protected void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {

            // An IllegalStateException from the base class or drawer drops this tick silently; the
            // next tick tries again.
            try {
                super.onTimeChanged(oldTime, newTime);

                // The drawer learns of a zone change before the time is redrawn below, so that
                // redraw uses the new zone.
                if (newTime.hasTimeZoneChanged(oldTime)) {
                    mDrawer.timeZoneChanged();
                }


                // With a one-second interactive rate, most ticks skip this branch. For example,
                // 10:15:58 to 10:15:59 changes only the second, while 10:15:59 to 10:16:00 redraws
                // the time and hands.
                if (newTime.hasMinuteChanged(oldTime) || newTime.hasHourChanged(oldTime) ||
                        newTime.hasTimeZoneChanged(oldTime)) {
                    drawDigitalTimeAndUpdateHands();
                }


                // Runs every second so relative-time text, such as countdowns, can refresh between
                // minute changes.
                if (newTime.hasSecondChanged(oldTime)) {
                    updateComplicationIfTimeDependent(mTopCompModel);
                    updateComplicationIfTimeDependent(mBottomCompModel);
                }
            } catch (IllegalStateException e) {
                // Ignored
            }
        }

        @Override
        protected void on24HourFormatChanged(boolean is24HourFormat) {

            try {
                super.on24HourFormatChanged(is24HourFormat);
                // The drawer rebuilds the time for the new format using the current slot,
                // background, mode and time state.
                mDrawer.timeFormatChanged(mIsTopComplicationActive, isShowingDigitalTime(),
                        mChillBackground,
                        getCurrentWatchMode(), getTime(), is24HourFormat());
            } catch (IllegalStateException e) {
                // Ignored
            }
        }

        @Override
        public void onUnreadCountChanged(int count) {
            super.onUnreadCountChanged(count);
            drawUnreadNotificationIcon();
        }

        @Override
        public void onRendererDestroyed(GLBitmapRenderer glBitmapRenderer) {

            // The listener and pending runnable are removed before the bitmaps are destroyed, so
            // neither can draw into freed bitmaps.
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceListener);
            mGLThreadHandler.removeCallbacks(mDelayedTimeRunnable);

            mDrawer.destroyBitmaps();
        }

        @Override
        public void onComplicationDataUpdate(int complicationId, ComplicationData data) {
            super.onComplicationDataUpdate(complicationId, data);

            switch (complicationId) {
                case BACKGROUND_COMPLICATION_ID:
                    // Only real data updates the background model. No data, empty, not-configured
                    // or no-permission results pass null to the background instead.
                    if (data != null && data.getType() != ComplicationData.TYPE_NO_DATA &&
                            data.getType() != ComplicationData.TYPE_EMPTY &&
                            data.getType() != ComplicationData.TYPE_NOT_CONFIGURED &&
                            data.getType() != ComplicationData.TYPE_NO_PERMISSION) {
                        mBgCompModel.updateData(data, getBaseContext());
                        mChillBackground.setComplicationModel(mBgCompModel);
                    } else {
                        mChillBackground.setComplicationModel(null);
                    }

                    mDrawer.drawBackground(mChillBackground, getCurrentWatchMode(), getWatchShape());
                    // The digital time stays hidden here while the post-layout delay is still
                    // active.
                    mDrawer.updateHandPositions(mIsTopComplicationActive,
                            isShowingDigitalTime() && !mIsDelayingDigitalTimeDrawing,
                            mChillBackground, getCurrentWatchMode(), getTime(), is24HourFormat());
                    break;
                case TOP_COMPLICATION_ID:
                    mTopCompModel.updateData(data, getBaseContext());
                    // Arrival of top data ends the delay early. The posted runnable still runs
                    // later and simply draws the time again.
                    mIsDelayingDigitalTimeDrawing = false;
                    // Can trigger a full redraw if this data flips the top slot between empty and
                    // active.
                    updateComplication(complicationId, mTopCompModel);
                    break;
                case BOTTOM_COMPLICATION_ID:
                    mBottomCompModel.updateData(data, getBaseContext());
                    updateComplication(complicationId, mBottomCompModel);
                    break;
            }
        }

        @Override
        public void onTap(int x, int y) {

            // The initial -1 is never used, because a tap outside both slots returns before it is
            // read.
            ComplicationModel tappedComplication = null;
            int tappedCompId = -1;

            // The top slot is tested first, so it wins where the two hit areas overlap. Whether a
            // slot holds long text is passed along because it changes that slot's hit area.
            if (mDrawer.getIntersectionWithTouchPoint(true, x, y,
                    mTopCompModel.hasLongText())) {
                tappedComplication = mTopCompModel;
                tappedCompId = TOP_COMPLICATION_ID;
            } else if (mDrawer.getIntersectionWithTouchPoint(false, x,
                    y, mBottomCompModel.hasLongText())) {
                tappedComplication = mBottomCompModel;
                tappedCompId = BOTTOM_COMPLICATION_ID;
            } else {
                return;
            }

            // An empty top slot ignores the tap. An empty bottom slot opens the provider chooser,
            // animated from its centre, and the boolean argument there is always false.
            if (tappedComplication.shouldRenderEmpty()) {
                // Only the bottom complication opens the provider chooser when empty
                if (tappedCompId == BOTTOM_COMPLICATION_ID) {
                    animateTap(mDrawer.
                                    getAbsoluteCenterForComplication(tappedCompId == TOP_COMPLICATION_ID),
                            getComplicationProviderChooserPendingIntent(tappedCompId,
                                    COMPLICATION_DATA_TYPES[tappedCompId],
                                    mComponentName));
                }
            } else {
                PendingIntent intent = tappedComplication.getTapAction(getBaseContext(),
                        mComponentName);
                if (intent != null) {
                    // Long-text taps animate from the touch point; every other type animates from
                    // the slot centre.
                    if (tappedComplication.getData().getType() == ComplicationData.TYPE_LONG_TEXT) {
                        mTapPoint.set(x, y);
                        animateTap(mTapPoint, intent);
                    } else {
                        animateTap(mDrawer.getAbsoluteCenterForComplication(tappedCompId ==
                                TOP_COMPLICATION_ID), intent);
                    }
                }
            }
        }

        private void clearBitmaps() {
            mDrawer.clearBitmaps();
        }

        private void drawDigitalTime() {
            // Does nothing while the post-layout delay is active.
            if (!mIsDelayingDigitalTimeDrawing) {
                mDrawer.drawDigitalTime(mIsTopComplicationActive, isShowingDigitalTime(),
                        getCurrentWatchMode(), getTime(), is24HourFormat());
            }
        }

        private void drawDigitalTimeAndUpdateHands() {
            // Same guard as drawDigitalTime, but also moves the hands, since their position
            // depends on whether the time is shown.
            if (!mIsDelayingDigitalTimeDrawing) {
                mDrawer.drawDigitalTime(mIsTopComplicationActive, isShowingDigitalTime(),
                        getCurrentWatchMode(), getTime(), is24HourFormat());
                mDrawer.updateHandPositions(mIsTopComplicationActive, isShowingDigitalTime(),
                        mChillBackground,
                        getCurrentWatchMode(), getTime(), is24HourFormat());
            }
        }

        /**
         * Full redraw in fixed order: background, hands, then time or a cleared time,
         * complications and the notification icon. The drawer learns the top-slot state first
         * because later steps lay out around it.
         */
        private void drawWatchFace() {
            mDrawer.setTopComplicationActive(mIsTopComplicationActive);
            mDrawer.drawBackground(mChillBackground, getCurrentWatchMode(), getWatchShape());
            mDrawer.drawHands(getCurrentWatchMode());

            if (mIsDelayingDigitalTimeDrawing) {
                mDrawer.clearTime();
                mDrawer.updateHandPositions(mIsTopComplicationActive, false, mChillBackground,
                        getCurrentWatchMode(), getTime(), is24HourFormat());
                // After 2000 ms on the GL thread, the runnable ends the delay unless top data has
                // already done so.
                mGLThreadHandler.postDelayed(mDelayedTimeRunnable, 2000L);
            } else {
                drawDigitalTime();
                mDrawer.updateHandPositions(mIsTopComplicationActive, isShowingDigitalTime(),
                        mChillBackground, getCurrentWatchMode(), getTime(), is24HourFormat());
            }

            drawAllComplications();
            drawUnreadNotificationIcon();
        }

        private void drawUnreadNotificationIcon() {
            mDrawer.drawUnreadNotificationIcon(getUnreadCount(), areNotificationsEnabled());
        }

        private void drawAllComplications() {
            // Cleared before drawing so a top slot that just went inactive leaves nothing behind;
            // the bottom slot is always drawn.
            mDrawer.clearComplications();
            if (mIsTopComplicationActive) {
                mDrawer.drawComplication(mTopCompModel, getCurrentWatchMode());
            }
            mDrawer.drawComplication(mBottomCompModel, getCurrentWatchMode());
        }

        /**
         * A change in the top slot's active state alters the layout, so it forces drawWatchFace;
         * otherwise only that slot is redrawn.
         */
        private void updateComplication(int complicationId, ComplicationModel complication) {
            if (complicationId == TOP_COMPLICATION_ID) {
                boolean wasTopComplicationActive = mIsTopComplicationActive;
                mIsTopComplicationActive = !complication.shouldRenderEmpty();

                if (wasTopComplicationActive != mIsTopComplicationActive) {
                    drawWatchFace();
                } else {
                    mDrawer.drawComplication(complication, getCurrentWatchMode());
                }
            } else {
                mDrawer.drawComplication(complication, getCurrentWatchMode());
            }
        }

        /**
         * Redraws only when the text probably changed and the slot holds short text, long text or
         * a ranged value; image and icon types are never redrawn per second.
         */
        private void updateComplicationIfTimeDependent(ComplicationModel complication) {
            if (complication.didTextLikelyChange(getBaseContext())) {
                if (!complication.shouldRenderNoData() && complication.getData() != null &&
                        (complication.getData().getType() == ComplicationData.TYPE_SHORT_TEXT ||
                                complication.getData().getType() == ComplicationData.TYPE_LONG_TEXT ||
                                complication.getData().getType() == ComplicationData.TYPE_RANGED_VALUE))
                    mDrawer.drawComplication(complication, getCurrentWatchMode());
            }
        }

        private boolean areNotificationsEnabled() {
            // Both toggles default to true when the key has never been written.
            return mSharedPreferences.getBoolean(CHILL_NOTIFICATION_TOGGLE_KEY, true);
        }

        private boolean isShowingDigitalTime() {
            return mSharedPreferences.getBoolean(CHILL_DIGITAL_TIME_TOGGLE_KEY, true);
        }

        /**
         * Sets a listener that redraws the affected parts of the face when a setting changes.
         */
        private void setSharedPreferencesListener() {
            // Each case redraws only the parts of the face that the changed key affects; unknown
            // keys are ignored.
            mSharedPreferenceListener = (sharedPreferences, key) -> {
                switch (key) {
                    case CHILL_DIGITAL_TIME_TOGGLE_KEY:
                        drawDigitalTime();
                        mDrawer.updateHandPositions(mIsTopComplicationActive, isShowingDigitalTime(),
                                mChillBackground,
                                getCurrentWatchMode(), getTime(), is24HourFormat());
                        break;
                    case CHILL_NOTIFICATION_TOGGLE_KEY:
                        drawUnreadNotificationIcon();
                        break;
                    case CHILL_BACKGROUND_COLOR_KEY:
                        // The argument is true for a colour change and false for an image change.
                        // The redraw happens only when updateBackground reports a change.
                        if (mChillBackground.updateBackground(true)) {
                            mDrawer.drawBackground(mChillBackground, getCurrentWatchMode(),
                                    getWatchShape());
                            mDrawer.updateHandPositions(mIsTopComplicationActive,
                                    isShowingDigitalTime(), mChillBackground,
                                    getCurrentWatchMode(), getTime(), is24HourFormat());
                        }
                        break;
                    case CHILL_BACKGROUND_IMAGE_KEY:
                        // The background slot is dropped from the active set while the image
                        // reloads, then all three slots are activated again at the end of this
                        // case.
                        disableImageComplicationUpdate();
                        setActiveComplications(TOP_COMPLICATION_ID, BOTTOM_COMPLICATION_ID);
                        if (mChillBackground.updateBackground(false)) {
                            mDrawer.drawBackground(mChillBackground, getCurrentWatchMode(),
                                    getWatchShape());
                            mDrawer.updateHandPositions(mIsTopComplicationActive,
                                    isShowingDigitalTime(), mChillBackground,
                                    getCurrentWatchMode(), getTime(), is24HourFormat());

                        }
                        activateComplications();
                        break;
                    default:
                        break;
                }
            };

            mSharedPreferences.registerOnSharedPreferenceChangeListener(mSharedPreferenceListener);
        }

        private void disableImageComplicationUpdate() {
        }

        /**
         * Ends the post-layout delay and draws the time together with hands repositioned for it.
         */
        private class DelayedDigitalTimeRunnable implements Runnable {
            @Override
            public void run() {
                mIsDelayingDigitalTimeDrawing = false;
                drawDigitalTime();
                mDrawer.updateHandPositions(mIsTopComplicationActive, isShowingDigitalTime(),
                        mChillBackground,
                        getCurrentWatchMode(), getTime(), is24HourFormat());
            }
        }

        @Override
        protected long getInteractiveModeUpdateRate() {
            // A one-second interactive rate produces the per-second ticks that onTimeChanged uses
            // for complication refreshes.
            return DateUtils.SECOND_IN_MILLIS;
        }
    }
}
