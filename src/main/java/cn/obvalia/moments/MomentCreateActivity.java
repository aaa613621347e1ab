/*
 * Lets the user write a text-and-photo moment and publish it, either as a new post or as an edit
 * of the Podcast passed in the "podcast" extra. initData stamps the page with its creation time
 * and stores it as the shared context id. onResume puts that id back, and onEventMainThread checks
 * it, so picked photos reach only this instance. The nav bar's right button requires text and at
 * least one photo. It then uploads the photos through the picture service and passes the returned
 * resources to publish, which calls createMoment or updateMoment. On success, finishWithResult
 * turns the reply into a Podcast, updates PodcastCache and returns the Podcast to the caller under
 * "live".
 */
package cn.obvalia.moments;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.annotation.NonNull;

import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.moments.api.PodcastApi;
import cn.obvalia.moments.model.PodcastCache;
import cn.obvalia.moments.model.Podcast;
import cn.obvalia.picture.adapter.PhotoPickerAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.service.PictureService;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.toast.ToastUtil;

import common.core.model.CoursePicture;
import common.core.model.MemberInfo;
import common.core.ui.base.activity.ActivityContext;
import common.core.ui.base.picture.event.PictureEventType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态添加页面
 */
public class MomentCreateActivity extends ActivityContext {

    private EditText contentEdit;
    private GridView photoGrid;

    private PhotoPickerAdapter photoAdapter;

    private Podcast podcast;

    /**
     * Set by the text watcher on any change and never reset, so once true it stays true for the
     * life of the page.
     */
    private boolean edited = false;

    /**
     * Serves as this instance's identity in the shared context id, so photo events meant for
     * another page can be told apart.
     */
    private long createTime;

