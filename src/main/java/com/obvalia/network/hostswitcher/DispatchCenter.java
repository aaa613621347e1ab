/*
 * Keeps the ordered dispatch hosts, backup hosts and routes the network layer uses, and points
 * HttpEngine's base URL at the first dispatch host. init fills the backup list from its domains
 * and, optionally, the decoded IPs. It then loads dispatch hosts from the cached domains array, or
 * else from its hosts argument, and calls requestNextDispatch. Each dispatch request POSTs to the
 * next untried host, dispatch hosts first and backup hosts after. Its callback parses the answer
 * into hosts and routes, or moves on to the next host on failure. All lists are static and guarded
 * by the class lock; promoteHost and promoteRoute move failed entries to the end.
 */
package com.obvalia.network.hostswitcher;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.data.Route;
import com.obvalia.network.logger.NetworkDataManager;
import com.obvalia.network.tasks.PostTask;
import com.obvalia.network.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来获取所有的接口服务器地址
 * 循环请求
 */
public class DispatchCenter {

    public final static String[] defaultHosts = new String[]{"dispatch-a.example", "dispatch-b.example"};

    //备份ip，以整数形式保存，初始化时转换为点分格式
    public final static String[] ipAddresses = new String[3];
    /**
     * Each int packs four octets, most significant first; the static block turns them into dotted
     * strings through intToIp, so ipAddresses is filled before any method runs.
     */
    public final static int[] encodedIps = new int[]{2016885655, 795017459, 791974686};
    static {
        for (int i = 0; i < encodedIps.length; i++) {
            ipAddresses[i] = intToIp(encodedIps[i]);
        }
    }

    /**
     * Set by init from its hosts argument; used as the starting host list when nothing is cached,
     * and appended by parseHosts to any server list that lacks them.
     */
    public static String[] fallbackDomains = null;
    /**
     * Placed between the host and the endpoint in every URL buildDispatchUrl makes.
     */
    public static String apiPath = "/klian";
    public static Context appContext = null;
    /**
     * Domains from init's backDomains plus, when asked, the backup IPs; requestNextDispatch tries
     * them only after every dispatch host has been tried.
     */
    private final static List<Host> configHosts = new ArrayList<>();
    /**
     * Index 0 supplies the HttpEngine base URL, and failed hosts are moved to the end.
     */
    private final static List<Host> dispatchHosts = new ArrayList<>();
    /**
     * Filled from the last endpoints list; peekRoute hands out index 0 and failed routes are moved
     * to the end.
     */
    private final static List<Route> routes = new ArrayList<>();

    private static final String HOST_ENDPOINT = "/base/dispatch/domain/get";
    /**
     * Preference key holding the last domains array as JSON text, read by init and written by
     * parseDomains.
     */
    private static final String SCHEDULER_CACHE_KEY = "scheduler";

    /**
     * An empty string is what init treats as no cache, so the next init starts from
     * fallbackDomains.
     */
    public static void clearSchedulerCache() {
        NetworkDataManager.INSTANCE.saveString(SCHEDULER_CACHE_KEY, "", true);
    }

