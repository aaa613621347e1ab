// Stands in for the result callback of the maker's video-capture library (com.rendavel.video.capture,
// not served): whether a camera operation succeeded.
package com.rendavel.video.capture.interfaces;

public interface Result {
    void onResult(boolean success);
}
