/*
 * Carries the background flag and page number of a chapter list request, so the reply parser can
 * number the chapters and pass the flag on.
 */
package com.fenneLin.bookstore;

class YdxBookstore$MRequestCharpterListExtData{
	final YdxBookstore iBookstore;
	boolean iBackground;
	int iPageId;
	YdxBookstore$MRequestCharpterListExtData(YdxBookstore bookstore, boolean background, int pageId){
		iBookstore = bookstore;
		iBackground = background;
		iPageId = pageId;
	}
}
