/*
 * Fans out wearable and lifecycle callbacks to a set of registered extensions. Extensions sit in a
 * map keyed by their runtime class, so only one instance per class is kept. Each forwarded
 * callback walks the map's values, whose order a HashMap does not define, so extensions should not
 * rely on call order. onDestroy destroys each extension and then empties the map, so later
 * callbacks reach nothing until extensions are added again.
 */
package com.lanvavik.watchfaces.common.wearable.extensions;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;

import java.util.HashMap;

public class WatchFaceExtensionDispatcher extends WatchFaceExtension {

    private final HashMap<Class<?>, WatchFaceExtension> mExtensions = new HashMap<>(0);

    public WatchFaceExtensionDispatcher() {
        // The dispatcher only forwards calls, so it passes null for the context and the helper.
        super(null, null);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Public interface
    ////////////////////////////////////////////////////////////////////////////

    public void addExtension(final WatchFaceExtension extension) {
        // Adding a second instance of the same class replaces the first, and the replaced one is
        // no longer reached by onDestroy.
        mExtensions.put(extension.getClass(), extension);
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        for (WatchFaceExtension ext : mExtensions.values()) {
            ext.onMessageReceived(messageEvent);
        }
    }

    @Override
    public void onDataChanged(final DataEventBuffer dataEvents) {
        for (WatchFaceExtension ext : mExtensions.values()) {
            ext.onDataChanged(dataEvents);
        }
    }

    @Override
    public void onDestroy() {
        for (WatchFaceExtension ext : mExtensions.values()) {
            ext.onDestroy();
        }
        // Clearing only after the loop lets every extension be destroyed before the map drops its
        // references.
        mExtensions.clear();
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Wearable api
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void onConnected(final GoogleApiClient googleApiClient) {
        for (WatchFaceExtension ext : mExtensions.values()) {
            ext.onConnected(googleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(final int cause) {
        for (WatchFaceExtension ext : mExtensions.values()) {
            ext.onConnectionSuspended(cause);
        }
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        for (WatchFaceExtension ext : mExtensions.values()) {
            ext.onConnectionFailed(connectionResult);
        }
    }

}
