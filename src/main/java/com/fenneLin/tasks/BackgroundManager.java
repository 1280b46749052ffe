package com.fenneLin.tasks;

import android.os.Message;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BackgroundManager extends MessageTask implements MessageTarget {
    private static BackgroundManager instance;
    private AppUpdateTask appUpdateTask = null;
    private BookshelfSyncTask bookshelfTask = null;
    private CoverPrefetchTask coverTask = null;
    private Map listeners = new HashMap();
    private OnlineParamsTask paramsTask = null;

    private BackgroundManager() {
        super.setCallback(this);
    }

    public static void shutdown() {
        stopCover();
        stopParams();
        stopBookshelf();
        stopAppUpdate();
        instance = null;
    }

    private void registerListener(int type, UpdateListener listener) {
        if (listener != null) {
            HashSet<UpdateListener> listeners = (HashSet) this.listeners.get(type);
            if (listeners == null) {
                listeners = new HashSet();
                listeners.add(listener);
                this.listeners.put(type, listeners);
                return;
            }
            listeners.add(listener);
        }
    }

    public static void unwatch(UpdateListener listener) {
        if (instance != null) {
            instance.removeListener(listener);
        }
    }

    public static void setCover(String url, ImageView view) {
        if (instance != null && instance.coverTask != null) {
            instance.coverTask.addPending(url, view);
        }
    }

    public static void setParam(String name, String value) {
        if (instance != null && instance.paramsTask != null) {
            instance.paramsTask.showNotice(name, value);
        }
    }

    public static boolean hasCover(String url) {
        return (instance == null || instance.coverTask == null) ? false : instance.coverTask.isPending(url);
    }

    public static String getParam(String name) {
        if (instance == null) {
            instance = new BackgroundManager();
        }
        return instance.readParam(name);
    }

    public static void stopCover() {
        if (instance != null && instance.coverTask != null) {
            instance.coverTask.stop();
            instance.coverTask = null;
        }
    }

    public static void watchCovers(UpdateListener listener) {
        if (instance == null) {
            instance = new BackgroundManager();
        }
        instance.startCover(listener);
    }

    public static void stopParams() {
        if (instance != null && instance.paramsTask != null) {
            instance.paramsTask.stop();
            instance.paramsTask = null;
        }
    }

    private String readParam(String name) {
        if (this.paramsTask == null) {
            this.paramsTask = new OnlineParamsTask();
            this.paramsTask.setHandler(this.handler);
            this.paramsTask.start();
        }
        return this.paramsTask.getParam(name);
    }

    public static void watchParams(UpdateListener listener) {
        if (instance == null) {
            instance = new BackgroundManager();
        }
        instance.startParams(listener);
    }

    public static void stopBookshelf() {
        if (instance != null && instance.bookshelfTask != null) {
            instance.bookshelfTask.stop();
            instance.bookshelfTask = null;
        }
    }

    public static void watchBookshelf(UpdateListener listener) {
        if (instance == null) {
            instance = new BackgroundManager();
        }
        instance.startBookshelfSync(listener);
    }

    public static void stopAppUpdate() {
        if (instance != null && instance.appUpdateTask != null) {
            instance.appUpdateTask.stop();
            instance.appUpdateTask = null;
        }
    }

    public static void watchAppUpdate(UpdateListener listener) {
        if (instance == null) {
            instance = new BackgroundManager();
        }
        instance.startAppUpdate(listener);
    }

    private void removeListener(UpdateListener listener) {
        for (Integer type : (Set<Integer>) this.listeners.keySet()) {
            ((HashSet) this.listeners.get(type)).remove(listener);
        }
    }

    private void startCover(UpdateListener listener) {
        registerListener(1, listener);
        if (this.coverTask == null) {
            this.coverTask = new CoverPrefetchTask();
            this.coverTask.setHandler(this.handler);
            this.coverTask.start();
        }
        this.coverTask.refresh();
    }

    private void startParams(UpdateListener listener) {
        registerListener(2, listener);
        if (this.paramsTask == null) {
            this.paramsTask = new OnlineParamsTask();
            this.paramsTask.setHandler(this.handler);
            this.paramsTask.start();
        }
        this.paramsTask.fetchNow();
    }

    private void startBookshelfSync(UpdateListener listener) {
        registerListener(3, listener);
        if (this.bookshelfTask == null) {
            this.bookshelfTask = new BookshelfSyncTask();
            this.bookshelfTask.setHandler(this.handler);
            this.bookshelfTask.start();
        }
        this.bookshelfTask.syncNow();
    }

    private void startAppUpdate(UpdateListener listener) {
        registerListener(4, listener);
        if (this.appUpdateTask == null) {
            this.appUpdateTask = new AppUpdateTask();
            this.appUpdateTask.setHandler(this.handler);
            this.appUpdateTask.start();
        }
        this.appUpdateTask.checkIfDue();
    }

    @Override
    public void onMessage(Message msg) {
        HashSet<UpdateListener> listeners;
        Iterator iterator;
        switch (msg.what) {
            case 1:
                listeners = (HashSet) this.listeners.get(1);
                if (listeners != null) {
                    iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        ((UpdateListener) iterator.next()).OnUpdateNotify(1, new Object[0]);
                    }
                    return;
                }
                return;
            case 2:
                listeners = (HashSet) this.listeners.get(2);
                if (listeners != null) {
                    iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        ((UpdateListener) iterator.next()).OnUpdateNotify(2, Integer.valueOf(msg.arg1));
                    }
                    return;
                }
                return;
            case 3:
                listeners = (HashSet) this.listeners.get(3);
                if (listeners != null) {
                    iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        ((UpdateListener) iterator.next()).OnUpdateNotify(3, msg.obj);
                    }
                    return;
                }
                return;
            case 4:
                listeners = (HashSet) this.listeners.get(4);
                if (listeners != null) {
                    iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        ((UpdateListener) iterator.next()).OnUpdateNotify(4, msg.obj);
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
