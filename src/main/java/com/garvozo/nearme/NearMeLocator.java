/*
 * Finds the device position, queries the Places web service around it, and fetches and parses the
 * details of a single place. SearchPlaces stores the search settings, shows a progress dialog and
 * starts MapLocationHelper and a 30-second countdown. The first fix accurate enough (via
 * onLocationChanged), or else the timeout with the best fix so far, calls SearchPlacesAround.
 * Responses reach onTaskComplete, which merges up to three pages and passes the merged JSON to
 * INearMeLocationListener. getPlaceDetail sends a details request handled by PlaceDetailsListener,
 * and parsePlaceDetails turns such JSON into a NearMePlace with sorted opening periods; both flows
 * share the progress dialog pd.
 */
package com.garvozo.nearme;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;

import com.google.gson.Gson;
import com.garvozo.communication.AsyncTaskCompleteListener;
import com.garvozo.communication.GoogleLocationHelper;
import com.garvozo.utils.MapLocationHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearMeLocator implements AsyncTaskCompleteListener, MapLocationHelper.LocationChangedListener {
	
	INearMeLocationListener nearMeLocationListener=null;	
	Context context;
	/**
	 * Overwritten by every location update; 0.0 in either one means no fix, and SearchPlacesAround
	 * then reports a GPS error instead of querying.
	 */
	double bestLatSoFar=0.0,bestLngSoFar=0.0;
    final int CGPS_SEARCH_TIMEOUT_INTERVAL_MILLISECS=30000;
    final int COUNTDOWN_UPDATE_INTERVAL_MILLI=500;
    /**
     * Counts follow-up pages requested for the current search; 0 means the next response is
     * treated as the first page.
     */
    int recordSetCounter=0;
    

    private int precision;
    private _results res;
    private MapLocationHelper mapLocationHelper;
    ProgressDialog pd;
    SearchCountDown searchCountDown;
    String places_key; 
    String places_origin; // the Places web service; the system property nearme.places.origin points it elsewhere
    /**
     * Meters in one mile, used only when setDistanceUnits switches to miles.
     */
    int SEARCH_RADIUS_METERS=1610;//1 mile
    /**
     * Default radius in meters; SearchPlaces replaces it from its range and unit arguments.
     */
    int search_radius_meters=1000; 
    boolean distanceUnitsKm=true;  
    String search_type="";
    boolean keywordSearch=false;
    GoogleLocationHelper googleLocationHelper;
    INearMePlaceDetailListener nearMePlaceDetailListener=null;
	
	public NearMeLocator(Context context) {
		this.context=context; 
	    places_key=context.getString(R.string.places_key);    
	    places_origin=System.getProperty("nearme.places.origin", "https://maps.googleapis.com");
	    mapLocationHelper= new MapLocationHelper(this, context);
	    searchCountDown=new SearchCountDown(CGPS_SEARCH_TIMEOUT_INTERVAL_MILLISECS, COUNTDOWN_UPDATE_INTERVAL_MILLI);
		
	 }
	
	public void setDistanceUnits(boolean inMiles)
	{
		// Only switches to miles; passing false leaves the unit and radius as they were.
		if(inMiles)
	    {
		  distanceUnitsKm=false;  
		  search_radius_meters=SEARCH_RADIUS_METERS;
	    }
	}
	
	public void setNearMeLocationListener(INearMeLocationListener nearMeLocationListener)
	{
		this.nearMeLocationListener =nearMeLocationListener;
	}
	
	///////////////////get My location and places////////////////
	public interface INearMeLocationListener
	{
		void OnNearMeLocationReceived(double mylat,double mylng, int precision, String places,String search_type, boolean keywordSearch);				
	}

	
    public void onTaskComplete(String result) {
    	 
		try {
			Gson gson = new Gson(); 
			// r holds this page alone and supplies its next_page_token, while res builds up the
			// merged results.
			_results r = gson.fromJson(result, _results.class);
			
			// The first page replaces the stored results and later pages are appended.
			// SearchPlaces resets the counter for each new search.
			if(recordSetCounter==0)
			    res= gson.fromJson(result, _results.class);
			else
				res.results.addAll(r.results);
 
			 // Request rejected by the service
			if ( res.status .equalsIgnoreCase("INVALID_REQUEST") ||
					res.status.equalsIgnoreCase("OVER_QUERY_LIMIT")) {
					if(pd.isShowing())
					  pd.dismiss();
					    showAlertDialog(R.string.unexp_error_try_search_again);
					return; 
			}	
			
			// Fetch the next page of results if available
			if( r.next_page_token!=null && r.next_page_token.length()>0 && recordSetCounter<2)
			{			
				recordSetCounter++;                            		
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				public void run() {
				      SearchPlacesAround(r.next_page_token);
				}
				}, 2000);
	 		}
			else
			{
				if(pd.isShowing())
				  pd.dismiss();
				if( nearMeLocationListener!=null && result!=null)
				{
					 // Serializes the merged res back to JSON in the _results shape, which
					 // getNearMelocations can parse again on the receiving screen.
					 String jsonString = gson.toJson(res);
			         nearMeLocationListener.OnNearMeLocationReceived(this.bestLatSoFar, this.bestLngSoFar, precision, jsonString, search_type, keywordSearch);
				}
			}
		} catch (Exception e) {
			if(pd.isShowing())
			  pd.dismiss();
			   showAlertDialog(R.string.unexp_error_try_search_again);
		}		
	}
	
	
      public List<NearMePlace> getNearMelocations(String jsonString)
      {
    	  Gson gson = new Gson(); 
    	  _results r = gson.fromJson(jsonString, _results.class);
    	  // Only the results list is returned; status and page token are dropped.
    	  return r.results;
      }
      
     ///////////////////get current location part////////////////
  	private void GetCurrentLocationAndSearch() {		
		// pd is created only when a context exists, and the cancel and SearchPlacesAround calls
		// below use it.
		if(context!=null)
		  pd=ProgressDialog.show(context, null, context.getString(R.string.please_wait_getting_cur_loc) , true,true);
		
		// When init fails, no countdown starts and the search ends with a dialog about location
		// providers.
		if(mapLocationHelper.init()==false)
		{
		   pd.cancel();
		   showAlertDialog(R.string.no_loc_providers_enabled);
		}
		else
		  searchCountDown.start();		 
	}
  	
  	private class SearchCountDown extends CountDownTimer
	{
		public SearchCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { 
			// On timeout, location updates stop and the search runs with whatever fix arrived;
			// with none, SearchPlacesAround shows the GPS error.
			if(mapLocationHelper.isRunning())
			   mapLocationHelper.stop(); 
			SearchPlacesAround(null); 
		}
			 

		@Override
		public void onTick(long remainingTimeMilli) {			
		}		
	}

    ///////////////////Places part////////////////
	private void SearchPlacesAround(String next_token) {
		 
		try {
			if((bestLatSoFar!=0.0) && (bestLngSoFar!=0.0))
			{				
				pd.setMessage(context.getString(R.string.please_wait_fetching_results));
				 
			    // Builds e.g. ".../nearbysearch/json?location=lat,lng&radius=1610" from the best
			    // fix and the current radius.
			    String qs=places_origin+"/maps/api/place/nearbysearch/json?location="+bestLatSoFar+","+bestLngSoFar+"&radius="+search_radius_meters;
				// Keyword searches send the URL-encoded text as name, while type searches send
				// search_type unencoded as types.
				if(keywordSearch)
				   qs+="&name="+URLEncoder.encode(search_type, "UTF-8");
				else
				   qs+="&types="+search_type;
					
				qs+="&sensor=false&key="+ places_key ;	
				 
				if(next_token!=null)
					qs+="&pagetoken="+next_token;
				
				googleLocationHelper=new GoogleLocationHelper();
				googleLocationHelper.setTaskCompleteListenerCallback(this);
				googleLocationHelper.sendRequest(qs);	 
 			
			}
			else
			{
				pd.cancel();
			    showAlertDialog(R.string.error_in_getting_gps_pos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Gson target for a search response; field names match the JSON keys, and it is also the shape
	 * reserialized for the listener.
	 */
	public class _results
	{
		public String  next_page_token="";
		public String status= "";		
		public  List<NearMePlace> results=new ArrayList<NearMePlace>();		
	}
 
	
	///////////////////////search start point///////////////////////
	public void SearchPlaces(String search_type,boolean keywordSearch, int rangeInKmOrMiles, boolean inMilies) {	
		try {			 
			this.search_type=search_type;
			this.keywordSearch=keywordSearch;
			recordSetCounter=0;
			// e.g. 5 in miles gives 8050 m and 5 in km gives 5000 m.
			int unit=inMilies? 1610:1000; 
	        this.search_radius_meters=unit*rangeInKmOrMiles;
		    GetCurrentLocationAndSearch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

 
    
	public void onLocationChanged(double _latitude, double _longitude,int accuracyPrecisin, boolean lastknown)
	{
	   bestLatSoFar=_latitude;
	   bestLngSoFar=_longitude;
	   precision=accuracyPrecisin;
		 
	  // A fix within the helper's accuracy threshold ends the wait early; less accurate fixes are
	  // only stored for the timeout to use.
	  if(accuracyPrecisin<=MapLocationHelper.GPS_SEARCH_ACCURACY_PRECISION_METERS)
	  {
		// Cancelling the timer keeps onFinish from starting a second search.
		searchCountDown.cancel();
		if(mapLocationHelper.isRunning())			   
		  mapLocationHelper.stop();
 		SearchPlacesAround(null);
	  } 
	}
	
	private void showAlertDialog(int resid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setMessage( resid );
	    builder.setCancelable(true);
	    builder.setNeutralButton(android.R.string.ok,
	            new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {			   
			   dialog.cancel();
		}
	     });    	
	    AlertDialog ad = builder.create();
	    ad.show();
		
	}
	
	//////////get details////////////////////	
	
	public interface INearMePlaceDetailListener
	{			 
		    void OnPlaceDetailReceived(String details);       
		    void OnPlaceDetailError(); 
	} 

	 
	public void getPlaceDetail(String ref)
	{
		try {
			// ProgressDialog.show already displays the dialog before the request goes out.
			pd = ProgressDialog.show( context,"", this.context.getString(R.string.please_wait_getting_details));       
			pd.show();		 
			
			PlaceDetailsListener placeDetail= new PlaceDetailsListener();			
		    String qs=places_origin+"/maps/api/place/details/json?";
		    // The reference is inserted as given, without URL encoding.
		    qs+="reference="+ ref +"&sensor=false&key="+ places_key;
			
			googleLocationHelper=new GoogleLocationHelper();
		    googleLocationHelper.setTaskCompleteListenerCallback(placeDetail);
		    googleLocationHelper.sendRequest(qs);	
		 	 
			
		} catch (Exception e) {					
			if(pd.isShowing())
				pd.cancel();		
		}
	
	}
	
	private  class _resultDetail
	{		 
		public String status= "";		
		public  NearMePlace result;
				
	}
 	
	private class PlaceDetailsListener implements AsyncTaskCompleteListener
	{ 
		public void onTaskComplete(String result) {
			// The dialog closes before any outcome is handled.
			pd.cancel();
		if(result==null || result.length()==0)
		{
			showPlaceDetailErrorMsg();	
			return;
		}
		
		try {
			Gson  g = new Gson();
		    _resultDetail r=g.fromJson(result, _resultDetail.class);			 
		    // Only status OK passes on the raw JSON; any other status, empty input or parse error
		    // shows an error and calls OnPlaceDetailError.
		    if(r.status.equalsIgnoreCase("OK"))
		    {   	
		    	if(nearMePlaceDetailListener!=null)
	    	       	nearMePlaceDetailListener.OnPlaceDetailReceived(result);
		    }
		    else showPlaceDetailErrorMsg();
		   
 		} catch (Exception e) {
 			showPlaceDetailErrorMsg();
		}
	}		 
	}
	
	/**
	 * Returns null when the JSON cannot be parsed; a failure while reading opening periods is
	 * swallowed and the Gson result is returned as it stands.
	 */
	public NearMePlace parsePlaceDetails(String subject)
	{		 	
		Gson  g = new Gson();
		NearMePlace place=null;
		try {
			_resultDetail r=g.fromJson(subject, _resultDetail.class);
			 
			// Opening periods are parsed separately from the raw JSON
  
			try {
				JSONObject result= new JSONObject(subject).getJSONObject("result");								
				if(result.has("opening_hours"))
				{					
				  JSONObject oh=result.getJSONObject("opening_hours");
				  JSONArray jp=oh.getJSONArray("periods");		
				  if(jp!=null)
				  {
				     // Replaces openclose with a list built from the raw periods array.
				     r.result.opening_hours.openclose=new ArrayList<NearMeLocator.open>();	 
				     for(int i=0;i<jp.length();i++)
				     {
					    JSONObject opcl= jp.getJSONObject(i);
					    open o=null;
					    // Periods without an "open" entry are skipped; "close" is optional, and
					    // only its time is copied into closeTime.
					    if(opcl.has("open"))
					    {
					    	subject=opcl.getString("open");					    	
					    	o= g.fromJson(subject, open.class);
					    	
					    	if(opcl.has("close"))
					    	{
					    		subject=opcl.getString("close");
					    		close c=g.fromJson(subject, close.class);
					    		o.closeTime=c.time;
					    	}
					    	 
						    if(o!=null)
						       r.result.opening_hours.openclose.add(o);
					    } 		
				    }
				     
				    // Orders periods by ascending day; periods on the same day keep their array
				    // order.
				    Collections.sort(r.result.opening_hours.openclose, new Comparator<open>() {

						public int compare(open lhs, open rhs) {
							return lhs.day>rhs.day? 1: lhs.day<rhs.day? -1:0;
						}
					});
				   
			 
				  }
				}
 
			} catch (Exception e) {}
			 
			place= r.result;
		    
 		} catch (Exception e) {}
		
		return place;
		
	}
     
	
	
	/**
	 * Gson target for one opening-period entry; closeTime is filled by parsePlaceDetails from the
	 * paired close entry.
	 */
	public  class open
	{
		 public int day;
		 
		 public String time=null;
		 public String closeTime=null;
		 
		 @Override
		public String toString() {		 
			StringBuilder sb=new StringBuilder();
			sb.append("day=").append(day)
			.append(" open=")
			.append(time==null?"":time);
			return sb.toString();			
		}
		
	}	
	 
	/**
	 * Same fields as open; used only to parse the close entry and read its time.
	 */
	public  class close extends open{}
	
	public void setNearMePlaceDetailListener(INearMePlaceDetailListener nearMePlaceDetailListener) {
		this.nearMePlaceDetailListener =nearMePlaceDetailListener;
	}
 
	private void showPlaceDetailErrorMsg() 
	{
		showAlertDialog( R.string.error_place_detail );
		// Both shows the error dialog and notifies the detail listener, if one is set.
		if(nearMePlaceDetailListener!=null)
			nearMePlaceDetailListener.OnPlaceDetailError();
	}
}
