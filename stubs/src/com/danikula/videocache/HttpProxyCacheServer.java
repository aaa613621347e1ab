// Stands in for AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache, not served by
// Maven Central). No local proxy runs here: a url whose file is fully cached plays from that file,
// any other url plays from the network as it is, and listeners hear of a url's cache only when it
// is already complete.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Maps each url to a file in the cache directory, named by the file name generator. getProxyUrl
 * gives that file's uri if the file exists and otherwise the url unchanged, where the library
 * gives a local proxy address. Listeners hear only of files already complete, at 100 percent.
 */
public class HttpProxyCacheServer {
    private final File cacheDirectory;
    private final FileNameGenerator fileNameGenerator;
    private final Map<String, Set<CacheListener>> listeners = new ConcurrentHashMap<>();

    private HttpProxyCacheServer(Builder builder) {
        this.cacheDirectory = builder.cacheDirectory;
        this.fileNameGenerator = builder.fileNameGenerator;
    }

    public File getCacheFile(String url) {
        return new File(cacheDirectory, fileNameGenerator.generate(url));
    }

    public boolean isCached(String url) {
        return getCacheFile(url).isFile();
    }

    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        return file.isFile() ? Uri.fromFile(file).toString() : url;
    }

    public void registerCacheListener(CacheListener listener, String url) {
        listeners.computeIfAbsent(url, k -> new CopyOnWriteArraySet<>()).add(listener);
        File file = getCacheFile(url);
        if (file.isFile()) {
            listener.onCacheAvailable(file, url, 100);
        }
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        Set<CacheListener> set = listeners.get(url);
        if (set != null) {
            set.remove(listener);
        }
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (Set<CacheListener> set : listeners.values()) {
            set.remove(listener);
        }
    }

    public void shutdown() {
        listeners.clear();
    }

    public static final class Builder {
        private File cacheDirectory;
        private FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

        public Builder(Context context) {
            this.cacheDirectory = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            this.cacheDirectory = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            this.fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
