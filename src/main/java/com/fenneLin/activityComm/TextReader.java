package com.fenneLin.activityComm;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.bookstore.CmccBookstore$MCmccTempParam;
import com.fenneLin.config.Config;
import com.fenneLin.config.Config$ReaderSec;
import com.fenneLin.config.Config$ThemeStyleItem;
import com.fenneLin.config.ConstantValues;
import com.fenneLin.dialog.DialogMaker;
import com.fenneLin.dialog.EasyDialog;
import com.fenneLin.dialog.EasyDialog$DefaultDialogListener;
import com.fenneLin.meta.ClassMeta$MBookshelfSaveData;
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
import java.util.List;
import java.util.Map;

/**
 * 阅读界面: extra "bookinfo"(GeneralUtil.BookInfo2Json)给出的移动书城在线书籍. 章节由OnlineContentsManager
 * 下载存为章节文件(书籍目录/章节号.ibe, 首行为章名), PageTextView里最多同时排3章, 翻过章末时读入下一章或上一章.
 * 阅读位置(章节号iPos, 章内位置iOffset)按书架上该书的记录id用Config.SaveLastReadInfo存下, 下次打开时恢复; 阅读百分比写入书架记录.
 */
public class TextReader extends BaseActivity implements OnScrollChangedListener, View.OnTouchListener {
	private static final int KMaxSections = 3;
	/** 菜单项(菜单键、点页面顶部或正中打开)及其选项; 排版、字体、背景的选项取自Config */
	private static final String[][] KMenu = {{"目录"}, {"排版"}, {"字体"}, {"背景"}, {"夜间模式", "日间", "夜间"},
			{"阅读模式", "翻页", "平滑滚动", "点击翻页"}, {"翻页方式", "左右推拉", "角落翻页", "平移", "淡入", "上下推拉", "关闭"},
			{"音量键翻页", "关闭", "音量+键下一页", "音量-键下一页"}, {"自动阅读", "覆盖", "滚屏", "定时翻页", "停止", "加快", "减慢"}};
	
