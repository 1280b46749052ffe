package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneLin.R;
import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.filetransfer.ResDownloadHelper;
import com.fenneLin.filetransfer.ResDownloadHelper$MResDownloadTask;
import com.fenneLin.resstore.IbookResstore;
import com.fenneLin.resstore.IbookResstore$MDataUpdateNotify;
import com.fenneLin.resstore.ResMeta$MResInfo;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.PluginUtilImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The font and theme store: lists what IbookResstore serves, downloads an item through
 * ResDownloadHelper and shows its progress and installed state.
 */
public class ExtraReader extends BaseActivity implements IbookResstore$MDataUpdateNotify, OnClickListener
{
	private ListView iListView;
	private List iResList = new ArrayList();
	private Map iTaskMap = new HashMap();//资源名 -> 下载任务
	private BaseAdapter iAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extrareader_layout);
		iListView = (ListView)findViewById(R.id.extrareader_list_lv);
		iAdapter = new BaseAdapter()
		{
			public int getCount() {return iResList.size();}
			public Object getItem(int aPos) {return iResList.get(aPos);}
			public long getItemId(int aPos) {return aPos;}
			public View getView(int aPos, View aView, ViewGroup aParent)
			{
				if(aView==null)
					aView = getLayoutInflater().inflate(R.layout.extrareader_item, aParent, false);
				ResMeta$MResInfo aInfo = (ResMeta$MResInfo)iResList.get(aPos);
				((TextView)aView.findViewById(R.id.extrareader_item_name_tv)).setText(getString(aInfo.iType==IbookResstore.KRequestIdRes_ttf?R.string.extrareader_ttf:R.string.extrareader_theme)+aInfo.iName);
				((TextView)aView.findViewById(R.id.extrareader_item_state_tv)).setText(GetStateText(aInfo));
				Button aBtn = (Button)aView.findViewById(R.id.extrareader_item_down_btn);
				aBtn.setTag(aInfo);
				aBtn.setEnabled(!ResDownloadHelper.isInstalled(aInfo.iName, aInfo.iType));
				aBtn.setOnClickListener(ExtraReader.this);
				return aView;
			}
		};
		iListView.setAdapter(iAdapter);
		IbookResstore.GetInstance().GetResource(IbookResstore.KRequestIdRes_ttf, this);
		IbookResstore.GetInstance().GetResource(IbookResstore.KRequestIdRes_theme, this);
	}
	@Override
	public void onDestroy()
	{
		IbookResstore.Destroy();
		super.onDestroy();
	}
	private String GetStateText(ResMeta$MResInfo aInfo)
	{
		ResDownloadHelper$MResDownloadTask aTask = (ResDownloadHelper$MResDownloadTask)iTaskMap.get(aInfo.iName);
		if(ResDownloadHelper.isInstalled(aInfo.iName, aInfo.iType)||(aTask!=null&&aTask.iState==ResMeta$MResInfo.STATE_INITED))
			return getString(R.string.extrareader_installed);
		if(aTask!=null&&aTask.iState==ResDownloadHelper$MResDownloadTask.STATU_DOWNLOAD_BEGIN)
			return getString(R.string.extrareader_downloading);
		return getString(R.string.extrareader_size)+(aInfo.iSize/1024)+"KB";
	}
	@Override
	public boolean OnNewDataArrived(int aReqId, int aErrCode, List aDataList, Object... aArrParam)
	{
		if(aErrCode==0&&aDataList!=null)
		{
			iResList.addAll(aDataList);
			iAdapter.notifyDataSetChanged();
		}
		return true;
	}
	@Override
	public void onClick(View aView)
	{
		ResMeta$MResInfo aInfo = (ResMeta$MResInfo)aView.getTag();
		ResDownloadHelper$MResDownloadTask aTask = new ResDownloadHelper$MResDownloadTask();
		aTask.iType = aInfo.iType;
		aTask.iUrl = aInfo.iDownUrl;
		aTask.iResName = aInfo.iName;
		aTask.iTotalSize = aInfo.iSize;
		aTask.iThumb = aInfo.iThumb;
		aTask.iRequestId = aInfo.iId;
		aTask.iExtraValue = aInfo.iThemeColor;
		aTask.mExtraData = aInfo;
		aTask.iDownBtn = aView;
		aTask.iSavePath = DeviceInfo.iSdcardPath+PluginUtilImpl.getInstance().iRootIbook
				+(aInfo.iType==IbookResstore.KRequestIdRes_ttf?"/Fonts/":"/Themes/")+aInfo.iDownUrl.substring(aInfo.iDownUrl.lastIndexOf('/')+1);
		if(ResDownloadHelper.isInstalled(aInfo.iName, aInfo.iType)||ResDownloadHelper.getInstance().isContainTask(aTask))
			return;
		ResDownloadHelper.getInstance().startDownload(aTask);
		IbookResstore.ReportDownCount(aInfo.iId);
		refreshView(aTask, ResDownloadHelper$MResDownloadTask.STATU_DOWNLOAD_BEGIN, false);
	}
	/**
	 * Records the task's state (STATU_DOWNLOAD_BEGIN while its bytes arrive, STATE_INITED once
	 * installed) and redraws the list.
	 */
	public void refreshView(ResDownloadHelper$MResDownloadTask aTask, int aState, boolean aDone)
	{
		aTask.iState = aState;
		iTaskMap.put(aTask.iResName, aTask);
		iAdapter.notifyDataSetChanged();
	}
}