    /**
     * Baseline number of pictures once initViews has loaded any existing ones; hasPendingPhotos
     * compares the current count with it.
     */
    private int photoCount = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_activity_create_moment;
    }

    @Override
    protected void getViews() {
        contentEdit = (EditText) findViewById(R.id.etContent);
        photoGrid = (GridView) findViewById(R.id.gvPhotos);
        if (BaseApp.isJuniorApp()) {
            findViewById(R.id.ivCoinTips).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ivCoinTips).setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean initData() {
        createTime = System.currentTimeMillis();
        // Registers this instance as the current context so the photo-selection event can later be
        // matched to it.
        ActivityContext.Companion.setContextId(createTime);
        podcast = (Podcast) this.getIntent().getSerializableExtra("podcast");
        photoAdapter = new PhotoPickerAdapter(this, null, 9);
        return true;
    }

    @Override
    protected void initViews() {
        photoGrid.setNumColumns(4);
        int itemDivider = AndroidPlatformUtil.dpToPx(2.0F, this);
        photoGrid.setHorizontalSpacing(itemDivider);
        photoGrid.setVerticalSpacing(itemDivider);
        photoGrid.setAdapter(photoAdapter);
        if (null != podcast) {
            contentEdit.setText(podcast.getContent());
            photoAdapter.setItems(podcast.getPictures());
        }

        // Read after the podcast's pictures are loaded, so editing a podcast with 3 pictures and
        // deleting one leaves 2, which differs from 3 and counts as a change on back press.
        photoCount = photoAdapter.getCount();
        if (BaseApp.isJuniorApp()) {
            contentEdit.setHint(R.string.moments_create_hint_junior);
        }
    }

    @Override
    public void onBackPressed() {
        // If any alert dialog was open, this back press only closes it and goes no further.
        if (AlertDialogUtil.dismissAll(this)) {
            return;
        }

        // Unsaved text or changed photos trigger a confirm dialog; choosing yes calls finish
        // directly instead of super.onBackPressed.
        if (edited || hasPendingPhotos()) {
            AlertDialogUtil.showConfirm(getString(R.string.prompt),
                    getString(R.string.target_discard_tip), this, isYes -> {
                        if (isYes) {
                            MomentCreateActivity.this.finish();
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when a local picture has not been uploaded yet or the count differs from the
     * baseline. Swapping one uploaded picture for another keeps the same count and returns false.
     */
    private boolean hasPendingPhotos() {
        for (CoursePicture photo : photoAdapter.getItems()) {
            if (photo.isLocal()) {
                if (!photo.isUploaded()) {
                    return true;
                }
            }
        }

        if (photoCount != photoAdapter.getCount()) {
            return true;
        }

        return false;
    }

    @Override
    public void onEventMainThread(@NonNull EventMessage msg) {
        super.onEventMainThread(msg);
        if (msg.getType() == PictureEventType.kInnerPhotoSelected) {
            // only accept photos picked for this page instance
            if (ActivityContext.Companion.getContextId() == createTime) {
                // Non-list data and non-String entries are dropped. An empty path list is still
                // converted and passed to setItems, which replaces the current items rather than
                // appending to them.
                Object data = msg.getData();
                ArrayList<String> photoPaths = new ArrayList<>();
                if (data instanceof ArrayList) {
                    for (Object object : (ArrayList) data) {
                        if (object instanceof String) {
                            photoPaths.add((String) object);
                        }
                    }
                }
                PictureService pictureService = (PictureService) ARouter.getInstance().build("/talk/service/picture").navigation();
                photoAdapter.setItems(pictureService.convertToPictures(photoPaths));
            }
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Publishing needs non-empty text and a non-empty photo list; if either is missing, only
        // the toast appears.
        if (!TextUtils.isEmpty(contentEdit.getText()) && !photoAdapter.getItems().isEmpty()) {
            AndroidPlatformUtil.hideKeyboard(this);
            uploadPhotosAndPublish();
        } else {
            ToastUtil.show(R.string.moments_create_error_hint_junior);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another page may have overwritten the shared context id while this one was in the
        // background, so it is set back on every resume.
        ActivityContext.Companion.setContextId(createTime);
    }

    private void uploadPhotosAndPublish() {
        LoadingDialogUtil.show(this);
        PictureService pictureService = (PictureService) ARouter.getInstance().build("/talk/service/picture").navigation();
        // If the activity was destroyed during the upload, the result is dropped and publish never
        // runs.
        pictureService.uploadPictures(this, photoAdapter.getItems(), podcast, resources -> {
            if (isDestroy()) {
                return null;
            }
            publish(resources);
            return null;
        });
    }

    private void publish(JSONArray resources) {
        // A null podcast means a new post. The junior app sends the coin flag as 1, and every
        // other app sends 0.
        if (null == podcast) {
            int is_coin_podcast = 0;
            if (BaseApp.isJuniorApp()) {
                is_coin_podcast = 1;
            }
            LoadingDialogUtil.show(this);
            PodcastApi.createMoment(this, null, contentEdit.getText().toString(), null, 0, resources,
                    null, null, is_coin_podcast, result -> {
                        LoadingDialogUtil.dismiss(MomentCreateActivity.this);
                        if (result.response.success) {
                            finishWithResult(result.response.data);
                        } else {
                            ToastUtil.show(result.response.getMessage());
                        }
                    });
        } else {
            // Editing keeps the existing id and sends empty strings in the fields where the create
            // call passes null.
            LoadingDialogUtil.show(this, true);
            PodcastApi.updateMoment(this, podcast.getId(), "", contentEdit.getText().toString(), "", 0, resources,
                    "", "", obj -> {
                        LoadingDialogUtil.dismiss(MomentCreateActivity.this);
                        if (obj.response.success) {
                            finishWithResult(obj.response.data);
                        } else {
                            ToastUtil.show(obj.response.getMessage());
                        }
                    });
        }
    }

    /**
     * Expects data shaped like {ent:{info:{...}}, ext:{users:[{...}]}}, and the first user becomes
     * the podcast's author. If any of these keys is missing, one of the chained lookups returns
     * null and the next call on it throws.
     */
    private void finishWithResult(JSONObject data) {

        if (photoAdapter != null) {
            PictureService pictureService = (PictureService) ARouter.getInstance().build("/talk/service/picture").navigation();
            pictureService.releasePictures(photoAdapter.getItems());
        }

        // This local variable shadows the field; below, this.podcast still refers to the podcast
        // that came in through the intent.
        Podcast podcast = new Podcast().fromJson(data.optJSONObject("ent").optJSONObject("info"));
        MemberInfo memberInfo = new MemberInfo();
        memberInfo.fromJson(data.optJSONObject("ext").optJSONArray("users").optJSONObject(0));
        podcast.setMemberInfo(memberInfo);

        // New posts are added to the cache and, outside the junior app, open the share page. Edits
        // replace the cached entry through update.
        if (null == this.podcast) {
            if (!BaseApp.isJuniorApp()) {
                PodcastShareActivity.launch(this, podcast);
            }
            PodcastCache.getInstance().add(podcast);
        } else {
            PodcastCache.getInstance().update(podcast);
        }

        Intent intent = new Intent();
        // MomentsActivity.onActivityResult reads the result back under this same "live" key.
        intent.putExtra("live", podcast);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void registerListeners() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                edited = true;
            }
        });
    }

    /**
     * Pass null to create a post or a Podcast to edit it; the caller receives the result with the
     * given requestCode.
     */
    public static void launch(Activity activity, Podcast podcast, int requestCode) {
        Intent intent = new Intent(activity, MomentCreateActivity.class);
        intent.putExtra("podcast", podcast);
        activity.startActivityForResult(intent, requestCode);
    }

}
