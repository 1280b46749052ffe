package com.fenneLin.tasks;

import android.os.Message;
import android.text.format.Time;
import android.widget.ImageView;

import com.fenneLin.R;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.bookstore.BookstoreManager;
import com.fenneLin.common.PrefStore;
import com.fenneLin.imageloader.CoverImageLoader;
import com.fenneLin.listener.DataListener;
import com.fenneLin.net.DownloadCallback;
import com.fenneLin.net.DownloadRequest;
import com.fenneLin.net.HttpMethod;
import com.fenneLin.net.RequestQueue;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class CoverPrefetchTask extends LooperThread implements DownloadCallback, DataListener {
    private HashMap pending;
    private boolean prefetching = false;

    // Requests the recommendation once at least 7 days have passed, counting a month as 30 days
    private void _checkForceRec() {
        int prev = PrefStore.getInt("lastforcerecday", -7);
        Time now = new Time();
        now.setToNow();
        if (now.monthDay >= prev) {
            if (now.monthDay - prev >= 7) {
                BookstoreManager.getInstance().requestForceRecommend(this);
            }
        } else if ((now.monthDay + 30) - prev >= 7) {
            BookstoreManager.getInstance().requestForceRecommend(this);
        }
    }

    private void _postRefresh() {
        Message msg = Message.obtain();
        msg.what = 1;
        this.handler.sendMessage(msg);
    }

    @Override
    public boolean OnNewDataArrived(int dataType, int taskId, Object data, Object... params) {
        if (dataType == 404) {
            if (taskId == 0) {
                Time now = new Time();
                now.setToNow();
                PrefStore.putInt("lastforcerecday", now.monthDay);
                List<MBookSimpleInfo> books = (List) data;
                this.pending = new HashMap();
                for (int i = 0; i < books.size(); i++) {
                    MBookSimpleInfo book = (MBookSimpleInfo) books.get(i);
                    DownloadRequest r = new DownloadRequest(10000 + i, book.coverUrl, HttpMethod.METHOD_GET, this, book.coverUrl);
                    String path = CoverImageLoader.getInstance().buildCachePath(book.coverUrl, CoverImageLoader.coverPath);
                    if (!new File(path).exists()) {
                        r.setSavePath(path);
                        RequestQueue.getInstance().add(r);
                        this.pending.put(book.coverUrl, null);
                    }
                }
                if (this.pending.size() > 0) {
                    this.prefetching = true;
                } else {
                    this.prefetching = false;
                    _postRefresh();
                }
            }
            return true;
        }
        return false;
    }

    public void refresh() {
        _checkForceRec();
    }

    @Override
    protected void onMessage(Message msg) {
        _checkForceRec();
    }

    public void addPending(String id, ImageView view) {
        this.pending.put(id, view);
    }

    public boolean isPending(String id) {
        return this.prefetching && this.pending.containsKey(id);
    }

    @Override
    public void onComplete(int job, int result, Object data, Object param) {
        if (job >= 10000) {
            String url = (String) param;
            Object obj = this.pending.remove(url);
            if (obj != null && (obj instanceof ImageView)) {
                ImageView view = (ImageView) obj;
                if (url.equalsIgnoreCase((String) view.getTag(R.id.COVER_TAG_POS))) {
                    CoverImageLoader.getInstance().tryShowCached(view);
                }
            }
            if (this.pending.size() <= 0) {
                _postRefresh();
                this.prefetching = false;
            }
        }
    }

    @Override
    public void onUpdate(int job, int result, int percent) {
    }
}
