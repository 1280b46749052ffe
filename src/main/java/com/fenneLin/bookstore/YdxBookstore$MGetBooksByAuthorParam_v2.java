/*
 * Process-wide paging offset for author book lists: zeroed on refresh, then replaced by each
 * reply's offset.
 */
package com.fenneLin.bookstore;

public class YdxBookstore$MGetBooksByAuthorParam_v2{
	public static int iBeginOffset = 0;
}
