package com.obvalia.live.common.roombase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.livebroadcast.R;
import com.obvalia.talk.baseservice.span.SpanUtils;

/**
 * The card over a live room that shows one question or answer with its author's avatar. Hidden
 * until a question or answer is shown; its close button hides it again and reports the question's id.
 */
public class DirectBroadcastingQuestionView extends FrameLayout {

    private TextView questionView;
    private ImageView avatarView;
    private ImageView deleteView;
    private CloseListener closeListener;
    /**
     * Stays 0 until setQuestionId is called. This is the value handed to onClose.
     */
    private long questionId = 0;

    public interface CloseListener {
        void onClose(long questionId);
    }

    public DirectBroadcastingQuestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DirectBroadcastingQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.livecast_view_direct_broadcasting_question, this);
        questionView = findViewById(R.id.tvQuestion);
        avatarView = findViewById(R.id.imvAvatar);
        deleteView = findViewById(R.id.delete);
        setVisibility(GONE);
        // The view hides itself before the listener runs.
        deleteView.setOnClickListener(v -> {
            setVisibility(GONE);
            if (closeListener != null) {
                closeListener.onClose(questionId);
            }
        });
    }

    /** A question: "Question:" and the text; showDeleteButton lets the viewer close it. */
    public void showQuestion(MemberInfo author, String question, boolean showDeleteButton) {
        show(author, getContext().getString(R.string.direct_broadcasting_question_ask) + ":", question, showDeleteButton);
    }

    /** The host's answer to a question: "Answer:" and the question's text. */
    public void showAnswer(MemberInfo author, String question, boolean showDeleteButton) {
        show(author, getContext().getString(R.string.direct_broadcasting_question_answer) + ":", question, showDeleteButton);
    }

    /**
     * Only the prefix with its colon is coloured. A missing author leaves the avatar as it was.
     */
    private void show(MemberInfo author, String prefix, String text, boolean showDeleteButton) {
        if (author != null) {
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(author.getAvatarUrl(), avatarView, R.mipmap.a);
        }
        questionView.setText(SpanUtils.setColorSpan(0, prefix.length(), prefix + text,
                getResources().getColor(R.color.main_yellow)));
        setVisibility(View.VISIBLE);
        deleteView.setVisibility(showDeleteButton ? VISIBLE : GONE);
    }

    public void setOnCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Set this before the close button can be pressed, or onClose reports 0.
     */
    public void setQuestionId(long qid) {
        this.questionId = qid;
    }
}
