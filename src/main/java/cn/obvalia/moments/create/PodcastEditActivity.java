/*
 * Lets the user create a new podcast post or edit an existing one, in either audio form (a voice
 * recording plus a photo grid) or video form (one picked video plus a cover frame). initData reads
 * the type and optional podcast from the launching intent, and initViews shows the matching
 * layout. Picked media, the voice recording and the remote URLs are kept in fields shared by the
 * pickers, the preview and the upload chain. Pressing the nav bar's right view validates the input
 * and then uploads: photos for audio, or the cover image followed by the video for video. Only
 * after that does it publish or update, then store the parsed reply, set the result and finish.
 */
package cn.obvalia.moments.create;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.voice.VoiceMessageContent;
import cn.obvalia.moments.R;
import cn.obvalia.moments.databinding.MomentsActivityPodcastEditBinding;
import cn.obvalia.moments.model.Podcast;
import cn.obvalia.moments.model.PodcastByUidList;
import cn.obvalia.moments.operation.PodcastOperation;
import cn.obvalia.picture.utils.InnerPhotoThumbnailEditAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.baselogic.utils.permission.PermissionUtil;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.network.HttpTask;
import com.obvalia.network.largefileupload.UploadResult;
import com.obvalia.network.largefileupload.UploadTask;
import com.obvalia.network.largefileupload.Uploader;
import com.obvalia.talk.baseservice.file.RendavelLargeFileUploader;
import com.obvalia.talk.baseservice.picture.EventTypePicture;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.service.AdvertiseService;
import com.obvalia.talk.baseservice.service.PictureService;
import com.obvalia.talk.baseservice.service.Poster;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.dialog.SDAlertDlg;
import com.obvalia.utils.file.MediaFiles;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 朋友圈编辑页
 * 动态编辑/新增
 * 视频编辑/新增
 */
@Route(path = "/moments/podcast/edit")
public class PodcastEditActivity extends BaseBindingActivity<RendaVelViewModel, MomentsActivityPodcastEditBinding> implements View.OnClickListener {
    /**
     * Request code for PodcastAudioRecordActivity; its result carries the "voice" and
     * "voice_duration" extras.
     */
    private static final int REQUEST_CODE_VOICE_RECORD = 1000;
    /**
     * Request code for the single-item video picker opened by openPictureSelector.
     */
    private static final int REQUEST_CODE_PICTURE = 1001;

    /**
     * Voice recorded in this session; null until a recording returns, and when editing a null
     * value means the saved podcast's audio is kept.
     */
    private VoiceMessageContent voiceContent;
    private int voiceDuration;
    private InnerPhotoThumbnailEditAdapter photoAdapter;
    private Podcast podcast;
    /**
     * Chooses between the audio and video flows for the whole lifetime of the activity.
     */
    private Podcast.Type podcastType;
    /**
     * Cover size in pixels, computed once in initData and applied to imgVideoCover in initViews.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;
    private String coverUrl;
    /**
     * Fixed local file that the cover frame of a picked video is written to, and that
     * uploadAndSubmit uploads as the cover.
     */
    private String coverPath;
    /**
     * Video picked locally in this session; when set it takes precedence over videoUrl for both
     * playback and upload.
     */
    private Picture picture;
    /**
     * Remote URL of the video: the existing one when editing, or the uploaded one after onSuccess.
     */
    private String videoUrl;

    /**
     * Opens the editor for a result; it never adds a "podcast" extra, so an activity started this
     * way is always in create mode.
     */
    public static void start(Activity activity, Podcast.Type type, int requestCode) {
        Intent intent = new Intent(activity, PodcastEditActivity.class);
        intent.putExtra("ExtraKeyType", type.value());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.i;
    }

