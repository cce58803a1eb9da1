/*
 * Callbacks a tap detector raises to its host service.
 */
package com.quavilor.android.service.tapToUnlock;

public interface TapListener {

    public void showReadyNotification();

    public void onTripleTap();

}
