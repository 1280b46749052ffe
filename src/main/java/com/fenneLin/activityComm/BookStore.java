package com.fenneLin.activityComm;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.fenneLin.action.LogUploadAction;
import com.fenneLin.action.PreUpdateManager;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.netdata.MDataUpdateNotify;
import com.fenneLin.views.MNaviFragmentAbstract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bookstore home page, where the program starts: it loads the skin, the settings and the
 * online parameters, then shows one section (layout v_navi_N for style N) per item of the
 * server's recommend list (reply 412, with the book sets and banners the sections lay out).
 */
public class BookStore extends BaseActivity implements MDataUpdateNotify {
	/** category name of a book -> the name shown for it */
	public static Map<String, String> iBookCatNameMap = new HashMap<String, String>();
	private LinearLayout iSectionsLl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnlineParams.ParseParamsDelay(this, 0);
		OnlineParams.PrepareCmccParams(this, 1);
		// The background work of PreUpdateManager starts here.
		PreUpdateManager.UpdateOnlineParams(null);
		PreUpdateManager.UpdateForceRecBooks(null);
		PreUpdateManager.CheckBookUpdate(Bookshelf.getInstance());
		PreUpdateManager.CheckUpdate(null);
		LogUploadAction.UploadReadLog(false, LogUploadAction.UPLOAD_TASK_ALL);
		setContentView(R.layout.bookstore_main);
		iSectionsLl = (LinearLayout) findViewById(R.id.bookstore_sections_ll);
		CmccBookstore.GetInstance().GetSynthesizeRecommendCategoryAndBooks(-1, 0, true, 0, true, this);
	}

	public boolean OnNewDataArrived(int aReqId, int aErrCode, Object aData, Object... aArrParam) {
		if (aReqId != CmccBookstore.KRequestId_SynthesizeRecommendCategory || aErrCode != 0)
			return false;
		MNaviFragmentAbstract aTown = null;
		List aTownItems = new ArrayList();
		for (Object aObj : (List) aData) {
			BookMeta.MCmccNaviItemInfo aItem = (BookMeta.MCmccNaviItemInfo) aObj;
			// Further style-10 items are tabs of the first one's section.
			if (aItem.iLayoutType == 10 && aTown != null) {
				aTownItems.add(aItem);
				continue;
			}
			int aLayoutId = getResources().getIdentifier("v_navi_" + aItem.iLayoutType, "layout", getPackageName());
			MNaviFragmentAbstract aSection = (MNaviFragmentAbstract) getLayoutInflater().inflate(aLayoutId != 0 ? aLayoutId : R.layout.v_navi_3, iSectionsLl, false);
			iSectionsLl.addView(aSection);
			aSection.SetNaviType(aItem.iLayoutType);
			if (aItem.iLayoutType == 10) {
				aTown = aSection;
				aTownItems.add(aItem);
			} else
				aSection.SetNaviData(aItem.iName, aItem.iId, aItem.iBookList, aItem.iRecMsg);
		}
		if (aTown != null)
			aTown.SetNaviData(aTownItems);
		return true;
	}
}
