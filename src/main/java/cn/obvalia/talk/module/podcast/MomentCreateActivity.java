/*
 * Lets the user write an image-and-text moment: either a new one, or an edit of the Podcast passed
 * in the launching intent. initData stamps the page with its creation time and publishes it
 * through Companion. Photo-selection bus events are then accepted only while that stamp is still
 * the shared one. When the nav-bar right button is tapped, the chosen photos are uploaded,
 * publishMoment creates or updates the moment, and onMomentSaved updates the podcast manager. It
 * then returns the saved Podcast under "live" with RESULT_OK. Back presses ask for confirmation
 * whenever text was typed or the photo set changed.
 */
package cn.obvalia.talk.module.podcast;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.cydevex.BusEvent;
import cn.cydevex.data.picture.PhotoItem;
import cn.cydevex.module.account.UserInfo;
import cn.cydevex.net.HttpTask;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.ToastUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.podcast.api.PodcastApi;
import cn.obvalia.talk.module.podcast.model.Podcast;
import cn.obvalia.talk.utils.picture.PictureEventType;
import cn.obvalia.talk.utils.picture.PhotoGridAdapter;
import cn.obvalia.talk.utils.picture.upload.PhotoUploader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MomentCreateActivity extends BaseActivity {
    private EditText editContent;
    private GridView photoGrid;
    private LinearLayout rewardLayout;
    private PhotoGridAdapter photoAdapter;
    private Podcast podcast;
    /**
     * Compared in onEventMainThread with Companion.getCreateTime(); onResume republishes it so the
     * instance in front owns the shared value.
     */
    private long createTime; //用该时间判断选中的图片是否来自此页面
    /**
     * 记录本页面对图文进行过操作
     */
    private boolean contentEdited = false;

    /**
     * A null moment opens an empty editor and a non-null one edits it; startIndex becomes the
     * request code seen by the caller's onActivityResult.
     */
    public static void start(Activity context, Podcast moment, int startIndex) {
        Intent intent = new Intent(context, MomentCreateActivity.class);
        intent.putExtra("podcast", moment);
        context.startActivityForResult(intent, startIndex);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_create_moment;
    }

    /**
     * 进入页面时已有的图片数量
     */
    private int initialPhotoCount = 0;

    @Override
    protected boolean initData() {
        createTime = System.currentTimeMillis();
        // Another instance of this page overwrites this value in its own initData, which is why
        // onResume sets it again.
        Companion.setCreateTime(createTime);
        this.podcast = (Podcast) getIntent().getSerializableExtra("podcast");
        photoAdapter = new PhotoGridAdapter(this, null, 9);
        return true;
    }

    @Override
    protected void getViews() {
        editContent = (EditText) findViewById(R.id.etContent);
        photoGrid = (GridView) findViewById(R.id.gvPhotos);
        rewardLayout = (LinearLayout) findViewById(R.id.ll_create_moments_reward);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores this page's stamp after returning from another editor instance; otherwise every
        // later photo selection here would be dropped by the check in onEventMainThread.
        Companion.setCreateTime(createTime);
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        if (event.getType() != PictureEventType.kInnerPhotoSelected) {
            return;
        }

        // The shared stamp belongs to another open editor, so that editor receives the photos and
        // this one ignores them.
        if (Companion.getCreateTime() != createTime) {
            return;
        }

        ArrayList<PhotoItem> photoItems = PhotoUploader.toPhotoItems((ArrayList) (event.getData()));
        photoAdapter.addPhotos(photoItems);
    }

    @Override
    protected void initViews() {
        photoGrid.setNumColumns(4);
        int spacing = DeviceUtil.dpToPx(2.0f, this);
        photoGrid.setHorizontalSpacing(spacing);
        photoGrid.setVerticalSpacing(spacing);
        photoGrid.setAdapter(photoAdapter);
        if (podcast != null) {
            editContent.setText(podcast.getContent());
            photoAdapter.addPhotos(podcast.getPhotos());
        }
        // Counted after the existing moment's photos are added, so hasPendingPhotos sees only
        // changes made on this page; editing a moment with 3 photos gives 3, and removing one
        // leaves a count of 2, which differs.
        initialPhotoCount = photoAdapter.getCount();
        // Same role test as isJuniorMode: swaps the hint text and shows the reward row.
        if (AppConfig.getRole() == 3) {
            editContent.setHint(R.string.moments_create_hint_junior);
            rewardLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Publishing needs text or at least one photo; if both are empty, the toast shows the hint
        // for the current role and nothing is uploaded.
        if (!TextUtils.isEmpty(editContent.getText()) || !photoAdapter.getPhotos().isEmpty()) {
            DeviceUtil.hideKeyboard(this);
            uploadPhotos();
        } else {
            if (AppConfig.getRole() == 3)
                ToastUtil.showToast(R.string.moments_create_hint_junior);
            else
                ToastUtil.showToast(R.string.moments_create_hint);
        }
    }

    @Override
    public void onBackPressed() {
        // A dialog that is already open is only dismissed, so one back press never both closes the
        // dialog and leaves the page.
        if (SDAlertDlg.dismissIfShowing(this)) {
            return;
        }

        boolean changed = contentEdited || hasPendingPhotos();
        if (changed) {
            SDAlertDlg.show(getString(R.string.prompt),
                    getString(R.string.target_discard_tip), this,
                    new SDAlertDlg.AlertDlgListener() {
                        @Override
                        public void onResult(boolean confirmed) {
                            // Cancelling keeps the page and its content.
                            if (confirmed) {
                                MomentCreateActivity.this.finish();
                            }
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * True when a local photo has not finished uploading, or when the number of photos differs
     * from initialPhotoCount.
     */
    private boolean hasPendingPhotos() {
        for (PhotoItem photo : photoAdapter.getPhotos()) {
            if (photo.isLocal() && !photo.isUploaded()) {
                return true;
            }
        }
        return initialPhotoCount != photoAdapter.getCount();
    }

    private void uploadPhotos() {
        // The loading dialog covers both the upload and the following publish request; it is
        // dismissed in publishMoment's callback.
        LoadingDialog.show(this);
        //上传图片
        PhotoUploader.upload(this, photoAdapter.getPhotos(), null, false, new PhotoUploader.PhotoUploadCallback() {
            @Override
            public void onPhotosUploaded(JSONArray photoArray) {
                // The upload can finish after the page is destroyed; publishing is skipped then.
                if (isDestroy()) return;
                publishMoment(photoArray);
            }
        });
    }

    private boolean isJuniorMode() {
        return AppConfig.getRole() == 3;
    }

    /**
     * 发布或更新图文
     */
    private void publishMoment(JSONArray photoAttrs) {
        // A null podcast means a new moment; otherwise the existing moment is updated under its
        // id.
        if (podcast == null) {
            //发布图文
            int momentType = isJuniorMode() ? 1 : 0;
            LoadingDialog.show(this);
            PodcastApi.createMoment(this, null, editContent.getText().toString(), null, 0, photoAttrs, null, null, momentType, new HttpTask.HttpCallback() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    LoadingDialog.dismiss(MomentCreateActivity.this);
                    if (task.response.success) {
                        onMomentSaved(task.response.data);
                    } else {
                        ToastUtil.showToast(task.response.getErrorMsg());
                    }
                }
            });
        } else {
            //更新已有图文
            LoadingDialog.show(this, true);
            PodcastApi.createMoment(this, podcast.getId(), "", editContent.getText().toString(), "", 0, photoAttrs, "", "", new HttpTask.HttpCallback() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    LoadingDialog.dismiss(MomentCreateActivity.this);
                    if (task.response.success) {
                        onMomentSaved(task.response.data);
                    } else {
                        ToastUtil.showToast(task.response.getErrorMsg());
                    }
                }
            });
        }
    }

    /**
     * Removes the upload's photo leftovers, then parses the saved moment from data.ent.info. The
     * author comes from the first entry of data.ext.users. A new moment opens the share screen and
     * is added to the manager; an edited one replaces its copy there.
     */
    private void onMomentSaved(JSONObject data) {
        if (photoAdapter != null) {
            PhotoUploader.cleanup(photoAdapter.getPhotos());
        }

        JSONObject jsonPodcast = data.optJSONObject("ent").optJSONObject("info");
        Podcast tmpPodcast = new Podcast().fromJson(jsonPodcast);
        tmpPodcast.setUserInfo((new UserInfo().fromJson(data.optJSONObject("ext").optJSONArray("users").optJSONObject(0))));
        if (podcast == null) {
            PodcastShareActivity.start(this, tmpPodcast);
            AppInstances.getPodcastManager().addPodcast(tmpPodcast);
        } else {
            AppInstances.getPodcastManager().updatePodcast(tmpPodcast);
        }
        Intent postData = new Intent();
        postData.putExtra("live", tmpPodcast);
        setResult(RESULT_OK, postData);
        finish();
    }

    @Override
    protected void registerListeners() {
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the text, however small, makes onBackPressed ask before
                // discarding.
                contentEdited = true;
            }
        });
    }
}
