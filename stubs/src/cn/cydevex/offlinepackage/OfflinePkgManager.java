// Stands in for the maker's offline web package SDK (cn.cydevex.offlinepackage, not in the
// project nor served). The real SDK downloads web page packages from the maker's package server,
// which can't be had; this one holds no packages: getProject answers onProjectNotExist (or
// onAvailable for a project folder that already lies under the given assets path), pushes are
// dropped, emergency listeners are kept but never called.
package cn.cydevex.offlinepackage;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OfflinePkgManager {
    /** Error code given to onProjectNotExist: the package is not on this device. */
    public static final int ERROR_NOT_EXIST = -1;

    private static boolean productEnv;
    private static String sdkKey = "";
    private static boolean enabled = true;
    private static boolean optimizeEnabled;
    private static boolean classroomExited;
    private static final Map<String, List<OPEmergencyListener>> emergencyListeners = new HashMap<>();

    private OfflinePkgManager() {
    }

    public static void init(boolean isProductEnv, String key) {
        productEnv = isProductEnv;
        sdkKey = key == null ? "" : key;
    }

    public static void handlePushMessage(JSONObject message) {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void setOptimizeEnabled(boolean value) {
        optimizeEnabled = value;
    }

    public static void setClassroomExited(boolean value) {
        classroomExited = value;
    }

    public static void getProject(String url, String assetsPath, OPListener listener) {
        String project = projectOf(url);
        if (listener == null) {
            return;
        }
        if (enabled && !TextUtils.isEmpty(project) && !TextUtils.isEmpty(assetsPath)) {
            File local = new File(assetsPath, project);
            if (local.isDirectory()) {
                listener.onAvailable(project, local.getAbsolutePath());
                return;
            }
        }
        listener.onProjectNotExist(project, ERROR_NOT_EXIST);
    }

    public static void updateAfterExit(String projectId, String absPath) {
        classroomExited = false;
    }

    public static long getRomAvailableSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getAvailableBytes();
    }

    public static void clearAll() {
    }

    public static void release() {
    }

    public static synchronized void registerEmergencyListener(String project, OPEmergencyListener listener) {
        List<OPEmergencyListener> list = emergencyListeners.get(project);
        if (list == null) {
            list = new ArrayList<>();
            emergencyListeners.put(project, list);
        }
        list.add(listener);
    }

    public static void addEmergencyListener(String project, OPEmergencyListener listener) {
        registerEmergencyListener(project, listener);
    }

    public static synchronized void removeEmergencyListeners() {
        emergencyListeners.clear();
    }

    public static void clearEmergencyListeners() {
        removeEmergencyListeners();
    }

    private static String projectOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }
}
