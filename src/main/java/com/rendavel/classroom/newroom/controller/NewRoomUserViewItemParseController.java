/*
 * Turns one remote user-view JSON item into an immutable ItemData record. Items without a user or
 * location object are rejected, and the remaining fields take defaults when their keys are absent.
 */
package com.rendavel.classroom.newroom.controller;

import com.obvalia.account.image.MemberInfo;

import org.json.JSONObject;

public final class NewRoomUserViewItemParseController {

    /**
     * Read-only holder; its private constructor leaves obtainRemoteItemDataById as the only way to
     * build one.
     */
    public static final class ItemData {

        private ItemData(
                JSONObject userJson,
                JSONObject location,
                MemberInfo memberInfo,
                boolean scaleStretch,
                int backgroundColor,
                String nickName,
                boolean showName,
                long joinClassId
        ) {
            this.userJson = userJson;
            this.location = location;
            this.memberInfo = memberInfo;
            this.scaleStretch = scaleStretch;
            this.backgroundColor = backgroundColor;
            this.nickName = nickName;
            this.showName = showName;
            this.joinClassId = joinClassId;
        }

        /**
         * The raw user object is kept alongside the MemberInfo parsed from it.
         */
        public final JSONObject userJson;
        public final JSONObject location;
        public final MemberInfo memberInfo;
        public final boolean scaleStretch;
        public final int backgroundColor;
        public final String nickName;
        public final boolean showName;
        public final long joinClassId;
    }

    public static ItemData obtainRemoteItemDataById(JSONObject itemData) {
        if (itemData == null) {
            return null;
        }
        JSONObject userJson = itemData.optJSONObject("user");
        JSONObject location = itemData.optJSONObject("location");
        // Both nested objects are required; either one missing yields null, as does a null item.
        if (userJson == null || location == null) {
            return null;
        }
        MemberInfo memberInfo = new MemberInfo().parseJson(userJson);
        // An objectFit of 0, or no objectFit key, gives true; any other value, e.g. 1, gives
        // false.
        boolean scaleStretch = itemData.optInt("objectFit") == 0;
        int backgroundColor = itemData.optInt("backgroundColor", 0);
        String nickName = itemData.optString("nickName");
        boolean showName = itemData.optBoolean("showName");
        // playerId defaults to -1 when absent; backgroundColor above defaults to 0 and showName to
        // false.
        long joinClassId = itemData.optLong("playerId", -1);
        return new ItemData(
                userJson, location, memberInfo,
                scaleStretch, backgroundColor, nickName,
                showName, joinClassId
        );
    }
}
