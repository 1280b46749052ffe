package com.fenneLin.tasks;

class ApkDownloadItem {
    final ApkDownloadQueue owner;
    public String name;
    public String path;
    public String url;

    public ApkDownloadItem(ApkDownloadQueue apkDownloadQueue, String name, String url, String path) {
        this.owner = apkDownloadQueue;
        this.name = name;
        this.url = url;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return this.path.equalsIgnoreCase(((ApkDownloadItem) o).path);
    }
}
