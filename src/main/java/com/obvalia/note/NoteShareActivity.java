/*
 * Shows a share screen for one note and hands the chosen channel to a ViewModuleShare. start()
 * logs an analytics event and launches the activity with the note as a serializable extra under
 * "note". initData reads the note back, and initViews sets the texts and loads the note member's
 * avatar at 200 by 200. Only when that load succeeds does the callback fill the share module with
 * title, text, link and bitmap, plus a RendaVel payload if the note has a link. Each of seven
 * clickable views maps in onClick to a channel index passed to the share module.
 */
package com.obvalia.note;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import cn.weldalor.im.chat.data.ChatMessageType;

import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.model.RendaVelLink;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.note.databinding.NoteActivityShareBinding;
import com.obvalia.note.model.Note;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

public class NoteShareActivity
    extends BaseBindingActivity<RendaVelViewModel, NoteActivityShareBinding>
    implements View.OnClickListener {
  /**
   * Shared by the image callback, which sets its content, and onClick, which picks the channel.
   */
  private ViewModuleShare shareModule;
  private TextView logoView;
  private Note note;

  @Override
  protected int getLayoutResId() {
    return R.layout.d;
  }

  @Override
  protected void getViews() {
    shareModule = new ViewModuleShare(this);
    // The same view is also registered as a share button in registerListeners and maps to channel
    // index 7.
    logoView = findViewById(R.id.x);
  }

  @Override
  protected boolean initData() {
    note = (Note) getIntent().getSerializableExtra("note");
    // False when the intent has no note under "note"; initViews and the image callback read note
    // without a null check.
    return note != null;
  }

  @Override
  protected void initViews() {
    mBindingView.c.setTitle(getString(R.string.r));
    mBindingView.f.setText(
        getString(R.string.b));
    mBindingView.e.setText(getString(R.string.s));
    // Share content is set only from this callback, so it stays unset if the load reports failure.
    ImageLoadUtil.INSTANCE.getInstance().loadImage(
        note.memberInfo().avatarUrl(),
        200,
        200,
        (ok, bitmap, uri) -> onShareImageLoaded(ok, bitmap, uri));
    logoView.setCompoundDrawablesWithIntrinsicBounds(
        0, BaseApp.getInstance()
            .appShareLogoRoundResId(), 0, 0);
  }

  // Fills in the share content once the member's image has been loaded.
  private void onShareImageLoaded(boolean ok, Bitmap bitmap, String uri) {
    if (ok) {
      // The title is the member's nickname in the "%s的笔记" pattern, and the link is the note share
      // URL prefix with noteId appended, so a note id of 42 gives the prefix followed by 42.
      shareModule.setShareContent(
          String.format(
              "%s的笔记",
              note.memberInfo().getNick()),
          note.title(),
          RendaVelShareUrlSuffix.kNoteShareUrl.value()
              + note.noteId(),
          bitmap,
          note.memberInfo().avatarUrl());
      RendaVelLink rendaVelLink = note.getRendavelLink();
      // With no RendaVel link, only the generic content above is set.
      if (rendaVelLink != null) {
        RendaVelShareContent content = new RendaVelShareContent(
            ChatMessageType.kShareNote, rendaVelLink
            .toJsonShare()
            .toString());
        shareModule.setRendaVelShareContent(content);
      }
    }
  }

  @Override
  protected void registerListeners() {
    findViewById(R.id.x).setOnClickListener(
        this);
    findViewById(R.id.B).setOnClickListener(
        this);
    findViewById(R.id.C).setOnClickListener(
        this);
    findViewById(R.id.A).setOnClickListener(
        this);
    findViewById(R.id.z).setOnClickListener(
        this);
    findViewById(R.id.y).setOnClickListener(
        this);
    findViewById(R.id.w).setOnClickListener(
        this);
  }

  public static void start(Context context, Note note) {
    UMAnalyticsHelper.reportEvent(
        BaseApp.getApplication(),
        "share_note",
        "页面进入");
    Intent intent = new Intent(context, NoteShareActivity.class);
    intent.putExtra("note", note);
    context.startActivity(intent);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Reported on every click, before the id is matched, so any registered view counts.
    UMAnalyticsHelper.reportEvent(
        BaseApp.getApplication(),
        "share_note",
        "点击所有分享渠道");
    if (R.id.x == id) {
      shareModule.onEditItemSelected(7);
    } else if (R.id.B == id) {
      shareModule.onEditItemSelected(2);
    } else if (R.id.C == id) {
      shareModule.onEditItemSelected(1);
    } else if (R.id.A == id) {
      shareModule.onEditItemSelected(3);
    } else if (R.id.z == id) {
      shareModule.onEditItemSelected(4);
    } else if (R.id.y == id) {
      shareModule.onEditItemSelected(5);
    } else if (R.id.w == id) {
      shareModule.onEditItemSelected(6);
    }
  }
}