    /**
     * Matches the URL's host against each dispatch host without regard to case, through
     * isUrlForHost.
     */
    public static synchronized boolean containsDispatchHost(String url) {
        if (dispatchHosts.isEmpty()) {
            return false;
        }
        for (final Host host : dispatchHosts) {
            if (DispatchCenter.isUrlForHost(url, host.getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 提升当前支援host的优先级 降低当前host的优先级
     */
    public static synchronized void promoteHost(String url) {
        // Nothing changes while offline, so a failure caused by lost connectivity does not demote
        // hosts.
        if (dispatchHosts.isEmpty())
            return;
        if (!NetworkUtil.isNetworkAvailable(appContext))
            return;

        Uri uri = Uri.parse(url);
        if(uri == null)
            return;
        String host = uri.getHost();
        if (TextUtils.isEmpty(host))
            return;

        // Host names are compared exactly here, unlike the case-insensitive match in
        // containsDispatchHost.
        int index = -1;
        for (int i = 0; i < dispatchHosts.size(); i++) {
            final Host dispatchHost = dispatchHosts.get(i);
            if (dispatchHost.getHost().equals(host)) {
                index = i;
                break;
            }
        }

        // The failed host goes last and is marked unavailable: for hosts [a, b, c] and a failure
        // on a, the list becomes [b, c, a] and the base URL switches to b. When no host is left
        // available, a new dispatch request starts.
        if (index >= 0) {
            final Host dispatchHost = dispatchHosts.remove(index);
            dispatchHosts.add(dispatchHost);
            dispatchHost.setAvailable(false);

            //检查是否还有可用的host
            if (!hasAvailableHost()) {
                requestNextDispatch();
            }
        }

        // Runs even when the URL's host was not in the list, re-applying the current first host;
        // the list is non-empty here because of the first check.
        Host firstHost = dispatchHosts.get(0);
        HttpEngine.getInstance().setBaseUrl(buildDispatchUrl(firstHost.getHost(), ""));
    }

    /**
     * Same reordering as promoteHost but for routes; a route absent from the list is left
     * untouched, yet the availability check below still runs and may start a dispatch.
     */
    public static synchronized void promoteRoute(Route route) {
        if (routes.isEmpty())
            return;
        if (!NetworkUtil.isNetworkAvailable(appContext))
            return;
        if (route == null)
            return;
        if (routes.contains(route)) {
            route.setAvailable(false);
            routes.remove(route);
            routes.add(route);
        }
        //检查是否还有链接可用
        if (!hasAvailableRoute()) {
            requestNextDispatch();
        }
    }

    /**
     * 处理主机调度
     */
    private static synchronized boolean handleDispatchResult(HttpTask task) {
        // Only a successful task with a JSON body holding an "ent" object counts; every false
        // return makes the callback in requestNextDispatch try the next host.
        if (task.result.success) {
            try {
                JSONObject jsonObject = task.result.json;
                if (jsonObject == null)
                    return false;

                //ent为JSONObject 类型
                JSONObject dataJsonObject = jsonObject.optJSONObject("ent");
                if (dataJsonObject == null)
                    return false;
                // 0 domain和routes
                // 1 domain
                // 2 routes
                final int type = dataJsonObject.optInt("connectiontype");
                if (0 == type) {
                    // Both parsers run before the results are combined, so routes are still
                    // updated when the domains part fails.
                    boolean domainsParsed = parseDomains(dataJsonObject);
                    boolean endpointsParsed = parseEndpoints(dataJsonObject.optJSONArray("endpoints"));
                    return domainsParsed && endpointsParsed;
                } else if (1 == type) {
                    return parseDomains(dataJsonObject);
                } else if (2 == type) {
                    return parseEndpoints(dataJsonObject.optJSONArray("endpoints"));
                }else{
                    // Any other type counts as success without changing state, which ends the
                    // retry chain.
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /** A route that failed goes last and counts as unavailable, as in promoteRoute. */
    public static void markRouteFailed(Route route) {
        promoteRoute(route);
    }

    /** Forgets every host and route and the cached host list, for a switch of environment. */
    public static synchronized void reset() {
        dispatchHosts.clear();
        configHosts.clear();
        routes.clear();
        clearSchedulerCache();
    }

    /**
     * Returns null while no routes are known and starts a dispatch to fetch some, so callers must
     * handle null and ask again later.
     */
    public static synchronized Route peekRoute() {
        if (routes.isEmpty()) {
            requestNextDispatch();
            return null;
        } else {
            return routes.get(0);
        }
    }

    /**
     * Returns an empty string rather than null when no dispatch host is known.
     */
    public static synchronized String getFirstHost() {
        if (dispatchHosts.isEmpty())
            return "";
        return dispatchHosts.get(0).getHost();
    }

    /**
     * Rebuilt on each call, so inside parseHosts' fallback loop it sees hosts appended earlier in
     * that loop and no name is added twice.
     */
    private static List<String> listHostNames() {
        List<String> hostNames = new ArrayList<>();
        for (Host host : dispatchHosts) {
            hostNames.add(host.getHost());
        }
        return hostNames;
    }

    private static String buildDispatchUrl(String host, String endpoint) {
        return "https://" + host + apiPath + endpoint;
    }

    /**
     * Must run before the other methods: it stores the context used for network checks and
     * requests, then fills the host lists and starts the first dispatch.
     */
    public static void init(Context context, String[] hosts, String[] backDomains, boolean useBackupIp) {
        appContext = context;
        fallbackDomains = hosts;
        for (String item : backDomains) {
            Host host = new Host();
            host.setHost(item);
            configHosts.add(host);
        }
        // Backup IPs are appended after the backup domains, so they are the last dispatch targets.
        if(useBackupIp) {
            for (String ip : ipAddresses) {
                if (!TextUtils.isEmpty(ip)) {
                    Host host = new Host();
                    host.setHost(ip);
                    configHosts.add(host);
                }
            }
        }

        // A malformed cached string throws JSONException, which is ignored; dispatchHosts then
        // stays as it was and the dispatch below still runs.
        final String hostsJson = NetworkDataManager.INSTANCE.getString(SCHEDULER_CACHE_KEY, "");
        try {
            if(!TextUtils.isEmpty(hostsJson)){
                final JSONArray domains = new JSONArray(hostsJson);
                parseHosts(domains);
            }else{
                final JSONArray domains = new JSONArray();
                for(String host : fallbackDomains){
                    domains.put(host);
                }
                parseHosts(domains);
            }
        } catch (JSONException ignored) {
        }

        requestNextDispatch();
    }

    /**
     * Takes octets from the highest byte down: for 0x01020304 the shifts 24, 16, 8 and 0 give 1,
     * 2, 3 and 4, so the result is 1.2.3.4. The & 255 keeps each octet in 0..255 even for negative
     * ints, whose >> copies the sign bit.
     */
    public static String intToIp(int i) {
        StringBuilder sb = new StringBuilder();
        for (int ipPart = 0, shift = 0; ipPart < 4; ipPart++, shift += 8) {
            if (shift != 0) {
                sb.append('.');
            }
            int part = i >> ((3 - ipPart) * 8) & 255;
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Only the decoded backup IPs count here, not the backup domains passed to init.
     */
    public static boolean isBackupHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        for (String ip : ipAddresses) {
            if (TextUtils.equals(ip, host)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is the same class lock the static synchronized methods hold, so callers already holding
     * it re-enter without blocking.
     */
    private static boolean hasAvailableRoute() {
        synchronized (DispatchCenter.class) {
            for (final Route route : routes) {
                if (route.isAvailable())
                    return true;
            }
            return false;
        }
    }

    private static boolean hasAvailableHost() {
        synchronized (DispatchCenter.class) {
            for (final Host host : dispatchHosts) {
                if (host.isAvailable())
                    return true;
            }
            return false;
        }
    }

    /**
     * Returns false for null inputs and for URLs without a host part; the comparison ignores case.
     */
    public static boolean isUrlForHost(String url, String host) {
        if (null == url)
            return false;
        if (null == host)
            return false;
        final Uri uri = Uri.parse(url);
        if (null != uri) {
            final String urlHost = uri.getHost();
            if ((!TextUtils.isEmpty(urlHost)) && urlHost.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false only when the domains key is missing or is not an array. The array is cached
     * only when parseHosts reports success, but this method returns true either way.
     */
    private static synchronized boolean parseDomains(JSONObject data) {
        try {
            final JSONArray jsonArray = data.getJSONArray("domains");
            if (parseHosts(jsonArray)) {
                NetworkDataManager.INSTANCE.saveString(SCHEDULER_CACHE_KEY, jsonArray.toString(), false);
            }
            return true;
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * A null or empty array, or one holding only empty strings, leaves routes unchanged and still
     * returns true. Otherwise the old routes are replaced as a whole by new Route objects.
     */
    private static synchronized boolean parseEndpoints(JSONArray dmains) {
        try {
            if (dmains != null && dmains.length() > 0) {
                List<Route> netRoutes = new ArrayList<>();
                for (int i = 0; i < dmains.length(); i++) {
                    String url = dmains.getString(i);
                    if (!TextUtils.isEmpty(url)) {
                        netRoutes.add(new Route(url));
                    }
                }

                if (!netRoutes.isEmpty()) {
                    routes.clear();
                    routes.addAll(netRoutes);
                }

            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * An empty array keeps the current list. A non-empty one with at least one name replaces
     * dispatchHosts with new Host objects in the server's order, dropping earlier dispatched and
     * availability state. Missing fallbackDomains entries are then appended: for [x, y] with
     * fallbackDomains [y, z], the list becomes [x, y, z].
     */
    private static synchronized boolean parseHosts(JSONArray domains) {
        boolean processSuccess = true;
        //解析域名
        if (domains.length() > 0) {
            try {
                List<Host> allHosts = new ArrayList<>();
                for (int i = 0; i < domains.length(); i++) {
                    String host = domains.getString(i);
                    if (!TextUtils.isEmpty(host)) {
                        Host netHost = new Host();
                        netHost.setHost(host);
                        allHosts.add(netHost);
                    }
                }
                //缓存解析出来的域名
                if (!allHosts.isEmpty()) {
                    dispatchHosts.clear();
                    dispatchHosts.addAll(allHosts);
                }

                for (String domain : fallbackDomains) {
                    if (!listHostNames().contains(domain)) {
                        Host defaultHost = new Host();
                        defaultHost.setHost(domain);
                        dispatchHosts.add(defaultHost);
                    }
                }
            } catch (Exception e) {
                processSuccess = false;
            }
        }

        // The base URL follows index 0 whenever any host exists, even when parsing failed.
        if (!dispatchHosts.isEmpty()) {
            HttpEngine.getInstance().setBaseUrl(buildDispatchUrl(dispatchHosts.get(0).getHost(), ""));
        }

        return processSuccess;
    }

    /**
     * Each host is marked dispatched before its request is sent, and nothing shown clears the
     * mark. So every Host object is asked at most once, and once all dispatch and backup hosts are
     * marked the method returns without a request.
     */
    public synchronized static void requestNextDispatch() {
        String url = null;
        //先遍历支持的域名
        for (Host host : dispatchHosts) {
            if (!host.isDispatched()) {
                url = buildDispatchUrl(host.getHost(), HOST_ENDPOINT);
                host.setDispatched(true);
                break;
            }
        }
        //再遍历备份域名
        if (TextUtils.isEmpty(url)) {
            for (Host host : configHosts) {
                if (!host.isDispatched()) {
                    url = buildDispatchUrl(host.getHost(), HOST_ENDPOINT);
                    host.setDispatched(true);
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        final HttpEngine httpEngine = HttpEngine.getInstance(appContext);

        // A failed or unparsable answer calls this method again from the callback, moving on to
        // the next untried host.
        final HttpTask task = new PostTask(url, httpEngine, null, httpTask -> {
            final boolean success = handleDispatchResult(httpTask);
            if (!success) {
                //触发再次解析
                requestNextDispatch();
            }
        });
        // If the executor rejects the task, that host stays marked dispatched and this call makes
        // no further attempt.
        try {
            task.execute();
        } catch (RejectedExecutionException e) {
        }

    }
}
