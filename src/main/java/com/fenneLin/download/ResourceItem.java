/*
 * Describes one downloadable resource: its type, name, URL, target file path and the view that
 * shows it.
 */
package com.fenneLin.download;

import android.view.View;

public class ResourceItem {
    public int type;
    public String name;
    public String summary;
    public int flags;
    public int requestId;
    public long timestamp;
    public long fileSize;
    public String url;
    public String filePath;
    public View view;
    public int themeId;

    /**
     * Two items are equal when name and timestamp match; this is the identity that ResourceManager
     * uses for pending downloads.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ResourceItem)) {
            return false;
        }
        ResourceItem item = (ResourceItem) o;
        if (item.name.equals(this.name) && item.timestamp == this.timestamp) {
            return true;
        }
        return false;
    }
}
