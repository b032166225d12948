package com.lanvavik.clockwise.common;

/**
 * The screen shape, known once the window insets arrive.
 */
public enum WatchShape {
    UNKNOWN,
    CIRCLE,
    SQUARE
}
