/*
 * Lets the user create a new audio or video podcast, or edit one passed in the launching intent.
 * The intent's type picks the layout. Audio mode gathers grid photos and a recording from
 * PodcastAudioRecordActivity (request 1000). Video mode picks a single video (request 1001) and
 * shows its thumbnail. Tapping the nav bar's right view runs validateInput and then uploadMedia.
 * For audio, uploadMedia uploads the grid data and then calls publish. For video, it uploads the
 * cached thumbnail as the cover, then uploadVideo, then publish. publish creates the podcast when
 * podcast is null and updates it otherwise. onPublishSuccess caches the returned podcast, sets the
 * activity result and finishes.
 */
package cn.obvalia.moments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.moments.api.PodcastApi;
import cn.obvalia.moments.model.Podcast;
import cn.obvalia.moments.model.PodcastCache;
import cn.obvalia.picture.adapter.PhotoPickerAdapter;
import cn.obvalia.picture.option.PictureSelectOptions;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.service.AdvertiseService;
import com.obvalia.talk.baseui.service.PictureService;
import com.obvalia.talk.baseui.service.PosterItem;
import com.obvalia.talk.baseui.service.ProfileService;
import com.obvalia.talk.baseui.utils.common.PermissionUtil;
import com.obvalia.talk.baseui.utils.span.SpanStyler;
import com.obvalia.talk.baseui.utils.upload.UploadManager;
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.BitmapUtil;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.Logger;
import com.obvalia.utils.PathManager;
import com.obvalia.utils.StringUtil;
import com.obvalia.utils.permission.PermissionChecker;
import com.obvalia.utils.toast.ToastUtil;

import lib.media.image.ImageLoader;
import lib.media.voice.VoiceRecord;

import app.base.model.CoursePicture;
import app.base.model.MemberInfo;
import app.base.net.upload.UploadEvents;
import app.base.net.upload.UploadResult;
import app.base.net.upload.UploadTask;
import app.base.stats.StatisticsUtil;
import app.base.ui.common.activity.ActivityContext;
import app.base.ui.common.picture.media.MediaItem;
import app.base.ui.common.picture.media.PictureEventType;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the click listener only for the audio recording entry; the video controls use
 * lambdas set in registerListeners.
 */
public class PodcastEditActivity extends ActivityContext implements View.OnClickListener {
    private View rootView;
    private EditText titleInput;
    private EditText descriptionInput;
    private ViewGroup audioPodcastLayout;
    private GridView photoGrid;
    private PhotoPickerAdapter photoAdapter;
    private VoicePlayView voicePlayView; // 已经录制的语音
    private TextView getAudioText; // 没有录语音的时候采用这个控件
    private ViewGroup videoPodcastLayout;
    private View addVideoLayout; // 用来添加视频的布局
    private View showVideoLayout; // 显示添加上来的视频截图
    private View videoPlayButton;
    private ImageView videoPosterView;
    private View deleteButton;
    private ImageView coinTipsView;
    /**
     * Obtained in initData from the application context; uploadTask keeps the running video upload
     * so onDestroy can cancel it.
     */
    UploadManager uploadManager;
    UploadTask uploadTask;


    /**
     * Null when creating and non-null when editing; isCreating, publish, validateInput and the
     * audio views all branch on this.
     */
    private Podcast podcast;
    private Podcast.PodcastType podcastType;
    private VoiceRecord voiceRecord; // 从录音页面获取到的录音
    private int voiceDuration; // 录音长度
    /**
     * Filled from the edited podcast, or by the thumbnail upload in uploadMedia; the delete button
     * does not clear it.
     */
    private String coverUrl; // 已经上传视频的封面URL(视频)
    private String videoUrl; // 已经上传视频的URL(视频)
    private MediaItem selectedPicture; // 用户选择的视频(视频)
    /**
     * The same path is the file the video thumbnail is saved to and the source uploaded as the
     * cover.
     */
    private String cachePath; // 缓存地址(视频)
    private int imageWidth = 0; // 展示图片的宽(视频)
    private int imageHeight = 0; // 展示图片的高(视频)

