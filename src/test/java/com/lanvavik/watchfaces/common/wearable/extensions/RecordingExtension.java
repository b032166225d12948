/*
 * Test extension that appends each callback's argument, or the string "destroyed" on destroy, to
 * one public list, so a test can compare the whole sequence it received with a single List.of.
 */
package com.lanvavik.watchfaces.common.wearable.extensions;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * An extension that records each callback that reaches it, in order.
 */
public class RecordingExtension extends WatchFaceExtension {

    public final List<Object> events = new ArrayList<>();

    public RecordingExtension() {
        super(null, null);
    }

    @Override
    protected void onDestroy() {
        events.add("destroyed");
    }

    @Override
    void onConnectionFailed(final ConnectionResult connectionResult) {
        events.add(connectionResult);
    }

    @Override
    void onConnectionSuspended(final int cause) {
        // The cause is boxed to an Integer, which equals an int literal boxed in an expected list.
        events.add(cause);
    }

    @Override
    void onDataChanged(final DataEventBuffer dataEvents) {
        events.add(dataEvents);
    }

    @Override
    void onMessageReceived(final MessageEvent messageEvent) {
        events.add(messageEvent);
    }
}
