package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.adapter.DataHolderView;
import com.fenneLin.adapter.SimpleBookNaviAdapter;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.bookstore.YdxBookstore;
import com.fenneLin.imageloader.CoverImageLoader;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.StringUtil;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.UnderlineTextView;

import java.util.List;

/**
 * A book's detail: the book in the extra "bookinfo" (GeneralUtil.BookInfo2Json) is shown at once,
 * then its detail from its store (3 the publisher, otherwise CMCC). The author opens the author's
 * books, 相关书单 the reading lists holding the book; below, the books its readers also read
 * (each opens its own detail).
 */
public class Ydx_BsBookDetail_v2 extends BookstoreCmccBase {
	private BookMeta.MBookSimpleInfo iBook;
	private ImageView iCoverIv;
	private TextView iNameTv;
	private UnderlineTextView iAuthorTv;
	private TextView iInfoTv;
	private AlignedTextView iIntroAtv;
	private ListView iRecommendLv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ydx_bsbookdetail_v2);
		initActivityEnd();
		iToolbarRightBtn.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.toolbar_text1)).setText("书籍详情");
		iCoverIv = (ImageView) findViewById(R.id.bookdetail_cover_iv);
		iNameTv = (TextView) findViewById(R.id.bookdetail_name_tv);
		iAuthorTv = (UnderlineTextView) findViewById(R.id.bookdetail_author_tv);
		iAuthorTv.SetUnderline(true);
		iAuthorTv.setOnClickListener(this);
		iInfoTv = (TextView) findViewById(R.id.bookdetail_info_tv);
		iIntroAtv = (AlignedTextView) findViewById(R.id.bookdetail_intro_atv);
		iBook = GeneralUtil.Json2BookInfo(getIntent().getStringExtra("bookinfo"));
		View aReadBtn = findViewById(R.id.bookdetail_read_btn);
		aReadBtn.setOnClickListener(this);
		// the reader takes the CMCC store's online chapters (OnlineContentsManager) only
		aReadBtn.setVisibility(iBook.iBookStore == 3 ? View.GONE : View.VISIBLE);
		findViewById(R.id.bookdetail_readinglist_btn).setOnClickListener(this);
		iRecommendLv = (ListView) findViewById(R.id.bookdetail_recommend_lv);
		ShowBook(iBook);
		if (iBook.iBookStore == 3)
			YdxBookstore.GetInstance().GetBookDetail(iBook.iId, this);
		else
			CmccBookstore.GetInstance().Json_GetBookDetail((int) iBook.iId, this);
		YdxBookstore.GetInstance().GetRecommendBooksForMe_v2(iBook.iId, iBook.iBookStore, iBook.iName, this);
	}

	private void ShowBook(BookMeta.MBookSimpleInfo aBook) {
		iNameTv.setText(aBook.iName);
		iAuthorTv.setText(aBook.iAuthor);
		iInfoTv.setText(String.format("分类：%s\n状态：%s\n章节：%d", aBook.iCategory, aBook.iStatus, aBook.iCharpterCount));
		iIntroAtv.setText(aBook.iIntro);
		iCoverIv.setTag(R.id.tag_ext_url, StringUtil.isNotBlank(aBook.iBigCover) ? aBook.iBigCover : aBook.iThumb);
		CoverImageLoader.getInstance().displayImage(iCoverIv, true);
	}

	@Override
	public boolean OnNewDataArrived(int aReqId, int aErrCode, Object aData, Object... aArrParam) {
		if (aReqId == YdxBookstore.KRequestId_GetRecommendBooksForMe_v2) {
			if (aErrCode == 0)
				iRecommendLv.setAdapter(new SimpleBookNaviAdapter(new DataHolderView(that, (List) aData)));
		} else if (aErrCode == 0 && aData instanceof BookMeta.MBookSimpleInfo)
			ShowBook((BookMeta.MBookSimpleInfo) aData);
		else
			Toast.makeText(that, "获取书籍详情失败", Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public boolean onViewClick(View v) {
		if (!super.onViewClick(v) && v == iAuthorTv) {
			Bundle aBundle = new Bundle();
			aBundle.putInt(Cmcc_BsGeneralBooksList.KBookOrgType, Cmcc_BsGeneralBooksList.KBookOrg_HotAuthor);
			aBundle.putString(Cmcc_BsGeneralBooksList.KBookExtraName, iAuthorTv.getText().toString());
			ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsGeneralBooksList.class, aBundle);
		} else if (v.getId() == R.id.bookdetail_read_btn) {
			Bundle aBundle = new Bundle();
			aBundle.putString("bookinfo", GeneralUtil.BookInfo2Json(iBook));
			ActivityStack.getActivityStack().SwitchActivity(TextReader.class, aBundle);
		} else if (v.getId() == R.id.bookdetail_readinglist_btn) {
			Bundle aBundle = new Bundle();
			aBundle.putLong("default_intent_key", iBook.iId);
			aBundle.putInt("default_intent_key2", iBook.iBookStore);
			aBundle.putString("default_intent_key3", iBook.iName);
			ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsReadingList.class, aBundle);
		}
		return true;
	}
}
