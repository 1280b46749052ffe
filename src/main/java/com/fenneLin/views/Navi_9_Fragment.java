/*
 * Shows a description text above an inner list of books that does not scroll, and opens a book
 * detail screen when a book is tapped. After inflation, InitView finds the two child views, sets
 * the click listener and applies the skin. SetNaviData then sets the description and either builds
 * the list adapter or swaps its data. The displayed list lives in the adapter's holder, and the
 * click handler reads that same list so positions match the rows. Colors and backgrounds come from
 * CommonResource and are reapplied by SetNaviData when its skin hash changes.
 */
package com.fenneLin.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenneLin.activity.R;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.adapter.CommonAdapter;
import com.fenneLin.adapter.ViewHolderModel;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.imageCache.ImageStore;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.PluginUtilImpl;

import java.util.List;

/**
 * v_navi_9
 * Description text above a list of books.
 */
public class Navi_9_Fragment extends MNaviFragmentAbstract implements AdapterView.OnItemClickListener,MNaviFragment
{
	private AlignedTextView iDescAtv;
	private InnerNotScrollListView iInnerListView;
	public Navi_9_Fragment(Context context)
	{
		super(context);
	}
	public Navi_9_Fragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public Navi_9_Fragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	/**
	 * Reuses an existing adapter by replacing its holder's list and notifying it, so only the
	 * first call builds a LocalListHolderView and a CommonAdapter with the v_navi_list_item row
	 * layout.
	 */
	private void DoLayoutBooks(List<MBookSimpleInfo> disBookInfo)
	{
		CommonAdapter adapter = (CommonAdapter) iInnerListView.getAdapter();
		if(adapter != null)
		{
			((LocalListHolderView)adapter.iHolder).list = disBookInfo;
			adapter.notifyDataSetChanged();
		}
		else
		{
			LocalListHolderView holder = new LocalListHolderView(this,getContext(), disBookInfo);
			adapter=new CommonAdapter(holder, R.layout.v_navi_list_item);
			iInnerListView.setAdapter(adapter);
		}
	}
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// InitView runs here because findViewById only finds the child views once inflation has
		// finished.
		InitView();		
	}
	@Override
	protected void InitView()
	{
		super.InitView();

		iDescAtv = (AlignedTextView) findViewById(R.id.v_navi_9_desc);

		iDescAtv.setBigCharCountAndSize(1, 12);

		iInnerListView = (InnerNotScrollListView) findViewById(R.id.v_navi_9_inner);
		iInnerListView.setOnItemClickListener(this);
		// Applies the skin at once so the views are styled before any data arrives.
		UpdateSkin();
	}
	@Override
	public void SetNaviData(String midtit,int bookorgtype,List tinfos,String descrip)
	{
		// A null or empty list leaves the panel unchanged, keeping the previous description and
		// books.
		if(null == tinfos)
			return;
		int infocount = tinfos.size();
		if(infocount <= 0)
			return;
		// Comparing against the last seen skin hash means repeated data updates under the same
		// skin skip restyling.
		if(CommonResource.iCurSkinHashValue != iLastSkinHashValue)
		{
			iLastSkinHashValue = CommonResource.iCurSkinHashValue;
			UpdateSkin();
		}
		iDescAtv.setText(descrip);
		DoLayoutBooks(tinfos);
	}
	@Override
	public void SetNaviType(int naviv_type)
	{
		super.SetNaviType(naviv_type);
	}
	@Override
	public void UpdateSkin()
	{
		// Styles the first child view with the segment background and 8dp of padding on every
		// side, converted to pixels.
		getChildAt(0).setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg,false));

		int bpadding = GeneralUtil.dip2px(8);

		getChildAt(0).setPadding(bpadding, bpadding, bpadding, bpadding);

		iDescAtv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iDescAtv.setBigCharTextColor(CommonResource.Instance().iSkinColors[2]);
	}
	/**
	 * The adapter-level instance carries the context and the book list, while InitViewHoler makes
	 * per-row instances that only hold the row's view references.
	 */
	class LocalListHolderView extends ViewHolderModel
	{
		private TextView iBookNameTv,iDescTv;
		private AutoNightImageView iCoverIv;
		final Navi_9_Fragment navi9;
		public LocalListHolderView(Navi_9_Fragment navi9)
		{
			// Per-row holders pass a null context and list because they only bind views.
			super(null,null);
			this.navi9 = navi9;
		}
		public LocalListHolderView(Navi_9_Fragment navi9,Context context, List<?> list)
		{
			super(context, list);
			this.navi9 = navi9;
		}
		@Override
		public ViewHolderModel InitViewHoler(View convertView, int pos)
		{
			// The row background and text colors are read from the current skin when the row
			// holder is created.
			convertView.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Listselector_With_Defbg, false));
			LocalListHolderView ret = new LocalListHolderView(navi9);
			ret.iBookNameTv = (TextView) convertView.findViewById(R.id.navi_list_book_name);
			ret.iBookNameTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
			ret.iDescTv = (TextView) convertView.findViewById(R.id.navi_list_book_desc);
			ret.iDescTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
			ret.iCoverIv = (AutoNightImageView) convertView.findViewById(R.id.navi_list_book_cover);
			return ret;
		}
		@Override
		public void SetViewHolerValues(int pos, Object extendObj)
		{
			MBookSimpleInfo info = (MBookSimpleInfo) extendObj;
			iBookNameTv.setText(info.iName);
			iDescTv.setText("作者："+info.iAuthor);
			iCoverIv.setTag(R.id.imagesrc, info.iThumb);	//小封面
			// The cover view gets the thumbnail source and the current Wi-Fi flag as tags before
			// it is handed to SetImageViewBitmap.
			iCoverIv.setTag(R.id.netstate, PluginUtilImpl.getInstance().iIsWifiNetwork);
			ImageStore.Instance().SetImageViewBitmap(iCoverIv, true);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) 
	{
		CommonAdapter adapter  = (CommonAdapter) iInnerListView.getAdapter();
		// Looks up the tapped book by position in the list the adapter displays, serializes it to
		// JSON under the key bookinfo, and switches to the book detail activity.
		MBookSimpleInfo info = ((List<MBookSimpleInfo>) (((LocalListHolderView)adapter.iHolder).list)).get(pos);
		Bundle bundle = new Bundle();
		bundle.putString("bookinfo", GeneralUtil.BookInfo2Json(info));
		ActivityStack.getActivityStack().SwitchActivity(Ydx_BsBookDetail_v2.class, bundle);
	}
}
