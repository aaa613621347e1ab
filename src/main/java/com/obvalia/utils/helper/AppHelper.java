package com.obvalia.utils.helper;

/** The running app's identity as the shared modules see it. */
public interface AppHelper {
    int getAppType();

    String getChannel();

    boolean isStudentApp();

    /** The build flavor ("log" turns on ARouter's logging); this build has none. */
    default String getFlavor() {
        return "";
    }
}
