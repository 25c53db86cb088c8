/*
 * Holds one place: name, coordinates, address text, phone numbers, rating, links and opening
 * hours, with field names in lowercase snake_case. The constructor gives every nested object and
 * every string field except name a non-null default, so the display methods only have to check for
 * empty strings. getTitle builds a two-line plain-text label, and addressHtml and addressHtmlDist
 * build small HTML snippets. Both HTML methods prefer vicinity and fall back to formatted_address.
 */
package com.garvozo.nearme;

import java.util.ArrayList;
import java.util.List;

public class NearMePlace {
	/**
	 * Marked transient, so serialization skips it and a rebuilt instance starts with false.
	 */
	public transient boolean isDetailGot = false;
	
	/**
	 * name is deliberately left null, so callers must set it before addressHtml or
	 * addressHtmlDist, which call name.trim().
	 */
	public NearMePlace()
	{
		isDetailGot = false;
		geometry = new _geometry();
		opening_hours = new _opening_hours();
		vicinity = "";
		id = "";
		reference = "";
		formatted_address = "";
		formatted_phone_number = "";
		rating = -1;
		url = "";
		website = "";
		international_phone_number = "";
	}
	
	public String getTitle()
	{
		// Vicinity goes after a newline. With name "Cafe" and an empty vicinity the result is
		// "Cafe\n".
		return name + "\n" + (vicinity != null && vicinity.length() > 0 ? vicinity :"") ;
	}
	
	/**
	 * The open line appears only when open_now is true and openStr is non-null. infoStr is always
	 * appended, and a null infoStr shows as the text "null".
	 */
	public String addressHtml(String infoStr, String openStr)
	{
		String html = "<b>" + name.trim() + "</b><br/>";
		
	// prefer the vicinity, fall back to the formatted address
		if(vicinity != null && vicinity.length() > 0)
			html += "<small>" + vicinity + "</small>";
		else if(formatted_address != null && formatted_address.length() > 0)
			html += "<small>" + formatted_address + "</small>";
	
	// display open status when known
		if(opening_hours != null && opening_hours.open_now == true 
		 && openStr != null)
			html += "<br/><small><font color=green>" + openStr + "</font></small>";

		html += "<br/><small><u><font color=grey>" + infoStr + "</font></u></small>";
		
		return html;
	}


	public String addressHtmlDist(String distStr)
	{
		String html = "<b>" + name.trim() + "</b><br/>";
		
		// prefer the vicinity, fall back to the formatted address
			if(vicinity != null && vicinity.length() > 0)
				html += "<small>" + vicinity + "</small>";
			else if(formatted_address != null && formatted_address.length() > 0)
				html += "<small>" + formatted_address + "</small>";

			// The distance line is skipped for null or empty text, so the snippet may end right
			// after the address.
			if(distStr!=null && distStr.length() > 0)
				html += "<br/><small><font color=blue>" + distStr + "</font></small>";
		
		return html;
	}
		
	/**
	 * These are non-static inner classes, so each instance is bound to the NearMePlace that
	 * created it in the constructor.
	 */
	public class _geometry {
		public _location location;
	
		public _geometry() {
			location = new _location();
		} 
		
		public class _location{
			public double lat;
			public double lng;
		};
	};
	
	public class _opening_hours {
		/**
		 * Package-private and false until set; addressHtml reads it to decide on the green open
		 * text.
		 */
		boolean open_now;
		public List<NearMeLocator.open> openclose;
		public boolean isAlwaysOpen()
		{
			// Returns a constant false, whatever openclose holds.
			return false;
		}
		
		public _opening_hours() {
			openclose = new ArrayList<NearMeLocator.open>();
			open_now = false;
		} 		
	};
	
	public _geometry geometry;
	public String name;
	public String vicinity;
	public String id;
	public String reference;

	public _opening_hours opening_hours;
	public String formatted_address;
	public String formatted_phone_number;
	public double rating;

	public String url;
	public String website;
	public String international_phone_number;
	
}
