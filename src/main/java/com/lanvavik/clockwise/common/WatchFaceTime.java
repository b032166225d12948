package com.lanvavik.clockwise.common;

import android.text.format.Time;

/**
 * The engine's time value. The change checks compare with another value, so a face redraws only
 * what changed between two updates.
 */
@SuppressWarnings("deprecation")
public class WatchFaceTime extends Time {

    public void set(WatchFaceTime other) {
        super.set(other);
    }

    public boolean hasSecondChanged(WatchFaceTime other) {
        return second != other.second || hasMinuteChanged(other);
    }

    public boolean hasMinuteChanged(WatchFaceTime other) {
        return minute != other.minute || hasHourChanged(other);
    }

    public boolean hasHourChanged(WatchFaceTime other) {
        return hour != other.hour || monthDay != other.monthDay || month != other.month
                || year != other.year;
    }

    public boolean hasTimeZoneChanged(WatchFaceTime other) {
        return timezone == null ? other.timezone != null : !timezone.equals(other.timezone);
    }
}
