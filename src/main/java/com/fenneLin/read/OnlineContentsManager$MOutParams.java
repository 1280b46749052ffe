/*
 * Bundles a book id, a chapter count and one extra value as the obj of Messages posted by
 * OnlineContentsManager.
 */
package com.fenneLin.read;

public class OnlineContentsManager$MOutParams
{
    public Object iBookId;
    public int iBookCharpterCount;
    public Object iExtParam;
    public OnlineContentsManager$MOutParams(Object id, int bookCharpterCount, Object extParam)
    {
    	iBookId = id;
    	iBookCharpterCount = bookCharpterCount;
    	iExtParam = extParam;
    }
}
