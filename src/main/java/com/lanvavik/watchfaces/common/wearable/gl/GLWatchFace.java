package com.lanvavik.watchfaces.common.wearable.gl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.wearable.watchface.Gles2WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.gl.GLBitmapRenderer;
import com.lanvavik.watchfaces.common.wearable.extensions.WatchFaceExtensionDispatcher;

import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class GLWatchFace extends Gles2WatchFaceService {

    private static final String TAG = GLWatchFace.class.getSimpleName();

    private boolean mIs24HourFormat = false;
    private final WatchFaceTime mPreviousTime = new WatchFaceTime();
    private final WatchFaceTime mLatestTime = new WatchFaceTime();
    private boolean mIsAmbient = false;
    private boolean mLowBitAmbient = false;
    private boolean mBurnInProtection = false;
    private WatchShape mWatchShape = WatchShape.UNKNOWN;

    protected final Rect mFaceRect = new Rect();
    private Rect mFaceInsets = new Rect();

    @Override
    public GLEngine onCreateEngine() {
        return null;
    }

    /**
     * Engine that owns the GL renderer, the scheduled time updater, the time and locale receivers
     * and the Wearable helper. Subclasses supply the update rate, the style and the time
     * callbacks.
     */
    public abstract class GLEngine extends Gles2WatchFaceService.Engine implements
            WearableAPIHelper.WearableAPIHelperListener,
            DataApi.DataListener,
            MessageApi.MessageListener {

        WearableAPIHelper mWearableAPIHelper;
        WatchFaceExtensionDispatcher mExtensionDispatcher;

        /**
         * This single thread only schedules ticks. mTimeUpdater posts the real work to
         * mGLThreadHandler, so engine state is touched only on the engine's thread.
         */
        private ScheduledExecutorService mScheduledTimeUpdaterPool =
                Executors.newSingleThreadScheduledExecutor();
        private ScheduledFuture<?> mScheduledTimeUpdater;

        private boolean mShouldDrawContinuously = false;

        /**
         * Handler for posting time updates and invalidations back to the thread the engine
         * was created on.
         */
        protected final Handler mGLThreadHandler = new Handler();

        protected GLBitmapRenderer mGLBitmapRenderer;

        private ContentObserver mFormatChangeObserver;

        protected GLEngine() {
        }

        /**
         * If your watch face contains Wear APIs logic it may be better to put it inside
         * a WatchFaceExtension.
         */
        void attachExtensions(WearableAPIHelper wearableAPIHelper) {
            // Optional override method for attaching WatchFaceExtension instances
        }

        /**
         * The shape of the watch face. Available after
         * {@link #onApplyWindowInsets(android.view.WindowInsets)} has been called.
         *
         * @return {@link WatchShape#UNKNOWN} if not available yet. The shape otherwise.
         */
        public final WatchShape getWatchShape() {
            return mWatchShape;
        }

        /**
         * @return Whether the time is in 24 hour or 12 hour format, as currently set in the system.
         */
        @SuppressWarnings("unused")
        public final boolean is24HourFormat() {
            return DateFormat.is24HourFormat(GLWatchFace.this);
        }

        /**
         * The latest time value.
         *
         * @return The latest time value.
         */
        @SuppressWarnings("unused")
        public final WatchFaceTime getTime() {
            return mLatestTime;
        }

        @SuppressWarnings("unused")
        protected final WatchMode getCurrentWatchMode() {
            // Ambient mode splits into four modes by the burn-in and low-bit flags. When not
            // ambient, the result is INTERACTIVE whatever those flags hold.
            if (mIsAmbient) {
                if (mBurnInProtection) {
                    if (mLowBitAmbient) {
                        return WatchMode.LOW_BIT_BURN_IN;
                    } else {
                        return WatchMode.BURN_IN;
                    }
                } else {
                    if (mLowBitAmbient) {
                        return WatchMode.LOW_BIT;
                    } else {
                        return WatchMode.AMBIENT;
                    }
                }
            } else {
                return WatchMode.INTERACTIVE;
            }
        }

        @Override
        public void onCreate(final SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            setWatchFaceStyle(new WatchFaceStyle.Builder(GLWatchFace.this)
                    .setStatusBarGravity(Gravity.TOP | Gravity.END)
                    .setAcceptsTapEvents(true)
                    .build());

            // Set up extensions
            mExtensionDispatcher = new WatchFaceExtensionDispatcher();

            // Set up receivers
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            // A time zone, date or time change triggers a fresh time read and a redraw.
            registerReceiver(mDateTimeChangedReceiver, filter);

            IntentFilter localeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            registerReceiver(mLocaleReceiver, localeFilter);

            // Create and register a content observer to listen to 12/24 format changes.
            if (mFormatChangeObserver == null) {
                // The null check keeps the observer from being registered twice. Passing true also
                // reports changes to descendant URIs.
                mFormatChangeObserver = new TimeFormatObserver(new Handler());
                getContentResolver().registerContentObserver(
                        Settings.System.getUriFor(Settings.System.TIME_12_24),
                        true,
                        mFormatChangeObserver
                );
            }

            // The subclass hook runs last, after the dispatcher, receivers and observer exist.
            onCreate();
        }

        void onCreate() {}

        @Override
        public void onDestroy() {
            // The future is cancelled before the pool shuts down. With the pool null,
            // checkTimeUpdater returns without scheduling anything.
            cancelTimeUpdater();
            mScheduledTimeUpdater = null;
            mScheduledTimeUpdaterPool.shutdown();
            mScheduledTimeUpdaterPool = null;

            // Unregister receivers
            unregisterReceiver(mDateTimeChangedReceiver);
            mDateTimeChangedReceiver = null;

            unregisterReceiver(mLocaleReceiver);
            mLocaleReceiver = null;

            if (mFormatChangeObserver != null) {
                getContentResolver().unregisterContentObserver(mFormatChangeObserver);
                mFormatChangeObserver = null;
            }

            // Remove the Wearable listeners and release the GMS API helper.
            if (mWearableAPIHelper != null) {
                GoogleApiClient googleApiClient = mWearableAPIHelper.getGoogleApiClient();

                // Listeners are removed while the helper and its client still exist, before the
                // helper is destroyed.
                Wearable.MessageApi.removeListener(googleApiClient, this);
                Wearable.DataApi.removeListener(googleApiClient, this);
                mWearableAPIHelper.onDestroy();
                mWearableAPIHelper = null;
            }

            if (mGLBitmapRenderer != null) {
                Log.d(TAG, "onRendererDestroyed");
                // The subclass receives the renderer before it is destroyed so it can release what
                // it attached.
                onRendererDestroyed(mGLBitmapRenderer);
                mGLBitmapRenderer.onDestroy();
                mGLBitmapRenderer = null;
            }

            if (mExtensionDispatcher != null) {
                mExtensionDispatcher.onDestroy();
                mExtensionDispatcher = null;
            }

            // Stop pending callbacks from prematurely firing into a destroyed renderer
            mGLThreadHandler.removeCallbacksAndMessages(null);
            mInvalidateRunnable = null;
            mTimeUpdater = null;

            super.onDestroy();
        }

        @Override
        public void onApplyWindowInsets(final WindowInsets insets) {
            super.onApplyWindowInsets(insets);

            Log.d(TAG, "WatchFace.onApplyWindowInsets: isRound=" + insets.isRound());

            WatchFaceStyle watchFaceStyle = getWatchFaceStyle();
            if (watchFaceStyle != null) {
                // Re-applies the subclass style once insets arrive. A null style keeps the one set
                // in onCreate.
                setWatchFaceStyle(watchFaceStyle);
            }

            mFaceInsets = new Rect();
            mFaceInsets.set(
                    insets.getSystemWindowInsetLeft(),
                    insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom()
            );
            // The shape is known only from here on. Until then getWatchShape returns UNKNOWN.
            mWatchShape = insets.isRound() ? WatchShape.CIRCLE : WatchShape.SQUARE;

            /**
             * Post render loop for the GL thread to detect shape
             */
            if (mGLBitmapRenderer != null) {
                // Layout runs on the renderer queue. If the renderer does not exist yet,
                // onGlSurfaceCreated does the layout instead.
                mGLBitmapRenderer.queue(new Runnable() {
                    @Override
                    public void run() {
                        onLayout(mWatchShape, mFaceRect, mFaceInsets);
                        checkTimeUpdater();
                    }
                });
            }
        }

        @Override
        public final void onGlContextCreated() {
            Log.d(TAG, "onGlContextCreated");
            super.onGlContextCreated();
        }

        @Override
        public final void onGlSurfaceCreated(int width, int height) {
            Log.d(TAG, "onGlSurfaceCreated: " + width + " x " + height);
            super.onGlSurfaceCreated(width, height);

            // The face rect follows every surface size, even when the renderer is already built.
            mFaceRect.set(0, 0, width, height);

            // Only set up the renderer if it doesn't already exist.
            if (mGLBitmapRenderer == null && width > 0 && height > 0) {
                // The helper exists before attachExtensions so subclasses can pass it on.
                // Extensions are attached before the renderer is created.
                mWearableAPIHelper = new WearableAPIHelper(GLWatchFace.this, this);
                attachExtensions(mWearableAPIHelper);
                mGLBitmapRenderer = new GLBitmapRenderer(width, height, 1f);
                Log.d(TAG, "onRendererReady");
                onRendererReady(mGLBitmapRenderer);

                // Covers insets that arrived before the renderer, when onApplyWindowInsets had
                // nothing to queue the layout on.
                if (mWatchShape != WatchShape.UNKNOWN) {
                    onLayout(mWatchShape, mFaceRect, mFaceInsets);
                }
                // Add blank invalidation call to ensure first frame is rendered.
                updateTimeAndInvalidate();
            }
        }

        private void updateTimeAndInvalidate() {
            // The old value is copied before it is overwritten, so onTimeChanged receives both.
            mPreviousTime.set(mLatestTime);
            // The default zone is read on every update, so a time zone broadcast takes effect at
            // once.
            mLatestTime.timezone = TimeZone.getDefault().getID();
            mLatestTime.setToNow();

            onTimeChanged(mPreviousTime, mLatestTime);

            boolean is24HourFormat = DateFormat.is24HourFormat(GLWatchFace.this);
            // Fires only on a change. Because mIs24HourFormat starts false, a 24-hour device gets
            // one call on the first update.
            if (is24HourFormat != mIs24HourFormat) {
                mIs24HourFormat = is24HourFormat;
                on24HourFormatChanged(mIs24HourFormat);
            }

            postInvalidate();
        }

        @Override
        public void onDraw() {
            if (mGLBitmapRenderer != null) {
                mGLBitmapRenderer.draw();
            }

            /**
             * When continuous drawing is requested (update rate 0), keep updating the time and
             * invalidating while interactive and visible.
             */
            if (!mIsAmbient && isVisible() && mShouldDrawContinuously) {
                updateTimeAndInvalidate();
            }
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();

            Log.v(TAG, "WatchFace.onTimeTick");

            // A tick is ignored until the renderer exists, and also while the scheduled updater is
            // redrawing, to avoid a second redraw.
            if (mGLBitmapRenderer == null || isTimeUpdaterRunning()) {
                /**
                 * No need to redraw on a tick if the scheduled time updater is already
                 * redrawing.
                 */
                return;
            }

            mGLThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateTimeAndInvalidate();
                }
            });
        }

        @Override
        public void onPropertiesChanged(final Bundle properties) {
            super.onPropertiesChanged(properties);

            // Missing properties count as false.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);

            Log.d(TAG, "WatchFace.onPropertiesChanged: LowBit=" + mLowBitAmbient + ", BurnIn="
                            + mBurnInProtection);
        }

        @Override
        public void onAmbientModeChanged(final boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            Log.v(TAG, "WatchFace.onAmbientModeChanged: " + inAmbientMode + " (" + Thread
                    .currentThread().getName() + ")");

            // A repeated notification with the same state is ignored, so no extra redraw or
            // updater restart happens.
            if (mIsAmbient == inAmbientMode) {
                return;
            }

            mIsAmbient = inAmbientMode;

            // Only do expensive rendering ops if the renderer is already created
            if (mGLBitmapRenderer != null) {
                WatchMode watchMode = getCurrentWatchMode();
                updateTimeAndInvalidate();

                // Check and trigger whether or not timer should be running
                // (depends on interactive state)
                checkTimeUpdater();

                onWatchModeChanged(watchMode);
            }
        }

        protected void onWatchModeChanged(final WatchMode watchMode) {
            // stub for overriding
        }


        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            Log.v(TAG, "WatchFace.onVisibilityChanged: " + visible);

            // Time is refreshed only when the face becomes visible. The updater is re-evaluated
            // either way, which stops it when the face is hidden.
            if (visible) {
                updateTimeAndInvalidate();
            }
            checkTimeUpdater();
        }

        @Override
        public EGLConfig chooseEglConfig(EGLDisplay display) {
            // Request an ES2 renderable config with 8 bits for each color component and alpha.

            final int[] config = {
                    EGL14.EGL_RED_SIZE, 8,               // number of bits for Red
                    EGL14.EGL_GREEN_SIZE, 8,             // number of bits for Green
                    EGL14.EGL_BLUE_SIZE, 8,              // number of bits for Blue
                    EGL14.EGL_ALPHA_SIZE, 8,             // number of bits for Alpha
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, // Must be ES2 for the EGL context
                    EGL14.EGL_NONE};

            // Asks for at most one matching config and returns the first.
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            if (!EGL14.eglChooseConfig(display, config, 0, configs, 0, configs.length, numConfigs,
                                       0)) {
                Log.w(TAG, "unable to find EGLConfig");
                // Without a matching config no ES2 surface can be made, so this throws rather than
                // continue.
                throw new RuntimeException("Unable to find desired ES2 EGL config");
            }
            return configs[0];
        }

        /**
         * Restarts the time updater with the given update interval. An interval of 0 draws
         * continuously.
         * @param updateRateInMillis update period in ms
         * @param shouldAlignToSecond true to start on exact second
         */
        @SuppressWarnings("unused")
        public void startPresentingWithUpdateRate(final long updateRateInMillis,
                                                  final boolean shouldAlignToSecond) {
            checkTimeUpdater(updateRateInMillis, shouldAlignToSecond);
        }

        private void checkTimeUpdater() {
            // The default path uses the subclass's rate and aligns to the second.
            checkTimeUpdater(getInteractiveModeUpdateRate(), true);
        }

        private void checkTimeUpdater(final long updateRate, final boolean shouldAlignToSecond) {

            // Always cancels first, so each call replaces the current schedule instead of adding
            // one. When ambient or hidden nothing is scheduled, and onTimeTick drives updates.
            cancelTimeUpdater();

            if (mIsAmbient || !isVisible()) {
                return;
            }

            // Start regular invalidation timer for interactive mode
            if (updateRate == 0) {
                // If the update rate is 0 - this is our queue to trigger a regular on draw cycle
                mShouldDrawContinuously = true;
                updateTimeAndInvalidate();
            } else {

                // Otherwise run a scheduled time invalidation at the update rate
                mShouldDrawContinuously = false;

                // The pool is null after onDestroy.
                if (mScheduledTimeUpdaterPool == null) {
                    return;
                }

                /**
                 * This message gets fired from the timer pool - post it to the GL thread where it
                 * will fire the invalidation.
                 */

                // If requested, use a start offset to start at the beginning of a second.
                long initialDelay = 0;
                if (shouldAlignToSecond) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // For example, at 12345 ms, 12345 % 1000 = 345, so the delay is 655 and the
                    // first tick lands at 13000. At an exact second the delay is 1000, not 0.
                    initialDelay = 1000 - currentTimeMillis % 1000;
                }
                mScheduledTimeUpdater = mScheduledTimeUpdaterPool.scheduleAtFixedRate(
                        mTimeUpdater,
                        initialDelay,
                        updateRate,
                        TimeUnit.MILLISECONDS
                );
            }
        }

        private void cancelTimeUpdater() {
            if (mScheduledTimeUpdater != null) {
                // cancel(true) may interrupt a tick in progress. The future is kept, and
                // isCancelled then reports it as stopped.
                mScheduledTimeUpdater.cancel(true);
            }
        }

        private boolean isTimeUpdaterRunning() {
            // A cancelled future counts as not running, so onTimeTick resumes redrawing.
            return mScheduledTimeUpdater != null && !mScheduledTimeUpdater.isCancelled();
        }

        /**
         * Period in milliseconds. 0 means draw continuously.
         */
        protected abstract long getInteractiveModeUpdateRate();

        protected abstract WatchFaceStyle getWatchFaceStyle();

        // Fired when the renderer is first created and ready for content to be added.
        public abstract void onRendererReady(final GLBitmapRenderer glRenderer);

        // Fired before the renderer is destroyed - provides the instance to use when clearing
        // up resources.
        public abstract void onRendererDestroyed(final GLBitmapRenderer glBitmapRenderer);

        protected abstract void onTimeChanged(final WatchFaceTime timePrevious,
                                              final WatchFaceTime timeCurrent);

        protected abstract void on24HourFormatChanged(final boolean is24HourFormat);

        protected void onLocaleChanged() {
            // stub for overriding
        }

        protected void onLayout(final WatchShape shape,
                                final Rect frameRect,
                                final Rect insets) {
            // stub to use when creating layouts
        }

        @Override
        public void onWearableAPIConnected(final GoogleApiClient googleApiClient) {
            // A connection reported after onDestroy is ignored. Listeners use the helper's client,
            // and extensions receive the client passed in.
            if (mWearableAPIHelper == null) {
                return;
            }
            GoogleApiClient apiClient = mWearableAPIHelper.getGoogleApiClient();

            Wearable.MessageApi.addListener(apiClient, this);
            Wearable.DataApi.addListener(apiClient, this);

            mExtensionDispatcher.onConnected(googleApiClient);
        }

        @Override
        public void onWearableAPIConnectionSuspended(final int cause) {
            mExtensionDispatcher.onConnectionSuspended(cause);
        }

        @Override
        public void onWearableAPIConnectionFailed(final ConnectionResult connectionResult) {
            mExtensionDispatcher.onConnectionFailed(connectionResult);
        }

        /**
         * Forwards data changes to the attached extensions.
         */
        @Override
        public void onDataChanged(final DataEventBuffer dataEvents) {
            mExtensionDispatcher.onDataChanged(dataEvents);
        }

        @Override
        public void onMessageReceived(final MessageEvent messageEvent) {
            mExtensionDispatcher.onMessageReceived(messageEvent);
        }

        void onInteractiveTimeTick() {

        }

        /**
         * Runs on the engine thread: the interactive tick hook first, then the time update and
         * redraw.
         */
        private Runnable mInvalidateRunnable = new Runnable() {
            @Override
            public void run() {
                onInteractiveTimeTick();
                updateTimeAndInvalidate();
            }
        };

        private Runnable mTimeUpdater = new Runnable() {
            @Override
            public void run() {
                // Called on the timer thread, so it only posts and never touches engine state
                // directly.
                mGLThreadHandler.post(mInvalidateRunnable);
            }
        };

        private BroadcastReceiver mDateTimeChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                mGLThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTimeAndInvalidate();
                    }
                });
            }
        };

        private BroadcastReceiver mLocaleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                onLocaleChanged();
            }
        };

        /**
         * Triggers a refresh of all content after a new 24/12 format has been set.
         */
        private class TimeFormatObserver extends ContentObserver {

            /**
             * The handler decides which thread onChange runs on. The observer is built in onCreate
             * with a handler on the engine's thread.
             */
            TimeFormatObserver(final Handler handler) {
                super(handler);
            }

            @Override
            public void onChange(final boolean selfChange) {
                // Both overloads refresh, so the update runs whichever one the platform calls.
                updateTimeAndInvalidate();
            }

            @Override
            public void onChange(final boolean selfChange, final Uri uri) {
                updateTimeAndInvalidate();
            }
        }
    }
}
