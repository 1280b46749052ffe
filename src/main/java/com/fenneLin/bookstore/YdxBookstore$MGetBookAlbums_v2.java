/*
 * Process-wide paging offset for album requests: zeroed on refresh, then replaced by each album
 * reply's offset.
 */
package com.fenneLin.bookstore;

public class YdxBookstore$MGetBookAlbums_v2 {
	public static int iBeginOffset = 0;
}
