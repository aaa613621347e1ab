/*
 * Turns the badge list response into badge groups, each pairing a header (type, title, total and
 * obtained counts) with its badges. parse walks the "badgetypeinfos" array under "ent", builds one
 * BadgeTitleInfo per entry, then reads that entry's "badgeinfos" array into BadgeInfo objects.
 * Missing fields take org.json defaults (0, "" or false). Any exception ends parsing and returns
 * the groups built so far.
 */
package cn.obvalia.servicer.badge.model

import org.json.JSONObject

/**
 * One badge group; badgeInfo is a mutable list that this object shares with whoever built it.
 */
class BadgeTypeInfos(
    val badgeInfo: ArrayList<BadgeInfo>,
    val badgeTitleInfo: BadgeTitleInfo
) {
    companion object {
        /**
         * 解析勋章列表
         * @param jsonObject Json
         */
        fun parse(jsonObject: JSONObject): List<BadgeTypeInfos> {
            val badgeTypeInfosList = arrayListOf<BadgeTypeInfos>()
            try {
                // If "ent" is missing, this chain throws, and the catch below returns an empty
                // list.
                val badgetypeinfos = jsonObject.optJSONObject("ent")
                    .optJSONArray("badgetypeinfos")
                // A response with no "badgetypeinfos" array gives an empty list without an error.
                if (badgetypeinfos != null) {
                    for (i in 0 until badgetypeinfos.length()) {
                        // A group entry that is not an object makes the next line throw, so
                        // parsing stops there and only the earlier groups are returned.
                        val typeinfoObject = badgetypeinfos.optJSONObject(i)
                        // A missing count or type reads as 0, and a missing title reads as "".
                        val badgeinfotype = typeinfoObject.optInt("badgeinfotype")
                        val badgetypeinfotitle = typeinfoObject.optString("badgetypeinfotitle")
                        val badgetypeinfototalcn = typeinfoObject.optInt("badgetypeinfototalcn")
                        val badgetypeinfogetcn = typeinfoObject.optInt("badgetypeinfogetcn")
                        val badgeTitleInfo = BadgeTitleInfo(
                            badgeinfotype,
                            badgetypeinfotitle,
                            badgetypeinfototalcn,
                            badgetypeinfogetcn
                        )
                        val badgeinfos = typeinfoObject.optJSONArray("badgeinfos")
                        // A group with no "badgeinfos" array is left out of the result. A group
                        // whose array is present but empty is kept, with an empty badge list.
                        if (badgeinfos != null) {
                            val badgeInfoList = arrayListOf<BadgeInfo>()
                            for (index in 0 until badgeinfos.length()) {
                                val badgeinfo = badgeinfos.optJSONObject(index)
                                // Badge entries that are not objects are skipped one by one, so
                                // they do not stop the parse.
                                if (badgeinfo != null) {
                                    val uid = badgeinfo.optLong("uid")
                                    // A missing avatar reads as "" here, not null.
                                    val avatar = badgeinfo.optString("avatar")
                                    val title = badgeinfo.optString("title")
                                    val desc = badgeinfo.optString("desc")
                                    val cn = badgeinfo.optInt("cn")
                                    val key = badgeinfo.optString("key")
                                    val grayavatar = badgeinfo.optString("grayavatar")
                                    val istea = badgeinfo.optBoolean("istea")
                                    val iskid = badgeinfo.optBoolean("iskid")
                                    val badgeinfotype = badgeinfo.optInt("badgeinfotype")
                                    badgeInfoList.add(
                                        BadgeInfo(
                                            uid,
                                            avatar,
                                            title,
                                            desc,
                                            cn,
                                            key,
                                            grayavatar,
                                            istea,
                                            iskid,
                                            badgeinfotype
                                        )
                                    )
                                }
                            }
                            badgeTypeInfosList.add(BadgeTypeInfos(badgeInfoList, badgeTitleInfo))
                        }
                    }
                }
            } catch (e: Exception) {
            }
            // Example: with two groups where the second entry is not an object, the result holds
            // only the first group.
            return badgeTypeInfosList
        }
    }
}
