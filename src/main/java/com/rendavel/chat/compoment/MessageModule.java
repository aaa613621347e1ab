/*
 * Registers four in-app route handlers for chat and group screens when the auto-initializer's
 * preInitialize runs. Each handler reads an id or type from the route's Param and returns false
 * when the value fails its check; otherwise it opens a screen and returns true. The group-chat
 * route is the exception: it does no check and returns the router's own result. The single-chat
 * route first fetches the user's profile over HTTP and opens /message/activity/chat only from the
 * request's listener.
 */
package com.rendavel.chat.compoment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.base.Group;
import cn.weldalor.im.chat.ChatManager;

import com.sydalin.autoinit.interfaces.IAutoInitializer;
import com.rendavel.chat.group.GroupApplyActivity;
import com.rendavel.chat.group.GroupCreateActivity;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.log.Param;
import com.obvalia.router.Route;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.route.RouteResult;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageModule implements IAutoInitializer {
    /**
     * Param key shared by the two routes whose path ends in :dialog_id.
     */
    private static final String DIALOG_ID = "dialog_id";

    private void registerModules() {
        // The key read below matches the :uid placeholder in this path.
        Route.instance().register(
                "/im/chat/single/:uid"
                , new Route.Handler() {
                    @Override
                    public boolean handle(Activity activity, Param data) {
                        long uid = data.getLong("uid");
                        // A uid of 0 declines the route before any progress indicator or request.
                        if (uid == 0) {
                            return false;
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("owner", uid);
                        } catch (JSONException e) {
                            // JSONObject.put only throws for a null name, which a literal rules
                            // out; the checked exception is rethrown unchecked.
                            throw new RuntimeException(e);
                        }
                        // The HUD is shown on the route's activity. It is dismissed as the first
                        // step of the listener, on both success and failure.
                        XCProgressHUD.show(activity);
                        new HttpTaskBuilder("/account/userinfo")
                            .setParams(jsonObject)
                            .setListener(task -> {
                                XCProgressHUD.dismiss(activity);
                                if (task.result.success) {
                                    MemberInfo memberInfo = new MemberInfo();
                                    try {
                                        // A reply without a userinfo object throws JSONException,
                                        // and so does one that parseJson rejects. Either way the
                                        // exception's message is shown as a short toast instead of
                                        // opening the chat.
                                        memberInfo.parseJson(task.result.data.getJSONObject("userinfo"));
                                        Param param = new Param();
                                        param.put("chat_info", ChatManager.instance().getChatInfoWithMember(memberInfo));
                                        param.put("flags", Intent.FLAG_ACTIVITY_NEW_TASK);
                                        param.put("show_history", true);
                                        // Opens with a null activity even though the handler has
                                        // one; FLAG_ACTIVITY_NEW_TASK travels in the params.
                                        RouterConstants.INSTANCE.openUrl(null, "/message/activity/chat", param);
                                    } catch (JSONException e) {
                                        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(e.getMessage());
                                    }
                                } else {
                                    RendavelToastUtils.INSTANCE.showLENGTH_SHORT(task.result.errorMessage());
                                }
                            }).execute();
                        // Returns true once execute has been called, whatever the listener later
                        // does.
                        return true;
                    }
                }
        );

        Route.instance().register(
                "/im/group/apply/:dialog_id"
                , new Route.Handler() {
                    @Override
                    public boolean handle(Activity activity, Param data) {
                        long dialogId = data.getLong(DIALOG_ID);
                        // Dialog id 0 declines; otherwise GroupApplyActivity opens with the
                        // route's activity.
                        if (dialogId == 0) {
                            return false;
                        }
                        GroupApplyActivity.open(activity, dialogId);
                        return true;
                    }
                }
        );

        Route.instance().register(
                "/im/chat/group/:dialog_id"
                , new Route.Handler() {
                    @Override
                    public boolean handle(Activity activity, Param data) {
                        Param param = new Param();
                        // There is no zero check here. Whatever getLong returns becomes a Group,
                        // and the router's result decides the handler's return value.
                        param.put("chat_info", ChatManager.instance().getChatInfoWithGroup(new Group(data.getLong(DIALOG_ID))));
                        param.put("flags", Intent.FLAG_ACTIVITY_NEW_TASK);
                        RouteResult result = RouterConstants.INSTANCE.openUrl(null, "/message/activity/chat", param);
                        return result.getResult();
                    }
                }
        );

        Route.instance().register("/im/group/create",
                new Route.Handler() {
                    @Override
                    public boolean handle(Activity activity, Param data) {
                        // Only gtype 0 opens the creation screen; any other value returns false.
                        if (data.getInt("gtype") == 0) {
                            GroupCreateActivity.open(activity);
                            return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * Nothing is deferred; all registration happens in preInitialize.
     */
    @Override
    public void delayInitialize(@NonNull Context context) {

    }

    @Override
    public void preInitialize(@NonNull Context context) {
        // The four routes are registered here and nowhere else in this class, so they exist only
        // once preInitialize has run.
        registerModules();
    }
}
