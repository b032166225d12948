/*
 * Keeps a z-sorted list of layers and a queue of tasks, each guarded by its own lock, so layers
 * and tasks can be added from a thread other than the one drawing. draw() first runs and empties
 * the queued tasks, then clears to black. It then removes destroyed layers with their textures and
 * draws every visible layer whose alpha is above zero as one textured quad. A layer's texture is
 * created on its first draw and uploaded again only while the layer is marked dirty. The
 * constructor compiles the shaders and sets blending, so a GL context must be current when it
 * runs.
 */
package com.lanvavik.watchfaces.common.gl;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Draws bitmap layers with OpenGL ES 2.0: each {@link GLBitmapObject} is a textured quad with its
 * own transform and alpha, drawn in z order. Made and used on the GL thread.
 */
public class GLBitmapRenderer {

    /**
     * Each corner is built as origin + x * axisU + y * axisV in face pixels. Face x from 0 to the
     * view width maps to -1 to 1, and y is flipped so that face y grows downwards: with a 480
     * face, point (240, 120) lands at clip (0, 0.5). The texture v is flipped so that quad y = 0,
     * the bitmap's bottom edge as mapToFace measures it, samples the bitmap's last row.
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 aQuad;\n"
                    + "uniform vec2 uOrigin;\n"
                    + "uniform vec2 uAxisU;\n"
                    + "uniform vec2 uAxisV;\n"
                    + "uniform vec2 uViewSize;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  vec2 face = uOrigin + aQuad.x * uAxisU + aQuad.y * uAxisV;\n"
                    + "  gl_Position = vec4(face.x / uViewSize.x * 2.0 - 1.0,"
                    + " 1.0 - face.y / uViewSize.y * 2.0, 0.0, 1.0);\n"
                    + "  vTexCoord = vec2(aQuad.x, 1.0 - aQuad.y);\n"
                    + "}\n";

    // Bitmaps are uploaded with premultiplied alpha, so the layer alpha scales all four channels.
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "uniform float uAlpha;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(uTexture, vTexCoord) * uAlpha;\n"
                    + "}\n";

    /**
     * The unit square's corners in triangle-strip order, (0,0), (1,0), (0,1), (1,1), which make
     * two triangles drawn with a count of 4.
     */
    private static final float[] QUAD = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final int mWidth;
    private final int mHeight;
    /**
     * Face coordinates are surface pixels divided by this, so the face measures mWidth / mScale by
     * mHeight / mScale.
     */
    private final float mScale;

    private final List<GLBitmapObject> mObjects = new ArrayList<>();
    private final List<Runnable> mQueue = new ArrayList<>();
    private final FloatBuffer mQuadBuffer;
    /**
     * Scratch points that drawObject reuses for every layer in every frame.
     */
    private final PointF mOrigin = new PointF();
    private final PointF mCorner = new PointF();

    private int mProgram;
    private final int mQuadHandle;
    private final int mOriginHandle;
    private final int mAxisUHandle;
    private final int mAxisVHandle;
    private final int mViewSizeHandle;
    private final int mTextureHandle;
    private final int mAlphaHandle;

