/*
 * Exercises NearMeListActivity and NearMeListAdapter. It covers how search results fill the list,
 * how rows are sorted and given a distance in km or miles, and how a tap opens the map on one
 * place. It also checks the alert and toast for empty and capped results. Intents come either from
 * listIntent, built by hand, or from a real search through searchResult against the local Places
 * server.
 */
package com.garvozo.nearme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class NearMeListActivityTest extends NearMeTestSupport {

	/**
	 * Carries the extras the list reads: the given JSON, HERE as the position, 10 m precision and
	 * a category search rather than a name search.
	 */
	static Intent listIntent(String json, String type) {
		return new Intent(app(), NearMeListActivity.class).putExtra("PLACES_JSON_STRING", json).putExtra("MY_LAT", LAT)
				.putExtra("MY_LNG", LNG).putExtra("MY_PRECISION", 10).putExtra("SEARCH_TYPE", type).putExtra("NAME_SEARCH", false);
	}

	/**
	 * Renders a row with no view to reuse and reads the first text of its second child, which
	 * holds the name, address and distance lines.
	 */
	static String rowText(NearMeListAdapter adapter, int position) {
		ViewGroup row = (ViewGroup) adapter.getView(position, null, new FrameLayout(app()));
		return ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getText().toString();
	}

	@Test
	public void nameSearchResultIsListedByNameAndATapOpensTheMapOnThatPlace() throws Exception {
		NearMeActivity main = Robolectric.buildActivity(NearMeActivity.class).setup().get();
		main.searchUsingKeyword("cafe");
		Intent result = searchResult();
		NearMeListActivity a = Robolectric.buildActivity(NearMeListActivity.class, result).setup().get();
		assertEquals("NearMe 'cafe'", a.getTitle().toString());
		assertEquals(1, a.adapter.getCount());
		// Alpha Cafe lies 500 m north and is expected as "approx. 0.6 km".
		assertTrue(rowText(a.adapter, 0).startsWith("Alpha Cafe\nAlpha Cafe Road\napprox. 0.6 km"));

		shadowOf(a.lvPlaces).performItemClick(0);
		Intent map = shadowOf(app()).getNextStartedActivity();
		assertEquals(NearMeMapActivity.class.getName(), map.getComponent().getClassName());
		// The place is passed by its id, "alpha", and the JSON goes through unchanged, so the map
		// shows the same results.
		assertEquals("alpha", map.getStringExtra("SELECTED_PLACE_ID"));
		assertEquals(result.getStringExtra("PLACES_JSON_STRING"), map.getStringExtra("PLACES_JSON_STRING"));
		// A map opened from the list hides its refresh button.
		assertEquals(View.GONE, NearMeMapActivityTest.mapOf(map).imMapRefresh.getVisibility());
	}

	@Test
	public void placesAreSortedByNameIgnoringCaseWithTheDistanceInTheChosenUnit() {
		List<NearMePlace> places = new ArrayList<NearMePlace>();
		// Three names differ only in case and all lie 1000 m north; "Here" is then moved to 50 m.
		for (String name : new String[] {"cafe b", "Cafe C", "cafe A", "Here"}) {
			NearMePlace p = new NearMePlace();
			p.name = name;
			p.geometry.location.lat = LAT + 1000 * DEG_PER_M;
			p.geometry.location.lng = LNG;
			places.add(p);
		}
		places.get(3).geometry.location.lat = LAT + 50 * DEG_PER_M;
		NearMeListAdapter km = new NearMeListAdapter(app(), places, "cafe", LAT, LNG, false);
		// Ignoring case gives cafe A, cafe b, Cafe C, with Here last.
		assertEquals("cafe A", ((NearMePlace) km.getItem(0)).name);
		assertEquals("cafe b", ((NearMePlace) km.getItem(1)).name);
		assertEquals("Cafe C", ((NearMePlace) km.getItem(2)).name);
		// The expected strings show 1000 m straight-line as "approx. 1.2 km" here and as "approx.
		// 0.7 miles" below.
		assertTrue(rowText(km, 0).endsWith("approx. 1.2 km"));
		// At 50 m the row holds only the name, with no distance line.
		assertEquals("Here", rowText(km, 3).trim());

		NearMeSettings.getInstance().setRadius(1, true);
		// A second adapter is built after the switch to miles.
		NearMeListAdapter miles = new NearMeListAdapter(app(), places, "cafe", LAT, LNG, false);
		assertTrue(rowText(miles, 0).endsWith("approx. 0.7 miles"));
	}

	@Test
	public void noPlacesAlertHintsAWiderRadiusBelowTheMaximumAndOkCloses() {
		// A service reply with no places.
		String none = "{\"status\": \"ZERO_RESULTS\", \"results\": []}";
		NearMeListActivity a = Robolectric.buildActivity(NearMeListActivity.class, listIntent(none, "night_club")).setup().get();
		// At the default 1 km, which is below the maximum, the message adds the hint to widen the
		// radius; the type night_club is shown as "night club".
		assertEquals(a.getString(R.string.sorry_no_places_found, "night club") + "\n" + a.getString(R.string.try_inc_search_radius),
				alertMessage());
		// The alert's neutral button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(0);
		assertTrue(a.isFinishing());

		// At the 10 km maximum the hint is left out.
		NearMeSettings.getInstance().setRadius(10, false);
		Robolectric.buildActivity(NearMeListActivity.class, listIntent(none, "bar")).setup();
		assertEquals(a.getString(R.string.sorry_no_places_found, "bar"), alertMessage());
	}

	@Test
	public void sixtyPlacesAskToReduceTheRadiusAboveOne() throws Exception {
		// At 2 km all 65 pharmacies at 200 m are in range.
		NearMeSettings.getInstance().setRadius(2, false);
		NearMeActivity main = Robolectric.buildActivity(NearMeActivity.class).setup().get();
		main.searchUsingKeyword("pharmacy");
		Intent result = searchResult();
		NearMeListActivity a = Robolectric.buildActivity(NearMeListActivity.class, result).setup().get();
		// Only 60 of the 65 come back, and the toast asks for a smaller radius.
		assertEquals(60, a.adapter.getCount());
		assertEquals(a.getString(R.string.max_result_reduce_radius), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// The same result at 1 km gives no toast, because the hint is only shown for radii above
		// 1.
		NearMeSettings.getInstance().setRadius(1, false);
		Robolectric.buildActivity(NearMeListActivity.class, result).setup();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
