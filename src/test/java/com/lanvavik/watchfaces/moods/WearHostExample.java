/*
 * Prints a walk-through instead of asserting anything: for each of the five faces, FaceHost plays
 * the host's part and the output shows what changes. For each face it reports the style and the
 * active and default complications. It then runs frames, sends several kinds of complication data
 * and a background image, sets an unread count and taps slots. It switches ambient on and off and
 * destroys the engine. Each face's settings screen is then built, its item titles printed, and
 * ambient entered to see whether it finishes. Native graphics mode makes bitmaps hold real pixels,
 * which the blank check in layers depends on.
 */
package com.lanvavik.watchfaces.moods;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;

import org.robolectric.RuntimeEnvironment;

import com.lanvavik.watchfaces.common.gl.GLBitmapObject;
import com.lanvavik.watchfaces.common.wearable.gl.GLWatchFace;
import com.lanvavik.watchfaces.moods.chill.ChillSettingsActivity;
import com.lanvavik.watchfaces.moods.chill.ChillWatchFace;
import com.lanvavik.watchfaces.moods.d0.DoSettingsActivity;
import com.lanvavik.watchfaces.moods.d0.DoWatchFace;
import com.lanvavik.watchfaces.moods.go.GoSettingsActivity;
import com.lanvavik.watchfaces.moods.go.GoWatchFace;
import com.lanvavik.watchfaces.moods.move.MoveSettingsActivity;
import com.lanvavik.watchfaces.moods.move.MoveWatchFace;
import com.lanvavik.watchfaces.moods.play.PlaySettingsActivity;
import com.lanvavik.watchfaces.moods.play.PlayWatchFace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * The start: does the Wear OS host's part for each of the five faces and launches each face's
 * settings screen, printing what the host sees at each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WearHostExample {

    @Test
    public void runAllFaces() {
        // The host's clock reads the time of day.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Each slot with the point where the face draws it.
        runFace(ChillWatchFace.class, ChillSettingsActivity.class, new int[]{1, 2},
                new Point(240, 106), new Point(240, 380));
        runFace(DoWatchFace.class, DoSettingsActivity.class, new int[]{1, 2},
                new Point(240, 100), new Point(240, 380));
        runFace(GoWatchFace.class, GoSettingsActivity.class, new int[]{1, 2, 3},
                new Point(240, 148), new Point(168, 302), new Point(312, 302));
        runFace(MoveWatchFace.class, MoveSettingsActivity.class, new int[]{1, 2, 3},
                new Point(240, 402), new Point(114, 240), new Point(366, 240));
        runFace(PlayWatchFace.class, PlaySettingsActivity.class, new int[]{1, 2},
                new Point(240, 141), new Point(240, 339));
    }

    private void runFace(Class<? extends GLWatchFace> faceClass,
                         Class<? extends Activity> settingsClass, int[] slots,
                         Point... positions) {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== " + faceClass.getSimpleName());
        // FaceHost wraps the face engine; the style, active ids and default providers are printed
        // before any frame runs.
        FaceHost host = new FaceHost(faceClass);
        System.out.println("style: " + host.engine.getStyleSetByFace());
        System.out.println("active complications: "
                + Arrays.toString(host.engine.getActiveComplicationIds()));
        System.out.println("default providers: " + host.engine.getDefaultProviders());

        // Runs three seconds of frames; the frame count and the formatted engine time are printed
        // next.
        host.run(3000);
        System.out.println("after 3 s: " + host.frames() + " frames, time "
                + host.engine.getTime().format("%H:%M:%S") + ", layers " + layers(host));

        Icon icon = Icon.createWithResource(app, android.R.drawable.ic_dialog_info);
        // A solid green 64x64 bitmap, reused for the small image and the background's large image.
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 140, 90));
        PendingIntent tapAction = PendingIntent.getActivity(app, 0,
                new Intent("com.example.OPEN_HEART_RATE"), PendingIntent.FLAG_IMMUTABLE);
        // Three data kinds shared among slots; the short text and the ranged value carry the tap
        // action.
        ComplicationData[] kinds = {
                new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                        .setShortText(ComplicationText.plainText("72"))
                        .setShortTitle(ComplicationText.plainText("BPM"))
                        .setTapAction(tapAction).build(),
                new ComplicationData.Builder(ComplicationData.TYPE_LONG_TEXT)
                        .setLongText(ComplicationText.plainText("Team meeting"))
                        .setLongTitle(ComplicationText.plainText("10:30")).build(),
                new ComplicationData.Builder(ComplicationData.TYPE_RANGED_VALUE)
                        .setValue(60).setMinValue(0).setMaxValue(100)
                        .setShortText(ComplicationText.plainText("60%"))
                        .setTapAction(tapAction).build(),
        };
        // Slot i gets kinds[i % 3]: Go's slots 1, 2 and 3 get short text, long text and ranged
        // value in turn.
        for (int i = 0; i < slots.length; i++) {
            host.send(slots[i], kinds[i % kinds.length]);
        }
        // The first slot is then overwritten with an icon, and the last slot below with a small
        // image.
        host.send(slots[0], new ComplicationData.Builder(ComplicationData.TYPE_ICON)
                .setIcon(icon).build());
        host.send(slots[slots.length - 1],
                new ComplicationData.Builder(ComplicationData.TYPE_SMALL_IMAGE)
                        .setSmallImage(Icon.createWithBitmap(photo)).build());
        // Complication id 0 is the background slot, given a large image.
        host.send(0, new ComplicationData.Builder(ComplicationData.TYPE_LARGE_IMAGE)
                .setLargeImage(Icon.createWithBitmap(photo)).build());
        // Lets the sent data reach the renderer before the layers are printed.
        host.idle(1000);
        System.out.println("complications sent to " + Arrays.toString(slots)
                + " and background: layers " + layers(host));

        host.unread(3);
        System.out.println("unread 3: layers " + layers(host));

        // Gives the first slot data with a tap action before tapping it: short text, except Move's
        // slot 1, which gets the ranged value.
        host.send(slots[0], kinds[slots[0] == 1 && faceClass == MoveWatchFace.class ? 2 : 0]);
        System.out.println("tap on slot " + slots[0] + ": started "
                + host.tap(positions[0].x, positions[0].y));
        // An empty slot and then one without permission are tapped at the same point, so the
        // printed started value shows how each case is handled.
        host.send(slots[1], new ComplicationData.Builder(ComplicationData.TYPE_EMPTY).build());
        System.out.println("tap on empty slot " + slots[1] + ": started "
                + host.tap(positions[1].x, positions[1].y));
        host.send(slots[1], new ComplicationData.Builder(ComplicationData.TYPE_NO_PERMISSION)
                .build());
        System.out.println("tap on slot " + slots[1] + " without permission: started "
                + host.tap(positions[1].x, positions[1].y));
        // A point near the left edge, outside every slot position listed above.
        System.out.println("tap elsewhere: started " + host.tap(5, 240));

        // The three flags match the printed labels: ambient, low-bit and burn-in protection.
        host.ambient(true, true, true);
        System.out.println("ambient (low-bit, burn-in): mode " + host.mode()
                + ", layers " + layers(host));
        host.ambient(false, false, false);
        host.run(2000);
        System.out.println("interactive again: mode " + host.mode() + ", " + host.frames()
                + " frames");
        host.destroy();
        System.out.println("destroyed");

        // The settings screen is built the way SettingsJobsTest builds it, and its looper is
        // drained so the fragment exists.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(settingsClass).setup();
        Activity activity = controller.get();
        shadowOf(getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment)
                activity.getFragmentManager().findFragmentById(android.R.id.content);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            // Untitled items print their class name instead of a title.
            items.append(i == 0 ? "" : ", ").append(preference.getTitle() == null
                    ? preference.getClass().getSimpleName() : preference.getTitle());
        }
        System.out.println("settings " + settingsClass.getSimpleName() + ": " + items);
        ((WearableActivity) activity).onEnterAmbient(new Bundle());
        System.out.println("settings on ambient: finishing=" + activity.isFinishing());
        controller.destroy();
    }

    /**
     * Makes one token per bitmap object: "-" before a hidden one, then width x height, then
     * "(blank)" when FaceHost.isBlank holds, such as "-64x64(blank)".
     */
    private static String layers(FaceHost host) {
        StringBuilder text = new StringBuilder();
        for (GLBitmapObject object : host.renderer().getBitmapObjects()) {
            text.append(object.isVisible() ? "" : "-")
                    .append(object.getBitmapWidth()).append('x').append(object.getBitmapHeight())
                    .append(FaceHost.isBlank(object) ? "(blank) " : " ");
        }
        return text.toString().trim();
    }
}
