package com.fenneLin.tasks;

import android.os.Message;

import com.fenneLin.activityComm.Bookshelf;
import com.fenneLin.bookstore.BookstoreManager;
import com.fenneLin.common.AppConfig;
import com.fenneLin.common.BookshelfItem;
import com.fenneLin.listener.DataListener;

import java.util.HashMap;
import java.util.Map;

public class BookshelfSyncTask extends LooperThread implements DataListener {

    private void _startLoop(boolean delayed) {
        if (!this.running) {
            return;
        }
        this.looperHandler.removeMessages(1);
        Message msg = Message.obtain();
        msg.what = 1;
        if (delayed) {
            this.looperHandler.sendMessageDelayed(msg, (long) (AppConfig.bookshelfCheckMinutes * 60000));
        } else {
            this.looperHandler.sendMessage(msg);
        }
    }

    private void _doSync() {
        BookshelfItem root = Bookshelf.getInstance() == null ? null : Bookshelf.getInstance().GetBookshelfItemById(Integer.MAX_VALUE);
        if (root == null) {
            _startLoop(true);
            return;
        }
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        for (int i = 0; i < root.children.size(); i++) {
            Map<String, Object> h = (Map) root.children.get(i);
            int type = ((Integer) h.get("onlinetype")).intValue();
            int fileType = ((Integer) h.get("file_type_raw")).intValue();
            if (fileType == 5) {
                if (type == 1) {
                    if (!((Boolean) h.get("havenew")).booleanValue()) {
                        sb1.append((String) h.get("bookid"));
                        sb1.append(",");
                    }
                } else if (type == 3 && !((Boolean) h.get("havenew")).booleanValue()) {
                    sb2.append((String) h.get("bookid"));
                    sb2.append(",");
                }
            }
        }
        Map<String, String> params = new HashMap();
        int len = sb1.length();
        if (len > 0) {
            params.put("bid", sb1.substring(0, len - 1));
        }
        len = sb2.length();
        if (len > 0) {
            params.put("id", sb2.substring(0, len - 1));
        }
        if (params.size() > 0) {
            BookstoreManager.getInstance().checkBookUpdates((Map) params, (DataListener) this);
        } else {
            _startLoop(true);
        }
    }

    @Override
    public boolean OnNewDataArrived(int dataType, int taskId, Object obj, Object... params) {
        if (dataType == 18 && taskId == 0) {
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = obj;
            this.handler.sendMessage(msg);
        }
        _startLoop(true);
        return true;
    }

    public void syncNow() {
        _startLoop(false);
    }

    @Override
    protected void onMessage(Message msg) {
        if (msg.what == 1) {
            _doSync();
        }
    }
}
