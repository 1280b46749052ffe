/*
 * Three distinct integer codes, 1 to 3, each naming one search mode.
 */
package com.fenneLin.bookstore;

	//搜索类型：按书名、作者或关键字
public class CmccBookstore$MGetBookListBySearchParam {
		public static final int KSearchByBookName = 1;
		public static final int KSearchByBookAuthor = 2;
		public static final int KSearchByBookKeyword = 3;
}
