/*
 * Holds the parsed material for one lesson, split into a text book part and a work book part. Each
 * part has a title, a pages string and a list of audio name/URL pairs. fromJson is the only place
 * that sets the titles and pages, since their setters are private. Missing string keys become
 * empty strings, and missing or empty audio arrays become empty lists.
 */
package cn.obvalia.junior.afterclass.material

import org.json.JSONObject

class LessonMaterialInformation {

    var textBookTitle = ""
        private set
    var textBookPages = ""
        private set
    /**
     * Exposed as a mutable ArrayList, so callers can add to or clear the parsed audios.
     */
    val textBookAudios: ArrayList<LessonMaterialAudio> = arrayListOf()


    var workBookTitle = ""
        private set
    var workBookPages = ""
        private set
    val workBookAudios: ArrayList<LessonMaterialAudio> = arrayListOf()


    companion object {
        fun fromJson(jsonData: JSONObject): LessonMaterialInformation {
            val information = LessonMaterialInformation()

            information.textBookTitle = jsonData.optString("readBookName")
            information.textBookPages = jsonData.optString("readBookPage")

            var array = jsonData.optJSONArray("readBookAudio")
            // A null array gives length 0, so the loop runs only for a present, non-empty array
            // and the !! cannot throw.
            if ((array?.length() ?: 0) > 0) {
                for (i in 0 until array!!.length()) {
                    val obj = array.optJSONObject(i)
                    // Entries that are not JSON objects are skipped, so an array of 3 items with
                    // one string yields 2 audios.
                    if (obj != null) {
                        information.textBookAudios.add(
                            LessonMaterialAudio(
                                obj.optString("name"),
                                obj.optString("url")
                            )
                        )
                    }
                }
            }

            information.workBookTitle = jsonData.optString("workBookName")
            information.workBookPages = jsonData.optString("workBookPage")

            // Reuses the same variable for the work book array; parsing follows the same rules as
            // the text book audios.
            array = jsonData.optJSONArray("workBookAudio")
            if ((array?.length() ?: 0) > 0) {
                for (i in 0 until array!!.length()) {
                    val obj = array.optJSONObject(i)
                    if (obj != null) {
                        information.workBookAudios.add(
                            LessonMaterialAudio(
                                obj.optString("name"),
                                obj.optString("url")
                            )
                        )
                    }
                }
            }
            return information
        }
    }

    /**
     * Both fields come from optString, so a missing "name" or "url" is stored as an empty string.
     */
    data class LessonMaterialAudio(val audioTitle: String, val audioUrl: String)
}
