/*
 * Saves a note id, draft name, optional text and optional photo into the local draft table.
 * parseData must run before startService, because startService only reads the fields parseData
 * fills. startService launches a Main-dispatcher coroutine that first appends the photo to the
 * draft's JSON photo array, then appends the text to its content. Each step either updates the
 * existing row or inserts a new one. Every insert posts kDraftCountChanged on EventBus.
 */
package com.obvalia.note.component

import android.app.Activity
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.account.image.InnerPhoto
import com.obvalia.baselogic.constants.NoteEventType
import com.obvalia.log.Param
import com.obvalia.note.data.NoteDraft
import com.obvalia.note.operation.NoteDraftDBOperation
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException

@Route(path = "/note/service/data")
class NoteDraftService : RendaVelProvider() {
    /**
     * Serves as the draft row's primary key; it stays 0 until parseData sets it.
     */
    private var noteId = 0L
    private var draftName = ""
    private var noteText = ""
    private var photo: InnerPhoto? = null
    override fun parseData(param: Param) {
        noteId = param.getLong("note_id")
        draftName = param.getString("draft_name", "")
        noteText = param.getString("note_text", "")
        // A missing "note_photo" value, or one that is not an InnerPhoto, leaves photo null, and
        // the photo step is then skipped.
        photo = param.getObject("note_photo") as? InnerPhoto

    }

    /**
     * Returns false only when activity is null. Otherwise it returns true at once, before the
     * coroutine finishes, so the result does not report whether the save worked.
     */
    override fun startService(activity: Activity?): RouteResult {
        activity?.run {
            CoroutineScope(Dispatchers.Main).launch {
                // This read serves the photo step; the text step reads the draft again.
                val note = NoteDraftDBOperation.queryById(activity, noteId)
                photo?.run {
                    try {
                        if (note != null) {
                            // A stored photos string is parsed and the new photo appended to it;
                            // an empty or null column starts a fresh array instead.
                            val photos = if (!TextUtils.isEmpty(note.photos)) {
                                JSONArray(note.photos).put(photo!!.toJson())
                            } else {
                                JSONArray().put(photo!!.toJson())
                            }
                            // at most 9 pictures per note
                            if (photos.length() <= 9) {
                                // Keeps the stored content and createTime and refreshes only
                                // updateTime and photos. With 8 stored photos the new one makes 9
                                // and is saved; with 9 stored it makes 10 and the toast is shown
                                // instead.
                                val noteDraft = NoteDraft(
                                    noteId, draftName,
                                    note.content, note.createTime,
                                    System.currentTimeMillis() / 1000, photos.toString()
                                )
                                NoteDraftDBOperation.updateNoteDraft1(activity, noteDraft)
                            } else {
                                // The hint language follows the device locale.
                                val hint =
                                    if (AndroidPlatformUtil.isChineseLocale()) "笔记最多添加9张图片哦！"
                                    else "Sorry, you can only add 9 pictures."
                                RendavelToastUtils.showLENGTH_LONG(hint)
                            }
                        } else {
                            // When no row exists yet, the new draft has empty content, this one
                            // photo, and equal create and update times.
                            val photos = JSONArray().put(photo!!.toJson())
                            val now = System.currentTimeMillis() / 1000
                            val noteDraft = NoteDraft(
                                noteId,
                                draftName,
                                "",
                                now,
                                now,
                                photos.toString()
                            )
                            NoteDraftDBOperation.insertNoteDraft1(activity, noteDraft)
                            // Posted only after an insert, because an update leaves the number of
                            // drafts unchanged.
                            EventBus.getDefault()
                                .post(Event(NoteEventType.kDraftCountChanged))
                            RouteResult(true)
                        }

                    } catch (e: JSONException) {
                        // Only the photo step is abandoned on malformed stored JSON; the text step
                        // below still runs.
                        e.printStackTrace()
                    }
                }

                // Null or empty text ends the coroutine here, after any photo work is done.
                if (TextUtils.isEmpty(noteText)) {
                    return@launch
                }
                // The row is read again so that a photo saved by the photo step is kept.
                val latest = NoteDraftDBOperation.queryById(activity, noteId)
                if (latest != null) {
                    // note is null when the row did not exist before the photo step. In that case
                    // a row just inserted there has empty content, and the text replaces it rather
                    // than producing a leading newline. Otherwise stored "a" plus text "b" becomes
                    // "a\nb".
                    val content = if (note == null) noteText else "${latest.content}\n$noteText"
                    val newNoteDraft = NoteDraft(
                        noteId, draftName,
                        content, latest.createTime,
                        System.currentTimeMillis() / 1000, latest.photos
                    )
                    NoteDraftDBOperation.updateNoteDraft1(activity, newNoteDraft)

                } else {
                    // Neither step found or made a row, so the draft is created with the text and
                    // an empty "[]" photo array.
                    val now = System.currentTimeMillis() / 1000
                    val noteDraft = NoteDraft(
                        noteId,
                        draftName,
                        noteText,
                        now,
                        now,
                        JSONArray().toString()
                    )
                    // this@run is the same activity passed in.
                    NoteDraftDBOperation.insertNoteDraft1(this@run, noteDraft)
                    EventBus.getDefault()
                        .post(Event(NoteEventType.kDraftCountChanged))
                    RouteResult(true)
                }

            }
            return RouteResult(true)
        }
        return RouteResult(false)

    }


}
