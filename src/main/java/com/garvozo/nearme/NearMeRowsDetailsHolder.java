/*
 * Builds the fixed category lists for the picker and resolves drawables by resource name.
 * getDetails reads each label from localized string resources and returns seven groups with ids 0
 * to 6. Each group holds six TextImg entries. Because each entry's imageName comes from the same
 * localized string, the image name depends on the active translation. getImageResDrawble turns a
 * name into a drawable and returns null when the lookup fails.
 */
package com.garvozo.nearme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class NearMeRowsDetailsHolder {
	/**
	 * An instance field with value 8. The static getDetails does not read it and builds seven
	 * groups.
	 */
	int NEARME_HEADER_COUNT = 8;
	
	/**
	 * Builds a new list on every call. Each group's headerId equals its index in the list, and the
	 * order of entries here is their display order.
	 */
	public static  List<NearMeRowDetail> getDetails(Context c)
	{
		  List<NearMeRowDetail> nearMeRowDetails = new  ArrayList<NearMeRowDetail>();
		
		  NearMeRowDetail rd;
		  
		  rd = new NearMeRowDetail();
		  rd.headerId = 0;
		  rd.headerText = "A - B";
		  
		  // The same string is passed as text and image source, so TextImg lowercases it and swaps
		  // spaces for underscores to form imageName.
		  String s = c.getString(R.string.atm);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.bank);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.bar);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.bus_station);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.beauty_salon);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.airport);
		  rd.textImg.add(new TextImg(s, s ));
		  nearMeRowDetails.add(rd);
		  
		  rd = new NearMeRowDetail();
		  rd.headerId = 1;
		  rd.headerText = "C";
		  s = c.getString(R.string.cafe);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.car_rental);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.car_repair);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.car_wash);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.church);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.casino);
		  rd.textImg.add(new TextImg(s, s ));
		  nearMeRowDetails.add(rd);
		  
		  rd = new NearMeRowDetail();
		  rd.headerId = 2;
		  rd.headerText = "D - G";
		  s = c.getString(R.string.doctor);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.gas_station);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.grocery_or_supermarket);
		  // The grocery entry keeps the full category string for text and imageName. setButtonText
		  // swaps only the label for the shorter grocery string.
		  TextImg tm = new TextImg(s, s );
		  tm.setButtonText(c.getString(R.string.grocery));
		  rd.textImg.add(tm);
		  s = c.getString(R.string.florist);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.gym);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.embassy);
		  rd.textImg.add(new TextImg(s, s ));
		  
		  nearMeRowDetails.add(rd);
		  
		  rd = new NearMeRowDetail();
		  rd.headerId = 3;
		  rd.headerText = "H - L";
		  s = c.getString(R.string.hospital);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.laundry);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.liquor_store);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.library);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.lodging);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.hindu_temple);
		  rd.textImg.add(new TextImg(s, s ));
		  nearMeRowDetails.add(rd);
		  
		  rd = new NearMeRowDetail();
		  rd.headerId = 4;
		  rd.headerText = "M - N";
		  s = c.getString(R.string.meal_takeaway);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.movie_theater);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.night_club);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.museum);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.mosque);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.moving_company);
		  rd.textImg.add(new TextImg(s, s ));
		  nearMeRowDetails.add(rd);
		  
		  rd = new NearMeRowDetail();
		  rd.headerId = 5;
		  rd.headerText = "P - R";
		  s = c.getString(R.string.parking);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.pharmacy);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.restaurant);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.police);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.post_office);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.plumber);
		  rd.textImg.add(new TextImg(s, s ));
		  nearMeRowDetails.add(rd);
		  
		  rd = new NearMeRowDetail();
		  rd.headerId = 6;
		  rd.headerText = "S - Z";
		  // The group is added before its entries are filled. This works because the list holds a
		  // reference to the same object, so the later additions appear in it.
		  nearMeRowDetails.add(rd);
		  s = c.getString(R.string.school);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.shopping_mall);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.subway_station);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.taxi_stand);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.train_station);
		  rd.textImg.add(new TextImg(s, s ));
		  s = c.getString(R.string.synagogue);
		  rd.textImg.add(new TextImg(s, s ));		  
		    	  
		  // Seven groups of six entries each, so 42 entries in all.
		  return nearMeRowDetails;
	}
	
	
	
	/**
	 * getIdentifier returns 0 when no drawable has that name. getDrawable(0) then throws, which
	 * the catch turns into a null result, so callers must handle null.
	 */
	static public Drawable getImageResDrawble(String icon_name, Context context)
	{
		Drawable d;
		try{
			 int resId = context.getResources().getIdentifier(icon_name, "drawable", context.getPackageName());
			 
			 
			 d = context.getResources().getDrawable(resId);
		}
		catch(Exception e){
			d = null;
			e.printStackTrace();
		}
		return d;
	}
	
}
