package com.obvalia.baselogic.whiteboard.model

import com.obvalia.account.image.InnerPhoto
import org.json.JSONObject
import java.io.Serializable

/**
 * One page of a courseware: the picture it shows. The page's JSON holds the picture itself
 * ("origin", "url"), as InnerPhoto reads it.
 */
class InnerContent : Serializable {

    var innerPhoto: InnerPhoto = InnerPhoto()
        private set

    companion object {
        /**
         * A null object gives a page with an empty picture.
         */
        @JvmStatic
        fun parse(json: JSONObject?): InnerContent {
            val content = InnerContent()
            content.innerPhoto = InnerPhoto().parseJson(json)
            return content
        }
    }
}
