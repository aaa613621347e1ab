/*
 * Builds, for an API url, the same url on each other API host, in the order to try them, and
 * learns from how each try went. The candidate hosts are DispatchCenter's first host, then its
 * fallback domains. getBackupUrls orders them and returns a Urls cursor, whose markFailed and
 * markSucceeded feed onFailed and onSucceeded. Those update the error map and preferred host that
 * the next getBackupUrls call reads, so one list's outcomes reorder later lists.
 */
package com.obvalia.network.hostswitcher;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obvalia.network.interfaces.BackupUrlList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backup urls for API requests: the same url on each of the other API hosts (the fallback domains
 * that DispatchCenter was given). Hosts that failed lately go last; the host that last worked goes
 * first.
 */
public class HostSwitcher {
    /**
     * The fields belong to each instance, so a subclass singleton such as UploadSwitcher's keeps
     * its own error map and preferred host.
     */
    private static final HostSwitcher INSTANCE = new HostSwitcher();

    /**
     * Hosts whose last try failed, keyed by host, with the error text; only the presence of a key
     * affects ordering here. Guarded by its own monitor.
     */
    private final Map<String, String> lastError = new LinkedHashMap<>();
    /**
     * Host of the last success, put first in later lists; cleared when that host then fails.
     */
    private volatile String preferredHost;
    private Context context;

    public static HostSwitcher getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context, not the one passed, so a short-lived context is not held;
        // null stays null.
        this.context = context == null ? null : context.getApplicationContext();
    }

    protected List<String> candidateHosts() {
        // First host, then the fallback domains in their order, skipping empty entries and
        // duplicates; e.g. first "a" with fallbacks ["b","a",""] gives [a, b].
        List<String> hosts = new ArrayList<>();
        String first = DispatchCenter.getFirstHost();
        if (!TextUtils.isEmpty(first)) {
            hosts.add(first);
        }
        if (DispatchCenter.fallbackDomains != null) {
            for (String h : DispatchCenter.fallbackDomains) {
                if (!TextUtils.isEmpty(h) && !hosts.contains(h)) {
                    hosts.add(h);
                }
            }
        }
        return hosts;
    }

    /** The url on every other known host; empty for a url of no known host. */
    public BackupUrlList getBackupUrls(String url) {
        ArrayList<String> urls = new ArrayList<>();
        Uri uri = url == null ? null : Uri.parse(url);
        String own = uri == null ? null : uri.getHost();
        List<String> hosts = candidateHosts();
        // A url whose host is not an exact match for a candidate gets an empty list, as does a
        // null or hostless url.
        if (own != null && hosts.contains(own)) {
            List<String> ordered = new ArrayList<>();
            String preferred = preferredHost;
            if (preferred != null && hosts.contains(preferred)) {
                ordered.add(preferred);
            }
            // Both passes read the map under one lock, so no host moves between them: hosts with
            // no recorded error come first, then the failed ones, each in candidate order.
            // Example: candidates [a,b,c], preferred c, a failed, url on b gives ordered [c,b,a]
            // and urls on c then a.
            synchronized (lastError) {
                for (String h : hosts) {
                    if (!ordered.contains(h) && !lastError.containsKey(h)) {
                        ordered.add(h);
                    }
                }
                for (String h : hosts) {
                    if (!ordered.contains(h)) {
                        ordered.add(h);
                    }
                }
            }
            for (String h : ordered) {
                if (!h.equals(own)) {
                    // encodedAuthority replaces the whole authority, so any port or user info of
                    // the original url gives way to h; path, query and fragment stay.
                    urls.add(uri.buildUpon().encodedAuthority(h).build().toString());
                }
            }
        }
        return new Urls(urls);
    }

    void onFailed(String url, String error) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null) {
            synchronized (lastError) {
                // A null error is stored as "" so the key still marks the host as failed.
                lastError.put(host, error == null ? "" : error);
                if (host.equals(preferredHost)) preferredHost = null;
            }
        }
    }

    void onSucceeded(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null) {
            synchronized (lastError) {
                lastError.remove(host);
            }
            // Clearing the error and making this host preferred puts it first in lists built
            // afterwards.
            preferredHost = host;
        }
    }

    /** A list walked once, reporting back to its switcher. */
    class Urls implements BackupUrlList {
        private final ArrayList<String> urls;
        /**
         * Cursor into urls: entries before it have been handed out by next.
         */
        private int index;

        Urls(ArrayList<String> urls) {
            this.urls = urls;
        }

        @Override
        public boolean hasNext() {
            return index < urls.size();
        }

        @Override
        public String next() {
            // Returns null past the end rather than throwing.
            return hasNext() ? urls.get(index++) : null;
        }

        @Override
        public ArrayList<String> getUrls() {
            // The list this cursor walks, so markTried's removals show in what callers hold.
            return urls;
        }

        @Override
        public void markTried(String url) {
            // Removes a url not yet handed out, so next skips it; one already passed, or absent
            // (indexOf gives -1), stays. Example: in [x,y,z] after next gave x, markTried(z)
            // leaves [x,y], so next gives y, then null.
            int i = urls.indexOf(url);
            if (i >= index) {
                urls.remove(i);
            }
        }

        @Override
        public void markFailed(String url, String error) {
            // Reaches the switcher that built this list, changing the order of its later lists.
            onFailed(url, error);
        }

        @Override
        public void markSucceeded(String url) {
            onSucceeded(url);
        }
    }
}
