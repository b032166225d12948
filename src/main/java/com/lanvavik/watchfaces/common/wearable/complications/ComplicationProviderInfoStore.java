package com.lanvavik.watchfaces.common.wearable.complications;

import android.support.wearable.complications.ComplicationProviderInfo;

import java.util.HashMap;

/**
 * Data store for complication provider infos.
 * <p>
 * Routines in this class should be thread safe.
 *
 * <p>To use: call {@link #clearProviderInfosForOwner(String)} before checking for or storing
 * provider info for a specific owner.</p>
 */

public class ComplicationProviderInfoStore {
    /**
     * The ownership model.  The app that calls {@link #clearProviderInfosForOwner} is considered
     * the 'owner'.  If that owner changes, all current provider info is invalid.  If the owner
     * doesn't change then the provider info is valid.
     */
    private String mOwner = null;

    /**
     * All reads and writes, including of mOwner in clearProviderInfosForOwner, are done while
     * synchronized on this map.
     */
    private final HashMap<Integer, ComplicationProviderInfo> mComplicationProviderInfo = new HashMap<>();


    public static ComplicationProviderInfoStore getInstance() {
        return Holder.sInstance;
    }

    /**
     * The holder class creates the instance on the first getInstance call. The JVM makes class
     * initialisation thread-safe.
     */
    private static class Holder {
        static final ComplicationProviderInfoStore sInstance = new ComplicationProviderInfoStore();
    }


    private boolean isOwner(String requester) {
        // A null owner never matches, so the first clearProviderInfosForOwner call always clears,
        // and so does every call with a null requester.
        return (mOwner != null) && (mOwner.equals(requester));
    }

    /**
     * Set the owner.
     */
    private void setOwner(String owner) {
        mOwner = owner;
    }

    /**
     * Returns the {@code ComplicationProviderInfo} for the given ID.
     * Will return {@code null} if there is no mapping.
     */
    public ComplicationProviderInfo get(int id) {
        synchronized (mComplicationProviderInfo) {
            return mComplicationProviderInfo.get(id);
        }
    }

    /** Stores the {@code ComplicationProviderInfo} for the given ID. */
    public void store(int id, ComplicationProviderInfo complicationProviderInfo) {
        synchronized (mComplicationProviderInfo) {
            mComplicationProviderInfo.put(id, complicationProviderInfo);
        }
    }

    /**
     * Clears all {@code ComplicationProviderInfo} and makes the requester the owner, if it is
     * not the owner already.
     */
    public void clearProviderInfosForOwner(String requester) {
        synchronized (mComplicationProviderInfo) {
            // The same owner calling again keeps stored entries; any new owner drops them all.
            if (!isOwner(requester)) {
                setOwner(requester);
                mComplicationProviderInfo.clear();
            }
        }
    }
}
