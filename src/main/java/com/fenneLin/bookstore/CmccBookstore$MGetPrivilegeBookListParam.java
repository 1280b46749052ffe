/*
 * Same path as the other book lists, with one static offset starting at 0.
 */
package com.fenneLin.bookstore;

public class CmccBookstore$MGetPrivilegeBookListParam {
		public final static String KRequestUrl = "/client_books/get_rec?";
		public static int iBeginOffset = 0;
}
