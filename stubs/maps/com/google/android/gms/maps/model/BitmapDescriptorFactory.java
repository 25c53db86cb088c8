/* Stand-in for the Google Maps Android API (a renderer that cannot be had here): only the members
 * that NearMe calls, keeping what the map would show; it draws nothing. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