    /**
     * Must run before initViews, because the layout code reads photoAdapter, podcast, podcastType
     * and the content size set here.
     */
    @Override
    protected boolean initData() {
        Intent intent = getIntent();
        this.uploader = RendavelLargeFileUploader.getInstance();
        this.podcast = (Podcast) intent.getSerializableExtra("podcast");
        // The same file name is reused each time, so picking another video overwrites the previous
        // cover frame.
        this.coverPath = new File(AppStoragePaths.publicPictureCacheDir(), "podcast_video_cover.jpg").getPath();
        // A missing type extra falls back to Podcast.Type.getDefault().
        this.podcastType = Podcast.Type.fromValue(intent.getIntExtra("ExtraKeyType", Podcast.Type.getDefault().value()));
        if (podcastType == Podcast.Type.kAudio) {
            // Only the audio flow creates photoAdapter; in video mode it stays null.
            photoAdapter = new InnerPhotoThumbnailEditAdapter(this, null, 9);
            photoAdapter.setPermissionMessage2(AndroidPlatformUtil.isPermissionTipEnabled() ? "用于拍照或者选择图片作为内容上传" : "");
        } else if (podcastType == Podcast.Type.kVideo){
            if (podcast != null) {
                this.videoUrl = podcast.getVideoUrl();
                this.coverUrl = podcast.getVideoCoverUrl();
            }
        }

        // The 40 dp subtracted here matches the 20 dp margin that initViews puts on each side of
        // the cover. For example, on a 1080 px screen at density 3 this gives 1080 - 120 = 960 px.
        this.contentWidth = AndroidPlatformUtil.getScreenWidth(this) - AndroidPlatformUtil.dpToPx(40.0F, this);
        // Keeps a 640:480 aspect ratio, so a 960 px width gives 960 * 480 / 640 = 720 px.
        this.contentHeight = this.contentWidth * 480 / 640;
        // Requested during initData; the reply arrives later on showPosterImage, which writes into
        // imgPoster.
        loadPosters();
        return true;
    }

    private void loadPosters() {
        // Looks the service up through ARouter by path, so no direct dependency on its
        // implementing module is needed.
        AdvertiseService pipeService = (AdvertiseService) ARouter.getInstance()
                .build("/advertise/service/getposter")
                .navigation();

        ArrayList<Integer> idList = new ArrayList<>();
        idList.add(6);

        // Success is handled by showPosterImage and failure by a long toast; the lambda returns
        // null to satisfy the Kotlin function type.
        pipeService.getAdvertisePosters(idList, this::showPosterImage, message -> {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
            return null;
        }, null);
    }

    @Override
    protected void initViews() {
        // Show the poster only in the standard release.
        boolean isStandardRelease = BaseApp.isStandardRelease();
        if (isStandardRelease) {
            mBindingView.imgPoster.setVisibility(View.VISIBLE);
        } else {
            mBindingView.imgPoster.setVisibility(View.GONE);
        }

        // Calculate dimensions for the video thumbnail
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(contentWidth, contentHeight);
        // Margins of 20 dp on all sides, matching the width that initData reserves.
        int gapDevide4 = AndroidPlatformUtil.dpToPx(20.0F, this);
        layoutParams.setMargins(gapDevide4, gapDevide4, gapDevide4, gapDevide4);
        mBindingView.imgVideoCover.setLayoutParams(layoutParams);


        // Set the background of the root view
        mBindingView.vgContainer.getRootView().setBackgroundColor(getResources().getColor(R.color.a));
        // Set podcast title and content
        if (podcast != null) {
            // Pre-fills the fields when editing an existing podcast.
            mBindingView.etTitle.setText(podcast.title());
            mBindingView.etContent.setText(podcast.content());
        }

        // Determine layout based on podcastType
        if (podcastType == Podcast.Type.kAudio) {
            setupAudioLayout();
            mBindingView.vgAudio.setVisibility(View.VISIBLE);
            mBindingView.vgVideo.setVisibility(View.GONE);
        } else {
            mBindingView.vgAudio.setVisibility(View.GONE);
            mBindingView.vgVideo.setVisibility(View.VISIBLE);
            // Decides between the preview and the "add video" view from the media state left by
            // initData.
            refreshVideoPreview(); // Refresh the video preview visibility
        }

        // Set the hint for the title input
        String head = getString(R.string.T);
        String tail = getString(R.string.U);
        String info = head + tail;
        int fontSize = AndroidPlatformUtil.spToPx(14.0F, this);
        CharSequence spanInfo = SpanUtils.setSizeSpan(head.length(), tail.length(), info, fontSize);

        mBindingView.etTitle.setHint(spanInfo);
        // The content hint is replaced only for video posts in the standard release.
        if (isStandardRelease && podcastType == Podcast.Type.kVideo) {
            mBindingView.etContent.setHint(R.string.D);
        }
    }

