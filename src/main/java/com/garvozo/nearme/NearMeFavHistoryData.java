/*
 * Lazily created singleton over the app's private shared preferences, storing a favourites list
 * and a history list of strings under separate keys. Callers read a list, edit it in place with
 * AddToFront or Remove, then write it back with the matching Add method. It can be used only after
 * the application's onCreate, because the constructor reads NearMeApplication.getInstance().
 */
package com.garvozo.nearme;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class NearMeFavHistoryData
{
	private static NearMeFavHistoryData instance = null;
	private SharedPreferences sp = null;
	final String HISTORY_NAME = "HISTORY";
	final String FAV_NAME = "FAVS";
	private NearMeFavHistoryData()
	{
		sp = NearMeApplication.getInstance().getApplicationContext().getSharedPreferences("com.example.nearme", Context.MODE_PRIVATE);
	}		
	public static NearMeFavHistoryData getInstance()
	{
		if (instance==null)
		{
			instance = new NearMeFavHistoryData();
		}
		return instance;
	}	
	/**
	 * Moves or inserts data at index 0, e.g. [a, b, c] with b becomes [b, a, c]; only the first
	 * duplicate is removed.
	 */
	public void AddToFront(String data, List<String> dataList)
	{
		//Add new item to front or move back to front if already exists
		if (dataList.contains(data))
		{
			dataList.remove(data);
		}
		List<String> temp = new ArrayList<String>();
		temp.add(data);
		temp.addAll(dataList);
		dataList.clear();
		dataList.addAll(temp);
	}
	public void Remove(String data, List<String> dataList)
	{
		//Remove item
		dataList.remove(data);
	}
	// Entries are stored as one "~"-separated string
	private List<String>GetData(boolean history)
	{
		String name = FAV_NAME;
		if (history)
			name = HISTORY_NAME;
		List<String> data = new ArrayList<String>();
		if (sp!=null)
		{
			String dataStr = sp.getString(name, "");
			if (dataStr.length() > 0)
			{
				// An entry containing the separator reads back as two entries, and split drops
				// trailing empty entries.
				String[] arr = dataStr.split("~");
				for(int i=0; i < arr.length; i++)
				{
					data.add(arr[i]);
				}				
				return data;
			}
		}
		return data;
	}
	private void SaveData(List<String> data, boolean history)
	{
		String name = FAV_NAME;
		if (history)
			name = HISTORY_NAME;		
		String dataStr = "";
		// A null list leaves the stored value unchanged, while an empty list stores an empty
		// string, which reads back as an empty list.
		if (data != null)
		{
			int len = data.size();
			for (int i=0;i<len;i++)
			{
				dataStr += data.get(i);
				if (i<len-1)
					dataStr += "~";
			}
		
			SharedPreferences.Editor ed = sp.edit();
			ed.putString(name, dataStr);
			ed.commit();
		}

	}
	public List<String> GetHistoryData(){return GetData(true);}
	public void AddHistoryData(List<String> data)
	{
		SaveData(data, true);
	}
	
	public List<String> GetFavData(){return GetData(false);}
	public void AddFavData(List<String> data)
	{
		SaveData(data, false);
	}
}
