/*
 * Two request paths that share one static offset, so every user reads and advances the same value;
 * Reset sets it back to 0.
 */
package com.fenneLin.bookstore;

public class CmccBookstore$MGetGeneralBookListParam {
		public static final String KRequestUrlRankingBooks = "/client_books/get_ranking?";
		public static final String KRequestUrlBoardBooks = "/books/get_album_detail?";
		public static int iBeginOffset = 0;
		public static void Reset(){
			iBeginOffset = 0;
		}
}
