/*
 * Lets the user compose a new moment or edit an existing one, in one of three kinds chosen by an
 * intent extra: an article with up to nine photos, an audio post with a recorded voice clip, or a
 * video post with a single clip. initViews reads the intent, sets up the photo grid and requests
 * topics, and the nav bar's right button checks the input before calling submitContent. Photos go
 * up through the picture service, while a video first uploads its generated cover and then the
 * clip through the large-file uploader. Every path ends in submitPodcast, whose response
 * handleHttpTaskResult parses before finishing with RESULT_OK. The draft survives recreation
 * through the saved-state bundle, and temporary files are deleted once the screen really finishes.
 */
package cn.obvalia.moments.create;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.cydevex.ResourcesUtils;
import cn.weldalor.im.voice.VoiceMessageContent;
import cn.obvalia.moments.R;
import cn.obvalia.moments.databinding.MomentsActivityCreateMomentBinding;
import cn.obvalia.moments.model.Podcast;
import cn.obvalia.moments.model.PodcastByUidList;
import cn.obvalia.moments.model.Topic;
import cn.obvalia.moments.operation.PodcastOperation;
import cn.obvalia.moments.topic.MomentsListViewModel;
import cn.obvalia.picture.utils.InnerPhotoThumbnailEditAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.popup.dialog.SimpleAlert;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.largefileupload.UploadResult;
import com.obvalia.network.largefileupload.UploadTask;
import com.obvalia.network.largefileupload.Uploader;
import com.obvalia.talk.baseservice.dialog.LoadingDialog;
import com.obvalia.talk.baseservice.file.RendavelLargeFileUploader;
import com.obvalia.talk.baseservice.picture.EventTypePicture;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.service.PictureService;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.dialog.SDAlertDlg;
import com.obvalia.utils.file.FileIo;
import com.obvalia.utils.file.MediaFiles;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reached through ARouter at this path; callers pass the podcast to edit under "podcast", the kind
 * under "ExtraKeyType" and a flag under "isTop".
 */
@Route(path = "/moments/moments/create")
public class MomentCreateActivity extends BaseBindingActivity<MomentsListViewModel, MomentsActivityCreateMomentBinding> implements CustomAdapt {

    /**
     * Per-instance value copied into the shared select-picture tag, so onEventMainThread accepts
     * picture events only while this instance's tag is the current one.
     */
    private long pictureTag;
    private InnerPhotoThumbnailEditAdapter photoAdapter;
    /**
     * Voice recorded in this session, set only by onActivityResult for request 1000; null means no
     * new recording, and when editing, the podcast's existing audio is used instead.
     */
    private VoiceMessageContent voiceContent;
    private int voiceDuration;
    /**
     * Handle of the running video upload, kept so onDestroy can cancel it.
     */
    UploadTask uploadTask;
    RendavelLargeFileUploader uploader;

    /**
     * The podcast being edited, or null when creating. This choice routes submitPodcast to update
     * or publish, and handleHttpTaskResult to updating or adding the list item.
     */
    private Podcast podcast;
    private Podcast.Type podcastType;

