/*
 * Creates a new podcast or edits an existing one from a title, text, a recording and optional
 * pictures. The Podcast passed as the "live" extra sets the mode: null posts to /ugc/live/add, and
 * non-null posts to /ugc/live/change with its id. onSubmit checks the fields, then either submits
 * at once or runs the picture list through uploadPictures, which fills the shared pictures array
 * before calling submit. Recording is handed to PodcastRecordingActivity under request 1000, and
 * picked photos arrive as an event, are compressed and thumbnailed, and join the photo adapter.
 */
package cn.obvalia.talk.ui.podcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.net.FilePart;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.util.DisplayUtils;
import cn.cydevex.util.image.ImageUtil;
import cn.obvalia.talk.Colors;
import cn.obvalia.talk.Ids;
import cn.obvalia.talk.Layouts;
import cn.obvalia.talk.Strings;
import cn.obvalia.talk.common.AppInstance;
import cn.obvalia.talk.common.podcast.Podcast;
import cn.obvalia.talk.common.podcast.PodcastPicture;
import cn.obvalia.talk.common.profile.MemberInfo;
import cn.obvalia.talk.common.util.HttpApi;
import cn.obvalia.talk.common.util.ToastUtil;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.audio.VoiceFile;
import cn.obvalia.talk.ui.utils.picture.PictureEvent;
import cn.obvalia.talk.ui.utils.picture.ThumbnailUtil;
import cn.obvalia.talk.ui.widget.voice.VoicePlayView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastCreateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Podcast being edited, or null when creating; read from the intent in showTitleBar and
     * checked by onSubmit, submit, initData and onClick.
     */
    Podcast live;
    private PodcastPhotoAdapter photoAdapter;
    private GridView photoGrid;
    /**
     * Picture JSON built by uploadPictures; it stays null when no pictures are chosen, and then no
     * "pictures" key is sent.
     */
    JSONArray pictures;
    private View rootView;
    private TextView getAudioText;
    private EditText titleEdit;
    private EditText descriptionEdit;
    private VoicePlayView voicePlayView;
    /**
     * Recording returned by PodcastRecordingActivity; null until one comes back, and while null an
     * edit keeps the saved podcast's audio.
     */
    private VoiceFile voiceFile;
    private int voiceDuration;

    public static void startForResult(Activity activity, Podcast live, int requestCode) {
        Intent intent = new Intent(activity, PodcastCreateActivity.class);
        intent.putExtra("live", live);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context, Podcast live) {
        Intent intent = new Intent(context, PodcastCreateActivity.class);
        intent.putExtra("live", live);
        context.startActivity(intent);
    }

    @Override
    protected void onSubmit() {
        super.onSubmit();
        if (TextUtils.isEmpty(this.titleEdit.getText())) {
            ToastUtil.showTip(DisplayUtils.isChinese() ? "请添加标题" : "Please add subject");
        } else if (TextUtils.isEmpty(this.descriptionEdit.getText())) {
            ToastUtil.showTip(DisplayUtils.isChinese() ? "请添加内容" : "Please add context");
        } else if (this.voiceFile == null && this.live == null) {
            ToastUtil.showTip(DisplayUtils.isChinese() ? "请添加录音" : "Please add recording");
        } else if (this.photoAdapter.getPictures() == null || this.photoAdapter.getPictures().size() <= 0) {
            submit();
        } else {
            this.pictures = new JSONArray();
            uploadPictures(this.photoAdapter.getPictures());
        }
    }

    // Handles the pictures one at a time; local ones are uploaded first, then the podcast is saved.
    private void uploadPictures(final ArrayList<PodcastPicture> unposted) {
        // The list must not be empty; onSubmit calls this only with at least one picture, and the
        // recursion below only while pictures remain.
        final PodcastPicture unpostedPicture = (PodcastPicture) unposted.get(0);
        // A local picture is uploaded first; the upload listener gets the remaining list and this
        // picture, and this call returns without removing it.
        if (unpostedPicture.isLocal()) {
            ArrayList<FilePart> bodyParts = new ArrayList();
            bodyParts.add(new FilePart(new File(unpostedPicture.getLocalPath()), "data", "image/jpeg"));
            JSONObject parameter = new JSONObject();
            try {
                parameter.put("busstype", "rendavel_photo");
            } catch (JSONException e) {
                ToastUtil.showMessage("");
            }
            LoadingDialog.show(this);
            HttpApi.upload("/upload/photo", bodyParts, parameter, new PhotoUploadListener(this, unposted, unpostedPicture));
            return;
        }
        try {
            // A picture that is already on the server is added as its JSON directly.
            this.pictures.put(unpostedPicture.toJson());
        } catch (JSONException e2) {
            e2.printStackTrace();
        } finally {
            // The finally block removes the picture and moves on even when toJson fails. Example:
            // with two remote pictures, the first call adds one and recurses, and the second adds
            // the other, finds the list empty, dismisses the dialog and submits.
            unposted.remove(unpostedPicture);
            if (unposted.size() > 0) {
                uploadPictures(unposted);
            } else {
                LoadingDialog.dismiss(this);
                submit();
            }
        }
    }

    /**
     * Parses the saved podcast from ent.info and its author from the first entry of ext.users.
     * When creating it adds the podcast to the manager; when editing it updates it and returns it
     * as a RESULT_OK result. Both paths refresh the user manager and close the screen.
     */
    private void onLiveSaved(JSONObject response) {
        if (this.live == null) {
            EventTracker.onEvent(this, "teacher_homepage", "发布播客成功");
            Podcast newLive = new Podcast().parse(response.optJSONObject("ent").optJSONObject("info"));
            newLive.setMember(new MemberInfo().parse(response.optJSONObject("ext").optJSONArray("users").optJSONObject(0)));
            AppInstance.podcastManager().add(newLive);
        } else {
            EventTracker.onEvent(this, "teacher_homepage", "修改播客成功");
            Podcast newLive = new Podcast().parse(response.optJSONObject("ent").optJSONObject("info"));
            newLive.setMember(new MemberInfo().parse(response.optJSONObject("ext").optJSONArray("users").optJSONObject(0)));
            AppInstance.podcastManager().update(newLive);
            Intent data = new Intent();
            data.putExtra("live", newLive);
            setResult(-1, data);
        }
        AppInstance.userManager().refresh();
        finish();
    }

    final void submit() {
        // The endpoint is chosen by mode: with no podcast being edited, a new one is posted.
        if (this.live == null) {
            submitNewLive();
        } else {
            submitLiveChange();
        }
    }

    private void submitNewLive() {
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("title", this.titleEdit.getText());
            parameter.put("text", this.descriptionEdit.getText());
            // Creation relies on voiceFile being set, which onSubmit requires when live is null.
            parameter.put("audio", this.voiceFile.getUrl());
            parameter.put("audiolen", this.voiceDuration);
            if (this.pictures != null && this.pictures.length() > 0) {
                parameter.put("pictures", this.pictures);
            }
        } catch (JSONException e) {
        }
        LoadingDialog.show(this, true);
        HttpApi.post(this, "/ugc/live/add", parameter, new PodcastAddListener(this));
    }

    private void submitLiveChange() {
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("lid", this.live.getId());
            parameter.put("title", this.titleEdit.getText());
            parameter.put("text", this.descriptionEdit.getText());
            // Without a new recording, the saved podcast's audio URL and length are sent again, so
            // an edit keeps its audio.
            parameter.put("audio", this.voiceFile == null ? this.live.getAudioUrl() : this.voiceFile.getUrl());
            parameter.put("audiolen", this.voiceFile == null ? this.live.getAudioLength() : this.voiceDuration);
            if (this.pictures != null && this.pictures.length() > 0) {
                parameter.put("pictures", this.pictures);
            }
        } catch (JSONException e) {
        }
        LoadingDialog.show(this, true);
        HttpApi.post(this, "/ugc/live/change", parameter, new PodcastChangeListener(this));
    }

    @Override
    protected int getLayoutResId() {
        return Layouts.activity_podcast_create;
    }

    @Override
    protected boolean showTitleBar() {
        // The edit mode and an empty photo adapter are set up here; initData reads both.
        this.live = (Podcast) getIntent().getSerializableExtra("live");
        this.photoAdapter = new PodcastPhotoAdapter(this, null);
        return true;
    }

    @Override
    protected void initViews() {
        this.rootView = findViewById(Ids.rootView);
        this.titleEdit = (EditText) findViewById(Ids.etTitle);
        this.descriptionEdit = (EditText) findViewById(Ids.etDescription);
        this.photoGrid = (GridView) findViewById(Ids.gvPhotos);
        this.voicePlayView = (VoicePlayView) findViewById(Ids.viewVoicePlay);
        this.getAudioText = (TextView) findViewById(Ids.tvGetAudio);
    }

    @Override
    protected void initData() {
        this.rootView.getRootView().setBackgroundColor(getResources().getColor(Colors.bg_content));
        int spaceSize = DisplayUtils.dpToPx(2.0f, this);
        this.photoGrid.setNumColumns(4);
        this.photoGrid.setHorizontalSpacing(spaceSize);
        this.photoGrid.setVerticalSpacing(spaceSize);
        this.photoGrid.setAdapter(this.photoAdapter);
        // When editing, the saved pictures go into the adapter, so onSubmit passes them through
        // uploadPictures along with any new ones.
        if (!(this.live == null || this.live.getPictures() == null || this.live.getPictures().size() <= 0)) {
            this.photoAdapter.addPictures(this.live.getPictures());
        }
        if (this.live != null) {
            this.titleEdit.setText(this.live.getTitle());
            this.descriptionEdit.setText(this.live.getText());
            // When editing, the player shows the saved audio in place of the add-audio prompt.
            this.getAudioText.setVisibility(View.GONE);
            this.voicePlayView.setVisibility(View.VISIBLE);
            this.voicePlayView.setData(this.live.getAudioUrl(), this.live.getAudioLength());
            return;
        }
        // Creation starts with empty text and with the add-audio prompt in place of the player.
        this.descriptionEdit.setText("");
        this.getAudioText.setVisibility(View.VISIBLE);
        this.voicePlayView.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        findViewById(Ids.vgAudio).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply with data to request 1000, the recording screen started in
        // onClick, is used.
        if (requestCode == 1000 && resultCode == -1 && data != null) {
            // A reply with no voice leaves voiceFile null and brings back the prompt, even when
            // editing.
            this.voiceFile = (VoiceFile) data.getSerializableExtra("voice");
            this.voiceDuration = data.getIntExtra("voice_duration", 0);
            if (this.voiceFile != null) {
                this.getAudioText.setVisibility(View.GONE);
                this.voicePlayView.setVisibility(View.VISIBLE);
                this.voicePlayView.setData(this.voiceFile.getPath(), this.voiceDuration);
                return;
            }
            this.getAudioText.setVisibility(View.VISIBLE);
            this.voicePlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (!SDAlertDlg.handleBackPress(this)) {
            // Leaving without a prompt happens only when title, text and new recording are all
            // empty; otherwise a discard dialog is shown. When SDAlertDlg.handleBackPress returns
            // true, nothing else happens.
            if (TextUtils.isEmpty(this.descriptionEdit.getText()) && TextUtils.isEmpty(this.titleEdit.getText()) && this.voiceFile == null) {
                super.onBackPressed();
            } else {
                SDAlertDlg.show(getString(Strings.prompt), DisplayUtils.isChinese() ? "确定放弃发布?" : "Discard your edit?", this, new DiscardEditListener(this));
            }
        }
    }

    @Override
    public void onClick(View v) {
        String voicePath = null;
        int duration = 0;
        if (v.getId() != Ids.vgAudio) {
            return;
        }
        // A new recording takes priority over the saved podcast's audio, so the recording screen
        // opens with the latest clip; with neither, it gets a null path and 0.
        if (this.voiceFile != null) {
            voicePath = this.voiceFile.getPath();
            duration = this.voiceDuration;
        } else if (this.live != null) {
            voicePath = this.live.getAudioUrl();
            duration = this.live.getAudioLength();
        }
        // The text is passed so the recording screen can show it, and the reply comes back to
        // onActivityResult under 1000.
        PodcastRecordingActivity.start(this, 1000, this.descriptionEdit.getText().toString(), voicePath, duration);
    }

    @Override
    public void onEventMainThread(EventMessage msg) {
        super.onEventMainThread(msg);
        if (msg.getType() == PictureEvent.kPhotoTeacherNewsSelected) {
            // The event data is taken as a list of file paths for the chosen photos.
            ArrayList<String> result = (ArrayList<String>) msg.getData();
            if (result != null && result.size() > 0) {
                ArrayList<PodcastPicture> unpostedPictures = new ArrayList();
                for (String path : result) {
                    // Each compressed copy is named by the current time in the picture folder, and
                    // its thumbnail by the same name plus "thumb".
                    long timeStamp = System.currentTimeMillis();
                    String tmpPath = AppInstance.pathManager().getPicturePath() + timeStamp;
                    // If compression or a thumbnail fails, the method returns and none of this
                    // batch is added.
                    if (!ImageUtil.compress(new File(path), new File(tmpPath), 80, 1080)) {
                        return;
                    }
                    String thumbPath = tmpPath + "thumb";
                    if (ThumbnailUtil.createThumbnail(new File(tmpPath), new File(thumbPath))) {
                        unpostedPictures.add(new PodcastPicture(tmpPath, thumbPath));
                    } else {
                        return;
                    }
                }
                // The batch reaches the adapter only after every path has its compressed copy and
                // thumbnail.
                this.photoAdapter.addPictures(unpostedPictures);
            }
        }
    }
}
