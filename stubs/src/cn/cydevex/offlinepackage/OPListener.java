// Stands in for the maker's offline web package SDK (cn.cydevex.offlinepackage, not in the
// project nor served): what a caller of OfflinePkgManager.getProject hears.
package cn.cydevex.offlinepackage;

public interface OPListener {
    void onUpdating(String project, int version, int progress);

    void onUpdateFinish(String project, int version);

    void onAvailable(String project, String localPath);

    void onDowngrade(String project, String downgradeUrl);

    void onProjectNotExist(String project, int errorCode);
}
