/*
 * Reads and updates the teacher's service status through an in-app route, only on parent builds;
 * on other builds getStatus returns kOffline and updateStatus sends nothing.
 */
package com.rendavel.classroom.newroom.controller;

import com.rendavel.profile.domain.ServicerStatus;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouteResult;
import com.obvalia.talk.baseservice.route.RouterConstants;

public final class TeacherStatusController {

    public static ServicerStatus getStatus() {
        if (!BaseApp.isParentBuild()) {
            return defaultStatus;
        }

        Param param = new Param();
        param.put("method", "getStatus");
        RouteResult result = RouterConstants.INSTANCE.openUrl(
                BaseApp.currentActivity,
                ROUTE_UPDATE_STATUS,
                param
        );
        // A failed route gives the default kOffline; on success the integer status field is mapped
        // by ServicerStatus.fromValue.
        if (result.getResult()) {
            return ServicerStatus.fromValue(result.getData().optInt("status"));
        } else {
            return defaultStatus;
        }
    }

    public static void updateStatus(ServicerStatus servicerStatus, boolean isAfterService) {
        if (!BaseApp.isParentBuild()) {
            return;
        }

        // A busy status is never sent; the method returns without routing.
        if (servicerStatus == ServicerStatus.kBusy) {
            return;
        }

        Param param = new Param();
        // After service the teacher is marked busy; otherwise setOffline is sent with true only
        // for kOffline, so any other status sends false.
        if (isAfterService) {
            param.put("method", "setBusy");
            param.put("status", true);
        } else {
            param.put("method", "setOffline");
            boolean status = servicerStatus == ServicerStatus.kOffline;
            param.put("status", status);
        }

        RouterConstants.INSTANCE.openUrl(
                BaseApp.currentActivity, ROUTE_UPDATE_STATUS, param
        );
    }

    /**
     * One route serves both reading and writing, selected by the method param.
     */
    private static final String ROUTE_UPDATE_STATUS = "/teacher_home/service/teacher/status";

    private static final ServicerStatus defaultStatus = ServicerStatus.kOffline;

}
