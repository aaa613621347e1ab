/*
 * Holds one topic read from a JSON object, picks the title that matches the device language, and
 * writes a few fields back to JSON. parse fills the fields and returns the same instance, so it
 * can be chained after the constructor. The class is Serializable, which is how
 * TopicTeacherListActivity receives it as an Intent extra.
 */
package cn.obvalia.topic.model

import com.obvalia.account.image.InnerPhoto
import com.obvalia.utils.AndroidPlatformUtil
import java.io.Serializable
import org.json.JSONObject

class Topic : Serializable {

    var mTopicId: Long = 0L
        private set
    var mTitleCn: String? = null
        private set
    var mTitleEn: String? = null
        private set
    var mIntroduction: String? = null
        private set
    var mTopicType: String? = null
        private set
    var mMemberCount: Int = 0
        private set
    var mPrice: Long = 0L
        private set
    var mPreface: InnerPhoto? = null
        private set
    var mImage: InnerPhoto? = null
    val mPhotos = ArrayList<InnerPhoto>()


    val title: String?
        get() {
            // Returns the Chinese title on a Chinese-language device and the English title
            // everywhere else, so either one can be null.
            return if (AndroidPlatformUtil.isChineseLanguage()) {
                mTitleCn
            } else {
                mTitleEn
            }
        }

    fun parse(json: JSONObject?): Topic {
        mTopicId = json?.optLong("topicid")?: 0L
        // A null json sets every title and text field to null. When json is present, optString
        // gives an empty string for a missing key, not null.
        mTitleCn = json?.optString("titlecn")
        mTitleEn = json?.optString("titleen")
        mIntroduction = json?.optString("introduction")
        mTopicType = json?.optString("topictype")
        mMemberCount = json?.optInt("users")?: 0
        mPrice = json?.optLong("price")?: 0L
        // The key "image" fills mPreface and "image2" fills mImage. When a key is missing,
        // InnerPhoto.parseJson receives null.
        mPreface = InnerPhoto().parseJson(json?.optJSONObject("image"))
        mImage = InnerPhoto().parseJson(json?.optJSONObject("image2"))
        return this
    }

    /**
     * Writes only the id and the two titles. A Topic rebuilt from this output with parse loses the
     * introduction, type, count, price and images.
     */
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("topicid", mTopicId)
        jsonObject.put("titlecn", mTitleCn)
        jsonObject.put("titleen", mTitleEn)
        return jsonObject
    }
}
