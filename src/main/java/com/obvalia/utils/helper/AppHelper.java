package com.obvalia.utils.helper;

/** The running app's identity as the shared modules see it. */
public interface AppHelper {
    int getAppType();

    String getChannel();

    boolean isStudentApp();
}
