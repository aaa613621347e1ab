/*
 * Displays one asked question with the asker's avatar, a highlighted prefix, and an optional
 * delete button. The view starts hidden and becomes visible when `setQuestion` fills it. Pressing
 * delete hides it again and passes the id stored by `setQuestionId` to the close listener. That id
 * is 0 until it is set, so callers should set the id alongside the question.
 */
package com.obvalia.livebroadcast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.livebroadcast.AvatarDrawableIds;
import com.obvalia.livebroadcast.ColorIds;
import com.obvalia.livebroadcast.IdRes;
import com.obvalia.livebroadcast.LayoutIds;
import com.obvalia.livebroadcast.LiveStrings;
import com.obvalia.talk.baseui.utils.text.SpanStyler;

import framework.base.image.ImageLoader;

import infra.service.member.MemberInfo;

public class DirectBroadcastingQuestionView extends FrameLayout {

    private TextView questionView;
    private ImageView avatarView;
    private ImageView deleteView;
    private CloseListener closeListener;
    /**
     * Passed to `onClose` when delete is pressed; it is kept separate from `setQuestion`.
     */
    private long questionId = 0;

    public interface CloseListener {
        public void onClose(long slideId);
    }

    public DirectBroadcastingQuestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Starts GONE so an empty question view is never shown before `setQuestion`.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.livecast_view_direct_broadcasting_question, this);
        questionView = findViewById(IdRes.tvQuestion);
        avatarView = findViewById(IdRes.imvAvatar);
        deleteView = findViewById(IdRes.delete);
        setVisibility(GONE);
    }

    private void bindListeners() {
        deleteView.setOnClickListener(v -> {
            setVisibility(GONE);
            if (closeListener != null) {
                closeListener.onClose(questionId);
            }
        });
    }

    public DirectBroadcastingQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        bindListeners();
    }

    /**
     * Builds the prefix as the localized label plus ":" and colors only those characters. For
     * example, a label "Q" with question "Why?" gives "Q:Why?", and characters 0–2 are colored.
     * `author` must be non-null because its avatar URL is read.
     */
    public void setQuestion(MemberInfo author, String question, boolean showDeleteButton){
        String prefix = getContext().getString(LiveStrings.direct_broadcasting_question_ask) + ":";
        String wholeQuestion = prefix + question;
        ImageLoader.getInstance().loadImageWithPlaceholder(author.getAvatarUrl(), avatarView, AvatarDrawableIds.default_avatar);
        questionView.setText(SpanStyler.buildColorSpan(0, prefix.length(), wholeQuestion,
                getResources().getColor(ColorIds.main_yellow)));
        setVisibility(View.VISIBLE);
        // Visibility is set on every call, so reusing the view for a new question also updates the
        // button.
        if (showDeleteButton){
            deleteView.setVisibility(VISIBLE);
        } else {
            deleteView.setVisibility(GONE);
        }
    }

    public void setOnCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setQuestionId(long qid){
        this.questionId = qid;
    }
}
