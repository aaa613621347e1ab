/*
 * Builds a new chat group from a title, a summary, a group type and one avatar photo, then opens
 * the new group's chat. Photos come in through an activity result or a picture-selected event, and
 * both paths go through addPhotos. addPhotos records each photo in templatePhotos so its template
 * file can be deleted when the edit is discarded, a delete is made in the grid, or the screen
 * really finishes. On submit, the photos are uploaded first, and only the first upload result is
 * passed on as the avatar to the create-group request.
 */
package com.rendavel.chat.group;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.base.Group;
import cn.obvalia.picture.operation.AllPhotosUploadedListener;
import cn.obvalia.picture.operation.UploadBuilder;
import cn.obvalia.picture.utils.InnerPhotoThumbnailEditAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.chat.R;
import com.rendavel.chat.databinding.ActivityGroupCreateBinding;
import com.rendavel.chat.operation.GroupOperation;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.picture.EventTypePicture;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.PictureService;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.dialog.SDAlertDlg;

import java.util.ArrayList;

import kotlin.Unit;

import org.json.JSONArray;

public class GroupCreateActivity extends BaseBindingActivity<RendaVelViewModel, ActivityGroupCreateBinding> {

    /**
     * Either "simple" or "check_in", and only set by the two checkboxes; any value other than
     * "simple" makes createGroup send chat type 11 and counts as unsaved content on back.
     */
    private String groupType = "simple";
    private InnerPhotoThumbnailEditAdapter thumbnailAdapter;
    /**
     * Bundle from onCreate, kept so initData can restore photos, templates and type; it stays null
     * on a fresh start.
     */
    private Bundle savedState;

    /** Template photos added on this screen; deleted when the edit is discarded or the screen closes. */
    private final ArrayList<InnerPhoto> templatePhotos = new ArrayList<>();

    public static void open(Context context) {
        context.startActivity(new Intent(context, GroupCreateActivity.class));
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_create;
    }

    @Override
    protected boolean initData() {
        // Stays null on a fresh start, so the adapter starts empty unless a saved list was
        // restored.
        ArrayList<InnerPhoto> initialPhotos = null;
        if (savedState != null) {
            initialPhotos = (ArrayList<InnerPhoto>) savedState.getSerializable("selected_photos");
            ArrayList<InnerPhoto> savedTemplates =
                (ArrayList<InnerPhoto>) savedState.getSerializable("template_photos");
            // Restored templates are added, not assigned, because the final list is never
            // replaced.
            if (savedTemplates != null) {
                templatePhotos.addAll(savedTemplates);
            }
            // Falls back to "simple" when the saved bundle has no type.
            groupType = savedState.getString("current_type", "simple");
        }

        thumbnailAdapter = new InnerPhotoThumbnailEditAdapter(this, initialPhotos, 1);
        return true;
    }

