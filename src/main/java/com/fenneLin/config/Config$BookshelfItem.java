/*
 * A mutable record for one bookshelf: its id, name, visibility, sort index, items, and the views
 * that show them.
 */
package com.fenneLin.config;

import android.widget.ListView;

import com.fenneLin.views.ShelvesView;

import java.util.ArrayList;
import java.util.List;

public class Config$BookshelfItem {
public ShelvesView iShelvesView = null;
	public ListView iListView;
	public String iName = null;
	public int iId = 0;
	public boolean iVisible = true;
	public List iItems = new ArrayList();
	public int iIndex = 0;
}
