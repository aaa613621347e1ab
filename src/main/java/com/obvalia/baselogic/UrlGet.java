package com.obvalia.baselogic;

/** A page that shows an url; crash reports carry its path. */
public interface UrlGet {
    String getUrl();
}
