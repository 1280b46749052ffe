/*
 * Hot-keyword path plus two static offsets shared across the process; Reset sets both slots back
 * to 0.
 */
package com.fenneLin.bookstore;

public class CmccBookstore$MGetHotKeywordsParam {
		public final static String KRequestUrl = "/client_books/hot_keyword?";
		public static int[] iBeginOffset = new int[2];
		public static void Reset(){
			iBeginOffset[0] = 0;
			iBeginOffset[1] = 0;
		}
}
