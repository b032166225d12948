package com.lanvavik.watchfaces.common.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

/**
 * One layer of the face: a bitmap to draw into, and where the renderer shows it. Made by
 * {@link GLBitmapRenderer#createBitmapObject(int, int, int)}.
 */
public class GLBitmapObject {

    private final Bitmap mBitmap;
    private final Canvas mCanvas;
    private final int mZ;

    /** Texture name on the GL thread; 0 until the first upload. */
    int mTextureId = 0;
    /** The pixels changed since the last upload. */
    boolean mDirty = true;
    boolean mDestroyed = false;

    /** Red, green, blue and alpha the layer is drawn with, each from 0 to 1. */
    private final float[] mColor = {1f, 1f, 1f, 1f};
    private boolean mVisible = true;

    private float mRotation = 0f;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mX;
    private float mY;
    private float mPivotX;
    private float mPivotY;

    GLBitmapObject(int width, int height, int z, float faceHeight) {
        mBitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1),
                Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mZ = z;
        // Until it is transformed, the bitmap sits on the face's bottom-left corner, GL's origin.
        mPivotX = mBitmap.getWidth() * 0.5f;
        mPivotY = mBitmap.getHeight() * 0.5f;
        mX = mPivotX;
        mY = faceHeight - mPivotY;
    }

    int getZ() {
        return mZ;
    }

    public Canvas getCanvas() {
        return mCanvas;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getBitmapWidth() {
        return mBitmap.getWidth();
    }

    public int getBitmapHeight() {
        return mBitmap.getHeight();
    }

    /**
     * Makes every pixel transparent.
     */
    public void clear() {
        mBitmap.eraseColor(Color.TRANSPARENT);
        mDirty = true;
    }

    /**
     * @param alpha from 0, invisible, to 1, opaque
     */
    public void setAlpha(float alpha) {
        mColor[3] = Math.max(0f, Math.min(1f, alpha));
    }

    /**
     * @return red, green, blue and alpha (index 3) the layer is drawn with
     */
    public float[] getColor() {
        return mColor;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible && !mDestroyed;
    }

    /**
     * Places the bitmap's centre at (x, y) on the face, turned clockwise by rotation degrees and
     * scaled about that centre.
     */
    public void transformTo(float rotation, float scaleX, float scaleY, float x, float y) {
        transformTo(rotation, scaleX, scaleY, x, y,
                mBitmap.getWidth() * 0.5f, mBitmap.getHeight() * 0.5f);
    }

    /**
     * Places the bitmap point (pivotX, pivotY), measured from the bitmap's bottom-left corner
     * upwards as GL texture space runs, at the face point (x, y), measured from the face's top-left
     * corner. Rotation is in degrees, clockwise on screen, and rotation and scale are about that
     * point.
     */
    public void transformTo(float rotation, float scaleX, float scaleY, float x, float y,
                            float pivotX, float pivotY) {
        mRotation = rotation;
        mScaleX = scaleX;
        mScaleY = scaleY;
        mX = x;
        mY = y;
        mPivotX = pivotX;
        mPivotY = pivotY;
    }

    /**
     * Where the bitmap point (u, v), measured from its bottom-left corner upwards, shows on the
     * face.
     */
    public void mapToFace(float u, float v, PointF out) {
        float dx = (u - mPivotX) * mScaleX;
        // Upwards in the bitmap is towards smaller y on screen.
        float dy = -(v - mPivotY) * mScaleY;
        double radians = Math.toRadians(mRotation);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        out.set(mX + dx * cos - dy * sin, mY + dx * sin + dy * cos);
    }

    /**
     * Frees the bitmap; the renderer drops the object and its texture on its next draw.
     */
    public void onDestroy() {
        mDestroyed = true;
        mBitmap.recycle();
    }
}
