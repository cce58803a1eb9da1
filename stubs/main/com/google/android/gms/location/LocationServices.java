// Stand-in for Play services' LocationServices (a host app on the device): the location API and its geofencing.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();
}
