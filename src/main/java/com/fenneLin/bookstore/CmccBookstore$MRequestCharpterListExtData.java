/*
 * Carries, alongside a chapter-list request, the owning CmccBookstore, a background flag and a
 * page id; only the bookstore reference is final.
 */
package com.fenneLin.bookstore;

class CmccBookstore$MRequestCharpterListExtData {
		final CmccBookstore bookstore;
		boolean iBackground;
		int iPageId;
		CmccBookstore$MRequestCharpterListExtData(CmccBookstore bookstore,boolean background,int pageid){
			this.bookstore = bookstore;
			iBackground = background;
			iPageId = pageid;
		}
}
