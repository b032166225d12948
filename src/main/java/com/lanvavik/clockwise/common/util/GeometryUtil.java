package com.lanvavik.clockwise.common.util;

import android.graphics.PointF;

public class GeometryUtil {

    /**
     * Sets the point on the circle of the given radius around the centre, at the given angle in
     * degrees clockwise from twelve o'clock (screen y grows downwards).
     */
    public static void updatePointOnCircle(PointF point, float radius, float degrees,
                                           PointF center) {
        double radians = Math.toRadians(degrees);
        point.set((float) (center.x + radius * Math.sin(radians)),
                (float) (center.y - radius * Math.cos(radians)));
    }
}
