package com.lanvavik.clockwise.common.util;

import com.lanvavik.clockwise.common.WatchFaceTime;

/**
 * Hand angles in degrees, clockwise from twelve o'clock. The hour hand moves on with the minutes
 * and the minute hand with the seconds.
 */
public class TimeUtil {

    public static float getHourDegrees(WatchFaceTime time) {
        return (time.hour % 12) * 30f + time.minute * 0.5f;
    }

    public static float getMinuteDegrees(WatchFaceTime time) {
        return time.minute * 6f + time.second * 0.1f;
    }

    public static float getSecondDegrees(WatchFaceTime time) {
        return time.second * 6f;
    }
}
