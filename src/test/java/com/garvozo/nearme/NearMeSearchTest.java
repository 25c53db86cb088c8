/*
 * Covers the search flow from NearMeActivity: a category button or the name-search dialog waits
 * for a fix. NearMeLocator then queries the local Places server with the radius in meters, and the
 * result opens the map or list with the JSON and position as extras. The failure paths checked are
 * a coarse fix held until the timer ends, no enabled provider, no fix at all, and a rejected or
 * unreachable request.
 */
package com.garvozo.nearme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NearMeSearchTest extends NearMeTestSupport {

	/**
	 * Category buttons carry their label as a tag.
	 */
	static View categoryButton(NearMeActivity a, String label) {
		return a.linLayoutNearMeButtons.findViewWithTag(label);
	}

	/**
	 * Counts the places NearMeLocator parses from the JSON extra.
	 */
	static int places(Intent i) {
		return new NearMeLocator(app()).getNearMelocations(i.getStringExtra("PLACES_JSON_STRING")).size();
	}

	@Test
	public void categorySearchOpensTheMapWithThePlacesOfThatTypeInTheRadius() throws Exception {
		NearMeActivity a = Robolectric.buildActivity(NearMeActivity.class).setup().get();
		categoryButton(a, "Cafe").performClick();
		// A progress dialog is shown while the fix is awaited.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Intent i = searchResult();
		assertEquals(NearMeMapActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("cafe", i.getStringExtra("SEARCH_TYPE"));
		assertFalse(i.getBooleanExtra("NAME_SEARCH", true));
		assertEquals(LAT, i.getDoubleExtra("MY_LAT", 0), 1e-9);
		assertEquals(10, i.getIntExtra("MY_PRECISION", -1));
		assertTrue(i.getStringExtra("PLACES_JSON_STRING").contains("Alpha Cafe"));
		// Within the default 1 km only Alpha Cafe counts; beta cafe is 1300 m away.
		assertEquals(1, places(i));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void radiusInMilesIsMultipliedBy1610AndKmBy1000() throws Exception {
		NearMeSettings.getInstance().setRadius(1, true);
		NearMeActivity a = Robolectric.buildActivity(NearMeActivity.class).setup().get();
		categoryButton(a, "Cafe").performClick();
		// One mile, 1610 m, takes in beta at 1300 m, so two places.
		assertEquals(2, places(searchResult()));

		NearMeLocator nl = new NearMeLocator(a);
		// 3 km gives 3 × 1000 = 3000 m and 3 miles gives 3 × 1610 = 4830 m.
		nl.SearchPlaces("cafe", false, 3, false);
		assertEquals(3000, nl.search_radius_meters);
		nl.SearchPlaces("cafe", false, 3, true);
		assertEquals(4830, nl.search_radius_meters);
	}

	@Test
	public void pagesAreMergedUpToThreeOnly() throws Exception {
		NearMeActivity a = Robolectric.buildActivity(NearMeActivity.class).setup().get();
		categoryButton(a, "Pharmacy").performClick();
		// All 65 pharmacies are in range, yet only 60 come back after the pages are merged.
		assertEquals(60, places(searchResult()));
	}

	@Test
	public void coarseFixIsSearchedWhenTheTimerEndsWithAWarning() throws Exception {
		NearMeActivity a = Robolectric.buildActivity(NearMeActivity.class).setup().get();
		categoryButton(a, "Cafe").performClick();
		fix(LAT, LNG, 1000);
		// A fix accurate only to 1000 m is not searched at once: 29 s later nothing has started.
		idle(29000);
		assertNull(shadowOf(app()).peekNextStartedActivity());
		// searchResult moves the clock past the timer; the search that runs carries precision
		// 1000, the coarse fix, and a toast warns about the weak location.
		Intent i = searchResult();
		assertEquals(1000, i.getIntExtra("MY_PRECISION", -1));
		assertEquals(a.getString(R.string.location_strength), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nameSearchNeedsTextAndOpensTheList() throws Exception {
		NearMeActivity a = Robolectric.buildActivity(NearMeActivity.class).setup().get();
		a.ibSearch.performClick();
		ShadowDialog search = shadowOf(ShadowDialog.getLatestDialog());
		((EditText) dialogView(R.id.editTextSearchText)).setText("  ");
		dialogView(R.id.buttonSearchOk).performClick();
		assertEquals(a.getString(R.string.enter_a_search_text), ShadowToast.getTextOfLatestToast());
		assertFalse(search.hasBeenDismissed());

		EditText text = (EditText) dialogView(R.id.editTextSearchText);
		// The name text keeps its case in SEARCH_TYPE and finds Gamma Bank.
		text.setText("BANK");
		dialogView(R.id.buttonSearchOk).performClick();
		assertTrue(search.hasBeenDismissed());
		Intent i = searchResult();
		assertEquals(NearMeListActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("NAME_SEARCH", false));
		assertEquals("BANK", i.getStringExtra("SEARCH_TYPE"));
		assertTrue(i.getStringExtra("PLACES_JSON_STRING").contains("Gamma Bank"));
	}

	@Test
	public void noLocationProviderShowsItsAlert() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Disables every provider Robolectric's LocationManager knows here.
		for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER})
			shadowOf(lm).setProviderEnabled(p, false);
		NearMeActivity a = Robolectric.buildActivity(NearMeActivity.class).setup().get();
		categoryButton(a, "Bank").performClick();
		assertEquals(a.getString(R.string.no_loc_providers_enabled), alertMessage());
	}

	@Test
	public void noFixBeforeTheTimerEndsShowsItsAlert() throws Exception {
		NearMeActivity a = Robolectric.buildActivity(NearMeActivity.class).setup().get();
		categoryButton(a, "Bank").performClick();
		// With no fix in 30 s, the GPS error alert is shown.
		idle(30000);
		assertEquals(a.getString(R.string.error_in_getting_gps_pos), alertMessage());
	}

	@Test
	public void rejectedOrFailedRequestShowsTheSearchAgainAlert() throws Exception {
		NearMeActivity a = Robolectric.buildActivity(NearMeActivity.class).setup().get();
		categoryButton(a, "Bank").performClick();
		fix(95, LNG, 10); // the service answers INVALID_REQUEST
		await(() -> alertMessage() != null);
		assertEquals(a.getString(R.string.unexp_error_try_search_again), alertMessage());
		// No progress dialog may still be showing next to the error.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));

		// Nothing normally listens on port 1 of the loopback address, so the request fails instead
		// of getting an answer.
		System.setProperty("nearme.places.origin", "http://127.0.0.1:1");
		NearMeLocator nl = new NearMeLocator(a);
		nl.setNearMeLocationListener(a);
		nl.SearchPlaces("bank", false, 1, false);
		// Old alerts are cleared so that await waits for a new one.
		ShadowAlertDialog.reset();
		fix(LAT, LNG, 10);
		await(() -> alertMessage() != null);
		assertEquals(a.getString(R.string.unexp_error_try_search_again), alertMessage());
		assertNull(shadowOf(app()).peekNextStartedActivity());
	}
}
