/*
 * Defines the base type for pluggable watch face extensions. Subclasses must implement onDestroy
 * and may override the empty wearable callbacks for connection, data and message events. Each
 * instance keeps the context and WearableAPIHelper it was built with.
 */
package com.lanvavik.watchfaces.common.wearable.extensions;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.lanvavik.clockwise.common.WearableAPIHelper;

abstract class WatchFaceExtension {

    private Context mContext;
    private final WearableAPIHelper mWearableAPIHelper;

    /**
     * Both arguments are stored as given, with no null check; the dispatcher passes null for each.
     */
    WatchFaceExtension(final Context context, final WearableAPIHelper wearableAPIHelper) {
        mContext = context;
        mWearableAPIHelper = wearableAPIHelper;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Public interface
    ////////////////////////////////////////////////////////////////////////////

    protected abstract void onDestroy();

    ////////////////////////////////////////////////////////////////////////////
    // Wearable
    ////////////////////////////////////////////////////////////////////////////

    void onConnected(final GoogleApiClient googleApiClient) {

    }

    /**
     * The default callbacks do nothing, so a subclass overrides only the events it needs.
     */
    void onConnectionSuspended(final int cause) {

    }

    void onConnectionFailed(final ConnectionResult connectionResult) {

    }

    void onDataChanged(final DataEventBuffer dataEvents) {

    }

    void onMessageReceived(final MessageEvent messageEvent) {

    }
}
