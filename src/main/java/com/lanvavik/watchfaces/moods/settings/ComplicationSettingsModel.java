/*
 * Holds one configurable complication: its id, the complication types passed to the provider
 * chooser, and its position on the reference face below, which the preview scales to its own size.
 * The constructor stores the array and the point as given, without copying them.
 */
package com.lanvavik.watchfaces.moods.settings;

import android.graphics.PointF;

public class ComplicationSettingsModel {

    // Default positions for each complication, on a 480x480 reference face.
    public static final PointF POSITION_NORTH = new PointF(240, 100);
    public static final PointF POSITION_SOUTH = new PointF(240, 380);
    public static final PointF POSITION_EAST = new PointF(380, 240);
    public static final PointF POSITION_WEST = new PointF(100, 240);

    private final int mId;
    private final int[] mIdTypes;
    private final PointF mPlacement;

    public ComplicationSettingsModel(int id, int[] idTypes, PointF placement) {
        mId = id;
        mIdTypes = idTypes;
        mPlacement = placement;
    }

    public int getId() {
        return mId;
    }

    public int[] getIdTypes() {
        return mIdTypes;
    }

    public PointF getPlacement() {
        return mPlacement;
    }
}
