/*
 * Static search paging offset, zeroed on refresh and overwritten by each search reply's offset.
 */
package com.fenneLin.bookstore;

public class YdxBookstore$MSearchBookList {
	public static int iBeginOffset = 0;
}
