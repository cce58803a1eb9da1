// Stand-in for Play services' ConnectionResult (a host app on the device): an error code, no resolution.
package com.google.android.gms.common;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        // Always false; the real ConnectionResult is true when it carries a resolution.
        return false;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
