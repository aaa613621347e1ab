package com.obvalia.log.monitor;

/** Hears whether the crash files of one crash type were all uploaded. */
public interface CrashUploadListener {
    void onUploadFinished(boolean success);
}
