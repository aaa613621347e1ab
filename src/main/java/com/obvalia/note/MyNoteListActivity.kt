/*
 * Shows the account's note list together with local drafts, and switches to an empty view when
 * both counts are zero. initData looks up the account profile through an ARouter service, then
 * initViews builds the adapter over the shared UserNoteList instance and refreshes it. The
 * activity listens for profile updates from onCreate until onDestroy. Profile updates and draft
 * events lead back to updateNoteCountShow and to the adapter's draft refresh.
 */
package com.obvalia.note

import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.profile.CustomerAccountProfile
import com.obvalia.account.profile.IAccountProfile
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.NoteEventType
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.note.databinding.NoteActivityMyNoteListBinding
import com.obvalia.note.model.UserNoteList
import com.obvalia.note.operation.NoteDraftDBOperation
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.Event

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Route(path = "/note/activity/list", name = "笔记列表")
class MyNoteListActivity : BaseBindingActivity<RendaVelViewModel, NoteActivityMyNoteListBinding>(), IAccountProfile.OnProfileUpdateListener {

    private var profile: IAccountProfile? = null
    private var myNoteList: UserNoteList? = null


    /**
     * Recomputes visibility on the main dispatcher from the profile's noteCount plus the stored
     * draft count, and a null profile counts as zero sent notes. For example, 0 sent notes and 2
     * drafts give 2, so the list stays visible.
     */
    private fun updateNoteCountShow() {
        CoroutineScope(Dispatchers.Main).launch {
            val noteCount = (profile as CustomerAccountProfile?)?.noteCount ?: 0
            val draftCount = NoteDraftDBOperation.countNoteDraft(this@MyNoteListActivity)
            val totalCount = noteCount + draftCount
            mBindingView.navigationbar.setTitle(getString(R.string.sent_note))
            // Show the empty view only when there are neither sent notes nor drafts
            if (totalCount == 0) {
                mBindingView.listview.visibility = View.GONE
                mBindingView.emptyView.visibility = View.VISIBLE
            } else {
                mBindingView.listview.visibility = View.VISIBLE
                mBindingView.emptyView.visibility = View.GONE

            }
        }

    }

    private var adapter: UserNoteAdapter? = null

    override fun getLayoutResId(): Int {
        return R.layout.note_activity_my_note_list
    }

    override fun initData(): Boolean {
        profile = (ARouter.getInstance()
                .build("/app_common/service/profile").navigation() as? ProfileService)?.accountProfile
        myNoteList = UserNoteList.getInstance()
        // Returns false when neither a profile service nor a profile could be obtained.
        return profile != null
    }

    override fun registerListeners() {

    }

    override fun initViews() {
        updateNoteCountShow()
        mBindingView.navigationbar.rightView.contentDescription = getString(R.string.note_title_new)
        // The adapter and the list view are both given the same UserNoteList instance, which is
        // refreshed below.
        adapter = UserNoteAdapter(this, myNoteList)
        mBindingView.listview.init(myNoteList, adapter)
        myNoteList?.refresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        UMAnalyticsHelper.reportEvent(BaseApp.getApplication(), "my_notes",
                "页面进入")
        super.onCreate(savedInstanceState)
        // Registration uses whatever profile is set once super.onCreate returns, so if it is still
        // null, no listener is added and profile updates are not received.
        profile?.apply {
            addListener(this@MyNoteListActivity)
        }
        // Refresh the drafts when the draft database migration reports a change
        CoroutineScope(Dispatchers.Main).launch {
            if (NoteDraftDBOperation.dataBaseMigrate(this@MyNoteListActivity)) {
                // The safe call skips the refresh if the adapter has not been created yet.
                adapter?.notifyDraftEdited()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        profile?.apply {
            removeListener(this@MyNoteListActivity)
        }
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)
        // A draft edit only refreshes the adapter, while a change in the draft count also
        // recounts, because it can switch between the list and the empty view.
        if (event.type == NoteEventType.kUpdateDraft) {
            adapter?.notifyDraftEdited()
        } else if (event.type == NoteEventType.kDraftCountChanged) {
            adapter?.notifyDraftEdited()
            updateNoteCountShow()
        }
    }

    override fun onNavBarRightViewClick() {
        UMAnalyticsHelper.reportEvent(BaseApp.getApplication(), "my_notes",
                "点击右上角发布按钮")
        NoteEditActivity.open(this)
    }

    /**
     * A profile change may alter noteCount, so the empty-view decision is recomputed.
     */
    override fun onProfileUpdate() {
        updateNoteCountShow()
    }
}
