/*
 * Shows a start-dialogue prompt as an overlay in the host activity's root view, with a practice
 * sentence fetched by level from Order.requestDialogue. The level index is saved in shared
 * preferences under one key and read back on construction. It is sent to the server as index plus
 * one. Each level pick or "change" tap starts a new request, and a sequence counter lets only the
 * newest response update the text. Tapping the level label toggles a panel holding a ListView fed
 * by the inner LevelAdapter. Confirm hides the overlay and reports true with the last sentence
 * shown; an outside touch, when allowed, reports false with null. createAndShow replaces any
 * existing instance, and display and hide add and remove the view together with its visibility.
 */
package cn.obvalia.talk.module.message.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.message.model.Dialogue;
import cn.obvalia.talk.module.message.server.Order;

import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.toast.ToastUtil;
import com.obvalia.utils.Logger;

import lib.talk.base.ColorRes;
import lib.talk.base.IdRes;
import lib.talk.base.LayoutRes;
import lib.talk.base.RatingScoreView;
import lib.talk.base.stats.event.EventTracker;
import lib.ui.activity.CoursewareLoader;

import org.jetbrains.annotations.Nullable;

/**
 * 开始对话弹窗
 */
public class StartDialogueDialog extends BaseDialog implements View.OnClickListener {

    private ViewGroup parentContainer;
    /**
     * While true, an ACTION_DOWN outside dialogFrame hides the overlay and reports false with
     * null.
     */
    private boolean dismissOnOutsideTouch = true;
    private View dialogFrame;
    private ViewGroup levelPanel;
    private TextView messageView;
    private TextView levelView;
    private ListView levelList;
    private LevelAdapter levelAdapter;
    private OnDialogueResultListener listener;
    /**
     * Holds the last sentence accepted by getDialog; it stays null until the first success, so
     * confirming earlier reports a null sentence.
     */
    private String messageText;
    /**
     * Counts the requests started by getDialog. A response is used only if its captured number
     * still equals this value.
     */
    private int requestSeq;

    /**
     * The constructor restores the saved level and starts the first fetch right away, but the
     * overlay stays detached until display is called.
     */
    public StartDialogueDialog(Activity activity, OnDialogueResultListener listener) {
        super(activity);

        LayoutInflater.from(activity).inflate(LayoutRes.view_start_dialog_dlg, this);

        setId(IdRes.view_start_dialog_dlg);
        setVisibility(View.GONE);
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        parentContainer = findRootView(activity);

        dialogFrame = findViewById(IdRes.alertDlgFrame);
        levelPanel = findViewById(IdRes.vgSelectLevel);
        messageView = findViewById(IdRes.textMessage);
        levelView = findViewById(IdRes.textLevel);
        levelList = findViewById(IdRes.levelList);

        findViewById(IdRes.bnConfirm).setOnClickListener(this);
        findViewById(IdRes.textChange).setOnClickListener(this);
        levelView.setOnClickListener(this);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) levelList.getLayoutParams();
        // The level list is 60dp wide in compact layout and 120dp otherwise. Layout params are
        // created only if the XML gave none, and otherwise just the width changes.
        int width = AndroidVersion.useCompactLayout() ? AndroidVersion.dpToPx(60, getContext()) :
                AndroidVersion.dpToPx(120, getContext());
        if (params == null) {
            params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = width;
        }
        levelList.setLayoutParams(params);

        // Position 0, the first level, is used when nothing was saved; the saved value must be a
        // valid index into the level array for getItem to succeed.
        levelAdapter = new LevelAdapter(activity,
                AppInstances.getPreferences().getInt("StartDialogueDialog_level_position", 0));
        levelView.setText(levelAdapter.getItem(levelAdapter.getSelectedPosition()).toString());
        levelList.setAdapter(levelAdapter);

        this.listener = listener;

        getDialog();

