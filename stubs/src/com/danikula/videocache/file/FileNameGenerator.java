// Stands in for AndroidVideoCache's FileNameGenerator (com.danikula:videocache, not served by
// Maven Central): the cache file name for a url.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