    /**
     * Sets up the photo grid and decides whether the record button or the voice player is shown.
     */
    private void setupAudioLayout() {
        final int cellWidth = AndroidPlatformUtil.dpToPx(88.0F, this);
        final int cellMargin = AndroidPlatformUtil.dpToPx(30.0F, this); // Accounting for margins or padding
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Uses at least 4 columns. For example, 1080 px at density 3 gives (1080 - 90) / 264 = 3,
        // which is raised to 4.
        int columns = Math.max(4, (dm.widthPixels - cellMargin) / cellWidth);

        // Set up GridView for photos (audioLayout)
        mBindingView.gvPhotos.setNumColumns(columns);

        // Set spacing between grid items
        int spaceSize = AndroidPlatformUtil.dpToPx(2.0F, this);
        mBindingView.gvPhotos.setHorizontalSpacing(spaceSize);
        mBindingView.gvPhotos.setVerticalSpacing(spaceSize);

        // Set adapter for photos
        mBindingView.gvPhotos.setAdapter(photoAdapter);

        // Photos already on the podcast are loaded into the grid so that they can be edited.
        if (podcast != null && podcast.photos() != null && !podcast.photos().isEmpty()) {
            photoAdapter.addItems(podcast.photos());
        }

        //控制语音播放控件是否显示
        if (podcast != null) {
            mBindingView.vgRecordVoice.setVisibility(View.GONE);
            mBindingView.voicePlayer.setVisibility(View.VISIBLE);
            mBindingView.voicePlayer.setVoice(podcast.audio(),podcast.audioDuration());
        } else {
            mBindingView.vgRecordVoice.setVisibility(View.VISIBLE);
            mBindingView.voicePlayer.setVisibility(View.GONE);
        }
    }

    private boolean isNewPodcast() {
        return this.podcast == null;
    }

    /**
     * True when a newly picked local video exists or a remote video URL is still held.
     */
    private boolean hasMedia() {
        return this.picture != null || this.videoUrl != null;
    }


