/*
 * Shows a picture message as a rounded thumbnail, with a marker when the message is in notes. A
 * tap opens a full-screen viewer with the original images of every picture message in the list,
 * starting at this one. Long presses reach the shared sheet from both the row and the picture
 * area, except in parent builds.
 */
package com.obvalia.live.common.roombase.message.controller;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.cydevex.ui.widget.XCEditSheet;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.picture.PictureMessageContent;
import cn.obvalia.picture.ShowBigPictureActivity;

import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.live.common.roombase.message.DirectBroadcastingChatMessageList;
import com.obvalia.livebroadcast.R;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;

public class PictureMessageItemController extends DirectBroadcastingMessageItemController {

    private ImageView thumbView;
    private ImageView noteIcon;

   PictureMessageItemController(Context context, View itemView, DirectBroadcastingChatMessageList.MessageItem chatMessage, long peerId,  ArrayList<Long> userIdList, BaseList messageList) {
        super(context, itemView, chatMessage, peerId, userIdList, messageList);
    }

    private void onPictureClick(View view) {
        UMAnalyticsHelper.reportEvent(context, "tab_live_room_message", "点击图片");
        // Collects the original URLs of picture messages in list order and finds this message's
        // place among them by serverMsgId. For [text, picture A, text, this picture] the list is
        // [A, this] and the position is 1. With a null list or no match the position stays 0; with
        // several matches the last one wins.
        ArrayList<String> pictures = new ArrayList<>();

        int position = 0;
        if (messageList != null) {
            for (int i = 0; i < messageList.itemCount(); i++) {

                if (((DirectBroadcastingChatMessageList.MessageItem) messageList.itemAt(i)).message.type() == ChatMessageType.kPicture) {
                    PictureMessageContent content = new PictureMessageContent().parse(
                            ((DirectBroadcastingChatMessageList.MessageItem) messageList.itemAt(i)).message.text());
                    pictures.add(content.originalUrl());
                    if (((DirectBroadcastingChatMessageList.MessageItem) messageList.itemAt(i)).message.serverMsgId() == message.serverMsgId()) {
                        position = pictures.size()-1;
                    }
                }
            }
        }

        ShowBigPictureActivity.Companion.open(context, pictures, position);
    }

    private void refreshPicture() {
        if (message.isMessageAlreadyInNotes()) {
            noteIcon.setVisibility(View.VISIBLE);
        } else {
            noteIcon.setVisibility(View.GONE);
        }

        PictureMessageContent messageContent = new PictureMessageContent().parse(message.text());
        // Clears the previous image first, so a reused row does not show another message's
        // thumbnail in its place. Corners are rounded by 4 dp converted to pixels.
        thumbView.setImageResource(0);
        ImageLoadUtil.INSTANCE.getInstance().displayRoundedBitmap(
                messageContent.thumbnailUrl(), thumbView, AndroidPlatformUtil.dpToPx(4, context));
        bodyLayout.setOnClickListener(this::onPictureClick);
    }

    @Override
    protected void refreshContent() {
        bodyLayout.setVisibility(View.VISIBLE);
        refreshPicture();
    }

    @Override
    protected void addMenuItems(ArrayList<XCEditSheet.Item> items) {
    }

    @Override
    protected void initViews() {
        super.initViews();
        thumbView = itemView.findViewById(R.id.e0);
        noteIcon = itemView.findViewById(R.id.G);
    }

    @Override
    protected boolean isLongClickEnabled() {
        // Long presses are off in parent builds and on elsewhere.
        return !BaseApp.isParentBuild();
    }

    @Override
    protected void onMenuItemSelected(int menuId) {
        // Id 4 redraws the picture, which also rereads the notes state.
        if (4 == menuId) {
            refreshPicture();
        }
    }

    @Override
    protected void bindLongClick() {
        super.bindLongClick();
        // The picture area gets its own long-press listener, so a press on it opens the same sheet
        // as the row.
        bodyLayout.setOnLongClickListener(this);
    }
}
