// Stand-in for Play services' Wearable (a host app on the device): one message client for the app.
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {

    private static final MessageClient messageClient = new MessageClient();

    public static MessageClient getMessageClient(Context context) {
        return messageClient;
    }
}
