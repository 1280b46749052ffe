/*
 * Runs font and theme resource downloads through one shared instance and installs each one when it
 * finishes. startDownload queues the task and starts an async GET into a .tmp file. On a 200
 * result, onComplete renames that file to the final path, registers the resource with Config
 * through activateRes, and then drops the task from the list. The installed font and theme lists
 * are loaded from Config on first use, cached, and refreshed by reloadInstalledRes after an
 * install.
 */
package com.fenneLin.filetransfer;

import android.widget.Toast;

import com.fenneLin.activityComm.ExtraReader;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.config.Config;
import com.fenneLin.http.CustomHttpRequest;
import com.fenneLin.http.CustomHttpRequest.METHOD;
import com.fenneLin.http.IHttpCallback;
import com.fenneLin.http.SingleHttpClient;
import com.fenneLin.resstore.ResMeta$MResInfo;
import com.fenneLin.utils.PluginUtilImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ResDownloadHelper implements IHttpCallback{
	
	private static ResDownloadHelper sInstance = null;
	/**
	 * Creates the shared instance on the first call, taking the class lock only while the field is
	 * still null.
	 */
	public static ResDownloadHelper getInstance()
	{		
		if(sInstance == null)
		{ 
			synchronized (ResDownloadHelper.class) {
				if (sInstance == null) {
					sInstance = new ResDownloadHelper();
				}
			}
		}
		return sInstance;
	}
	/**
	 * Downloads in flight; lookups and removal compare tasks through the task's equals, which
	 * checks name and total size.
	 */
	private List iDownTaskList;
	public ResDownloadHelper() {
		iDownTaskList = new ArrayList(); 
	}
	
	public boolean isContainTask(ResDownloadHelper$MResDownloadTask task)
	{
		Iterator iter = iDownTaskList.iterator();
		while (iter.hasNext()) {
            ResDownloadHelper$MResDownloadTask element = (ResDownloadHelper$MResDownloadTask) iter.next();
            if (element.equals(task)) {
                return true;
            }
        }
		return false;
	}
	public boolean startDownload(ResDownloadHelper$MResDownloadTask task) {
		boolean bRet = true;
		// The task itself is passed as user data, and onComplete casts it back to find the save
		// path.
		CustomHttpRequest request = new CustomHttpRequest(task.iRequestId, task.iUrl,
				CustomHttpRequest.METHOD.METHOD_GET, this, task);
		// download into a temporary file, renamed once the request completes
		request.setSaveFilename(task.iSavePath + ".tmp");
		iDownTaskList.add(task);
		SingleHttpClient.Instance().doMutiAsyncRequest(request);
		return bRet;
	}
	
	/**
	 * Type 2 is added to the reading fonts and type 3 to the themes, with iExtraValue passed along
	 * for themes; other types are only refreshed. Afterwards the cached lists are reloaded, and an
	 * open ExtraReader, if there is one, refreshes its view.
	 */
	public void activateRes(ResDownloadHelper$MResDownloadTask task)
	{
		if (task != null) {
			if (!_isInstalled(task.iResName, task.iType))
			{
				if (task.iType == 2) {
					if(Config.AddReadTtfs(task.iResName,task.iSavePath)){
						Toast.makeText(PluginUtilImpl.getInstance().getApplicationContext(), "已添加到阅读字体库", Toast.LENGTH_SHORT).show();
					}
				}else if(task.iType == 3){
					if (Config.AddCustomTheme(task.iExtraValue, false, 0, task.iSavePath, task.iResName)) {
						Toast.makeText(PluginUtilImpl.getInstance().getApplicationContext(), "已添加到阅读主题库", Toast.LENGTH_SHORT).show();
					}
				}
			}else {
				Toast.makeText(PluginUtilImpl.getInstance().getApplicationContext(), "资源已安装", Toast.LENGTH_LONG).show();
			}
			reloadInstalledRes();
			ActivityStack stack = ActivityStack.getActivityStack();
			ExtraReader aRes = (ExtraReader)stack.FindActivity(ExtraReader.class);
			if(aRes != null)
				aRes.refreshView(task, ResMeta$MResInfo.STATE_INITED, true);
		}
	}
	
	public static boolean isInstalled(String name,int type) {
		return getInstance()._isInstalled(name, type);
	}
	
	private List iInstalledTtfList;
	private List iInstalledThemeList;    
	/**
	 * Loads each list from Config on first use and compares name with each entry's "name" value,
	 * ignoring case. Any type other than 2 or 3 returns false.
	 */
	private boolean _isInstalled(String name,int type)
	{
		if (type == 2) {
			if(iInstalledTtfList == null)
				iInstalledTtfList = Config.GetReadTtfs();
			if(iInstalledTtfList != null){
				Iterator iter = iInstalledTtfList.iterator();		
				while(iter.hasNext()){
					Map map = (Map)iter.next();	
					if(name.equalsIgnoreCase((String)map.get("name"))){
						return true;
					}
				}
			}
		}else if (type == 3) {
			if(iInstalledThemeList == null)
				iInstalledThemeList = Config.GetReadThemes();
			if(iInstalledThemeList != null){
				Iterator iter = iInstalledThemeList.iterator();			
				while(iter.hasNext()){
					Map map = (Map)iter.next();	
					if(name.equalsIgnoreCase((String)map.get("name"))){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Note the argument order: the target path comes first, then the existing file.
	 */
	private static void renameFile(String dest,String src)
	{
		File file = new File(src);
		File file1 = new File(dest);
		file.renameTo(file1);
	}

	@Override
	public void onComplete(int requestId, int run_code, Object result,
			Object userdata) {
		ResDownloadHelper$MResDownloadTask task = (ResDownloadHelper$MResDownloadTask)userdata;
		// Only status 200 renames the .tmp file and installs the resource; any other code leaves
		// the .tmp file in place and just drops the task.
		if (run_code == 200) {
			String srcPath = task.iSavePath + ".tmp";
			renameFile(task.iSavePath,srcPath);
			activateRes(task);
		}
		removeTask(task);
	}

	@Override
	public void onUpdate(int requestId, int completesize, int totalsize) {
	}
	
	private void removeTask(ResDownloadHelper$MResDownloadTask task)
	{
		iDownTaskList.remove(task);
	}
	
	/**
	 * Refreshes only the lists already loaded; a list that is still null stays null and is loaded
	 * on its next _isInstalled check.
	 */
	public void reloadInstalledRes()
	{
		if(iInstalledTtfList != null)
			iInstalledTtfList = Config.GetReadTtfs();
		if(iInstalledThemeList != null)
			iInstalledThemeList = Config.GetReadThemes();
	}
}
