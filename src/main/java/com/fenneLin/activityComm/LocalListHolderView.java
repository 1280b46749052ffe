/*
 * Binds book-board rows for the reading-list screen. The instance made in PrepareListView carries
 * the context and the board list. InitViewHoler styles a row view with skin drawables, colours and
 * padding, then returns a new holder that caches that row's child views. SetViewHolerValues fills
 * those cached views from one BookMeta.MCmccBoardInfo.
 */
package com.fenneLin.activityComm;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.fenneLin.R;
import com.fenneLin.adapter.ViewHolderModel;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.imageCache.ImageStore;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.DynamicTagLayout;

import java.util.List;

class LocalListHolderView extends ViewHolderModel {
	/**
	 * Kept so each row holder can be created for the same activity.
	 */
	private final Cmcc_BsReadingList outer;
	private AutoNightImageView iBookThumbIv;
	private TextView iBoardNameTv;
	private TextView iTotalTv;
	private DynamicTagLayout iTagDl;
	private AlignedTextView iBookIntroTv;
	private View iDivider;
	
	/**
	 * Row-holder constructor: it has no context or list, only the activity reference.
	 */
	public LocalListHolderView(Cmcc_BsReadingList cmcc_BsReadingList) {
		super(null, null);
		outer = cmcc_BsReadingList;
	}
	
	public LocalListHolderView(Cmcc_BsReadingList cmcc_BsReadingList,Context vContext, List vList) {
		super(vContext, vList);
		outer = cmcc_BsReadingList;
	}

	@Override
	public ViewHolderModel InitViewHoler(View vView, int vPos) {
		vView.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Bookrec_Segbg, false));
		int vPadding = GeneralUtil.dip2px(8);
		vView.setPadding(vPadding, vPadding, vPadding, vPadding);
		// The returned holder, not this one, owns the row's child views, and SetViewHolerValues is
		// later called on it.
		LocalListHolderView vHolder = new LocalListHolderView(outer);
		vHolder.iBookThumbIv = (AutoNightImageView)vView.findViewById(R.id.bookname_listitem_pic);
		vHolder.iBookThumbIv.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_BookThumbBg));
		vHolder.iBoardNameTv = (TextView)vView.findViewById(R.id.bookname_listitem_txt);
		vHolder.iBoardNameTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
		vHolder.iTotalTv = (TextView)vView.findViewById(R.id.bookname_listitem_total);
		vHolder.iTotalTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
		vHolder.iTagDl = (DynamicTagLayout) vView.findViewById(R.id.bookname_listitem_booktag);
		vHolder.iTagDl.SetTextColor(CommonResource.Instance().iSkinColors[3]);
		vHolder.iBookIntroTv = (AlignedTextView) vView.findViewById(R.id.bookname_listitem_bookinfo);
		vHolder.iBookIntroTv.setLineSpacing(GeneralUtil.dip2px(4));
		vHolder.iBookIntroTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		vHolder.iDivider = vView.findViewById(R.id.bookname_listitem_divider);
		vHolder.iDivider.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_ListDivider));
		return vHolder;
	}

	@Override
	public void SetViewHolerValues(int vPos, Object vObj) {
		BookMeta.MCmccBoardInfo cboard = (BookMeta.MCmccBoardInfo)vObj;
		// The first character of the board name is enlarged to 22 dip, so the name must hold at
		// least one character for the span range 0 to 1.
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(22, true);
		Spannable text = new SpannableString(cboard.iName);
		text.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		iBoardNameTv.setText(text);
		// For example, a count of 12 shows (共12本).
		iTotalTv.setText("(共" + cboard.iCount+ "本)");
		// This may be null when the board has no tag text.
		String[] vTags = Cmcc_BsReadingList.SplitStr2Tag(cboard.iTag);
		iTagDl.SetTags(vTags);
		iBookIntroTv.setText(cboard.iRecMsg);
		// The thumbnail value and the Wi-Fi flag set in Cmcc_BsReadingList.onCreate are attached
		// as view tags before ImageStore is asked to load the image.
		iBookThumbIv.setTag(R.id.listview, cboard.iThumb);
		iBookThumbIv.setTag(R.id.viewpaper,
				PluginUtilImpl.getInstance().iIsWifiNetwork);
		ImageStore.Instance().SetImageViewBitmap(iBookThumbIv, true);
	}

}
