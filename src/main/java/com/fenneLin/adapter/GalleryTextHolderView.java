package com.fenneLin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.R;

import java.util.List;

/**
 * Rows of a gallery of strings (the page picker's page numbers).
 */
public class GalleryTextHolderView extends ViewHolderModel
{
	private TextView iTextTv;

	public GalleryTextHolderView(Context aContext, List aList)
	{
		super(aContext, aList);
	}

	public ViewHolderModel InitViewHoler(View aConvertView, int aPos)
	{
		GalleryTextHolderView aHolder = new GalleryTextHolderView(iContext, list);
		aHolder.iTextTv = (TextView)aConvertView.findViewById(R.id.gallery_text_item);
		return aHolder;
	}

	public void SetViewHolerValues(int aPos, Object aData)
	{
		iTextTv.setText((String)aData);
	}
}
