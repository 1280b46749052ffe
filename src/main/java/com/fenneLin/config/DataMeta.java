/*
 * Groups plain data holders for online content: channels, book comments, topic sets, navigation
 * items, banners and channel weights. Each nested class only carries public fields, set directly
 * by callers or through constructors, and has no behavior.
 */
package com.fenneLin.config;

import java.io.Serializable;
import java.util.List;

public class DataMeta
{
	public static class ChannelItem implements Serializable
	{
		/**
		 * A fixed serialVersionUID keeps the stream class identity stable across recompiles;
		 * changing field types still breaks compatibility with earlier serialized forms.
		 */
		private static final long serialVersionUID = -6465237897027410019L;
		public int iGroupId;
	    /**
	     * 栏目对应ID
	     */
	    public int iId;
	    /**
	     * 栏目对应NAME
	     */
	    public String iName;
	    
	    public ChannelItem(){}
	    public ChannelItem(int iGroupId,int iId,String iName)
	    {
	    	this.iGroupId=iGroupId;
	    	this.iId=iId;
	    	this.iName=iName;
	    }
	}

	/**
	 * Only ChannelItem and this class implement Serializable; the other holders here cannot go
	 * through Java serialization.
	 */
	public static class MBookCommentItem implements Serializable
	{
		private static final long serialVersionUID = 8087396405286407550L;

		public int id;
		public long bid;
		public long userId;
		public String contents;
		public int hasNewReply;
		public int bookstore;
		public String bookName;
		public int categoryId;
		public String categoryName;
		public int useful;
		public int useless;
		public String coverUrl;
		public String bigCoverUrl;
		public long createTime;
		public String title;			//title of answer
		public int replyId;				//当前评论的回复id，-1表示没有，0表示是主楼
		public int replyCount;			//au:当前评论数,comm:该评论对应的评论数
		public String username;
		public float score;
		public String portrait;         //头像地址
	}

	public static class MBookTopicSet {

		public int iId;
		public String iName;
		/**
		 * The raw List leaves element types unchecked and stays null until assigned; iCurIndex
		 * starts at 0, the first entry.
		 */
		public List iNavilist;
		public int iCurIndex = 0;
	}

	public static class MNavItem
	{
		public int iId;
		public String iItemName;
		public int iResId;
		public boolean iChecked;
		public List iBookList = null;
		public int iParentType;
		public String iParentName;
		/**
		 * Only this constructor guarantees a non-null name; the others leave unset fields at 0,
		 * false or null, so iParentName is null unless the four-argument form is used.
		 */
		public MNavItem()
		{
			iItemName = "";
		}
		
		public MNavItem(int iId, String iName, int iParentType)
		{
			this.iId = iId;
			iItemName = iName;
			this.iParentType = iParentType;
		}
		// static icon
		public MNavItem(int iResId, String iItemName2)
		{
			this.iResId = iResId;
			iItemName = iItemName2;
		}
		
		public MNavItem(int iId, String iName, int iParentType,String iParentName)
		{
			this.iId = iId;
			iItemName = iName;
			this.iParentType = iParentType;
			this.iParentName=iParentName;
		}
	}

	public static class MRecBanner
	{
		public long iId;
		public long iOrgId;
		public int iSubType;
		public String iName;
		public String iRecWord;
		public String iBookCoverUrl;
		public String iBannerUrl;
		public int iAdType;
		public String iAdUrl;
		public int iBookStore;
		public String iRecDesc;
	}

	public static class MChannelInfo
	{
		public String iChannelId;
		public int iWeight;
	}
}
