/*
 * Collects a title, a description, one picked photo and a group type, then creates the group. The
 * type selector is hidden for servicer accounts. Picked photos arrive as kInnerPhotoSelected
 * events and go into the photo adapter. A right nav-bar click checks the inputs, uploads the
 * photos and parses the first result into a CoursePicture, which createGroup sends. On success the
 * photo cache is deleted, the chat list refreshes and the new group's chat opens. Pressing back
 * asks for confirmation once the title or description holds text.
 */
package cn.obvalia.talk.module.message.group;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.picture.util.PictureUtil;
import cn.obvalia.picture.adapter.PhotoPickerAdapter;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.message.chat.ChatActivity;
import cn.obvalia.talk.module.message.api.GroupApi;
import cn.obvalia.talk.module.web.WebViewActivity;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.toast.ToastUtil;

import app.chat.im.model.Group;
import app.talk.core.R;
import app.talk.core.utils.stat.EventTracker;

import lib.common.http.DownloadCallback;
import lib.common.http.HttpEngine.HttpResponse;
import lib.common.model.CoursePicture;
import lib.common.service.base.web.WebUrlType;
import lib.common.service.base.picture.event.PictureEventType;

import java.util.ArrayList;

import org.json.JSONArray;

public class GroupCreateActivity extends BaseActivity {
    private View rootView;
    private View groupTypeView;
    private EditText titleEdit;
    private EditText descriptionEdit;
    private TextView checkInView;
    private RadioButton checkInRadio;
    private RadioButton simpleRadio;
    private GridView photoGrid;
    private PhotoPickerAdapter photoAdapter;

    /**
     * Either "simple" or "check_in". It stays "simple" when the selector is hidden.
     */
    private String groupType = "simple";

    public static void start(Context context) {
        Intent intent = new Intent(context, GroupCreateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_create;
    }

    @Override
    protected void getViews() {
        rootView = findViewById(R.id.rootView);
        groupTypeView = findViewById(R.id.vgGroupType);
        titleEdit = (EditText) findViewById(R.id.etTitle);
        descriptionEdit = (EditText) findViewById(R.id.etDescription);
        checkInView = (TextView) findViewById(R.id.tvCheckInGroup);
        photoGrid = (GridView) findViewById(R.id.gvPhotos);
        checkInRadio = (RadioButton) findViewById(R.id.rbTypeCheckInGroup);
        simpleRadio = (RadioButton) findViewById(R.id.rbTypeSimpleGroup);
    }

    @Override
    protected boolean initData() {
        photoAdapter = new PhotoPickerAdapter(this, null, 1);

        return true;
    }

    @Override
    protected void initViews() {
        // The background is set on the view hierarchy's root, which covers more than rootView
        // itself.
        rootView.getRootView().setBackgroundColor(getResources().getColor(R.color.bg_content));

        // Two columns, with 2dp of spacing between columns and between rows.
        int spacing = AndroidVersion.dp2px(2.0F, this);
        photoGrid.setNumColumns(2);
        photoGrid.setHorizontalSpacing(spacing);
        photoGrid.setVerticalSpacing(spacing);

        photoGrid.setAdapter(photoAdapter);

        // Servicer accounts see no type choice. Other accounts start with the simple type checked.
        if (BaseApp.isServicer()) {
            groupTypeView.setVisibility(View.GONE);
        } else {
            groupTypeView.setVisibility(View.VISIBLE);

            simpleRadio.setChecked(true);
            checkInRadio.setChecked(false);
        }
    }

    @Override
    protected void registerListeners() {
        checkInView.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoClick
            public void onClick(View v) {
                ClickTracker.track(v);
                WebViewActivity.open(GroupCreateActivity.this, WebUrlType.kKnowCheckInGroup.getUrl());
            }
        });

