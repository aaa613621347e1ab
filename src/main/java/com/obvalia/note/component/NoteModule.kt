/*
 * Adds the note detail route to the shared router at app start. preInitialize registers a handler
 * under RouterConstants.OPEN_NOTE_DETAIL that passes the id on to the detail activity's path.
 */
package com.obvalia.note.component

import android.app.Activity
import android.content.Context
import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.log.Param
import com.obvalia.router.Route
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * Registers the note detail route, "/note/:id", which opens the note's detail page.
 */
class NoteModule : IAutoInitializer {

    override fun preInitialize(context: Context) {
        registerRoutes()
    }

    /**
     * Nothing runs in the delayed phase; the route is registered early.
     */
    override fun delayInitialize(context: Context) {
    }

    private fun registerRoutes() {
        Route.instance().register(
            RouterConstants.OPEN_NOTE_DETAIL,
            object : Route.Handler() {
                override fun handle(activity: Activity, param: Param): Boolean {
                    val noteId = param.getLong("id")
                    // An id of 0 opens nothing and reports false.
                    if (noteId == 0L) return false
                    val p = Param()
                    p.put("note_id", noteId)
                    // The handler reports openUrl's result flag, passing the id under "note_id".
                    return RouterConstants.openUrl(activity, "/note/activity/detail", p).result
                }
            })
    }
}
