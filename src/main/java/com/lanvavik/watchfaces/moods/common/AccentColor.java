/*
 * Fixed palette of accent choices, each pairing a string resource for its display title with a
 * packed ARGB color int. Callers read both through the getters and can iterate the constants as a
 * selectable list.
 */
package com.lanvavik.watchfaces.moods.common;

import com.lanvavik.watchfaces.moods.R;

public enum AccentColor {
    PINK(
            /* title resource id */    R.string.accent_color_1_title,
            /* color */                0xFFFE0A7D),
    CYAN(
            /* title resource id */    R.string.accent_color_2_title,
            /* color */                0xFF2FFAFC),
    PURPLE(
            /* title resource id */    R.string.accent_color_3_title,
            /* color */                0xFF6215F0),
    ORANGE(R.string.accent_color_4_title,
            /* color */                0xFFF79516),
    SILVER(R.string.accent_color_5_title,
            /* color */                0xFFB7BCBF);

    /**
     * String resource id, which the caller resolves to text; the enum holds only the id.
     */
    private final int mTitleResourceId;
    private final int mColor;

    AccentColor(int titleResourceId, int color) {
        mTitleResourceId = titleResourceId;
        mColor = color;
    }

    public int getTitleResourceId() {
        return mTitleResourceId;
    }

    public int getColor() {
        return mColor;
    }
}
