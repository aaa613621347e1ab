/*
 * Wraps each draft DAO call in a suspend function that switches to Dispatchers.IO and gets the
 * database from NoteDraftDataBase.getInstance with the given Context on every call. Callers can
 * await these from any coroutine, and each one returns only after its database work has finished.
 * The migration function reads legacy drafts as a JSON array. It then copies each entry into the
 * Room table and deletes its legacy row, one entry at a time.
 */
package com.obvalia.note.operation

import android.content.Context

import cn.weldalor.im.db.TableNoteDraft

import com.obvalia.note.data.NoteDraft
import com.obvalia.note.data.NoteDraftDataBase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray

object NoteDraftDBOperation {

    suspend fun insertNoteDraft(
        context: Context,
        noteDraft: NoteDraft
    ) {
        // Runs the DAO call on Dispatchers.IO so the database work stays off the calling thread,
        // and the caller suspends until the insert returns.
        withContext(Dispatchers.IO) {
            NoteDraftDataBase.getInstance(context)
                .noteDraftDao()
                .insert(noteDraft)
        }
    }

    suspend fun insertNoteDraft1(
        context: Context,
        noteDraft: NoteDraft
    ) {
        withContext(Dispatchers.IO) {
            NoteDraftDataBase.getInstance(context)
                .noteDraftDao()
                .insert(noteDraft)
        }
    }

    suspend fun updateNoteDraft(context: Context, noteDraft: NoteDraft) {
        withContext(Dispatchers.IO) {
            NoteDraftDataBase.getInstance(context)
                .noteDraftDao()
                .update(noteDraft)
        }
    }

    suspend fun updateNoteDraft1(context: Context, noteDraft: NoteDraft) {
        withContext(Dispatchers.IO) {
            NoteDraftDataBase.getInstance(context)
                .noteDraftDao()
                .update(noteDraft)
        }
    }

    suspend fun deleteNoteDraft(context: Context, noteId: Long) {
        withContext(Dispatchers.IO) {
            NoteDraftDataBase.getInstance(context)
                .noteDraftDao()
                .delete(noteId)
        }
    }

    /**
     * Yields null when the DAO finds no draft with this id, and the value of the withContext block
     * becomes the return value.
     */
    suspend fun queryById(context: Context, noteId: Long): NoteDraft? {
        return withContext(Dispatchers.IO) {
            NoteDraftDataBase.getInstance(context)
                .noteDraftDao()
                .queryById(noteId)
        }
    }

    suspend fun queryAll(context: Context): List<NoteDraft> {
        return withContext(Dispatchers.IO) {
            NoteDraftDataBase.getInstance(context)
                .noteDraftDao()
                .queryAll()
        }
    }

    suspend fun countNoteDraft(context: Context): Int {
        return withContext(Dispatchers.IO) {
            NoteDraftDataBase.getInstance(context)
                .noteDraftDao()
                .count()
        }
    }

    // Moves drafts from the old table into the Room database; returns true if any existed.
    suspend fun dataBaseMigrate(context: Context): Boolean {
        // The whole migration, with its legacy read, inserts and deletes, runs inside this one IO
        // block.
        return withContext(Dispatchers.IO) {
            val oldDraft = TableNoteDraft.queryOldDrafts(context)
            val length = oldDraft.length()
            if (length > 0) {
                // Entries that are not JSON objects fail the null check below and are skipped, but
                // they still count toward the length.
                for (index in 0 until oldDraft.length()) {
                    val jsonObject = oldDraft.optJSONObject(index)
                    if (jsonObject != null) {
                        val lid = jsonObject.optLong("lid")
                        val title = jsonObject.optString("title")
                        val text = jsonObject.optString("text")
                        // optLong falls back to 0 when "ct" or "ut" is absent, so such drafts are
                        // stored with zero timestamps.
                        val createTime = jsonObject.optLong("ct")
                        val updateTime = jsonObject.optLong("ut")
                        // A missing or non-array "pictures" value becomes the text "[]", so this
                        // column always holds JSON array text.
                        val pictures = jsonObject.optJSONArray("pictures")
                            ?.toString() ?: JSONArray().toString()
                        val draft = NoteDraft(
                            lid,
                            title,
                            text,
                            createTime,
                            updateTime,
                            pictures
                        )
                        NoteDraftDataBase.getInstance(context)
                            .noteDraftDao()
                            .insert(draft)
                        // Each legacy row is deleted only after its Room insert returns. If an
                        // insert throws, the loop stops, and that row and all later ones stay in
                        // the old table.
                        TableNoteDraft.deleteOldDraft(context, draft.draftId!!)
                    }
                }
            }
            // Reflects how many entries were read, not how many were inserted, so an array holding
            // only skipped entries still gives true.
            oldDraft.length() > 0
        }
    }
}
