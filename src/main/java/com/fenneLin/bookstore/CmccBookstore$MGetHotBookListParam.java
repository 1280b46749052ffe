/*
 * Same request path as the general and free lists, with offsets kept in an untyped map that starts
 * empty.
 */
package com.fenneLin.bookstore;

import java.util.HashMap;
import java.util.Map;

public class CmccBookstore$MGetHotBookListParam {
		static final String KRequestUrl = "/client_books/get_rec?";	
		public Map iBeginOffsetMap = new HashMap();
}
