package com.fenneLin.tasks;

import com.fenneLin.utils.GeneralUtil;

public class SyncScheduler extends MessageTask {
    private static SyncScheduler instance;
    private SyncTask syncTask = new SyncTask();

    public SyncScheduler() {
        this.syncTask.start();
    }

    public static void stop() {
        if (instance != null) {
            instance.execute(Integer.valueOf(0));
            instance = null;
        }
    }

    public static void schedule(boolean immediate, int type) {
        int i = 2;
        if (instance == null) {
            instance = new SyncScheduler();
        }
        SyncScheduler syncScheduler = instance;
        Object[] objArr = new Object[2];
        if (!immediate) {
            i = 3;
        }
        objArr[0] = Integer.valueOf(i);
        objArr[1] = Integer.valueOf(type);
        syncScheduler.execute(objArr);
    }

    @Override
    public Object execute(Object... params) {
        int t = ((Integer) params[0]).intValue();
        int i = params.length > 1 ? ((Integer) params[1]).intValue() : 0;
        if (t == 0) {
            this.syncTask.reset();
        } else if (t == 1) {
            this.syncTask.cancelPending();
        } else if (t == 2) {
            if (GeneralUtil.GetNetworkState() != 0) {
                this.syncTask.scheduleSync(0, i);
            }
        } else if (t == 3 && GeneralUtil.GetNetworkState() != 0) {
            this.syncTask.scheduleSync(10000, i);
        }
        return null;
    }
}
