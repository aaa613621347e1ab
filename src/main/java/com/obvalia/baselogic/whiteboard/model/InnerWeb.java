package com.obvalia.baselogic.whiteboard.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * A web page of courseware: its address, and the path under which its unpacked files stand on
 * the device (the address's path).
 */
public class InnerWeb implements Serializable {
    private final String url;

    public InnerWeb(String url) {
        this.url = url == null ? "" : url;
    }

    public String getUrl() {
        return url;
    }

    public String getFilepath() {
        String path = Uri.parse(url).getPath();
        return path == null ? "" : path;
    }
}
