/*
 * Builds and fills the header view of the note detail list. The constructor inflates the layout
 * once, looks up its child views, and installs an empty photo adapter and the avatar click
 * handler. bind then copies a Note into those views each time it is called. The last bound note is
 * kept, so a tap on the avatar opens that note's author profile through the ARouter profile
 * service.
 */
package com.obvalia.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.widget.list.GridViewInScrollView;
import cn.obvalia.picture.utils.InnerPhotoThumbnailDisplayAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.talk.baseui.widgets.CopyableTextView;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.note.model.Note;
import com.obvalia.utils.TimeUtil;

public class NoteDetailHeaderHolder {
    private final Context context;
    private final View rootView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView titleView;
    private CopyableTextView contentView;
    private TextView timeView;
    private TextView replyCountView;
    private TextView playCountView;
    private GridViewInScrollView photoGrid;
    private Note note;

    public NoteDetailHeaderHolder(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.f, null);
        // The holder is stored as the view's tag, so code that has only the root view can get the
        // holder back with getTag.
        rootView.setTag(this);
        bindViews();
        setupViews();
    }

    private void bindViews() {
        avatarView = rootView.findViewById(R.id.i);
        photoGrid = rootView.findViewById(R.id.g);
        titleView = rootView.findViewById(R.id.E);
        nameView = rootView.findViewById(R.id.s);
        timeView = rootView.findViewById(R.id.q);
        contentView = rootView.findViewById(R.id.p);
        playCountView = rootView.findViewById(R.id.r);
        replyCountView = rootView.findViewById(R.id.o);
    }

    private void setupViews() {
        // A grid adapter with no photos is set up front; bind replaces it with one holding the
        // note's photos.
        InnerPhotoThumbnailDisplayAdapter adapter = new InnerPhotoThumbnailDisplayAdapter(context, null);
        photoGrid.setAdapter(adapter);
        avatarView.setOnClickListener(this::onAvatarClick);
    }

    private void onAvatarClick(View view) {
        // Taps made before the first successful bind do nothing.
        if (note == null) {
            return;
        }
        ((ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation()).openProfile(context, note.memberInfo());
    }

    public View getRootView() {
        return rootView;
    }

    public void bind(Note note) {
        // A null note, or one without member info, is ignored, and the views keep whatever they
        // showed before.
        if (note == null) {
            return;
        }

        if (note.memberInfo() == null) {
            return;
        }

        this.note = note;
        ImageLoadUtil.INSTANCE.getInstance().displayImage(note.memberInfo().avatarUrl(), avatarView);
        nameView.setText(note.memberInfo().getNick());
        titleView.setText(note.title());
        contentView.setText(note.content());
        timeView.setText(TimeUtil.formatTime(note.createTime()) + "  " + context.getString(R.string.f));
        // A count of 0 hides the reply label; 1 or more shows it through a format string that
        // takes the count.
        if (note.replyCount() < 1) {
            replyCountView.setVisibility(View.GONE);
        } else {
            replyCountView.setVisibility(View.VISIBLE);
            replyCountView.setText(context.getString(R.string.i, note.replyCount()));
        }
        // A fresh adapter is created on every bind rather than updating the old one.
        InnerPhotoThumbnailDisplayAdapter adapter = new InnerPhotoThumbnailDisplayAdapter(context, note.photos());
        photoGrid.setAdapter(adapter);
        // Shows one more than the stored count; for example, a playCount of 9 is displayed as 10.
        playCountView.setText("" + (note.playCount() + 1));
    }
}
