package com.garvozo.nearme;

import java.util.Locale;

public class TextImg {
	public String text;
	public String imageName;
	public String buttonText;
	
	public TextImg(){}
	
	/**
	 * imageName is the text with spaces turned to underscores and lowercased (Locale.ROOT, as
	 * resource names are ASCII), for example "Gas Station" becomes "gas_station".
	 */
	public TextImg(String t, String i){
		text = t; 
		buttonText = t;
		imageName = i.replace(" ", "_").toLowerCase(Locale.ROOT);
	}
	
	public void setButtonText(String t){
		buttonText = t;
	}
}
