/*
 * Lets the user write a new note, edit a draft held in NoteDraftStore, or edit an already
 * published note, chosen by whether the "note" extra is absent, a draft, or neither. Those three
 * cases steer the nav bar labels in initViews, the save sheet in onBackPressed and the publish
 * path. Publishing runs from onNavBarRightViewClick, which checks title and description, uploads
 * pictures through PictureHelper and hands the resulting JSON array to submitNote. Its server
 * callback calls handlePublishResult, which updates or adds the note, deletes any draft and
 * finishes. The photo adapter is shared state read by the draft, upload and release steps.
 */
package cn.obvalia.talk.module.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.obvalia.picture.adapter.PhotoPickerAdapter;
import cn.obvalia.picture.helper.PictureHelper;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.note.api.NoteService;
import cn.obvalia.talk.module.note.model.Note;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.toast.ToastUtil;

import j.a.a.c;

import lib.core.account.MemberInfo;
import lib.core.network.HttpEngine;
import lib.core.talk.common.content.picture.PictureEventType;

import talk.app.ui.R;
import talk.app.ui.analytics.event.EventTracker;
import talk.base.data.draft.NoteDraftStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布笔记页
 */
public class NoteEditActivity extends BaseActivity {
    private View rootView;
    private EditText titleEdit;
    private EditText descriptionEdit;
    private GridView photoGrid;

    private PhotoPickerAdapter photoAdapter;

    /**
     * Null when opened through start(); otherwise the note from the "note" extra, whose isDraft()
     * picks between the draft flow and the published-note flow everywhere in this class.
     */
    private Note note;

    /**
     * Serves both drafts and published notes; only the published-note path calls setResult (in
     * handlePublishResult), so only then does the caller get a note back.
     */
    public static void startForResult(Activity context, Note note, int requestCode) {
        if (note.isDraft()) {
            EventTracker.onEvent(BaseApp.getApplication(), "edit_draft", "页面进入");
        }
        Intent intent = new Intent(context, NoteEditActivity.class);
        intent.putExtra("note", note);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the editor with no extra, so note stays null: saving stores a new draft and publishing
     * creates a new note.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NoteEditActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_note_edit;
    }

    @Override
    protected void getViews() {
        rootView = findViewById(R.id.rootView);
        titleEdit = (EditText) findViewById(R.id.etTitle);
        descriptionEdit = (EditText) findViewById(R.id.etDescription);
        photoGrid = (GridView) findViewById(R.id.gvPhotos);
    }

    @Override
    protected boolean initData() {
        note = (Note) getIntent().getSerializableExtra("note");
        // The adapter is built here so that initViews can bind it to the grid and add an existing
        // note's pictures.
        photoAdapter = new PhotoPickerAdapter(this, null, 9);
        return true;
    }

