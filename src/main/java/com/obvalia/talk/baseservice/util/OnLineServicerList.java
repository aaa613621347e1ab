package com.obvalia.talk.baseservice.util;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.talk.baseservice.query.QueryList;

import cn.weldalor.im.chat.utils.MemberInfoManager;

import org.json.JSONObject;

/**
 * The customer service staff online now, shared by the whole app: the home page refreshes it, and
 * course screens offer a chat with the first one and hide their contact button while it is empty.
 */
public class OnLineServicerList extends QueryList<MemberInfo> {
    private static OnLineServicerList sInstance;

    private OnLineServicerList() {
    }

    public static synchronized OnLineServicerList instance() {
        if (sInstance == null) {
            sInstance = new OnLineServicerList();
        }
        return sInstance;
    }

    public static OnLineServicerList getInstance() {
        return instance();
    }

    @Override
    protected MemberInfo parseItem(JSONObject itemJSON) {
        MemberInfo member = itemJSON == null ? null : new MemberInfo().parseJson(itemJSON);
        // The first online customer-service account answers the recharge screen's contact link.
        if (member != null && MemberInfoManager.getInstance().getServiceMember().getUid() == 0) {
            MemberInfoManager.getInstance().setServiceMember(member);
        }
        return member;
    }

    @Override
    protected String getQueryUrlSuffix() {
        return "/user/customerservice/online";
    }
}
