package com.obvalia.talk.baseservice.service;

import com.alibaba.android.arouter.facade.template.IProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONArray;

/**
 * function0 takes nothing and returns Unit, so it can signal that the call finished but cannot
 * pass back a result or error.
 */
public interface StarCoinService extends IProvider {

    /**
     * 申请星星币
     * @param contents 内容
     * @param schoolCategory 学校分类
     * @param phoneNumber 手机号
     * @param qqNumber qq号
     * @param resumeAttachment 简历附件
     */
     void submitStarCoinRequest(JSONArray idsArray, int contents, int schoolCategory, String phoneNumber, String qqNumber, String resumeAttachment,  Function0<Unit> function0);
}
