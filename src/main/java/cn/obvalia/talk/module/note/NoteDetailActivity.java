/*
 * Shows one note as a list header with its comments below. The screen opens either with a Note
 * object or with only an id, in which case the header fills once the detail request returns.
 * onCreate loads the detail from the server, which fills the header, picks the nav icon (more for
 * the owner, share otherwise) and reports the read. Comments are added through CommentView and
 * deleted by the owner with a long press, and each change adjusts the note's comment count in the
 * header. The owner can share, edit (result code 1000) or delete the note; a delete posts
 * kDeleteNote so any detail screen showing that id finishes.
 */
package cn.obvalia.talk.module.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.note.api.NoteService;
import cn.obvalia.talk.module.note.model.Note;
import cn.obvalia.talk.module.note.model.NoteCommentList;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.talk.baseui.utils.FeatureFlags;
import com.obvalia.talk.baseui.utils.comment.CommentView;
import com.obvalia.talk.baseui.utils.comment.CommentListAdapter;
import com.obvalia.talk.baseui.utils.comment.api.CommentApi;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.toast.ToastUtil;

import core.base.data.MemberInfo;
import core.base.http.DownloadCallback;
import core.base.http.HttpEngine;
import core.base.talk.common.model.share.ShareData;
import core.base.talk.common.share.ShareContent;
import core.base.talk.common.share.ShareDialog;
import core.base.talk.common.url.ShareUrlType;

import lib.base.list.query.ListDataSource;
import lib.base.utils.WebViewUtils;
import lib.common.core.event.EventType;
import lib.common.core.model.CommentItem;
import lib.common.core.upload.ContentParser;
import lib.talk.main.R;

import java.util.ArrayList;

@Route(path = "/talk/note/detail")
public class NoteDetailActivity extends BaseActivity implements CommentView.CommentViewListener, ListDataSource.CourseSelectCallback {

    protected QueryListView commentList;
    protected CommentView commentView;

    private NoteHeaderAdapter headerAdapter;
    private Note note;
    private NoteCommentList commentData;
    private ShareDialog shareHelper;
    private TextView promptView;
    private long noteId;
    /**
     * Set by a successful comment submit and consumed by the next onListUpdate to scroll to the
     * comments.
     */
    private boolean shouldScrollToTop = false;
    /**
     * Created with the activity, so posted work runs on the main looper after the current list
     * update finishes.
     */
    private Handler handler = new Handler();

    /**
     * This reads note, and falls back to noteId while note is null. When the screen was opened by
     * id, note stays null until loadNoteDetail succeeds.
     */
    protected long getNoteId() {
        return note != null ? note.getId() : noteId;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_comment_for_header;
    }

    @Override
    protected void getViews() {
        commentList = findViewById(R.id.qlComments);
        commentView = findViewById(R.id.cvComment);
        shareHelper = new ShareDialog(this);
        promptView = findViewById(R.id.tvPrompt);
    }

    @Override
    public void onRecordFinished(String filePath) {
        // Uploads the recorded voice file and hands the returned URL to commentView for the next
        // submit; failures only toast.
        ContentParser.upload(filePath, new WebViewUtils.ContentCallback() {
            @Override
            public void onSuccess(String url) {
                commentView.setVoiceUrl(url);
            }

            @Override
            public void onFailure(String errMsg) {
                ToastUtil.show(errMsg);
            }
        });
    }

    @Override
    protected boolean initData() {
        // Either extra may be present and note takes precedence; when both are missing initData
        // returns false.
        note = (Note) (getIntent().getSerializableExtra("note_obj"));
        noteId = getIntent().getLongExtra("note_id", 0L);
        if (note == null && noteId == 0L) {
            return false;
        }
        // Comments are keyed by note id. This activity listens for list updates and unregisters in
        // onDestroy.
        commentData = new NoteCommentList(note != null ? note.getId() : noteId);
        commentData.registerOnListUpdateListener(this);

        return true;
    }

