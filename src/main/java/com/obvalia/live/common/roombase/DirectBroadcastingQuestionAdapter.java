/*
 * Shows a list of audience questions in a live room, one row per Question. Each row has the
 * asker's cached name and avatar, the question text, and ignore and accept buttons that can be
 * hidden for the whole list. A click sends the question's live and question IDs to the view model
 * set through setViewModel. When the view model reports the matching outcome, the adapter forwards
 * the question to its OnQuestionHandleListener. Until setViewModel is called, button clicks do
 * nothing beyond the ignore click's analytics event.
 */
package com.obvalia.live.common.roombase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter2;
import cn.weldalor.im.chat.utils.MemberInfoManager;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.live.common.model.Question;
import com.obvalia.live.common.roombase.viewmodel.DirectBroadcastingViewModel;
import com.obvalia.live.common.roombase.viewmodel.OnAnswerQuestionListener;
import com.obvalia.livebroadcast.R;
import com.obvalia.network.data.list.BaseList;

class DirectBroadcastingQuestionAdapter
        extends BaseListAdapter2<DirectBroadcastingQuestionAdapter.ViewHolder, Question> {

    /**
     * Fixed at construction and applied to every row, so both buttons are hidden or shown
     * together.
     */
    private final boolean showHandleButtons;
    private final OnQuestionHandleListener handleListener;
    /**
     * Null until setViewModel is called, and both click handlers return early while it is null.
     */
    private DirectBroadcastingViewModel viewModel;

    DirectBroadcastingQuestionAdapter(Context context, BaseList<Question> list,
                                      boolean showHandleButtons, OnQuestionHandleListener handleListener) {
        super(context, list);
        this.showHandleButtons = showHandleButtons;
        this.handleListener = handleListener;
    }

    /**
     * Reports the analytics event first, so the event is logged even when no view model is set.
     * Only the onIgnored outcome is forwarded to the handle listener, and the other callbacks do
     * nothing here.
     */
    private void ignoreQuestion(Question question, View v) {
        UMAnalyticsHelper.reportEvent(mContext, "tab_live_cast_anchor", "回答按钮点击");
        if (null == viewModel) {
            return;
        }

        // Passes 2 as the answer code on the ignore path, where acceptQuestion passes 1.
        viewModel.answerQuestion(question.getLiveId(), question.getQuestionId(), 2, new OnAnswerQuestionListener() {
            @Override
            public void onAccepted() {

            }

            @Override
            public void onIgnored() {
                if (null != handleListener) {
                    handleListener.onQuestionIgnored(question);
                }
            }

            @Override
            public void onFailed(String message) {

            }
        });
    }

    /**
     * Follows the same flow as ignoreQuestion but logs no analytics event. Only the onAccepted
     * outcome reaches the handle listener, and that step is skipped when the listener is null.
     */
    private void acceptQuestion(Question question, View v) {
        if (null == viewModel) {
            return;
        }

        viewModel.answerQuestion(question.getLiveId(), question.getQuestionId(), 1, new OnAnswerQuestionListener() {
            @Override
            public void onAccepted() {
                if (null != handleListener) {
                    handleListener.onQuestionAccepted(question);
                }
            }

            @Override
            public void onIgnored() {

            }

            @Override
            public void onFailed(String message) {

            }
        });
    }

    @Override
    protected View getItemView(int position, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Each call inflates a fresh row and builds a new holder. The holder is stored as the root
        // view's tag, so the row's child views can be reached without looking them up again.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.r, parent, false);
        holder.setAvatarView(rootView.findViewById(R.id.q));
        holder.setIgnoreButton(rootView.findViewById(R.id.n0));
        holder.setContentView(rootView.findViewById(R.id.s0));
        holder.setAcceptButton(rootView.findViewById(R.id.C0));
        holder.setNameView(rootView.findViewById(R.id.J0));
        rootView.setTag(holder);
        return rootView;
    }

    /**
     * If no member info is cached for the asker, the name is cleared and the avatar shows the placeholder.
     */
    @Override
    protected void onBindViewHolder(int position, ViewHolder holder) {
        // Binding is skipped when no holder is supplied.
        if (null == holder) {
            return;
        }

        Question question = getItem(position);
        // Looks up the asker in the shared member cache by the question's user ID, and the cache
        // is not refreshed here.
        MemberInfo info = MemberInfoManager.getInstance().getMemberInfo(question.getUserID());
        if (null != info) {
            holder.getNameView().setText(info.getName());
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(info.getAvatarUrl(), holder.getAvatarView(), R.mipmap.a);
        } else {
            holder.getNameView().setText("");
            holder.getAvatarView().setImageResource(R.mipmap.a);
        }

        holder.getContentView().setText(question.getContent());

        // Visibility is set in both branches, so a row never keeps a state left by an earlier
        // bind.
        if (showHandleButtons) {
            holder.getIgnoreButton().setVisibility(View.VISIBLE);
            holder.getAcceptButton().setVisibility(View.VISIBLE);
        } else {
            holder.getIgnoreButton().setVisibility(View.GONE);
            holder.getAcceptButton().setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind and capture this position's question, so a click
        // acts on the question most recently bound to the row.
        holder.getIgnoreButton().setOnClickListener(v -> ignoreQuestion(question, v));
        holder.getAcceptButton().setOnClickListener(v -> acceptQuestion(question, v));
    }

    public void setViewModel(DirectBroadcastingViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Receives a question after the view model confirms it was accepted or ignored. The adapter's
     * reference may be null, and then results are dropped.
     */
    public interface OnQuestionHandleListener {
        void onQuestionAccepted(Question question);

        void onQuestionIgnored(Question question);
    }

    /**
     * Holds the five row views found in getItemView, so binding can reach them directly.
     */
    static class ViewHolder {

        private ImageView avatarView;
        private TextView ignoreButton;
        private TextView contentView;
        private TextView acceptButton;
        private TextView nameView;

        ViewHolder() {
        }

        ImageView getAvatarView() {
            return this.avatarView;
        }

        TextView getIgnoreButton() {
            return this.ignoreButton;
        }

        TextView getContentView() {
            return this.contentView;
        }

        TextView getAcceptButton() {
            return this.acceptButton;
        }

        TextView getNameView() {
            return this.nameView;
        }

        void setAvatarView(ImageView avatarView) {
            this.avatarView = avatarView;
        }

        void setIgnoreButton(TextView ignoreButton) {
            this.ignoreButton = ignoreButton;
        }

        void setContentView(TextView contentView) {
            this.contentView = contentView;
        }

        void setAcceptButton(TextView acceptButton) {
            this.acceptButton = acceptButton;
        }

        void setNameView(TextView nameView) {
            this.nameView = nameView;
        }
    }
}
