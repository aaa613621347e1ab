/*
 * Shows a success screen after a note is published and lets the user share it. The note comes in
 * as the "note" extra, and initData reports false when it is missing. initViews builds the share
 * content from the owner's name and avatar, the note title, and a URL ending in the note id.
 * registerListeners wires each channel button to onClick, which logs the click and passes that
 * channel's number to the ShareDialog.
 */
package cn.obvalia.talk.module.note;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.note.model.Note;

import com.obvalia.talk.baseui.base.BaseApp;

import lib.core.talk.common.config.WebUrl;
import lib.core.talk.common.content.share.ShareInfo;
import lib.core.talk.common.share.ShareContent;
import lib.core.talk.common.share.ShareDialog;

import talk.app.ui.R;
import talk.app.ui.analytics.event.EventTracker;
import talk.base.data.type.EventType;

/**
 * 发布成功分享页
 */
public class NoteShareActivity extends BaseActivity implements View.OnClickListener {

    private Note note;
    /**
     * Created in getViews so that it exists before initViews fills in its content and before
     * onClick shares through it.
     */
    private ShareDialog shareHelper;

    private TextView subtitleView;
    private TextView promptView;
    private TextView rendaVelView;

    public static void start(Context context, Note note) {
        EventTracker.onEvent(BaseApp.getApplication(), "share_note", "页面进入");
        Intent intent = new Intent(context, NoteShareActivity.class);
        intent.putExtra("note", note);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_share;
    }

    @Override
    protected void getViews() {
        shareHelper = new ShareDialog(this);
        subtitleView = (TextView) findViewById(R.id.tvSubTitle);
        promptView = (TextView) findViewById(R.id.tvPrompt);
        rendaVelView = (TextView) findViewById(R.id.tvShareRendaVel);
    }

    @Override
    protected boolean initData() {
        note = (Note) getIntent().getSerializableExtra("note");
        // Reports false when no note was passed; initViews uses note and its owner without
        // checking them again.
        return note != null;
    }

    @Override
    protected void initViews() {
        if (getMNavBar() != null) {
            getMNavBar().setLeftText(getString(R.string.share_note_title));
        }
        subtitleView.setText(getString(R.string.create_note_successfully));
        promptView.setText(getString(R.string.share_note_with_friends));

        // The link is WebUrl.kNoteShareUrl's value with the note id appended, so note id 42 gives
        // that base followed by 42. The owner's avatar supplies both the thumbnail and the full
        // image URL.
        shareHelper.setShareContent(
                note.getOwner().getName() + "的笔记",
                note.getTitle(), WebUrl.kNoteShareUrl.value() + note.getId(),
                note.getOwner().getAvatar(this).getThumbnail(),
                note.getOwner().getAvatar(this).getUrl());

        ShareInfo shareInfo = note.getShareInfo();
        // In-app share content is set only when the note carries ShareInfo, which is turned into a
        // JSON string tagged kShareNote.
        if (shareInfo != null) {
            ShareContent shareContent = new ShareContent(EventType.kShareNote, shareInfo.toJson().toString());
            shareHelper.setInnerContent(shareContent);
        }

        // Places the app's round share logo above the in-app channel label; the left, right and
        // bottom slots stay empty.
        rendaVelView.setCompoundDrawablesWithIntrinsicBounds(0, BaseApp.getInstance().appShareLogoRoundResId(), 0 ,0);
    }

    @Override
    protected void registerListeners() {
        findViewById(R.id.tvShareRendaVel).setOnClickListener(this);
        findViewById(R.id.tvShareWeChatCircle).setOnClickListener(this);
        findViewById(R.id.tvShareWeChatFriend).setOnClickListener(this);
        findViewById(R.id.tvShareSina).setOnClickListener(this);

        findViewById(R.id.tvShareQQZone).setOnClickListener(this);
        findViewById(R.id.tvShareQQFriend).setOnClickListener(this);
        findViewById(R.id.tvShareCopyLink).setOnClickListener(this);
    }

    @Override
    @AutoClick
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        int id = v.getId();

        // Logged once per click, whichever channel was chosen, before dispatching on the view id.
        EventTracker.onEvent(BaseApp.getApplication(), "share_note", "点击所有分享渠道");

        // numbers are the share platform ids
        if (R.id.tvShareRendaVel == id) {
            shareHelper.share(7);
        } else if (R.id.tvShareWeChatCircle == id) {
            shareHelper.share(2);
        } else if (R.id.tvShareWeChatFriend == id) {
            shareHelper.share(1);
        } else if (R.id.tvShareSina == id) {
            shareHelper.share(3);
        } else if (R.id.tvShareQQZone == id) {
            shareHelper.share(4);
        } else if (R.id.tvShareQQFriend == id) {
            shareHelper.share(5);
        } else if (R.id.tvShareCopyLink == id) {
            shareHelper.share(6);
        }
    }
}