    /**
     * Create mode: only the type is put in the intent, so initData finds no podcast extra and
     * podcast stays null.
     */
    public static void launchWithType(Activity activity, Podcast.PodcastType type, int requestCode) {
        Intent intent = new Intent(activity, PodcastEditActivity.class);
        intent.putExtra("ExtraKeyType", type.getValue());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Edit mode: the type extra is taken from the podcast itself, so the layout always matches the
     * podcast being edited.
     */
    public static void launchWithPodcast(Activity activity, Podcast podcast, int requestCode) {
        Intent intent = new Intent(activity, PodcastEditActivity.class);
        intent.putExtra("podcast", podcast);
        intent.putExtra("ExtraKeyType", podcast.getType().getValue());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_activity_podcast_edit;
    }

    @Override
    protected void getViews() {
        rootView = findViewById(R.id.rootView);
        titleInput = findViewById(R.id.etTitle);
        descriptionInput = findViewById(R.id.etDescription);
        audioPodcastLayout = findViewById(R.id.vgAudioPodcast);
        photoGrid = findViewById(R.id.gvPhotos);
        voicePlayView = findViewById(R.id.viewVoicePlay);
        getAudioText = findViewById(R.id.tvGetAudio);
        videoPodcastLayout = findViewById(R.id.vgVideoPodcast);
        addVideoLayout = findViewById(R.id.vgAddVideo);
        showVideoLayout = findViewById(R.id.vgShowVideo);
        videoPlayButton = findViewById(R.id.imvVideoPlay);
        videoPosterView = findViewById(R.id.imvVideoPoster);
        deleteButton = findViewById(R.id.imvDelete);
        coinTipsView = findViewById(R.id.ivCoinTips);
    }

    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        uploadManager = UploadManager.getInstance(BaseApp.getApplication());
        podcast = (Podcast) intent.getSerializableExtra("podcast");
        cachePath = PathManager.getInstance().getCachePath();
        // When the type extra is missing, the default type's value is used as the fallback before
        // mapping back to an enum.
        Podcast.PodcastType typeValue = Podcast.PodcastType.fromValue(intent.getIntExtra("ExtraKeyType", Podcast.PodcastType.defaultType().getValue()));
        this.podcastType = typeValue;
        if (typeValue == Podcast.PodcastType.kAudio) {
            // The photo adapter exists only in audio mode; in video mode it stays null, which
            // onPublishSuccess checks before deleting temp files.
            photoAdapter = new PhotoPickerAdapter(this, null, 9);
        } else if (this.podcastType == Podcast.PodcastType.kVideo) {
            // Preloading the existing URLs makes hasSelectedMedia true, so refreshVideoView shows
            // the saved cover instead of the add layout.
            if (podcast != null) {
                videoUrl = podcast.getVideoUrl();
                coverUrl = podcast.getCoverUrl();
            }
        }
        // The width leaves room for the 20dp margin set on each side in initViews. With a 1080px
        // screen and dp(40) returning 120, the width is 960. The height is then 480 * 960 / 640 =
        // 720, a 4:3 box; multiplying before dividing keeps integer precision.
        imageWidth = (AndroidVersion.screenWidth(this) - AndroidVersion.dp(40, this));
        imageHeight = 480 * imageWidth / 640;
        // The posters load asynchronously, and their callback fills coinTipsView later.
        loadPoster();
        return true;
    }

