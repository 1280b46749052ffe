package com.fenneLin.resstore;

/**
 * One font or theme of the resource store, as IbookResstore reads it from the list reply.
 */
public class ResMeta$MResInfo {
	public static final int STATE_INITED = 0;//已安装
	public int iId;
	public int iType;
	public int iDownCount;
	public String iDownUrl;
	public String iName;
	public long iSize;
	public String iOutDownUrl;
	public boolean iIsXhdpi;
	public String iAuthor;
	public String iThumb;
	public String iThumbWeb;
	public String iCreateTime;
	public int iThemeColor;
}
