/*
 * Shows the main screen: category rows of buttons built once by the application object, a
 * search-radius label, settings, search and tip dialogs, and a banner ad. A category tap reaches
 * searchAndShowMap through the application's click listener, and a typed keyword goes through
 * searchUsingKeyword; both start a NearMeLocator with this activity as its listener.
 * OnNearMeLocationReceived then opens a list screen for keyword searches or a map screen
 * otherwise, passing the results and position as extras. The radius and its unit live in fields
 * that the settings dialog edits and writes back to NearMeSettings when it is dismissed.
 */
package com.garvozo.nearme;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.Locale;

public class NearMeActivity extends Activity implements NearMeLocator.INearMeLocationListener
{
	LinearLayout linLayoutNearMeButtons;
	TextView tvRadiusInfo;
	ImageButton ibShowSettings, ibSearch;
	/**
	 * Radius in the unit chosen by searchRadiusInMiles; the seek bar sets it to a value from 1 to
	 * SEARCH_RADIUS_MAX.
	 */
	int searchRadius;
	boolean searchRadiusInMiles;
	static final int SEARCH_RADIUS_MAX_KM = 10, SEARCH_RADIUS_MAX_MILE = 6;
	/**
	 * Static, so its value is shared by every instance of this activity; it is reset from the unit
	 * in onCreate and whenever the unit toggle changes.
	 */
	static int SEARCH_RADIUS_MAX = SEARCH_RADIUS_MAX_KM;
	AdView adView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_me);

		linLayoutNearMeButtons = (LinearLayout)findViewById(R.id.linLayoutNearMeButtons);
		tvRadiusInfo = (TextView)findViewById(R.id.textViewRadiusInfo);
		tvRadiusInfo.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showSettingsDialog();				
			}
		});
		ibShowSettings = (ImageButton)findViewById(R.id.imageButtonShowSettings);
		ibShowSettings.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showSettingsDialog();				
			}
		});
		ibSearch = (ImageButton)findViewById(R.id.imageButtonSearch);
		ibSearch.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showSearchDialog();
			}
		});


		// Any failure here (missing application rows or settings) shows a toast and finishes.
		// finish() returns, so the ad setup below still runs.
		try
		{
			// The rows are owned by the application and reused across activity instances;
			// onDestroy detaches them so they can be added here again.
			List<LinearLayout> lrows = NearMeApplication.getInstance().getNearMeRowsLayout();
			
			// Routes taps on the row buttons to searchAndShowMap on this activity.
			NearMeApplication.getInstance().setClickListener(this);
			// One layout params object is shared by every row: full width, with height wrapping
			// the content.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			for (LinearLayout lrow : lrows)
			{
				linLayoutNearMeButtons.addView(lrow, lp);
			}
			searchRadius = NearMeSettings.getInstance().getRadius();
			searchRadiusInMiles = NearMeSettings.getInstance().radiusInMiles();
			// Picks the bound that matches the stored unit, e.g. miles gives 6 and kilometres 10.
			SEARCH_RADIUS_MAX = searchRadiusInMiles?SEARCH_RADIUS_MAX_MILE:SEARCH_RADIUS_MAX_KM;
			updateInfoText();
		}
		catch (Exception e)
		{
			Toast.makeText(this, R.string.unexp_error_please_restart, Toast.LENGTH_LONG).show();
			finish();
		}
	    final LinearLayout la = (LinearLayout)findViewById(R.id.linLayoutAdView);
	    adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);
	    // The handler is created on the main thread, so the ad view is added and loaded there
	    // about 20 ms after onCreate returns.
	    Handler h = new Handler();
	    h.postDelayed(new Runnable()
	    {
	      public void run()
	      {
	        la.addView(adView);
	        adView.loadAd(new AdRequest.Builder().build());
	      }

	    }, 20L);
		
		// Clearing the flag before the dialog is shown means the tip appears once, even if the
		// dialog is cancelled.
		if (NearMeSettings.getInstance().showTip())
		{
			NearMeSettings.getInstance().hideTip();
			showTipsDialog();
		}
	}

	/**
	 * Builds label, number and unit, e.g. the radius label followed by "5 km".
	 */
	private void updateInfoText()
	{
		String strSearchRadius = getString(R.string.near_me_search_radius);
		String km = getString(R.string.km), miles = getString(R.string.miles);
		tvRadiusInfo.setText(strSearchRadius+searchRadius+" "+(searchRadiusInMiles?miles:km));
	}
	/**
	 * Runs when the settings dialog is dismissed and stores the radius with its unit in
	 * NearMeSettings, where onCreate reads them.
	 */
	private void updateSettings()
	{
		updateInfoText();
		NearMeSettings.getInstance().setRadius(searchRadius, searchRadiusInMiles);
	}
	/**
	 * Edits searchRadius and searchRadiusInMiles directly as the controls move, so the label
	 * inside the dialog updates live; the main label and the stored settings change only when the
	 * dialog is dismissed.
	 */
	private void showSettingsDialog()
	{
		final Dialog settingsDialog = new Dialog(this, R.style.NavOptDialogSlide);
		View v = LayoutInflater.from(this).inflate(R.layout.near_me_settings, null);
		final TextView tvSettingsRadius = (TextView)v.findViewById(R.id.textViewSettingRadius);
		String s = searchRadiusInMiles?getString(R.string.miles):getString(R.string.km);
		final TextView tvSettingsRadiusMax = (TextView)v.findViewById(R.id.textViewSettingRadiusMax);
		// Shows the current upper bound, 10 for kilometres or 6 for miles.
		tvSettingsRadiusMax.setText(""+SEARCH_RADIUS_MAX);
		tvSettingsRadius.setText(getString(R.string.near_me_search_radius)+searchRadius+" "+s);
		ImageButton ibSettingClose = (ImageButton)v.findViewById(R.id.imageButtonSettingsClose);
		ibSettingClose.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				settingsDialog.dismiss();
			}
		});

		ToggleButton tbRadiusUnits = (ToggleButton)v.findViewById(R.id.toggleButtonRadiusUnits); 
		final SeekBar seekBarRadius = (SeekBar)v.findViewById(R.id.seekBarSettingRadius);
		tbRadiusUnits.setChecked(searchRadiusInMiles);
		tbRadiusUnits.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Switching unit keeps the number but changes the range, e.g. going from km to
				// miles turns a 0..9 bar into 0..5; SeekBar keeps progress within its max, so a
				// radius of 8 cannot be shown on the miles bar.
				searchRadiusInMiles = isChecked;
				SEARCH_RADIUS_MAX = searchRadiusInMiles?SEARCH_RADIUS_MAX_MILE:SEARCH_RADIUS_MAX_KM;
				seekBarRadius.setMax(SEARCH_RADIUS_MAX-1);
				seekBarRadius.setProgress(searchRadius-1);
				tvSettingsRadiusMax.setText(""+SEARCH_RADIUS_MAX);
				tvSettingsRadius.setText(getString(R.string.near_me_search_radius)+searchRadius+" "+(searchRadiusInMiles?getString(R.string.miles):getString(R.string.km)));
				
			}
		});

		// The seek bar starts at 0, the radius at 1
		seekBarRadius.setMax(SEARCH_RADIUS_MAX-1);
		seekBarRadius.setProgress(searchRadius-1);
		seekBarRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Maps bar position back to radius, e.g. progress 4 gives 5; this also runs for
				// the setProgress calls made by the toggle handler, not only for user drags.
				searchRadius = progress+1;
				tvSettingsRadius.setText(getString(R.string.near_me_search_radius)+searchRadius+" "+(searchRadiusInMiles?getString(R.string.miles):getString(R.string.km)));
			}
		});

		//Configure Dialog
		//Set a dismiss listener for the dialog	
		settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			
			// Dismissal by the close button or by the back key (the dialog is cancelable, and
			// cancelling also dismisses) saves the current values; no path discards them.
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				//Save changes
				updateSettings();
			}
		});
		
		settingsDialog.setContentView(v);			
		Window w = settingsDialog.getWindow();
		w.setGravity(Gravity.CENTER);
		w.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		settingsDialog.setCancelable(true);
		settingsDialog.show();		
		
	}

	private void showTipsDialog()
	{
		final Dialog tipDialog = new Dialog(this, R.style.NavOptDialogSlide);
		View v = LayoutInflater.from(this).inflate(R.layout.nearme_tip, null);
		ImageButton ibTipClose = (ImageButton)v.findViewById(R.id.imageButtonTipClose);
		ibTipClose.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				tipDialog.dismiss();
			}
		});		
		
		tipDialog.setContentView(v);			
		Window w = tipDialog.getWindow();
		w.setGravity(Gravity.CENTER);
		w.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tipDialog.setCancelable(true);
		tipDialog.show();		
		
	}
	/**
	 * Opens a text-entry dialog whose OK button starts a keyword search and whose cancel button
	 * just closes it.
	 */
	private void showSearchDialog()
	{
		final Dialog searchDialog = new Dialog(this, R.style.NavOptDialogSlide);
		View v = LayoutInflater.from(this).inflate(R.layout.near_me_search, null);
		final EditText editSearch = (EditText)v.findViewById(R.id.editTextSearchText);
		Button bCancel = (Button)v.findViewById(R.id.buttonSearchCancel);
		bCancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				searchDialog.dismiss();
			}
		});
		Button bSearch = (Button)v.findViewById(R.id.buttonSearchOk);
		bSearch.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String searchText = editSearch.getText().toString();
				// Whitespace-only input is rejected with a centred toast and the dialog stays
				// open; accepted text is passed on untrimmed, e.g. " cafe " is searched exactly as
				// typed.
				if (searchText.trim().length()>0)
				{
					searchUsingKeyword(searchText);
					searchDialog.dismiss();
				}
				else
				{
					Toast t = Toast.makeText(NearMeActivity.this, R.string.enter_a_search_text, Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
		});
		//Configure Dialog
		
		searchDialog.setContentView(v);			
		Window w = searchDialog.getWindow();
		w.setGravity(Gravity.CENTER);
		w.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		searchDialog.setCancelable(true);
		searchDialog.show();		
		
	}
	/**
	 * Starts a keyword search with the current radius and unit, passing true where
	 * searchAndShowMap passes false for the same parameter.
	 */
	protected void searchUsingKeyword(String searchText)
	{
		NearMeLocator nl = new NearMeLocator(this);
		nl.setNearMeLocationListener(this);
		nl.SearchPlaces(searchText, true, searchRadius, searchRadiusInMiles);
			
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A view can have only one parent, so the application-owned rows must be detached here or
		// the addView calls in the next onCreate would throw.
		linLayoutNearMeButtons.removeAllViews();
		// Stops the application from forwarding row taps to a destroyed activity.
		NearMeApplication.getInstance().setClickListener(null);
	}
	/**
	 * Entry point for row button taps, called by NearMeApplication.onClick with the tapped
	 * button's tag.
	 */
	public void searchAndShowMap(String tag)
	{
		try
		{
			NearMeLocator nl = new NearMeLocator(this);
			nl.setNearMeLocationListener(this);
			// Tags become lowercase with underscores (Locale.ROOT, as types are ASCII), e.g.
			// "Bus Stop" becomes "bus_stop". Any exception, a null tag included, makes the tap do nothing.
			String search_type = tag.replace(" ", "_").toLowerCase(Locale.ROOT);
			nl.SearchPlaces(search_type, false, searchRadius, searchRadiusInMiles);		
		}
		catch (Exception e) {}
	}

	@Override
	public void OnNearMeLocationReceived(double bestLatSoFar, double bestLngSoFar, int precison, String jsonLocationString, String search_type, boolean keywordSearch)
	{
		// Only warns about precision: at 1000 or more the toast is shown, but the results are
		// still opened below.
		if (precison >= 1000)
		{
			Toast.makeText(this, R.string.location_strength, Toast.LENGTH_LONG).show();
		}

		// Null or empty results open nothing and show no message.
		if (jsonLocationString!=null && jsonLocationString.length()>0)
		{
			// Keyword searches open the list screen and category searches open the map screen;
			// both receive the same set of extras.
			Intent i = new Intent(this, keywordSearch?NearMeListActivity.class:NearMeMapActivity.class);
			i.putExtra("PLACES_JSON_STRING", jsonLocationString);
			i.putExtra("MY_LAT", bestLatSoFar);
			i.putExtra("MY_LNG", bestLngSoFar);
			i.putExtra("MY_PRECISION", precison);
			i.putExtra("SEARCH_TYPE", search_type);
			i.putExtra("NAME_SEARCH", keywordSearch);
			startActivity(i);
		}

	}

}