    /**
     * Remote video URL, taken from the edited podcast or set when an upload succeeds; when
     * non-null, a video post passes validation without a newly picked clip.
     */
    private String selectedVideoUrl;
    private String videoCoverUrl;
    /**
     * Local file for the cover generated from a picked video; it is replaced on each pick and
     * deleted after the cover upload or when the screen finishes.
     */
    private String videoCoverTempPath;
    /**
     * Compared by labelid when chips are drawn, but by reference when a chip is tapped.
     */
    private Topic selectedTopic;
    /**
     * When true, showTopicList pre-selects the first topic if that topic is marked top and nothing
     * is selected yet.
     */
    private boolean isTop;
    private String mimeType;
    private LoadingDialog loadingDialog;
    /**
     * Set to true by the text watcher on edits; the back handler reads it to decide whether to ask
     * before discarding.
     */
    private boolean descriptionChanged = false;
    /**
     * Item count right after initViews added the edited podcast's photos; hasPhotoChanges compares
     * the current count with it.
     */
    private int originalPhotoCount = 0;
    /**
     * Bundle keys for the draft, written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String STATE_CONTENT = "state_content";
    private static final String STATE_DESCRIPTION_CHANGED = "state_description_changed";
    private static final String STATE_MIME_TYPE = "state_mime_type";
    private static final String STATE_NEW_VOICE_DURATION = "state_new_voice_duration";
    private static final String STATE_ORIGINAL_PHOTO_COUNT = "state_original_photo_count";
    private static final String STATE_PHOTOS = "state_photos";
    private static final String STATE_PICTURE_TAG = "state_picture_tag";
    private static final String STATE_SELECTED_TOPIC = "state_selected_topic";
    private static final String STATE_SELECTED_VIDEO_URL = "state_selected_video_url";
    private static final String STATE_VIDEO_COVER = "state_video_cover";
    private static final String STATE_VIDEO_COVER_TEMP_PATH = "state_video_cover_temp_path";
    private static final String STATE_VOICE = "state_voice";

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_activity_create_moment;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // A timestamp serves as this instance's tag and is published globally at once, so picture
        // events raised from here can be matched back in onEventMainThread.
        pictureTag = System.currentTimeMillis();
        RendaVelBaseActivity.Companion.setSLongSelectPictureTag(pictureTag);
        podcast = (Podcast) intent.getSerializableExtra("podcast");
        isTop = intent.getBooleanExtra("isTop", false);
        podcastType = Podcast.Type.fromValue(intent.getIntExtra("ExtraKeyType", 3));
        uploader = RendavelLargeFileUploader.getInstance();
        podcast = (Podcast) intent.getSerializableExtra("podcast");
        // When the extra is absent, the kind falls back to Podcast.Type.getDefault().
        podcastType = Podcast.Type.fromValue(intent.getIntExtra("ExtraKeyType", Podcast.Type.getDefault().value()));

        // The voice entry and its title appear only for audio posts.
        if (podcastType == Podcast.Type.kAudio) {
            mBindingView.voiceRecordEntry.setVisibility(View.VISIBLE);
            mBindingView.voiceTitle.setVisibility(View.VISIBLE);
        } else {
            mBindingView.voiceRecordEntry.setVisibility(View.GONE);
            mBindingView.voiceTitle.setVisibility(View.GONE);
        }

        // Nine photos by default; a video post holds only one grid item, the picked clip's cover.
        int maxPhotoCount = 9;
        if (podcast != null) {
            // The topic is rebuilt from the podcast's activity id and name; createTopicView
            // matches chips by labelid, so that topic's chip is drawn as selected.
            selectedTopic = new Topic(podcast.getActivity(), podcast.getActivityName(), 0);
            if (podcastType == Podcast.Type.kArticle) {
                mBindingView.etContent.setText(podcast.content());
            } else if (podcastType == Podcast.Type.kAudio) {
                mBindingView.voiceRecordHint.setVisibility(View.GONE);
                mBindingView.voicePlayer.setVisibility(View.VISIBLE);
                mBindingView.voicePlayer.setAudio(podcast.audio(), podcast.audioDuration());
            } else if (podcastType == Podcast.Type.kVideo) {
                maxPhotoCount = 1;
                // Keeps the existing video URL and cover, so an edit without a new clip resubmits
                // them unchanged.
                selectedVideoUrl = podcast.getVideoUrl();
                videoCoverUrl = podcast.getVideoCoverUrl();
            }
        } else if (podcastType == Podcast.Type.kAudio) {
            mBindingView.voiceRecordHint.setVisibility(View.VISIBLE);
            mBindingView.voicePlayer.setVisibility(View.GONE);
        } else if (podcastType == Podcast.Type.kVideo) {
            maxPhotoCount = 1;
        }

        photoAdapter = new InnerPhotoThumbnailEditAdapter(this, null, maxPhotoCount);
        photoAdapter.setVideoMode(podcastType == Podcast.Type.kVideo, selectedVideoUrl);
        // The permission tip text is passed only when the platform utility says a tip should be
        // shown; otherwise an empty message is set.
        photoAdapter.setPermissionMessage2(AndroidPlatformUtil.shouldShowPermissionTip() ? "用于拍照或者选择图片作为内容上传" : "");
        // Four columns with 2 dp spacing in both directions.
        mBindingView.gvPhotos.setNumColumns(4);

        int space = AndroidPlatformUtil.dpToPx(2.0f, this);
        mBindingView.gvPhotos.setHorizontalSpacing(space);
        mBindingView.gvPhotos.setVerticalSpacing(space);
        mBindingView.gvPhotos.setAdapter(photoAdapter);
        if (podcast != null && podcast.photos() != null && !podcast.photos().isEmpty()) {
            photoAdapter.addItems(podcast.photos());
        }
        // Taken after the existing photos are added, so an untouched edit compares equal in
        // hasPhotoChanges.
        originalPhotoCount = photoAdapter.getCount();
        mBindingView.contentRoot.getRootView().setBackgroundColor(getResources().getColor(R.color.create_moment_bg));
        mBindingView.navBar.setBackImageResource(R.drawable.ic_nav_back);

        // getTopicData starts the request; showTopicList runs on each list the LiveData emits, for
        // as long as this activity's lifecycle allows.
        mViewModel.getTopicData();
        mViewModel.getTopicList().observe(this, this::showTopicList);

        loadingDialog = new LoadingDialog(getActivity());
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 375;
    }

    /**
     * These static accessors let the anonymous callbacks in uploadVideo and registerListeners
     * reach private state through MomentCreateActivity.this.
     */
    static LoadingDialog getLoadingDialog(MomentCreateActivity activity) {
        return activity.loadingDialog;
    }

