/*
 * Checks the main screen of NearMeActivity under Robolectric: the category grid, radius line, tip
 * dialog and ad view. It also covers how the settings dialog's radius and unit carry over to the
 * next launch, and how the SIM country picks the default unit until one is saved.
 * NearMeTestSupport resets the singletons before each test. Where a later launch must see saved
 * state, the test calls resetSingletons itself so the next getInstance builds new objects from
 * what was stored.
 */
package com.garvozo.nearme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class NearMeActivityTest extends NearMeTestSupport {

	@Test
	public void launchShowsCategoryRowsRadiusAdAndTipOnce() {
		ActivityController<NearMeActivity> c = Robolectric.buildActivity(NearMeActivity.class).setup();
		NearMeActivity a = c.get();
		// Seven rows, each a header button over six item buttons; index 1 of getCompoundDrawables
		// is the top drawable, so every item must carry an icon above its text.
		assertEquals(7, a.linLayoutNearMeButtons.getChildCount());
		String[] headers = {"A - B", "C", "D - G", "H - L", "M - N", "P - R", "S - Z"};
		for (int r = 0; r < 7; r++) {
			LinearLayout row = (LinearLayout) a.linLayoutNearMeButtons.getChildAt(r);
			assertEquals(headers[r], ((Button) row.findViewById(R.id.buttonNearMeRowHeader)).getText().toString());
			LinearLayout items = (LinearLayout) row.findViewById(R.id.linLayoutNearMeRowItem);
			assertEquals(6, items.getChildCount());
			for (int i = 0; i < 6; i++) {
				Button b = (Button) items.getChildAt(i);
				assertFalse(b.getText().toString().isEmpty());
				assertNotNull(b.getCompoundDrawables()[1]);
			}
		}
		// Row 2 is "D - G" and its third item must be Grocery, fixing the order of labels inside a
		// row.
		assertEquals("Grocery", ((Button) ((LinearLayout) a.linLayoutNearMeButtons.getChildAt(2)
				.findViewById(R.id.linLayoutNearMeRowItem)).getChildAt(2)).getText().toString());
		assertEquals("Search radius: 1 km", a.tvRadiusInfo.getText().toString());
		// The first launch shows the tip dialog, recognised by its close button.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.imageButtonTipClose));

		LinearLayout ad = (LinearLayout) a.findViewById(R.id.linLayoutAdView);
		// The ad view is only counted after the main looper has run 20 ms forward.
		idle(20);
		assertEquals(1, ad.getChildCount());

		c.destroy();
		// Counts dialogs after the first activity is destroyed; the second launch must add none,
		// so the tip is not shown again.
		int dialogs = ShadowDialog.getShownDialogs().size();
		NearMeActivity again = Robolectric.buildActivity(NearMeActivity.class).setup().get();
		assertEquals(7, again.linLayoutNearMeButtons.getChildCount());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void settingsDialogSavesRadiusAndUnitForTheNextLaunch() throws Exception {
		ActivityController<NearMeActivity> c = Robolectric.buildActivity(NearMeActivity.class).setup();
		NearMeActivity a = c.get();
		a.tvRadiusInfo.performClick();
		SeekBar bar = (SeekBar) dialogView(R.id.seekBarSettingRadius);
		// In km the bar runs 0..9 with a maximum label of 10; the values expected below fit radius
		// = progress + 1.
		assertEquals(9, bar.getMax());
		bar.setProgress(8);
		assertEquals("10", ((TextView) dialogView(R.id.textViewSettingRadiusMax)).getText().toString());
		((ToggleButton) dialogView(R.id.toggleButtonRadiusUnits)).setChecked(true);
		assertEquals(5, bar.getMax());
		assertEquals("Search radius: 6 miles", ((TextView) dialogView(R.id.textViewSettingRadius)).getText().toString());
		dialogView(R.id.imageButtonSettingsClose).performClick();
		// Runs anything the close posted before the main screen's radius text is read.
		idle(0);
		assertEquals("Search radius: 6 miles", a.tvRadiusInfo.getText().toString());

		c.destroy();
		// Drops the in-memory settings so the next launch can only show 6 miles if it was saved.
		resetSingletons();
		NearMeActivity next = Robolectric.buildActivity(NearMeActivity.class).setup().get();
		assertEquals("Search radius: 6 miles", next.tvRadiusInfo.getText().toString());
		next.ibShowSettings.performClick();
		// The reopened dialog still has the miles maximum of 5, so the unit was saved along with
		// the value.
		assertEquals(5, ((SeekBar) dialogView(R.id.seekBarSettingRadius)).getMax());
	}

	@Test
	public void simCountryPicksMilesOnlyUntilAUnitIsSaved() throws Exception {
		// With no unit saved, a "gb" SIM makes the default unit miles.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
		assertTrue(NearMeSettings.getInstance().radiusInMiles());
		// Saving 3 km overrides the SIM country once the settings are rebuilt.
		NearMeSettings.getInstance().setRadius(3, false);
		resetSingletons();
		assertFalse(NearMeSettings.getInstance().radiusInMiles());
		assertEquals(3, NearMeSettings.getInstance().getRadius());

		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
		// Clearing the preferences file removes the saved unit, so the SIM country decides again
		// and "de" gives km.
		app().getSharedPreferences("com.garvozo.nearme", Context.MODE_PRIVATE).edit().clear().commit();
		resetSingletons();
		assertFalse(NearMeSettings.getInstance().radiusInMiles());
	}
}
