package com.obvalia.network.largefileupload;

/**
 * One file upload that can be cancelled: [upload] runs the Uploader on the calling thread (call it
 * off the main thread) and reports to the listener; [cancel] stops it between blocks.
 */
public class UploadTask {
    private final Uploader uploader;

    public UploadTask(UploadEngine engine, UploadedFileInfoRecordManager recordManager,
                      Uploader.OnUploadListener listener) {
        uploader = new Uploader(engine, recordManager).setListener(listener);
    }

    public void upload(String filePath, String fileName, String uploadKey) {
        uploader.upload(filePath, fileName, uploadKey);
    }

    public void cancel() {
        uploader.cancel();
    }
}
