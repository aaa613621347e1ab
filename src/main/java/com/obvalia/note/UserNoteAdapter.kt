/*
 * Feeds a list view with the user's notes, optionally preceded by locally stored drafts. When
 * drafts are enabled, a coroutine on the main dispatcher loads them from the draft database into
 * mDraftNotes. getCount and getItem then treat positions below the draft count as drafts and shift
 * the remaining positions down into the backing list. getItemView binds each row, gives drafts a
 * coloured label with hidden counts, and wires a click to the editor or detail screen and a long
 * press to a delete sheet. Deleting a draft updates the database, the in-memory cache and posts a
 * draft-count event, while deleting a published note goes through NoteOperation and updates the
 * backing list on success.
 */
package com.obvalia.note

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView

import cn.cydevex.ui.BaseListAdapter
import cn.cydevex.ui.widget.XCEditSheet

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.NoteEventType
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.network.data.list.BaseList
import com.obvalia.note.data.NoteDraft
import com.obvalia.note.model.Note
import com.obvalia.note.model.UserNoteList
import com.obvalia.note.operation.NoteDraftDBOperation
import com.obvalia.note.operation.NoteOperation
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.Event
import com.obvalia.utils.TimeUtil

import de.greenrobot.event.EventBus

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * mNeedDraft 为 true 时，草稿笔记显示在列表顶部。
 */
