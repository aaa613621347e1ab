/*
 * Describes a paged query, built on QueryList, for the grab entries of one red paper. The request
 * body carries the paper id. From the response, parseNotItemEntityBeforeItems reads the info
 * object into mCheInRedPaper and parseExtension fills mUserMap from users. parseItem turns each
 * entry into a CheckInRedPaperGetter and attaches its member by uid. A member is found only if
 * parseExtension has already run on the response before parseItem; otherwise mUser stays null.
 */
package cn.obvalia.badge.model

import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseservice.query.QueryList

import org.json.JSONObject

class CheckInRedPaperGetterList(redPaperId: Long): QueryList<CheckInRedPaperGetter>()  {

    var mCheInRedPaper: CheckInRedPaper? = null
    var mUserMap = HashMap<Long, MemberInfo>()
    var mRedPaperId = redPaperId
        private set

    override fun parseItem(obj: JSONObject?): CheckInRedPaperGetter {
        val up = CheckInRedPaperGetter().parse(obj)
        up.mUser = mUserMap[up.mUid]
        return up
    }

    override fun fillQueryBody(obj: JSONObject?) {
        super.fillQueryBody(obj)
        obj?.put("id", mRedPaperId)
    }

    override fun getQueryUrlSuffix(): String {
        return "/trade/luckybag/grab/info"
    }


    /**
                {
                "users":[{
                "id":0,
                "avatar":"",
                "nick":"",
                "account":"",
                "gender":1,
                "title":""
                }
                ],
                "info":{
                "id":1234,
                "title":"欢迎新人",
                "giver":0,
                "deno":100,
                "balance":60,
                "grabcn":4,
                "partcn":10,
                "opened": true,
                "amount":10
                }
                }
                 */

    override fun parseExtension(extension: JSONObject?) {
        val users = extension?.optJSONArray("users")
        if (null != users) {
            // Entries for which parseJson returns null are dropped. When two users share a uid,
            // the later one replaces the earlier in the map.
            var members = ArrayList<MemberInfo>()
            for (i in 0 until users.length()) {
                val info = MemberInfo().parseJson(users.optJSONObject(i))
                if (info != null) {
                    members.add(info)
                }
            }
            for (u in members) {
                mUserMap[u.uid()] = u
            }
        }
    }

    override fun parseNotItemEntityBeforeItems(entity: JSONObject?) {
        val info = entity?.optJSONObject("info")
        // Without an info object, mCheInRedPaper keeps its previous value, which is null on a
        // fresh list.
        info?.let {
            mCheInRedPaper = CheckInRedPaper().parse(it)
        }
    }

}
