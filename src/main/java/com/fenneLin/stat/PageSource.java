/*
 * Lets StatCacheDao fetch a page's PageNode; a null node means nothing is recorded.
 */
package com.fenneLin.stat;

public interface PageSource {
	PageNode getPageNode();
	String getPageName();
	long getPageId();
}
