/*
 * Lists the user's notes from the app-wide NoteListData, which NoteDetailActivity also removes
 * deleted notes from. The nav title shows a note count taken from the account profile, and the
 * screen swaps between the list and an empty prompt by that count. The title is recomputed on
 * profile updates and on the draft-count event; draft events refresh the adapter's drafts. The nav
 * bar's right action opens the note editor.
 */
package cn.obvalia.talk.module.note;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.note.model.NoteListData;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.profile.account.AccountListener;
import com.obvalia.talk.profile.account.AccountProfile;
import com.obvalia.utils.EventMessage;

import lib.talk.main.R;
import lib.talk.main.util.stats.EventTracker;

public class MyNoteListActivity extends BaseActivity implements AccountListener.ProfileUpdateListener{

    private QueryListView noteList;
    private NoteListAdapter noteAdapter;
    private NoteListData noteData;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_note_list;
    }

    @Override
    protected void getViews() {
        noteList = (QueryListView) findViewById(R.id.qvNotes);
    }

    @Override
    protected boolean initData() {
        // Shared instance from AppInstances, so removals made elsewhere show up here.
        noteData = AppInstances.getNoteList();

        return true;
    }

    private void updateTitle(){
        // The account manager is cast to AccountProfile for the count, so it must be that type.
        // For example, 3 yields "title(3)" with the list shown, while 0 hides the list and shows
        // tvPrompt instead.
        int draftCount = ((AccountProfile) AppInstances.getAccountManager()).getNoteCount(this);
        getMNavBar().setLeftText(getString(R.string.my_note_title) + "(" + draftCount + ")");
        if (0 == draftCount) {
            noteList.setVisibility(View.GONE);
            findViewById(R.id.tvPrompt).setVisibility(View.VISIBLE);
        } else {
            noteList.setVisibility(View.VISIBLE);
            findViewById(R.id.tvPrompt).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        updateTitle();

        noteAdapter = new NoteListAdapter(this,noteData);
        noteList.setLoaderAdapter(noteData, noteAdapter);
        // Loading starts only after the adapter is bound, so the first page has somewhere to
        // render.
        noteData.refresh();
    }

    @Override
    protected void registerListeners() {

    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyNoteListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The page-enter event is logged before super.onCreate, so it fires even if later setup
        // stops.
        EventTracker.onEvent(BaseApp.getApplication(), "my_notes", "页面进入");
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy; each profile update re-runs updateTitle.
        AppInstances.getAccountManager().registerProfileUpdateListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppInstances.getAccountManager().unregisterProfileUpdateListener(this);
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);
        // The adapter is null until initViews, so events before that are ignored. kUpdateDraft
        // only refreshes drafts, while kDraftCountChanged also recomputes the title and empty
        // state.
        if (event.getType() == NoteEvents.kUpdateDraft) {
            if (noteAdapter != null) {
                noteAdapter.refreshDrafts();
            }
        } else if (event.getType() == NoteEvents.kDraftCountChanged) {
            if (noteAdapter != null) {
                noteAdapter.refreshDrafts();
            }
            updateTitle();
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        EventTracker.onEvent(BaseApp.getApplication(), "my_notes", "点击右上角发布按钮");
        NoteEditActivity.start(this);
    }


    @Override
    public void onProfileUpdate() {
        updateTitle();
    }
}
