package com.garvozo.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class MapLocationHelper {
	
	public interface LocationChangedListener{
		public  void onLocationChanged(double lat, double lon, int meters_accuracy, boolean lastknown);
	}
	
	private class MapLocationListener implements LocationListener {
		Location _currentBestLocation = null;
		
		@Override
		public void onLocationChanged(Location loc) {
			// notify last updated coordinates if the current location is better
			  if (isBetterLocation(loc, _currentBestLocation)) {
			 	_currentBestLocation = loc;
			 	
			 	locationChangedListener.onLocationChanged(loc.getLatitude(), loc.getLongitude(), (int)loc.getAccuracy(), true);
			 }
		}
		
		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		
		
		/** Determines whether one location reading is better than the current location fix
		  * @param location  The new location that you want to evaluate
		  * @param currentBestLocation  The current location fix, to which you want to compare the new one
		  */
		private boolean isBetterLocation(Location location, Location currentBestLocation) {
			boolean isBetter = false;
			
		    if (currentBestLocation == null) {
		        return true;
		    }
		
		    // Check whether the new location fix is newer
		    boolean isSignificantlyNewerOrOlder = ((location.getTime() - currentBestLocation.getTime()) > 0);
		  
		    // Accuracy is a radius in meters, so a larger value is worse. The difference is
		    // truncated: 10.7 minus 10.2 gives 0, which counts as equal accuracy.
		    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		  
		    boolean isLessAccurate = (accuracyDelta > 0);
		  
		    boolean isMoreAccurate = (accuracyDelta < 0);
		    boolean isSignificantlyLessAccurate = (accuracyDelta > GPS_SEARCH_ACCURACY_PRECISION_METERS);
		
		    // Check if the old and new location are from the same provider
		    boolean isFromSameProvider = isSameProvider(location.getProvider(),
		                                                currentBestLocation.getProvider());
		
		    // a more accurate fix always wins
		    if (isMoreAccurate) {
		     isBetter = true;
		    } else if (isSignificantlyNewerOrOlder && !isLessAccurate) {
		     // a newer location but not less accurate
		     isBetter = true;
		    } else if (isSignificantlyNewerOrOlder
		                      && !isSignificantlyLessAccurate && isFromSameProvider) {
		     // a newer location with still acceptable accuracy from the same provider
		     isBetter = true;
		    }
		
		    return isBetter;
		}
		
		/** Checks whether two providers are the same */
		private boolean isSameProvider(String provider1, String provider2) {
		    if (provider1 == null) {
		      return provider2 == null;
		    }
		    return provider1.equals(provider2);
		}
	};
	
	public static int LOCATION_UPDATE_TIME_INTERVAL_MILLISECS = 1000; // need not be too often
	/**
	 * A value of 0 means updates are limited by time only, not by distance moved.
	 */
	public static int LOCATION_UPDATE_DISTANCE_INTERVAL_METERS = 0;
	public static int GPS_SEARCH_TIMEOUT_INTERVAL_MILLISECS = 30 *1000; // 30 seconds
	public static double GPS_SEARCH_ACCURACY_PRECISION_METERS = 250; 
	
	MapLocationListener mapLocationListener = null;
	LocationManager locationManager = null;
	LocationChangedListener locationChangedListener;
	boolean passiveEnabled = false;
	boolean networkEnabled = false;
	boolean gpsEnabled = false;
	Context context;
	
	boolean running = false;
	
	public boolean isRunning(){
		return running;
	}
	
	public MapLocationHelper(LocationChangedListener h, Context c)
	{
		context = c;
		locationChangedListener = h;
		locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
	}
	
	/**
	 * Returns false when no provider is enabled or there is no LocationManager; in that case no
	 * listener is created and nothing is registered.
	 */
	public boolean init()
	{
		boolean ret = false;
		if(locationManager != null )
		{ 
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			passiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
	
			if(gpsEnabled || networkEnabled || passiveEnabled )
				ret = true;
		}
		
		if(ret){
			mapLocationListener = new MapLocationListener();
			resume();
		}
		
		return ret;
	}

	/**
	 * One listener is registered with every enabled provider. running is true when at least one
	 * registration was made.
	 */
	public void resume() 
	{
		running = false;
		if (gpsEnabled) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					LOCATION_UPDATE_TIME_INTERVAL_MILLISECS,
					LOCATION_UPDATE_DISTANCE_INTERVAL_METERS, mapLocationListener);
				running = true;
		}

		if (networkEnabled) {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 
					LOCATION_UPDATE_TIME_INTERVAL_MILLISECS,
					LOCATION_UPDATE_DISTANCE_INTERVAL_METERS, mapLocationListener);
			running = true;
		}
		if (passiveEnabled) {
			locationManager.requestLocationUpdates(
					LocationManager.PASSIVE_PROVIDER, LOCATION_UPDATE_TIME_INTERVAL_MILLISECS ,
					LOCATION_UPDATE_DISTANCE_INTERVAL_METERS,mapLocationListener);
			running = true;
		}
	}
	
	/**
	 * Call this only after init returned true. The listener is dropped, so after stop a restart
	 * must go through init, which also resets the best fix.
	 */
	public void stop()
	{
		running = false;
		locationManager.removeUpdates(mapLocationListener);
		mapLocationListener = null;
	}
}