    @Override
    protected void initViews() {
        mBindingView.contentContainer.getRootView().setBackgroundColor(getResources().getColor(R.color.page_bg));

        int gap = AndroidPlatformUtil.dpToPx(2, this);
        mBindingView.gvPhotos.setNumColumns(2);
        mBindingView.gvPhotos.setHorizontalSpacing(gap);
        mBindingView.gvPhotos.setVerticalSpacing(gap);
        mBindingView.gvPhotos.setAdapter(thumbnailAdapter);

        // In lite mode the type picker is hidden, so groupType keeps its default or restored value
        // and cannot be changed.
        if (BaseApp.isLiteMode()) {
            mBindingView.vgGroupType.setVisibility(View.GONE);
        } else {
            mBindingView.vgGroupType.setVisibility(View.VISIBLE);
            boolean isSimple = "simple".equals(groupType);
            mBindingView.cbSimpleGroup.setChecked(isSimple);
            mBindingView.cbCheckInGroup.setChecked(!isSimple);
        }

        thumbnailAdapter.setOnItemClickListener(new InnerPhotoThumbnailEditAdapter.OnItemClick() {
            @Override
            public void onClickAdd() {
            }

            @Override
            public void onItemDelete() {
                // Any delete in the grid deletes every tracked template file and empties
                // templatePhotos, not just the removed photo's.
                clearTemplates();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless they are OK, carry this request code and run on API 33 or
        // later; otherwise nothing is added.
        if (resultCode == RESULT_OK && requestCode == 123123) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PictureService pictureService = (PictureService)
                        ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
                LocalPictureSelectUtils.INSTANCE.getSelectResultsPaths(this, data, paths -> {
                    addPhotos(pictureService.createLocalInnerPhotos(new ArrayList<>(paths)));
                    // The callback is a Kotlin function type, so the lambda must return Unit.
                    return Unit.INSTANCE;
                });
            }
        }
    }

    @Override
    protected boolean onBackNavigationRequested() {
        // An open dialog consumes the back press first, so back closes that dialog rather than the
        // screen.
        if (SDAlertDlg.handleBackPressed(this)) {
            return true;
        }
        // Unsaved content is any typed title or content, any added photo, or a non-default type;
        // with none, the method returns false and the screen closes without asking.
        boolean hasContent =
                !TextUtils.isEmpty(mBindingView.etContent.getText()) ||
                !TextUtils.isEmpty(mBindingView.etTitle.getText()) ||
                !templatePhotos.isEmpty() ||
                !"simple".equals(groupType);

        if (hasContent) {
            SDAlertDlg.showDlgWithTitle(getString(R.string.prompt),
                    AndroidPlatformUtil.isChinese()
                            ? "确定放弃创建群?"
                            : "Discard your edit?",
                    this,
                    confirmed -> {
                        // Cancelling leaves everything in place; only a confirm deletes the
                        // template files and closes the screen.
                        if (confirmed) {
                            clearTemplates();
                            finish();
                        }
                    });
            // Returning true while the dialog shows stops the back press from closing the screen
            // before the user answers.
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved before super.onCreate so that any hook the base class calls from there already
        // sees the restored bundle.
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Rotation and other configuration changes keep the templates, because onSaveInstanceState
        // stored them for the next instance; only a real finish deletes them.
        if (isFinishing() && !isChangingConfigurations()) {
            clearTemplates();
        }
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(@NonNull Event event) {
        super.onEventMainThread(event);
        if (event.getType() == EventTypePicture.kInnerPhotoSelected) {
            // Second way photos arrive: the event data is a raw list that the picture service
            // turns into InnerPhotos.
            addPhotos(((PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation())
                    .createLocalInnerPhotos((ArrayList) event.getData()));
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        super.onNavBarRightViewClick();

        // The checks run in the order title, content, avatar, and each failure shows one toast and
        // returns. Blank text counts as empty because it is trimmed first.
        if (TextUtils.isEmpty(mBindingView.etTitle.getText().toString().trim())) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(
                    AndroidPlatformUtil.isChinese() ? "请添加标题" : "Please add subject");
            return;
        }

        if (TextUtils.isEmpty(mBindingView.etContent.getText().toString().trim())) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(
                    AndroidPlatformUtil.isChinese() ? "请添加内容" : "Please add context");
            return;
        }

        if (!thumbnailAdapter.getItems().isEmpty()) {
            // The HUD stays up through the upload and the create request. It is dismissed either
            // in allPhotosUploadFailed or in onCreateGroupResult.
            XCProgressHUD.show(this);
            new UploadBuilder(this).setInnerPhotos(thumbnailAdapter.getItems()).setAllPhotosUploadedListener(
                    new AllPhotosUploadedListener() {
                        @Override
                        public void allPhotosUploadFailed(String errorMsg) {
                            XCProgressHUD.dismiss(GroupCreateActivity.this);
                            RendavelToastUtils.INSTANCE.showLENGTH_LONG(errorMsg);
                        }

                        @Override
                        public void allPhotosUploaded(JSONArray jsonArray) {
                            // Only the first uploaded photo's JSON is used, and it becomes the
                            // group avatar.
                            createGroup(new InnerPhoto().parseJson(jsonArray.optJSONObject(0)));
                        }
                    }
            ).build();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(
                    AndroidPlatformUtil.isChinese() ? "请添加头像" : "Please add icon");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists are copied into new ArrayLists so the bundle holds serializable snapshots
        // rather than the live lists.
        outState.putSerializable("selected_photos", new ArrayList<>(thumbnailAdapter.getItems()));
        outState.putSerializable("template_photos", new ArrayList<>(templatePhotos));
        outState.putString("current_type", groupType);
    }

    @Override
    protected void registerListeners() {
        mBindingView.tvKnowCheckInGroup.setOnClickListener(v -> {
            ARouter.getInstance().build("/webview/web/webview").withString("url",
                    RendaVelAppUrlSuffix.kKnowCheckInGroup.value()).navigation();
        });

        // Checking one box unchecks the other, so at most one stays checked. Unchecking a box
        // leaves groupType as it was.
        mBindingView.cbSimpleGroup.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mBindingView.cbCheckInGroup.setChecked(false);
                groupType = "simple";
            }
        });

        mBindingView.cbCheckInGroup.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mBindingView.cbSimpleGroup.setChecked(false);
                groupType = "check_in";
            }
        });
    }

    private void addPhotos(ArrayList<InnerPhoto> photos) {
        // Null or empty input is ignored. Otherwise each photo is both tracked for deletion and
        // shown in the grid.
        if (photos != null && !photos.isEmpty()) {
            templatePhotos.addAll(photos);
            thumbnailAdapter.addItems(photos);
        }
    }

    private void clearTemplates() {
        if (templatePhotos.isEmpty()) {
            return;
        }
        PictureService service = (PictureService)
                ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
        // If the service cannot be resolved, no files are deleted but the list is still cleared
        // below.
        if (service != null) {
            // A copy is passed so that the clear below cannot affect the list the service
            // receives.
            service.deleteTemplateFiles(new ArrayList<>(templatePhotos));
        }
        templatePhotos.clear();
    }

    private void createGroup(InnerPhoto avatar) {
        String name = (mBindingView.etTitle.getText().toString().trim());
        String summary = (mBindingView.etContent.getText().toString().trim());
        // "simple" maps to chat type 2 and any other type to 11.
        int chatType = "simple".equals(groupType) ? 2 : 11;
        GroupOperation.createGroup(this, name, summary, chatType, avatar, this::onCreateGroupResult);
    }

    private void onCreateGroupResult(HttpTask httpTask) {
        // Dismissed before the result is checked, so the HUD closes on both success and failure.
        XCProgressHUD.dismiss(this);
        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            // Once the group exists, its uploaded avatar no longer needs the local template files.
            clearTemplates();
            UMAnalyticsHelper.onEvent(this, "message_tab", "创建群成功");
            ProfileService profileService = (ProfileService) ARouter.getInstance().build("/app_common/service/profile")
                    .navigation();
            if (null != profileService) {
                // The profile is requested again after a successful create, when the service is
                // available.
                profileService.getAccountProfile().requestProfile();
            }
            // The dialog id from the response fills the ":dialog_id" placeholder of the chat
            // route. This screen then finishes, so back from the chat skips it.
            Group group = new Group().parseDetailJson(httpTask.result.data);
            Param param = new Param();
            param.put("dialog_id", group.getDialogId());
            RouterConstants.INSTANCE.openUrl(this, "/im/chat/group/:dialog_id", param);
            finish();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.errMsg());
        }
    }
}
