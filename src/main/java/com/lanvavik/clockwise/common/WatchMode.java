package com.lanvavik.clockwise.common;

/**
 * How the face is drawn: interactive, or one of the ambient modes split by the low-bit and
 * burn-in protection flags.
 */
public enum WatchMode {
    INTERACTIVE,
    AMBIENT,
    LOW_BIT,
    BURN_IN,
    LOW_BIT_BURN_IN
}
