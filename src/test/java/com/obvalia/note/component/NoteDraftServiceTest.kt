/*
 * Drives the note draft service through the route /note/service/data with a Param carrying note
 * id, draft name and text, then reads the stored draft back from the draft database. signIn must
 * run at the start of each test, because the router and account state it sets up are what the
 * route call needs. addText sends one text-only request and returns the route's result flag.
 * waitFor drains the main looper and re-reads the draft row between short sleeps, so a save
 * finished on another thread or in a posted main-thread task is still seen.
 */
package com.obvalia.note.component

import android.app.Activity
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.Account
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.InnerPhoto
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.datastore.IDataStoreOwner
import com.obvalia.log.Param
import com.obvalia.note.data.NoteDraft
import com.obvalia.note.operation.NoteDraftDBOperation
import com.obvalia.talk.baseservice.route.RouterConstants
import com.rendavel.main.customer.RouteTables
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The note draft service, reached by its route the way chat messages reach it. */
@RunWith(RobolectricTestRunner::class)
class NoteDraftServiceTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun addText(noteId: Long, text: String): Boolean {
        val param = Param()
        param.put("note_id", noteId)
        param.put("draft_name", "draft")
        param.put("note_text", text)
        // The flag only tells whether the route took the request; the saved content is checked
        // separately through waitFor.
        return RouterConstants.openUrl(activity, "/note/service/data", param).result
    }

    private fun waitFor(noteId: Long, content: String): NoteDraft? {
        var draft: NoteDraft? = null
        // Up to 100 rounds with a 20 ms sleep each, about two seconds in all. If the content never
        // matches, the last draft read is returned anyway, so the caller's assertEquals shows what
        // was actually stored.
        for (i in 0 until 100) {
            // Idling the main looper before each read runs any task the service posted, so its
            // write can land before the query.
            shadowOf(Looper.getMainLooper()).idle()
            draft = runBlocking { NoteDraftDBOperation.queryById(activity, noteId) }
            if (draft?.content == content) break
            Thread.sleep(20)
        }
        return draft
    }

    /**
     * The order matters: context and data store first, then the account login state, then the
     * route tables, and ARouter last, so the routes are known when it starts.
     */
    private fun signIn() {
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        IDataStoreOwner.setApplication(app)
        Account.getInstance()
        AccountImpl.getImpl().updateLoginState(false, 5L, "", "t")
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun textIsSavedAsANewDraftThenAppendedOnANewLine() {
        signIn()

        assertTrue(addText(41L, "first"))
        val created = waitFor(41L, "first")
        assertEquals("first", created?.content)
        assertEquals("[]", created?.photos)

        // A second text for the same note id 41 is appended to the first after a newline, giving
        // "first\nsecond". The first save also stored an empty photo array "[]".
        assertTrue(addText(41L, "second"))
        assertEquals("first\nsecond", waitFor(41L, "first\nsecond")?.content)
    }

    @Test
    fun aPhotoAndTextForANewNoteMakeOneDraftWithBoth() {
        signIn()
        val param = Param()
        param.put("note_id", 42L)
        param.put("draft_name", "draft")
        param.put("note_text", "caption")
        param.put("note_photo", InnerPhoto("/sdcard/a.png", "/sdcard/a.png", true))
        assertTrue(RouterConstants.openUrl(activity, "/note/service/data", param).result)

        val draft = waitFor(42L, "caption")
        assertEquals("caption", draft?.content)
        // The single InnerPhoto ends up as a one-element JSON array in photos, in the same draft
        // as the caption.
        assertEquals(1, JSONArray(draft?.photos).length())
    }
}