    /**
     * @param width  surface width in pixels
     * @param height surface height in pixels
     * @param scale  surface pixels per face pixel
     */
    public GLBitmapRenderer(int width, int height, float scale) {
        mWidth = width;
        mHeight = height;
        mScale = scale;

        // The vertex pointer reads from a direct buffer in native byte order, 4 bytes per float.
        // The position is reset to 0 so GL starts at the first corner.
        mQuadBuffer = ByteBuffer.allocateDirect(QUAD.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mQuadBuffer.put(QUAD).position(0);

        mProgram = GLES20.glCreateProgram();
        // loadShader throws if either shader fails to compile, before the program is linked.
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);

        // The handles are looked up once, after linking. Each name must match its declaration in
        // the shader strings.
        mQuadHandle = GLES20.glGetAttribLocation(mProgram, "aQuad");
        mOriginHandle = GLES20.glGetUniformLocation(mProgram, "uOrigin");
        mAxisUHandle = GLES20.glGetUniformLocation(mProgram, "uAxisU");
        mAxisVHandle = GLES20.glGetUniformLocation(mProgram, "uAxisV");
        mViewSizeHandle = GLES20.glGetUniformLocation(mProgram, "uViewSize");
        mTextureHandle = GLES20.glGetUniformLocation(mProgram, "uTexture");
        mAlphaHandle = GLES20.glGetUniformLocation(mProgram, "uAlpha");

        GLES20.glEnable(GLES20.GL_BLEND);
        // ONE and ONE_MINUS_SRC_ALPHA suit premultiplied texels: the source is added unscaled, and
        // the destination is kept in proportion to the source's transparency.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            // The log is read before the shader is deleted, because it cannot be read afterwards.
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Shader compile failed: " + log);
        }
        return shader;
    }

    /**
     * A new layer with a transparent ARGB_8888 bitmap of the given size, on the face's bottom-left
     * corner until it is transformed. Lower z draws first.
     */
    public GLBitmapObject createBitmapObject(int width, int height, int z) {
        // Passing the face height starts the new layer at the face's bottom-left corner. With a
        // 480 pixel surface at scale 2, the face height is 240.
        GLBitmapObject object = new GLBitmapObject(width, height, z, mHeight / mScale);
        synchronized (mObjects) {
            int index = 0;
            // The new layer goes after every layer whose z is less than or equal to its own, so
            // layers with equal z draw in creation order. Adding z 5 to [1, 5, 9] gives [1, 5, new
            // 5, 9].
            while (index < mObjects.size() && mObjects.get(index).getZ() <= z) {
                index++;
            }
            mObjects.add(index, object);
        }
        return object;
    }

    /**
     * The object's pixels changed: its texture is uploaded again on the next draw.
     */
    public void invalidateBitmapObject(GLBitmapObject object) {
        // Only the flag is set here. The upload happens in drawObject, and hidden or fully
        // transparent layers keep the flag until they are drawn.
        object.mDirty = true;
    }

    /**
     * Runs the task on the GL thread before the next draw.
     */
    public void queue(Runnable task) {
        synchronized (mQueue) {
            mQueue.add(task);
        }
    }

    /**
     * The layers in drawing order, destroyed ones left out.
     */
    public List<GLBitmapObject> getBitmapObjects() {
        // A new list is built under the lock, so callers can iterate it while layers are being
        // added.
        List<GLBitmapObject> objects = new ArrayList<>();
        synchronized (mObjects) {
            for (GLBitmapObject object : mObjects) {
                if (!object.mDestroyed) {
                    objects.add(object);
                }
            }
        }
        return objects;
    }

    public void draw() {
        List<Runnable> tasks;
        synchronized (mQueue) {
            // The queue is copied and cleared under the lock, and the tasks run outside it. A task
            // that calls queue therefore neither blocks nor disturbs this loop, and its new task
            // runs at the following draw.
            tasks = new ArrayList<>(mQueue);
            mQueue.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }

        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(mProgram);
        // The view size is given in face pixels, the same units that mapToFace produces.
        GLES20.glUniform2f(mViewSizeHandle, mWidth / mScale, mHeight / mScale);
        // All layers share one quad buffer; only the uniforms change from layer to layer.
        GLES20.glVertexAttribPointer(mQuadHandle, 2, GLES20.GL_FLOAT, false, 0, mQuadBuffer);
        GLES20.glEnableVertexAttribArray(mQuadHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(mTextureHandle, 0);

        synchronized (mObjects) {
            Iterator<GLBitmapObject> iterator = mObjects.iterator();
            while (iterator.hasNext()) {
                GLBitmapObject object = iterator.next();
                // Destroyed layers are removed here, where the GL context is current, so their
                // textures can be deleted.
                if (object.mDestroyed) {
                    deleteTexture(object);
                    iterator.remove();
                } else if (object.isVisible() && object.getColor()[3] > 0f) {
                    drawObject(object);
                }
            }
        }
        GLES20.glDisableVertexAttribArray(mQuadHandle);
    }

    private void drawObject(GLBitmapObject object) {
        // A texture id of 0 means there is no texture yet. A new name forces an upload even if the
        // dirty flag had been cleared.
        if (object.mTextureId == 0) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            object.mTextureId = textures[0];
            object.mDirty = true;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, object.mTextureId);
        if (object.mDirty) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE);
            // The whole bitmap is uploaded on each dirty draw. The filter and wrap parameters are
            // set at the same time, while this texture is bound.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, object.getBitmap(), 0);
            object.mDirty = false;
        }

        // The quad is placed by three mapped bitmap points: (0,0) as the origin, the bottom-right
        // corner for axis U and the top-left corner for axis V, so rotation, scale and pivot reach
        // the shader as an origin and two edge vectors. For an untransformed 20 by 100 layer on a
        // 480 face, the origin is (0, 480), U is (20, 0) and V is (0, -100).
        object.mapToFace(0f, 0f, mOrigin);
        GLES20.glUniform2f(mOriginHandle, mOrigin.x, mOrigin.y);
        object.mapToFace(object.getBitmapWidth(), 0f, mCorner);
        GLES20.glUniform2f(mAxisUHandle, mCorner.x - mOrigin.x, mCorner.y - mOrigin.y);
        object.mapToFace(0f, object.getBitmapHeight(), mCorner);
        GLES20.glUniform2f(mAxisVHandle, mCorner.x - mOrigin.x, mCorner.y - mOrigin.y);
        GLES20.glUniform1f(mAlphaHandle, object.getColor()[3]);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static void deleteTexture(GLBitmapObject object) {
        if (object.mTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{object.mTextureId}, 0);
            // Resetting the id to 0 makes a second call do nothing.
            object.mTextureId = 0;
        }
    }

    /**
     * Frees the textures and the shader program.
     */
    public void onDestroy() {
        synchronized (mObjects) {
            // Textures of every layer are deleted, destroyed or not, and the list is emptied. The
            // layers' bitmaps are not recycled here.
            for (GLBitmapObject object : mObjects) {
                deleteTexture(object);
            }
            mObjects.clear();
        }
        synchronized (mQueue) {
            mQueue.clear();
        }
        GLES20.glDeleteProgram(mProgram);
        mProgram = 0;
    }
}
