package com.obvalia.network.interfaces;

import java.util.ArrayList;

/** The other urls a request may fall back to, in order, and what became of each one tried. */
public interface BackupUrlList {
    boolean hasNext();

    String next();

    ArrayList<String> getUrls();

    void markTried(String url);

    void markFailed(String url, String error);

    void markSucceeded(String url);
}
