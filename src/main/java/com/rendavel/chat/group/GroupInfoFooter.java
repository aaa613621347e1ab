/*
 * Builds and drives the footer of a group-info screen: the constructor inflates the layout, looks
 * up its views and wires clicks by ownership, and updateGroupInfo later fills the views from a
 * Group. Clicks route through onClick to the edit screens, the member list, announcements, the
 * picture picker, or the mute and pin switches; quitting goes through a confirmation dialog, then
 * removes the local chat entry and finishes the activity. An avatar change runs picker result, an
 * optional 1:1 crop into clippedCoverFile, an upload of that file, then a second request binding
 * the uploaded URIs to the group. The hosting activity must forward its results to
 * handleActivityResult for that chain to go on.
 */
package com.rendavel.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.base.Group;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.group.GroupChatInfo;
import cn.weldalor.im.chat.group.GroupManager;

import com.rendavel.chat.R;
import com.rendavel.chat.operation.GroupOperation;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.widgets.TextInputView;
import com.obvalia.utils.dialog.SDAlertDlg;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import kotlin.Unit;

/**
 * Owns the footer view tree and is the click listener for the rows registered in setupViews; the
 * group reference is replaced on each updateGroupInfo call, so later callbacks read whichever
 * group was set last.
 */
public class GroupInfoFooter implements View.OnClickListener {
    private final Activity activity;
    private Group group;
    private final View rootView;
    private ViewModuleShare shareModule;

    private TextInputView inputView;

    private LinearLayout nameLayout;
    private TextView signView;
    private TextView nameView;
    private ImageView nameArrow;
    private ImageView signArrow;

    private LinearLayout avatarLayout;
    private ImageView avatarArrow;
    private ImageView avatarView;

    private LinearLayout signLayout;

    private Button quitButton;

    private RadioButton stickyButton;
    private RadioButton doNotDisturbButton;

    private TextView memberCountView;
    private LinearLayout announcementLayout;
    private View divider;

    /**
     * One fixed cache file shared by the crop step and the direct-copy path; each new pick
     * overwrites it, and uploadAvatar always sends this file.
     */
    private final File clippedCoverFile;

    /**
     * Set by a successful mute or pin switch so that the next updateGroupInfo refreshes only that
     * one button and returns early; both start false, so the first update fills every view.
     */
    private boolean muteUpdating = false;
    private boolean topUpdating = false;


    GroupInfoFooter(Activity activity, Group group) {
        this.activity = activity;
        // The cache root is joined to the file name with no separator added.
        clippedCoverFile = new File(AppStoragePaths.publicCacheRootDir() + "group_cover.clipped");
        // Inflated without a parent, so the caller attaches getRootView() to its own container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.group_info_footer, null);
        rootView.setTag(this);
        this.group = group;
        // findViews must run before setupViews, which reads the looked-up views and the group's
        // ownership to set arrows, texts and listeners.
        findViews();
        setupViews();
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The owner-only rows (name, sign, avatar) reach here only when setupViews registered
        // them, so non-owners never open those edit screens or the picker.
        int id = v.getId();
        if (R.id.group_name_layout == id) {
            GroupModifyNameActivity.start(activity, group.getDialogId(), group.getName());
        } else if (R.id.group_sign_layout == id) {
            GroupModifySignActivity.start(activity, group.getDialogId(), group.getSign());
        } else if (R.id.top_button == id) {
            switchTop();
        } else if (R.id.quiet_button == id) {
            switchDoNotDisturb();
        } else if (R.id.avatar_layout == id) {
            // Request code 1000 brings the picker result back through handleActivityResult; one
            // picture, with no confirm step.
            LocalPictureSelectUtils.INSTANCE.startSelectPicture(activity, new LocalPictureSelectUtils.Builder().setRequestCode(1000).setNeedConfirmSelect(false).setSelectCount(1));
        } else if (R.id.member_count_text == id) {
            GroupMemberActivity.launch(activity, group);
        } else if (R.id.announcement_layout == id){
            // The announcement list screen is opened by route path, with the dialog id as its only
            // parameter.
            Param param = new Param();
            param.put("dialogId", group.getDialogId());
            RouterConstants.INSTANCE.openUrl(activity,"/message/activity/group/announcement/list",param);
        }
    }

