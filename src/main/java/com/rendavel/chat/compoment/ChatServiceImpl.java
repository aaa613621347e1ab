/*
 * Router-exposed service that opens the chat screen for either one member or a group. The router
 * first hands a Param to parseData, which stores the chat_info and chat_group values in fields.
 * startService then reads those fields, builds a new Param holding ChatManager's chat info and
 * FLAG_ACTIVITY_NEW_TASK, and sends it to /message/activity/chat.
 */
package com.rendavel.chat.compoment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.weldalor.im.base.Group;
import cn.weldalor.im.chat.ChatManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouteResult;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.RendaVelProvider;

import org.json.JSONObject;

/**
 * 打开聊天界面的服务
 */
@Route(path = "/message/service/chat", name = "聊天Module对外提供的接口")
public class ChatServiceImpl extends RendaVelProvider {

    /**
     * Set only by parseData and read by startService, so parseData must run first. Otherwise both
     * fields are null, or still hold values from an earlier call.
     */
    private MemberInfo memberInfo;
    private Group group;

    /**
     * 打开单聊
     * @param memberInfo 对方
     */
    private void openChatWithMember(Context context, MemberInfo memberInfo) {
        Param param = new Param();
        // The incoming chat_info is a MemberInfo, but the outgoing chat_info is whatever
        // ChatManager builds from it.
        param.put("chat_info", ChatManager.instance().getChatInfoWithMember(memberInfo));
        param.put("show_history", true);
        param.put("confirm", false);
        param.put("ability", null);
        // A Context that is not an Activity reaches openUrl as null; FLAG_ACTIVITY_NEW_TASK
        // travels in the params under flags.
        final int kChatFlags = Intent.FLAG_ACTIVITY_NEW_TASK;
        param.put("flags", kChatFlags);
        RouterConstants.INSTANCE.openUrl(context instanceof Activity ? (Activity) context : null, "/message/activity/chat", param);
    }

    /**
     * 打开群聊
     * @param group 群信息
     */
    private void openChatWithGroup(Context context, Group group) {
        Param param = new Param();
        param.put("chat_info", ChatManager.instance().getChatInfoWithGroup(group));
        param.put("confirm", false);
        // Unlike the single-chat path, this one adds share_content and no show_history entry.
        param.put("share_content", null);
        param.put("flags", Intent.FLAG_ACTIVITY_NEW_TASK);
        RouterConstants.INSTANCE
                .openUrl(
                        context instanceof Activity ? (Activity) context : null, "/message/activity/chat",
                        param);
    }

    @Override
    public void parseData(Param data) {
        // Both casts throw ClassCastException if a value of another type is stored under either
        // key.
        memberInfo = (MemberInfo) data.get("chat_info");
        group = (Group) data.get("chat_group");
    }

    @Override
    public RouteResult startService(Activity activity) {

        // A member wins when both fields are set. Otherwise the group path runs with whatever
        // group holds.
        if (null != memberInfo) {
            openChatWithMember(activity, memberInfo);
        } else {
            openChatWithGroup(activity, group);
        }

        // Success is reported with an empty JSON object whatever the router did, since the return
        // value of openUrl is not read.
        return new RouteResult(true, new JSONObject());
    }
}
