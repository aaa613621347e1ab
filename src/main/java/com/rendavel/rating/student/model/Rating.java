/*
 * Holds one rating record filled from a JSON object. parse writes into the same two MemberInfo
 * instances and the scalar fields on every call, and returns this so it can be chained after
 * construction. The accessors only read those fields. The region data is kept as JSON text and
 * turned back into an object on request. increasePlayCount changes the local play counter only
 * until the next parse.
 */
package com.rendavel.rating.student.model;

import androidx.annotation.Nullable;

import com.obvalia.account.image.MemberInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论项
 */
public class Rating {
    private long mRoomId;
    private String mComentReply;

    /**
     * 评论属于谁
     */
    private final MemberInfo mPoster = new MemberInfo();

    /**
     * Like mPoster, it is created once and refilled by parse instead of being replaced, so a
     * reference from getReceiver stays attached to this rating.
     */
    private final MemberInfo mReceiver = new MemberInfo();

    /**
     * 评分
     */
    private int mScore;

    /**
     * 评论时间
     */
    private long mCreateTime;

    /**
     * 评论文本
     */
    private String mCommentText;

    /**
     * 通话时长
     */
    private int mCallDuration;

    /**
     * 放录音地址
     */
    private String mAudioUrl;

    /**
     * 听录音次数
     */
    private int mPlayCount;

    private boolean mSignGroup;

    /**
     * Holds the serialized regionInfo object, or null when the last parse found no object under
     * that key.
     */
    private String regionInfo;

    public Rating() {
    }

    /**
     * 录音地址
     */
    public String audioUrl() {
        return mAudioUrl;
    }

    @Nullable
    public String callCourseName() {
        // Returns null for every instance, since no field backs it.
        return null;
    }

    /**
     * 通话时长
     */
    public int callDuration() {
        return mCallDuration;
    }

    /**
     * 评论回复
     */
    public String commentReply() {
        return mComentReply;
    }

    /**
     * 评论正文
     */
    public String commentText() {
        return mCommentText;
    }

    /**
     * 创建时间
     */
    public long createTime() {
        return mCreateTime;
    }

    /**
     * Builds a new JSONObject from the stored text on each call, so each caller gets its own copy.
     * It returns null both when no region was parsed and when the text fails to parse, in which
     * case the exception is only printed.
     */
    public JSONObject getIpRegionInfo() {
        if (regionInfo != null) {
            try {
                return new JSONObject(regionInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 被评论者信息
     */
    public MemberInfo getReceiver() {
        return mReceiver;
    }

    /**
     * 听录音次数加1
     */
    public void increasePlayCount() {
        // The count lives only in this object, and a later parse resets it to the cnplay value.
        mPlayCount++;
    }

    /**
     * 解析评论对象
     */
    public Rating parse(JSONObject jsonObject) {
        // optJSONObject yields null when the key is missing or not an object, and that null is
        // passed straight to MemberInfo.parseJson.
        mPoster.parseJson(jsonObject.optJSONObject("poster"));
        mReceiver.parseJson(jsonObject.optJSONObject("receiver"));
        mScore = jsonObject.optInt("score");
        // The source value is scaled by 1000, so a time of 5 becomes 5000. A missing key gives 0.
        mCreateTime = jsonObject.optLong("time") * 1000;
        // Through optString, a missing text, audio or replycont key yields an empty string rather
        // than null.
        mCommentText = jsonObject.optString("text");
        mCallDuration = jsonObject.optInt("call_duration");
        mAudioUrl = jsonObject.optString("audio");
        mPlayCount = jsonObject.optInt("cnplay", 0);
        mRoomId = jsonObject.optLong("roomid");
        mComentReply = jsonObject.optString("replycont");
        mSignGroup = jsonObject.optBoolean("sign_group", false);
        // Only a JSON object counts here. A missing key or a non-object value sets regionInfo to
        // null, which clears any value left by an earlier parse.
        JSONObject regionInfoObj = jsonObject.optJSONObject("regionInfo");
        if (regionInfoObj == null) {
            regionInfo = null;
        } else {
            regionInfo = regionInfoObj.toString();
        }
        return this;
    }

    /**
     * 听录音次数
     */
    public int playCount() {
        return mPlayCount;
    }

    /**
     * 评论者信息
     */
    public MemberInfo poster() {
        return mPoster;
    }

    /**
     * 对应的房间id
     */
    public long roomId() {
        return mRoomId;
    }

    /**
     * 评分
     */
    public int score() {
        return mScore;
    }

    public boolean signGroup() {
        return mSignGroup;
    }

}