    // 1000: picture picked, 1001: picture cropped into clippedCoverFile
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and non-OK results are ignored, so cancelling the picker or the
        // cropper leaves the avatar unchanged.
        if (1000 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The selection callback returns Unit because the picker API takes a Kotlin
                // function.
                LocalPictureSelectUtils.INSTANCE.getSelectResults(data, (uriList, fileList) -> {
                    return GroupInfoFooter.this.onPhotoSelected(uriList, fileList);
                });
            }
        } else if (1001 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The cropper has already written its output into clippedCoverFile, so only the
                // upload remains.
                uploadAvatar();
            }
        }
    }

    public void updateGroupInfo(Group group) {
        this.group = group;

        // after a switch only the switched button is refreshed
        if (muteUpdating) {
            muteUpdating = false;
            doNotDisturbButton.setChecked(group.isQuiet());
            return;
        }

        if (topUpdating) {
            topUpdating = false;
            // The pin switch shows checked when isFast() is false, so its state is the inverse of
            // that flag; the full refresh below and switchTop use the same inversion.
            stickyButton.setChecked(!group.isFast());
            return;
        }

        // Full refresh: the id field, name, sign, avatar, owner section, member-count text and
        // both switches are all rewritten from the new group.
        inputView.setText(group.getGid());

        nameView.setText(this.group.getName());
        signView.setText(this.group.getSign());

        ImageLoadUtil.INSTANCE.getInstance().displayImage(group.getAvatar(), avatarView);

        // Owners see the owner section and a different member-count string; both strings take the
        // member count as their format argument.
        if (this.group.isOwner()) {
            rootView.findViewById(R.id.owner_section).setVisibility(View.VISIBLE);
            memberCountView.setText(activity.getString(R.string.group_member_count_owner, group.getMemberCount()));
        } else {
            rootView.findViewById(R.id.owner_section).setVisibility(View.GONE);
            memberCountView.setText(activity.getString(R.string.group_member_count, group.getMemberCount()));
        }

        doNotDisturbButton.setChecked(group.isQuiet());
        stickyButton.setChecked(!this.group.isFast());
    }

    public void loadAvatar() {
        // Asks for a 200x200 bitmap of the current avatar; the share dialog opens from the load
        // callback only on success, so a failed load shows nothing.
        ImageLoadUtil.INSTANCE.getInstance().loadImage(group.getAvatar(), 200, 200, (isSuccess, bitmap, uri) -> shareGroup(isSuccess, bitmap, uri));
    }

    private void shareGroup(boolean isSuccess, Bitmap bitmap, String uri) {
        if (!isSuccess) {
            return;
        }

        // The share link is formatted from a base URL pattern, with the dialog id first and the
        // current account name second.
        shareModule.setShareInfo(activity.getString(R.string.group_share_title),
                ViewModuleShare.getGroupInviteText(AccountImpl.getImpl().getName(), group.getName()),
                String.format(RendaVelShareUrlSuffix.kGroupShareBaseUrl.value(), group.getDialogId(), AccountImpl.getImpl().getName()),
                bitmap, group.getAvatar(), false);
        // A group whose ctype is 11 shares with the check-in group message type, any other with
        // the plain group share type; the group's info JSON is the payload.
        shareModule.setRendaVelShareContent(
                new RendaVelShareContent(
                        group.getCtype() == 11 ? ChatMessageType.kShareCheckInGroup :
                                ChatMessageType.kShareGroup, group.toInfoJson().toString()));
        shareModule.showShareDialog(activity.getString(R.string.group_share_dialog_title), true);
    }

    private void switchDoNotDisturb() {
        // The analytics event fires only while the group is not quiet, that is when mute is being
        // turned on, and it is sent before the server call, whatever its outcome.
        if (!group.isQuiet()) {
            UMAnalyticsHelper.reportEvent(BaseApp.getApplication(), "s_chat_group_page", "消息免打扰开启");
        }
        GroupOperation.switchQuiet(activity, group, new GroupOperation.OnSwitchStatus() {
            @Override
            public void onSuccess() {
                // The flag is set before the local store changes, so that a later updateGroupInfo
                // call takes the short path; the stored value is the inverse of the state read
                // from group.
                muteUpdating = true;
                GroupManager.instance().setQuiet(group.getDialogId(), !group.isQuiet());
            }

            @Override
            public void onFailed(String message) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(message);
            }
        });
    }

    private void switchTop() {
        GroupOperation.switchTop(activity, group, new GroupOperation.OnSwitchStatus() {
            @Override
            public void onSuccess() {
                // As in switchDoNotDisturb, the pending refresh is marked first, then the flipped
                // isFast value is stored locally once the server has accepted the switch.
                topUpdating = true;
                GroupManager.instance().setTop(group.getDialogId(), !group.isFast());
            }

            @Override
            public void onFailed(String message) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(message);
            }
        });
    }

    /**
     * Only the first URI or file path is used; a URI wins over a path when both exist, and with
     * neither nothing happens.
     */
    private Unit onPhotoSelected(List<? extends Uri> uriList, List<? extends String> fileList) {
        Uri uri = null;
        if (uriList != null && !uriList.isEmpty()) {
            uri = uriList.get(0);
        }

        String path = null;
        if (fileList != null && !fileList.isEmpty()) {
            path = fileList.get(0);
        }

        // upload directly when the picture cannot be cropped
        if (uri != null) {
            // Crops to a 1:1 aspect into clippedCoverFile under request code 1001; a false return
            // means the crop screen was not started, so the picture is copied and uploaded
            // uncropped.
            if (!LocalPictureSelectUtils.INSTANCE.startPhotoCrop(activity, 1, 1, uri, clippedCoverFile, 1001)) {
                uploadPicked(uri);
            }
        } else if (!TextUtils.isEmpty(path)) {
            if (!LocalPictureSelectUtils.INSTANCE.startPhotoCrop(activity, 1, 1, new File(path), clippedCoverFile, 1001)) {
                // The path is turned into a file URI so that uploadPicked can open it through the
                // content resolver like any other source.
                uploadPicked(Uri.fromFile(new File(path)));
            }
        }
        return Unit.INSTANCE;
    }

    private void uploadPicked(Uri source) {
        // Copies the picked picture byte for byte into clippedCoverFile in 8 KB chunks;
        // try-with-resources closes both streams.
        try (InputStream in = activity.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(clippedCoverFile)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // On any read or write error the copy is dropped and nothing is uploaded, with no
            // message shown.
            return;
        }
        uploadAvatar();
    }

    private void uploadAvatar() {
        // The progress HUD stays up until the first upload answers; onAvatarUploaded dismisses it
        // on both branches.
        XCProgressHUD.show(activity);
        HttpTaskBuilder builder = new HttpTaskBuilder("/upload/avatar")
                .setHostType("upload")
                .addParam("busstype", "rendavel_avatar")
                .setListener(task -> onAvatarUploaded(task));
        // Sends clippedCoverFile as the form field named data, declared as JPEG.
        builder.addFile(new HttpEngine.UploadFile(clippedCoverFile, "data", "image/jpeg"));
        builder.execute();
    }

    private void onAvatarUploaded(HttpTask task) {
        if (task.result.success) {
            XCProgressHUD.dismiss(activity);
            // Second request: the upload response's tiny and origin objects each carry a uri; the
            // tiny one becomes the group avatar and the origin one the original avatar for this
            // dialog id.
            new HttpTaskBuilder("/im/group/avatar")
                    .addParam("dialogid", group.getDialogId())
                    .addParam("avatar", task.result.data.optJSONObject("tiny").optString("uri"))
                    .addParam("origavatar", task.result.data.optJSONObject("origin").optString("uri"))
                    .setListener(task1 -> onGroupAvatarUploaded(task1))
                    .execute();
        } else {
            XCProgressHUD.dismiss(activity);
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(task.result.getMessage());
        }
    }

    private void onGroupAvatarUploaded(HttpTask task) {
        if (task.result.success) {
            // On success the response is parsed into the current group object; the footer's views
            // are not touched here.
            group.parseDetailJson(task.result.data);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(task.result.getMessage());
        }
    }

    private void findViews() {
        // The share module is created along with the views, so loadAvatar can be called any time
        // after construction.
        shareModule = new ViewModuleShare(activity);
        inputView = rootView.findViewById(R.id.group_id_input);
        // Colours are resolved from resources here, while sizes are passed as dimension resource
        // ids.
        inputView.setTextColors(activity.getResources().getColor(R.color.text_input_text),
                activity.getResources().getColor(R.color.text_input_hint));
        inputView.setTextSizes(R.dimen.text_input_text_size, R.dimen.text_input_hint_size);
        nameLayout = rootView.findViewById(R.id.group_name_layout);
        signView = rootView.findViewById(R.id.group_sign_text);
        signLayout = rootView.findViewById(R.id.group_sign_layout);
        nameView = rootView.findViewById(R.id.name_text);
        quitButton = rootView.findViewById(R.id.quit_button);
        doNotDisturbButton = rootView.findViewById(R.id.quiet_button);
        stickyButton = rootView.findViewById(R.id.top_button);
        memberCountView = rootView.findViewById(R.id.member_count_text);
        signArrow = rootView.findViewById(R.id.sign_arrow);
        nameArrow = rootView.findViewById(R.id.name_arrow);
        avatarLayout = rootView.findViewById(R.id.avatar_layout);
        avatarArrow = rootView.findViewById(R.id.avatar_arrow);
        avatarView = rootView.findViewById(R.id.avatar_image);
        divider = rootView.findViewById(R.id.announcement_divider);
        announcementLayout = rootView.findViewById(R.id.announcement_layout);
    }

    private void showDissolveDialog() {
        // Used for non-owners: shows the member quit prompt and, on confirmation, leaves the group
        // through quitAsMember.
        SDAlertDlg.show(activity.getString(R.string.group_member_quit_prompt), activity, confirm -> onDissolveConfirmed(confirm));
    }

    private void onDissolveConfirmed(boolean confirm) {
        if (confirm) {
            GroupOperation.quitAsMember(activity, group, new GroupOperation.OnQuitGroup() {
                @Override
                public void onSuccess() {
                    // After the server accepts, the group is marked as not joined locally, the
                    // matching chat entry, looked up through a GroupChatInfo wrapper, is removed
                    // if one exists, and the screen closes.
                    GroupManager.instance().setJoined(group.getDialogId(), false);

                    ChatInfo chatInfo = ChatManager.instance().findChatInfo(new GroupChatInfo(group));
                    if (chatInfo != null) {
                        ChatManager.instance().deleteChatInfo(chatInfo);
                    }
                    activity.finish();
                }

                @Override
                public void onFailed(String message) {
                    RendavelToastUtils.INSTANCE.showLENGTH_SHORT(message);
                }
            });
        }
    }

    private void showQuitDialog() {
        // Used for owners: shows the owner quit prompt and confirms through quitAsOwner; its
        // success path does the same local cleanup as the member path.
        SDAlertDlg.show(activity.getString(R.string.group_owner_quit_prompt), activity, confirm -> onQuitConfirmed(confirm));
    }

    private void onQuitConfirmed(boolean confirm) {
        if (confirm) {
            GroupOperation.quitAsOwner(activity, group, new GroupOperation.OnQuitGroup() {
                @Override
                public void onSuccess() {
                    GroupManager.instance().setJoined(group.getDialogId(), false);

                    ChatInfo chatInfo = ChatManager.instance().findChatInfo(new GroupChatInfo(group));
                    if (chatInfo != null) {
                        ChatManager.instance().deleteChatInfo(chatInfo);
                    }
                    activity.finish();
                }

                @Override
                public void onFailed(String message) {
                    RendavelToastUtils.INSTANCE.showLENGTH_SHORT(message);
                }
            });
        }
    }

    private void setupViews() {
        // Only owners get the edit arrows and the click listeners on the name, sign and avatar
        // rows; for everyone else those rows stay inert.
        if (group.isOwner()) {
            signArrow.setVisibility(View.VISIBLE);
            nameArrow.setVisibility(View.VISIBLE);
            avatarArrow.setVisibility(View.VISIBLE);
            signLayout.setOnClickListener(this);
            nameLayout.setOnClickListener(this);
            avatarLayout.setOnClickListener(this);

            quitButton.setText(activity.getString(R.string.group_owner_quit));
        } else {
            quitButton.setText(activity.getString(R.string.group_member_quit));
        }

        doNotDisturbButton.setOnClickListener(this);
        stickyButton.setOnClickListener(this);
        memberCountView.setOnClickListener(this);
        // The quit button has its own listener instead of going through onClick, and it picks the
        // owner or member dialog by ownership at click time.
        quitButton.setOnClickListener(v -> onQuitClick(v));

        // The announcement row and its divider are shown for every user, owner or not.
        announcementLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        announcementLayout.setOnClickListener(this);
    }

    private void onQuitClick(View v) {
        if (group.isOwner()) {
            showQuitDialog();
        } else {
            showDissolveDialog();
        }
    }
}
