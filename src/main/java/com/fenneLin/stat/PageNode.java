/*
 * Holds one page visit for the stats cache. StatCacheDao.savePageClick stores the inserted row id
 * in rowId, and updatePageOutTime then targets that row.
 */
package com.fenneLin.stat;

public class PageNode {
	public long sessionId;
	public long originPageId;
	public String originPageName;
	public long pageId;
	public String pageName;
	public long contentId; // 内容页id
	public long linkerId; // 关联页id
	public int linkerType; // 关联页类型
	public long rowId;
	/**
	 * When false, both StatCacheDao writes skip this node.
	 */
	public boolean valid = true;
	
	public PageNode(long aSessionId, long aPageId, String aPageName, long aOriginPageId, String aOriginPageName) {
		sessionId = aSessionId;
		pageId = aPageId;
		pageName = aPageName;
		originPageId = aOriginPageId;
		originPageName = aOriginPageName;
	}
}