        // The two radios are kept exclusive by hand. Checking one unchecks the other and sets
        // groupType; an uncheck changes nothing.
        simpleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @AutoClick
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ClickTracker.track(buttonView);
                if (isChecked) {
                    checkInRadio.setChecked(false);

                    groupType = "simple";
                }
            }
        });
        checkInRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @AutoClick
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ClickTracker.track(buttonView);
                if (isChecked) {
                    simpleRadio.setChecked(false);

                    groupType = "check_in";
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a dialog is showing.
        if (AlertDialogUtil.isShowing(this)) {
            return;
        }

        // These checks do not trim, so a field holding only spaces still triggers the discard
        // prompt. The submit checks below do trim.
        if (TextUtils.isEmpty(descriptionEdit.getText()) && TextUtils.isEmpty(titleEdit.getText())) {
            super.onBackPressed();
        } else {
            AlertDialogUtil.showConfirm(getString(R.string.prompt), AndroidVersion.isChinese() ? "确定放弃创建群?" : "Discard your edit?", GroupCreateActivity.this,
                    new AlertDialogUtil.OnDialogClickListener() {
                @Override
                public void onAlertDlgClicked(boolean btnOK) {
                    // Only OK closes the page; cancel keeps the edits.
                    if (btnOK) {
                        GroupCreateActivity.this.finish();
                    }
                }
            });
        }
    }

    @Override
    public void onEventMainThread(@NonNull EventMessage event) {
        super.onEventMainThread(event);

        if (event.getType() == PictureEventType.kInnerPhotoSelected) {
            // The event data is cast to a raw ArrayList of the selected pictures.
            ArrayList picturesSelected = (ArrayList) event.getData();
            photoAdapter.addPhotos(PictureUtil.toPhotoList(picturesSelected));
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        super.onNavBarRightViewClick();

        // Checks run in the order title, description, photo. The first failure shows a toast and
        // stops the submit.
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            ToastUtil.show(AndroidVersion.isChinese() ? "请添加标题" : "Please add subject");
            return;
        }

        if (TextUtils.isEmpty(descriptionEdit.getText().toString().trim())) {
            ToastUtil.show(AndroidVersion.isChinese() ? "请添加内容" : "Please add context");
            return;
        }

        if (photoAdapter.getPhotos().size() > 0) {
            // The loading dialog is closed in createGroup's callback, once the create request
            // finishes.
            LoadingDialogUtil.show(GroupCreateActivity.this);
            PictureUtil.uploadPhotos(GroupCreateActivity.this, photoAdapter.getPhotos(), null, (JSONArray jsonArray) -> {
                // Only the first uploaded picture is used, even when several were uploaded.
                CoursePicture picture = new CoursePicture().parse(jsonArray.optJSONObject(0));

                createGroup(picture);
            });
        } else {
            ToastUtil.show(AndroidVersion.isChinese() ? "请添加头像" : "Please add icon");
        }
    }

    private void createGroup(CoursePicture picture) {
        // The type is sent as a code: "simple" maps to 2 and "check_in" maps to 11.
        GroupApi.createGroup(this, titleEdit.getText().toString().trim(), descriptionEdit.getText().toString().trim(), "simple".equals(groupType) ? 2 : 11, picture, new DownloadCallback.OnTaskFinishListener() {
            @Override
            public void onTaskFinish(DownloadCallback callback) {
                // The dialog is dismissed before the result is checked, so it closes on failure as
                // well as success.
                LoadingDialogUtil.dismiss();
                final HttpResponse response = callback.response;
                if (response.success) {
                    if (null != photoAdapter) {
                        PictureUtil.deleteCache(photoAdapter.getPhotos());
                    }

                    EventTracker.track(GroupCreateActivity.this, "message_tab", "创建群成功");

                    AppInstances.getChatListManager().refresh();

                    // The chat opens with a Group that carries only the id returned by the server.
                    ChatActivity.startWithGroup(GroupCreateActivity.this, new Group().setId(response.groupId));

                    GroupCreateActivity.this.finish();
                } else {
                    ToastUtil.show(response.getMessage());
                }
            }
        });
    }
}
