package com.fenneLin.tasks;

public class ApkDownloadService extends MessageTask {
    private static ApkDownloadService instance;
    private ApkDownloadQueue queue = new ApkDownloadQueue();

    public ApkDownloadService() {
        this.queue.start();
    }

    public static void add(String name, String url, String path) {
        if (instance == null) {
            instance = new ApkDownloadService();
        }
        instance.addToQueue(name, url, path);
    }

    public void stopAll() {
        this.queue.stopQueue();
    }

    public static void stop() {
        if (instance != null) {
            instance.stopAll();
            instance = null;
        }
    }

    public void addToQueue(String name, String url, String path) {
        this.queue.enqueue(name, url, path);
    }
}