    @Override
    protected void initViews() {
        // The coin tips image is shown only in the junior app; loadPoster still runs in either
        // case.
        if (BaseApp.isJuniorApp()) {
            coinTipsView.setVisibility(View.VISIBLE);
        } else {
            coinTipsView.setVisibility(View.GONE);
        }
        // Applies the 4:3 size computed in initData to the poster view.
        FrameLayout.LayoutParams pictureLayoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        int pictureMargin = AndroidVersion.dp(20, this);
        pictureLayoutParams.setMargins(pictureMargin, pictureMargin, pictureMargin, pictureMargin);
        videoPosterView.setLayoutParams(pictureLayoutParams);

        rootView.getRootView().setBackgroundColor(getResources().getColor(R.color.bg_content));
        // Edit mode pre-fills the title and description from the saved podcast.
        if (podcast != null) {
            titleInput.setText(podcast.getTitle());
            descriptionInput.setText(podcast.getContent());
        }
        // Any type other than audio gets the video layout.
        if (podcastType == Podcast.PodcastType.kAudio) {
            initAudioViews();
            audioPodcastLayout.setVisibility(View.VISIBLE);
            videoPodcastLayout.setVisibility(View.GONE);
        } else {
            audioPodcastLayout.setVisibility(View.GONE);
            videoPodcastLayout.setVisibility(View.VISIBLE);
            refreshVideoView();
        }
        String prompt1 = getString(R.string.my_news_title_input_prompt);
        String prompt2 = getString(R.string.my_news_title_input_prompt2);
        titleInput.setHint(SpanStyler.buildSizeSpan(prompt1.length(), prompt2.length(), prompt1 + prompt2, AndroidVersion.sp(14, this)));
        // In the junior app, the video description hint replaces the default one from the layout.
        if (BaseApp.isJuniorApp() && podcastType == Podcast.PodcastType.kVideo) {
            descriptionInput.setHint(R.string.moments_create_hint_junior);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 comes from the recorder launched in onClick. A missing data intent leaves
        // the current recording untouched. An OK result without a voice record falls back to the
        // prompt text.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    voiceRecord = (VoiceRecord) data.getSerializableExtra("voice");
                    voiceDuration = data.getIntExtra("voice_duration", 0);
                    if (voiceRecord != null) {
                        getAudioText.setVisibility(View.GONE);
                        voicePlayView.setVisibility(View.VISIBLE);
                        voicePlayView.setVoice(voiceRecord.getUrl(), voiceDuration);
                    } else {
                        getAudioText.setVisibility(View.VISIBLE);
                        voicePlayView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // Only MediaItem elements are kept. If nothing usable comes back, selectedPicture
                // keeps its previous value, but the view is still refreshed.
                Serializable outPicturesSerial = data.getSerializableExtra("pics");
                List<MediaItem> pictures = new ArrayList<>();
                if (outPicturesSerial instanceof ArrayList) {
                    for (Object item : (ArrayList<?>) outPicturesSerial) {
                        if (item instanceof MediaItem) {
                            pictures.add((MediaItem) item);
                        }
                    }
                }
                if (!pictures.isEmpty()) {
                    // Only the first item is used, matching the maxCount of 1 requested in
                    // selectPicture.
                    selectedPicture = pictures.get(0);
                }
                refreshVideoView();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a dialog is showing, so a second confirm dialog is never stacked.
        if (AlertDialogUtil.isDialogShowing(this)) {
            return;
        }
        // Leaves straight away only when the title and description are empty and no recording was
        // made in this session; otherwise it asks before discarding.
        if (TextUtils.isEmpty(descriptionInput.getText()) && TextUtils.isEmpty(titleInput.getText()) && voiceRecord == null) {
            super.onBackPressed();
        } else {
            AlertDialogUtil.showConfirm(getString(R.string.prompt), getString(R.string.target_discard_tip), this, confirm -> {
                if (confirm) {
                    finish();
                }
            });
        }
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);
        int id = v.getId();
        if (R.id.vgAudio == id) {
            String voiceAudioUrl = null;
            int voiceAudioDuration = 0;
            // The saved podcast's audio takes precedence. Otherwise a recording made earlier in
            // this session is handed back to the recorder. With neither, null and 0 are passed.
            if (podcast != null) {
                voiceAudioUrl = podcast.getAudioUrl();
                voiceAudioDuration = podcast.getAudioDuration();
            } else if (voiceRecord != null) {
                voiceAudioUrl = voiceRecord.getUrl();
                voiceAudioDuration = voiceDuration;
            }
            // The recorder's result comes back to onActivityResult under request 1000.
            PodcastAudioRecordActivity.launch(this, 1000, descriptionInput.getText().toString(), voiceAudioUrl, voiceAudioDuration);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a video upload started by uploadVideo when the screen goes away.
        if (uploadTask != null) {
            uploadTask.cancel();
        }
    }

    @Override
    public void onEventMainThread(@NonNull EventMessage event) {
        super.onEventMainThread(event);
        // Photos picked for the grid arrive as an event. Only String entries are kept, and
        // PictureService resolves them into the data passed to the adapter.
        if (event.getType() == PictureEventType.kInnerPhotoSelected) {
            Object photoObject = event.getData();
            if (photoObject instanceof ArrayList) {
                ArrayList<?> photoObjectList = (ArrayList<?>) photoObject;
                ArrayList<String> photoList = new ArrayList<>();
                for (Object item : photoObjectList) {
                    if (item instanceof String) {
                        photoList.add((String) item);
                    }
                }
                PictureService service = ((PictureService) ARouter.getInstance().build("/talk/service/picture").navigation());
                photoAdapter.setData(service.resolvePaths(photoList));
            }
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        super.onNavBarRightViewClick();
        // validateInput has already shown a toast for the first missing field.
        if (!validateInput()) {
            return;
        }
        // The keyboard is hidden before the upload dialogs appear.
        AndroidVersion.hideKeyboard(this);
        uploadMedia();
    }

    @Override
    protected void registerListeners() {
        findViewById(R.id.vgAudio).setOnClickListener(this);
        addVideoLayout.setOnClickListener(v -> {
            // Opens the picker at once if the check passes. Otherwise it requests storage read and
            // write, and opens the picker only when the request is granted. The callback returns
            // null as its required result.
            if (PermissionChecker.getInstance().check(this)) {
                selectPicture();
            } else {
                PermissionUtil.PermissionRequester.request(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        aBoolean -> {
                            if (aBoolean) {
                                selectPicture();
                            }
                            return null;
                        }, null);
            }
        });
        videoPlayButton.setOnClickListener(v -> {
            // A newly picked local file is played in preference to an already uploaded URL; with
            // neither, only a log line is written.
            if (selectedPicture != null) {
                ARouter.getInstance().build("/talk/media/video/play")
                        .withString("video_path", selectedPicture.getPath())
                        .navigation();
            } else if (videoUrl != null) {
                ARouter.getInstance().build("/talk/media/video/play")
                        .withString("video_path", videoUrl)
                        .navigation();
            } else {
                Logger.log("VideoPlayActivity.getVideoUrl");
            }
        });
        deleteButton.setOnClickListener(v -> {
            // Clearing both makes hasSelectedMedia false, so the add layout comes back; coverUrl
            // keeps its old value.
            selectedPicture = null;
            videoUrl = null;
            refreshVideoView();
        });
    }

    private void loadPoster() {
        AdvertiseService service = (AdvertiseService) ARouter.getInstance().build("/advertise/service/getposter").navigation();
        // Only the first poster is used, and only when its URL is non-empty; a load error is shown
        // as a toast.
        service.loadPosters(6, arrayList -> {
            if (arrayList.size() > 0 && !StringUtil.isEmpty(((PosterItem) arrayList.get(0)).getUrl())) {
                String posterUrl = ((PosterItem) arrayList.get(0)).getUrl();
                ImageLoader.instance().display(posterUrl, coinTipsView);
            }
            return null;
        }, error -> {
            ToastUtil.showMessage(error);
            return null;
        });
    }

    private void onPublishSuccess(JSONObject jsonObject) {
        // After success, the grid's temporary photo files are deleted through PictureService.
        if (photoAdapter != null) {
            ((PictureService) ARouter.getInstance().build("/talk/service/picture").navigation()).deleteTemp(photoAdapter.getData());
        }
        // Both branches build the returned podcast from ent.info and its user from the first entry
        // of ext.users. Creating adds it to PodcastCache, while editing updates the cache entry.
        // Either way, the podcast is returned to the caller under "live".
        if (isCreating()) {
            if (podcastType == Podcast.PodcastType.kAudio) {
                StatisticsUtil.logEvent(this, "my_podcast", "语音播客发布成功");
            } else {
                StatisticsUtil.logEvent(this, "my_podcast", "视频播客发布成功");
            }
            Podcast podcast = new Podcast().parse(jsonObject.optJSONObject("ent").optJSONObject("info"));
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.parse(jsonObject.optJSONObject("ext").optJSONArray("users").optJSONObject(0));
            podcast.setUser(memberInfo);
            PodcastCache.getInstance().add(podcast);
            // The share screen is opened only outside the junior app, before this activity
            // finishes.
            if (!BaseApp.isJuniorApp()) {
                PodcastShareActivity.launch(this, podcast);
            }


            Intent data = new Intent();
            data.putExtra("live", podcast);
            setResult(RESULT_OK, data);
        } else {
            StatisticsUtil.logEvent(this, "my_podcast", "修改播客成功");
            Podcast podcast = new Podcast().parse(jsonObject.optJSONObject("ent").optJSONObject("info"));
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.parse(jsonObject.optJSONObject("ext").optJSONArray("users").optJSONObject(0));
            podcast.setUser(memberInfo);
            PodcastCache.getInstance().update(podcast);

            Intent data = new Intent();
            data.putExtra("live", podcast);
            setResult(RESULT_OK, data);
        }
        ((ProfileService) ARouter.getInstance().build("/talk/service/profile").navigation()).refreshProfile();
        finish();
    }

    private boolean hasSelectedMedia() {
        // True for a newly picked local video or for a video URL that was already uploaded.
        return selectedPicture != null || videoUrl != null;
    }

    private void initAudioViews() {
        // Lays the grid out in 4 columns with 2dp spacing. Saved images are loaded only when the
        // edited podcast has at least one.
        photoGrid.setNumColumns(4);
        int space = AndroidVersion.dp(2, this);
        photoGrid.setHorizontalSpacing(space);
        photoGrid.setVerticalSpacing(space);
        photoGrid.setAdapter(photoAdapter);
        if (podcast != null && podcast.getImages() != null && podcast.getImages().size() > 0) {
            photoAdapter.setData(podcast.getImages());
        }

        // Editing always shows the saved audio in the player; creating starts with the prompt text
        // until a recording returns.
        if (podcast != null) {
            getAudioText.setVisibility(View.GONE);
            voicePlayView.setVisibility(View.VISIBLE);
            voicePlayView.setVoice(podcast.getAudioUrl(), podcast.getAudioDuration());
        } else {
            getAudioText.setVisibility(View.VISIBLE);
            voicePlayView.setVisibility(View.GONE);
        }
    }

    private boolean isCreating() {
        return podcast == null;
    }

    /**
     * Asks for a single item without camera or crop; the result arrives in onActivityResult with
     * request 1001.
     */
    private void selectPicture() {
        PictureSelectOptions pictureSelectOptions = new PictureSelectOptions();
        pictureSelectOptions.maxCount = 1;
        pictureSelectOptions.source = PictureSelectOptions.PictureSource.kDefault;
        pictureSelectOptions.enableCamera = false;
        pictureSelectOptions.enableCrop = false;
        ARouter.getInstance().build("/image_select/media/select/picture")
                .withSerializable("option", pictureSelectOptions).navigation(getActivity(), 1001);
    }

    /**
     * The array is non-null only on the audio path, and videoUrl only on the video path. Both
     * branches dismiss the loading dialog in their callback, then either hand the response data to
     * onPublishSuccess or toast the server message.
     */
    private void publish(JSONArray jsonArray, String videoUrl) {
        if (podcast == null) {
            // Creation sends 1 in the junior app and 0 otherwise, along with the local path of any
            // new recording.
            int onlyServicerOpen = BaseApp.isJuniorApp() ? 1 : 0;
            LoadingDialogUtil.show(this);
            String audioPath = (voiceRecord != null) ? voiceRecord.getLocalPath() : null;
            PodcastApi.create(this,
                    titleInput.getText().toString(),
                    descriptionInput.getText().toString(),
                    audioPath,
                    voiceDuration,
                    jsonArray,
                    videoUrl,
                    coverUrl,
                    onlyServicerOpen,
                    response -> {
                        LoadingDialogUtil.dismiss(PodcastEditActivity.this);
                        if (response.response.success) {
                            onPublishSuccess(response.response.data);
                        } else {
                            ToastUtil.show(response.response.getMessage());
                        }
                    });
        } else {
            LoadingDialogUtil.showWithSpinner(this, true);
            String audioPath = (voiceRecord != null) ? voiceRecord.getLocalPath() : null;
            // An update keeps the saved audio URL and duration unless a new recording was made, in
            // which case it sends the new local path and duration.
            PodcastApi.update(this,
                    podcast.getId(),
                    titleInput.getText().toString(),
                    descriptionInput.getText().toString(),
                    (voiceRecord == null) ? podcast.getAudioUrl() : audioPath,
                    (voiceRecord == null) ? podcast.getAudioDuration() : voiceDuration,
                    jsonArray,
                    videoUrl,
                    coverUrl,
                    response -> {
                        LoadingDialogUtil.dismiss(PodcastEditActivity.this);
                        if (response.response.success) {
                            onPublishSuccess(response.response.data);
                        } else {
                            ToastUtil.show(response.response.getMessage());
                        }
                    });
        }
    }

    private void refreshVideoView() {
        if (hasSelectedMedia()) {
            showVideoLayout.setVisibility(View.VISIBLE);
            addVideoLayout.setVisibility(View.GONE);
            if (selectedPicture != null) {
                // Builds a full-screen-kind thumbnail from the local video and saves it to
                // cachePath, so uploadMedia can upload it as the cover.
                Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(selectedPicture.getPath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                BitmapUtil.save(videoThumbnail, new File(cachePath));
                videoPosterView.setImageBitmap(videoThumbnail);
            } else if (videoUrl != null) {
                // For an already uploaded video, the edited podcast's cover URL is displayed.
                String posterUrl = podcast.getCoverUrl();
                ImageLoader.instance().display(posterUrl, videoPosterView);
            }
        } else {
            showVideoLayout.setVisibility(View.GONE);
            addVideoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void uploadMedia() {
        // Audio: the grid data goes to PictureService.uploadAudio with the podcast, and the array
        // it returns is published with no video URL.
        if (podcastType == Podcast.PodcastType.kAudio) {
            LoadingDialogUtil.show(PodcastEditActivity.this);
            PictureService pictureService = ((PictureService) ARouter.getInstance().build("/talk/service/picture").navigation());
            pictureService.uploadAudio(PodcastEditActivity.this, photoAdapter.getData(), podcast, arrayList -> {
                publish(arrayList, null);
                return null;
            });
        } else {
            LoadingDialogUtil.show(this);
            PictureService pictureService = ((PictureService) ARouter.getInstance().build("/talk/service/picture").navigation());
            // Video: the cached thumbnail is uploaded first. On success, coverUrl takes the new
            // URL. On failure, the previous coverUrl is kept. Both outcomes continue to
            // uploadVideo.
            pictureService.uploadImage(null,
                    new CoursePicture(cachePath, cachePath),
                    (id, response) -> {
                        LoadingDialogUtil.dismiss(PodcastEditActivity.this);
                        coverUrl = response.getUrl();
                        uploadVideo();
                        return null;
                    }, (code, msg) -> {
                        LoadingDialogUtil.dismiss(this);
                        uploadVideo();
                        return null;
                    });
        }
    }

    private void uploadVideo() {
        // 选取了视频
        if (selectedPicture != null) {
            LoadingDialogUtil.show(this);
            // The upload is kept in uploadTask so onDestroy can cancel it.
            uploadTask = uploadManager.upload(selectedPicture.getPath(), selectedPicture.getSize(), new UploadEvents.Listener() {
                @Override
                public void onFailure(Exception e) {
                    LoadingDialogUtil.dismiss(PodcastEditActivity.this);
                    // The size limit is shown in whole megabytes; a limit of 104857600 gives
                    // 104857600 / 1024 / 1024 = 100.
                    if (e instanceof UploadEvents.TooLargeException) {
                        ToastUtil.show(getString(R.string.file_too_large,
                                ((UploadEvents.TooLargeException) e).getLimit() / 1024 / 1024));
                    } else {
                        ToastUtil.show(e.getMessage());
                    }
                }

                @Override
                public void onProgress(int current, int total) {
                    // Integer division truncates: current 5,500,000 gives 5 and total 10,485,760
                    // gives 10. The format receives the total first, then the current value.
                    int currentMB = current / 1024 / 1024;
                    int totalMB = total / 1024 / 1024;
                    String statusText = getString(R.string.file_upload_format, totalMB, currentMB);

                    LoadingDialogUtil.showMessage(PodcastEditActivity.this, statusText);
                }

                @Override
                public void onSuccess(UploadResult uploadResult) {
                    // The uploaded URL replaces the field before publishing, so a retry after a
                    // failed publish reuses it.
                    videoUrl = uploadResult.getUrl();
                    LoadingDialogUtil.dismiss(PodcastEditActivity.this);
                    publish(null, videoUrl);
                }
            });
        } else {
            // 未选取视频，直接发布
            publish(null, videoUrl);
        }
    }

    private boolean validateInput() {
        // Checks run in order (title, description, then media), and the first failure shows its
        // toast and stops.
        if (TextUtils.isEmpty(titleInput.getText())) {
            ToastUtil.show(R.string.please_add_subject);
            return false;
        }
        if (TextUtils.isEmpty(descriptionInput.getText())) {
            ToastUtil.show(R.string.please_add_content);
            return false;
        }
        if (podcastType == Podcast.PodcastType.kAudio) {
            // A recording is required only when creating; an edit can keep the saved audio.
            if (voiceRecord == null && podcast == null) {
                ToastUtil.show(R.string.please_add_recording);
                return false;
            }
        } else if (!hasSelectedMedia()) {
            ToastUtil.show(R.string.please_add_video);
            return false;
        }
        return true;
    }
}
