package com.fenneLin.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The rows of a CommonAdapter: the instance given to the adapter holds the context and the list,
 * InitViewHoler makes one holder per row view, SetViewHolerValues shows one item in it.
 */
public abstract class ViewHolderModel {
	protected Context iContext;
	public List list;

	public ViewHolderModel(Context context, List list) {
		this.iContext = context;
		this.list = list;
	}

	public abstract ViewHolderModel InitViewHoler(View convertView, int pos);

	public abstract void SetViewHolerValues(int pos, Object data);
}