    @Override
    protected void initViews() {
        if (note == null) {
            getMNavBar().setLeftText(getString(R.string.take_notes));
        } else if (note.isDraft()) {
            getMNavBar().setLeftText(getString(R.string.edit_draft));
        } else {
            // Only the published-note case sets right-hand text here, and that button leads to
            // onNavBarRightViewClick.
            getMNavBar().setRightText(getString(R.string.save));
            getMNavBar().setLeftText(getString(R.string.edit_notes));
        }

        rootView.getRootView().setBackgroundColor(getResources().getColor(R.color.bg_content));

        // A 2dp gap between the four columns and between rows, converted to pixels for the screen
        // density.
        int spacing = AndroidVersion.dpToPx(2.0F, this);
        photoGrid.setNumColumns(4);
        photoGrid.setHorizontalSpacing(spacing);
        photoGrid.setVerticalSpacing(spacing);
        photoGrid.setAdapter(photoAdapter);

        // Guarded so that a note with null or empty pictures adds nothing.
        if (note != null && note.getPictures() != null && note.getPictures().size() > 0) {
            photoAdapter.addPictures(note.getPictures());
        }

        if (note != null) {
            titleEdit.setText(note.getTitle());
            descriptionEdit.setText(note.getDescription());
        } else {
            // A new note starts with an empty description, and the title is left as the layout
            // inflates it.
            descriptionEdit.setText("");
        }
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onBackPressed() {
        // If the dialog helper reports that it handled the press, the method stops here.
        if (AlertDialogUtil.handleBackPressed(this)) {
            return;
        }

        // Leaves at once only when both text fields are empty; pictures are not checked, so photos
        // alone do not bring up the save sheet.
        if (TextUtils.isEmpty(descriptionEdit.getText()) && TextUtils.isEmpty(titleEdit.getText())) {
            super.onBackPressed();
        } else {
            // item ids: 1 save, 2 don't save, 3 cancel
            XCEditSheet.show(this, null, new ArrayList<XCEditSheet.Item>() {
                        {
                            add(new XCEditSheet.Item(1, getString(R.string.save)));
                            add(new XCEditSheet.Item(2, getString(R.string.not_save)));
                            add(new XCEditSheet.Item(3, getString(R.string.cancel)));
                        }
                    }
                    , new XCEditSheet.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int id) {
                            if (1 == id) {
                                // Draft times are in seconds. For a new note this one value is
                                // used as the draft id, the creation time and the update time: a
                                // clock of 1234567 ms gives 1234 for all three.
                                long time = System.currentTimeMillis() / 1000;
                                if (note == null) {
                                    NoteDraftStore.addDraft(NoteEditActivity.this,
                                            time,
                                            titleEdit.getText().toString(),
                                            descriptionEdit.getText().toString(),
                                            time, time,
                                            photoAdapter.getDraftPictures());
                                    EventMessage message = new EventMessage(NoteEventType.kDraftCountChanged);
                                    c.b().i(message);
                                    finish();
                                } else if (note.isDraft()) {
                                    EventTracker.onEvent(BaseApp.getApplication(), "edit_draft", "点击保存");
                                    NoteDraftStore.updateDraft(NoteEditActivity.this,
                                            note.getId(),
                                            titleEdit.getText().toString(),
                                            descriptionEdit.getText().toString(),
                                            note.getCreateTime(),
                                            time,
                                            photoAdapter.getDraftPictures());
                                    EventMessage message = new EventMessage(NoteEventType.kUpdateDraft);
                                    c.b().i(message);
                                    finish();
                                } else {
                                    // For a published note, saving means republishing through the
                                    // same checked path as the nav bar button, so the editor
                                    // closes only after the server call succeeds.
                                    onNavBarRightViewClick();
                                }

                            } else if (2 == id) {
                                // Choice 3, or any other id, does nothing here, and editing
                                // continues.
                                if (note != null && note.isDraft()) {
                                    EventTracker.onEvent(BaseApp.getApplication(), "edit_draft", "点击不保存");
                                }
                                finish();
                            }
                        }
                    });
        }
    }

    @Override
    public void onEventMainThread(@NonNull EventMessage message) {
        super.onEventMainThread(message);

        if (message.getType() == PictureEventType.kInnerPhotoSelected) {
            // Pictures picked in the picker arrive as event data, cast to a raw ArrayList,
            // converted, and appended to what the adapter already holds.
            photoAdapter.addPictures(PictureHelper.toPictures((ArrayList) message.getData()));
        }
    }

    @Override
    public void onKeyboardStateChange(boolean isShowing) {
        super.onKeyboardStateChange(isShowing);
        // The description keeps its LinearLayout params and only its height changes, while the
        // photo block gets new RelativeLayout params with MATCH_PARENT width and WRAP_CONTENT
        // height.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) descriptionEdit.getLayoutParams();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        // While the keyboard is up, the description shrinks to 120dp and the photo block sits
        // right under the title group. Once the keyboard hides, the description grows to 350dp and
        // the photos pin to the parent's bottom.
        if (isShowing) {
            params.addRule(RelativeLayout.BELOW, R.id.vgTitle);
            layoutParams.height = AndroidVersion.dpToPx(120.0F, this);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.height = AndroidVersion.dpToPx(350.0F, this);
        }
        descriptionEdit.setLayoutParams(layoutParams);
        findViewById(R.id.vgPhotos).setLayoutParams(params);
    }

    @Override
    protected void onNavBarRightViewClick() {
        super.onNavBarRightViewClick();

        if (note != null && note.isDraft()) {
            EventTracker.onEvent(BaseApp.getApplication(), "edit_draft", "点击发布");
        }

        // The title is checked before the description, so if both are empty only the title message
        // shows. Each failed check returns before the loading dialog appears.
        if (TextUtils.isEmpty(titleEdit.getText())) {
            ToastUtil.show(AndroidVersion.isChinese() ? "请添加标题" : "Please add subject");
            return;
        }

        if (TextUtils.isEmpty(descriptionEdit.getText())) {
            ToastUtil.show(AndroidVersion.isChinese() ? "请添加内容" : "Please add context");
            return;
        }
        LoadingDialogUtil.showLoading(this);

        final NoteEditActivity thisOne = this;
        // The existing note is passed along with the adapter's pictures, and submitNote runs only
        // from the upload callback, with the uploaded photo array.
        PictureHelper.uploadPictures(this, photoAdapter.getPictures(), note,
                photos -> thisOne.submitNote(photos));
    }

    private void submitNote(JSONArray photos) {
        // A draft has never been published, so it is created on the server just like a new note;
        // only a published note is updated by its id.
        if (note == null || note.isDraft()) {
            LoadingDialogUtil.showProgress(this, true);
            NoteService.createNote(this, titleEdit.getText().toString(),
                    descriptionEdit.getText().toString(), photos, task -> {
                        // The dialog is dismissed before the result is checked, so it closes on
                        // success and on error alike. On error the editor stays open.
                        LoadingDialogUtil.dismiss(NoteEditActivity.this);
                        HttpEngine.Result result = task.result;
                        if (result.success) {
                            NoteEditActivity.this.handlePublishResult(result.data);
                        } else {
                            ToastUtil.showError(result.errorMessage());
                        }
                    });
        } else {
            LoadingDialogUtil.showProgress(this, true);
            NoteService.updateNote(this, note.getId(), titleEdit.getText().toString(),
                    descriptionEdit.getText().toString(), photos, task -> {
                        LoadingDialogUtil.dismiss(NoteEditActivity.this);
                        HttpEngine.Result result = task.result;
                        if (result.success) {
                            NoteEditActivity.this.handlePublishResult(result.data);
                        } else {
                            ToastUtil.showError(result.errorMessage());
                        }
                    });
        }
    }

    private void handlePublishResult(JSONObject jsonObject) {
        // The adapter's pictures are released once the server has accepted the note, before either
        // branch below runs.
        if (photoAdapter != null) {
            PictureHelper.releasePictures(photoAdapter.getPictures());
        }

        if (note != null && !note.isDraft()) {
            // The response carries the saved note under ent.info and its owner as the first entry
            // of ext.users.
            Note tmpNote = new Note().parse(jsonObject.optJSONObject("ent").optJSONObject("info"));
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.parse(jsonObject.optJSONObject("ext").optJSONArray("users").optJSONObject(0));
            tmpNote.setOwner(memberInfo);

            AppInstances.getNoteManager().updateNote(tmpNote);

            Intent intent = new Intent();
            intent.putExtra("note", tmpNote);
            // The startForResult caller gets the refreshed note back under the same "note" key.
            setResult(Activity.RESULT_OK, intent);

        } else {
            Note tmpNote = new Note().parse(jsonObject.optJSONObject("ent").optJSONObject("info"));
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.parse(jsonObject.optJSONObject("ext").optJSONArray("users").optJSONObject(0));
            tmpNote.setOwner(memberInfo);

            AppInstances.getNoteManager().addNote(tmpNote);

            // Publishing a draft removes it from the local draft store by its id.
            if (note != null && note.isDraft()) {
                NoteDraftStore.deleteDraft(NoteEditActivity.this, note.getId());
                EventMessage message = new EventMessage(NoteEventType.kDraftCountChanged);
                c.b().i(message);
            }
            // New notes and published drafts go on to the share screen instead of setting a
            // result.
            NoteShareActivity.start(this, tmpNote);
        }
        // Both branches refresh the user profile and then close the editor.
        AppInstances.getUserProfile().refresh();
        finish();
    }

    @Override
    protected boolean needMonitorKeyboard() {
        // Opts into the base activity's keyboard monitoring, which onKeyboardStateChange depends
        // on to resize the layout.
        return true;
    }
}