class UserNoteAdapter @JvmOverloads constructor(
    context: Context?,
    list: BaseList<out Note?>?, private val mNeedDraft: Boolean = true
) : BaseListAdapter<Note?>(context, list) {
    /**
     * 草稿笔记，需要放在列表顶部
     */
    private val mDraftNotes: ArrayList<NoteDraft> = ArrayList()

    /**
     * Drafts are requested at construction, so draft rows appear only after the launched coroutine
     * finishes and calls notifyDataSetChanged.
     */
    init {
        updateDraft()
    }

    /**
     * 笔记被删除
     */
    fun deleteDraft(noteId: Long) {
        // Removes the first draft whose draftId equals noteId, skipping drafts without an id.
        // Breaking right after the remove means the iterator is never advanced over the changed
        // list. Nothing is redrawn here, so callers must call notifyDataSetChanged themselves.
        val it = mDraftNotes.iterator()
        while (it.hasNext()) {
            val draft = it.next()
            if (draft.draftId == null) {
                continue
            }
            val id = draft.draftId ?: continue
            if (id == noteId) {
                mDraftNotes.remove(draft)
                break
            }
        }
    }

    /**
     * Does nothing when drafts are disabled. The query result replaces the whole cache instead of
     * merging into it, so repeated calls never duplicate drafts.
     */
    private fun updateDraft() {
        if (mNeedDraft) {
            CoroutineScope(Dispatchers.Main).launch {
                val list = NoteDraftDBOperation.queryAll(mContext)
                mDraftNotes.clear()
                mDraftNotes.addAll(list)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * @return 列表总条数
     */
    override fun getCount(): Int {
        // Example: 3 drafts and 10 loaded notes give 13 rows, and without drafts only the 10.
        return if (mNeedDraft) {
            mList.itemCount() + mDraftNotes.size
        } else {
            mList.itemCount()
        }
    }

    /**
     * 获取item关联的bean
     *
     * @param i item位置
     * @return bean对象
     */
    override fun getItem(i: Int): Any {
        if (!mNeedDraft) {
            return super.getItem(i)
        }
        // Positions 0 to size-1 wrap a draft in a new Note, and later positions map back into the
        // backing list, e.g. with 3 drafts position 5 reads backing item 2.
        return if (i < mDraftNotes.size) {
            Note(mDraftNotes[i])
        } else {
            super.getItem(i - mDraftNotes.size)
        }
    }

    @SuppressLint("InflateParams")
    override fun getItemView(i: Int, view: View?, viewGroup: ViewGroup): View {
        var view = view
        val viewHolder: ViewHolder
        //未使用convertView
        if (view == null) {
            // Inflated without a parent, so AbsListView layout params are set explicitly to fill
            // the width and wrap the height.
            view = LayoutInflater.from(mContext).inflate(
                R.layout.view_item_user_note,
                null
            )
            view.layoutParams = AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            viewHolder = ViewHolder()
            viewHolder.rootView = view.findViewById(R.id.root_view)
            viewHolder.tvTitle = view.findViewById<View>(R.id.tv_title) as TextView
            viewHolder.tvContent = view.findViewById<View>(R.id.tv_content) as TextView
            viewHolder.tvPlayCount =
                view.findViewById<View>(R.id.tv_play_count) as TextView
            viewHolder.tvReplyCount =
                view.findViewById<View>(R.id.tv_reply_count) as TextView
            viewHolder.tvUpdateTime = view.findViewById<View>(R.id.tv_update_time) as TextView
            viewHolder.divider2 = view.findViewById(R.id.divider2)
            view.tag = viewHolder
        } else {
            // A recycled row reuses the holder stored in its tag instead of looking its views up
            // again.
            viewHolder = view.tag as ViewHolder
        }
        val note = getItem(i) as Note
        //最后一条数据
        if (i == count - 1) {
            viewHolder.divider2?.visibility = View.VISIBLE
        } else {
            viewHolder.divider2?.visibility = View.GONE
        }

        if (note.isDraft()) {
            viewHolder.tvPlayCount?.visibility = View.GONE
            viewHolder.tvReplyCount?.visibility = View.GONE
            // The title is the draft label, a space, then the note title, and the colour span
            // covers only the label, e.g. a 2-character label colours indices 0 up to 2.
            val draft = mContext.getString(R.string.note_draft)
            viewHolder.tvTitle?.text = SpanUtils.setColorSpan(
                0, draft.length,
                draft + " " + note.title(),
                mContext.resources.getColor(R.color.note_draft_label)
            )

        } else {
            viewHolder.tvPlayCount?.visibility = View.VISIBLE
            viewHolder.tvReplyCount?.visibility = View.VISIBLE
            // Counts are formatted with the default locale's number format.
            viewHolder.tvPlayCount?.text = String.format(Locale.getDefault(), "%d", note.playCount())
            viewHolder.tvReplyCount?.text = String.format(
                Locale.getDefault(), "%d", note
                    .replyCount()
            )
            viewHolder.tvTitle?.text = note.title()
        }
        viewHolder.tvContent?.text = note.content()
        viewHolder.tvUpdateTime?.text = TimeUtil.formatTime(note.updateTime())
        // The listener captures this row's note and is set again on every bind, so a recycled row
        // never opens the note it showed before.
        viewHolder.rootView?.setOnClickListener {
            if (note.isDraft()) {
                UMAnalyticsHelper.onEvent(BaseApp.getApplication(),
                    "my_notes",
                    "点击草稿笔记")
                // Drafts open the editor with request code 0, which requires mContext to be an
                // Activity.
                NoteEditActivity.open(mContext as Activity, note, 0)
            } else {
                UMAnalyticsHelper.onEvent(BaseApp.getApplication(),
                    "my_notes",
                    "点击已发布笔记")
                // Published notes open the detail route by note id, with FLAG_ACTIVITY_NEW_TASK
                // set.
                ARouter.getInstance()
                    .build("/note/activity/detail")
                    .withLong("note_id", note.noteId())
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation()
            }
        }

        viewHolder.rootView?.setOnLongClickListener(View.OnLongClickListener {
            // Only the notes list screen offers deletion, and elsewhere the long press is still
            // consumed.
            if (mContext !is MyNoteListActivity) {
                return@OnLongClickListener true
            }
            val notes: java.util.ArrayList<XCEditSheet.Item> = java.util.ArrayList()
            notes.add(XCEditSheet.Item(K_TAG_DELETE, mContext.getString(R.string.delete)))
            // The sheet holds a single delete item tagged K_TAG_DELETE, and the callback compares
            // the chosen tag against it.
            XCEditSheet.show(mContext as Activity?,
                null,
                notes) { index ->
                if (K_TAG_DELETE == index) {
                    if (note.isDraft()) {
                        // The database delete, the cache removal, the draft-count event and the
                        // redraw run in this order inside one coroutine on the main dispatcher.
                        CoroutineScope(Dispatchers.Main).launch {
                            NoteDraftDBOperation.deleteNoteDraft(mContext, note.noteId())
                            deleteDraft(note.noteId())
                            EventBus.getDefault()
                                .post(Event(NoteEventType.kDraftCountChanged))
                            notifyDataSetChanged()
                        }

                    } else {
                        // On success the note is removed from the backing list and the profile
                        // service is reset, but only when the list is a UserNoteList. On failure
                        // the result's error message is shown in a long toast.
                        NoteOperation.deleteNote(mContext, note.noteId()) { task ->
                            val result = task.result
                            if (result.success) {
                                if (mList is UserNoteList) {
                                    (mList as UserNoteList).removeItem(note)
                                    (ARouter.getInstance()
                                        .build("/app_common/service/profile")
                                        .navigation() as ProfileService).reset()
                                }
                            } else {
                                RendavelToastUtils.showLENGTH_LONG(result.errorMessage())
                            }
                        }
                    }
                }
            }
            // Returning true consumes the long press.
            return@OnLongClickListener true
        })
        return view!!
    }

    /**
     * Reloads drafts from the database, replacing the cache and redrawing when the load completes.
     */
    fun notifyDraftEdited() {
        updateDraft()
    }

    /**
     * Holds the row views looked up once at inflation. Every field is nullable and is written
     * through safe calls.
     */
    private class ViewHolder {
        var rootView: View? = null
        var tvTitle: TextView? = null
        var tvContent: TextView? = null
        var tvPlayCount: TextView? = null
        var tvReplyCount: TextView? = null
        var tvUpdateTime: TextView? = null
        var divider2: View? = null
    }

    companion object {
        /**
         * Tag of the delete entry in the long-press sheet.
         */
        private const val K_TAG_DELETE = 1
    }
}
