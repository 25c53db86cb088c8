package com.garvozo.nearme;

import java.util.ArrayList;
import java.util.List;

/* row details
 * 
 * Places to add or replace by header ID
 */

public class NearMeRowDetail {
	
	public	List<TextImg> textImg;
	public int headerId;
	public String headerText;
	public NearMeRowDetail()
	{
		textImg = new ArrayList<TextImg>();
	}
}
