/*
 * Built as a JUnit test so that NearMeActivity can be created under Robolectric outside a device.
 * It starts a PlacesServer over the JSON file and receives the origin URL back. That origin goes
 * into a system property before the activity is built. The title, the radius line and each
 * category row are then printed to standard output as bracketed texts.
 */
package com.garvozo.nearme;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import placesstandin.PlacesServer;

/**
 * The start: launches NearMeActivity under Robolectric, its host here, with the Places stand-in on
 * this machine, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class NearMeStart {
	@Test
	public void start() throws Exception {
		String origin = new PlacesServer(new File("stubs/places/places.json")).start(0);
		System.setProperty("nearme.places.origin", origin);
		NearMeActivity a = Robolectric.buildActivity(NearMeActivity.class).setup().get();
		System.out.println("Places stand-in: " + origin);
		System.out.println(a.getTitle());
		System.out.println(a.tvRadiusInfo.getText() + "   [settings] [search]");
		for (int r = 0; r < a.linLayoutNearMeButtons.getChildCount(); r++)
			System.out.println(texts(a.linLayoutNearMeButtons.getChildAt(r)));
	}

	/**
	 * Flattens a view tree depth-first into bracketed TextView texts in child order; Buttons
	 * qualify since they extend TextView, so a row prints as "[A - B] [item] ..." and a view that
	 * is neither gives "".
	 */
	private static String texts(View v) {
		if (v instanceof TextView)
			return "[" + ((TextView) v).getText() + "] ";
		StringBuilder sb = new StringBuilder();
		// The instanceof check in the loop condition ends the loop at once for a leaf that is not
		// a group, so no cast is attempted.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
