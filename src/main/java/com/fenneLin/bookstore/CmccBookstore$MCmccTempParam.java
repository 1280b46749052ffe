/*
 * Static JSON parameters for order, charge fee, login and register, plus the last ordered chapter
 * name and path, all shared across the process.
 */
package com.fenneLin.bookstore;

import org.json.JSONObject;

public class CmccBookstore$MCmccTempParam {
		public static JSONObject GOrderParam;
		public static JSONObject GChargeFeeParam;
		
		public static JSONObject GLoginParam;
		public static JSONObject GRegisterParam;
		
		public static String GLastOrderCharpterName = "";
		public static String GLastOrderCharpterUrl = "";
}
