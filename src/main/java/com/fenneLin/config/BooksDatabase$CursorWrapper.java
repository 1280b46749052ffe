/*
 * Wraps an Android Cursor returned by the database's raw query. It passes navigation, counts and
 * typed getters straight through to the wrapped cursor. Its opt readers first test the column for
 * SQL NULL and return a fallback the caller supplies in that case. Callers must move the cursor
 * onto a row before reading, and must call close when finished so the underlying cursor is
 * released.
 */
package com.fenneLin.config;

import android.database.Cursor;

public final class BooksDatabase$CursorWrapper {
	 /**
	  * The cursor produced by BooksDatabase.query. It is never checked for null, so every method
	  * here throws if the wrapper was built with null.
	  */
	 private Cursor iCursor;
	    
	    public BooksDatabase$CursorWrapper(Cursor c)
	    {
	    	iCursor = c;
	    }
	    
	    public void close()
	    {
	    	iCursor.close();
	    }
	    
	    /**
	     * Returns -1 when the result set has no column with that name, so check the index before
	     * passing it to a getter.
	     */
	    public int getColumnIndex(String columnName) 
	    {
	    	return iCursor.getColumnIndex(columnName);
	    }
	    
	    public int getCount() {
	    	return iCursor.getCount();
	    }
	    
	    public double getDouble(int columnIndex) 
	    {		
			return iCursor.getDouble(columnIndex);
	    }
	    
	    public int getInt(int columnIndex) 
	    {
			return iCursor.getInt(columnIndex);
	    }
	    
	    public long getLong(int columnIndex) 
	    {
			return iCursor.getLong(columnIndex);
	    }
	    
	    /**
	     * Moves relative to the current row: move(-1) goes back one row. It returns false when the
	     * target lies outside the rows.
	     */
	    public boolean move(int offset) {
	    	return iCursor.move(offset);
	    }
	    
	    public boolean moveToFirst() 
	    {
			return iCursor.moveToFirst();
	    }

	    public boolean moveToLast() 
	    {
			return iCursor.moveToLast();
	    }
	    
	    public boolean moveToNext() 
	    {
			return iCursor.moveToNext();
	    }
	    
	    public boolean moveToPosition(int position) 
	    {
	    	return iCursor.moveToPosition(position);
	    }
	    
	    public boolean moveToPrevious() {
	    	return iCursor.moveToPrevious();
	    }
	    
	    /**
	     * The isNull check lets a NULL cell be told apart from a stored value. For example,
	     * optInt(i, -1) on a NULL cell returns -1 instead of a plain getter's result. The same
	     * pattern repeats for each opt reader below.
	     */
	    public byte[] optBlob(int columnIndex, byte[] fallback) 
	    {
	    	if(!iCursor.isNull(columnIndex)){
				return iCursor.getBlob(columnIndex);
			}else{
				return fallback;
			}
	    }
	    
	    public double optDouble(int columnIndex, double fallback) 
	    {
	    	if(!iCursor.isNull(columnIndex)){
				return iCursor.getDouble(columnIndex);
			}else{
				return fallback;
			}
	    }
	    
	    public float optFloat(int columnIndex, float fallback) 
	    {
	    	if(!iCursor.isNull(columnIndex)){
	    		return iCursor.getFloat(columnIndex);
			}else{
				return fallback;
			}
	    }
	    
	    public int optInt(int columnIndex, int fallback) 
	    {
	    	if(!iCursor.isNull(columnIndex)){
				return iCursor.getInt(columnIndex);
			}else{
				return fallback;
			}
	    }
	    
	    public long optLong(int columnIndex, long fallback) 
	    {
	    	if(!iCursor.isNull(columnIndex)){
				return iCursor.getLong(columnIndex);
			}else{
				return fallback;
			}
	    }
	    
	    public short optShort(int columnIndex, short fallback) 
	    {
	    	if(!iCursor.isNull(columnIndex)){
				return iCursor.getShort(columnIndex);
			}else{
				return fallback;
			}
	    }
	    
	    /**
	     * A NULL cell yields the fallback, which may itself be null. A non-NULL cell yields the
	     * cursor's string form of that value.
	     */
	    public String optString(int columnIndex, String fallback) 
	    {
	    	if(!iCursor.isNull(columnIndex)){
				return iCursor.getString(columnIndex);
			}else{
				return fallback;
			}
	    }
}
