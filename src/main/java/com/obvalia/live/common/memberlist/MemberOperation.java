/*
 * Sends the request that grants or revokes a member's assistant role in a room, with "lid",
 * "opuid" and "action" in the JSON body. The request is tied to a lifecycle owner derived from the
 * given context, and the caller's listener receives the finished HttpTask.
 */
package com.obvalia.live.common.memberlist;

import android.content.Context;

import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员操作
 */
public class MemberOperation {

    /**
     * 设置助手角色
     *
     * @param setAssistant true 设置为助理，false 取消助理身份
     */
    public static void setAssistant(Context act, long lid, long uid, boolean setAssistant, HttpTask.Listener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lid", lid);
            jsonObject.put("opuid", uid);
            // true grants the role and false revokes it.
            jsonObject.put("action", setAssistant);
        } catch (JSONException e) {
            // A JSON error is only shown as a toast; the request below is still sent with whatever
            // fields were already put.
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(e.getMessage());
        }

        (new HttpTaskBuilder("/ugc/livecast/setassistant"))
                .setParams(jsonObject)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(act))
                .setListener(listener)
                .execute();
    }
}
