/*
 * Robolectric tests for WatchFaceTime's change checks and for the hand-angle and circle-point
 * helpers. Every time is built on the same date, so only hour, minute, second and zone differ
 * between the values compared.
 */
package com.lanvavik.clockwise.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.lanvavik.clockwise.common.util.GeometryUtil;
import com.lanvavik.clockwise.common.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockToolkitTest {

    private static WatchFaceTime time(int hour, int minute, int second, String zone) {
        WatchFaceTime time = new WatchFaceTime();
        time.timezone = zone;
        // Time.set takes its fields from second up to year, the reverse of this helper's parameter
        // order.
        time.set(second, minute, hour, 17, 11, 2026);
        return time;
    }

    @Test
    public void changeChecksCompareWithTheEarlierTime() {
        WatchFaceTime earlier = time(10, 8, 30, "UTC");
        WatchFaceTime copy = new WatchFaceTime();
        copy.set(earlier);
        assertFalse(copy.hasSecondChanged(earlier));
        assertFalse(copy.hasTimeZoneChanged(earlier));

        // A change in a larger unit also counts as a change in each smaller one, but not the
        // reverse. The zone is checked apart from the clock fields.
        assertTrue(time(10, 8, 31, "UTC").hasSecondChanged(earlier));
        assertFalse(time(10, 8, 31, "UTC").hasMinuteChanged(earlier));
        assertTrue(time(10, 9, 30, "UTC").hasMinuteChanged(earlier));
        assertTrue(time(10, 9, 30, "UTC").hasSecondChanged(earlier));
        assertFalse(time(10, 9, 30, "UTC").hasHourChanged(earlier));
        assertTrue(time(11, 8, 30, "UTC").hasHourChanged(earlier));
        assertTrue(time(11, 8, 30, "UTC").hasMinuteChanged(earlier));
        assertTrue(time(10, 8, 30, "Asia/Tokyo").hasTimeZoneChanged(earlier));
        assertFalse(time(10, 8, 30, "Asia/Tokyo").hasSecondChanged(earlier));
    }

    @Test
    public void handsTurnClockwiseFromTwelve() {
        WatchFaceTime time = time(15, 30, 45, "UTC");
        // At 15:30:45 the hour hand is (15 % 12) * 30 + 30 * 0.5 = 105, the minute hand is 30 * 6
        // + 45 * 0.1 = 184.5, and the second hand is 45 * 6 = 270.
        assertEquals(105f, TimeUtil.getHourDegrees(time), 1e-4);
        assertEquals(184.5f, TimeUtil.getMinuteDegrees(time), 1e-4);
        assertEquals(270f, TimeUtil.getSecondDegrees(time), 1e-4);
        assertEquals(0f, TimeUtil.getHourDegrees(time(0, 0, 0, "UTC")), 1e-4);

        PointF point = new PointF();
        // At 90 degrees sin is 1 and cos is 0, so the point moves right by the radius. At 180
        // degrees cos is -1 and y grows, because screen y points downwards.
        GeometryUtil.updatePointOnCircle(point, 100f, 90f, new PointF(240, 240));
        assertEquals(340f, point.x, 1e-3);
        assertEquals(240f, point.y, 1e-3);
        GeometryUtil.updatePointOnCircle(point, 100f, 180f, new PointF(240, 240));
        assertEquals(240f, point.x, 1e-3);
        assertEquals(340f, point.y, 1e-3);
    }
}
