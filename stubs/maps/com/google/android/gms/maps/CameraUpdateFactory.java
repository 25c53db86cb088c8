/* Stand-in for the Google Maps Android API (a renderer that cannot be had here): only the members
 * that NearMe calls, keeping what the map would show; it draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds);
	}
}