	public String iBookName;
	private BookMeta.MBookSimpleInfo iBook;
	private PageTextView iPageView;
	/** PageTextView中各章的字数, 与OnlineContentsManager的可见章节一一对应 */
	private ArrayList<Integer> iSectionLens = new ArrayList<Integer>();
	private int iOpenOffset;
	private double iPercent;
	/** 点击先给PageTextView.DoClick; 滚屏模式下的拖动、快划给DoScroll、DoFling */
	private GestureDetector iGesture;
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
			case PageTextView.KMsg_ReadinfoSetting:
				openOptionsMenu();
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
		ApplySettings();
		iPageView.setOnTouchListener(this);
		iGesture = new GestureDetector(that, new GestureDetector.SimpleOnGestureListener() {
			public boolean onSingleTapUp(MotionEvent e) {
				if (iPageView.DoClick(e))
					return true;
				if (!iPageView.TouchEventIsInPercentBar((int) e.getX(), (int) e.getY()))
					return false;
				openOptionsMenu();
				return true;
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Config$ReaderSec.iReadMode != ConstantValues.KReadmodeSmoothScroll)
					return false;
				iPageView.DoScroll(distanceY, e2);
				return true;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Config$ReaderSec.iReadMode != ConstantValues.KReadmodeSmoothScroll)
					return false;
				iPageView.DoFling(velocityY, e2);
				return true;
			}
		});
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
		if (aLine != null) {
			int[] aPos = FindSection(aLine.iStartPos);
			ReadParam$BookMark aMark = new ReadParam$BookMark(iPageView.GetCurrentBookmarkText(),
					OnlineContentsManager.GetInstance().GetMappedSectionId(aPos[0]), aPos[1], iPercent);
			// 书架记录(没有时新加一条)存下阅读比例, 阅读位置记在它的id下
			ClassMeta$MBookshelfSaveData aSave = new ClassMeta$MBookshelfSaveData();
			aSave.iFromOpened = true;
			aSave.iFileFormatType = 4;
			aSave.iFileName = OnlineContentsManager.GetInstance().GetBookBasePath() + "0.ibe";
			aSave.iOnlineType = iBook.iBookStore;
			aSave.iMapSize = "在线阅读";
			aSave.iPercent = iPercent;
			iShelfId = Config.AddReadRecord(iShelfId, aSave, iBook)[2];
			Config.SaveLastReadInfo(iShelfId, aMark);
		}
	}

	@Override
	public void onDestroy() {
		OnlineContentsManager.Destroy();
		iPageView.Recycle();
		super.onDestroy();
	}

	/** 菜单键: 阅读菜单; 音量键按iVolumePageAction翻页(0不翻, 1音量+键下一页, 2音量-键下一页) */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
			return true;
		}
		if ((keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) || Config$ReaderSec.iVolumePageAction == 0)
			return super.onKeyDown(keyCode, event);
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) == (Config$ReaderSec.iVolumePageAction == 2))
			iPageView.PageDown(true);
		else
			iPageView.PageUp(true);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < KMenu.length; i++)
			menu.add(0, i, i, KMenu[i][0]);
		return super.onCreateOptionsMenu(menu);
	}

	/** 目录: 在线目录, 带当前章号、书名和书籍文件; 其余各项: 该设置的选项列表 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int aItem = item.getItemId();
		if (aItem == 0) {
			int[] aPos = new int[2];
			GetCurChapterName(aPos);
			startActivity(new Intent(that, Online_BookContentsActivity.class).putExtra("curindex", aPos[0])
					.putExtra("simplefilename", OnlineContentsManager.GetInstance().iBookName)
					.putExtra("filename", OnlineContentsManager.GetInstance().GetBookBasePath() + "0.ibe"));
			return true;
		}
		final List aChoices = aItem == 1 ? Config$ReaderSec.iThemeStyleItems : aItem == 2 ? Config.GetReadTtfs() : aItem == 3 ? Config.GetReadThemes() : null;
		String[] aNames = new String[aChoices == null ? KMenu[aItem].length - 1 : aChoices.size()];
		for (int i = 0; i < aNames.length; i++)
			aNames[i] = aChoices == null ? KMenu[aItem][i + 1] : aItem == 1 ? ((Config$ThemeStyleItem) aChoices.get(i)).iName : (String) ((Map) aChoices.get(i)).get("name");
		DialogMaker.createListDialog(that, DialogMaker.DIALOG_STYLE_LIST_DEFAULT_NOBUTTON, 0, KMenu[aItem][0], aNames, null, null,
				new EasyDialog$DefaultDialogListener() {
					public void onListItemClick(EasyDialog aDialog, Object aData, Object aInfo, int aWhich) {
						aDialog.dismiss();
						Choose(aItem, aChoices == null ? null : aChoices.get(aWhich), aWhich);
					}
				}, null).show();
		return true;
	}

	/** 菜单项aItem选了第aWhich项(aChoice为Config给的选项): 存下并用到当前页 */
	private void Choose(int aItem, Object aChoice, int aWhich) {
		switch (aItem) {
		case 1:
			Config$ThemeStyleItem aStyle = (Config$ThemeStyleItem) aChoice;
			Config$ReaderSec.iCurrThemeStyle = aStyle;
			Config$ReaderSec.iThemeStyleType = aStyle.iType;
			Config$ReaderSec.iFontHeight = aStyle.iTextSize;
			Config$ReaderSec.iReadInfoFontHeight = aStyle.iReadInfoTextSize;
			Config$ReaderSec.iCharDistance = aStyle.iWordSpace;
			Config$ReaderSec.iLineSpace = aStyle.iLineSpace;
			Config$ReaderSec.iParaSpaceRate = aStyle.iParaSpaceRate;
			Config$ReaderSec.iHorizontalMargin = aStyle.iLeftPadding;
			Config$ReaderSec.iPageTopMargin = aStyle.iTopPadding;
			Config$ReaderSec.iPageBottomMargin = aStyle.iBottomPadding;
			break;
		case 2:
			Config$ReaderSec.iFontName = (String) ((Map) aChoice).get("path");
			break;
		case 3:
			// 选了背景就回到日间, 好让它马上显示
			Config$ReaderSec.iNightmode = false;
			Config$ReaderSec.iTextColor = (Integer) ((Map) aChoice).get("textcolor");
			Config$ReaderSec.iUseImgBg = !(Boolean) ((Map) aChoice).get("usebgcolor");
			if (Config$ReaderSec.iUseImgBg)
				Config$ReaderSec.iReadBgImgPath = (String) ((Map) aChoice).get("bgimage");
			else
				Config$ReaderSec.iBgColor = (Integer) ((Map) aChoice).get("bgcolor");
			break;
		case 4:
			Config$ReaderSec.iNightmode = aWhich == 1;
			break;
		case 5:
			Config$ReaderSec.iReadMode = aWhich;
			break;
		case 6:
			Config$ReaderSec.iPageAnimType = aWhich;
			break;
		case 7:
			Config$ReaderSec.iVolumePageAction = aWhich;
			break;
		default:
			// 前三项以该类型开始(先停下当前的, 它的定时消息按类型区分), 停止, 加快, 减慢;
			// SpeedAutoRead(true)对定时翻页是加大翻页间隔(秒), 即减慢
			if (aWhich < 4)
				iPageView.DoStopAutoRead();
			if (aWhich < 3) {
				Config$ReaderSec.iAutoReadType = aWhich;
				iPageView.DoAutoRead();
			} else if (aWhich > 3)
				iPageView.SpeedAutoRead((aWhich == 4) != (Config$ReaderSec.iAutoReadType == 2));
		}
		// Config.Parse从当前排版样式读回颜色、背景和字体, 所以一并记在样式里
		Config$ThemeStyleItem aCur = Config$ReaderSec.iCurrThemeStyle;
		aCur.iTextColor = Config$ReaderSec.iTextColor;
		aCur.iUseImgbg = Config$ReaderSec.iUseImgBg;
		aCur.iImgbgPath = Config$ReaderSec.iReadBgImgPath;
		aCur.iBgColor = Config$ReaderSec.iBgColor;
		aCur.iFontPath = Config$ReaderSec.iFontName;
		Config.Save();
		if (aItem <= 5)
			ApplySettings();
	}

	/** 存下的阅读设置(排版、字体、背景或夜间背景、阅读模式)用到页面上; 已显示内容时重排当前页 */
	private void ApplySettings() {
		boolean aNight = Config$ReaderSec.iNightmode;
		iPageView.SetReadInfoTextSize(Config$ReaderSec.iReadInfoFontHeight, false);
		iPageView.SetTopMargin(Config$ReaderSec.iPageTopMargin, false);
		iPageView.SetBottomMargin(Config$ReaderSec.iPageBottomMargin, false);
		iPageView.SetTypeface(Config$ReaderSec.iFontName, false);
		iPageView.SetTextSize(Config$ReaderSec.iFontHeight);
		iPageView.SetLineSpace(Config$ReaderSec.iLineSpace);
		iPageView.SetParaSpace(Config$ReaderSec.iParaSpaceRate / 10f, false);
		iPageView.SetTextColor(aNight ? Config$ReaderSec.iNightTextColor : Config$ReaderSec.iTextColor);
		// 背景图: 带'/'的是商店主题的图片文件, 否则是drawable名(read_bg1, read_bg2)
		String aImg = (aNight ? Config$ReaderSec.iNightUseImgBg : Config$ReaderSec.iUseImgBg) ? (aNight ? Config$ReaderSec.iNightReadBgImgPath : Config$ReaderSec.iReadBgImgPath) : null;
		if (aImg != null)
			iPageView.SetBackgroundImage(aImg.indexOf('/') != -1 ? BitmapFactory.decodeFile(aImg)
					: BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(aImg, "drawable", getPackageName())), false);
		else
			iPageView.SetBackgroundColor(aNight ? Config$ReaderSec.iNightBgColor : Config$ReaderSec.iBgColor);
		if (iPageView.CanLayoutAndDraw() && iPageView.GetTopLineInfo() != null) {
			iPageView.SwitchReadMode(Config$ReaderSec.iReadMode != ConstantValues.KReadmodeSmoothScroll);
			iPageView.RelayoutAndFocusDraw(iPageView.GetPageBeginPos());
		}
	}

	/** 目录里选了一章: nextindex章节号, override重新下载 */
	@Override
	public void onTransferBackData(int code, Bundle datas) {
		if (code == 104)
			OnlineContentsManager.GetInstance().GetCharpterByIndex(datas.getInt("nextindex"), datas.getBoolean("override"));
	}

	/** 滚屏模式: 按下停住惯性滚屏, 拖动不是快划时松手由DoStopScroll收尾; 其它模式交给DoTouchEvent */
	public boolean onTouch(View v, MotionEvent event) {
		int aAction = event.getAction();
		boolean aScroll = Config$ReaderSec.iReadMode == ConstantValues.KReadmodeSmoothScroll;
		if (aScroll && aAction == MotionEvent.ACTION_DOWN)
			iPageView.DoStopFling();
		if (iGesture.onTouchEvent(event) && aAction == MotionEvent.ACTION_UP)
			return true;
		if (!aScroll || aAction == MotionEvent.ACTION_DOWN)
			return iPageView.DoTouchEvent(event);
		if (aAction == MotionEvent.ACTION_UP)
			iPageView.DoStopScroll(event);
		return true;
	}

	/** 惯性滚屏停下(l为0, t为1是向下)在已排内容的末尾或开头时, 同翻页一样读入下一章或上一章 */
	public void scrollChanged(int l, int t, int oldl, int oldt) {
		if (l == 0 && (t == 1 ? iPageView.IsEndOfBook() : iPageView.IsTopMost()))
			BookBeginOrEndNotify(t == 1, false);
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
