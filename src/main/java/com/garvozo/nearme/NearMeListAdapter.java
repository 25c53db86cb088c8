/*
 * Feeds the place list: keeps places sorted by name without regard to case, and builds every row
 * in code as an icon, an HTML text block and a right arrow. One icon is chosen at construction and
 * used for every row: the app icon for name searches, otherwise the image for the search type,
 * scaled to 64 by 64 pixels. The row text comes from the place's addressHtmlDist, given an
 * approximate distance from the stored own position in miles or km as set in NearMeSettings.
 */
package com.garvozo.nearme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvozo.utils.LatLngDistance;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements Comparator so the adapter itself can be handed to Collections.sort as the sort order.
 */
public class NearMeListAdapter extends BaseAdapter implements Comparator<NearMePlace>{
     List<NearMePlace> places=null;
	 Drawable drawable=null;
	 Context context;
     String searchType;
     double myLat=0.0;
     double myLng=0.0;
     /**
      * Size in raw pixels, not dp, used for both width and height of the scaled icon.
      */
     final int BUTTON_DRAWBLE_WIDTH_HEIGHT=64; 
     boolean miles=false;
     /**
      * su is the unit label and approx is a format string filled with the distance number and su
      * in getDistance.
      */
     String su,approx;
     boolean nameSearch=true;
	 
     public NearMeListAdapter(Context context, List<NearMePlace>places, String searchType, double lat, double lng, boolean nameSearch) {
    	this.context=context;
    	this.places=places;	 
    	// Sorts the caller's list object itself, so the list the activity holds is reordered too.
    	Collections.sort(this.places, this);
    	this.searchType=searchType;
    	this.myLat=lat;
    	this.nameSearch=nameSearch;
    	this.myLng=lng;
    	if(nameSearch)
    	    this.drawable=ResizeDrawble(context.getResources().getDrawable(R.drawable.nearme));
      	else
      	{	
    	  // When no image exists for the type, ResizeDrawble returns null and the next line falls
    	  // back to the app icon.
    	  this.drawable=ResizeDrawble(NearMeRowsDetailsHolder.getImageResDrawble(searchType, context));		
		  if(drawable==null)
			this.drawable=ResizeDrawble(context.getResources().getDrawable(R.drawable.nearme));
      	}
    	  
    	miles=NearMeSettings.getInstance().radiusInMiles();
        su=context.getString(miles ? R.string.miles :   R.string.km);
    	approx=context.getString(R.string.approx_dist);    
	}
  
     
     /**
      * Unlike the constructor, this always uses the app icon, whatever the search kind;
      * notifyDataSetChanged makes the list redraw with the new data.
      */
     public void setData(List<NearMePlace>places, String searchType, double lat, double lng) {
     	this.places=places;	 
     	Collections.sort(this.places, this);
     	this.searchType=searchType;
     	this.myLat=lat;
     	this.myLng=lng;
     	this.drawable=ResizeDrawble(context.getResources().getDrawable(R.drawable.nearme));
     	notifyDataSetChanged();
     }
     
	public int getCount() {		 
		return places==null?0: places.size();
	}

	public Object getItem(int position) {
		return places==null? null: places.get(position);
	}

	/**
	 * The position doubles as the row id.
	 */
	public long getItemId(int itemId) {
		return itemId;
	}

	public int compare(NearMePlace lhs, NearMePlace rhs) { 
		// Names that differ only in case compare equal, and Collections.sort is stable, so such
		// places keep their incoming order.
		return lhs.name.compareToIgnoreCase(rhs.name);
	}
	
