// Stand-in for Play services' WearableListenerService (a host app on the device): a Service that
// the host would hand watch messages to; a run calls onMessageReceived itself.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Null, so nothing can bind; the real service returns the binder the host delivers
        // messages through.
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
