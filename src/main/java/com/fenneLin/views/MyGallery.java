package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * Horizontal picker (the chapter list's page picker): the platform Gallery, reporting taps to a
 * MyAdapterView.OnItemClickListener.
 */
public class MyGallery extends Gallery implements MyAdapterView<SpinnerAdapter>
{
	public MyGallery(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
	}

	public void setOnItemClickListener(final MyAdapterView.OnItemClickListener aListener)
	{
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
				aListener.onItemClick(MyGallery.this, aView, aPosition, aId);
			}
		});
	}
}
