/*
 * Base class for the app's Robolectric tests. It starts one PlacesServer per JVM over generated
 * JSON and, before each test, resets the two singletons and the search maximum. Its helpers
 * advance the main looper, simulate GPS fixes, wait for background requests and read the latest
 * dialog. await advances looper time and also sleeps in real time, so work on other threads can
 * finish between its checks.
 */
package com.garvozo.nearme;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import placesstandin.PlacesServer;

/**
 * Runs the app under Robolectric against the Places stand-in, started once over generated places
 * around HERE: Alpha Cafe 500 m north, beta cafe 1300 m north, Gamma Bank 300 m east (open all
 * day, no phone), and 65 pharmacies 200 m south.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NearMeTestSupport {
	/**
	 * DEG_PER_M turns meters into degrees of latitude: 111194.93 m per degree equals a 6371 km
	 * sphere's circumference divided by 360, the same radius LatLngDistance uses.
	 */
	static final double LAT = 51.5, LNG = -0.12, DEG_PER_M = 1 / 111194.93;
	/**
	 * Static across test classes in one JVM, so the server starts only once; it is null until the
	 * first start.
	 */
	static String origin;

	@BeforeClass
	public static void startPlaces() throws Exception {
		if (origin != null)
			return;
		StringBuilder json = new StringBuilder("[")
				.append(place("alpha", "Alpha Cafe", "cafe", 500, 0, ", \"formatted_address\": \"1 High Street\", \"rating\": 4.5,"
						+ " \"formatted_phone_number\": \"020 7946 0001\", \"international_phone_number\": \"+44 20 7946 0001\","
						+ " \"website\": \"http://alpha.example.com\", \"opening_hours\": {\"periods\": ["
						+ "{\"open\": {\"day\": 2, \"time\": \"0900\"}, \"close\": {\"day\": 2, \"time\": \"1730\"}},"
						+ "{\"open\": {\"day\": 1, \"time\": \"0800\"}, \"close\": {\"day\": 1, \"time\": \"1700\"}}]}"))
				.append(",").append(place("beta", "beta cafe", "cafe", 1300, 0, ""))
				.append(",").append(place("gamma", "Gamma Bank", "bank", 0, 300,
						", \"opening_hours\": {\"periods\": [{\"open\": {\"day\": 0, \"time\": \"0000\"}}]}"));
		// Pharmacy i lies 200 m south and i meters east, so all 65 are distinct and within 1 km.
		for (int i = 0; i < 65; i++)
			json.append(",").append(place("ph" + i, "Pharmacy " + i, "pharmacy", -200, i, ""));
		File data = File.createTempFile("places", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), json.append("]").toString().getBytes("UTF-8"));
		// Port 0 is passed; start returns the origin that resetSingletons hands to the app.
		origin = new PlacesServer(data).start(0);
	}

	/**
	 * Builds one place result in the Places JSON shape. eastM is divided by cos(LAT) because a
	 * degree of longitude is shorter at 51.5°: 300 m east adds 300 × DEG_PER_M / 0.6225 ≈
	 * 0.00433°.
	 */
	static String place(String id, String name, String type, double northM, double eastM, String more) {
		return "{\"id\": \"" + id + "\", \"reference\": \"ref-" + id + "\", \"name\": \"" + name + "\", \"types\": [\"" + type
				+ "\"], \"vicinity\": \"" + name + " Road\", \"geometry\": {\"location\": {\"lat\": " + (LAT + northM * DEG_PER_M)
				+ ", \"lng\": " + (LNG + eastM * DEG_PER_M / Math.cos(Math.toRadians(LAT))) + "}}" + more + "}";
	}

	@Before
	public void resetSingletons() throws Exception {
		System.setProperty("nearme.places.origin", origin);
		for (Class<?> c : new Class<?>[] {NearMeSettings.class, NearMeFavHistoryData.class}) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// SEARCH_RADIUS_MAX is static, so a value set in one test would otherwise carry into the
		// next.
		NearMeActivity.SEARCH_RADIUS_MAX = NearMeActivity.SEARCH_RADIUS_MAX_KM;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle(long millis) {
		// Runs posted tasks and timers that fall due within that much virtual time on the main
		// looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the clock and the background requests run until done, for at most 60 s of app time. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 600 rounds of 100 ms, 60 s of looper time; on timeout it returns quietly and
		// leaves the caller's assertion to fail.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			idle(100);
			Thread.sleep(10);
		}
	}

	static void fix(double lat, double lng, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		// Delivers the fix through Robolectric's LocationManager; idle(0) then runs whatever the
		// listeners posted.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle(0);
	}

	/** Gives the fix at HERE and waits for the screen the search opens, or an alert. */
	static Intent searchResult() throws InterruptedException {
		fix(LAT, LNG, 10);
		// Stops at a started activity or an alert. getNextStartedActivity removes and returns the
		// activity, or null when only an alert came.
		await(() -> shadowOf(app()).peekNextStartedActivity() != null || alertMessage() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The message of the latest alert, progress dialogs left out. */
	static String alertMessage() {
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so it is filtered out to report only real alerts.
		return ad == null || ad instanceof ProgressDialog ? null : shadowOf(ad).getMessage().toString();
	}

	static View dialogView(int id) {
		// Searches only the most recently shown dialog, so the caller must open the dialog it
		// means first.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}
}
