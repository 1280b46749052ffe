package com.fenneLin.bookstore;

/**
 * 作者的书分页控制标志
 */
public class AuthorPaging {

	// 当前分页偏移量
	public static int offset = 0;
}
