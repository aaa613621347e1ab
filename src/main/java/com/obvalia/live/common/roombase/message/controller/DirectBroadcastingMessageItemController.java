/*
 * Binds one row view of a live-room chat list to a ChatMessage and handles taps on it. create
 * picks a picture or a text subclass from the message type. The constructor finds the shared
 * views, lets the subclass find its own, attaches listeners and builds the spin animation, and
 * only then binds. bind fills the sender name and badge, hides both body layouts so the subclass's
 * refreshContent can reveal its own, and then sets the send-status icon. Name taps lead to a
 * profile or a member sheet, and long presses show a sheet whose items the subclass supplies.
 */
package com.obvalia.live.common.roombase.message.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.widget.XCEditSheet;
import cn.weldalor.im.chat.Chat;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.data.Status;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.live.common.roombase.message.DirectBroadcastingChatMessageList;
import com.obvalia.live.common.roombase.message.operation.DirectBroadcastingOperation;
import com.obvalia.livebroadcast.R;
import com.obvalia.log.Param;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.dialog.SDAlertDlg;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DirectBroadcastingMessageItemController implements View.OnLongClickListener {
    protected Context context;
    private RotateAnimation spinAnimation;

    public TextView nameView;
    private ImageView badgeView;
    protected FrameLayout bodyLayout;
    LinearLayout contentLayout;
    protected ImageView statusIcon;

    /**
     * Ids that get the second badge; when the current account is among them, name taps open the
     * member sheet. A null list counts as empty.
     */
    private final ArrayList<Long> userIdList;
    protected View itemView;
    /**
     * Sender id that earns the first badge; if it equals the current account, name taps open the
     * member sheet.
     */
    protected long peerId;
    protected ChatMessage message;
    protected BaseList messageList;

    private void updateStatusIcon() {
        // A reused row may still show the spinning or failed icon of an earlier message, so the
        // icon is reset before the status is read; INVISIBLE keeps its space in the layout.
        statusIcon.setVisibility(View.INVISIBLE);
        statusIcon.clearAnimation();
        // Only SENDING (spinning icon) and FAILED (static icon, which the click handler turns into
        // a resend prompt) show anything; other states leave the icon hidden.
        switch (message.status()) {
            case SENDING:
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.mipmap.h);
                statusIcon.startAnimation(spinAnimation);
                break;
            case FAILED:
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.mipmap.i);
                break;
            default:
                break;
        }
    }

    private void initSpinAnimation() {
        // One full turn about the view's centre every 1000 ms, linear and repeating without end
        // until clearAnimation in updateStatusIcon stops it.
        this.spinAnimation = new RotateAnimation(
                0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.spinAnimation.setInterpolator(new LinearInterpolator());
        this.spinAnimation.setDuration(1000);
        this.spinAnimation.setRepeatCount(Animation.INFINITE);
    }

    private void hideLayouts() {
        bodyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    public static DirectBroadcastingMessageItemController create(Context context, View itemView,
                                                                long peerId, DirectBroadcastingChatMessageList.MessageItem chatMessage,
                                                                ArrayList<Long> userIdList,
                                                                BaseList messageList) {
        // Picture messages get a picture controller; every other type, alerts included, falls
        // through to the text controller.
        if (chatMessage.message.type() == ChatMessageType.kPicture) {
            return new PictureMessageItemController(context, itemView, chatMessage, peerId, userIdList, messageList);
        }
        // 文字消息
        return new TextMessageItemController(context, itemView, chatMessage, peerId, userIdList, messageList);
    }

    DirectBroadcastingMessageItemController(Context context, View itemView, DirectBroadcastingChatMessageList.MessageItem chatMessage,
                                            long peerId, ArrayList<Long> userIdList,
                                            BaseList messageList) {
        this.context = context;
        this.message = chatMessage.message;
        this.itemView = itemView;
        this.peerId = peerId;
        this.userIdList = userIdList;
        this.messageList = messageList;
        // The order matters: shared views must exist before the subclass's initViews and the
        // listeners use them, and the animation must be built before bind, whose updateStatusIcon
        // starts it. Subclass fields set in initViews must carry no initializers, since those run
        // after this constructor returns and would overwrite them.
        findBaseViews();
        initViews();
        bindListeners();
        initSpinAnimation();
        bind(message);
    }

    private void findBaseViews() {
        nameView = itemView.findViewById(R.id.J0);
        badgeView = itemView.findViewById(R.id.U);
        FrameLayout frameLayout = itemView.findViewById(R.id.r1);
        bodyLayout = itemView.findViewById(R.id.t1);
        contentLayout = itemView.findViewById(R.id.B1);
        statusIcon = itemView.findViewById(R.id.T);
    }

    private boolean containsUserId(long userId) {
        // contains boxes the long, and Long.equals compares values, so a listed 42L matches an id
        // of 42.
        return userIdList != null && userIdList.contains(userId);

    }

    private boolean isSenderInList(ChatMessage chatMessage) {
        // For own messages the current account id stands for the sender; otherwise the id comes
        // from peerInfo.
        long senderId = chatMessage.isMeSend() ? AccountImpl.getImpl().getUid() : chatMessage.peerInfo().id();
        return containsUserId(senderId);
    }

    private void onOperationResult(HttpTask httpTask) {
        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(context.getString(R.string.M));
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.errorMessage());
        }
    }

    private void onMenuItemClick(int menuId) {
        // Ids match the items built in onNameClick: 0 opens the sender's profile, and 1 calls
        // removeMember with this chat's id and the sender's id, reporting the outcome through
        // onOperationResult as a toast.
        if (0 == menuId) {
            UMAnalyticsHelper.reportEvent(context, "tab_live_cast_anchor", "点击查看用户详情");
            openUserProfile(message.peerInfo());
        } else if (1 == menuId) {
            UMAnalyticsHelper.reportEvent(context, "tab_live_cast_anchor", "移出直播间（实际移出才算）");
            DirectBroadcastingOperation.removeMember((Activity) context, message.chatId(), message.peerInfo().id(),
                    this::onOperationResult);
        }
    }

    private void onNameClick(View view) {
        // Alert messages carry JSON text, and their name reacts only when that JSON sets detail to
        // true. If the text fails to parse, this check is skipped and the tap goes on as usual.
        if (message.type() == ChatMessageType.kLiveCastAlert) {
            try {
                JSONObject jsonObject = new JSONObject(message.text());
                if (!jsonObject.optBoolean("detail", false)) {
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        UMAnalyticsHelper.reportEvent(context, "tab_live_cast_anchor", "点击用户昵称");
        // Viewers who are the peer or in the user list get a sheet with profile (0) and remove
        // (1), but only for others' messages; a tap on their own name does nothing. Other viewers
        // go straight to the profile of another sender.
        if (peerId == AccountImpl.getImpl().getUid() || containsUserId(AccountImpl.getImpl().getUid())) {
            ArrayList<XCEditSheet.Item> items = new ArrayList<>();

            String profile = context.getString(R.string.v0);
            String removeUser = context.getString(R.string.L);

            if (!message.isMeSend()) {
                items.add(new XCEditSheet.Item(0, profile));
                items.add(new XCEditSheet.Item(1, removeUser));
                XCEditSheet.show((Activity) context, null, items,
                        this::onMenuItemClick);
            }
        } else if (!message.isMeSend()) {
            UMAnalyticsHelper.reportEvent(context, "tab_live_cast_anchor", "点击查看用户详情");
            openUserProfile(message.peerInfo());
        }
    }

    private void onResendConfirmed(boolean ok) {
        // Resends only after the dialog is confirmed, and only if a chat holding this message is
        // found; otherwise nothing happens.
        if (ok) {
            Chat chat = ChatManager.instance().findChat(message);
            if (chat != null) {
                chat.resendMessage(message);
            }
        }
    }

    private void onStatusIconClick(View view) {
        if (Status.FAILED == message.status()) {
            SDAlertDlg.show(context.getString(R.string.p0), (Activity) context,
                    this::onResendConfirmed);
        }
    }

    private void bindListeners() {
        bindStatusClick();
        bindNameClick();
        bindLongClick();
    }

    private void bindNameClick() {
        nameView.setOnClickListener(this::onNameClick);
    }

    private void bindStatusClick() {
        statusIcon.setOnClickListener(this::onStatusIconClick);
    }

    private void openUserProfile(MemberInfo memberInfo) {
        Param param = new Param();
        param.put("id", message.peerInfo().id());
        // Type is 2 when the peer holds role 2 and 1 otherwise; it and the peer id go with the
        // route pattern as params.
        param.put("type", message.peerInfo().hasRole(2) ? 2 :  1);
        RouterConstants.INSTANCE.openUrl((Activity) context, "/user/:type/:id", param);
    }

    protected abstract void refreshContent();

    protected void addMenuItems(ArrayList<XCEditSheet.Item> items) {
    }

    protected void initViews() {
        nameView.setShadowLayer(1.0f, 0.0f, 2.0f,
                context.getResources().getColor(R.color.b));
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long press unconsumed; subclasses turn it on by overriding
        // isLongClickEnabled.
        if (!isLongClickEnabled()) {
            return false;
        }
        ArrayList<XCEditSheet.Item> items = new ArrayList<>();
        addMenuItems(items);
        // Picks go to onMenuItemSelected, a separate dispatch from onMenuItemClick, so item ids
        // here need not agree with the name sheet's 0 and 1.
        XCEditSheet.show((Activity) context, null, items,
                this::onMenuItemSelected);
        return true;
    }

    protected boolean isLongClickEnabled() {
        return false;
    }

    protected void onMenuItemSelected(int menuId) {
    }

    public void bind(ChatMessage chatMessage) {
        // Replaces the message. An alert whose JSON fails to parse leaves the name view as it was.
        this.message = chatMessage;
        if (message.type() == ChatMessageType.kLiveCastAlert) {
            try {
                JSONObject jsonObject = new JSONObject(message.text());
                String name = jsonObject.optString("name");
                // An alert without a name falls back to the same name that a plain message from
                // that side would show.
                if (TextUtils.isEmpty(name)) {
                    if (message.isMeSend()) {
                        name = AccountImpl.getImpl().getName();
                    } else {
                        name = message.peerInfo().displayName();
                    }
                }
                nameView.setText(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (message.isMeSend()) {
            nameView.setText(AccountImpl.getImpl().getName());
        } else {
            nameView.setText(message.peerInfo().displayName());
        }

        // The first badge goes to a sender who is the peer. For example, with peerId 100 that
        // means a message sent by account 100, or one received from peerInfo id 100. Otherwise a
        // sender in userIdList gets the second badge, and anyone else gets none.
        if ((message.isMeSend() && peerId == AccountImpl.getImpl().getUid()) ||
                (!message.isMeSend() && message.peerInfo().id() == peerId)) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setImageResource(R.mipmap.d);
        } else if (isSenderInList(message)) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setImageResource(R.drawable.n);
        } else {
            badgeView.setVisibility(View.GONE);
        }

        hideLayouts();
        refreshContent();
        updateStatusIcon();
    }

    protected void bindLongClick() {
        itemView.setOnLongClickListener(this);
    }
}
