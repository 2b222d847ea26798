/*
 * Reads rows of the area table and maps each one to a City holding its cid, parentid and city
 * name. It can return all children of one parent id, or the single entry for one id.
 */
package com.garnetor.dbutils;

import android.database.Cursor;

import com.garnetor.entity.City;

import java.util.ArrayList;
import java.util.List;

public class CityCache {
	
	private DbHelper dbHelper = new DbHelper();

	public void addCity(final City city) {
	}


	public  List<City> getCityListByParentid(int parentid){
		
		List<City> poiDatas = new ArrayList<City>();
		
		// The parent id is compared as quoted text. When no row has this parentid, the result is
		// an empty list.
		Cursor c = dbHelper.RawQuery("select * from area  where parentid  = '" + parentid + "'",
				null);
		if(c.moveToFirst()){
			do
			{
				City data = new City();
				data.setCityid(c.getInt(c.getColumnIndex("cid")));
				data.setPraentid(c.getInt(c.getColumnIndex("parentid")));
				data.setCityname(c.getString(c.getColumnIndex("city")));
			poiDatas.add(data);
			}while(c.moveToNext());
		}

		
		if(c!=null)
			c.close();
		
		return poiDatas;
	}
	
	public  City getCityinfo(int cityId){
		City data = null;
		
		Cursor c = dbHelper.RawQuery("select * from area  where cid = '" + cityId + "'",
				null);
		// The loop overwrites data on each row, so if several rows share the cid, the last one
		// wins. The method returns null when no row matches.
		if(c.moveToFirst()){
			do
			{
				data = new City();
				data.setCityid(c.getInt(c.getColumnIndex("cid")));
				data.setPraentid(c.getInt(c.getColumnIndex("parentid")));
				data.setCityname(c.getString(c.getColumnIndex("city")));
			}while(c.moveToNext());
		}

		
		if(c!=null)
		c.close();
		
		return data;
	}



}
