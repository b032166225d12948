/*
 * Stand-in for the Wearable Support Library's GL watch face service (see WatchFaceService). No EGL
 * context is made: the GPU is a device. When the host hands the engine a surface, the engine is
 * told once that its context exists and then the surface size; invalidate() posts one onDraw() on
 * the engine's thread.
 */
package android.support.wearable.watchface;

import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.os.Handler;
import android.view.SurfaceHolder;

public abstract class Gles2WatchFaceService extends WatchFaceService {

    @Override
    public abstract Engine onCreateEngine();

    public class Engine extends WatchFaceService.Engine {

        private final Handler mDrawHandler = new Handler();
        private boolean mGlContextCreated = false;
        private boolean mDrawPending = false;

        private final Runnable mDrawRunnable = new Runnable() {
            @Override
            public void run() {
                mDrawPending = false;
                onDraw();
            }
        };

        public EGLConfig chooseEglConfig(EGLDisplay display) {
            return null;
        }

        public void onGlContextCreated() {
        }

        public void onGlSurfaceCreated(int width, int height) {
        }

        public void onDraw() {
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            if (!mGlContextCreated) {
                mGlContextCreated = true;
                onGlContextCreated();
            }
            onGlSurfaceCreated(width, height);
            invalidate();
        }

        @Override
        public void invalidate() {
            if (!mDrawPending) {
                mDrawPending = true;
                mDrawHandler.post(mDrawRunnable);
            }
        }

        @Override
        public void onDestroy() {
            mDrawHandler.removeCallbacks(mDrawRunnable);
            super.onDestroy();
        }
    }
}
