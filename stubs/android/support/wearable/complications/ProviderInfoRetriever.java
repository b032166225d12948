/*
 * Stand-in for the Wearable Support Library's provider info retriever (see
 * android.support.wearable.watchface.WatchFaceService). The host records which provider it has
 * for each slot of each watch face with setProviderInfo; a retrieval runs on the given executor and
 * answers on the main thread once per requested id, with that provider or null.
 */
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class ProviderInfoRetriever {

    private static final Map<String, ComplicationProviderInfo> sHostProviders = new HashMap<>();

    private final Executor mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mInitialised = false;

    public ProviderInfoRetriever(Context context, Executor executor) {
        mExecutor = executor;
    }

    /** Host side: the provider chosen for a slot of a watch face, or null to clear it. */
    public static void setProviderInfo(ComponentName watchFace, int complicationId,
                                       ComplicationProviderInfo info) {
        synchronized (sHostProviders) {
            sHostProviders.put(key(watchFace, complicationId), info);
        }
    }

    private static String key(ComponentName watchFace, int complicationId) {
        return watchFace.flattenToString() + "#" + complicationId;
    }

    public void init() {
        mInitialised = true;
    }

    public void release() {
        mInitialised = false;
    }

    public void retrieveProviderInfo(final OnProviderInfoReceivedCallback callback,
                                     final ComponentName watchFaceComponent,
                                     final int... watchFaceComplicationIds) {
        if (!mInitialised) {
            throw new IllegalStateException("ProviderInfoRetriever used before init or after release");
        }
        mExecutor.execute(() -> {
            for (int id : watchFaceComplicationIds) {
                final ComplicationProviderInfo info;
                synchronized (sHostProviders) {
                    info = sHostProviders.get(key(watchFaceComponent, id));
                }
                mMainHandler.post(() -> callback.onProviderInfoReceived(id, info));
            }
        });
    }

    public abstract static class OnProviderInfoReceivedCallback {
        public abstract void onProviderInfoReceived(int watchFaceComplicationId,
                                                    ComplicationProviderInfo info);
    }
}