    static void setDescriptionChanged(MomentCreateActivity activity, boolean value) {
        activity.descriptionChanged = value;
    }

    static void setSelectedVideoUrl(MomentCreateActivity activity, String value) {
        activity.selectedVideoUrl = value;
    }

    static String getSelectedVideoUrl(MomentCreateActivity activity) {
        return activity.selectedVideoUrl;
    }

    static void submitPodcastFromUpload(MomentCreateActivity activity, JSONArray array, String videoUrl) {
        activity.submitPodcast(array, videoUrl);
    }

    /**
     * Builds one single-line chip whose height, right and top margins, horizontal padding and text
     * size come from dimension resources. It is highlighted when its labelid equals
     * selectedTopic's, so a topic rebuilt from the podcast or restored from state still shows as
     * selected. A tap goes to selectTopic.
     */
    private TextView createTopicView(Topic topic) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) ResourcesUtils.getDimension(this, R.dimen.topic_item_height));
        int margin = (int) ResourcesUtils.getDimension(this, R.dimen.topic_item_spacing);
        lp.setMargins(0, margin, margin, 0);
        textView.setLayoutParams(lp);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.getPaint().setTextSize(ResourcesUtils.getDimension(BaseApp.getApplication(), R.dimen.topic_text_size));

        if (selectedTopic != null && selectedTopic.getLabelid() == topic.getLabelid()) {
            textView.setTextColor(getResources().getColor(R.color.topic_selected_text));
            textView.setBackgroundResource(R.drawable.bg_topic_selected);
        } else {
            textView.setTextColor(getResources().getColor(R.color.topic_normal_text));
            textView.setBackgroundResource(R.drawable.bg_topic_normal);
        }

        int padding = (int) ResourcesUtils.getDimension(this, R.dimen.topic_item_spacing);
        textView.setPadding(padding, 0, padding, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setText(topic.getLabeldesc());
        textView.setOnClickListener(v -> selectTopic(topic, textView, v));
        return textView;
    }

    /**
     * Deletes only files whose name starts with "pick_" and whose parent directory is exactly the
     * image cache directory. For example, <cache>/pick_1.jpg is removed, while
     * <cache>/sub/pick_1.jpg and <cache>/photo.jpg are kept. It returns early when the cache
     * directory is unknown or the list is null or empty.
     */
    private void deleteCachedPickFiles(ArrayList<String> selectedPaths) {
        String imageCacheDir = AppStoragePaths.imageCacheDir();
        if (TextUtils.isEmpty(imageCacheDir) || selectedPaths == null || selectedPaths.isEmpty()) {
            return;
        }

        // Made absolute so the string comparison with parent.getAbsolutePath() lines up.
        String cacheDir = new File(imageCacheDir).getAbsolutePath();
        for (String path : selectedPaths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            File file = new File(path);
            File parent = file.getParentFile();
            if (!file.getName().startsWith("pick_")) {
                continue;
            }

            if (parent != null && cacheDir.equals(parent.getAbsolutePath())) {
                file.delete();
            }
        }
    }

    /**
     * Hands every adapter item to the picture service's deleteTemplateFiles; it does nothing when
     * there are no items or the service cannot be found.
     */
    private void deleteTemplateFiles2() {
        if (photoAdapter == null || photoAdapter.getItems().isEmpty()) {
            return;
        }

        PictureService pictureService = (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
        if (pictureService != null) {
            pictureService.deleteTemplateFiles(photoAdapter.getItems());
        }
    }

    /**
     * A new timestamped path is made under the public cache root, and the folder is created if
     * needed before the bitmap is written there.
     */
    private void prepareVideoCoverFile() {
        videoCoverTempPath = AppStoragePaths.publicCacheRootDir() + "/" + System.currentTimeMillis() + ".png";
        File coverFolder = new File(AppStoragePaths.publicCacheRootDir());
        if (!coverFolder.exists()) {
            coverFolder.mkdirs();
        }
    }

    /**
     * Returns true if any item is local and not yet uploaded, or if the count differs from
     * originalPhotoCount. Example: editing a post with 3 uploaded photos and deleting one leaves
     * no local item, but 2 ≠ 3 gives true. Adding any new local photo returns true from the loop.
     */
    private boolean hasPhotoChanges() {
        ArrayList<InnerPhoto> items = photoAdapter.getItems();
        for (InnerPhoto photo : items) {
            if (photo.isLocal() && !photo.isUploaded()) {
                return true;
            }
        }
        return originalPhotoCount != photoAdapter.getCount();
    }

    private void selectTopic(Topic topic, TextView textView, View view) {
        // A reference check: tapping the chip of the current selection clears it. A selectedTopic
        // built in initViews or restored from state is a different object from the list's, so
        // tapping its chip selects the list's topic instead.
        if (selectedTopic == topic) {
            // Child views are indexed by topic-list position, which relies on showTopicList adding
            // one chip per topic in list order.
            for (int i = 0; i < mViewModel.getTopicList().getValue().size(); i++) {
                TextView tv = (TextView) mBindingView.topicContainer.getChildAt(i);
                tv.setTextColor(getResources().getColor(R.color.topic_normal_text));
                tv.setBackgroundResource(R.drawable.bg_topic_normal);
            }
            mBindingView.selectedTopicText.setText("");
            selectedTopic = null;
            return;
        }

        selectedTopic = topic;
        mBindingView.selectedTopicText.setText(topic.getLabeldesc());

        // Every chip is reset before the tapped one is highlighted, so at most one chip looks
        // selected.
        for (int i = 0; i < mViewModel.getTopicList().getValue().size(); i++) {
            TextView tv = (TextView) mBindingView.topicContainer.getChildAt(i);
            tv.setTextColor(getResources().getColor(R.color.topic_normal_text));
            tv.setBackgroundResource(R.drawable.bg_topic_normal);
        }
        textView.setTextColor(getResources().getColor(R.color.topic_selected_text));
        textView.setBackgroundResource(R.drawable.bg_topic_selected);
    }

    private void showTopicList(List<Topic> topicList) {
        // A null or empty list leaves the container as it was; otherwise the chips are rebuilt
        // from scratch.
        if (topicList == null || topicList.isEmpty()) {
            return;
        }

        mBindingView.topicContainer.reset();
        mBindingView.topicContainer.setVisibility(View.VISIBLE);

        // Pre-selection applies only when launched with isTop, nothing is selected yet, and the
        // first topic's top value is positive.
        if (selectedTopic == null && isTop && topicList.get(0).getTop() > 0) {
            selectedTopic = topicList.get(0);
            mBindingView.selectedTopicText.setText(selectedTopic.getLabeldesc());
        }

        for (Topic topic : topicList) {
            mBindingView.topicContainer.addView(createTopicView(topic));
        }
    }

    /**
     * Only the first picked item is used. Its mime type is kept for uploadVideo, a full-screen
     * thumbnail is taken from its path, and the grid gets one item holding the cover path and the
     * video path.
     */
    private Unit handleVideoPicked(List<Picture> pictures) {
        ArrayList<InnerPhoto> tempPhotos = new ArrayList<>();
        mimeType = pictures.get(0).mimeType();
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(pictures.get(0).getPath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        // The previous cover file is removed before a new path is made, so repeated picks leave
        // one cover file at most.
        if (!TextUtils.isEmpty(videoCoverTempPath)) {
            File oldFile = new File(videoCoverTempPath);
            if (oldFile.isFile() && oldFile.exists()) {
                oldFile.delete();
            }
        }

        prepareVideoCoverFile();
        MediaFiles.writeBitmapAsJpeg(bitmap, new File(videoCoverTempPath));
        tempPhotos.add(new InnerPhoto(videoCoverTempPath, pictures.get(0).getPath()));
        photoAdapter.addItems(tempPhotos);
        return Unit.INSTANCE;
    }

    private Unit handleImagesPicked(List<String> paths) {
        PictureService pictureService = (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
        // The finally block removes the "pick_" cache files whether or not creating the photos
        // throws.
        ArrayList<String> safePaths = new ArrayList<>(paths);
        try {
            photoAdapter.addItems(pictureService.createLocalInnerPhotos(safePaths));
        } finally {
            deleteCachedPickFiles(safePaths);
        }
        return Unit.INSTANCE;
    }

    private void onDiscardConfirmed(SimpleAlert.SimpleAlertStatus status) {
        // Only a confirm finishes the screen; any other status keeps the draft.
        if (status == SimpleAlert.SimpleAlertStatus.kConfirm) {
            finish();
        }
    }

    /**
     * A newly recorded voice is passed to the recorder; otherwise, when editing, the podcast's
     * own audio is passed. Request code 1000 is matched in onActivityResult.
     */
    private void onVoiceClick(View v) {
        String localVoicePath = null;
        int localVoiceTime = 0;
        if (voiceContent != null) {
            localVoicePath = voiceContent.getUrl();
            localVoiceTime = voiceDuration;
        } else if (podcast != null) {
            localVoicePath = podcast.audio();
            localVoiceTime = podcast.audioDuration();
        }
        PodcastAudioRecordActivity.startForResult(getActivity(), 1000, mBindingView.etContent.getText().toString(), localVoicePath, localVoiceTime);
    }

    /**
     * Success passes the response data to handleHttpTaskResult; failure shows the error message
     * and keeps the screen open so the user can retry.
     */
    private void onPublishResult(HttpTask task) {
        loadingDialog.dismiss();
        HttpEngine.Result result = task.result;
        if (result.success) {
            handleHttpTaskResult(result.data);
            return;
        }

        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.errMsg());
    }

    private void onUpdateResult(HttpTask task) {
        loadingDialog.dismiss();
        HttpEngine.Result result = task.result;
        if (result.success) {
            handleHttpTaskResult(result.data);
            return;
        }

        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.errMsg());
    }

    /**
     * The cover is uploaded: the temporary file is deleted, the remote URL is taken from the
     * returned photo's origin, and the video upload continues.
     */
    private Unit onVideoCoverUploaded(Integer value, InnerPhoto photo) {
        loadingDialog.dismiss();
        FileIo.deleteFile(videoCoverTempPath);
        videoCoverUrl = photo.getOrigin();
        uploadVideo();
        return null;
    }

    /**
     * This path also dismisses the dialog and goes on to uploadVideo, leaving videoCoverUrl as it
     * was.
     */
    private Unit onVideoUploadFailed(Integer state, String msg) {
        loadingDialog.dismiss();
        uploadVideo();
        return null;
    }

    /**
     * The uploaded image array is sent with no video URL.
     */
    private Unit onPhotosUploaded(JSONArray imageArray) {
        submitPodcast(imageArray, null);
        return null;
    }

    /**
     * Does nothing without a new recording; otherwise it swaps the hint for the player loaded with
     * that recording.
     */
    private void refreshVoiceView() {
        if (voiceContent == null) {
            return;
        }

        mBindingView.voiceRecordHint.setVisibility(View.GONE);
        mBindingView.voicePlayer.setVisibility(View.VISIBLE);
        mBindingView.voicePlayer.setAudio(voiceContent.getUrl(), voiceDuration);
    }

    private void submitPodcast(JSONArray imageArray, String videoURL) {
        // Topic id 0 is sent when no topic is selected.
        long topicid = 0;
        if (selectedTopic != null) {
            topicid = selectedTopic.getLabelid();
        }

        // Creating publishes; editing updates the podcast by its id. Both show the progress HUD,
        // which the result handlers dismiss.
        if (podcast == null) {
            loadingDialog.showProgressHUB();
            String voicePath = null;
            if (voiceContent != null) {
                // The server gets the recording's getUri value, while the player is given getUrl.
                voicePath = voiceContent.getUri();
            }
            PodcastOperation.publishPodcast(getActivity(), null, mBindingView.etContent.getText().toString(), voicePath, voiceDuration, imageArray, videoURL, videoCoverUrl, 0, topicid,
                    task -> onPublishResult(task));
            return;
        }

        loadingDialog.showProgressHUB();
        String voicePath = null;
        if (voiceContent != null) {
            voicePath = voiceContent.getUri();
        }

        // Without a new recording, the podcast's current audio and duration are resent, so the
        // update keeps them.
        PodcastOperation.updatePodcast(getActivity(), podcast.podcastId(), "", mBindingView.etContent.getText().toString(),
                voiceContent == null ? podcast.audio() : voicePath,
                voiceContent == null ? podcast.audioDuration() : voiceDuration,
                imageArray,
                videoURL,
                videoCoverUrl,
                topicid,
                task -> onUpdateResult(task));
    }

    private void submitContent() {
        // A video post first uploads the temporary cover, with its path given as both cover and
        // origin. The success callback chains into uploadVideo and then submitPodcast.
        if (podcastType == Podcast.Type.kVideo) {
            loadingDialog.showProgressHUB();
            PictureService pictureService1 = (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
            pictureService1.uploadOneInnerPhoto(null, false, new InnerPhoto(videoCoverTempPath, videoCoverTempPath), (value, photo) -> onVideoCoverUploaded(value, photo), (state, msg) -> onVideoUploadFailed(state, msg));
            return;
        }

        loadingDialog.showProgressHUB();
        PictureService pictureService = (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
        // Other kinds upload the grid items with the shared loading dialog, and the resulting
        // array goes to submitPodcast.
        pictureService.uploadInnerPhotos(podcast, this, photoAdapter.getItems(), loadingDialog, array -> onPhotosUploaded(array));
    }

    /**
     * Expects the response to hold the podcast under ent.info and its author as the first entry of
     * ext.users.
     */
    private void handleHttpTaskResult(JSONObject ent) {
        // Template files behind the photos are removed after a successful non-video post.
        if (photoAdapter != null && podcastType != Podcast.Type.kVideo) {
            PictureService pictureService = (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
            pictureService.deleteTemplateFiles(photoAdapter.getItems());
        }

        JSONObject podcastObject = ent.optJSONObject("ent").optJSONObject("info");
        JSONArray users = ent.optJSONObject("ext").optJSONArray("users");

        Podcast podcast = new Podcast().parse(podcastObject);
        podcast.setMemberInfo(new MemberInfo().parseJson(users.optJSONObject(0)));
        // The local item takes the selected topic's id and name, whatever the response carried.
        if (selectedTopic != null) {
            podcast.setActivity(selectedTopic.getLabelid());
            podcast.setActivityName(selectedTopic.getLabeldesc());
        }

        // A new post reports an analytics event for its kind, opens the share screen and is added
        // to the user's own list; an edited post replaces its entry in that list.
        if (this.podcast == null) {
            if (podcastType == Podcast.Type.kArticle) {
                UMAnalyticsHelper.reportEvent(getActivity(), "my_podcast", "成长圈发布成功");
            } else if (podcastType == Podcast.Type.kAudio) {
                UMAnalyticsHelper.reportEvent(getActivity(), "my_podcast", "语音播客发布成功");
            } else {
                UMAnalyticsHelper.reportEvent(getActivity(), "my_podcast", "视频播客发布成功");
            }
            PodcastShareActivity.open(this, podcast);
            PodcastByUidList.getMyNewsList().addItem(podcast);
        } else {
            PodcastByUidList.getMyNewsList().updateItem(podcast);
        }
        // The resulting podcast is returned to the caller under "live".
        Intent data = new Intent();
        data.putExtra("live", podcast);
        setResult(RESULT_OK, data);

        // The account profile is requested again before finishing.
        ProfileService profileService = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
        profileService.getAccountProfile().requestProfile();

        finish();
    }

    @Override
    protected void registerListeners() {
        // Only afterTextChanged acts, marking the description as changed on any edit.
        mBindingView.etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setDescriptionChanged(MomentCreateActivity.this, true);
            }
        });
        mBindingView.voiceRecordEntry.setOnClickListener(v -> onVoiceClick(v));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored. Request 1000 is the voice recorder, 123124 a
        // video pick, and 123123 an image pick, handled here only on API 33 and above.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                if (data != null) {
                    voiceContent = (VoiceMessageContent) data.getSerializableExtra("voice");
                    voiceDuration = data.getIntExtra("voice_duration", 0);
                    if (voiceContent != null) {
                        mBindingView.voiceRecordHint.setVisibility(View.GONE);
                        mBindingView.voicePlayer.setVisibility(View.VISIBLE);
                        mBindingView.voicePlayer.setAudio(voiceContent.getUrl(), voiceDuration);
                    } else {
                        mBindingView.voiceRecordHint.setVisibility(View.VISIBLE);
                        mBindingView.voicePlayer.setVisibility(View.GONE);
                    }
                }
                return;
            } else if (requestCode == 123124) {
                LocalPictureSelectUtils.INSTANCE.getSelectResultsPictures(this, data, pictures -> {
                    return handleVideoPicked(pictures);
                });
                return;
            } else if (requestCode == 123123 && Build.VERSION.SDK_INT >= 33) {
                LocalPictureSelectUtils.INSTANCE.getSelectResultsPaths(this, data, paths -> {
                    return handleImagesPicked(paths);
                });
            }
        }
    }

    @Override
    protected boolean onBackNavigationRequested() {
        if (SDAlertDlg.handleBackPressed(this)) {
            return true;
        }

        if (descriptionChanged || hasPhotoChanges() || !TextUtils.isEmpty(mBindingView.etContent.getText()) || voiceContent != null) {
            new SimpleAlert.Builder(this)
                    .setMessage(getString(R.string.discard_edit_confirm))
                    .setOnAlertListener(status -> onDiscardConfirmed(status))
                    .show();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A running video upload is cancelled whenever the activity is destroyed.
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        // Cleanup happens only when really finishing: on a configuration change, the recreated
        // instance restores photo items and videoCoverTempPath that still point at these files.
        if (isFinishing() && !isChangingConfigurations()) {
            this.deleteTemplateFiles2();
            if (!TextUtils.isEmpty(videoCoverTempPath)) {
                FileIo.deleteFile(videoCoverTempPath);
            }
        }
    }

    @Override
    public void onEventMainThread(@NonNull Event event) {
        super.onEventMainThread(event);

        // Accepted only for the inner-photo-selected type while the global tag equals this
        // instance's. Non-string entries are dropped, and data that is not a list yields no new
        // photos.
        if (event.getType() == EventTypePicture.kInnerPhotoSelected && RendaVelBaseActivity.Companion.getSLongSelectPictureTag() == pictureTag) {
            Object object = event.getData();
            ArrayList<String> paths = new ArrayList<>();
            if (object instanceof ArrayList) {
                for (Object pathObject : (ArrayList<?>) object) {
                    if (pathObject instanceof String) {
                        paths.add((String) pathObject);
                    }
                }
            }
            PictureService pictureService2 = (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
            photoAdapter.addItems(pictureService2.createLocalInnerPhotos(paths));
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Text is required for every kind. An article also needs at least one photo, and audio
        // needs a new recording unless editing. Any other kind needs a grid item or an existing
        // video URL.
        if (TextUtils.isEmpty(mBindingView.etContent.getText())) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.moment_content_empty);
            return;
        }
        if (podcastType == Podcast.Type.kArticle) {
            if (photoAdapter.getItems().isEmpty()) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.moment_photo_empty);
                return;
            }
        } else if (podcastType == Podcast.Type.kAudio) {
            if (voiceContent == null && podcast == null) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.moment_voice_empty);
                return;
            }
        } else if (photoAdapter.getItems().isEmpty() && selectedVideoUrl == null) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.moment_video_empty);
            return;
        }

        // The keyboard is hidden before the upload chain starts.
        AndroidPlatformUtil.hideSoftInput(this);
        submitContent();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after initViews, so the adapter exists. Missing count and tag keys fall back to the
        // values initViews set, and the tag is published again.
        mBindingView.etContent.setText(savedInstanceState.getString(STATE_CONTENT, ""));
        descriptionChanged = savedInstanceState.getBoolean(STATE_DESCRIPTION_CHANGED, false);
        mimeType = savedInstanceState.getString(STATE_MIME_TYPE);
        voiceDuration = savedInstanceState.getInt(STATE_NEW_VOICE_DURATION, 0);
        originalPhotoCount = savedInstanceState.getInt(STATE_ORIGINAL_PHOTO_COUNT, originalPhotoCount);
        pictureTag = savedInstanceState.getLong(STATE_PICTURE_TAG, pictureTag);
        RendaVelBaseActivity.Companion.setSLongSelectPictureTag(pictureTag);
        selectedVideoUrl = savedInstanceState.getString(STATE_SELECTED_VIDEO_URL);
        videoCoverUrl = savedInstanceState.getString(STATE_VIDEO_COVER);
        videoCoverTempPath = savedInstanceState.getString(STATE_VIDEO_COVER_TEMP_PATH);

        Serializable photos = savedInstanceState.getSerializable(STATE_PHOTOS);
        if (photos instanceof ArrayList) {
            ArrayList<InnerPhoto> restoredPhotos = new ArrayList<>();
            for (Object photo : (ArrayList<?>) photos) {
                if (photo instanceof InnerPhoto) {
                    restoredPhotos.add((InnerPhoto) photo);
                }
            }

            // The adapter is cleared first, so photos added from the podcast in initViews are not
            // doubled.
            photoAdapter.clearItems();
            photoAdapter.addItems(restoredPhotos);
        }

        Serializable voice = savedInstanceState.getSerializable(STATE_VOICE);
        if (voice instanceof VoiceMessageContent) {
            voiceContent = (VoiceMessageContent) voice;
        }
        // Shows the player only if a recording was restored.
        refreshVoiceView();

        Serializable topic = savedInstanceState.getSerializable(STATE_SELECTED_TOPIC);
        if (topic instanceof Topic) {
            selectedTopic = (Topic) topic;
            mBindingView.selectedTopicText.setText(selectedTopic.getLabeldesc());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes the tag again on return, because another instance of this screen sets it in
        // its own initViews.
        RendaVelBaseActivity.Companion.setSLongSelectPictureTag(pictureTag);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CONTENT, mBindingView.etContent.getText().toString());
        outState.putBoolean(STATE_DESCRIPTION_CHANGED, descriptionChanged);
        outState.putString(STATE_MIME_TYPE, mimeType);
        outState.putInt(STATE_NEW_VOICE_DURATION, voiceDuration);
        outState.putInt(STATE_ORIGINAL_PHOTO_COUNT, originalPhotoCount);
        // The items are copied into a new ArrayList so they can be stored as one serializable
        // list.
        outState.putSerializable(STATE_PHOTOS, new ArrayList<>(photoAdapter.getItems()));
        outState.putLong(STATE_PICTURE_TAG, pictureTag);
        outState.putSerializable(STATE_SELECTED_TOPIC, selectedTopic);
        outState.putString(STATE_SELECTED_VIDEO_URL, selectedVideoUrl);
        outState.putString(STATE_VIDEO_COVER, videoCoverUrl);
        outState.putString(STATE_VIDEO_COVER_TEMP_PATH, videoCoverTempPath);
        outState.putSerializable(STATE_VOICE, voiceContent);
    }

    private void uploadVideo() {
        // Without grid items, for example when editing a video without picking a new one, the post
        // is submitted with the existing selectedVideoUrl.
        if (photoAdapter.getItems() == null || photoAdapter.getItems().isEmpty()) {
            submitPodcast(null, selectedVideoUrl);
            return;
        }

        // The first item's origin is the clip uploaded, using the mime type saved when it was
        // picked.
        InnerPhoto photo1 = (InnerPhoto) photoAdapter.getItems().get(0);
        loadingDialog.showProgressHUB();
        uploadTask = uploader.uploadPodcastVideo(photo1.getOrigin(), mimeType, new Uploader.OnUploadListener() {
            @Override
            public void onProgress(int progress, int maxSize) {
                // Integer division by 1048576 (1024 × 1024) truncates: 5767168 gives 5, and
                // anything below 1048576 gives 0. The string receives the total first, then the
                // progress.
                int progress1 = progress / 1048576;
                int maxSize1 = maxSize / 1048576;
                String msg = getString(R.string.video_upload_progress, maxSize1, progress1);
                getLoadingDialog(MomentCreateActivity.this).updateMessage(msg);
            }

            @Override
            public void onSuccess(UploadResult fragmentUploadResult) {
                // On success, the returned URL becomes selectedVideoUrl and is submitted with no
                // image array.
                getLoadingDialog(MomentCreateActivity.this).dismiss();
                setSelectedVideoUrl(MomentCreateActivity.this, fragmentUploadResult.getUrl());
                submitPodcastFromUpload(MomentCreateActivity.this, null, getSelectedVideoUrl(MomentCreateActivity.this));
            }

            @Override
            public void onFailure(Exception e) {
                // Either way the dialog closes and the screen stays. A too-large file shows its
                // limit divided by 1024 × 1024, and any other failure shows the exception message.
                getLoadingDialog(MomentCreateActivity.this).dismiss();
                if (e instanceof Uploader.FileTooLargeException) {
                    Uploader.FileTooLargeException ftle = (Uploader.FileTooLargeException) e;
                    RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(R.string.video_file_too_large, ftle.getMaxSize() / (1024 * 1024)));
                } else {
                    RendavelToastUtils.INSTANCE.showLENGTH_SHORT(e.getMessage());
                }
            }
        });
    }
}
