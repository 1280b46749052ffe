package com.fenneLin.tasks;

public interface LifecycleCallback {
    void onStart();

    void onStop();
}
