/*
 * Static paging offset for general book lists, which Reset sets back to zero.
 */
package com.fenneLin.bookstore;

public class YdxBookstore$MGetGeneralBookListParam {
	public static int iBeginOffset = 0;
	
	public static void Reset() {
		iBeginOffset = 0;
	}
}
