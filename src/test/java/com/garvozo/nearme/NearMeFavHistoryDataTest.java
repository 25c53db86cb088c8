/*
 * Checks that the list helpers of NearMeFavHistoryData edit the caller's list in place. It also
 * checks that history and favourites are saved apart and read back in order after the singleton is
 * rebuilt.
 */
package com.garvozo.nearme;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NearMeFavHistoryDataTest extends NearMeTestSupport {

	@Test
	public void historyAndFavouritesAreKeptApartAndReadBackInOrder() throws Exception {
		NearMeFavHistoryData data = NearMeFavHistoryData.getInstance();
		List<String> history = new ArrayList<String>(Arrays.asList("cafe", "bank", "bar"));
		// Moving an existing entry does not duplicate it: [cafe, bank, bar] becomes [bank, cafe,
		// bar], then [gym, bank, cafe, bar], then Remove leaves [gym, bank, cafe].
		data.AddToFront("bank", history);
		data.AddToFront("gym", history);
		data.Remove("bar", history);
		data.AddHistoryData(history);
		data.AddFavData(Arrays.asList("Alpha Cafe"));

		resetSingletons();
		assertEquals(Arrays.asList("gym", "bank", "cafe"), NearMeFavHistoryData.getInstance().GetHistoryData());
		assertEquals(Arrays.asList("Alpha Cafe"), NearMeFavHistoryData.getInstance().GetFavData());

		// Saving an empty list replaces the stored favourites.
		NearMeFavHistoryData.getInstance().AddFavData(new ArrayList<String>());
		assertEquals(0, NearMeFavHistoryData.getInstance().GetFavData().size());
	}
}
