/*
 * Holds five integer slots, one per corner or centre spot of the reading info bar. The slots
 * default to 0 through 4. GetValue turns them into a JSON array string, and SetValue reads that
 * string back in.
 */
package com.fenneLin.config;

import org.json.JSONArray;

public class Config$ReadInfoConfig {
	public int iTopLeft;
	public int iTopRight;
	public int iBottomLeft;
	public int iBottomMiddle;
	public int iBottomRight;
	
	public static Config$ReadInfoConfig DefaultReadInfoSetting() {
		Config$ReadInfoConfig def = new Config$ReadInfoConfig();
		def.iTopLeft = 0;
		def.iTopRight = 1;
		def.iBottomLeft = 2;
		def.iBottomMiddle = 3;
		def.iBottomRight = 4;
		
		return def;
	}
	
	public String GetValue() {
		// For the defaults this yields "[0,1,2,3,4]", the form SetValue parses.
		return "["+iTopLeft+","+iTopRight+","+iBottomLeft+","+iBottomMiddle+","+iBottomRight+"]";
	}
	
	/**
	 * Bad JSON, fewer than five elements or a non-integer element throws, and every slot then
	 * resets to its default. Slots are read in order, so a late failure also overwrites the slots
	 * already parsed.
	 */
	public void SetValue(String value) {
		try {
			JSONArray pos = new JSONArray(value);
			iTopLeft = pos.getInt(0);
			iTopRight = pos.getInt(1);
			iBottomLeft = pos.getInt(2);
			iBottomMiddle = pos.getInt(3);
			iBottomRight = pos.getInt(4);
		} catch (Exception e) {
			iTopLeft = 0;
			iTopRight = 1;
			iBottomLeft = 2;
			iBottomMiddle = 3;
			iBottomRight = 4;
		}
	}
}
