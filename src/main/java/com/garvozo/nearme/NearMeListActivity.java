/*
 * Shows a list of places that arrives as a JSON string in the starting Intent, sorted by name, and
 * opens the map screen for a tapped row. onCreate reads the extras and parses the JSON through
 * NearMeLocator.getNearMelocations. It then either shows a no-results dialog that closes the
 * activity or binds a NearMeListAdapter to the ListView, and adds a banner ad a moment later.
 * onItemClick passes the same extras on to NearMeMapActivity, plus the id of the tapped place, so
 * the map screen gets the whole result set and not only one place.
 */
package com.garvozo.nearme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class NearMeListActivity extends Activity implements  AdapterView.OnItemClickListener{ 
	/**
	 * Stays null when the Intent carries no JSON; the empty check in onCreate treats null and an
	 * empty list the same way.
	 */
	List<NearMePlace>places=null;
	int myPrecision;
	NearMeLocator nl;
	ListView lvPlaces;
	NearMeListAdapter adapter;
	AdView adView; 
	/**
	 * 0.0 is the default when MY_LAT or MY_LNG is missing, and the adapter reads a zero coordinate
	 * as "no position" and shows no distance.
	 */
	double myLat=0.0, myLng=0.0;
	String search_type="";
	String jsonPlacesString;
	NearMePlace selectedPlace=null;
	String selectedPlaceId=null;  
	boolean name_search=true;
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        lvPlaces=(ListView) findViewById(R.id.listViewPlaces);        
        lvPlaces.setOnItemClickListener(NearMeListActivity.this);
         
        // Any exception while reading extras, parsing or building views closes the activity
        // instead of leaving a half-built screen.
        try {
			jsonPlacesString=getIntent().getStringExtra("PLACES_JSON_STRING");
			myLat=getIntent().getDoubleExtra("MY_LAT", 0.0);
			myLng=getIntent().getDoubleExtra("MY_LNG", 0.0);
			// -1 is the default when no precision was sent; the value is only passed on to the map
			// screen.
			myPrecision=getIntent().getIntExtra("MY_PRECISION", -1);
			search_type=getIntent().getStringExtra("SEARCH_TYPE");
			
			name_search=getIntent().getBooleanExtra("NAME_SEARCH", true);
			
			// Underscores become spaces for display, so a search type "gas_station" gives a title
			// ending in 'gas station'.
			if(search_type!=null && search_type.length()>0)
				   this.setTitle(getTitle()+" " + "'" +search_type.replace("_", " ") +"'" );
			    	
		    nl=new NearMeLocator(this); 
		    if(jsonPlacesString!=null)
		    	places=nl.getNearMelocations(jsonPlacesString);
		    
		    if((places==null) || (places.size()==0))
			{
		    	// bail
				showAlertNoPlacesFound();
				
			}						
			else
			{
				// Both conditions must hold: at least 60 results and a radius setting above 1, and
				// only then is the hint to shrink the radius shown.
				if(places.size()>=60)
					if(NearMeSettings.getInstance().getRadius()>1)
					     Toast.makeText(this, getString(R.string.max_result_reduce_radius), Toast.LENGTH_LONG).show();
				
				// The adapter sorts this same list in place by name, so ListView positions index
				// the sorted places.
				adapter=new NearMeListAdapter(this, places, search_type, myLat, myLng, name_search);
				lvPlaces.setAdapter(adapter);
			}
			
			
			// Create the AdView and load a request after a short delay.
			final 	LinearLayout la=(LinearLayout) findViewById(R.id.linLayoutAdView2);
		    adView =new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.SMART_BANNER);
		 
			
			Handler handler = new Handler(); 
			handler.postDelayed(new Runnable() { 
			 public void run() { 
				    la.addView(adView);
					adView.loadAd(new AdRequest.Builder().build());
			 } 
			}, 10); 
			
		} catch (Exception e) {
		   // Closes the activity on any failure above, including a failed ad setup.
		   finish();
		}
    }
  

	private void showAlertNoPlacesFound() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	    	
	    String noSearchResult = getString(R.string.sorry_no_places_found);     	
	    // The resource string is a format string whose placeholder receives the search type with
	    // underscores shown as spaces.
	    noSearchResult = String.format(noSearchResult, search_type.replace("_", " "));
	    int radius =  NearMeSettings.getInstance().getRadius();
	    boolean radiusInMiles = NearMeSettings.getInstance().radiusInMiles(); 	
	    // The hint to widen the search is added only while the radius is below the maximum for the
	    // current unit, because at the maximum it cannot grow.
	    if(radius< (radiusInMiles?NearMeActivity.SEARCH_RADIUS_MAX_MILE:NearMeActivity.SEARCH_RADIUS_MAX_KM)){    	    	   
	        noSearchResult += "\n" +  getString(R.string.try_inc_search_radius);   
	    }
	    builder.setMessage( noSearchResult );
	    builder.setCancelable(true);
	    builder.setNeutralButton(android.R.string.ok,
	            new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			   // With no adapter set, the dialog is all the screen holds, so OK also closes the
			   // activity.
			   finish();
			   dialog.cancel();
		}
	     });    	
	    AlertDialog ad = builder.create();
	    ad.show();
		
	}

	public void onItemClick(AdapterView<?> adapterView, View clickedView, int position,
			long id) {
		
		
		try {
			// position indexes the adapter's sorted list; if this fails, selectedPlaceId keeps its
			// earlier value (null on the first tap) and the map screen still starts.
			selectedPlace=(NearMePlace) adapter.getItem(position);
			selectedPlaceId=selectedPlace.id;
		} catch (Exception e) {
 			e.printStackTrace();
		}
		
		 
		Intent i=new Intent(NearMeListActivity.this, NearMeMapActivity.class);
		i.putExtra("NAME_SEARCH", name_search);
		i.putExtra("SELECTED_PLACE_ID", selectedPlaceId);
		// The full JSON goes along so the map screen can show every place and pick the selected
		// one by its id.
		i.putExtra("PLACES_JSON_STRING", jsonPlacesString);
		i.putExtra("MY_LAT", myLat);
		i.putExtra("MY_LNG", myLng);
		i.putExtra("MY_PRECISION", myPrecision);
		i.putExtra("SEARCH_TYPE", search_type);        
	    // FLAG_ACTIVITY_NO_HISTORY keeps the map activity off the back stack once the user leaves
	    // it.
	    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    startActivity(i);
		 
	 
	}
	
 
}
