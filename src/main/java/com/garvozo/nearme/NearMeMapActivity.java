/*
 * Shows a set of nearby places on a map and lets the user start navigation to one or read its
 * details. onCreate reads the caller's extras: own position, search type, places JSON and an
 * optional selected place id. It parses the JSON through NearMeLocator, then after a short delay
 * init gets the map and setPlacesOverlaysAndZoom draws one marker per place plus an own-position
 * marker and fits the camera. Each place marker's snippet starts with the place's index in places;
 * the info-window adapter strips it for display, and getPlaceDetails parses it back to find the
 * place. Details arrive asynchronously in OnPlaceDetailReceived, which reopens the navigation
 * dialog in detail mode.
 */
package com.garvozo.nearme;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.garvozo.nearme.NearMeLocator.INearMeLocationListener;
import com.garvozo.nearme.NearMeLocator.open;

import java.util.List;

public class NearMeMapActivity extends FragmentActivity implements OnInfoWindowClickListener,
INearMeLocationListener, NearMeLocator.INearMePlaceDetailListener {

	/**
	 * Stays null until the delayed init gets a map; OnNearMeLocationReceived checks it before
	 * redrawing.
	 */
	GoogleMap gmap = null;
	/**
	 * Padding in pixels kept around the marker bounds when the camera is fitted.
	 */
	final int GMAP_PADDING = 20;
	ImageButton imMapRefresh;
	ImageButton imTableView;
	/**
	 * Replaced by getPlaceDetails for each detail request; OnNearMeLocationReceived parses new
	 * results with whichever instance is current.
	 */
	NearMeLocator nl;

	/**
	 * The order of this list defines the index written into each marker snippet, and
	 * lastPlaceIndex points into it.
	 */
	List<NearMePlace> places = null;
	/**
	 * Zero means unknown: the own-position marker is drawn only when both coordinates are
	 * non-zero, so a fix with either coordinate exactly 0 is treated as unknown.
	 */
	double myLat = 0, myLng = 0;
	long departure_time = 0;
	int myPrecision = 0;
	String search_type = "";
	boolean name_search = false;
	/**
	 * Kept raw so switchToTableView can pass the same results to the list screen.
	 */
	String jsonPlacesString = null;
	/**
	 * A place whose id matches this, ignoring case, gets the highlighted icon and a red line to
	 * the own position.
	 */
	String selectedPlaceId = null;
	
	/**
	 * Set either from an already detailed entry in places or from the detail callback; detail mode
	 * of the dialog reads it.
	 */
	public NearMePlace lastPlaceDetail = null;
	/**
	 * Index into places of the place whose details were last requested; OnPlaceDetailReceived
	 * writes the parsed detail back at this index.
	 */
	public int lastPlaceIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_me_map);

		imMapRefresh = (ImageButton) findViewById(R.id.imageButtonMapRefresh);
		imMapRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshPlaces();
			}
		});
		imTableView = (ImageButton) findViewById(R.id.imageButtonTableView);
		imTableView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchToTableView();
			}
		});

		jsonPlacesString = null;
		selectedPlaceId = null;
		myLat = getIntent().getDoubleExtra("MY_LAT", 0);
		myLng = getIntent().getDoubleExtra("MY_LNG", 0);
		// -1 marks a missing precision; a missing SEARCH_TYPE, place JSON or selected id stays
		// null.
		myPrecision = getIntent().getIntExtra("MY_PRECISION", -1);
		search_type = getIntent().getStringExtra("SEARCH_TYPE");
		name_search = getIntent().getBooleanExtra("NAME_SEARCH", false);
		jsonPlacesString = getIntent().getStringExtra("PLACES_JSON_STRING");
		selectedPlaceId = getIntent().getStringExtra("SELECTED_PLACE_ID");

		// The refresh button is offered only when the search is not a name search.
		if(name_search){
			imMapRefresh.setVisibility(View.GONE);
		}
		else{
			imMapRefresh.setVisibility(View.VISIBLE);
		}

		nl = new NearMeLocator(this);

		// For example a search type "gas_station" appends " 'gas station'" to the title.
		if (search_type != null && search_type.length() > 0)
			setTitle(getTitle() + " '" + search_type.replace("_", " ") + "'");

		if (jsonPlacesString != null) {
			places = nl.getNearMelocations(jsonPlacesString);
		}

		// init runs 75 ms later on this thread's handler rather than inside onCreate; both Play
		// services exceptions end in the same toast.
		Handler h = new Handler();
		h.postDelayed(new Runnable() { 
			@Override 
			public void run() { 
				try {
					init();
				}
				catch (GooglePlayServicesNotAvailableException e ) {
					showGoolgePlayToast();
				}
				catch (GooglePlayServicesAvailabilityException e) {
					showGoolgePlayToast();
				} 
			} 
		}, 75);
	}



	/**
	 * Passes the same extras except the selected place id; FLAG_ACTIVITY_NO_HISTORY keeps the list
	 * screen off the back stack once the user leaves it.
	 */
	protected void switchToTableView() {
		Intent i = new Intent(this, NearMeListActivity.class);
		i.putExtra("PLACES_JSON_STRING", jsonPlacesString);
		i.putExtra("MY_LAT", myLat);
		i.putExtra("MY_LNG", myLng);
		i.putExtra("MY_PRECISION", myPrecision);
		i.putExtra("SEARCH_TYPE", search_type);
		i.putExtra("NAME_SEARCH", name_search);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(i);
	}

	private void showGoolgePlayToast() {
		Toast t = Toast.makeText(this, R.string.error_in_google_play, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	/**
	 * Uses a new locator with this activity as listener, so results come back through
	 * OnNearMeLocationReceived; radius and unit come from the current settings, not from the
	 * intent.
	 */
	private void refreshPlaces() {
		NearMeLocator nl = new NearMeLocator(this);
		nl.setNearMeLocationListener(NearMeMapActivity.this);
		nl.SearchPlaces(search_type, false,
				NearMeSettings.getInstance().getRadius(),
				NearMeSettings.getInstance().radiusInMiles());
	}

	private void init() throws GooglePlayServicesNotAvailableException, GooglePlayServicesAvailabilityException {
		// getMap gives null when the map cannot be created; then gmap stays null, a toast is shown
		// and nothing is drawn.
		gmap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapNearMeLocations)).getMap();
		if (gmap != null) {
			gmap.setInfoWindowAdapter(new GMapInfoWindowAdapter());
			gmap.setOnInfoWindowClickListener(this);
			setPlacesOverlaysAndZoom();
		} else {
			showGoolgePlayToast();
		}
	}

	private void showAlertNoPlacesFound() {
		Builder builder = new AlertDialog.Builder(this);
		String noSearchResult = getString(R.string.sorry_no_places_found);
		// The string resource takes the search type with underscores turned into spaces; the
		// radius hint is added only while the radius is below NearMeActivity.SEARCH_RADIUS_MAX.
		noSearchResult = String.format(noSearchResult, search_type.replace("_", " "));
		int radius = NearMeSettings.getInstance().getRadius();

		if (radius < NearMeActivity.SEARCH_RADIUS_MAX)
			noSearchResult += "\n" + getString(R.string.try_inc_search_radius);

		builder.setMessage(noSearchResult);

		builder.setCancelable(true);
		builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog ad = builder.create();
		ad.show();
	}


	private void setPlacesOverlaysAndZoom(){

		// Any exception in the body is swallowed, so a failure part-way leaves only the markers
		// already added.
		try{
			String navInfo = getString(R.string.navigate);
			String openText = getString(R.string.open_now);
			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			if (places != null) {
				// With 60 or more results a toast suggests reducing the radius, unless the radius
				// is already 1 or less.
				if (places.size() >= 60) {
					if(NearMeSettings.getInstance().getRadius() > 1){
						Toast.makeText(this, getString(R.string.max_result_reduce_radius), Toast.LENGTH_LONG).show();
					}
				}

				int i = 0;
				LatLng selLatLng = null;
				boolean drawLine = false;
				for (NearMePlace r : places) {
					boolean useSelPlaceId = false;
					MarkerOptions mo = new MarkerOptions();
					// the snippet starts with the place index, followed by '.'
					mo.snippet(String.valueOf(i) + "." + r.addressHtml(navInfo,openText));
					mo.title(r.name);
					// A place whose id or geometry is missing throws here; the catch then drops
					// any line target, even one set by an earlier matching place.
					try{
						if(selectedPlaceId != null && r.id.equalsIgnoreCase(selectedPlaceId) == true){
							useSelPlaceId = true;
							drawLine = true;
							selLatLng = new LatLng(r.geometry.location.lat,
									r.geometry.location.lng);				
						}
					} catch(Exception e){
						selLatLng = null;
						drawLine = false;
					}

					mo.icon(BitmapDescriptorFactory.fromResource((useSelPlaceId) ? R.drawable.spos : R.drawable.pos));
					LatLng ll = new LatLng(r.geometry.location.lat,
							r.geometry.location.lng);
					mo.position(ll);
					gmap.addMarker(mo);
					builder.include(ll);
					i++;
				}
				if (myLat != 0 && myLng != 0) {
					MarkerOptions mymo = new MarkerOptions();
					String urh = getString(R.string.u_r_here);
					// The "-1." prefix keeps the index format of place snippets, and the title
					// equal to u_r_here is how onInfoWindowClick and the adapter recognise this
					// marker.
					mymo.snippet("-1." + urh);
					mymo.title(urh);
					LatLng myll = new LatLng(myLat, myLng);
					mymo.position(myll);
					mymo.icon(BitmapDescriptorFactory.fromResource(R.drawable.urpos));
					Marker mym = gmap.addMarker(mymo);
					// Opening this info window first means the own position is what the user sees
					// labelled when the map appears.
					mym.showInfoWindow();
					builder.include(myll);
					
					// The line needs both a known own position and a matched selected place.
					if(drawLine == true && selLatLng != null){
						PolylineOptions pl = new PolylineOptions().add(selLatLng, mymo.getPosition())
								.width(1.0f)
								.color(Color.RED);

						gmap.addPolyline(pl);
					}
				}
				// Shown before the bounds are built, since building them with no place and no
				// known position throws.
				if(places.size() == 0){
					showAlertNoPlacesFound();
				}

				// The bounds span every place marker and the own position when it was included.
				LatLngBounds bounds = builder.build();

				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
						GMAP_PADDING);

				if (cu != null) {
					gmap.animateCamera(cu);
				}
			} else{
				showAlertNoPlacesFound();
			}
		} catch(Exception e){
		}
	}


	@Override
	public void onInfoWindowClick(Marker marker) {
		// The own-position marker is recognised by its title, ignoring case; clicking its window
		// does nothing.
		String urh = getString(R.string.u_r_here);
		if(marker.getTitle().compareToIgnoreCase(urh) != 0)
			showNavOptionsDialog(marker.getPosition(), marker.getSnippet(), false);
	}

	/**
	 * With detailMode false the dialog shows travel buttons and an extra button that calls
	 * getPlaceDetails with the marker snippet; with detailMode true it fills the extra rows from
	 * lastPlaceDetail and hides that button.
	 */
	private void showNavOptionsDialog(final LatLng latLng, final String snippet, boolean detailMode) {
		final Dialog navOptDialog = new Dialog(this, R.style.NavOptDialogSlide);
		LayoutInflater inf = LayoutInflater.from(this);
		View v = inf.inflate(R.layout.nav_opt_ex, null);
		ImageButton ibCar = (ImageButton)v.findViewById(R.id.imageButtonCar);
		ibCar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				navOptDialog.dismiss();
				// The mode codes "d", "w" and "b" go into the navigation URI; "transit" takes a
				// separate path in startNavigation.
				startNavigation(latLng, "d");
			}
		});
		ImageButton ibWalk = (ImageButton)v.findViewById(R.id.imageButtonWalk);
		ibWalk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				navOptDialog.dismiss();
				startNavigation(latLng, "w");
			}
		});
		ImageButton ibBus = (ImageButton)v.findViewById(R.id.imageButtonBus);
		ibBus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				navOptDialog.dismiss();
				startNavigation(latLng, "transit");
			}
		});
		ImageButton ibCycle = (ImageButton)v.findViewById(R.id.imageButtonCycle);
		ibCycle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				navOptDialog.dismiss();
				startNavigation(latLng, "b");
			}
		});
		ImageButton ibCancel = (ImageButton)v.findViewById(R.id.imageButtonCancel);
		ibCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				navOptDialog.dismiss();
			}
		});

		Button bExtra = (Button)v.findViewById(R.id.buttonShowExtra);
		if(detailMode){
			bExtra.setVisibility(View.GONE);
			TextView tvAddress = (TextView)v.findViewById(R.id.TextViewAddress);
			TextView tvRating = (TextView)v.findViewById(R.id.textViewRating);
			TextView tvWeb = (TextView)v.findViewById(R.id.textViewWebsite);
			tvWeb.setMovementMethod(LinkMovementMethod.getInstance());
			TextView tvPhone = (TextView)v.findViewById(R.id.textViewPhone);
			ImageButton bDial = (ImageButton)v.findViewById(R.id.imageButtonPhoneDial);

			// Address falls back from formatted_address to vicinity; with neither the whole row is
			// hidden.
			if(lastPlaceDetail.formatted_address != null && lastPlaceDetail.formatted_address.length() > 0){
				tvAddress.setText(lastPlaceDetail.formatted_address);
			} else if(lastPlaceDetail.vicinity != null){
				tvAddress.setText(lastPlaceDetail.vicinity);
			} else{
				v.findViewById(R.id.linLayoutAddress).setVisibility(View.GONE);
			}

			// A negative rating hides the rating row.
			if(lastPlaceDetail.rating >= 0){
				tvRating.setText("" + lastPlaceDetail.rating);
			} else {
				v.findViewById(R.id.linLayoutRating).setVisibility(View.GONE);
			}

			if(lastPlaceDetail.website != null && lastPlaceDetail.website.length() > 0){
				tvWeb.setText(lastPlaceDetail.website);
			} else{
				v.findViewById(R.id.linLayoutWebsite).setVisibility(View.GONE);
			}

			if(lastPlaceDetail.formatted_phone_number != null 
					&& lastPlaceDetail.formatted_phone_number.length() > 0){
				tvPhone.setText(lastPlaceDetail.formatted_phone_number);

				// The dial button is kept only when an international number exists and the device
				// reports telephony.
				if(lastPlaceDetail.international_phone_number != null 
						&& lastPlaceDetail.international_phone_number.length() > 0 
						&& isTelephonyAvailable()){
					bDial.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							dialPhone(lastPlaceDetail.international_phone_number);
						}
					});
				} else{
					bDial.setVisibility(View.GONE);
				}
			} else{
				v.findViewById(R.id.linLayoutPhone).setVisibility(View.GONE);
			}



			// A single entry with day 0 and time "0000" means open all day; any other single entry
			// hides the hours row. Several entries fill the views for days 0 to 6, so another day
			// value is ignored and a later entry for a day overwrites an earlier one.
			if(lastPlaceDetail.opening_hours.openclose != null){
				TextView tvOpTimes = (TextView)v.findViewById(R.id.textViewOpTimes);
				List<open> ocs = lastPlaceDetail.opening_hours.openclose;
				if(ocs != null && ocs.size() != 0){
					if(ocs.size() == 1){
						open oc = ocs.get(0);
						if(oc.day == 0 && oc.time.equals("0000")){
							tvOpTimes.setText(getString(R.string.opening_times) + ": " 
									+ getString(R.string.open_all_day));
							v.findViewById(R.id.incOpTimes).setVisibility(View.GONE);
						} else{
							v.findViewById(R.id.linLayoutOpTimes).setVisibility(View.GONE);
						}
					} else{
						for(open oc : ocs){
							switch(oc.day){
							case 0:
								((TextView)v.findViewById(R.id.textView0Open)).setText(fmtTime(oc.time));
								((TextView)v.findViewById(R.id.textView0Close)).setText(fmtTime(oc.closeTime));
								break;
							case 1:
								((TextView)v.findViewById(R.id.textView1Open)).setText(fmtTime(oc.time));
								((TextView)v.findViewById(R.id.textView1Close)).setText(fmtTime(oc.closeTime));
								break;
							case 2:
								((TextView)v.findViewById(R.id.textView2Open)).setText(fmtTime(oc.time));
								((TextView)v.findViewById(R.id.textView2Close)).setText(fmtTime(oc.closeTime));
								break;
							case 3:
								((TextView)v.findViewById(R.id.textView3Open)).setText(fmtTime(oc.time));
								((TextView)v.findViewById(R.id.textView3Close)).setText(fmtTime(oc.closeTime));
								break;
							case 4:
								((TextView)v.findViewById(R.id.textView4Open)).setText(fmtTime(oc.time));
								((TextView)v.findViewById(R.id.textView4Close)).setText(fmtTime(oc.closeTime));
								break;
							case 5:
								((TextView)v.findViewById(R.id.textView5Open)).setText(fmtTime(oc.time));
								((TextView)v.findViewById(R.id.textView5Close)).setText(fmtTime(oc.closeTime));
								break;
							case 6:
								((TextView)v.findViewById(R.id.textView6Open)).setText(fmtTime(oc.time));
								((TextView)v.findViewById(R.id.textView6Close)).setText(fmtTime(oc.closeTime));
								break;
							}
						}
					}
				} else {
					// An empty list hides the per-day table and shows the contact text instead.
					v.findViewById(R.id.linLayoutOpTimes).setVisibility(View.GONE);
					tvOpTimes.setText(getString(R.string.opening_times) + ": " 
							+ getString(R.string.opening_time_contact));
				}
			}
		} else{
			bExtra.setVisibility(View.VISIBLE);
			bExtra.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View view) {
					navOptDialog.dismiss();
					getPlaceDetails(snippet);
				}
			});		
			// In this mode only the travel buttons and the extra button are shown.
			v.findViewById(R.id.linLayoutShowExtra).setVisibility(View.GONE);
		}
		navOptDialog.setContentView(v);

		// The window is sized after setContentView so it wraps the inflated layout.
		Window w = navOptDialog.getWindow();
		w.setGravity(Gravity.CENTER);
		w.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		navOptDialog.setCancelable(true);
		navOptDialog.show();
	}

	/**
	 * Spaces are removed and the number URI-encoded; ACTION_DIAL only opens the dialer with the
	 * number filled in, and any failure is ignored.
	 */
	protected void dialPhone(String phoneNumber) {
		try{
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + Uri.encode(phoneNumber.replace(" ", "").trim())));
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callIntent);
		} catch (Exception e) {

		}
	}

	/**
	 * Inserts a colon after two digits: "0930" gives "09:30" and "930" gives "93:0"; null or fewer
	 * than three characters gives an empty string.
	 */
	private String fmtTime(String time) {
		return (time != null && time.length() >= 3 ? time.substring(0, 2) + ":" + time.substring(2): "");
	}

	/**
	 * The index is the text before the first '.', so "2.<html>" selects places.get(2). A place
	 * already detailed is shown at once; otherwise a request is sent with its reference and the
	 * answer comes to OnPlaceDetailReceived. A place without a reference does nothing.
	 */
	protected void getPlaceDetails(String snippet) {
		try{
			int idx = snippet.indexOf(".");
			if(idx >= 0){
				int at = Integer.parseInt(snippet.substring(0, idx));
				NearMePlace place = places.get(at);
				if(place != null){
					lastPlaceIndex = at;
					if(place.formatted_address != null && place.formatted_address.length() > 0
							&& place.isDetailGot == true){
						lastPlaceDetail = place;
						showExtraDetails();
					} else{
						if(place.reference != null){
							// Cleared so a failed parse cannot show an earlier place's details.
							lastPlaceDetail = null;
							nl = new NearMeLocator(this);
							nl.setNearMePlaceDetailListener(this);
							nl.getPlaceDetail(place.reference);
						}
					}
				}
			}
		} catch(Exception e){

		}
	}

	/**
	 * Transit opens a maps web URL with the transit flag, aimed at the Maps app's activity class;
	 * other modes use a google.navigation URI carrying the mode code. startActivity throws
	 * ActivityNotFoundException when nothing can handle the intent.
	 */
	private void startNavigation(LatLng latLng, String mode) {

		Intent intent;

		if(mode.equals("transit")){
			String url = "http://maps.google.com/maps?daddr=" + 
					latLng.latitude + "," + latLng.longitude + "&dirflg=r";

			intent = new Intent(android.content.Intent.ACTION_VIEW, 
					Uri.parse(url));
			intent.setClassName("com.google.android.apps.maps", 
					"com.google.android.maps.MapsActivity");
		} else{
			intent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("google.navigation:q="+ latLng.latitude + "," 
							+ latLng.longitude +"&mode="+mode));
		}
		startActivity(intent);
	}

	@Override
	public void OnNearMeLocationReceived(double bestLatSoFar,
			double bestLngSoFar, int precison, String jsonLocationString,
			String searchType, boolean keywordSearch) {

		// Own position is always replaced; places change only when the callback carries JSON.
		myLat = bestLatSoFar;
		myLng = bestLngSoFar;
		myPrecision = precison;

		if (jsonLocationString != null) {
			jsonPlacesString = jsonLocationString;
			places = nl.getNearMelocations(jsonLocationString);
		}

		// Old markers and the line are removed before redrawing so results do not pile up. Without
		// a map (not ready yet, or getMap gave null) there is nothing to draw on.
		if (this.gmap != null) {
			this.gmap.clear();
			setPlacesOverlaysAndZoom();
		}
	}

	/**
	 * getInfoWindow returns null, so the map keeps its default frame and uses getInfoContents for
	 * the inside.
	 */
	class GMapInfoWindowAdapter implements InfoWindowAdapter{

		@Override
		public View getInfoContents(Marker marker) {
			if(marker != null){
				View view = LayoutInflater.from(NearMeMapActivity.this.getApplicationContext()).inflate(R.layout.info_win, null);

				String urh = NearMeMapActivity.this.getString(R.string.u_r_here);
				TextView tv = (TextView)view.findViewById(R.id.textViewInfoText);

				if(marker.getTitle() != null && marker.getTitle().compareToIgnoreCase(urh) != 0){
					// Place markers get a left icon for the search type, falling back to the
					// nearme drawable, sized to the bounds of the layout's right compound
					// drawable.
					Drawable infoIcon = NearMeRowsDetailsHolder.getImageResDrawble(search_type, NearMeMapActivity.this.getApplicationContext());
					if(infoIcon == null)
						infoIcon  = NearMeMapActivity.this.getApplicationContext().getResources().getDrawable(R.drawable.nearme);
					if(infoIcon != null){
						Drawable[] d = tv.getCompoundDrawables();
						infoIcon.setBounds(d[2].getBounds());
						tv.setCompoundDrawables(infoIcon, d[1], d[2], d[3]);
					}
				}
				else{
					tv.setCompoundDrawables(null, null, null, null);
				}

				String snippet = marker.getSnippet();
				// The index prefix is dropped before rendering, so "-1.You are here" shows as "You
				// are here" and place snippets show their address HTML.
				int idx = snippet.indexOf(".");
				if(idx >= 0)
					snippet = snippet.substring(idx+1);
				tv.setText(Html.fromHtml(snippet));

				return view;
			}

			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}
	}

	public boolean isTelephonyAvailable() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}


	@Override
	public void OnPlaceDetailReceived(String placeDetailString) {

		// A fresh locator only parses the string; a null result leaves lastPlaceDetail null from
		// getPlaceDetails, so showExtraDetails shows nothing.
		NearMePlace placeDetail = new NearMeLocator(this)
		.parsePlaceDetails(placeDetailString);

		if (placeDetail != null) {
			try
			{
				placeDetail.isDetailGot = true;
				// Vicinity is copied from the list entry, and the detailed place replaces it with
				// isDetailGot set, so a later tap on the same marker takes the cached path in
				// getPlaceDetails.
				placeDetail.vicinity = places.get(lastPlaceIndex).vicinity;
				lastPlaceDetail = placeDetail;
				places.set(lastPlaceIndex, placeDetail);
			}
			catch(Exception e){
			}
		}

		showExtraDetails();
	}


	/**
	 * The snippet is null because detail mode hides the button that would use it.
	 */
	private void showExtraDetails() {
		if(lastPlaceDetail != null){
			LatLng latLng = new LatLng(lastPlaceDetail.geometry.location.lat, lastPlaceDetail.geometry.location.lng);
			showNavOptionsDialog(latLng, null, true);
		}
	}

	@Override
	public void OnPlaceDetailError() {
		// Cleared so a later showExtraDetails cannot reopen details from an earlier place.
		lastPlaceDetail = null;
	}
}
