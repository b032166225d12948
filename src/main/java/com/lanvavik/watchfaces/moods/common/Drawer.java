/*
 * Base for face drawers that render through a shared GL bitmap renderer. The constructor asks the
 * subclass for its scaled dimensions, and the helpers draw onto GLBitmapObject canvases, then
 * invalidate the object so the renderer picks up the change. Subclasses supply getDimens and their
 * own animateTap entry point, while the protected animateTap helper does the shared fade work.
 * WatchFace sets the bottom inset during layout, which moves the notification indicator upward,
 * and the mAnimatingTap flag stops a second tap animation from starting while one runs.
 */
package com.lanvavik.watchfaces.moods.common;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.lanvavik.watchfaces.common.gl.GLBitmapObject;
import com.lanvavik.watchfaces.common.gl.GLBitmapRenderer;

public abstract class Drawer<T extends Dimens480> {

    protected final Context mContext;

    protected final GLBitmapRenderer mRenderer;
    protected final Rect mFaceRect;
    protected final T mDimens;

    private final Paint mTapFeedbackPaint;
    private final Paint mOuterPaint;
    private final Paint mMiddlePaint;
    private final Paint mInnerPaint;

    /**
     * True from the animator's start callback to its end callback; animateTap does nothing while
     * it is set.
     */
    private boolean mAnimatingTap = false;

    /**
     * Height of the bottom screen inset in pixels; when it is above zero the indicator ignores the
     * requested top padding.
     */
    protected float mBottomInset = 0f;

    protected Drawer(Context context, GLBitmapRenderer renderer, Rect faceRect) {
        mContext = context;
        mRenderer = renderer;
        mFaceRect = faceRect;
        // getDimens is abstract and runs during construction, so a subclass implementation must
        // not rely on its own fields, which are not yet assigned at this point.
        mDimens = getDimens(mFaceRect);

        mTapFeedbackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMiddlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mInnerPaint.setColor(Color.WHITE);
        mTapFeedbackPaint.setColor(Color.WHITE);
    }

    /**
     * Draws a white filled circle of the given radius at the center of the feedback bitmap, places
     * the bitmap at the touch point, then fades its alpha along a bell curve over 400 ms. onStart
     * runs just before the animator starts and onStop when it ends.
     */
    protected void animateTap(GLBitmapObject tapFeedbackBitmap,
            GLBitmapRenderer renderer, Point touchPoint,
            float touchFeedbackRadius, Runnable onStart, Runnable onStop) {
        if (!mAnimatingTap) {
            tapFeedbackBitmap.clear();
            Canvas c = tapFeedbackBitmap.getCanvas();
            c.drawCircle(tapFeedbackBitmap.getBitmapWidth() * 0.5f,
                    tapFeedbackBitmap.getBitmapHeight() * 0.5f, touchFeedbackRadius,
                    mTapFeedbackPaint);

            // Starts invisible so the fade begins from nothing; the update listener below sets the
            // alpha on every frame.
            tapFeedbackBitmap.setAlpha(0);
            renderer.invalidateBitmapObject(tapFeedbackBitmap);
            tapFeedbackBitmap.transformTo(0, 1, 1, touchPoint.x, touchPoint.y,
                    tapFeedbackBitmap.getBitmapWidth() * 0.5f,
                    tapFeedbackBitmap.getBitmapHeight() * 0.5f);
            // Values run from 0 to 0.4, but the interpolator maps the elapsed fraction to a bell
            // that peaks at fraction 0.5. Alpha therefore rises to 0.4 at mid-animation and falls
            // back to about 0.0008 at both ends.
            final ValueAnimator animation = ValueAnimator.ofFloat(0f, 0.4f);
            animation.setDuration(400);

            animation.setInterpolator(WatchFaceUtils::guassianInterpolation);

            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mAnimatingTap = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cleared before onStop runs so a new tap animation can start as soon as this
                    // one ends.
                    mAnimatingTap = false;
                    onStop.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animation.addUpdateListener(valueAnimator -> {
                tapFeedbackBitmap.setAlpha((float) valueAnimator.getAnimatedValue());
                renderer.invalidateBitmapObject(tapFeedbackBitmap);
            });

            // In WatchFace, onStart lowers the presenting update rate to 0 before the fade begins.
            onStart.run();
            animation.start();
        }
    }

