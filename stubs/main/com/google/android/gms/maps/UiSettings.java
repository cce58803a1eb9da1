// Stand-in for Play services' maps UiSettings (a host app on the device): a(boolean) is the one setting the app turns off.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean enabled = true;

    public void a(boolean enabled) {
        this.enabled = enabled;
    }
}
