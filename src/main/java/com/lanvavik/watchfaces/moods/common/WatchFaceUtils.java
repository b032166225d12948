/*
 * Static helpers for the faces: drawing drawables and circular crops into bitmaps, a bell-shaped
 * interpolator for tap feedback, text measurement, segment and rectangle overlap, color alpha,
 * point distance, low-bit mode checks, and a cubic ease for startup animation. The methods change
 * nothing except the bitmaps they create, the Rect they fill and the drawable bounds they set.
 */
package com.lanvavik.watchfaces.moods.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.lanvavik.clockwise.common.WatchMode;

public class WatchFaceUtils {

    /**
     * Sets the drawable's bounds to fill the new bitmap, so it scales to the requested size; the
     * drawable keeps those bounds afterwards.
     */
    public static Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
        Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, widthPixels, heightPixels);
        drawable.draw(canvas);

        return mutableBitmap;
    }

    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap
                .getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = 0xFF424242;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);

        // Clears the output to transparent and paints an opaque disc of radius half the width. It
        // then draws the source with SRC_IN, so only pixels inside the disc remain and the disc's
        // own color never shows.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Important to note, this outputs a decreasing value when x is greater than .5
     * See {@link android.animation.ValueAnimator#setInterpolator(android.animation.TimeInterpolator)}
     * for more documentation on how to use the interpolator.
     */
    static float guassianInterpolation(float x) {
        // Example: x = 0.5 gives 1, x = 0.3 gives e^-1 (about 0.37), and x = 0 or 1 gives e^-6.25
        // (about 0.002).
        return (float) Math.pow(Math.E, -Math.pow(x - .5, 2) / (4 * Math.pow(.1, 2)));
    }

    public static void getTextBounds(String str, Paint paint, Rect bounds) {
        paint.getTextBounds(str, 0, str.length(), bounds);
    }

    /**
     * Returns true when the segment from start to end enters the rectangle's interior; a null
     * rectangle gives false.
     */
    public static boolean detectOverlap(PointF start, PointF end, RectF other) {
        if (other == null) {
            return false;
        }
        float sx = start.x;
        float ex = end.x;
        float sy = start.y;
        float ey = end.y;

        // the segment lies entirely on one side of the rect
        if ((sx <= other.left && ex <= other.left)
                || (sy <= other.top && ey <= other.top)
                || (sx >= other.right && ex >= other.right)
                || (sy >= other.bottom && ey >= other.bottom)) {
            return false;
        }

        // The line through the segment is checked against each edge. It takes the y where the line
        // crosses the left and right edges, then the x where it crosses the top and bottom, and a
        // crossing strictly inside that edge's span means overlap. Example: (0,0) to (10,10)
        // against left 2, right 4, top 1, bottom 5 crosses x = 2 at y = 2, which lies inside 1..5,
        // so the result is true.
        float dx = end.x - start.x;
        float dy = end.y - start.y;
        float slope = dy / dx;

        float ox = other.left;

        float oy = (ox - start.x) * slope + start.y;
        if (oy > other.top && oy < other.bottom) {
            return true;
        }

        float ox2 = other.right;

        float oy2 = (ox2 - start.x) * slope + start.y;

        if (oy2 > other.top && oy2 < other.bottom) {
            return true;
        }

        float oy3 = other.top;

        float ox3 = (oy3 - start.y) / slope + start.x;

        if (ox3 > other.left && ox3 < other.right) {
            return true;
        }

        float oy4 = other.bottom;

        float ox4 = (oy4 - start.y) / slope + start.x;

        if (ox4 > other.left && ox4 < other.right) {
            return true;
        }

        return false;
    }

    /**
     * @param color The color value to apply the alpha to in the form of an int.
     * @param alpha The alpha float value between 0 and 1.
     * @return The updated color value in the form of an int.
     */
    public static int adjustAlpha(int color, float alpha) {
        // Replaces the alpha channel and keeps RGB; alpha 0.5 gives (int) 127.5 = 127.
        return Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static double distance(Point start, Point end) {
        return (Math.sqrt(Math.pow(start.x - end.x, 2) + Math.pow(start.y - end.y, 2)));
    }

    /**
     * True for LOW_BIT and LOW_BIT_BURN_IN, false for every other mode.
     */
    public static boolean isLowBitMode(WatchMode ambientMode) {
        return !isNotLowBitMode(ambientMode);
    }

    public static boolean isNotLowBitMode(WatchMode watchMode) {
        return watchMode != WatchMode.LOW_BIT &&
                watchMode != WatchMode.LOW_BIT_BURN_IN;
    }

    /**
     * Cubic ease-in-out. time divided by half the duration below 1 uses the accelerating curve;
     * otherwise time is shifted by 2 for the decelerating curve. It returns open at time 0 and
     * open + delta at time = duration. Example: open 0, delta 100, duration 1000, time 250 scales
     * time to 0.5 and gives 50 * 0.125 = 6.25.
     */
    public static float easeStartupAnimation(float time, float open, float delta, float duration) {

        if ((time /= duration / 2) < 1) {
            return delta / 2 * time * time * time + open;
        }
        return delta / 2 * ((time -= 2) * time * time + 2) + open;

    }
}
