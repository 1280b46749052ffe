/*
 * Same request path as the free and hot lists; one general offset plus four separate zero-filled
 * offsets.
 */
package com.fenneLin.bookstore;

public class CmccBookstore$MGetBookListParam {
		static final String KRequestUrl = "/client_books/get_rec?";
		public int iGeneralBeginOffset = 0;
		public int[] iBeginOffset = new int[4];
}
