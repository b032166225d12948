/*
 * Runs the same eight jobs against each of five watch faces, one parameter row per face, with a
 * fresh FaceHost created at 10:08:30 UTC before each test and destroyed after it. Each row names
 * the face's complication ids, their tap points on the 480-pixel surface and the drawer fields
 * that hold its layers, so the tests read GLBitmapObject layers by reflection and compare their
 * descriptions before and after a change. Changes arrive as the host would send them: broadcasts,
 * a settings content change, shared preferences, complication data, taps and the unread count.
 */
package com.lanvavik.watchfaces.moods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Icon;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationText;
import android.support.wearable.watchface.WatchFaceService;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.common.gl.GLBitmapObject;
import com.lanvavik.watchfaces.common.wearable.extensions.RecordingExtension;
import com.lanvavik.watchfaces.common.wearable.extensions.WatchFaceExtensionDispatcher;
import com.lanvavik.watchfaces.common.wearable.gl.GLWatchFace;
import com.lanvavik.watchfaces.moods.chill.ChillWatchFace;
import com.lanvavik.watchfaces.moods.common.AccentColor;
import com.lanvavik.watchfaces.moods.d0.DoWatchFace;
import com.lanvavik.watchfaces.moods.go.GoWatchFace;
import com.lanvavik.watchfaces.moods.move.MoveWatchFace;
import com.lanvavik.watchfaces.moods.play.PlayWatchFace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Jobs 1 to 8 for each watch face, driven as the Wear OS host drives it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceJobsTest {

    /** 10:08:30 UTC: the hour hand at 304 degrees, the minute hand at 51. */
    private static final long TEN_OH_EIGHT =
            ZonedDateTime.of(2026, 12, 17, 10, 8, 30, 0, ZoneOffset.UTC).toInstant().toEpochMilli();

    /**
     * The name pattern puts the face class in each test's name; each row's values match the
     * constructor's parameters in order.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> faces() {
        // Null hour and minute hands (Move) skip the angle checks and a null digital time (Do, Go,
        // Play) skips the digital checks; complication id 0 appears in no row, as job 4 sends
        // background data to it.
        return Arrays.asList(new Object[][]{
                {ChillWatchFace.class, new int[]{1, 2}, new int[][]{{240, 106}, {240, 380}},
                        new String[]{"mTopCompBitmap", "mBottomCompBitmap"}, new boolean[]{false, true},
                        "mHourHandBitmap", "mMinuteHandBitmap", "mDigitalTimeTopBitmap",
                        "mBackgroundBitmap", "mUnreadNotificationIconBitmap", "CHILL",
                        "CHILL_BACKGROUND_COLOR_KEY"},
                {DoWatchFace.class, new int[]{1, 2}, new int[][]{{240, 100}, {240, 380}},
                        new String[]{"mComplicationBitmapTop", "mComplicationBitmapBottom"},
                        new boolean[]{true, true}, "mHourHandBitmap", "mMinuteHandBitmap",
                        null, "mDigitalTimeBitmap", "mNotificationBitmap", "DO", "DO_ACCENT_COLOR_KEY"},
                {GoWatchFace.class, new int[]{1, 2, 3}, new int[][]{{240, 148}, {168, 302}, {312, 302}},
                        new String[]{"mTopCompBitmap", "mLeftCompBitmap", "mRightCompBitmap"},
                        new boolean[]{true, true, true}, "mHourBitmap", "mMinuteBitmap", null,
                        "mBackgroundBitmap", "mNotificationIndicatorBitmap", "GO", "GO_ACCENT_COLOR_KEY"},
                {MoveWatchFace.class, new int[]{1, 2, 3}, new int[][]{{240, 402}, {114, 240}, {366, 240}},
                        new String[]{"mRVComplicationBitmap", "mComplicationLeftBitmap",
                                "mComplicationRightBitmap"}, new boolean[]{true, true, true},
                        null, null, "mTimeBitmap", "mBackgroundBitmap", "mNotificationBitmap", "MOVE",
                        "MOVE_ACCENT_COLOR_KEY"},
                {PlayWatchFace.class, new int[]{1, 2}, new int[][]{{240, 141}, {240, 339}},
                        new String[]{"mComplicationBitmapTop", "mComplicationBitmapBottom"},
                        new boolean[]{true, true}, "mHourHandBitmap", "mMinuteHandBitmap", null,
                        "mBackgroundBitmap", "mNotificationBitmap", "PLAY", "PLAY_ACCENT_COLOR_KEY"},
        });
    }

    private final Class<? extends GLWatchFace> mFace;
    /**
     * Complication ids; the next three arrays are indexed alongside this one.
     */
    private final int[] mSlots;
    /**
     * Centre of each slot as face x, y on the 480-pixel surface, used for taps and drawing checks.
     */
    private final int[][] mSlotPoints;
    /**
     * Drawer field names of each slot's layer.
     */
    private final String[] mSlotLayers;
    /**
     * Whether tapping the slot while empty starts the provider chooser; where false, the tap must
     * start nothing.
     */
    private final boolean[] mEmptySlotOpensChooser;
    /**
     * Null, like the minute hand, when the face has no analog hands.
     */
    private final String mHourHand;
    private final String mMinuteHand;
    /**
     * Drawer field of a digital time layer, or null.
     */
    private final String mDigitalTime;
    private final String mBackground;
    private final String mNotification;
    /**
     * Preference key that switches the unread indicator, built from the row's prefix.
     */
    private final String mNotificationKey;
    private final String mColorKey;
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Made in startFace, so each test gets a new face.
     */
    private FaceHost mHost;

    public FaceJobsTest(Class<? extends GLWatchFace> face, int[] slots, int[][] slotPoints,
                        String[] slotLayers, boolean[] emptySlotOpensChooser, String hourHand,
                        String minuteHand, String digitalTime, String background,
                        String notification, String keyPrefix, String colorKey) {
        mFace = face;
        mSlots = slots;
        mSlotPoints = slotPoints;
        mSlotLayers = slotLayers;
        mEmptySlotOpensChooser = emptySlotOpensChooser;
        mHourHand = hourHand;
        mMinuteHand = minuteHand;
        mDigitalTime = digitalTime;
        mBackground = background;
        mNotification = notification;
        // For example the prefix GO gives GO_NOTIFICATION_TOGGLE_KEY.
        mNotificationKey = keyPrefix + "_NOTIFICATION_TOGGLE_KEY";
        mColorKey = colorKey;
    }

    /** Sets the default time zone, for java.util and for ICU, as Android keeps them in step. */
    private static void setZone(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone(id));
    }

    @Before
    public void startFace() {
        setZone("UTC");
        // Set before the face is created, so its first reading of the time is 10:08:30 UTC.
        SystemClock.setCurrentTimeMillis(TEN_OH_EIGHT);
        mHost = new FaceHost(mFace);
        // Past Chill's delayed digital time and the start-up animations.
        mHost.idle(2500);
    }

    @After
    public void stopFace() {
        mHost.destroy();
        // Restores UTC, undoing job 2's switch to Tokyo before the next test.
        setZone("UTC");
    }

    @Test
    public void job1ShowsTheTime() {
        // The engine's own time must match the clock set in startFace.
        assertEquals(10, mHost.engine.getTime().hour);
        assertEquals(8, mHost.engine.getTime().minute);
        if (mHourHand != null) {
            // 10:08:30 puts the hour hand at (10 + 8.5 / 60) * 30 = 304.25 degrees and the minute
            // hand at 8.5 * 6 = 51, each within the default half-degree tolerance.
            assertHandAt(mHourHand, 304f);
            assertHandAt(mMinuteHand, 51f);
        }
        if (mDigitalTime != null) {
            assertTrue(layer(mDigitalTime).isVisible());
            // Visible alone is not enough: the layer must hold at least one pixel with nonzero
            // alpha.
            assertFalse(FaceHost.isBlank(layer(mDigitalTime)));
        }
    }

    @Test
    public void job2KeepsUpWithMinutesZonesAndTheTimeFormat() {
        List<String> before = mHost.snapshot();
        // One minute on, 10:09:30; the time-changed broadcast must make the face read the clock at
        // once.
        SystemClock.setCurrentTimeMillis(TEN_OH_EIGHT + 60_000);
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        mHost.idle(0);
        assertEquals(9, mHost.engine.getTime().minute);
        if (mMinuteHand != null) {
            // 9.5 minutes * 6 = 57 degrees.
            assertHandAt(mMinuteHand, 57f);
        } else {
            // Faces without a minute hand must at least change some layer.
            assertNotEquals(before, mHost.snapshot());
        }

        before = mHost.snapshot();
        // Tokyo is nine hours ahead of UTC, so 10:09:30 becomes 19:09:30.
        setZone("Asia/Tokyo");
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // Straight after the broadcast, with no timer update in between.
        mHost.idle(0);
        assertEquals(19, mHost.engine.getTime().hour);
        if (mHourHand != null) {
            // Nineteen hours is 7 on the dial: (7 + 9.5 / 60) * 30 = 214.75, within the wider 1
            // degree tolerance of 214.5.
            assertHandAt(mHourHand, 214.5f, 1f);
        } else {
            assertNotEquals(before, mHost.snapshot());
        }

        if (mDigitalTime != null) {
            before = mHost.snapshot();
            // Writing the setting and notifying its URI must redraw some layer of a face with a
            // digital time.
            Settings.System.putString(mApp.getContentResolver(), Settings.System.TIME_12_24, "24");
            mApp.getContentResolver().notifyChange(
                    Settings.System.getUriFor(Settings.System.TIME_12_24), null);
            mHost.idle(0);
            assertNotEquals(before, mHost.snapshot());
        }
    }

    @Test
    public void job3SwitchesToAmbientAndBack() {
        // The face's static table of supported data types, indexed by complication id.
        int[][] types = ReflectionHelpers.getStaticField(mFace, "COMPLICATION_DATA_TYPES");
        for (int slot : mSlots) {
            // Only slots whose table lists long text get it.
            if (contains(types[slot], ComplicationData.TYPE_LONG_TEXT)) {
                mHost.send(slot, data(ComplicationData.TYPE_LONG_TEXT));
            }
        }
        // A time update lets the hands fade where they cross the text.
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        mHost.idle(0);
        List<String> interactive = mHost.snapshot();
        // Ambient with both low-bit and burn-in protection must give the combined mode and change
        // at least one layer.
        mHost.ambient(true, true, true);
        assertEquals(WatchMode.LOW_BIT_BURN_IN, mHost.mode());
        assertNotEquals(interactive, mHost.snapshot());
        mHost.ambient(false, true, true);
        // 2.5 s lets the face finish returning from ambient before its layers are compared.
        mHost.idle(2500);
        assertEquals(WatchMode.INTERACTIVE, mHost.mode());
        // Every layer's visibility, alpha and pixel hash must be back exactly as before ambient.
        assertEquals(interactive, mHost.snapshot());
    }

    @Test
    public void job4DrawsEachKindOfComplicationData() {
        int[][] types = ReflectionHelpers.getStaticField(mFace, "COMPLICATION_DATA_TYPES");
        for (int i = 0; i < mSlots.length; i++) {
            int slot = mSlots[i];
            // The empty slot's description is the baseline each type must differ from.
            mHost.send(slot, data(ComplicationData.TYPE_EMPTY));
            String empty = pixels(mSlotLayers[i]);
            for (int type : types[slot]) {
                mHost.send(slot, data(type));
                assertNotEquals("type " + type + " in slot " + slot, empty, pixels(mSlotLayers[i]));
                // Radius 30 scans a 61 by 61 grid of face points around the slot centre for any
                // layer pixel with nonzero alpha.
                assertTrue("type " + type + " shows at slot " + slot, FaceHost.showsNear(
                        layer(mSlotLayers[i]), mSlotPoints[i][0], mSlotPoints[i][1], 30));
                // Move and Play are left out of the font check.
                if (type == ComplicationData.TYPE_LONG_TEXT && mFace != MoveWatchFace.class
                        && mFace != PlayWatchFace.class) {
                    // The value, last in the text, is set in its own font.
                    Spanned text = ReflectionHelpers.getField(mHost.drawer(),
                            "mLongTextSpannableStringBuilder");
                    // The spans covering the last character of the drawer's long-text builder must
                    // include a TypefaceSpan.
                    assertNotEquals(0, text.getSpans(text.length() - 1, text.length(),
                            TypefaceSpan.class).length);
                }
            }
            // These two are sent whatever the table lists, and each must still draw something
            // other than the empty state.
            for (int type : new int[]{ComplicationData.TYPE_NO_DATA,
                    ComplicationData.TYPE_NO_PERMISSION}) {
                mHost.send(slot, data(type));
                assertNotEquals("type " + type + " in slot " + slot, empty, pixels(mSlotLayers[i]));
            }
            if (mFace == PlayWatchFace.class) {
                // Play's no-data slot keeps its backdrop circle around the text.
                mHost.send(slot, data(ComplicationData.TYPE_NO_DATA));
                // Checks a 5 by 5 grid of points 40 pixels below the slot centre.
                assertTrue(FaceHost.showsNear(layer(mSlotLayers[i]), mSlotPoints[i][0],
                        mSlotPoints[i][1] + 40, 2));
            }
        }

        // Time-dependent text is drawn again as the seconds go by.
        int slot = mSlots[1];
        // An "ss" time-format text changes each second, so the second slot must redraw by itself;
        // waitFor lets up to ten seconds of run time pass.
        mHost.send(slot, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.timeFormatText("ss")).build());
        String first = pixels(mSlotLayers[1]);
        mHost.waitFor(() -> !first.equals(pixels(mSlotLayers[1])));

        // A large image in the background slot becomes the background; clearing it restores the
        // chosen one.
        String chosen = pixels(mBackground);
        // Any bitmap works here; the check is only that the background layer changes.
        Bitmap image = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        // Complication id 0 is the background slot, in no row's slot list.
        mHost.send(0, new ComplicationData.Builder(ComplicationData.TYPE_LARGE_IMAGE)
                .setLargeImage(Icon.createWithBitmap(image)).build());
        // The change is awaited over run time rather than checked straight after idle(0).
        mHost.waitFor(() -> !chosen.equals(pixels(mBackground)));
        mHost.send(0, data(ComplicationData.TYPE_EMPTY));
        // Empty data on id 0 must bring the background back to exactly the description it had
        // before.
        mHost.waitFor(() -> chosen.equals(pixels(mBackground)));
    }

    @Test
    public void job5TapsSendTheActionOpenTheChooserOrAskForPermission() {
        int[][] types = ReflectionHelpers.getStaticField(mFace, "COMPLICATION_DATA_TYPES");
        for (int i = 0; i < mSlots.length; i++) {
            int slot = mSlots[i];
            // Slots that do not take short text get a ranged value; the same builder sets short
            // text and a max value, so it serves either type.
            int textType = contains(types[slot], ComplicationData.TYPE_SHORT_TEXT)
                    ? ComplicationData.TYPE_SHORT_TEXT : ComplicationData.TYPE_RANGED_VALUE;
            // The request code and the action name are per slot, so the started intent tells which
            // slot's tap action fired.
            PendingIntent action = PendingIntent.getActivity(mApp, slot,
                    new Intent("TAP_" + slot), PendingIntent.FLAG_IMMUTABLE);
            mHost.send(slot, new ComplicationData.Builder(textType)
                    .setShortText(ComplicationText.plainText("12")).setMaxValue(100)
                    .setTapAction(action).build());
            // Tapped directly rather than through FaceHost.tap, so the feedback layer can be seen
            // part way through.
            mHost.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, mSlotPoints[i][0],
                    mSlotPoints[i][1], 0);
            mHost.idle(200);
            // 200 ms in, the tap layer's alpha, its fourth colour component, must be above zero.
            assertTrue("tap feedback in slot " + slot, layer("mTapBitmap").getColor()[3] > 0f);
            // 200 + 400 = 600 ms, the same wait FaceHost.tap uses, by which time the action must
            // have started.
            mHost.idle(400);
            assertEquals("TAP_" + slot, shadowOf(mApp).getNextStartedActivity().getAction());

            mHost.send(slot, data(ComplicationData.TYPE_EMPTY));
            // FaceHost.tap clears earlier started activities, so a null result means this tap
            // started nothing.
            Intent chooser = mHost.tap(mSlotPoints[i][0], mSlotPoints[i][1]);
            if (mEmptySlotOpensChooser[i]) {
                // The chooser intent must carry the slot id and the face's full type list for that
                // slot.
                assertEquals(ComplicationHelperActivity.ACTION_START_PROVIDER_CHOOSER,
                        chooser.getAction());
                assertEquals(slot, chooser.getIntExtra(
                        ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1));
                assertArrayEquals(types[slot], chooser.getIntArrayExtra(
                        ComplicationHelperActivity.EXTRA_SUPPORTED_TYPES));
            } else {
                // Chill's top slot, for example, starts nothing when empty.
                assertNull(chooser);
            }

            mHost.send(slot, data(ComplicationData.TYPE_NO_PERMISSION));
            // With no permission, a tap asks for permission instead of sending any action.
            assertEquals(ComplicationHelperActivity.ACTION_PERMISSION_REQUEST_ONLY,
                    mHost.tap(mSlotPoints[i][0], mSlotPoints[i][1]).getAction());
        }
        // A point at the left edge, mid-height, lies in no slot, so the tap starts nothing.
        assertNull(mHost.tap(5, 240));
    }

    @Test
    public void job6ShowsUnreadNotificationsWhileTheSettingIsOn() {
        // The count arrives at hh:mm:02, while the second hand passes a filled slot.
        for (int slot : mSlots) {
            mHost.send(slot, data(ComplicationData.TYPE_RANGED_VALUE));
        }
        // 8:30 + 32 s gives 10:09:02, the hh:mm:02 of the comment above.
        SystemClock.setCurrentTimeMillis(TEN_OH_EIGHT + 32_000);
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        mHost.idle(0);
        // Before any count arrives the indicator may be hidden or blank, but not both visible and
        // drawn.
        assertFalse(layer(mNotification).isVisible() && !FaceHost.isBlank(layer(mNotification)));
        mHost.unread(2);
        assertTrue(layer(mNotification).isVisible());
        assertFalse(FaceHost.isBlank(layer(mNotification)));
        // Its outer ring is opaque.
        Object dimens = ReflectionHelpers.getField(mHost.drawer(), "mDimens");
        // Halfway between the outer and middle circle radii, read from the drawer's dimensions.
        float ring = (ReflectionHelpers.<Float>getField(dimens, "mNotificationIndicatorOuterCircleRadius")
                + ReflectionHelpers.<Float>getField(dimens, "mNotificationIndicatorMiddleCircleRadius")) / 2;
        Bitmap indicator = layer(mNotification).getBitmap();
        // The pixel that distance right of the bitmap's centre must be fully opaque, alpha 255.
        assertEquals(255, Color.alpha(indicator.getPixel(
                (int) (indicator.getWidth() / 2 + ring), indicator.getHeight() / 2)));
        // Turning the face's toggle off must hide the indicator even with two unread.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(mNotificationKey, false).commit();
        // idle(0) runs whatever work the preference change posted.
        mHost.idle(0);
        assertFalse(layer(mNotification).isVisible());
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(mNotificationKey, true).commit();
        mHost.idle(0);
        assertTrue(layer(mNotification).isVisible());
        // A count of zero hides it again.
        mHost.unread(0);
        assertFalse(layer(mNotification).isVisible());
    }

    @Test
    public void job7ShowsAChangedSettingAtOnce() {
        for (int slot : mSlots) {
            mHost.send(slot, data(ComplicationData.TYPE_RANGED_VALUE));
        }
        List<String> before = mHost.snapshot();
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putInt(mColorKey, AccentColor.CYAN.getColor()).commit();
        mHost.idle(0);
        assertNotEquals(before, mHost.snapshot());

        // Only Chill and Do have a boolean setting tested here; for the others the check is
        // skipped.
        String toggle = mFace == ChillWatchFace.class ? "CHILL_DIGITAL_TIME_TOGGLE_KEY"
                : mFace == DoWatchFace.class ? "DO_ANALOG_DIGITAL_KEY" : null;
        if (toggle != null) {
            before = mHost.snapshot();
            PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                    .putBoolean(toggle, false).commit();
            mHost.idle(0);
            assertNotEquals(before, mHost.snapshot());
        }
    }

    @Test
    public void job8ForwardsWearableEventsToTheExtensions() {
        // A second engine from the same service, so the extension is in place before
        // onSurfaceChanged, after which the first event shows up.
        GLWatchFace.GLEngine engine = mHost.service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        RecordingExtension extension = new RecordingExtension();
        WatchFaceExtensionDispatcher dispatcher =
                ReflectionHelpers.getField(engine, "mExtensionDispatcher");
        // Registered on the engine's dispatcher, reached by reflection.
        dispatcher.addExtension(extension);
        List<Object> events = extension.events;
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 480);
        // Play services is absent here, so the connection that the engine starts fails.
        mHost.waitFor(() -> !events.isEmpty());
        // The first recorded event must be a failed ConnectionResult.
        assertFalse(((ConnectionResult) events.get(0)).isSuccess());

        // Each call below must reach the extension in the same order, with the same argument.
        engine.onWearableAPIConnectionSuspended(2);
        // An empty buffer is enough, as only the object passed on is compared.
        DataEventBuffer data = new DataEventBuffer(DataHolder.empty(0));
        engine.onDataChanged(data);
        // A minimal MessageEvent with fixed values; the test only checks that this object is
        // passed on.
        MessageEvent message = new MessageEvent() {
            public int getRequestId() {
                return 1;
            }

            public String getPath() {
                return "/accent";
            }

            public byte[] getData() {
                return new byte[0];
            }

            public String getSourceNodeId() {
                return "phone";
            }
        };
        engine.onMessageReceived(message);
        // Destroys this second engine; mHost's own engine is destroyed in stopFace.
        engine.onDestroy();
        // The failed result is taken from the list itself, as the test does not build one of its
        // own.
        assertEquals(List.of(events.get(0), 2, data, message, "destroyed"), events);
    }

    /**
     * Linear scan; false for an empty array.
     */
    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills every field any tested type may read, with a 24x24 magenta icon and image, so one call
     * builds data of any type.
     */
    private ComplicationData data(int type) {
        Bitmap image = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.MAGENTA);
        return new ComplicationData.Builder(type)
                .setShortText(ComplicationText.plainText("42"))
                .setShortTitle(ComplicationText.plainText("km"))
                .setLongText(ComplicationText.plainText("Lunch with Sam"))
                .setLongTitle(ComplicationText.plainText("12:30"))
                .setIcon(Icon.createWithBitmap(image))
                .setSmallImage(Icon.createWithBitmap(image))
                .setValue(40).setMinValue(0).setMaxValue(100)
                .build();
    }

    /**
     * Reads the named GLBitmapObject field from the face's drawer.
     */
    private GLBitmapObject layer(String name) {
        return ReflectionHelpers.getField(mHost.drawer(), name);
    }

    /**
     * Description of the named layer, for before-and-after comparisons.
     */
    private String pixels(String name) {
        return FaceHost.describe(layer(name));
    }

    /**
     * Half a degree tolerance for the checks that need no wider margin.
     */
    private void assertHandAt(String hand, float degrees) {
        assertHandAt(hand, degrees, 0.5f);
    }

    /** The hand's tip, the top middle of its bitmap, lies at that angle from the face's centre. */
    private void assertHandAt(String hand, float degrees, float tolerance) {
        GLBitmapObject object = layer(hand);
        PointF tip = new PointF();
        // Bitmap point (width / 2, height) is taken as the tip and mapped to face coordinates.
        object.mapToFace(object.getBitmapWidth() * 0.5f, object.getBitmapHeight(), tip);
        // atan2(dx, -dy) around the centre (240, 240) measures clockwise from twelve: a tip at
        // (340, 240) gives atan2(100, 0) = 90 degrees, three o'clock.
        double angle = Math.toDegrees(Math.atan2(tip.x - 240, 240 - tip.y));
        // Adding 360 and taking the remainder maps atan2's -180 to 180 range onto 0 to 360, so -56
        // becomes 304.
        assertEquals(degrees, (angle + 360) % 360, tolerance);
    }
}
