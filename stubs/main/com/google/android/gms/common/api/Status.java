// Stand-in for Play services' Status (a host app on the device): a status code.
package com.google.android.gms.common.api;

public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        // Only 0 counts as success here; the real Status also treats negative codes as success.
        return statusCode == 0;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
