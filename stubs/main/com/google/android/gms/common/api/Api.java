// Stand-in for Play services' Api (a host app on the device): names an API a client is built with.
package com.google.android.gms.common.api;

public class Api {
}
