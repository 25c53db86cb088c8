/*
 * Drives NearMeMapActivity through the map object in its gmap field. The tests query that object
 * for markers, polylines, camera bounds and the info window. They cover marker order and snippets,
 * the line to a selected place, navigation URIs from the info-window dialog, and refresh. They
 * also cover the switch to the list and the place-detail dialog with its opening times and dial
 * button. Most tests start from cafes(), a real category search within one mile, and build the map
 * with mapOf, which runs the looper 75 ms so markers are drawn before any assertion.
 */
package com.garvozo.nearme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class NearMeMapActivityTest extends NearMeTestSupport {

	static NearMeMapActivity mapOf(Intent i) {
		NearMeMapActivity a = Robolectric.buildActivity(NearMeMapActivity.class, i).setup().get();
		idle(75);
		return a;
	}

	/** A category search for cafes within a mile: Alpha Cafe and beta cafe. */
	static Intent cafes() throws Exception {
		// One mile is 1610 m, wide enough to reach beta cafe at 1300 m; the label "Cafe" is
		// searched as the type "cafe".
		NearMeSettings.getInstance().setRadius(1, true);
		NearMeActivity main = Robolectric.buildActivity(NearMeActivity.class).setup().get();
		main.searchAndShowMap("Cafe");
		return searchResult();
	}

	static String text(int id) {
		return ((TextView) dialogView(id)).getText().toString();
	}

	/**
	 * Opens a marker's info-window dialog and presses one travel button. It returns the data URI
	 * of the activity that was started, removing that activity from the started queue so the next
	 * call sees a fresh one.
	 */
	static String navigate(NearMeMapActivity a, Marker m, int button) {
		a.gmap.clickInfoWindow(m);
		dialogView(button).performClick();
		return shadowOf(app()).getNextStartedActivity().getDataString();
	}

	@Test
	public void mapShowsEveryPlaceAndYouAndNavigatesFromTheInfoWindow() throws Exception {
		NearMeMapActivity a = mapOf(cafes());
		List<Marker> markers = a.gmap.getMarkers();
		// The two cafes come first, then one marker for your position.
		assertEquals(3, markers.size());
		assertEquals("Alpha Cafe", markers.get(0).getTitle());
		// Each snippet starts with the place's index and a dot, "0." for Alpha Cafe and "1." for
		// beta cafe, followed by the address HTML.
		assertEquals("0." + a.places.get(0).addressHtml("Navigate", "Open now"), markers.get(0).getSnippet());
		assertEquals("1.", markers.get(1).getSnippet().substring(0, 2));
		assertEquals("You are here", markers.get(2).getTitle());
		assertEquals(LAT + 500 * DEG_PER_M, markers.get(0).getPosition().latitude, 1e-9);
		// The bounds run from you at LAT to beta cafe, 1300 m north, the farthest marker.
		LatLngBounds b = a.gmap.getCameraBounds();
		assertEquals(LAT, b.southwest.latitude, 1e-9);
		assertEquals(LAT + 1300 * DEG_PER_M, b.northeast.latitude, 1e-9);
		assertEquals("NearMe 'cafe'", a.getTitle().toString());
		// No line is drawn when no place is selected.
		assertEquals(0, a.gmap.getPolylines().size());

		// Before a place is chosen the window reads "You are here" with no left icon; a place's
		// window has one.
		TextView you = (TextView) a.gmap.getInfoWindow().findViewById(R.id.textViewInfoText);
		assertEquals("You are here", you.getText().toString());
		assertNull(you.getCompoundDrawables()[0]);
		markers.get(0).showInfoWindow();
		TextView info = (TextView) a.gmap.getInfoWindow().findViewById(R.id.textViewInfoText);
		assertTrue(info.getText().toString().startsWith("Alpha Cafe\nAlpha Cafe Road"));
		assertNotNull(info.getCompoundDrawables()[0]);

		int dialogs = ShadowDialog.getShownDialogs().size();
		// Your own marker's info window opens no dialog.
		a.gmap.clickInfoWindow(markers.get(2));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		double lat = markers.get(0).getPosition().latitude, lng = markers.get(0).getPosition().longitude;
		// Car, walk and cycle use navigation URIs with modes d, w and b; the bus goes to the maps
		// URL with dirflg=r.
		assertEquals("google.navigation:q=" + lat + "," + lng + "&mode=d", navigate(a, markers.get(0), R.id.imageButtonCar));
		assertEquals("google.navigation:q=" + lat + "," + lng + "&mode=w", navigate(a, markers.get(0), R.id.imageButtonWalk));
		assertEquals("google.navigation:q=" + lat + "," + lng + "&mode=b", navigate(a, markers.get(0), R.id.imageButtonCycle));
		assertEquals("http://maps.google.com/maps?daddr=" + lat + "," + lng + "&dirflg=r", navigate(a, markers.get(0), R.id.imageButtonBus));
	}

	@Test
	public void selectedPlaceGetsTheLineRefreshRedrawsAndTheTableOpensTheList() throws Exception {
		// Selecting beta by id gives it the spos icon and the others pos, and draws one line whose
		// first point is beta at 1300 m north.
		Intent i = cafes().putExtra("SELECTED_PLACE_ID", "beta");
		NearMeMapActivity a = mapOf(i);
		assertEquals(R.drawable.spos, a.gmap.getMarkers().get(1).getIcon().resourceId);
		assertEquals(R.drawable.pos, a.gmap.getMarkers().get(0).getIcon().resourceId);
		assertEquals(1, a.gmap.getPolylines().size());
		assertEquals(LAT + 1300 * DEG_PER_M, a.gmap.getPolylines().get(0).getPoints().get(0).latitude, 1e-9);

		// With 1 km and a new fix 100 m north, Alpha Cafe is 400 m away and stays in range while
		// beta at 1200 m drops out, which leaves two markers.
		NearMeSettings.getInstance().setRadius(1, false);
		a.imMapRefresh.performClick();
		fix(LAT + 100 * DEG_PER_M, LNG, 10);
		// Waits until the activity has taken the new position.
		await(() -> a.myLat != LAT);
		assertEquals(2, a.gmap.getMarkers().size());
		assertEquals(LAT + 100 * DEG_PER_M, a.gmap.getMarkers().get(1).getPosition().latitude, 1e-9);

		// The table button opens the list with the search type and the current position, and that
		// list holds only Alpha Cafe.
		a.imTableView.performClick();
		Intent list = shadowOf(app()).getNextStartedActivity();
		assertEquals(NearMeListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("cafe", list.getStringExtra("SEARCH_TYPE"));
		assertEquals(LAT + 100 * DEG_PER_M, list.getDoubleExtra("MY_LAT", 0), 1e-9);
		NearMeListActivity l = Robolectric.buildActivity(NearMeListActivity.class, list).setup().get();
		assertEquals(1, l.places.size());
		assertEquals("Alpha Cafe", l.places.get(0).name);

		// A map that failed to load (getMap gave null) takes a refresh without an error.
		a.gmap = null;
		a.imMapRefresh.performClick();
		fix(LAT + 200 * DEG_PER_M, LNG, 10);
		await(() -> a.myLat != LAT + 100 * DEG_PER_M);
		assertEquals(LAT + 200 * DEG_PER_M, a.myLat, 1e-9);
		// The refresh without a map still moves myLat and raises no alert.
		assertNull(alertMessage());
	}

	@Test
	public void noPlacesShowsTheAlert() {
		// listIntent's extras, with no places, are sent to the map activity instead.
		mapOf(NearMeListActivityTest.listIntent("{\"status\": \"ZERO_RESULTS\", \"results\": []}", "cafe")
				.setClass(app(), NearMeMapActivity.class));
		assertTrue(alertMessage().startsWith("Sorry, no 'cafe' places"));
	}

	@Test
	public void extraFetchesDetailsOnceAndDialsThePlace() throws Exception {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		NearMeMapActivity a = mapOf(cafes());
		a.gmap.clickInfoWindow(a.gmap.getMarkers().get(0));
		dialogView(R.id.buttonShowExtra).performClick();
		// A progress dialog covers the detail request; await then waits for the detail dialog's
		// address view.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.TextViewAddress) != null);
		assertEquals(View.GONE, dialogView(R.id.buttonShowExtra).getVisibility());
		assertEquals("1 High Street", text(R.id.TextViewAddress));
		assertEquals("4.5", text(R.id.textViewRating));
		assertEquals("http://alpha.example.com", text(R.id.textViewWebsite));
		assertEquals("020 7946 0001", text(R.id.textViewPhone));
		// Alpha's periods are listed day 2 first, then day 1. The rows are still filled by day
		// number: day 1 shows 08:00 to 17:00 and day 2 closes at 17:30. Day 0, which has no
		// period, stays empty.
		assertEquals("08:00", text(R.id.textView1Open));
		assertEquals("17:00", text(R.id.textView1Close));
		assertEquals("17:30", text(R.id.textView2Close));
		assertEquals("", text(R.id.textView0Open));
		dialogView(R.id.imageButtonPhoneDial).performClick();
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI uses the international number with its spaces removed and "+"
		// percent-encoded.
		assertEquals("tel:%2B442079460001", dial.getDataString());

		a.gmap.clickInfoWindow(a.gmap.getMarkers().get(0));
		dialogView(R.id.buttonShowExtra).performClick();
		// The second opening shows the address without any wait, so the detail is not fetched
		// again.
		assertEquals("1 High Street", text(R.id.TextViewAddress));
	}

	@Test
	public void failedDetailFetchShowsTheDetailError() throws Exception {
		Intent i = cafes();
		// Rewriting alpha's reference to one that no generated place has makes the detail fetch
		// fail.
		i.putExtra("PLACES_JSON_STRING", i.getStringExtra("PLACES_JSON_STRING").replace("ref-alpha", "ref-missing"));
		NearMeMapActivity a = mapOf(i);
		a.gmap.clickInfoWindow(a.gmap.getMarkers().get(0));
		dialogView(R.id.buttonShowExtra).performClick();
		await(() -> alertMessage() != null);
		assertEquals(a.getString(R.string.error_place_detail), alertMessage());
		assertNull(a.lastPlaceDetail);
	}

	@Test
	public void openingTimesShowOpenAllDayOrContact() throws Exception {
		NearMeMapActivity a = mapOf(cafes());
		// Sets which place the detail belongs to, then feeds the JSON straight in with no request.
		a.lastPlaceIndex = 1;
		// One period opening day 0 at 0000 with no close reads as open all day. With no phone or
		// rating their rows are hidden, and the address falls back to the vicinity.
		a.OnPlaceDetailReceived("{\"status\": \"OK\", \"result\": {\"name\": \"beta cafe\", \"geometry\": {\"location\": {\"lat\": 1, \"lng\": 2}},"
				+ " \"opening_hours\": {\"periods\": [{\"open\": {\"day\": 0, \"time\": \"0000\"}}]}}}");
		assertEquals("Opening times: open all day", text(R.id.textViewOpTimes));
		assertEquals(View.GONE, dialogView(R.id.incOpTimes).getVisibility());
		assertEquals(View.GONE, dialogView(R.id.linLayoutPhone).getVisibility());
		assertEquals(View.GONE, dialogView(R.id.linLayoutRating).getVisibility());
		assertEquals("beta cafe Road", text(R.id.TextViewAddress));

		// With no opening_hours at all, the dialog asks the user to contact the place.
		a.OnPlaceDetailReceived("{\"status\": \"OK\", \"result\": {\"name\": \"beta cafe\", \"geometry\": {\"location\": {\"lat\": 1, \"lng\": 2}}}}");
		assertEquals("Opening times: please contact the place", text(R.id.textViewOpTimes));
		assertEquals(View.GONE, dialogView(R.id.linLayoutOpTimes).getVisibility());
	}
}
