/*
 * Relative paths, each ending in the same fixed query parameter, for search, chapter-list,
 * register, book-detail, logout and charge requests; only the chapter-list and charge paths are
 * visible outside the package.
 */
package com.fenneLin.bookstore;

public class CmccBookstore$MCmccRequestParam {
		final static String KRequestUrlSearch = "/r/p/SearchInterface.jsp?vt=9";
		public final static String KRequestUrlCharpterList = "/r/p/catalogdata.jsp?vt=9";
		final static String KRequestUrlRegister = "/sso/p/registerdata.jsp?vt=9";
		final static String KRequestUrlBookDetail = "/r/p/viewdata.jsp?vt=9";
		final static String KRequestUrlLogout = "/r/p/LogOutInterface.jsp?vt=9";
		public final static String KRequestUrlCharge = "/r/p/BuyTicketInterface.jsp?vt=9";
}
