/*
 * Wraps the shared StatisticsManager for classroom event reporting. initStatistics must run first:
 * it builds a RoomStatConfigData and initialises the manager with that object's config list and
 * the HTTPS base URL, then initialises it again whenever that data reports an update. The other
 * methods go through getInstance() to record events, set the room id as a common parameter, and
 * flush.
 */
package com.rendavel.classroom.statistics;

import android.content.Context;

import com.obvalia.log.statistics.StatisticsManager;
import com.obvalia.talk.baseservice.query.ServerUrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RendaVelStatistics {

    public static void recordEvent(int category, int eventId, JSONObject params) {
        StatisticsManager.getInstance().onEvent(category, eventId, params);
    }

    public static void initStatistics(final Context context) {
        final RoomStatConfigData data = new RoomStatConfigData();

        StatisticsManager.init(context,
                ServerUrlUtil.INSTANCE.httpsUrlWithSuffix(""), data.getConfigs());

        // Re-initialise once an updated config has been loaded
        data.addListener(() -> {
            // A refreshed download that parsed to no entries leaves the earlier initialisation in
            // place.
            if (!data.getConfigs().isEmpty()) {
                StatisticsManager.init(
                        context, ServerUrlUtil.INSTANCE.httpsUrlWithSuffix(""),
                        data.getConfigs());
            }
        });
    }

    public static void reportRoomId(long roomId) {
        JSONObject o = new JSONObject();
        try {
            // If put fails, the trace is printed and the object is still set as the common
            // parameters without the key.
            o.put("roomid", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticsManager.getInstance().setCommonParams(o);
    }

    public static void flushStatistics() {
        StatisticsManager.getInstance().flush();
    }
}
