package com.rendavel.web.callback;

/**
 * Told how an audio upload ended: the server's answer (its data as text) or the error message.
 */
public interface OnAudioUploaded {
    void onAudioUploadSuccess(String audioId);

    void onAudioUploadFailed(String errMsg);
}
