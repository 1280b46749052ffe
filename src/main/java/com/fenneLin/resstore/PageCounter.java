/*
 * Mutable zero-based page index, advanced by AppResStore after each parsed page.
 */
package com.fenneLin.resstore;

public class PageCounter
{
	public int pageIndex = 0;
	public PageCounter() {
	}
}
