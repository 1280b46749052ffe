/*
 * Static holders: host and path strings start empty, and three JSON objects start null.
 */
package com.fenneLin.bookstore;

import org.json.JSONObject;

public class JsonConfigStore {
    public static String host="";
    public static String path="";
    public static JSONObject settings=null;
    public static JSONObject config=null;
    public static JSONObject extra=null;
}
