/*
 * Pairs a request path ending in a query separator with a map of starting offsets that is created
 * empty for each instance.
 */
package com.fenneLin.bookstore;

import java.util.HashMap;
import java.util.Map;

public class YdxBookstore$MGetHotBookListParam {
	static final String KRequestUrl = "/publish_books/get_rec?";// 注意rec后有?，表示附加相关请求参数
	public Map iBeginOffsetMap;
	{
		iBeginOffsetMap = new HashMap();
	}
}
