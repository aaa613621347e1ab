/*
 * Keeps one shared instance that asks the "/teacherapi/feedback/up/type" endpoint for problem
 * types and caches them as ProblemType key/value pairs in helpProbleTypeList. get() creates the
 * instance on first use. setHelpListData() sends a request only on a standard release and only
 * while nothing is cached. release() empties the list and drops the instance, so the next get()
 * starts again with no cache.
 */
package com.rendavel.classroom.newroom.operation

import androidx.databinding.ObservableArrayList
import com.rendavel.classroom.model.ProblemType
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

class ClassRoomHelpOperation private constructor(){

    var helpProbleTypeList: ArrayList<ProblemType>? = null

    private fun clean(){
        helpProbleTypeList?.clear()
        helpProbleTypeList = null
    }

    fun setHelpListData(){
        // The list stays null until the first item is parsed, so this guard only blocks calls made
        // after a non-empty response has been stored.
        if (!BaseApp.isStandardRelease() || helpProbleTypeList != null){
            return
        }
        HttpTaskBuilder("/teacherapi/feedback/up/type").setListener {
            if (it != null && it.result != null){
                val result = it.result
                if (result.success){
                    // The payload is expected as data.ent.items, an array of {key, value} objects;
                    // each opt call yields null when a level is missing, so the parse ends
                    // quietly.
                    val list = result.data?.optJSONObject("ent")?.optJSONArray("items")
                    if (list != null){
                        val count = list.length()
                        for (i in 0 until count) {
                            val jsonObject = list.optJSONObject(i)
                            if (jsonObject != null){
                                if (helpProbleTypeList == null){
                                    // The list is created only for the first valid item, so an
                                    // empty or failed reply leaves it null and a later call
                                    // requests it again.
                                    helpProbleTypeList = ObservableArrayList()
                                }
                                helpProbleTypeList?.add(
                                    ProblemType(
                                        jsonObject.optString("key"),
                                        jsonObject.optString("value")
                                    )
                                )
                            }
                        } // end for
                    }
                }
            }
        }.execute()
    }

    companion object {
        @Volatile
        private var instance : ClassRoomHelpOperation? = null

        fun get() = instance ?: synchronized(this) {
            instance ?: ClassRoomHelpOperation().also {
                instance = it
            }
        }

        fun release(){
            synchronized(this) {
                // The cached list is cleared before the reference is dropped, so code still
                // holding the old list sees it empty.
                instance?.clean()
                instance = null
            }
        }
    }
}
