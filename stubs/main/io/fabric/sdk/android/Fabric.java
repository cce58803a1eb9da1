// Stand-in for Fabric's Fabric class: the stand-in kits are always there, so it is always initialised.
package io.fabric.sdk.android;

public class Fabric {

    public static boolean isInitialized() {
        // Fabric's is false until Fabric.with has run.
        return true;
    }
}
