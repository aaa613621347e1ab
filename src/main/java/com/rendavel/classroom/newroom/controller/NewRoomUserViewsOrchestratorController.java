/*
 * Walks the array by index and hands each usable entry to the callback with both its raw JSON and
 * its parsed data. An entry that is not a JSON object reaches the parser as null from
 * optJSONObject.
 */
package com.rendavel.classroom.newroom.controller;

import org.json.JSONArray;
import org.json.JSONObject;

/** 遍历 userView 数组，逐项解析后交给安装流程；解析不出的项跳过。 */
public final class NewRoomUserViewsOrchestratorController {

    /** 每个可用项的处理。 */
    public interface ItemAction {
        void onItem(JSONObject itemJson, NewRoomUserViewItemParseController.ItemData itemData);
    }

    public static void forEachItem(JSONArray items, ItemAction itemAction) {
        for (int i = 0; i < items.length(); i++) {
            JSONObject itemJson = items.optJSONObject(i);
            NewRoomUserViewItemParseController.ItemData itemData =
                    NewRoomUserViewItemParseController.obtainRemoteItemDataById(itemJson);
            if (itemData != null) {
                itemAction.onItem(itemJson, itemData);
            }
        }
    }
}
