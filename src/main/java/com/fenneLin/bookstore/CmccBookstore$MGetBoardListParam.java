/*
 * Board-list request path ending in '?', with a per-instance offset starting at 0.
 */
package com.fenneLin.bookstore;

public class CmccBookstore$MGetBoardListParam {
		public static final String KRequestUrl = "/books/get_album?";
		public int iBeginOffset = 0;
}
