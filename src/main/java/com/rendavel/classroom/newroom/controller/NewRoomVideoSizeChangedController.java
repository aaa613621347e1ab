/*
 * Debounces video size changes per remote id: each call cancels that id's pending resize and posts
 * a new one 500 ms later, which fits the container to the size and then removes itself from the
 * map.
 */
package com.rendavel.classroom.newroom.controller;

import com.rendavel.classroom.widgets.ClassRoomDragView;

import java.util.Map;

public final class NewRoomVideoSizeChangedController {

    public static void updateVideoContainerVideoSizeDelayed(
            long remoteRtcId,
            int width,
            int height,
            ClassRoomDragView userViewContainer,
            Map<Long, Runnable> runnables
    ) {
        // A null container returns before the map is touched.
        if (userViewContainer == null) {
            return;
        }

        Runnable runnable = runnables.get(remoteRtcId);
        if (runnable != null) {
            userViewContainer.removeCallbacks(runnable);
        }

        Runnable newRunnable = () -> {
            userViewContainer.fitVideoAspect(width, height);
            runnables.remove(remoteRtcId);
        };
        runnables.put(remoteRtcId, newRunnable);
        // Example: calls at 0 ms with 640x480 and at 200 ms with 1280x720 leave only 1280x720,
        // applied near 700 ms.
        userViewContainer.postDelayed(newRunnable, 500);

    }

}
