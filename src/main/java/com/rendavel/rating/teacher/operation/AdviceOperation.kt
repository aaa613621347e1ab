/*
 * Three teacher-side lookups: how late a user was in a room, the words and sentence patterns of a
 * courseware, and the comment templates for a lesson. Each builds and executes one HttpTaskBuilder
 * request and reports through one of the nested listener interfaces. Listeners may be null, in
 * which case responses are dropped. Failures are handled differently per call: the late time
 * reports nothing, the word lookup delivers two empty lists, and the template lookup delivers six
 * nulls.
 */
package com.rendavel.rating.teacher.operation

import androidx.lifecycle.LifecycleOwner
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object AdviceOperation {


    fun getStudentLateTime(lifecycleOwner: LifecycleOwner?, roomId: Long, uid:Long , listener: OnGetStudentLateTime?) {
        HttpTaskBuilder("/rtc/multi/room/sync/user/elapse")
                .addParam("roomid", roomId)
                .addParam("uid", uid)
                .setLifecycleOwner(lifecycleOwner)
                .setListener {
                    val result = it.result

                    if (result.isSuccess) {
                        // The value is null when ent is missing and 0 when only lateminu is
                        // missing; a failed request never reaches the listener.
                        listener?.onGetStudentLateTime(result.json.optJSONObject("ent")?.optInt("lateminu"))
                    }

                }.execute()
    }


    /**
     * 获取课件中的词汇和句型
     */
    fun getWordsAndSentences(lifecycleOwner: LifecycleOwner?, courseWareId: Long, listener: OnGetWordsAndSentences?) {

        HttpTaskBuilder("/ugc/curriculum/base/coursewarex/knowledge/get")
                .addParam("cid", courseWareId)
                .setLifecycleOwner(lifecycleOwner)
                .setListener {
                    val result = it.result
                    if (result.isSuccess) {
                        // A missing ent or data array leaves both lists empty.
                        val data = result.json?.optJSONObject("ent")?.optJSONArray("data")

                        val words = ArrayList<String>()
                        val sentences = ArrayList<String>()
                        if (data != null && data.length() > 0) {
                            for (index in 0 until data.length()) {
                                val objWordOrSentence = data.optJSONObject(index)
                                if (objWordOrSentence != null) {
                                    // A missing type reads as 0, which falls into the word branch.
                                    val type = objWordOrSentence.optInt("type")

                                    val knowledges = ArrayList<String>()

                                    val knowledgeDatas = objWordOrSentence.optJSONArray("knowledges")

                                    if (knowledgeDatas != null && knowledgeDatas.length() > 0) {
                                        for (indexWordOrSentence in 0 until knowledgeDatas.length()) {
                                            // optString turns each element into text, so a numeric
                                            // entry 5 becomes "5".
                                            val wordOrSentence = knowledgeDatas.optString(indexWordOrSentence)
                                            knowledges.add(wordOrSentence)
                                        }
                                    }

                                    //type为2或4时归为句型，其余归为单词
                                    if (type == 2 || type == 4) {
                                        // Items are appended group by group in server order, so
                                        // each list keeps the order the courseware lists them.
                                        sentences.addAll(knowledges)
                                    } else {
                                        words.addAll(knowledges)
                                    }
                                }
                            }
                        }

                        listener?.onGetWordsAndSentences(words, sentences)
                    } else {
                        // Failure yields the same empty lists as a successful response with no
                        // data.
                        listener?.onGetWordsAndSentences(ArrayList(), ArrayList())
                    }

                }.execute()
    }

    /**
     * 获取评价模板
     */
    fun getCommentTemplate(lifecycleOwner: LifecycleOwner?, lessonId: Long, listener: OnGetCommentTemplate?) {

        HttpTaskBuilder("/teacherapi/evaluate/template/list")
                .addParam("lessonid", lessonId)
                .setLifecycleOwner(lifecycleOwner)
                .setListener {
                    val result = it.result
                    // On failure ent is null, so all six template values become null; with ent
                    // present, a missing template becomes an empty string.
                    val ent = if (result.isSuccess) result.json.optJSONObject("ent") else null
                    listener?.onGetCommentTemplate(ent?.optString("headtemp"),
                            ent?.optString("tailtemp"),
                            ent?.optString("goodwordtemp"),
                            ent?.optString("badwordtemp"),
                            ent?.optString("goodsentencetemp"),
                            ent?.optString("badsentencetemp"))

                }.execute()
    }

    /**
     * Receives minutes only after a successful request; the value may be null.
     */
    interface OnGetStudentLateTime{
        fun onGetStudentLateTime(lateTime:Int?)
    }
    /**
     * Always receives non-null lists, possibly empty.
     */
    interface OnGetWordsAndSentences {
        fun onGetWordsAndSentences(words: ArrayList<String>, sentences: ArrayList<String>)
    }

    /**
     * Arguments arrive in the order head, tail, good words, bad words, good sentences, bad
     * sentences.
     */
    interface OnGetCommentTemplate{
        fun onGetCommentTemplate(headTemplate:String?,tailTemplate:String?,
                                 goodWordsTemplate:String?,badWordsTemplate:String?,
                                 goodSentenceTemplate:String?,badSentenceTemplate:String?)
    }
}