        // Choosing a level saves its index, closes the panel, moves the highlight, updates the
        // label and fetches a sentence for the new level.
        levelList.setOnItemClickListener((parent, view, position, id) -> {
            AppInstances.getPreferences().edit().putInt("StartDialogueDialog_level_position", position).apply();

            levelPanel.setVisibility(View.GONE);
            levelAdapter.setSelectedPosition(position);
            levelView.setText(levelAdapter.getItem(levelAdapter.getSelectedPosition()).toString());

            getDialog();
        });
    }

    @Override
    public void getViews() {
    }

    /**
     * Returns null when the host has no root view or no visible instance is attached, since hide
     * detaches the view.
     */
    private static StartDialogueDialog findDialog(Activity activity) {
        ViewGroup root = findRootView(CoursewareLoader.getHostActivity(activity));
        if (root == null) {
            return null;
        }

        return root.findViewById(IdRes.view_start_dialog_dlg);
    }

    private static ViewGroup findRootView(Activity activity) {
        return activity.findViewById(IdRes.rootView);
    }

    @Nullable
    @Override
    public View getDialogContainer() {
        return null;
    }

    public static StartDialogueDialog createAndShow(
            Activity activity, OnDialogueResultListener listener) {

        Activity act = CoursewareLoader.getHostActivity(activity);
        if (CoursewareLoader.getRootView(act) == null) {
            Logger.error("getRootView failed: " + act.getLocalClassName());
            return null;
        }

        // The old instance is detached without notifying its listener before the new one is added.
        StartDialogueDialog dialog = findDialog(act);
        if (dialog != null) {
            dialog.hide();
        }

        dialog = new StartDialogueDialog(act, listener);
        dialog.display();
        return dialog;
    }

    /**
     * Example: a "change" tap sends request 1, then a level pick sends request 2. If response 1
     * arrives after that, 1 no longer equals requestSeq (2), so the text is not overwritten. The
     * server level is position + 1, so position 0 is sent as 1.
     */
    private void getDialog() {
        final int seq = ++requestSeq;
        Order.requestDialogue(levelAdapter.getSelectedPosition() + 1,
                new Order.OnDialogueListener() {
                    @Override
                    public void onFailure(String error) {
                        // A failure is shown as a toast for any request, including one that a
                        // newer request has replaced.
                        ToastUtil.show(error);
                    }

                    @Override
                    public void onSuccess(Dialogue dialogue) {
                        // A null dialogue is ignored, so the previous sentence and messageText
                        // stay in place.
                        if (dialogue != null && seq == requestSeq) {
                            setTextMessage(dialogue.getContent());
                        }
                    }
                });
    }

    private void setTextMessage(String message) {
        messageText = message;
        messageView.setText(message);
    }

    public void hide() {
        // The check makes hide a no-op when the overlay is already gone, so the root container is
        // not asked to remove it twice.
        if (this.getVisibility() == View.VISIBLE) {
            this.setVisibility(View.GONE);
            parentContainer.removeView(this);
        }
    }

    public void display() {
        // The check stops a second addView of a view that already has a parent, which would throw.
        if (View.GONE == this.getVisibility()) {
            this.setVisibility(View.VISIBLE);
            parentContainer.addView(this);
        }
    }

    @AutoClick
    @Override
    public void onClick(View view) {
        ClickTracker.trackClick(view);
        // Confirm passes whatever messageText holds at that moment; the "change" tap only logs an
        // event and fetches again; the level label toggles the panel and logs only when opening
        // it.
        if (IdRes.bnConfirm == view.getId()) {
            hide();
            if (listener != null) {
                listener.onResult(true, messageText);
            }
        } else if (IdRes.textChange == view.getId()) {
            EventTracker.onEvent(getContext(), "Dialogue_Page", "换一个点击");

            getDialog();
        } else if (IdRes.textLevel == view.getId()) {
            if (levelPanel.getVisibility() == View.VISIBLE) {
                levelPanel.setVisibility(View.GONE);
            } else {
                EventTracker.onEvent(getContext(), "Dialogue_Page", "切换级别点击");

                levelPanel.setVisibility(View.VISIBLE);
            }
        } else {
            hide();
            if (listener != null) {
                listener.onResult(false, null);
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        View superView = findViewById(IdRes.alertDlgRoot);
        superView.setBackgroundColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are compared with the frame's global visible rect. The method returns
        // true for every event, so touches never pass to views behind the overlay, even when
        // dismissOnOutsideTouch is false.
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect frame = new Rect();
            dialogFrame.getGlobalVisibleRect(frame);

            if (!frame.contains(x, y)) {
                if (dismissOnOutsideTouch) {
                    hide();
                    if (listener != null) {
                        listener.onResult(false, null);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Supplies level names from a string array resource and tracks which index is highlighted; the
     * outer class owns the saved choice and the label text.
     */
    private class LevelAdapter extends BaseAdapter {
        private Context context;
        private String[] levels;
        private int selectedPosition;

        LevelAdapter(Context context, int selectedPosition) {
            this.context = context;
            levels = context.getResources().getStringArray(RatingScoreView.im_dialogue_level);
            this.selectedPosition = selectedPosition;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            // notifyDataSetChanged redraws the rows so the highlight moves to the new position.
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null array gives an empty list, so the ListView shows no rows.
            return levels == null ? 0 : levels.length;
        }

        @Override
        public Object getItem(int position) {
            return levels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call with no parent passed to inflate, so the
            // ListView recycling view is not reused.
            View view = LayoutInflater.from(context).inflate(LayoutRes.view_item_dialogue_level,
                    null);
            TextView tvLevelName = view.findViewById(IdRes.tvLevelName);
            View divider = view.findViewById(IdRes.divider);
            tvLevelName.setText(levels[position]);

            // The selected level is drawn in main green and the others in the 50% text color.
            if (position == selectedPosition) {
                tvLevelName.setTextColor(context.getResources().getColor(ColorRes.main_green));
            } else {
                tvLevelName.setTextColor(context.getResources().getColor(ColorRes.text_color_50));
            }

            // The last row hides its divider; e.g. with four levels, only position 3 has none.
            if (position == getCount() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    public interface OnDialogueResultListener {
        /**
         * getResult is true only on confirm, and dialogue is then the last accepted sentence,
         * which may be null.
         */
        void onResult(boolean getResult, String dialogue);
    }

}
