/*
 * Runs WatchFaceUtils' helpers under Robolectric, so android.graphics types work on the JVM, and
 * pins their results with fixed inputs: hand and rectangle overlap, alpha scaling, startup easing
 * and the low-bit mode check.
 */
package com.lanvavik.watchfaces.moods.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lanvavik.clockwise.common.WatchMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceUtilsTest {

    @Test
    public void handsOverlapARectOnlyWhenTheirLineCrossesIt() {
        // Hands start at the centre (240, 240); the line to (0, 60) is at y = 172.5 when x = 150,
        // inside 100 to 200, so it overlaps, while (480, 0) and (0, 480) point away from the
        // rectangle.
        RectF rect = new RectF(100, 100, 200, 200);
        PointF centre = new PointF(240, 240);
        assertTrue(WatchFaceUtils.detectOverlap(centre, new PointF(0, 60), rect));
        assertTrue(WatchFaceUtils.detectOverlap(centre, new PointF(150, 0), rect));
        assertFalse(WatchFaceUtils.detectOverlap(centre, new PointF(480, 0), rect));
        assertFalse(WatchFaceUtils.detectOverlap(centre, new PointF(0, 480), rect));
        // A null rectangle is expected to give false, not to throw.
        assertFalse(WatchFaceUtils.detectOverlap(centre, new PointF(0, 60), null));
    }

    @Test
    public void alphaIsTruncatedIntoTheColour() {
        int color = WatchFaceUtils.adjustAlpha(AccentColor.CYAN.getColor(), 0.5f);
        // 255 × 0.5 = 127.5 and 127 is expected, so the scaled alpha is truncated, not rounded;
        // the red channel must be unchanged.
        assertEquals(127, Color.alpha(color));
        assertEquals(Color.red(AccentColor.CYAN.getColor()), Color.red(color));
    }

    @Test
    public void animationsEaseInAndOut() {
        assertEquals(6.25f, WatchFaceUtils.easeStartupAnimation(0.5f, 0, 100, 2), 1e-4);
        assertEquals(50f, WatchFaceUtils.easeStartupAnimation(1f, 0, 100, 2), 1e-4);
        assertEquals(110f, WatchFaceUtils.easeStartupAnimation(2f, 10, 100, 2), 1e-4);
        assertEquals(1f, WatchFaceUtils.guassianInterpolation(0.5f), 1e-6);
        assertTrue(WatchFaceUtils.guassianInterpolation(1f) < 0.01f);
    }

    @Test
    public void onlyLowBitModesAreLowBit() {
        assertTrue(WatchFaceUtils.isLowBitMode(WatchMode.LOW_BIT));
        assertTrue(WatchFaceUtils.isLowBitMode(WatchMode.LOW_BIT_BURN_IN));
        // null is in the list so that a missing mode must give false rather than throw.
        for (WatchMode mode : new WatchMode[]{WatchMode.INTERACTIVE, WatchMode.AMBIENT,
                WatchMode.BURN_IN, null}) {
            assertFalse(WatchFaceUtils.isLowBitMode(mode));
        }
    }
}
