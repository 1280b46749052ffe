package com.fenneLin.activityComm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.bookstore.CmccBookstore$MCmccTempParam;
import com.fenneLin.config.Config;
import com.fenneLin.config.Config$ReaderSec;
import com.fenneLin.dialog.DialogMaker;
import com.fenneLin.dialog.EasyDialog;
import com.fenneLin.dialog.EasyDialog$DefaultDialogListener;
import com.fenneLin.netdata.MDataUpdateNotify;
import com.fenneLin.read.OnlineContentsManager;
import com.fenneLin.read.OnlineContentsManager$MOutParams;
import com.fenneLin.read.ReadParam$BookMark;
import com.fenneLin.read.TextLayout;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.views.OnScrollChangedListener;
import com.fenneLin.views.PageTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 阅读界面: extra "bookinfo"(GeneralUtil.BookInfo2Json)给出的移动书城在线书籍. 章节由OnlineContentsManager
 * 下载存为章节文件(书籍目录/章节号.ibe, 首行为章名), PageTextView里最多同时排3章, 翻过章末时读入下一章或上一章.
 * 阅读位置(章节号iPos, 章内位置iOffset)按书架上该书的记录id用Config.SaveLastReadInfo存下, 下次打开时恢复; 阅读百分比写入书架记录.
 */
public class TextReader extends BaseActivity implements OnScrollChangedListener, View.OnTouchListener {
	private static final int KMaxSections = 3;
	
	public String iBookName;
	private BookMeta.MBookSimpleInfo iBook;
	private PageTextView iPageView;
	/** PageTextView中各章的字数, 与OnlineContentsManager的可见章节一一对应 */
	private ArrayList<Integer> iSectionLens = new ArrayList<Integer>();
	private int iOpenOffset;
	private double iPercent;
	private long iShelfId;
	
