package com.rendavel.chat.message.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.comment.NoticeChatInfo;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.data.ChatType;
import cn.weldalor.im.chat.group.GroupManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.chat.R;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.span.SpanUtils;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.widgets.RedPointNumberView;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.Util;

import java.util.ArrayList;

/**
 * 聊天信息 ItemView
 *
 */
public class ChatInfoItemHolder {
    private ChatInfo chatInfo;
    private final Context context;
    private ImageView avatarView;
    private ImageView vipIcon;
    private RedPointNumberView unreadBadge;
    private TextView nameView;
    private TextView contentView;
    private TextView timeView;
    private ImageView muteIcon;
    private RelativeLayout itemLayout;

    private final View itemView;

    public ChatInfoItemHolder(Context context) {
        this.context = context;
        itemView = LayoutInflater.from(context).inflate(R.layout.K, null);
        itemView.setTag(this);
        initViews();
        setClickListeners();
    }

    private void initViews() {
        avatarView = itemView.findViewById(R.id.B);
        vipIcon = itemView.findViewById(R.id.C);
        unreadBadge = itemView.findViewById(R.id.J2);
        nameView = itemView.findViewById(R.id.r1);
        contentView = itemView.findViewById(R.id.A1);
        timeView = itemView.findViewById(R.id.C2);
        muteIcon = itemView.findViewById(R.id.K);
        itemLayout = itemView.findViewById(R.id.l1);

        if (BaseApp.isJuniorVariantApp()) {
            unreadBadge.getPaint().setTextSize(ResourcesUtils.getDimension(BaseApp.getApplication(),
                    R.dimen.t));
            int paddingOffset = (int) ResourcesUtils.getDimension(context,
                    R.dimen.f);
            unreadBadge.setPadding(paddingOffset, paddingOffset, paddingOffset,
                    paddingOffset);
        }
    }

    private boolean isHtmlContent(String content) {
        return content.contains("<")
                && content.contains(">")
                && (content.contains("</html>")
                || content.contains("</body>")
                || content.contains("</font>"));
    }

    private void onItemClick(View view) {
        UMAnalyticsHelper.reportTrack(context, false, 2, Util.buildParams(),
                "1.2_A512447_page.2_Default_area.2_A512450_ele");
        if (chatInfo.chatType() == ChatType.kGroupApply) {
            ARouter.getInstance().build("/message/activity/group/apply/message").navigation();

        } else if (chatInfo.chatType() == ChatType.kNotice) {
            if (chatInfo.messageType() == ChatMessageType.kFollowedPodcastMessage) {
                ARouter.getInstance().build("/moments/main").navigation();
            } else if (ChatManager.instance().isNoticeMessageType(chatInfo.messageType())) {
                UMAnalyticsHelper.onEvent(context, "message_tab", "点击【播客评论】");
                Param properties = new Param();
                properties.put("chat_info", chatInfo);
                RouterConstants.INSTANCE.openUrl((Activity) context, "/message/activity/notice", properties);
            }
        } else {

            Param param = new Param();
            param.put("chat_info", chatInfo);
            param.put("confirm", Boolean.FALSE);
            param.put("share_content", null);
            param.put("flags", Intent.FLAG_ACTIVITY_NEW_TASK);

            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
            RouterConstants.INSTANCE.openUrl(activity, "/message/activity/chat", param);
        }

        unreadBadge.setData(0);
    }

    private void onSheetItemSelected(int id) {
        if (1 == id) {
            ChatManager.instance().deleteChatInfo(chatInfo);
        } else if (2 == id) {
            if (chatInfo.isTop()) {
                ChatManager.instance().cancelTop(chatInfo);
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(context.getString(R.string.f));
            } else {
                ChatManager.instance().setTop(chatInfo);
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(context.getString(R.string.R0));
            }
        }
    }

    private boolean onItemLongClick(View view) {
        if (chatInfo.chatType() == ChatType.kGroupApply
                || chatInfo.chatType() == ChatType.kNotice
                || chatInfo.chatId() == 4 || chatInfo.chatId() == 3059704775L) {
            return false;
        }

        ArrayList<XCEditSheet.Item> sheetItems = new ArrayList<>();

        if (!ChatManager.instance().isTopId(chatInfo.chatId())) {
            String top = chatInfo.isTop() ? context.getString(R.string.e) :
                    context.getString(R.string.Q0);
            XCEditSheet.Item topItem = new XCEditSheet.Item(2, top);
            sheetItems.add(topItem);
        }

        String delete = context.getString(R.string.p);
        XCEditSheet.Item deleteItem = new XCEditSheet.Item(1, delete);
        sheetItems.add(deleteItem);

        XCEditSheet.show((Activity) context, null,
                sheetItems, this::onSheetItemSelected);
        return true;
    }

