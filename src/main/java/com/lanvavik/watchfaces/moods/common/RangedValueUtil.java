/*
 * Two matching arrays of shadow stop colors and stop positions: 60% black at 0.0, fading to
 * transparent by 0.1.
 */
package com.lanvavik.watchfaces.moods.common;

public class RangedValueUtil {
    public static final int[] RV_SHADOW_COLORS = {
            0x99000000, // black, with 60% opacity
            0x00000000  // transparent
    };

    public static final float[] RV_SHADOW_POSITIONS = {
            0.0f,
            0.1f
    };
}
