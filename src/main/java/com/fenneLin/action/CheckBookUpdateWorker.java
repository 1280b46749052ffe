/*
 * Periodically collects bookshelf entries of raw file type 5 that are not yet flagged "havenew",
 * splits their book ids by online type into two comma-joined lists, and asks the bookstore for
 * update info. Control loops through the worker handler: CheckBookUpdate posts LOOP_CHECK at once,
 * work runs the scan, and then either the query callback or an empty scan schedules the next
 * LOOP_CHECK after OnlineParams.iCheckBookUpdateInternal minutes. Successful query results go to
 * the UI handler as message 3.
 */
package com.fenneLin.action;

import android.os.Message;

import com.fenneLin.activityComm.Bookshelf;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.config.Config$BookshelfItem;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.netdata.MDataUpdateNotify;

import java.util.HashMap;
import java.util.Map;

public class CheckBookUpdateWorker extends Worker implements MDataUpdateNotify{
	private static final int LOOP_CHECK = 1;

	private void DoCheckBookUpdate() {
		Bookshelf bookshelf = Bookshelf.getInstance();
		if (bookshelf == null) return;
		Config$BookshelfItem bsitem = bookshelf.GetBookshelfItemById(Integer.MAX_VALUE);
		if (bsitem == null) return;
		
		StringBuilder cm_bids = new StringBuilder();
		StringBuilder local_bids = new StringBuilder();
		
		for (int j = 0, sj = bsitem.iItems.size(); j < sj; j++) {
			Map<String, Object> bmap = (Map<String, Object>) bsitem.iItems.get(j);
			int onlineType = (Integer) bmap.get("onlinetype");
			int bookType = (Integer) bmap.get("file_type_raw");
			// only books of raw file type 5 are checked for updates
			if (bookType == 5) {
				if (onlineType == 1) {
					Boolean bookUpdated = (Boolean) bmap.get("havenew");
					if (bookUpdated == false) {
						cm_bids.append((String) bmap.get("bookid")).append(",");
					}
				} else if (onlineType == 3) {
					Boolean bookUpdated = (Boolean) bmap.get("havenew");
					if (bookUpdated == false) {
						local_bids.append((String) bmap.get("bookid")).append(",");
					}
				}
			}
		}
		
		HashMap<String, Object> query_params = new HashMap<String, Object>();
		// Drops the trailing comma left by the loop, so "12,34," becomes "12,34".
		int len = cm_bids.length();
		if (len > 0) {
			query_params.put("bid", cm_bids.substring(0, len - 1));
		}
		
		len = local_bids.length();
		if (len > 0) {
			query_params.put("id", local_bids.substring(0, len - 1));
		}
		
		// With no ids no request is made, so the loop must be rescheduled here; otherwise
		// OnNewDataArrived reschedules it.
		if (query_params.size() > 0) {
			CmccBookstore.GetInstance().AutoQueryBookUpdateInfo(query_params, this);
		}
		else LoopCheck(true);
	}
	
	private void LoopCheck(boolean delay) {
		// Nothing is scheduled while the worker is not ready, so an early CheckBookUpdate does
		// nothing.
		if (!isReady) return ;
		// Clearing any pending LOOP_CHECK keeps at most one check queued.
		workHandler.removeMessages(LOOP_CHECK);
		Message msg = Message.obtain();
		msg.what = LOOP_CHECK;
		if (delay) {
			// The interval is in minutes, so 30 becomes 1,800,000 ms.
			workHandler.sendMessageDelayed(msg, OnlineParams.iCheckBookUpdateInternal * 60*1000);
		} else {
			workHandler.sendMessage(msg);
		}
	}

	private void sendMessage(Object obj) {
		Message msg = Message.obtain();
		msg.what = 3;
		msg.obj = obj;
		uiHandler.sendMessage(msg);
	}

	public void CheckBookUpdate() {
		LoopCheck(false);
	}
	
	@Override
	public boolean OnNewDataArrived(int dataType, int errorCode, Object data,
			Object... myData) {
		if (dataType == CmccBookstore.KRequestId_AutoQueryBookUpdateInfo && errorCode == 0) {
			sendMessage(data);
		}
		// Rescheduled whatever the error, so a failed query does not stop the loop.
		LoopCheck(true);
		return true;
	}
	
	@Override
	protected void work(Message msg) {
		if (msg.what == LOOP_CHECK) {
			DoCheckBookUpdate();
		}
	}

}
