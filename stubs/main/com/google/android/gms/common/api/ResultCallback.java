// Stand-in for Play services' ResultCallback (a host app on the device).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