	private Drawable ResizeDrawble( Drawable image)
	{
		Drawable res=null;
		if(image!=null)
		{  
	     	      // Assumes a BitmapDrawable; scaling ignores aspect ratio, so a 128x64 image
	     	      // becomes 64x64, and false selects unfiltered scaling.
	     	      Bitmap bitmapOrig = Bitmap.createScaledBitmap(((BitmapDrawable)image).getBitmap(), BUTTON_DRAWBLE_WIDTH_HEIGHT, BUTTON_DRAWBLE_WIDTH_HEIGHT, false);
	              res=new BitmapDrawable(context.getResources(), bitmapOrig);		
		}
		return res;		
	}

	
    /**
     * Builds a new row on every call; convertView is never reused.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	 
          
        // Main layout.
        LinearLayout layout = new LinearLayout( context );
        layout.setBackgroundResource(R.drawable.list_sel);
        layout.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.FILL_PARENT,
        		AbsListView.LayoutParams.FILL_PARENT ) );
        layout.setClickable(false);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.HORIZONTAL); 
        // Converts dp to pixels, e.g. 3 dp at density 2.0 gives 6 px, and top and bottom get one
        // extra pixel.
        int padding=getPaddingDp(3);
        layout.setPadding(padding, padding+1, padding, padding+1);
        
        ImageView icon = new ImageView( context );        
        
        LinearLayout.LayoutParams ilp=new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        ilp.setMargins(1, 0, 5, 0);
        
        icon.setLayoutParams(ilp);
        icon.setFocusable(false); 
        layout.addView(icon);
 
        
        // Content layout.
        LinearLayout subLayout = new LinearLayout( context );
        // Weight 1.0 makes the text column take the width left between the icon and the arrow.
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        subLayout.setLayoutParams(lp);
        subLayout.setClickable(false);
        subLayout.setOrientation(LinearLayout.VERTICAL);
        padding=getPaddingDp(2);
        subLayout.setPadding(padding, padding, padding, padding);
        
     
       // Add Text for the  item.
        TextView tvPlaceInfo = new TextView( context );
        tvPlaceInfo.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.FILL_PARENT,
        		AbsListView.LayoutParams.WRAP_CONTENT ) );        
        subLayout.addView(tvPlaceInfo);
        layout.addView(subLayout);        
 
        ImageView rightarrow = new ImageView( context );
        LinearLayout.LayoutParams rlp=new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightarrow.setLayoutParams(rlp);
        rightarrow.setFocusable(false);        
        rightarrow.setBackgroundResource(R.drawable.right);
        layout.addView(rightarrow);
 
        
        // If filling the row throws, the row keeps its arrow but shows no icon and no text.
        if((places!=null) && (places.size()>0))
        {
        	try {
        		NearMePlace p=(NearMePlace) getItem(position); 
        		icon.setImageDrawable(drawable);
				// getDistance may return null, and that null is passed to addressHtmlDist
				// unchanged.
				String dist=getDistance(p.geometry.location.lat, p.geometry.location.lng);
				tvPlaceInfo.setText(Html.fromHtml(p.addressHtmlDist(dist)));
                
				} catch (Exception e) {
			}
        }
 
        return layout;
    }


	private int getPaddingDp(int padding) {		
		  return (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,padding,context.getResources().getDisplayMetrics());
	}

	private String getDistance(double lat, double lng) {		
		String dist=null;
		// A value of exactly 0.0 in either coordinate counts as no position, and null is returned.
		if((myLat!=0.0) && (myLng!=0.0))
		{
		    try {
		    	double meters=LatLngDistance.DistanceInMeters(lat, lng, myLat, myLng);
		    	// Converts with 1610 m per mile or 1000 m per km, e.g. 3220 m in miles gives 2.0.
		    	double distance=miles? meters/1610.00 : meters/1000.00; 
		        // Below 0.1 unit the method returns null, so very short distances are not shown.
		        if(distance>=0.1)
		        {
		    	   // Adds 20%, e.g. 2.0 becomes 2.4 and %.1f prints "2.4" using the default
		    	   // locale's decimal separator.
		    	   distance+=.2*distance;
		    	   dist=approx;
		           String distanceText=String.format("%.1f",distance);
		           dist=String.format(dist,  distanceText, su  );
		        }			
			} catch (Exception e) {
				dist=null;
			}
		}
		return dist;
	}
  
}
