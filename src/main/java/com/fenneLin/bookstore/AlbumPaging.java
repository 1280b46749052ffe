package com.fenneLin.bookstore;

/**
 * 推荐专辑分页控制标志
 */
public class AlbumPaging {

	// 当前分页偏移量
	public static int offset = 0;
}
