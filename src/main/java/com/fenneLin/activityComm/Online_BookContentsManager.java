/*
 * Shows the chapter table of contents of an online book in pages of ten chapters, and lets the
 * user jump to a chapter, re-download one, or batch-download a range. onCreateView loads the
 * locally known chapter list through OnlineContentsManager and binds it to a CommonAdapter backed
 * by LocalListHolderView. Page changes request a new slice from CmccBookstore, and the reply
 * arrives in OnNewDataArrived, which refills the same list in UpdatePageInfo. Batch-download
 * progress and pay confirmations come back through iHandler. Picking a chapter hands its number to
 * the TextReader activity via onTransferBackData(104, ...) and closes this activity.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.CommonAdapter;
import com.fenneLin.adapter.GalleryTextHolderView;
import com.fenneLin.adapter.ViewHolderModel;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.bookstore.CmccBookstore$MCmccTempParam;
import com.fenneLin.config.Config;
import com.fenneLin.dialog.DialogMaker;
import com.fenneLin.dialog.EasyDialog;
import com.fenneLin.dialog.EasyDialog$DefaultDialogListener;
import com.fenneLin.http.BatchDownManager;
import com.fenneLin.netdata.MDataUpdateNotify;
import com.fenneLin.read.OnlineContentsManager;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.FileNameParser;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.MyAdapterView;
import com.fenneLin.views.MyGallery;
import com.fenneLin.views.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Online_BookContentsManager extends BookstoreBaseFragment implements MDataUpdateNotify,PullToRefreshListView.OnRefreshListener{
	/**
	 * Bullet drawable drawn at the head of every row's text, sized to 6dp square in onCreateView.
	 */
	Drawable iHeadBmp;
	ListView iListView;
	TextView iBatchDownTipTv;
	private Button iNextPageBtn,iPrevPageBtn;
	private TextView iPageCountTv,iCharpterCountTv;
	/**
	 * Rows currently shown; refilled in place with clear/addAll, so it stays the same object that
	 * was handed to the adapter's holder and to BeginBatchDown.
	 */
	public List iBookContentsList;
	private String iBookName;
	String iBookBasePath;
	/**
	 * iCurrentCharpterIndex is the chapter number passed in as "curindex"; iCurrentPageIndex is
	 * the zero-based page of ten chapters now on screen.
	 */
	private int iCurrentCharpterIndex,iCurrentPageIndex;
	/**
	 * Row of the current chapter within iBookContentsList, or -1 when it is not on this page; that
	 * row gets the highlight color.
	 */
	int iFocusIndex;
	/**
	 * Takes the toolbar buttons from the host activity's layout, so the activity must already have
	 * set its content view before this fragment is built.
	 */
	public Online_BookContentsManager(Activity aActivity){
		iToolbarLeftBtn = (ImageView)aActivity.findViewById(R.id.toolbar_leftbtn);
		iToolbarLeftBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(
				33, false));
		iToolbarLeftBtn.setImageDrawable(CommonResource.Instance().GetDrawable(
				35,false));
		iToolbarRightBtn = (ImageView)aActivity.findViewById(R.id.toolbar_rightbtn);
		iToolbarRightBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(
				34, false));
	}
	/**
	 * what 1 is a progress tick with arg1 done out of arg2 total; what 0 ends a batch and redraws
	 * rows only when arg1 > 0; what 2 asks for a pay confirmation, carrying a List of chapter
	 * name, origin URL, price and user name in that order.
	 */
	Handler iHandler = new Handler() {
        public void handleMessage(Message msg) {
        	if (msg.what == 1) {
	        	((LinearLayout)iBatchDownTipTv.getParent()).setVisibility(View.VISIBLE);
	        	iBatchDownTipTv.setText("章节批量下载中："+msg.arg1+"/"+msg.arg2);
        	}else if (msg.what == 0) {
        		((LinearLayout)iBatchDownTipTv.getParent()).setVisibility(View.GONE);
        		if(msg.arg1 > 0)
        			RefreshListView();
        	}else if (msg.what == 2) {
        		// Order confirmations are only shown for online type 1, the same type that
        		// GotoCharpterByPage fetches through CmccBookstore.
        		if(OnlineContentsManager.GetInstance().GetOnlineType() == 1){
        			List aParams = (List)msg.obj;
        			Cmcc_ShowOrderConfirm((String)aParams.get(0), (String)aParams.get(1),(String)aParams.get(2),(String)aParams.get(3));
        		}
        	}
        }
    };
    /**
     * Builds the order prompt from the user name and the last ordered book name kept in
     * MCmccTempParam.
     */
    final void Cmcc_ShowOrderConfirm(String aChapterName,final String aOriginUrl,String aMoney,String aUserName){
    	View aView = LayoutInflater.from(iActivity).inflate(R.layout.cmcc_orderconfirm, null);
    	TextView aTmpView = (TextView)aView.findViewById(R.id.txt_cmccorder_user);
    	aTmpView.setText("您好，"+aUserName);
    	AlignedTextView aTmpView2 = (AlignedTextView)aView.findViewById(R.id.txt_cmccorder_prompt);
    	aTmpView2.setText("您正在阅读【"+CmccBookstore$MCmccTempParam.GLastOrderCharpterName+"】"+aChapterName);
    	EasyDialog$DefaultDialogListener aListener = new EasyDialog$DefaultDialogListener(){
    		public void onButtonClick(EasyDialog aDlg, Object aData,
    				Object aDataObj, int aButtonValue) {
				// Button 0 ("confirm order") reports true for the URL; any other button reports
				// false.
				BatchDownManager.Instance().DoPayConfirmed(aButtonValue == 0, aOriginUrl);
    		}
    	};
    	EasyDialog aEasyDlg = DialogMaker.createContentDialog(iActivity, 0, 
    			0, "付费订购提醒", aView, new String[]{"确认订购","取消"}, 
    			aListener, null, false);
		aEasyDlg.setDismissAfterClick(true);
		aEasyDlg.setCanceledOnTouchOutside(true);
		aEasyDlg.show();
    }
    /**
     * Adds a centered "(empty)" label filling the root view (-1 is MATCH_PARENT) and returns it
     * for setEmptyView, which shows it whenever the adapter has no rows.
     */
    private View AddEmptyView(){
    	TextView aEmptyTv = new TextView(iActivity);
    	aEmptyTv.setGravity(Gravity.CENTER);
    	aEmptyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.reader_font_big));
    	aEmptyTv.setTextColor(getResources().getColor(R.color.reader_font_red));
        aEmptyTv.setText("(空)");
        ((ViewGroup)iRootView).addView(aEmptyTv,new ViewGroup.LayoutParams(-1, -1));
        return aEmptyTv;
    }
    /**
     * Linear search matching the chapter number, not the position. Returns -1 when the list is
     * null or the number is absent, for instance when the current chapter belongs to another page.
     */
    private int GetCharpterListIndex(int aCharpterNum){
    	if(iBookContentsList != null){
    		int aCount = iBookContentsList.size();
    		for(int i=0;i<aCount;++i){
    			if(aCharpterNum == ((BookMeta.MBookContent)iBookContentsList.get(i)).iCharpterNum)
    				return i;
    		}
    	}
    	return -1;
    }
    private void GoBack(){
    	iActivity.finish();
    }
    /**
     * The page count is the ceiling of chapters / 10: 25 chapters give 2 + 1 = 3 pages, and 30
     * give exactly 3. Requests for the current page or outside 0..pages-1 are ignored, so the
     * previous-page button on page 0 (index -1) does nothing.
     */
    final void GotoCharpterByPage(int aPageIndex){
    	int aTotalPage = OnlineContentsManager.GetInstance().iCharpterCount/10;
    	int aRem = OnlineContentsManager.GetInstance().iCharpterCount%10 == 0 ? 0 : 1;
    	aTotalPage += aRem;
    	if(aPageIndex != iCurrentPageIndex && aPageIndex >= 0 && aPageIndex <= aTotalPage-1){
    		if(OnlineContentsManager.GetInstance().GetOnlineType() == 1){
    			// Asks for the ten chapters starting at offset aPageIndex*10 (page 2 starts at
    			// 20), with this fragment as the notify target; OnNewDataArrived closes the wait
    			// dialog when the reply comes.
    			CmccBookstore.GetInstance().Json_GetCharpterList((Integer)OnlineContentsManager.GetInstance().iBookId,
        				aPageIndex*10,false,true,this);
    			ShowNetWaitDlg("正在获取目录...");
    		}
    	}
    }
    /**
     * SetBookInfo must run before GetLocalBookContents so the contents come from this book. If no
     * local contents exist, no adapter is set, and the next/previous buttons check for that.
     */
    private void PrepareListView(){
    	OnlineContentsManager.GetInstance().SetBookInfo(iBookName);
		List aTmpList = OnlineContentsManager.GetInstance().GetLocalBookContents();
		if(aTmpList != null){
			if(iBookContentsList == null)
				iBookContentsList = new ArrayList();
			iBookContentsList.addAll(aTmpList);
			LocalListHolderView aLocalListHolderViews = new LocalListHolderView(iActivity, iBookContentsList);
			CommonAdapter aLocalListAdapter = new CommonAdapter(aLocalListHolderViews, R.layout.localbook_contents_item);
    		iListView.setAdapter(aLocalListAdapter);
		}
    }
    /**
     * Redraws rows from the existing list, for example to update the status labels after a batch
     * download.
     */
    final void RefreshListView(){
    	((CommonAdapter)iListView.getAdapter()).notifyDataSetChanged();
    }
    /**
     * One instance, built with the context and list, is the adapter's template; InitViewHoler
     * makes a per-row instance with the no-argument constructor. Every row's status label shares
     * the template as its click listener.
     */
    class LocalListHolderView extends ViewHolderModel implements View.OnClickListener{
    	private AlignedTextView itemText;
    	private TextView iRedownTv;
    	public LocalListHolderView() {
			super(null, null);
		}
    	/**
    	 * A chapter counts as cached when "<iBookBasePath><chapter number>.ibe" exists.
    	 */
    	private boolean IsCached(int aCharpterNum){
    		return new File(iBookBasePath+aCharpterNum+".ibe").exists();
    	}
		public LocalListHolderView(Context context, List list) {
			super(context, list);
		}

		public ViewHolderModel InitViewHoler(View convertView, int postion) {
			LocalListHolderView aHolderView = new LocalListHolderView();
			aHolderView.itemText = (AlignedTextView)convertView.findViewById(R.id.localbook_contents_item_text);
			aHolderView.itemText.setHeadListDrawable(iHeadBmp);
			aHolderView.iRedownTv = (TextView)convertView.findViewById(R.id.localbook_contents_item_statustxt);
			aHolderView.iRedownTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
			aHolderView.iRedownTv.setOnClickListener(this);
			return aHolderView;
		}

		public void SetViewHolerValues(int postion, Object viewdata) {
			BookMeta.MBookContent aBookContentMeta= (BookMeta.MBookContent)viewdata;
			if(aBookContentMeta.iParentName != null && aBookContentMeta.iParentName.length() > 0)
				itemText.setText(String.format("%s %s", aBookContentMeta.iParentName,aBookContentMeta.iName));
			else
				itemText.setText(aBookContentMeta.iName);
			// The status label (tap to re-download) is shown only for chapters whose iPrice is
			// non-empty.
			if(IsCached(aBookContentMeta.iCharpterNum)){
				if(aBookContentMeta.iPrice.length() <= 0)
					iRedownTv.setVisibility(View.GONE);
				else
					iRedownTv.setVisibility(View.VISIBLE);
			}else{
				if(aBookContentMeta.iPrice.length() <= 0)
					iRedownTv.setVisibility(View.GONE);
				else
					iRedownTv.setVisibility(View.VISIBLE);
			}
			// Rows are recycled, so both colors must be set every time or a reused row would keep
			// the highlight.
			if(postion == iFocusIndex)
				itemText.setTextColor(CommonResource.Instance().iSkinColors[4]);
			else
				itemText.setTextColor(CommonResource.Instance().iSkinColors[2]);
		}

		public void onClick(View v) {
			// Maps the tapped label back to its row so the dialog knows which chapter to
			// re-download.
			int aPos = iListView.getPositionForView(v);
			ShowRedownCharpter(aPos);
		}
    }
    /**
     * Reads the chapter from the adapter holder's list at the tapped position, which is the same
     * list as iBookContentsList.
     */
    final void ShowRedownCharpter(final int aFocusPos){
    	final BookMeta.MBookContent aContentMeta = (BookMeta.MBookContent)((CommonAdapter)iListView.getAdapter()).iHolder.list.get(aFocusPos);
		EasyDialog$DefaultDialogListener aListener = new EasyDialog$DefaultDialogListener(){
    		public void onButtonClick(EasyDialog aDlg, Object aData,
    				Object aDataObj, int aButtonValue) {
    			// On OK, the reader gets the chapter number with "override" true, unlike a plain
    			// row tap which sends false. If no TextReader is on the activity stack, nothing is
    			// sent and this screen stays open.
    			if(aButtonValue == 0){
    				Bundle aBundle = new Bundle();
    				aBundle.putInt("nextindex", aContentMeta.iCharpterNum);
    				aBundle.putBoolean("override", true);
    				BaseActivity aReader = (BaseActivity)ActivityStack.getActivityStack().FindActivity(TextReader.class);
    				if (aReader != null){
    					aReader.onTransferBackData(104, aBundle);
    					iActivity.finish();
    				}
    			}
    		}
    	};
    	EasyDialog aEasyDlg = DialogMaker.createAlertDialog(iActivity, 0, 
    			0, getString(R.string.dialog_note_title), "重新下载“"+aContentMeta.iName+"”？"+"\n(一次购买，无需重复付费)", 
    			new String[]{getString(R.string.dialog_ok),getString(R.string.dialog_cancel)}, 
    			aListener, null, false);
		aEasyDlg.setDismissAfterClick(true);
		aEasyDlg.setCanceledOnTouchOutside(true);
		aEasyDlg.show();
    }
    /**
     * Only one batch task runs at a time; while one is running the user only gets a toast.
     */
    private void ShowBatchDownCharpters(){
    	if(!BatchDownManager.TaskIsCompleted()){
    		Toast.makeText(iActivity, "批量下载后台任务进行中", Toast.LENGTH_SHORT).show();
    	}else{
			StringBuilder aStrBuilder = new StringBuilder();
			aStrBuilder.append("从当前目录开始后: ");
			// Default batch size; the seek bar stores size minus 5, so 20 appears as progress 15.
			final int aDownRange = 20;
			aStrBuilder.append(aDownRange);
			aStrBuilder.append(" 章节");
			// The same builder holds the label text and is rebuilt on each seek change.
			final StringBuilder aRangeStr = aStrBuilder;
			View aView = LayoutInflater.from(iActivity).inflate(R.layout.down_seekview, null);
			final TextView aTmpView = (TextView)aView.findViewById(R.id.txt_seek_range);
			aTmpView.setText(aStrBuilder);
			final SeekBar aSeekbar = (SeekBar)aView.findViewById(R.id.down_seekbar);
			// Progress 0..196 maps to 5..201 chapters through the +5 offset.
			aSeekbar.setMax(200-4);
			aSeekbar.setProgress(aDownRange-5);
			SeekBar.OnSeekBarChangeListener aSeekListener = new SeekBar.OnSeekBarChangeListener(){
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					aRangeStr.delete(0, aRangeStr.length());
					aRangeStr.append("从当前目录开始后: ");
					aRangeStr.append(progress+5);
					aRangeStr.append(" 章节");
					aTmpView.setText(aRangeStr);
				}
				public void onStartTrackingTouch(SeekBar seekBar) {/*Nothing to do*/}
				public void onStopTrackingTouch(SeekBar seekBar) {/*Nothing to do*/}
			};
			aSeekbar.setOnSeekBarChangeListener(aSeekListener);
			EasyDialog$DefaultDialogListener aListener = new EasyDialog$DefaultDialogListener(){
				public void onButtonClick(EasyDialog aDlg, Object aData,Object aDataObj, int aButtonValue) {
					if(aButtonValue == 0){
						int aDownRange = aSeekbar.getProgress()+5;
						// The rightmost seek position means all remaining chapters
						if(aDownRange == 5+196)
							aDownRange = -1;
						// The book id, chapter count, online type and base path are passed before
						// the handler and the start call, so the download task knows its book
						// before it reports through iHandler.
						BatchDownManager.Instance().SetBookInfo(OnlineContentsManager.GetInstance().iBookId, 
								OnlineContentsManager.GetInstance().iCharpterCount, 
								OnlineContentsManager.GetInstance().GetOnlineType(), 
								OnlineContentsManager.GetInstance().GetBookBasePath());
						BatchDownManager.Instance().SetHandler(iHandler);
						BatchDownManager.Instance().BeginBatchDown(iBookContentsList,aDownRange);
					}
				}
			};
			EasyDialog aEasyDlg = DialogMaker.createContentDialog(iActivity, 0, 
					0, "章节批量下载", aView, new String[]{getString(R.string.dialog_ok),getString(R.string.dialog_cancel)}, 
					aListener, null, false);
			aEasyDlg.setDismissAfterClick(true);
			aEasyDlg.setCanceledOnTouchOutside(true);
			aEasyDlg.show();
    	}
    }
    /**
     * Always returns true. Any pending wait dialog is closed first, so a failed request still
     * removes the spinner before the error toast.
     */
    public boolean OnNewDataArrived(int aReqId,int aStatusCode,Object aUpdatedDatas,Object... aOtherParams){
    	if(iDlgHandle != null){
			iDlgHandle.dismiss();
			iDlgHandle = null;
		}
    	if(aStatusCode != 0){
			Toast.makeText(iActivity, "获取数据失败，请检查网络或重试", Toast.LENGTH_SHORT).show();
			return true;
		}
    	// Only chapter-list replies update the list; other request ids are acknowledged without
    	// changes.
    	if(aReqId == CmccBookstore.KRequestId_CharpterList){
    		final BookMeta.MCmccBookDetailInfo aBookDetailInfo = (BookMeta.MCmccBookDetailInfo)aUpdatedDatas;
    		if(aBookDetailInfo.iContentList != null){
    			UpdatePageInfo(aBookDetailInfo.iContentList);
    		}
    	}
    	return true;
    }
    /**
     * Passing null keeps the current rows and only recomputes the focus, scroll position and
     * labels, which is how onCreateView uses it. Nothing happens until PrepareListView has created
     * the list.
     */
    private void UpdatePageInfo(List aContentList){
    	if(iBookContentsList != null){
    		if(aContentList != null){
    			iBookContentsList.clear();
    			iBookContentsList.addAll(aContentList);
    		}
    		iFocusIndex = GetCharpterListIndex(iCurrentCharpterIndex);
    		CommonAdapter aBookShelfListAdapter = (CommonAdapter)iListView.getAdapter();
			aBookShelfListAdapter.notifyDataSetChanged();
    		// Scrolls so the focused row has one row above it: focus 5 selects row 4. A focus of 0
    		// or -1 scrolls to the top.
    		if(iFocusIndex <= 0)
    			iListView.setSelection(0);
    		else
    			iListView.setSelection(iFocusIndex-1);
    		int aTotalListCount = iBookContentsList.size();
    		// The page is derived from the last row's chapter number: 19 / 10 gives page 1, shown
    		// as "2/3" for a 30-chapter book.
    		iCurrentPageIndex = ((BookMeta.MBookContent)iBookContentsList.get(aTotalListCount-1)).iCharpterNum/10;
    		int aTotalPage = OnlineContentsManager.GetInstance().iCharpterCount/10;
        	int aRem = OnlineContentsManager.GetInstance().iCharpterCount%10 == 0 ? 0 : 1;
        	aTotalPage += aRem;
    		iPageCountTv.setText(String.format("%d/%d", iCurrentPageIndex+1,aTotalPage));
    		iCharpterCountTv.setText(String.format("%d章", OnlineContentsManager.GetInstance().iCharpterCount));
    	}
    }
    /**
     * Shows a bottom-anchored strip with one entry per page ("1" up to the page count),
     * preselected on the current page.
     */
    private void ShowGotoCharpter(){
    	int aTotalPage = OnlineContentsManager.GetInstance().iCharpterCount/10;
    	int aRem = OnlineContentsManager.GetInstance().iCharpterCount%10 == 0 ? 0 : 1;
    	aTotalPage += aRem;
		View aView = LayoutInflater.from(iActivity).inflate(R.layout.diy_pagegallery_layout, null);
		MyGallery aGalleryView = (MyGallery)aView.findViewById(R.id.pagefile_gallery);
		final List aStrList = new ArrayList();
		for(int i=0;i<aTotalPage;++i){
			aStrList.add(String.valueOf(i+1));
		}
		GalleryTextHolderView aGalleryTextHolderView = new GalleryTextHolderView(iActivity, aStrList);
		CommonAdapter aGalleryAdapter = new CommonAdapter(aGalleryTextHolderView, R.layout.diy_gallerytextview_item);
		aGalleryView.setAdapter(aGalleryAdapter);
		aGalleryView.setSelection(iCurrentPageIndex);
		final Dialog aDlg = new Dialog(iActivity,R.style.Theme_EasyDialog);
		aDlg.setCanceledOnTouchOutside(true);
		aDlg.setContentView(aView);
		Window aWindow = aDlg.getWindow();
		View aRootView = aWindow.getDecorView();
		aRootView.setBackgroundResource(R.drawable.inputbar_bk);
		WindowManager.LayoutParams aParams = aWindow.getAttributes();
		// The strip is as wide as this fragment's root view and as tall as the fullview_dlgheight
		// dimension; the y offset equals its height, measured from the bottom gravity.
		aParams.width = iRootView.getWidth();
		aParams.height = getResources().getDimensionPixelSize(R.dimen.fullview_dlgheight);
		aParams.x = 0;
		aParams.y = aParams.height;
		aParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		
		aWindow.setAttributes(aParams);
		aDlg.show();
		aGalleryView.setOnItemClickListener(new MyAdapterView.OnItemClickListener() {
			public void onItemClick(MyAdapterView<?> parent, View view,
					int position, long id) {
				// Choosing a page other than the current one triggers a fetch; the strip stays
				// open until dismissed.
				if(position != iCurrentPageIndex){
					GotoCharpterByPage(position);
		        }
			}
		});
    }
    /**
     * Expects intent extras "curindex" (current chapter number), "simplefilename" (book name for
     * OnlineContentsManager) and "filename", whose parsed path prefixes cached chapter files.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	iRootView = inflater.inflate(R.layout.localbook_contents_lay, null);
    	iHeadBmp = getResources().getDrawable(R.drawable.list_deco);
    	iHeadBmp.setBounds(0, 0, GeneralUtil.dip2px(iActivity, 6), GeneralUtil.dip2px(iActivity, 6));
    	Bundle aBundle = iActivity.getIntent().getExtras();
		iCurrentCharpterIndex = aBundle.getInt("curindex");
		iBookName = aBundle.getString("simplefilename");
		String aBookPath = aBundle.getString("filename");
		iBookBasePath = new FileNameParser(aBookPath).Path();
		iBatchDownTipTv = (TextView)iRootView.findViewById(R.id.txt_batchdown_tip);
		iBatchDownTipTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
    	iCharpterCountTv = (TextView)iRootView.findViewById(R.id.txt_charptercount);
    	iCharpterCountTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
    	iPageCountTv = (TextView)iRootView.findViewById(R.id.txt_page);
    	iPageCountTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
    	// The page label, both page buttons and the toolbar buttons all send their clicks to
    	// onViewClick.
    	iPageCountTv.setOnClickListener(this);
    	
        iNextPageBtn = (Button)iRootView.findViewById(R.id.nextpage_button);
        iNextPageBtn.setTextColor(CommonResource.Instance().iSkinColors[2]);
        iNextPageBtn.setOnClickListener(this);
        iPrevPageBtn = (Button)iRootView.findViewById(R.id.prevpage_button);
        iPrevPageBtn.setTextColor(CommonResource.Instance().iSkinColors[2]);
        iPrevPageBtn.setOnClickListener(this);
        iListView = (ListView)iRootView.findViewById(R.id.listView);
    	iListView.setSelector(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Listselector,false));
    	iListView.setDivider(CommonResource.Instance().GetDrawable(CommonResource.KIndex_ListDivider));
    	// The empty view must be in place before the adapter is set so an empty list shows the
    	// "(empty)" label.
    	iListView.setEmptyView(AddEmptyView());
    	PrepareListView();
		// Runs after PrepareListView so the focus row, scroll position and page labels come from
		// the locally loaded contents.
		UpdatePageInfo(null);
    	// Registers iHandler with BatchDownManager for this book id; onDestroy clears it.
    	BatchDownManager.SetSafeHandler(iHandler,OnlineContentsManager.GetInstance().iBookId);
    	iListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> av, View v,
					int index, long id) {
				// Hands the current page's rows to OnlineContentsManager before switching, then
				// sends the chapter number to the reader without override.
				OnlineContentsManager.GetInstance().UpdateBookContent(iBookContentsList);
				final BookMeta.MBookContent aContentMeta = (BookMeta.MBookContent)iBookContentsList.get(index);
				Bundle aBundle = new Bundle();
				aBundle.putInt("nextindex", aContentMeta.iCharpterNum);
				aBundle.putBoolean("override", false);
				BaseActivity aReader = (BaseActivity)ActivityStack.getActivityStack().FindActivity(TextReader.class);
				if (aReader != null){
					aReader.onTransferBackData(104, aBundle);
					iActivity.finish();
				}
			}
        });
        return iRootView;
	}

	public void onRefresh(int type) {
		
	}
	public void onDestroy()
	{
		// Clears the handler registration before the fragment is torn down.
		BatchDownManager.SetSafeHandler(null, null);
		super.onDestroy();
	}
	/**
	 * Attaches the toolbar listeners and the right button's icon when this page becomes active;
	 * the left button goes back and the right one opens the batch-download dialog.
	 */
	public void ActivityFocused(){
		iToolbarLeftBtn.setOnClickListener(this);
		iToolbarRightBtn.setOnClickListener(this);
		iToolbarRightBtn.setImageDrawable(CommonResource.Instance().GetDrawable(
				48,false));
	}
	public boolean onViewClick(View v) {
		if(v == iToolbarLeftBtn){
			 GoBack();
		}else if(v == iToolbarRightBtn){
			ShowBatchDownCharpters();
		}else if(v == iPageCountTv){
			ShowGotoCharpter();
		}else if(v == iNextPageBtn && iListView.getAdapter() != null){
			CommonAdapter aCommonAdapter = (CommonAdapter)iListView.getAdapter();
			final BookMeta.MBookContent aContentMeta = (BookMeta.MBookContent)aCommonAdapter.iHolder.list.get(aCommonAdapter.iHolder.list.size()-1);
			GotoCharpterByPage(aContentMeta.iCharpterNum/10+1);
		}else if(v == iPrevPageBtn && iListView.getAdapter() != null){
			final BookMeta.MBookContent aContentMeta = (BookMeta.MBookContent)((CommonAdapter)iListView.getAdapter()).iHolder.list.get(0);
			GotoCharpterByPage(aContentMeta.iCharpterNum/10-1);
		}
		return true;
	}
	/**
	 * Only the first back-key event closes the screen and consumes it; auto-repeated back events
	 * and other keys return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				GoBack();
				bRet = true;
			}
			break;
		default:
			break;
		}
		return bRet;
	}
}