    private void openPictureSelector() {
        // Limits the picker to one non-image item; the result returns through onActivityResult
        // with REQUEST_CODE_PICTURE.
        LocalPictureSelectUtils.INSTANCE.startSelectPicture(
                getActivity(),
                new LocalPictureSelectUtils.Builder()
                        .setSelectCount(1)
                        .setIsImage(false)
                        .setRequestCode(REQUEST_CODE_PICTURE)
                        .setPermissionMessage(AndroidPlatformUtil.isPermissionTipEnabled() ? "用于拍照或者选择图片作为朋友圈内容上传" : "")
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_VOICE_RECORD && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Stores the returned recording; a null content switches the view back to the
                // record button.
                voiceContent = (VoiceMessageContent) data.getSerializableExtra("voice");
                voiceDuration = data.getIntExtra("voice_duration", 0);

                if (voiceContent != null) {
                    mBindingView.vgRecordVoice.setVisibility(View.GONE);
                    mBindingView.voicePlayer.setVisibility(View.VISIBLE);
                    // Plays back through getUrl, while the publish and update calls send getUri.
                    mBindingView.voicePlayer.setVoice(voiceContent.getUrl(),voiceDuration);
                } else {
                    mBindingView.vgRecordVoice.setVisibility(View.VISIBLE);
                    mBindingView.voicePlayer.setVisibility(View.GONE);
                }
            }

        } else if(requestCode == REQUEST_CODE_PICTURE && resultCode == Activity.RESULT_OK) {
            // Hands the selection to onPicturesSelected, which keeps only the first item.
            LocalPictureSelectUtils.INSTANCE.getSelectResultsPictures(this, data, this::onPicturesSelected);
        } else if (requestCode == 123123 && resultCode == Activity.RESULT_OK && android.os.Build.VERSION.SDK_INT >= 33) {
            // On API 33 and above the photo grid's picker answers here; older versions send
            // kInnerPhotoSelected (onEventMainThread).
            LocalPictureSelectUtils.INSTANCE.getSelectResultsPaths(this, data, paths -> {
                PictureService pictureService = (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
                // The chosen paths are turned into local InnerPhoto items and appended to the
                // grid.
                photoAdapter.addItems(pictureService.createLocalInnerPhotos(new ArrayList<>(paths)));
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * An empty selection leaves the current picture unchanged; otherwise the first item replaces
     * it and the preview and cover file are redrawn.
     */
    private Unit onPicturesSelected(List pictures) {
        if (!pictures.isEmpty()) {
            this.picture = (Picture) pictures.get(0);
            refreshVideoPreview();
        }
        return Unit.INSTANCE;
    }

    @Override
    protected boolean onBackNavigationRequested() {
        // A dialog that is showing consumes the back press first.
        if (SDAlertDlg.handleBackPressed(this)) {
            return true;
        }

        // Only title, content or a new recording count as unsaved work; picked photos or video
        // alone do not bring up the prompt.
        if (!TextUtils.isEmpty(mBindingView.etContent.getText()) ||
                !TextUtils.isEmpty(mBindingView.etTitle.getText()) ||
                voiceContent != null) {
            SDAlertDlg.showAlert(getString(R.string.b0),
                    getString(R.string.m0), this, this::finishIfConfirmed);
            return true;
        }

        // Returning false lets the default back navigation close the page.
        return false;
    }

    private void finishIfConfirmed(boolean confirmed) {
        if (confirmed)
            finish();
    }


    // region click events
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Record-voice button. It passes the current text and any existing voice so the recorder
        // can start from them.
        if (R.id.G1 == id) {
            String voicePath = null;
            int duration = 0;

            // When editing, the saved podcast's audio is passed even if a newer recording exists
            // in voiceContent.
            if (this.podcast != null) {
                voicePath = podcast.audio();
                duration = podcast.audioDuration();
            } else if (voiceContent != null) {
                voicePath = voiceContent.getUrl();
                duration = voiceDuration;
            }

            PodcastAudioRecordActivity.startForResult(
                    this, REQUEST_CODE_VOICE_RECORD,
                    mBindingView.etContent.getText().toString(),
                    voicePath, duration
            );
        }
    }
    // endregion

    private void requestStoragePermission(View view) {
        // The picker opens only after storage permission has been granted.
        PermissionUtil.INSTANCE.requestStoragePermission(this, new HashMap<>(), this::onStoragePermissionResult);
    }

    private Unit onStoragePermissionResult(Boolean granted) {
        // A denied request ends silently, with no picker and no message.
        if (granted) {
            openPictureSelector();
            return Unit.INSTANCE;
        } else {
            return Unit.INSTANCE;
        }
    }

    private void playVideo(View view) {
        // A locally picked video is played from its file path; otherwise the remote URL is used.
        if (picture != null) {
            ARouter.getInstance().build("/media/video/play").withString("video_path", picture.getPath()).navigation();
        } else if (videoUrl != null) {
            ARouter.getInstance().build("/media/video/play").withString("video_path", videoUrl).navigation();
        } else {
            LogEx.error("VideoPlayActivity.getVideoUrl");
        }
    }

    private void clearMedia(View view) {
        // Clears both media sources so that hasMedia turns false; coverUrl keeps its value.
        this.picture = null;
        this.videoUrl = null;
        refreshVideoPreview();
    }

    private void refreshVideoPreview() {
        if (hasMedia()) {
            mBindingView.vgVideoPreview.setVisibility(View.VISIBLE);
            mBindingView.vgAddVideo.setVisibility(View.GONE);
            if (this.picture != null) {
                // Takes a full-screen frame from the local video, saves it to coverPath for the
                // later cover upload, and shows it.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(this.picture.getPath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                MediaFiles.writeBitmapAsJpeg(bitmap, new File(this.coverPath));
                mBindingView.imgVideoCover.setImageBitmap(bitmap);
            } else if (this.videoUrl != null) {
                // The remote cover is read from the podcast, since videoUrl is only filled from it
                // at this point.
                String url = this.podcast.getVideoCoverUrl();
                ImageLoadUtil.INSTANCE.getInstance().displayImage(url, mBindingView.imgVideoCover);
            }
        } else {
            mBindingView.vgVideoPreview.setVisibility(View.GONE);
            mBindingView.vgAddVideo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Result of the publish request; it closes the HUD shown by submitNewPodcast before handling
     * success or failure.
     */
    private void onCreateFinished(HttpTask task) {
        XCProgressHUD.dismiss(getActivity());
        if (task.result.success) {
            handleHttpTaskResult(task.result.data);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(task.result.errorMessage());
        }
    }

    /**
     * Result of the update request, handled the same way as the create result.
     */
    private void onUpdateFinished(HttpTask task) {
        XCProgressHUD.dismiss(getActivity());
        if (task.result.success) {
            handleHttpTaskResult(task.result.data);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(task.result.errorMessage());
        }
    }

    private void handleHttpTaskResult(JSONObject result) {
        // Only the audio flow has a grid, so any grid files are released through PictureService
        // after success.
        if (photoAdapter != null) {
            PictureService operation = (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
            operation.deleteTemplateFiles(photoAdapter.getItems());
        }

        if (isNewPodcast()) {
            if (podcastType == Podcast.Type.kAudio) {
                UMAnalyticsHelper.onEvent(getActivity(), "my_podcast", "语音播客发布成功");
            } else {
                UMAnalyticsHelper.onEvent(getActivity(), "my_podcast", "视频播客发布成功");
            }

            // The new podcast is read from "ent.info", and its author from the first entry of
            // "ext.users".
            Podcast newPodcast = new Podcast().parse(result.optJSONObject("ent").optJSONObject("info"));
            newPodcast.setMemberInfo(new MemberInfo().parseJson(result.optJSONObject("ext").optJSONArray("users").optJSONObject(0)));

            // Adds the post to the shared list of the user's own podcasts so other screens see it
            // without reloading.
            PodcastByUidList.getMyNewsList().addItem(newPodcast);
            if (!BaseApp.isStandardRelease()) {
                // The share screen is opened only outside the standard release.
                PodcastShareActivity.open(this, newPodcast);
            }

            Intent intent = new Intent();
            // The caller receives the podcast under the "live" key with RESULT_OK.
            intent.putExtra("live", newPodcast);
            setResult(RESULT_OK, intent);
        } else {
            UMAnalyticsHelper.onEvent(getActivity(), "my_podcast", "修改播客成功");
            Podcast updatedPodcast = new Podcast().parse(result.optJSONObject("ent").optJSONObject("info"));
            updatedPodcast.setMemberInfo(new MemberInfo().parseJson(result.optJSONObject("ext").optJSONArray("users").optJSONObject(0)));

            // Replaces the matching entry in the shared list instead of adding a new one.
            PodcastByUidList.getMyNewsList().updateItem(updatedPodcast);

            Intent intent = new Intent();
            intent.putExtra("live", updatedPodcast);
            setResult(RESULT_OK, intent);
        }

        // Resets the profile service once the create or update succeeds, then closes the editor.
        ProfileService operation = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
        operation.reset();
        finish();
    }

    @Override
    public void onEventMainThread(@NonNull Event event) {
        super.onEventMainThread(event);
        // Grid photo selections arrive here on older API levels; API 33 and above use
        // onActivityResult instead.
        if (event.getType() == EventTypePicture.kInnerPhotoSelected) {
            Object data = event.getData();
            if (data instanceof ArrayList) {
                ArrayList list = (ArrayList) data;

                // 过滤出所有String类型的元素
                ArrayList<String> selectedPaths = new ArrayList<>();
                // Non-String elements are skipped so that createLocalInnerPhotos gets a typed path
                // list.
                for (Object object : list) {
                    if (object instanceof String) {
                        selectedPaths.add((String) object);
                    }
                }

                // 调用createLocalInnerPhotos，并传入正确类型的参数
                PictureService pictureService = (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
                photoAdapter.addItems(pictureService.createLocalInnerPhotos(selectedPaths));
            }
        }
    }


    @Override
    protected void onNavBarRightViewClick() {
        super.onNavBarRightViewClick();
        // Stops on the first failing check, which shows its own toast; the keyboard is hidden only
        // when the input is valid.
        if (!validateInput()) return;
        AndroidPlatformUtil.hideSoftInput(getActivity());
        uploadAndSubmit();
    }

    private void uploadAndSubmit() {
        // Audio uploads the grid photos and then submits. Video uploads the cover first, then the
        // video in uploadVideo.
        if (podcastType == Podcast.Type.kAudio) {
            XCProgressHUD.show(this);
            PictureService service = (PictureService) ARouter.getInstance()
                    .build("/image_select/service/picture/operation")
                    .navigation();

            service.uploadInnerPhotos(this.podcast, this, photoAdapter.getItems(),
                    null, this::submitWithPhotos);
        } else {
            XCProgressHUD.show(this);
            PictureService service = (PictureService) ARouter.getInstance()
                    .build("/image_select/service/picture/operation")
                    .navigation();

            // Uploads the frame written to coverPath, with that same path passed as both
            // InnerPhoto arguments.
            service.uploadOneInnerPhoto(null, false,
                    new InnerPhoto(this.coverPath, this.coverPath),
                    this::onCoverPhotoUploaded,
                    this::onPhotoUploadFailed);
        }
    }

    private Unit submitWithPhotos(JSONArray photos) {
        submitPodcast(photos, null);
        return Unit.INSTANCE;
    }

    /**
     * A failed cover upload still continues to the video upload, so coverUrl keeps its earlier
     * value: null when creating, or the podcast's cover when editing.
     */
    private Unit onPhotoUploadFailed(Integer errorCode, String errorMessage) {
        XCProgressHUD.dismiss(getActivity());
        uploadVideo();
        return Unit.INSTANCE;
    }

    /**
     * Stores the uploaded cover URL that submitNewPodcast and submitAlteredPodcast send, then
     * moves on to the video.
     */
    private Unit onCoverPhotoUploaded(Integer errorCode, InnerPhoto photo) {
        XCProgressHUD.dismiss(getActivity());
        coverUrl = photo.getUrl();
        uploadVideo();
        return Unit.INSTANCE;
    }


    /**
     * Assigned in initData and used by uploadVideo.
     */
    RendavelLargeFileUploader uploader;
    /**
     * Held so that onDestroy can cancel an upload that is still running.
     */
    UploadTask uploadTask;

    private void uploadVideo() {
        // Without a newly picked video, the existing remote URL is submitted and no upload takes
        // place.
        if (picture == null) {
            submitPodcast(null, videoUrl);
            return;
        }

        XCProgressHUD.show(this);
        uploadTask = uploader.uploadPodcastVideo(picture.getPath(), picture.mimeType(),
                new RendavelLargeFileUploader.OnVideoUploadListener() {
                    @Override
                    public void onVideoCompressProgress(float progress) {
                        // Shows the compression progress as a percentage, so 0.537 becomes 53 and
                        // the text ends in "53%".
                        XCProgressHUD.showMessage(getActivity(), getString(R.string.t, (int) (progress * 100) + "%"));
                    }

                    @Override
                    public void onSuccess(UploadResult result) {
                        videoUrl = result.getUrl();
                        // The upload's progress HUD closes before submission, which shows its own
                        // until the create or update request answers.
                        XCProgressHUD.dismiss(getActivity());
                        submitPodcast(null, videoUrl);
                    }

                    @Override
                    public void onProgress(int uploadedSize, int total) {
                        // Integer division converts bytes to whole MiB. For example, 5,500,000
                        // bytes shows as 5, and 20,971,520 bytes as 20. The total and the uploaded
                        // size are then passed into the message in that order.
                        int progress = uploadedSize / (1024 * 1024);
                        int totalSize = total / (1024 * 1024);
                        String percent = getString(R.string.v, totalSize, progress);
                        XCProgressHUD.showMessage(getActivity(), percent);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failure ends the chain with a toast and nothing is submitted; a
                        // too-large file reports its limit in MiB.
                        XCProgressHUD.dismiss(getActivity());
                        if (e instanceof Uploader.FileTooLargeException) {
                            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(
                                    R.string.u, ((Uploader.FileTooLargeException) e).getMaxSize()/(1024 * 1024)
                                    )
                            );
                        } else {
                            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(e.getMessage()
                            );
                        }
                    }
                });
    }

    private boolean validateInput() {
        // Checks run in a fixed order: title, content, then the media that the type requires.
        if (TextUtils.isEmpty(mBindingView.etTitle.getText())) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.Y);
            return false;
        }

        if (TextUtils.isEmpty(mBindingView.etContent.getText())) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.W);
            return false;
        }

        if (podcastType == Podcast.Type.kAudio) {
            // An edited audio podcast passes without a new recording because its saved audio is
            // kept.
            if (voiceContent == null && podcast == null) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.X);
                return false;
            }
        } else if (!hasMedia()) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.Z);
            return false;
        }

        return true;
    }

    /**
     * Routes to create or update, depending on whether a podcast was passed in.
     */
    private void submitPodcast(JSONArray photos, String videoUrl) {
        if (this.podcast == null) {
            submitNewPodcast(photos, videoUrl);
        } else {
            submitAlteredPodcast(photos, videoUrl);
        }
    }

    /**
     * Sends the new recording's URI and duration, the uploaded photos or video, the cover URL, and
     * 1 or 0 for the release flag.
     */
    private void submitNewPodcast(JSONArray photos, String videoUrl) {
        boolean isStandardRelease = BaseApp.isStandardRelease();
        XCProgressHUD.show(getActivity());
        String url = null;
        if (voiceContent != null) {
            url = voiceContent.getUri();
        }
        PodcastOperation.publishPodcast(getActivity(), mBindingView.etTitle.getText().toString(),
                mBindingView.etContent.getText().toString(), url, voiceDuration,
                photos, videoUrl, this.coverUrl, isStandardRelease?1:0,
                0L,
                this::onCreateFinished);
    }

    private void submitAlteredPodcast(JSONArray photos, String videoUrl) {
        // The HUD stays up until onUpdateFinished dismisses it.
        XCProgressHUD.show(getActivity(), true);
        String url = null;
        if (voiceContent != null) {
            url = voiceContent.getUri();
        }
        // Without a new recording, the podcast's saved audio and duration are sent instead.
        PodcastOperation.updatePodcast(getActivity(), podcast.podcastId(),
                mBindingView.etTitle.getText().toString(),
                mBindingView.etContent.getText().toString(),
                voiceContent == null ?podcast.audio(): url,
                voiceContent == null ? podcast.audioDuration(): voiceDuration, photos, videoUrl,
                coverUrl, 0L,
                this::onUpdateFinished);
    }

    // Shows the first poster image, if any
    private Unit showPosterImage(Integer errorInt, ArrayList<Poster> posters)
    {
        // An empty list or a blank first URL leaves imgPoster as it is; null is returned to
        // satisfy the Kotlin callback type.
        if (posters.isEmpty() || TextUtils.isEmpty(posters.get(0).getImageUrl())) {
        } else {
            String imageUrl = posters.get(0).getImageUrl();
            ImageLoadUtil.INSTANCE.getInstance().displayImage(imageUrl, mBindingView.imgPoster);
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an unfinished video upload so that its callbacks stop touching this closed
        // activity.
        if (uploadTask != null) {
            uploadTask.cancel();
        }
    }

    @Override
    protected void registerListeners() {
        // The record button goes through onClick, while the video controls use method references.
        mBindingView.btnRecordVoice.setOnClickListener(this);
        mBindingView.vgAddVideo.setOnClickListener(this::requestStoragePermission);
        mBindingView.imgPlayVideo.setOnClickListener(this::playVideo);
        mBindingView.imgDeleteVideo.setOnClickListener(this::clearMedia);
    }
}
