/*
 * Shows one note with its comments. The note id comes from the note_id intent extra. loadNote
 * fetches the note from onCreate, and a NoteDetailHeaderHolder draws it as a list header above a
 * CommentList. Sending and deleting comments go through CommentOperation and update both the list
 * and the comment count shown in the header. The note's owner gets a sheet for share, edit and
 * delete; other users go straight to sharing. Deleting posts a kDeleteNote event carrying the id,
 * which makes every open detail screen for that id finish.
 */
package com.obvalia.note;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.voice.AudioUploadOperation;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.web.callback.OnAudioUploaded;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.comment.Comment;
import com.obvalia.baselogic.comment.CommentAdapter;
import com.obvalia.baselogic.comment.CommentView;
import com.obvalia.baselogic.comment.opertaion.CommentOperation;
import com.obvalia.baselogic.constants.NoteEventType;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.model.RendaVelLink;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.HttpTask;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.note.databinding.NoteActivityCommentForHeaderBinding;
import cn.obvalia.talk.module.topic.model.CommentList;
import com.obvalia.note.model.Note;
import com.obvalia.note.model.UserNoteList;
import com.obvalia.note.operation.NoteOperation;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.dialog.SDAlertDlg;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 笔记详情页面
 */
@Route(path = "/note/activity/detail")
public class NoteDetailActivity
        extends BaseBindingActivity<RendaVelViewModel, NoteActivityCommentForHeaderBinding>
        implements CommentView.CommentViewListener, BaseList.OnListUpdateListener {
    /**
     * The id from the intent; getId prefers the loaded note's own id once a note exists.
     */
    private long noteId;
    private Note note;
    private CommentList commentList;
    private ViewModuleShare shareModule;
    private NoteDetailHeaderHolder headerHolder;
    /**
     * Set only after the user's own comment is sent, so the next list update scrolls to the
     * comments; other updates leave the position alone.
     */
    private boolean scrollPending = false;
    /**
     * Created on the activity's thread and used to defer the scroll until the current list-update
     * call has returned.
     */
    private final Handler handler = new Handler();

    /**
     * The loaded note's id, or the id the screen was opened with while note is null (before
     * onNoteLoaded, or after the load failed).
     */
    protected long getId() {
        return note != null ? note.noteId() : noteId;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.a;
    }

    @Override
    protected void getViews() {
        shareModule = new ViewModuleShare(this);
    }

    @Override
    protected boolean initData() {
        // 0 means the extra is missing. False is returned before the CommentList is created, so no
        // listener is registered in that case.
        noteId = getIntent().getLongExtra("note_id", 0);
        if (noteId == 0) {
            return false;
        }
        commentList = new CommentList(noteId);
        commentList.registerOnListUpdateListener(this);
        return true;
    }

    @Override
    protected void initViews() {
        View toolbar = mBindingView.b.findViewById(R.id.G);
        // The toolbar found inside the binding stops fitting system windows and loses its bottom
        // padding; its left, top and right padding are kept.
        toolbar.setFitsSystemWindows(false);
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop(), toolbar.getPaddingRight(), 0);

        mBindingView.c.setTitle(getString(R.string.o));
        mBindingView.b.setPhotoEnable(false);
        mBindingView.f.setVisibility(View.GONE);
        mBindingView.f.setText(getString(R.string.n));
        headerHolder = new NoteDetailHeaderHolder(this);
        // While note is still null, the header stays empty until onNoteLoaded binds it.
        if (note != null) {
            headerHolder.bind(note);
        }

        mBindingView.d.setUp();
        // The header goes in before setLoaderAdapter so it sits above the comment rows. The click
        // handlers subtract 2 from positions to skip the header rows.
        mBindingView.d.getRefreshableView().addHeaderView(headerHolder.getRootView());
        CommentAdapter commentAdapter = new CommentAdapter(this, commentList);
        mBindingView.d.setLoaderAdapter(commentList, commentAdapter);
        commentList.refresh();
    }

    @Override
    protected boolean needMonitorKeyboard() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code passed to NoteEditActivity.open. The edit screen returns the
        // updated note under the note extra, which replaces the current note and redraws the
        // header.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            note = (Note) data.getSerializableExtra("note");
            headerHolder.bind(note);
        }
    }

    @Override
    public void onAudioRecordFinished(String filePath) {
        // The recorded file is uploaded first. Only the returned URL, not the local path, is sent
        // as the voice comment; a failure just shows the message.
        AudioUploadOperation.uploadAudio(filePath, new OnAudioUploaded() {
            @Override
            public void onAudioUploadSuccess(String url) {
                mBindingView.b.sendVoiceComment(url);
            }

            @Override
            public void onAudioUploadFailed(String msg) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
            }
        });
    }

    @Override
    public void onCommentViewSendComment(Comment topLevelComment, String content, int voiceSecond,
                                         String voice, ArrayList photos) {
        AndroidPlatformUtil.hideSoftInput(this);
        // The HUD shown here is dismissed by both send callbacks.
        XCProgressHUD.show(this);
        CommentOperation.sendComment(this, getId(), topLevelComment, content,
                voiceSecond, voice, new CommentOperation.OnSendComment() {
                    @Override
                    public void onSendCommentFailed(String errorMsg) {
                        XCProgressHUD.dismiss(NoteDetailActivity.this);
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(errorMsg);
                    }

                    @Override
                    public void onSendCommentSuccess(Comment comment) {
                        XCProgressHUD.dismiss(NoteDetailActivity.this);
                        // Set before addItem, so a list update raised while the comment is added
                        // still finds the flag and scrolls; onListUpdate clears it again.
                        scrollPending = true;
                        commentList.addItem(comment);
                        // note is null when the detail load failed. Comments are keyed by getId()
                        // and can still be sent, but the header count is then left alone.
                        if (note != null) {
                            note.increaseComment();
                            headerHolder.bind(note);
                        }
                        mBindingView.b.clearInput();
                    }
                });
    }

    @Override
    public void onSelectPhotoListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadNote();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // commentList stays null when initData returned early for a missing id, hence the check.
        if (commentList != null) {
            commentList.unregisterOnListUpdateListener(this);
        }
    }

    @Override
    public void onEventMainThread(@NonNull Event event) {
        super.onEventMainThread(event);
        if (event.getType() == NoteEventType.kDeleteNote) {
            Long noteId = (Long) event.getData();
            // The Long is unboxed to compare with getId(). This matches the event this screen
            // posts after its own delete as well as deletions made on other screens.
            if (noteId == getId()) {
                finish();
            }
        }
    }

    @Override
    public void onKeyboardStateChange(boolean shown) {
        super.onKeyboardStateChange(shown);

        if (!shown) {
            mBindingView.b.resetIfEmpty();
        }
    }

    @Override
    public void onListUpdate() {
        // The flag is cleared first, so only the update caused by the user's new comment scrolls.
        // The scroll is posted so it runs after the current update call returns.
        if (scrollPending) {
            scrollPending = false;
            handler.post(() -> scrollToFirstComment());
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        if (note == null) {
            return;
        }

        // Users other than the note's member go straight to sharing. The owner gets a sheet with
        // three entries, and onActionSheetItemClick matches the chosen entry by its text.
        if (AccountImpl.getImpl().getUserId() != note.memberInfo().id()) {
            loadShareThumbnail();
        } else {
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.k));
            items.add(getString(R.string.j));
            items.add(getString(R.string.c));
            XCActionSheet.show(this, items, this::onActionSheetItemClick)
                    .setSupportImmersion(ImmersionUtil.INSTANCE.supportImmersion());
        }
    }

    @Override
    protected void registerListeners() {
        mBindingView.b.setCommentViewListener(this);
        mBindingView.d.getRefreshableView().setOnItemClickListener(this::onCommentClick);
        mBindingView.d.getRefreshableView().setOnItemLongClickListener(this::onCommentLongClick);
    }

    private void loadNote() {
        XCProgressHUD.show(this);
        // Uses the loaded note's id when there is one, else the id from the intent.
        long noteId = note == null ? this.noteId : note.noteId();
        NoteOperation.getNoteDetail(this,
                noteId,
                this::onNoteLoaded);
    }

    private void onNoteLoaded(HttpTask httpTask) {
        XCProgressHUD.dismiss(this);
        if (httpTask.result.success) {
            if (note == null) {
                note = new Note();
            }
            // An existing note object is reused and refilled. Its fields come from data.ent.info
            // and its author from the first entry of data.ext.users.
            note.parse(httpTask.result.data.optJSONObject("ent").optJSONObject("info"));
            note.setMemberInfo(new MemberInfo().parseJson(
                    httpTask.result.data.optJSONObject("ext").optJSONArray("users").optJSONObject(0)));
            headerHolder.bind(note);
            // The right nav-bar icon and its description switch between the more-actions and share
            // variants depending on whether the current user wrote the note.
            if (note.uid() == AccountImpl.getImpl().getUserId()) {
                mBindingView.c.setRightImageResource(R.mipmap.b, getString(R.string.action_more));
            } else {
                mBindingView.c.setRightImageResource(R.mipmap.a, getString(R.string.share));
            }
            // The play count is reported to the server after each successful load.
            NoteOperation.addPlayCount(this, note.noteId());
        } else {
            // Error code 2 clears the right icon and shows the server message on screen; any other
            // error only shows a toast.
            if (httpTask.result.errorCode == 2) {
                mBindingView.c.setRightImageResource(0);
                mBindingView.f.setVisibility(View.VISIBLE);
                mBindingView.f.setText(httpTask.result.errorMsg());
            } else {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(httpTask.result.errorMsg());
            }
        }
    }

    private void scrollToFirstComment() {
        // Position 2 is the first row after the two header rows, i.e. comment index 0.
        mBindingView.d.getRefreshableView().setSelection(2);
    }

    private void onActionSheetItemClick(String title) {
        // Each branch compares against the same string resources used to build the sheet in
        // onNavBarRightViewClick, so both places must use the same text for a match.
        if (title.equals(getString(R.string.k))) {
            loadShareThumbnail();
        } else if (title.equals(getString(R.string.c))) {
            SDAlertDlg.showDlg(getString(R.string.p), getString(R.string.d),
                    this,
                    this::deleteNote);
        } else if (title.equals(getString(R.string.j))) {
            // Request code 1000 must match the check in onActivityResult for the edited note to
            // come back.
            NoteEditActivity.open(this, note, 1000);
        }
    }

    private void deleteNote(boolean confirmOrCancel) {
        // true means the user confirmed the dialog; a cancel does nothing.
        if (confirmOrCancel) {
            XCProgressHUD.show(this);
            NoteOperation.deleteNote(this,
                    note.noteId(), this::onNoteDeleted);
        }
    }

    private void onNoteDeleted(HttpTask httpTask) {
        XCProgressHUD.dismiss(this);
        if (httpTask.result.success) {
            // On success, the note is dropped from the shared UserNoteList and the profile service
            // is reset. A kDeleteNote event with the note id, boxed as a Long as the receivers
            // cast it, goes out before the screen closes.
            UserNoteList.getInstance().removeItem(note);
            ((ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation()).reset();
            Event event = new Event(NoteEventType.kDeleteNote);
            event.setData(note.noteId());
            EventBus.getDefault().post(event);
            finish();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(httpTask.result.errorMsg());
        }
    }

    private boolean onCommentLongClick(AdapterView parent, View view, int position, long id) {
        // the first two rows of the list are headers
        if (position < 2) {
            return false;
        }

        // Row 2 maps to comment 0, row 3 to comment 1, and so on. Only the comment's author gets
        // the sheet, whose single item has id 1, the id onCommentMenuClick checks. True is
        // returned either way, so long clicks on comment rows are always consumed.
        Comment comment = commentList.itemAt(position - 2);
        if (comment.getUid() == AccountImpl.getImpl().getUserId()) {
            ArrayList<XCEditSheet.Item> items = new ArrayList<>();
            items.add(new XCEditSheet.Item(1, getString(R.string.c)));
            XCEditSheet.show(this, null, items, (which) -> {
                onCommentMenuClick(comment, which);
            });
        }
        return true;
    }

    private void onCommentMenuClick(Comment comment, int which) {
        if (1 == which) {
            // After the server confirms, the comment leaves the list, and the header count drops
            // by one when a note is loaded.
            CommentOperation.deleteComment(getActivity(),
                    getId(),
                    comment.getCid(), new CommentOperation.OnDeleteComment() {
                        @Override
                        public void onDeleteFailed(String msg) {
                            RendavelToastUtils.INSTANCE.showLENGTH_LONG(msg);
                        }

                        @Override
                        public void onDeleteSuccess() {
                            commentList.removeItem(comment);
                            if (note != null) {
                                note.decreaseComment();
                                headerHolder.bind(note);
                            }
                        }
                    });
        }
    }

    private void onCommentClick(AdapterView parent, View view, int position, long id) {
        if (position < 2) {
            return;
        }
        // A tap on a comment row passes that row's comment to setCurrentComment, using the same
        // position minus 2 mapping as long clicks.
        mBindingView.b.setCurrentComment(commentList.itemAt(position - 2));
    }

    private void loadShareThumbnail() {
        // The author's avatar is fetched at 200 by 200 as the share thumbnail; sharing waits for
        // that load to finish.
        ImageLoadUtil.INSTANCE.getInstance().loadImage(note.memberInfo().avatarUrl(), 200, 200, this::shareNote);
    }

    private void shareNote(boolean isSuccess, Bitmap bitmap, String url) {
        // If the avatar load fails, no share dialog appears at all.
        if (isSuccess) {
            // The title is the author's nick followed by 的笔记. The link is the note share URL
            // prefix with the note id appended; for example, id 42 gives the prefix followed by
            // 42.
            shareModule.setShareContent(note.memberInfo().getNick() + "的笔记",
                    note.title(),
                    RendaVelShareUrlSuffix.kNoteShareUrl.url() + note.noteId(),
                    bitmap,
                    note.memberInfo().avatarUrl());
            // The flag tells showShareDialog whether to offer sharing into chat. It only turns
            // true when the note has a RendaVel link to serialise.
            boolean canShareToChat = false;
            RendaVelLink link = note.getRendavelLink();
            // Sharing into chat is offered only when the note has a RendaVel link.
            if (link != null) {
                canShareToChat = true;
                shareModule.setRendaVelShareContent(new RendaVelShareContent(ChatMessageType.kShareNote,
                        link.toJsonShare().toString()));
            }
            shareModule.showShareDialog(getString(R.string.k), canShareToChat);
        }
    }
}
