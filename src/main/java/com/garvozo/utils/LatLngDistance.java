/*
 * Computes the distance in meters between two latitude/longitude points on a sphere of mean Earth
 * radius, with no state between calls.
 */
package com.garvozo.utils;

public class LatLngDistance {
	
	/**
	 * Distances scale linearly with this radius; 6371 km per radian of arc.
	 */
	static final double EARTH_RADIUS_METERS = 6371000;
	
	/**
	 * Great-circle distance between two coordinates in degrees, by the haversine formula.
	 */
	public static double DistanceInMeters(double lat1, double lng1, double lat2, double lng2)
	{
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a));
	}
}