    void setBottomInset(float bottomInset) {
        mBottomInset = bottomInset;
    }

    /**
     * Square bitmap whose side is the scaled indicator size rounded up to whole pixels; for
     * example, 19.5 gives 20.
     */
    protected GLBitmapObject createNotificationIndicatorBitmap(int color) {
        return mRenderer.createBitmapObject(
                (int) Math.ceil(mDimens.mNotificationIndicatorSize),
                (int) Math.ceil(mDimens.mNotificationIndicatorSize),
                color);
    }

    protected void positionNotificationIndicator(GLBitmapObject notifications) {
        positionNotificationIndicator(notifications, 2f);
    }

    /**
     * Centers the indicator horizontally and puts its center half its size plus padding above the
     * bottom inset. Example: height 390, inset 30, size 19.5 gives y = 390 - 30 - 9.75 - 2 =
     * 348.25.
     */
    protected void positionNotificationIndicator(GLBitmapObject notifications, float topPadding) {
        if (mBottomInset > 0) {
            topPadding = 2f;
        }
        notifications.transformTo(
                0,
                1f,
                1f,
                mFaceRect.centerX(),
                mFaceRect.height()
                        - mBottomInset - mDimens.mNotificationIndicatorSize * 0.5f - topPadding
        );
    }

    /**
     * Uses a {@link Color#BLACK} middle circle.
     */
    protected void drawNotificationIndicator(GLBitmapObject notificationsBitmapObject,
            int unreadCount, boolean showUnreadNotificationsIndicator, int outerCircleColor) {

        drawNotificationIndicator(notificationsBitmapObject, unreadCount,
                showUnreadNotificationsIndicator, outerCircleColor, Color.BLACK);
    }

    protected void drawNotificationIndicator(
            GLBitmapObject notificationsBitmap,
            int unreadCount,
            boolean showUnreadNotificationsIndicator,
            int outerCircleColor,
            int innerCircleColor) {
        // Draws only when there is at least one unread notification and the indicator is enabled;
        // otherwise the bitmap is hidden without being redrawn or invalidated.
        if ((unreadCount > 0) && showUnreadNotificationsIndicator) {
            mOuterPaint.setColor(outerCircleColor);
            mMiddlePaint.setColor(innerCircleColor);

            Canvas bitmapCanvas = notificationsBitmap.getCanvas();
            // Three concentric circles drawn largest first so each smaller one covers the middle
            // of the one before: the outer color, then the middle color, then a white center.
            bitmapCanvas.drawCircle(
                    notificationsBitmap.getBitmapWidth() / 2,
                    notificationsBitmap.getBitmapHeight() / 2,
                    mDimens.mNotificationIndicatorOuterCircleRadius,
                    mOuterPaint);
            bitmapCanvas.drawCircle(
                    notificationsBitmap.getBitmapWidth() / 2,
                    notificationsBitmap.getBitmapHeight() / 2,
                    mDimens.mNotificationIndicatorMiddleCircleRadius,
                    mMiddlePaint);
            bitmapCanvas.drawCircle(
                    notificationsBitmap.getBitmapWidth() / 2,
                    notificationsBitmap.getBitmapHeight() / 2,
                    mDimens.mNotificationIndicatorInnerCircleRadius,
                    mInnerPaint);

            notificationsBitmap.setVisible(true);
            mRenderer.invalidateBitmapObject(notificationsBitmap);
        } else {
            notificationsBitmap.setVisible(false);
        }
    }

    /**
     * Called from the constructor to build the scaled dimension set for the face rectangle.
     */
    protected abstract T getDimens(Rect faceRect);

    /**
     * Entry point used by WatchFace's tap handling; onStart and onStop must be run so the engine
     * can change its update rate and send the tap's intent.
     */
    protected abstract void animateTap(Point touchPoint, Runnable onStart, Runnable onStop);

}
