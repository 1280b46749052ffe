package com.fenneLin.tasks;

public interface UpdateListener {
    void OnUpdateNotify(int what, Object... extras);
}