    @Override
    protected void initViews() {
        getMNavBar().setLeftText(getString(R.string.note_detail));
        commentView.setAddPhotoEnabled(false);
        // The prompt starts hidden with preset text; it is shown only when the detail request
        // returns errorCode 2.
        promptView.setVisibility(View.GONE);
        promptView.setText(getString(R.string.note_deleted));

        headerAdapter = new NoteHeaderAdapter(this);
        if (note != null) {
            headerAdapter.setNote(note);
        }

        // After this, ListView positions 0 and 1 are not comments. The click handlers below use
        // that offset: comment index = position - 2, so position 5 maps to itemAt(3).
        commentList.prepareHeaderView();
        ((ListView) commentList.getRefreshableView()).addHeaderView(headerAdapter.getView());

        CommentListAdapter commentAdapter = new CommentListAdapter(this, commentData);
        commentList.setLoaderAdapter(commentData, commentAdapter);
        commentData.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 matches the request code used by the edit action; the edited note replaces the
        // current one in the header.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            note = (Note) data.getSerializableExtra("note");
            headerAdapter.setNote(note);
        }
    }

    @Override
    protected void registerListeners() {
        commentView.setCommentViewListener(this);
        ((ListView) commentList.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @AutoClick
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                ClickTracker.trackItemClick(parent, view, position);
                if (position < 2) {
                    return;
                }

                // Tapping a comment sets it as the current comment in the input view.
                commentView.setCurrentComment((CommentItem) commentData.itemAt(position - 2));
            }
        });

        ((ListView) commentList.getRefreshableView()).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows return false so the default handling applies. Every comment row
                // returns true, even when it is not the user's, so the long press is consumed.
                if (position < 2) {
                    return false;
                }

                final CommentItem comment = (CommentItem) commentData.itemAt(position - 2);
                // Only the user's own comments get the one-item sheet, where item id 1 is delete.
                // A successful delete removes the comment locally and lowers the header count.
                if (comment.getUserId() == AppInstances.getUserAccount().getUserId()) {
                    ArrayList<XCEditSheet.Item> actionList = new ArrayList<>();
                    actionList.add(new XCEditSheet.Item(1, getString(R.string.delete)));
                    XCEditSheet.show(NoteDetailActivity.this, null, actionList,
                            new XCEditSheet.OnItemSelectListener() {

                                @Override
                                public void onItemSelected(int i) {
                                    if (1 == i) {
                                        CommentApi.deleteComment(getNoteId(), comment.getId(),
                                                new CommentApi.CommentDeleteCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        commentData.removeComment(comment);
                                                        if (note != null) {
                                                            note.decreaseCommentCount();
                                                            headerAdapter.setNote(note);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(String errMsg) {
                                                        ToastUtil.show(errMsg);
                                                    }
                                                });
                                    }
                                }
                            });
                }
                return true;
            }
        });
    }

    private void loadNoteDetail() {
        LoadingDialogUtil.show(this);
        // Uses the note's id if present, otherwise the id extra; the loading dialog is dismissed
        // first in the callback, whatever the outcome.
        NoteService.getNoteDetail(this, note == null ? noteId : note.getId(),
                new DownloadCallback.OnTaskFinishListener() {
                    @Override
                    public void onTaskFinish(DownloadCallback task) {
                        LoadingDialogUtil.dismiss(NoteDetailActivity.this);
                        if (task.response.success) {
                            if (note == null) {
                                note = new Note();
                            }
                            // Expected response shape: data.ent.info holds the note and
                            // data.ext.users[0] holds its author. A note opened by id is created
                            // here, so later null checks on note pass.
                            note.parse(task.response.data.optJSONObject("ent").optJSONObject("info"));
                            MemberInfo info = new MemberInfo();
                            info.parse(task.response.data.optJSONObject("ext").optJSONArray("users")
                                    .optJSONObject(0));
                            note.setMember(info);

                            headerAdapter.setNote(note);
                            // The owner gets the more icon, which opens the action sheet; anyone
                            // else gets the share icon.
                            if (note.getOwnerId() == AppInstances.getUserAccount().getUserId()) {
                                if (getMNavBar() != null) {
                                    getMNavBar().setRightImageResource(R.mipmap.more);
                                }
                            } else {
                                if (getMNavBar() != null) {
                                    getMNavBar().setRightImageResource(
                                            R.mipmap.img_navbar_share);
                                }
                            }

                            NoteService.reportRead(NoteDetailActivity.this, note.getId());

                        } else if (task.response.errorCode == 2) {
                            if (getMNavBar() != null) {
                                getMNavBar().setRightImageResource(0);
                            }
                            promptView.setVisibility(View.VISIBLE);
                            promptView.setText(task.response.errorMessage());
                        } else {
                            ToastUtil.show(task.response.errorMessage());
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; the callback writes to headerAdapter and promptView, which
        // must exist by the time the response arrives.
        loadNoteDetail();
    }

    public static void startWithId(Context context, long noteId) {
        Intent intent = new Intent(context, NoteDetailActivity.class);
        intent.putExtra("note_id", noteId);
        // NEW_TASK lets callers start this screen from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startWithNote(Context context, Note note) {
        Intent intent = new Intent(context, NoteDetailActivity.class);
        intent.putExtra("note_obj", note);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commentData != null) {
            commentData.unregisterOnListUpdateListener(this);
        }
    }

    @Override
    public void onEventMainThread(@NonNull EventMessage event) {
        super.onEventMainThread(event);
        if (event.getType() == NoteEvents.kDeleteNote) {
            // Event data is the deleted note's id as a Long; a match closes this screen, including
            // when another detail screen posted the delete.
            if ((Long) event.getData() == getNoteId()) {
                this.finish();
            }
        }
    }

    @Override
    protected boolean needMonitorKeyboard() {
        // Enables keyboard callbacks so onKeyboardStateChange can tell commentView when the
        // keyboard hides.
        return true;
    }


    @Override
    public void onKeyboardStateChange(boolean showed) {
        super.onKeyboardStateChange(showed);
        if (!showed) {
            commentView.onKeyboardHidden();
        }
    }


    @Override
    protected void onNavBarRightViewClick() {
        // Does nothing until a note is known, e.g. when opened by id before the detail request
        // succeeds.
        if (note == null) {
            return;
        }
        // Ownership is tested against the note member's id. Actions are matched by their label
        // strings, so all three labels must be distinct.
        final boolean self = AppInstances.getUserAccount().getUserId() == note.getMember().getId();
        if (!self) {
            shareNote();
        } else {
            final ArrayList<String> actions = new ArrayList<>();
            actions.add(getString(R.string.my_news_share));
            actions.add(getString(R.string.my_news_edit));
            actions.add(getString(R.string.delete));

            XCActionSheet.show(this, actions, item -> {
                if (item.equals(getString(R.string.my_news_share))) {
                    shareNote();
                } else if (item.equals(getString(R.string.delete))) {
                    AlertDialogUtil.showConfirm(getString(R.string.prompt), getString(R.string.delete_note_confirm), this, isOK -> {
                        if (isOK) {
                            LoadingDialogUtil.show(this);
                            NoteService.deleteNote(this, note.getId(), task -> {
                                LoadingDialogUtil.dismiss(this);
                                HttpEngine.HttpResponse res = task.response;
                                if (res.success) {
                                    // On success the note leaves the shared list, and the profile
                                    // refresh updates counts such as MyNoteListActivity's title.
                                    // The event carries the id so other detail screens for this
                                    // note close too.
                                    AppInstances.getNoteList().removeNote(note);
                                    AppInstances.getAccountManager().refreshProfile();

                                    EventMessage eventMsg = new EventMessage(NoteEvents.kDeleteNote);
                                    eventMsg.setData(note.getId());
                                    j.a.a.c.b().i(eventMsg);

                                    this.finish();
                                } else {
                                    ToastUtil.show(res.errorMessage());
                                }
                            });
                        }
                    });
                } else if (item.equals(getString(R.string.my_news_edit))) {
                    // Opens the editor for result; onActivityResult handles code 1000.
                    NoteEditActivity.startForResult(this, note, 1000);
                }
            }).setSupportImmersion(FeatureFlags.DeviceInfo.isImmersionSupported());
        }
    }

    private void shareNote() {
        // Title is the author's nickname plus "的笔记", and the link is the note share base URL with
        // the id appended, e.g. base + 42. Thumbnail and original avatar URLs go along for the
        // preview.
        shareHelper.setContent(
                note.getMember().getNickname() + "的笔记",
                note.getContent(),
                ShareUrlType.kNoteShareUrl.url() + note.getId(),
                note.getMember().getAvatar(this).getThumbnailUrl(), note.getMember().getAvatar(this).getOriginalUrl());
        boolean hasCoupon = false;
        ShareData shareData = note.getShareData();
        // When the note has share data, in-app content is attached and hasCoupon becomes true for
        // the dialog.
        if (shareData != null) {
            hasCoupon = true;
            shareHelper.setInAppContent(
                    new ShareContent(EventType.kShareNote, shareData.toJson().toString()));
        }
        shareHelper.show(
                getString(R.string.my_news_share), hasCoupon);
    }


    @Override
    public void onListUpdate() {
        if (shouldScrollToTop) {
            shouldScrollToTop = false;
            // Position 2 is the first comment row after the two header rows. Posting defers the
            // jump until the list has handled the update.
            handler.post(() -> ((ListView) commentList.getRefreshableView()).setSelection(2));
        }
    }

    @Override
    public void onAddPhotoClick() {
    }

    @Override
    public void onCommentSubmit(final CommentItem currentComment, final String text,
                                final int voiceSecond, final String serverUrl, final ArrayList<String> imgs) {
        AndroidVersion.hideSoftInput(this);
        LoadingDialogUtil.show(this);
        CommentApi.addComment(getNoteId(), currentComment, text, voiceSecond, serverUrl,
                new CommentApi.CommentApiCallback() {
                    @Override
                    public void onSuccess(CommentItem item) {
                        LoadingDialogUtil.dismiss(NoteDetailActivity.this);
                        // The flag is set before addComment, so a list update raised by the add
                        // sees it and scrolls to the comments. The count changes only when a note
                        // object is held.
                        shouldScrollToTop = true;
                        commentData.addComment(item);
                        if (note != null) {
                            note.increaseCommentCount();
                            headerAdapter.setNote(note);
                        }
                        commentView.clearInput();
                    }

                    @Override
                    public void onFailure(String message) {
                        LoadingDialogUtil.dismiss(NoteDetailActivity.this);
                        ToastUtil.show(message);
                    }
                });
    }
}
