/*
 * Builds a GoogleApiClient for the Wearable API in the constructor and starts connecting at once,
 * with this helper registered for both connection callbacks. Each callback is handed on to the
 * listener only while one is set. onDestroy clears the listener first, then unregisters both
 * callbacks and disconnects the client that getGoogleApiClient returns.
 */
package com.lanvavik.clockwise.common;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

/**
 * Connects a GoogleApiClient with the Wearable API and passes connected, suspended and failed on
 * to its listener.
 */
public class WearableAPIHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public interface WearableAPIHelperListener {
        void onWearableAPIConnected(GoogleApiClient googleApiClient);

        void onWearableAPIConnectionSuspended(int cause);

        void onWearableAPIConnectionFailed(ConnectionResult connectionResult);
    }

    private final GoogleApiClient mGoogleApiClient;
    private WearableAPIHelperListener mListener;

    public WearableAPIHelper(final Context context, final WearableAPIHelperListener listener) {
        // The listener is stored before the client is built and connect() is called, so a callback
        // that arrives during construction still finds it.
        mListener = listener;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Connecting starts here rather than in a separate call, so callbacks can arrive as soon
        // as the helper exists.
        mGoogleApiClient.connect();
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void onDestroy() {
        // No callbacks reach the listener once the helper is destroyed.
        mListener = null;
        mGoogleApiClient.unregisterConnectionCallbacks(this);
        mGoogleApiClient.unregisterConnectionFailedListener(this);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The null check drops callbacks that arrive after onDestroy has cleared the listener.
        if (mListener != null) {
            mListener.onWearableAPIConnected(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (mListener != null) {
            mListener.onWearableAPIConnectionSuspended(cause);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mListener != null) {
            mListener.onWearableAPIConnectionFailed(connectionResult);
        }
    }
}