	private Handler iHandler = new Handler() {
		public void handleMessage(Message msg) {
			Object aExtParam = msg.obj instanceof OnlineContentsManager$MOutParams ? ((OnlineContentsManager$MOutParams) msg.obj).iExtParam : null;
			switch (msg.what) {
			case OnlineContentsManager.KMsg_Success_JUMP:
				ShowCharpter((Integer) aExtParam);
				break;
			case OnlineContentsManager.KMsg_Success_JUMP_Prev:
			case OnlineContentsManager.KMsg_Success_JUMP_Next:
				BookBeginOrEndNotify(msg.what == OnlineContentsManager.KMsg_Success_JUMP_Next, false);
				break;
			case OnlineContentsManager.KMsg_First:
				Toast.makeText(that, "已到本书开头", Toast.LENGTH_SHORT).show();
				break;
			case OnlineContentsManager.KMsg_End:
				Toast.makeText(that, "已到本书末尾", Toast.LENGTH_SHORT).show();
				break;
			case OnlineContentsManager.KMsg_RedirectToLogin:
				startActivity(new Intent(that, Cmcc_Login.class));
				break;
			case OnlineContentsManager.KMsg_ConfirmOrder:
				EasyDialog aDlg = DialogMaker.createAlertDialog(that, 0, 0, "付费订购提醒", "本章为收费章节，确认订购后继续阅读？",
						new String[]{"确认订购", "取消"}, new EasyDialog$DefaultDialogListener() {
							public void onButtonClick(EasyDialog aDialog, Object aData, Object aInfo, int aWhich) {
								if (aWhich == 0)
									OnlineContentsManager.GetInstance().ContinueGetCharpterContentByOrder();
							}
						}, null, false);
				aDlg.setDismissAfterClick(true);
				aDlg.show();
				break;
			case OnlineContentsManager.KMsg_ConfirmRecharge:
				CmccBookstore.GetInstance().Json_SubmitCmccCharge(1, iChargeNotify);
				break;
			case OnlineContentsManager.KMsg_ErrNotify:
				Toast.makeText(that, (String) aExtParam, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/** 余额不足: 服务器的充值提示(buyMsg), "去充值"打开Json_SubmitCmccCharge给出的充值页 */
	private MDataUpdateNotify iChargeNotify = new MDataUpdateNotify() {
		public boolean OnNewDataArrived(int aReqId, int aErrCode, Object aData, Object... aParams) {
			final String aUrl = aErrCode == 0 ? (String) aData : null;
			EasyDialog aDlg = DialogMaker.createAlertDialog(that, 0, 0, "余额不足", CmccBookstore$MCmccTempParam.GChargeFeeParam.optString("buyMsg"),
					aUrl == null ? new String[]{"确定"} : new String[]{"去充值", "取消"}, new EasyDialog$DefaultDialogListener() {
						public void onButtonClick(EasyDialog aDialog, Object aData, Object aInfo, int aWhich) {
							if (aUrl != null && aWhich == 0)
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl)));
						}
					}, null, false);
			aDlg.setDismissAfterClick(true);
			aDlg.show();
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iBook = GeneralUtil.Json2BookInfo(getIntent().getStringExtra("bookinfo"));
		iBookName = iBook.iName;
		DisplayMetrics aMetrics = getResources().getDisplayMetrics();
		iPageView = new PageTextView(that, aMetrics.widthPixels, aMetrics.heightPixels, this);
		iPageView.SetOnScrollChangedListener(this);
		iPageView.SetNotifyHandler(iHandler);
		iPageView.SetReadInfoTextSize(Config$ReaderSec.iReadInfoFontHeight, false);
		iPageView.SetTextSize(Config$ReaderSec.iFontHeight);
		iPageView.SetLineSpace(Config$ReaderSec.iLineSpace);
		iPageView.SetParaSpace(Config$ReaderSec.iParaSpaceRate / 10f, false);
		iPageView.SetTopMargin(Config$ReaderSec.iPageTopMargin, false);
		iPageView.SetBottomMargin(Config$ReaderSec.iPageBottomMargin, false);
		iPageView.SetTextColor(Config$ReaderSec.iNightmode ? Config$ReaderSec.iNightTextColor : Config$ReaderSec.iTextColor);
		iPageView.SetBackgroundColor(Config$ReaderSec.iNightmode ? Config$ReaderSec.iNightBgColor : Config$ReaderSec.iBgColor);
		iPageView.setOnTouchListener(this);
		setContentView(iPageView);
		
		// 书籍文件同移动书城的在线书: .../Books/OnlineA/书名/0.ibe, 章节文件与它同目录
		String aBookFile = DeviceInfo.iSdcardPath + PluginUtilImpl.getInstance().iRootIbook + "/Books/OnlineA/"
				+ iBookName.replaceAll("[*\\/?]", "_") + "/0.ibe";
		OnlineContentsManager aMgr = OnlineContentsManager.GetInstance();
		aMgr.SetContext(that);
		aMgr.SetHandler(iHandler);
		aMgr.StartParseFile(aBookFile, 1, (int) iBook.iId, iBook.iCharpterCount);
		ReadParam$BookMark aMark = new ReadParam$BookMark();
		iShelfId = Config.getBookIdByFilePath(aBookFile, 4, null);
		Config.GetLastReadInfo(iShelfId, aMark);
		iOpenOffset = aMark.iOffset;
		aMgr.GetCharpterByIndex(aMark.iPos, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		TextLayout.LineInfo aLine = iPageView.GetTopLineInfo();
		if (aLine != null && iShelfId > 0) {
			int[] aPos = FindSection(aLine.iStartPos);
			ReadParam$BookMark aMark = new ReadParam$BookMark(iPageView.GetCurrentBookmarkText(),
					OnlineContentsManager.GetInstance().GetMappedSectionId(aPos[0]), aPos[1], iPercent);
			Config.SaveLastReadInfo(iShelfId, aMark);
			Map aShelfBook = new HashMap();
			aShelfBook.put("uniqueid", iShelfId);
			aShelfBook.put("read_percentage_raw", iPercent);
			Config.UpdateReadRecord(aShelfBook, new String[]{"read_percentage_raw"});
		}
	}

	@Override
	public void onDestroy() {
		OnlineContentsManager.Destroy();
		iPageView.Recycle();
		super.onDestroy();
	}

	/** 菜单键: 在线目录, 带当前章号、书名和书籍文件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_MENU)
			return super.onKeyDown(keyCode, event);
		int[] aPos = new int[2];
		GetCurChapterName(aPos);
		startActivity(new Intent(that, Online_BookContentsActivity.class).putExtra("curindex", aPos[0])
				.putExtra("simplefilename", OnlineContentsManager.GetInstance().iBookName)
				.putExtra("filename", OnlineContentsManager.GetInstance().GetBookBasePath() + "0.ibe"));
		return true;
	}

	/** 目录里选了一章: nextindex章节号, override重新下载 */
	@Override
	public void onTransferBackData(int code, Bundle datas) {
		if (code == 104)
			OnlineContentsManager.GetInstance().GetCharpterByIndex(datas.getInt("nextindex"), datas.getBoolean("override"));
	}

	public boolean onTouch(View v, MotionEvent event) {
		return iPageView.DoTouchEvent(event);
	}

	public void scrollChanged(int l, int t, int oldl, int oldt) {
	}

	public void OnRestoreOldPage() {
	}

	public BookMeta.MBookSimpleInfo GetCurrentBookInfo() {
		return iBook;
	}

	/** 4: 在线章节书 */
	public int GetReadType() {
		return 4;
	}

	/** 位置aPos所在的章(在PageTextView中的序号)和章内位置 */
	private int[] FindSection(int aPos) {
		int i = 0;
		while (i < iSectionLens.size() - 1 && aPos >= iSectionLens.get(i))
			aPos -= iSectionLens.get(i++);
		return new int[]{i, aPos};
	}

	/** aPercent为Double.NEGATIVE_INFINITY时按当前页首行重新计算 */
	public void UpdateReadPercent(double aPercent) {
		TextLayout.LineInfo aLine = iPageView.GetTopLineInfo();
		OnlineContentsManager aMgr = OnlineContentsManager.GetInstance();
		if (aPercent == Double.NEGATIVE_INFINITY && aLine != null && aMgr.iCharpterCount > 0 && !iSectionLens.isEmpty()) {
			int[] aPos = FindSection(aLine.iStartPos);
			aPercent = (aMgr.GetMappedSectionId(aPos[0]) + (double) aPos[1] / iSectionLens.get(aPos[0])) * 100 / aMgr.iCharpterCount;
		}
		if (aPercent != Double.NEGATIVE_INFINITY) {
			iPercent = aPercent;
			iPageView.SetPercent(aPercent);
		}
	}

	public String GetCurChapterName(int[] aChapterPos) {
		TextLayout.LineInfo aLine = iPageView.GetTopLineInfo();
		if (aLine == null)
			return null;
		aChapterPos[0] = OnlineContentsManager.GetInstance().GetMappedSectionId(FindSection(aLine.iStartPos)[0]);
		aChapterPos[1] = OnlineContentsManager.GetInstance().iCharpterCount;
		return aLine.iExtraParam.iName;
	}

	public void OnAutoReadCompleted() {
		iPageView.DoStopAutoRead();
	}

	private static String TitleOf(String aText) {
		int aEnd = aText.indexOf('\n');
		return aEnd < 0 ? aText : aText.substring(0, aEnd);
	}

	/** 只显示第aIndex章(已下载), 打开书时定位到上次的章内位置 */
	private void ShowCharpter(int aIndex) {
		int[] aStatus = new int[1];
		String aText = (String) OnlineContentsManager.GetInstance().ReadSectionData(aIndex, aStatus);
		if (aText == null)
			return;
		iSectionLens.clear();
		iSectionLens.add((int) iPageView.SetParaInfos(aText, 0, TitleOf(aText)));
		if (iPageView.CanLayoutAndDraw())
			iPageView.RelayoutAndFocusDraw(iOpenOffset);
		else
			iPageView.InitScrollCharPos(iOpenOffset);
		iOpenOffset = 0;
	}

	/** 翻过最后一章的末尾(aDown)或第一章的开头: 读入相邻一章并翻过去, 没下载的先下载 */
	public void BookBeginOrEndNotify(boolean aDown, boolean aLoadMore) {
		OnlineContentsManager aMgr = OnlineContentsManager.GetInstance();
		if (iSectionLens.isEmpty())
			return;
		int[] aStatus = new int[1];
		String aText = aMgr.ReadSectionData(aDown, aStatus);
		if (aText == null) {
			if (aStatus[0] == -1)
				aMgr.GetNextCharpter(aDown ? aMgr.GetVisibleLastPos() : aMgr.GetVisibleFirstPos(), aDown);
			else
				Toast.makeText(that, aDown ? "已到本书末尾" : "已到本书开头", Toast.LENGTH_SHORT).show();
			return;
		}
		int aPos = iPageView.GetPageBeginPos();
		if (aDown) {
			iSectionLens.add((int) iPageView.AppendParaInfos(aText, 0, TitleOf(aText)));
			if (iSectionLens.size() > KMaxSections) {
				iPageView.RemoveHeadSection(1);
				aMgr.RemoveHeadSectionIdArray();
				aPos -= iSectionLens.remove(0);
			}
		} else {
			int aLen = (int) iPageView.InsertParaInfos(aText, 0, TitleOf(aText));
			iSectionLens.add(0, aLen);
			aPos += aLen;
			if (iSectionLens.size() > KMaxSections) {
				iPageView.RemoveTailSection(1);
				aMgr.RemoveTailSectionIdArray();
				iSectionLens.remove(iSectionLens.size() - 1);
			}
		}
		iPageView.RelayoutAndReLocateForRead(aPos);
		if (aDown)
			iPageView.PageDown(true);
		else
			iPageView.PageUp(true);
	}
}
