/*
 * Request path for navigation detail lists, plus a static paging offset that starts at zero.
 */
package com.fenneLin.bookstore;

public class YdxBookstore$MGetNavBookListParam {
	public static final String KRequestUrl = "/publish_books/get_choice_navigation_detail?";
	public static int iBeginOffset = 0;
}
