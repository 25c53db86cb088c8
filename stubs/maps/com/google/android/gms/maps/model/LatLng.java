/* Stand-in for the Google Maps Android API (a renderer that cannot be had here): only the members
 * that NearMe calls, keeping what the map would show; it draws nothing. */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
