/*
 * Builds the home screen's category rows once, when the app process starts, and keeps them for the
 * activity to attach. parseRows turns each row detail into an inflated row layout with a header
 * button and a line of square image buttons sized by screen density. Every item button uses this
 * object as its click listener, and onClick forwards the button's tag to whichever NearMeActivity
 * has registered itself, if any.
 */
package com.garvozo.nearme;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class NearMeApplication extends Application implements View.OnClickListener
{
	/**
	 * Set at the end of onCreate, after parseRows; getInstance returns null before that point.
	 */
	private static NearMeApplication instance = null;
	private List<LinearLayout> linLayoutNearMeRows = new ArrayList<LinearLayout>();
	/**
	 * Square icon edge in pixels; 75 applies at density 1.0 or lower, and parseRows raises it for
	 * denser screens before any icon is scaled.
	 */
	int bitmap_size = 75;

	@Override
	public void onCreate()
	{
		super.onCreate();

		parseRows();
		
		instance = this;
	}

	public static NearMeApplication getInstance()
	{
		return instance;
	}
	NearMeActivity activityNearMeMain = null;
	public void setClickListener(NearMeActivity nm)
	{
		activityNearMeMain = nm;
	}
	public List<LinearLayout> getNearMeRowsLayout()
	{
		return linLayoutNearMeRows;
	}

    /**
     * Scales the image to a bitmap_size square without filtering; a null image gives null, and any
     * other image must be a BitmapDrawable or the cast throws.
     */
    private Drawable ResizeDrawble(Drawable image, float density)
    {
        BitmapDrawable drawable = null;
        if (image == null)
        {
        	drawable = null;
        }
        else
        {
        	Bitmap d = ((BitmapDrawable) image).getBitmap();
	        Bitmap bitmapOrig = Bitmap.createScaledBitmap(d, bitmap_size, bitmap_size, false);
	        drawable = new BitmapDrawable(getResources(), bitmapOrig);         
        }
        return drawable;
    }


	private void parseRows()
    {
		Context c = getApplicationContext();
		LayoutInflater inf = LayoutInflater.from(c);
		int buttonWidthHeight = 100, paddingDp = 3;
		float buttonFontSize = 11;
        float density = c.getResources().getDisplayMetrics().density;
		// At density 1.0 or lower the base sizes scale directly, e.g. 0.75 gives 75 px buttons and
		// font size 8.25 (the int result is truncated by the compound assignment); at higher
		// densities the fixed steps below replace both values.
		buttonWidthHeight *= density;buttonFontSize *= density;
		// Fixed sizes for higher screen densities
		if(density > 1.0 && density <= 1.5)
        {
			buttonWidthHeight=150;
			buttonFontSize = 12;
			bitmap_size = 100;
        }
		else if(density > 1.5 && density <= 2.0)
        {
			buttonWidthHeight=200;
			buttonFontSize = 12;
			bitmap_size = 120;
        } 
		else if(density > 2.0 && density <= 2.5)
        {
			buttonWidthHeight=250;
			buttonFontSize = 13;
			bitmap_size = 140;
        } 
        else if(density > 2.5)
        {
			buttonWidthHeight=300;
			buttonFontSize = 14;
			bitmap_size = 160;
        }

		// Truncated to whole pixels, e.g. density 1.5 gives a 4 px right margin between buttons.
		int paddingPixel = (int)(paddingDp*density);

		LinearLayout.LayoutParams bParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bParam.setMargins(0, 0, paddingPixel, 0);
		List<NearMeRowDetail> rds = NearMeRowsDetailsHolder.getDetails(c);
		int bColor = c.getResources().getColor(R.color.round_corner_button_text);
		for (NearMeRowDetail rd : rds)
		{
			LinearLayout rlayout = (LinearLayout)inf.inflate(R.layout.near_me_row, null);
			Button buttonHeader = (Button)rlayout.findViewById(R.id.buttonNearMeRowHeader);
			buttonHeader.setText(rd.headerText);
			// The header keeps headerId as its tag but gets no click listener here.
			buttonHeader.setTag(rd.headerId);
			LinearLayout layButton = (LinearLayout)rlayout.findViewById(R.id.linLayoutNearMeRowItem);
			for (TextImg ti : rd.textImg)
			{
				Button buttonRowItem = new Button(c);
				// This tag is what onClick hands to searchAndShowMap as the category to search.
				buttonRowItem.setTag(ti.text);
				buttonRowItem.setBackgroundResource(R.drawable.button_sel);
				buttonRowItem.setTextSize(buttonFontSize);
				buttonRowItem.setWidth(buttonWidthHeight);
				buttonRowItem.setHeight(buttonWidthHeight);
				buttonRowItem.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
				buttonRowItem.setText(ti.buttonText);
				buttonRowItem.setTextColor(bColor);
				Drawable bd = ResizeDrawble(NearMeRowsDetailsHolder.getImageResDrawble(ti.imageName, c), density);
				// Falls back to the generic app icon when the lookup returns no drawable.
				if (bd==null)
				{
					bd = ResizeDrawble(c.getResources().getDrawable(R.drawable.nearme), density);
				}
				buttonRowItem.setCompoundDrawablesWithIntrinsicBounds(null, bd, null, null);
				buttonRowItem.setOnClickListener(this);
				layButton.addView(buttonRowItem, bParam);				
			}
			linLayoutNearMeRows.add(rlayout);
		}
    }

	@Override
	public void onClick(View v)
	{
		// Null between one activity's onDestroy and the next onCreate, so taps in that window do
		// nothing.
		if (activityNearMeMain!=null)
		{
			activityNearMeMain.searchAndShowMap((String)v.getTag());
		}
	}

}
