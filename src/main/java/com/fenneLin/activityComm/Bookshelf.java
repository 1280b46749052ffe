package com.fenneLin.activityComm;

import com.fenneLin.action.PreUpdateManager;
import com.fenneLin.action.PreUpdateManager$MPreUpateObserver;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.config.Config;
import com.fenneLin.config.Config$BookshelfItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The shelves as Config keeps them in book.db, and the observer that marks a shelf book as having
 * news when the chapter-count check reports more chapters than the shelf holds.
 */
public class Bookshelf implements PreUpdateManager$MPreUpateObserver
{
	private static Bookshelf sInstance;
	private List iBookshelfs = new ArrayList();
	public static Bookshelf getInstance()
	{
		if(sInstance==null)
			sInstance = new Bookshelf();
		return sInstance;
	}
	public Config$BookshelfItem GetBookshelfItemById(int aId)
	{
		Config.getAllBookshelfs(iBookshelfs);
		Config.getBookshelfAllData(iBookshelfs);
		for(int i=0;i<iBookshelfs.size();i++)
		{
			Config$BookshelfItem aItem = (Config$BookshelfItem)iBookshelfs.get(i);
			if(aItem.iId==aId)
				return aItem;
		}
		return null;
	}
	@Override
	public void OnUpdateNotify(int aTaskID,Object... aArgs)
	{
		if(aTaskID!=PreUpdateManager.KTASK_CHECKBOOKUPDATE||aArgs.length<1||!(aArgs[0] instanceof List))
			return;
		Config$BookshelfItem aItem = GetBookshelfItemById(Integer.MAX_VALUE);
		if(aItem==null) return;
		List aList = (List)aArgs[0];
		for(int j=0;j<aItem.iItems.size();j++)
		{
			Map aBook = (Map)aItem.iItems.get(j);
			int aOnlineType = (Integer)aBook.get("onlinetype");
			for(int i=0;i<aList.size();i++)
			{
				BookMeta.MBookSimpleInfo aInfo = (BookMeta.MBookSimpleInfo)aList.get(i);
				String aId = String.valueOf(aOnlineType==3?aInfo.iOrgId:aInfo.iId);
				if(aId.equals(aBook.get("bookid"))&&aInfo.iCharpterCount>(Integer)aBook.get("charptercount"))
				{
					aBook.put("havenew", true);
					Config.UpdateReadRecord(aBook, new String[]{"havenew"});
				}
			}
		}
	}
}
