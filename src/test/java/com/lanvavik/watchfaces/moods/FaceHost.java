package com.lanvavik.watchfaces.moods;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.watchface.WatchFaceService;
import android.view.WindowInsets;

import org.robolectric.RuntimeEnvironment;

import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.common.gl.GLBitmapObject;
import com.lanvavik.watchfaces.common.gl.GLBitmapRenderer;
import com.lanvavik.watchfaces.common.wearable.gl.GLWatchFace;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the Wear OS host's part for one watch face under Robolectric: creates the service and its
 * engine, hands it a round 480x480 surface, shows it, and from then on sends what the host sends.
 */
public class FaceHost {

    public static final int SIZE = 480;

    public final GLWatchFace service;
    public final GLWatchFace.GLEngine engine;
    private int mFrames = 0;

    public FaceHost(Class<? extends GLWatchFace> faceClass) {
        service = Robolectric.setupService(faceClass);
        engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, SIZE, SIZE);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build());
        engine.onVisibilityChanged(true);
        renderer().queue(new Runnable() {
            @Override
            public void run() {
                mFrames++;
                renderer().queue(this);
            }
        });
        idle(0);
    }

    public GLBitmapRenderer renderer() {
        return ReflectionHelpers.getField(engine, "mGLBitmapRenderer");
    }

    /** How many frames the renderer has drawn. */
    public int frames() {
        return mFrames;
    }

    /** Lets the face's clock and its posted work run for the given time. */
    public void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets both the wall clock and the face's clock run, so its time updater ticks too. */
    public void run(long millis) {
        for (long done = 0; done < millis; done += 100) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(100);
        }
    }

    /** Runs the face until the condition holds, for at most ten seconds. */
    public void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            run(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    public void send(int complicationId, ComplicationData data) {
        engine.onComplicationDataUpdate(complicationId, data);
        idle(0);
    }

    /** Taps the face at (x, y) and returns the intent that the tap started, or null. */
    public Intent tap(int x, int y) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, x, y, 0);
        // The tap feedback runs for 400 ms before the action is sent.
        idle(600);
        return shadowOf(app).getNextStartedActivity();
    }

    public WatchMode mode() {
        return ReflectionHelpers.callInstanceMethod(engine, "getCurrentWatchMode");
    }

    /** The visibility, alpha and pixels of a layer, to tell whether it changed. */
    public static String describe(GLBitmapObject object) {
        Bitmap bitmap = object.getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return object.isVisible() + " " + object.getColor()[3] + " " + Arrays.hashCode(pixels);
    }

    /** Every layer of the face, described. */
    public List<String> snapshot() {
        List<String> layers = new ArrayList<>();
        for (GLBitmapObject object : renderer().getBitmapObjects()) {
            layers.add(describe(object));
        }
        return layers;
    }

    /** Whether the layer shows any pixel within the radius around the face point (x, y). */
    public static boolean showsNear(GLBitmapObject object, float x, float y, float radius) {
        PointF origin = new PointF();
        PointF u = new PointF();
        PointF v = new PointF();
        int width = object.getBitmapWidth();
        int height = object.getBitmapHeight();
        object.mapToFace(0f, 0f, origin);
        object.mapToFace(width, 0f, u);
        object.mapToFace(0f, height, v);
        // Face point = origin + a * (u - origin) + b * (v - origin); solve for a and b.
        float ux = u.x - origin.x, uy = u.y - origin.y, vx = v.x - origin.x, vy = v.y - origin.y;
        float determinant = ux * vy - uy * vx;
        for (float dx = -radius; dx <= radius; dx++) {
            for (float dy = -radius; dy <= radius; dy++) {
                float px = x + dx - origin.x;
                float py = y + dy - origin.y;
                int bitmapX = (int) ((px * vy - py * vx) / determinant * width);
                int bitmapY = height - 1 - (int) ((ux * py - uy * px) / determinant * height);
                if (bitmapX >= 0 && bitmapX < width && bitmapY >= 0 && bitmapY < height
                        && Color.alpha(object.getBitmap().getPixel(bitmapX, bitmapY)) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether no pixel of the layer shows. */
    public static boolean isBlank(GLBitmapObject object) {
        Bitmap bitmap = object.getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) {
            if (Color.alpha(pixel) != 0) {
                return false;
            }
        }
        return true;
    }

    public void ambient(boolean ambient, boolean lowBit, boolean burnIn) {
        Bundle properties = new Bundle();
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, lowBit);
        properties.putBoolean(WatchFaceService.PROPERTY_BURN_IN_PROTECTION, burnIn);
        engine.onPropertiesChanged(properties);
        engine.onAmbientModeChanged(ambient);
        idle(0);
    }

    public void unread(int count) {
        engine.onUnreadCountChanged(count);
        idle(0);
    }

    /** The face's drawer, as its engine made it when the surface arrived. */
    public <T> T drawer() {
        return ReflectionHelpers.getField(service, "mDrawer");
    }

    public void destroy() {
        engine.onDestroy();
        idle(0);
    }
}
