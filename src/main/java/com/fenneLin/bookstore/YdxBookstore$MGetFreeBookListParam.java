/*
 * Pairs a recommendation request path with a map of starting offsets that is created empty for
 * each instance.
 */
package com.fenneLin.bookstore;

import java.util.HashMap;
import java.util.Map;

public class YdxBookstore$MGetFreeBookListParam {
	static final String KRequestUrl = "/publish_books/get_rec?";
	public Map iBeginOffsetMap;
	{
		iBeginOffsetMap = new HashMap();
	}
}
