package com.fenneLin.meta;

public class ClassMeta$MBookshelfSaveData{
	public String iFileName;//文件名字
	public int iFileFormatType;//文件格式/内容类型
	public int iOnlineType;//是否在线打开,1为在线
	public double iPercent;//最后打开时的阅读比例
	public int iCurrentChapter;//最后打开章节
	public String iMapSize;//书籍经度偏移
	public boolean iQuitSave;//闪退保存
	public boolean iForceSave;//是否为强制保存
	public int iBookshelfId;//书架中存储的Id
	public boolean iFromOpened;//来自最近打开
	/**
	 * Id -1 means no bookshelf id is assigned yet; online type 0 means not opened online.
	 */
	public ClassMeta$MBookshelfSaveData(){iBookshelfId = -1;iOnlineType = 0;}
}
