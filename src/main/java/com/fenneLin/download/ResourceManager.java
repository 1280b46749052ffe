/*
 * Singleton that downloads font and theme resources, tracks the ones in flight and installs them
 * when done. download queues a DownloadTask that writes to filePath plus ".tmp" and records the
 * item as pending. onComplete, the DownloadListener callback, renames the temp file and installs
 * the item on HTTP 200, and drops it from pending for any result. Installed checks read font (type
 * 2) and theme (type 3) lists loaded lazily from ReaderStorage and cached in fields. Call
 * reloadLists to refresh the cached lists.
 */
package com.fenneLin.download;

import android.widget.Toast;

import com.fenneLin.activityComm.ExtraReader;
import com.fenneLin.activityManager.ActivityStack;
import com.fenneLin.cache.ReaderStorage;
import com.fenneLin.net.DownloadListener;
import com.fenneLin.net.DownloadManager;
import com.fenneLin.net.DownloadTask;
import com.fenneLin.net.HttpMethod;
import com.fenneLin.resstore.ResMeta;
import com.fenneLin.utils.PluginUtilImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ResourceManager implements DownloadListener {
    private static ResourceManager instance = null;
    private List fontList;
    private List pendingTasks = new ArrayList();
    private List themeList;

    /**
     * The instance is created on the first call; the synchronized block keeps two threads on that
     * first call from each building one.
     */
    public static ResourceManager getInstance() {
        if (instance == null) {
            synchronized (ResourceManager.class) {
                if (instance == null) {
                    instance = new ResourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Arguments are (target, source): the temp file is moved onto the final path.
     */
    private static void renameFile(String filePath, String fileTmp) {
        new File(fileTmp).renameTo(new File(filePath));
    }

    public static boolean isInstalled(String resourceName, int resourceType) {
        return getInstance().containsInList(resourceName, resourceType);
    }

    /**
     * Compares the "name" entry of each map, ignoring case; any type other than 2 or 3 returns
     * false. If storage returns null the field stays null, so the next call tries to load again.
     */
    private boolean containsInList(String resourceName, int resourceType) {
        Iterator it;
        if (resourceType == 2) {
            if (fontList == null) {
                fontList = ReaderStorage.loadFontList();
            }
            if (fontList == null) {
                return false;
            }
            it = fontList.iterator();
            while (it.hasNext()) {
                if (resourceName.equalsIgnoreCase((String) ((Map) it.next()).get("name"))) {
                    return true;
                }
            }
        } else if (resourceType == 3) {
            if (themeList == null) {
                themeList = ReaderStorage.loadReadThemes();
            }
            if (themeList == null) {
                return false;
            }
            it = themeList.iterator();
            while (it.hasNext()) {
                if (resourceName.equalsIgnoreCase((String) ((Map) it.next()).get("name"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void removeTask(ResourceItem item) {
        this.pendingTasks.remove(item);
    }

    /**
     * Always returns true. The item is made pending before the task is queued, so containsTask
     * sees it as soon as this returns. The item rides along as extra data and comes back in
     * onComplete.
     */
    public boolean download(ResourceItem item) {
        DownloadTask task = new DownloadTask(item.requestId, item.url, HttpMethod.METHOD_GET, this, item);
        // For example "/sdcard/a.ttf" is downloaded to "/sdcard/a.ttf.tmp".
        task.setSavePath(new StringBuilder(String.valueOf(item.filePath)).append(".tmp").toString());
        this.pendingTasks.add(item);
        DownloadManager.getInstance().addTask(task);
        return true;
    }

    /**
     * Refreshes only lists already loaded; a list still null is loaded on its next check instead.
     */
    public void reloadLists() {
        if (this.fontList != null) {
            this.fontList = ReaderStorage.loadFontList();
        }
        if (this.themeList != null) {
            this.themeList = ReaderStorage.loadReadThemes();
        }
    }

    /**
     * Matching uses ResourceItem.equals, so a different object with the same name and timestamp
     * counts as pending.
     */
    public boolean containsTask(ResourceItem item) {
        Iterator it = this.pendingTasks.iterator();
        while (it.hasNext()) {
            if (((ResourceItem) it.next()).equals(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onUpdate(int reqid, int max, int curr) {
    }

    @Override
    public void onComplete(int i, int result, Object status, Object externdata) {
        ResourceItem item = (ResourceItem) externdata;
        // Any result other than 200 leaves the .tmp file in place and installs nothing.
        if (result == 200) {
            renameFile(item.filePath, new StringBuilder(String.valueOf(item.filePath)).append(".tmp").toString());
            installResource(item);
        }
        // Runs for every result, so a failed item can be downloaded again.
        removeTask(item);
    }

    /**
     * Uses the cached lists for the installed check. Adding a font or theme does not update
     * fontList or themeList, so they stay stale until reloadLists is called.
     */
    public void installResource(ResourceItem item) {
        boolean success;
        if (item != null) {
            if (containsInList(item.name, item.type)) {
                // Toast duration 1 is Toast.LENGTH_LONG; the 0 used below is LENGTH_SHORT.
                Toast.makeText(PluginUtilImpl.getInstance().getApplicationContext(), "资源已安装", 1).show();
            } else if (item.type == 2) {
                success = ReaderStorage.addTtfFont(item.name, item.filePath);
                if (success) {
                    Toast.makeText(PluginUtilImpl.getInstance().getApplicationContext(), "已添加到阅读字体库", 0).show();
                }
            } else if (item.type == 3) {
                success = ReaderStorage.addReadTheme(item.themeId, false, 0, item.filePath, item.name);
                if (success) {
                    Toast.makeText(PluginUtilImpl.getInstance().getApplicationContext(), "已添加到阅读主题库", 0).show();
                }
            }
            // Runs whether or not the add succeeded, marking the item as installed in the
            // ExtraReader activity if it is on the stack.
            ExtraReader successView = (ExtraReader) ActivityStack.getActivityStack().FindActivity(ExtraReader.class);
            if (successView != null) {
                successView.refreshView(item, ResMeta.MResInfo.STATUS_INSTALLED, true);
            }
        }
    }
}