    private void setDraftText(final TextView textView, String draft) {
        Resources res = textView.getResources();
        final String draftString = res.getString(R.string.q);
        String fullString = draftString + " " + draft;
        SpannableString content = new SpannableString(fullString);
        int color = res.getColor(R.color.o);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        content.setSpan(span, 0, draftString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(content);
    }

    private void setClickListeners() {
        itemView.setOnClickListener(this::onItemClick);
        setLongClickListener();
    }

    private void setLongClickListener() {
        itemView.setOnLongClickListener(this::onItemLongClick);
    }

    public View getView() {
        return itemView;
    }

    public void bind(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        // 显示信息时间
        if (chatInfo.hasDraft()) {
            long showTime = Math.max(chatInfo.draftTime(), chatInfo.latestMessageTime());
            timeView.setText(TimeUtil.formatTime(showTime));
        } else if (chatInfo.messageType() != ChatMessageType.kUnknown) {
            timeView.setText(TimeUtil.formatTime(chatInfo.latestMessageTime()));
        } else {
            timeView.setText("");
        }

        // 显示头像
        if (this.chatInfo.chatType() == ChatType.kGroupApply) {
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(ResourcesUtils.toResourceUri(R.mipmap.c),
                    avatarView, R.drawable.o);
        } else if (this.chatInfo.chatType() == ChatType.kNotice) {
            NoticeChatInfo noticeChatInfo = (NoticeChatInfo) this.chatInfo;
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(
                    ResourcesUtils.toResourceUri(noticeChatInfo.iconResId()),
                    avatarView, R.drawable.o);
            if (context.getString(R.string.u0)
                    .equals(this.chatInfo.content(context))) {
                timeView.setText(TimeUtil.formatTime(System.currentTimeMillis()));
            }

        } else {
            if (BaseApp.isJuniorVariantApp() && this.chatInfo.chatId() == 3) {
                ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(
                        ResourcesUtils.toResourceUri(R.drawable.a),
                        avatarView, R.drawable.o);
            } else {
                ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(chatInfo.coverString(),
                        avatarView, R.drawable.o);
            }
        }

        unreadBadge.setData(chatInfo.unreadMessageCount());
        if (BaseApp.isJuniorVariantApp() && this.chatInfo.chatId() == 3
                && AndroidPlatformUtil.isChineseLocale()) {
            nameView.setText("课程通知");
        } else {
            nameView.setText(chatInfo.name(context));
        }



        // 显示群图标
        if (chatInfo.chatType() == ChatType.kGroupChat) {
            if (GroupManager.instance().getGroup(chatInfo.chatId()).getCtype() != ChatType.kMutexGroup.getValue()
                    || BaseApp.isJuniorVariantApp()) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v, 0, 0, 0);
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.j, 0, 0, 0);
            }
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }


        if (chatInfo.hasDraft()) {
            setDraftText(contentView, chatInfo.draft());
        } else {
            // 显示消息
            if (chatInfo.chatType() == ChatType.kGroupChat) {
                if (chatInfo.isSomeBodyAtMe()) {
                    String atMe = context.getString(R.string.X0);
                    contentView.setText(
                            SpanUtils.setColorSpan(0, atMe.length(),
                                    atMe + chatInfo.contentWithPeerName(context),
                                    context.getResources().getColor(R.color.o)));
                } else {
                    if (isHtmlContent(chatInfo.contentWithPeerName(context))) {
                        contentView.setText(Html.fromHtml(chatInfo.contentWithPeerName(context)));
                    } else {
                        contentView.setText(chatInfo.contentWithPeerName(context));
                    }
                }
            } else {
                if (isHtmlContent(chatInfo.contentWithPeerName(context))) {
                    contentView.setText(Html.fromHtml(chatInfo.content(context)));
                } else {
                    contentView.setText(chatInfo.content(context));
                }
            }
        }

        // 显示静音图标
        if (chatInfo.chatType() == ChatType.kGroupChat
                && GroupManager.instance().getGroup(chatInfo.chatId()).isQuiet()) {
            muteIcon.setVisibility(View.VISIBLE);
        } else {
            muteIcon.setVisibility(View.GONE);
        }

        if (this.chatInfo.vipType() == 0 || this.chatInfo.vipType() == 3) {
            vipIcon.setImageDrawable(null);
        } else {
            ImageLoadUtil.INSTANCE.getInstance().displayImage(
                    OnlineConfig.instance().vipIconUrl(this.chatInfo.vipType()), vipIcon);
        }

        if (this.chatInfo.isTop() || ChatManager.instance().isTopId(this.chatInfo.chatId())) {
            itemLayout.setBackgroundResource(R.drawable.x);
        } else {
            itemLayout.setBackgroundResource(R.drawable.w);
        }

    }

}
