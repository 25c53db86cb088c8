/*
 * Keeps the search radius, the distance unit and whether to show the tip. It is a lazily created
 * singleton backed by a private SharedPreferences file. The constructor needs NearMeApplication's
 * instance, loads saved values over the field defaults, and on first run picks the unit from the
 * SIM country. setRadius and hideTip update the fields and write through to storage.
 */
package com.garvozo.nearme;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

public class NearMeSettings {
	
	private static NearMeSettings instance = null;
	
	private SharedPreferences sp = null;
	
	// vars
	int radius = 1;			
	boolean radius_unit_in_miles = false;	// default is km; GB/US SIMs switch to miles on first run

	// from saved settings
	boolean show_tip = true; 
	
	// keys
	final String RADIUS_UNITS  = "DIST_UNIT";
	/**
	 * These key strings identify stored values, so renaming one loses what was saved under the old
	 * key.
	 */
	final String RADIUS  = "RADIUS";
	final String SHOW_TIP  = "SHOW_TIP";
	
	private NearMeSettings()
	{
		sp = NearMeApplication.getInstance().getApplicationContext().getSharedPreferences("com.garvozo.nearme", Context.MODE_PRIVATE );
		 
		// Without preferences the tip is hidden and every other value keeps its default; later
		// setters then change memory only.
		if(sp == null)
		{
	 	   show_tip = false;
	   	   return;
		}
		
		// The SIM check runs only while no unit is saved. Once setRadius stores a unit, getBoolean
		// below always returns it.
		if(!sp.contains(RADIUS_UNITS)){ // no unit saved yet
			try{
			// pick the default unit from the SIM's country
				String cISO = null;		
				TelephonyManager tm = (TelephonyManager) NearMeApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		        if (tm != null)  
		        	cISO = tm.getSimCountryIso();
		        // Two- and three-letter codes both match, with case ignored, so "us" and "USA"
		        // each switch the default to miles.
		        if (cISO != null && (cISO.equalsIgnoreCase("GB") || cISO.equalsIgnoreCase("GBR")||
		        					 cISO.equalsIgnoreCase("US") || cISO.equalsIgnoreCase("USA"))){
		        	radius_unit_in_miles = true;
		        }
			}catch (Exception e){
				e.printStackTrace();
			}			
		}
		
	    // Each read falls back to the current field, so a fresh install gets radius 1 and tip
	    // shown.
	    radius = sp.getInt(RADIUS, radius);
		radius_unit_in_miles = sp.getBoolean(RADIUS_UNITS, radius_unit_in_miles);
		show_tip = sp.getBoolean(SHOW_TIP, show_tip);
	}
	
	
	
	
	/**
	 * The int is stored as given in whichever unit the flag names. The two values are committed in
	 * separate edits.
	 */
	public void setRadius(int miles, boolean units_in_miles)
	{
		radius = miles;
		radius_unit_in_miles = units_in_miles;
		if(sp != null){
			sp.edit().putInt(RADIUS, miles).commit();
			sp.edit().putBoolean(RADIUS_UNITS, units_in_miles).commit();
		}
	}
	public void hideTip()
	{
		show_tip = false;
		if(sp != null){
			sp.edit().putBoolean(SHOW_TIP, show_tip).commit();
		}
	}

	public boolean radiusInMiles()
	{
		return radius_unit_in_miles;
	}

	public int getRadius() {
		return radius;
	}

	public boolean showTip() {
		return show_tip;
	}

	
	 /**
	  * Created on first call, so the application instance must exist before any caller asks for
	  * settings.
	  */
	 public static NearMeSettings getInstance() {
	  if ( instance == null ){
	   instance = new NearMeSettings();
	  }
	  
	  return instance;
	 }
	
}
