/*
 * Stand-in for the Wearable Support Library's text renderer (see
 * android.support.wearable.watchface.WatchFaceService): draws its text inside the given bounds
 * with its paint, alignment, vertical gravity and line limit, ellipsized when too long.
 */
package android.support.wearable.complications.rendering;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;

public class TextRenderer {

    private CharSequence mText = "";
    private TextPaint mPaint = new TextPaint();
    private Layout.Alignment mAlignment = Layout.Alignment.ALIGN_CENTER;
    private int mGravity = Gravity.CENTER;
    private int mMaxLines = 1;
    private boolean mInAmbientMode = false;

    public void setText(CharSequence text) {
        mText = text == null ? "" : text;
    }

    public void setPaint(TextPaint paint) {
        mPaint = paint;
    }

    public void setAlignment(Layout.Alignment alignment) {
        mAlignment = alignment;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
    }

    public void setInAmbientMode(boolean inAmbientMode) {
        mInAmbientMode = inAmbientMode;
    }

    public void draw(Canvas canvas, Rect bounds) {
        if (bounds.width() <= 0 || bounds.height() <= 0 || mText.length() == 0) {
            return;
        }
        TextPaint paint = mPaint;
        if (mInAmbientMode && paint.isAntiAlias()) {
            paint = new TextPaint(mPaint);
            paint.setAntiAlias(false);
        }
        StaticLayout layout = StaticLayout.Builder
                .obtain(mText, 0, mText.length(), paint, bounds.width())
                .setAlignment(mAlignment)
                .setMaxLines(mMaxLines)
                .setEllipsize(TextUtils.TruncateAt.END)
                .build();
        int top = bounds.top;
        int vertical = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.BOTTOM) {
            top = bounds.bottom - layout.getHeight();
        } else if (vertical == Gravity.CENTER_VERTICAL) {
            top = bounds.top + (bounds.height() - layout.getHeight()) / 2;
        }
        canvas.save();
        canvas.clipRect(bounds);
        canvas.translate(bounds.left, top);
        layout.draw(canvas);
        canvas.restore();
    }
}
