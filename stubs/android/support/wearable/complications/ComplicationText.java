/*
 * Stand-in for the Wearable Support Library's complication text (see
 * android.support.wearable.watchface.WatchFaceService): plain text, or text formatted from the
 * time it is asked for, so that it changes as time goes on.
 */
package android.support.wearable.complications;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ComplicationText {

    private final CharSequence mText;
    private final String mTimeFormat;

    private ComplicationText(CharSequence text, String timeFormat) {
        mText = text;
        mTimeFormat = timeFormat;
    }

    public static ComplicationText plainText(CharSequence text) {
        return new ComplicationText(text, null);
    }

    /** Text that shows the time it is asked for, in a {@link SimpleDateFormat} pattern. */
    public static ComplicationText timeFormatText(String pattern) {
        return new ComplicationText(null, pattern);
    }

    public CharSequence getText(Context context, long dateTimeMillis) {
        if (mTimeFormat == null) {
            return mText;
        }
        return new SimpleDateFormat(mTimeFormat, Locale.getDefault()).format(new Date(dateTimeMillis));
    }
}
