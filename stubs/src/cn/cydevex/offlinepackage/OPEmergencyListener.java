// Stands in for the maker's offline web package SDK (cn.cydevex.offlinepackage, not in the
// project nor served): told when a package in use is withdrawn by the package server.
package cn.cydevex.offlinepackage;

public interface OPEmergencyListener {
    void onEmergency(String project);
}
