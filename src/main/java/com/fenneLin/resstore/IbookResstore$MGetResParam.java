/*
 * Paging state for one category; a successful parse increments iPageIndex.
 */
package com.fenneLin.resstore;

public class IbookResstore$MGetResParam{
	public int iPageIndex;//页码
	static final String KRequestUrl = "/appres/queryResList.json";
	public IbookResstore$MGetResParam(){
		this.iPageIndex = 0;
	}

}
