package com.fenneLin.views;

import android.view.View;
import android.widget.Adapter;

/**
 * The adapter views of this package (MyGallery) as their item click listeners see them.
 */
public interface MyAdapterView<T extends Adapter>
{
	public interface OnItemClickListener
	{
		void onItemClick(MyAdapterView<?> parent, View view, int position, long id);
	}
}
