/*
 * Drives a Go face through FaceHost to check how the engine maps the ambient flag and device
 * properties onto a WatchMode, and when its time updater runs. Each test gets its own host,
 * started with the clock at NOON, and destroys it afterwards. Private engine methods are reached
 * by reflection.
 */
package com.lanvavik.watchfaces.moods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.moods.go.GoWatchFace;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The GL engine's mode switches and its time updater, through a face as the host drives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {

    /**
     * Fixed start time; the updater test expects the face's minute to read 0 here.
     */
    private static final long NOON = 1_797_508_800_000L;

    /**
     * Built in the field initialiser, and JUnit makes a new instance per test, so each test gets a
     * new face with the clock already set.
     */
    private final FaceHost mHost = start();

    private static FaceHost start() {
        SystemClock.setCurrentTimeMillis(NOON);
        return new FaceHost(GoWatchFace.class);
    }

    @After
    public void destroy() {
        mHost.destroy();
    }

    private boolean updaterRunning() {
        return ReflectionHelpers.callInstanceMethod(mHost.engine, "isTimeUpdaterRunning");
    }

    @Test
    public void ambientSplitsIntoFourModesByTheDeviceProperties() {
        mHost.ambient(true, false, false);
        assertEquals(WatchMode.AMBIENT, mHost.mode());
        // Leaves ambient first, then enters with new properties, since FaceHost.ambient sends the
        // properties before the ambient flag.
        mHost.ambient(false, true, false);
        mHost.ambient(true, true, false);
        assertEquals(WatchMode.LOW_BIT, mHost.mode());
        mHost.ambient(false, false, true);
        mHost.ambient(true, false, true);
        assertEquals(WatchMode.BURN_IN, mHost.mode());
        // Leaving ambient gives INTERACTIVE whatever the properties say.
        mHost.ambient(false, true, true);
        assertEquals(WatchMode.INTERACTIVE, mHost.mode());
    }

    @Test
    public void theUpdaterRunsOnlyWhileVisibleAndInteractive() {
        mHost.idle(2500);
        assertTrue(updaterRunning());
        mHost.ambient(true, false, false);
        assertFalse(updaterRunning());

        // In ambient the host's minute ticks move the time on.
        assertEquals(0, mHost.engine.getTime().minute);
        // One minute on; the updater is stopped, so only onTimeTick makes the face read the new
        // time.
        SystemClock.setCurrentTimeMillis(NOON + 60_000);
        mHost.engine.onTimeTick();
        mHost.idle(0);
        assertEquals(1, mHost.engine.getTime().minute);

        mHost.ambient(false, false, false);
        assertTrue(updaterRunning());
        mHost.engine.onVisibilityChanged(false);
        assertFalse(updaterRunning());
        int frames = mHost.frames();
        // Real and looper time both pass for 1200 ms, and while hidden the frame count must not
        // move.
        mHost.run(1200);
        assertEquals(frames, mHost.frames());
        mHost.engine.onVisibilityChanged(true);
        // Once shown again, frames must resume within waitFor's limit.
        mHost.waitFor(() -> mHost.frames() > frames);
    }
}
