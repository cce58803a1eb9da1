// Stand-in for Fabric's Fabric class: the stand-in kits are always there, so it is always initialised.
package io.b.a.a;

public class c {

    public static boolean j() {
        return true;
    }
}
