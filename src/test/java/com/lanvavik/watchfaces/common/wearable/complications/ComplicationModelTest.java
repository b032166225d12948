/*
 * Exercises ComplicationModel with real ComplicationData made by its builder under Robolectric.
 * Each test feeds data through updateData and then checks what the model reports. That covers
 * which of the empty, no-data or data states to draw, which icon each WatchMode gets, the text and
 * titles and how they are shortened, ranged progress, text-change tracking and the tap intent.
 * Each update replaces the earlier data, so the order of the updateData calls within a test
 * matters.
 */
package com.lanvavik.watchfaces.common.wearable.complications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lanvavik.clockwise.common.WatchMode;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ComplicationModelTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ComplicationModel mModel = new ComplicationModel(1);

    private static ComplicationData shortText(String text) {
        return new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText(text)).build();
    }

    private static ComplicationData ranged(float min, float max, float value) {
        return new ComplicationData.Builder(ComplicationData.TYPE_RANGED_VALUE)
                .setMinValue(min).setMaxValue(max).setValue(value).build();
    }

    @Test
    public void drawStatesFollowTheDataType() {
        // A model that has received no data reports the empty state.
        assertTrue(mModel.shouldRenderEmpty());
        mModel.updateData(shortText("12"), mContext);
        assertTrue(mModel.shouldRenderData());
        assertFalse(mModel.shouldRenderNoData());

        mModel.updateData(new ComplicationData.Builder(ComplicationData.TYPE_NO_DATA).build(),
                mContext);
        assertTrue(mModel.shouldRenderNoData());
        // For the no-data type, getData is null while shouldRenderNoData holds.
        assertNull(mModel.getData());

        // null, TYPE_EMPTY and TYPE_NOT_CONFIGURED each return the model to the empty state, with
        // no data and no tap action. Short text is fed first in each round, so each reset starts
        // from a state that holds data.
        for (ComplicationData empty : new ComplicationData[]{null,
                new ComplicationData.Builder(ComplicationData.TYPE_EMPTY).build(),
                new ComplicationData.Builder(ComplicationData.TYPE_NOT_CONFIGURED).build()}) {
            mModel.updateData(shortText("12"), mContext);
            mModel.updateData(empty, mContext);
            assertTrue(mModel.shouldRenderEmpty());
            assertNull(mModel.getData());
            assertNull(mModel.getTapAction(mContext, null));
        }
    }

    @Test
    public void theBurnInIconIsUsedInBothBurnInModes() {
        Icon icon = Icon.createWithBitmap(Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888));
        mModel.updateData(new ComplicationData.Builder(ComplicationData.TYPE_ICON).setIcon(icon)
                .setBurnInProtectionIcon(icon).build(), mContext);
        Drawable full = mModel.getIconDrawable(WatchMode.INTERACTIVE);
        for (WatchMode mode : WatchMode.values()) {
            // Only the two burn-in modes switch to the burn-in drawable; the other three return
            // the same drawable as INTERACTIVE.
            boolean burnIn = mode == WatchMode.BURN_IN || mode == WatchMode.LOW_BIT_BURN_IN;
            assertEquals(mode.name(), !burnIn, full == mModel.getIconDrawable(mode));
        }
        // Without a burn-in icon, the burn-in modes get the normal drawable.
        mModel.updateData(new ComplicationData.Builder(ComplicationData.TYPE_ICON).setIcon(icon)
                .build(), mContext);
        assertSame(mModel.getIconDrawable(WatchMode.INTERACTIVE),
                mModel.getIconDrawable(WatchMode.LOW_BIT_BURN_IN));
    }

    @Test
    public void inactiveDataRendersAsNoDataButKeepsItsTitles() {
        mModel.updateData(new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText("12"))
                .setShortTitle(ComplicationText.plainText("km"))
                .setEndTime(System.currentTimeMillis() - 1000).build(), mContext);
        assertTrue(mModel.shouldRenderNoData());
        assertFalse(mModel.shouldRenderData());
        // Inactive text shows as the dash placeholder, while the short title still comes through.
        assertEquals("- -", mModel.getShortTextStringNow(mContext));
        assertEquals("- -", mModel.getShortOrRangedTextStringNow(mContext));
        assertEquals("km", mModel.getShortTitleNow(mContext));
    }

    @Test
    public void textIsTruncatedToFitItsPlace() {
        mModel.updateData(shortText("Saturday"), mContext);
        // Eight characters are cut to six plus an ellipsis while seven fit unchanged, so the limit
        // is seven characters including the ellipsis. Passing false turns truncation off.
        assertEquals("Saturd\u2026", mModel.getShortTextStringNow(mContext));
        assertEquals("Saturday", mModel.getShortTextStringNow(mContext, false));
        mModel.updateData(shortText("Sunday!"), mContext);
        assertEquals("Sunday!", mModel.getShortTextStringNow(mContext));

        mModel.updateData(new ComplicationData.Builder(ComplicationData.TYPE_LONG_TEXT)
                .setLongText(ComplicationText.plainText("Inside"))
                .setLongTitle(ComplicationText.plainText("Temperature")).build(), mContext);
        // The 11 character title is cut to eight characters plus an ellipsis and followed by a
        // colon and a space, ready to precede the long text.
        assertEquals("Temperat\u2026: ", mModel.getTruncatedLongTitleNowForLongTextComp(mContext));
        mModel.updateData(new ComplicationData.Builder(ComplicationData.TYPE_LONG_TEXT)
                .setLongText(ComplicationText.plainText("Inside"))
                .setLongTitle(ComplicationText.plainText("")).build(), mContext);
        // An empty long title yields null rather than a bare separator, while the long text is
        // still present.
        assertNull(mModel.getLongTitleNowForLongTextComp(mContext));
        assertTrue(mModel.hasLongText());
    }

    @Test
    public void rangedValuesGiveTheirProgressAndText() {
        // The locale is fixed so that 0.5 prints with a dot.
        Locale.setDefault(Locale.US);
        mModel.updateData(ranged(0, 200, 50), mContext);
        // 50 within 0 to 200 gives (50 - 0) / 200 = 0.25. Whole values print without a decimal
        // part.
        assertEquals(0.25f, mModel.getRangedValueProgress(), 1e-6);
        assertEquals("50", mModel.getShortOrRangedTextStringNow(mContext));

        mModel.updateData(ranged(0, 1, 0.5f), mContext);
        assertEquals("0.5", mModel.getShortOrRangedTextStringNow(mContext));

        mModel.updateData(ranged(0, 100, -20), mContext);
        assertEquals(0f, mModel.getRangedValueProgress(), 1e-6);
        // Below the minimum, progress is clamped to 0 unless true is passed, which gives (-20 - 0)
        // / 100 = -0.2.
        assertEquals(-0.2f, mModel.getRangedValueProgress(true), 1e-6);

        mModel.updateData(ranged(10, 10, 10), mContext);
        // When min equals max, progress is 0 rather than the result of dividing by zero.
        assertEquals(0f, mModel.getRangedValueProgress(), 1e-6);

        mModel.updateData(shortText("12"), mContext);
        // Data that is not a ranged value reports progress 0.
        assertEquals(0f, mModel.getRangedValueProgress(), 1e-6);
    }

    @Test
    public void textChangesAreNoticedUntilCached() {
        mModel.updateData(new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.timeFormatText("HH:mm:ss.SSS")).build(), mContext);
        // A time-format text counts as likely to change. After plain text is fed and cacheAllText
        // is called, no change is reported.
        assertTrue(mModel.didTextLikelyChange(mContext));
        mModel.updateData(shortText("12"), mContext);
        mModel.cacheAllText(mContext);
        assertFalse(mModel.didTextLikelyChange(mContext));
    }

    @Test
    public void tapActionsComeFromTheDataOrAskForPermission() {
        PendingIntent action = PendingIntent.getActivity(mContext, 0, new Intent("OPEN"),
                PendingIntent.FLAG_IMMUTABLE);
        mModel.updateData(new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText("12")).setTapAction(action).build(),
                mContext);
        // The data's own tap action is returned as it is.
        assertSame(action, mModel.getTapAction(mContext, null));

        ComponentName face = new ComponentName(mContext, "com.lanvavik.watchfaces.moods.go.GoWatchFace");
        mModel.updateData(new ComplicationData.Builder(ComplicationData.TYPE_NO_PERMISSION).build(),
                mContext);
        // For TYPE_NO_PERMISSION, the model builds a PendingIntent whose saved Intent carries the
        // permission-request-only action and the given watch face component. shadowOf reads that
        // Intent back.
        Intent request = shadowOf(mModel.getTapAction(mContext, face)).getSavedIntent();
        assertEquals(ComplicationHelperActivity.ACTION_PERMISSION_REQUEST_ONLY, request.getAction());
        assertEquals(face, request.getParcelableExtra(
                ComplicationHelperActivity.EXTRA_WATCH_FACE_COMPONENT_NAME));
    }
}
