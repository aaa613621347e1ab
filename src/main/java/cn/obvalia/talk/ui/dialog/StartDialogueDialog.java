/*
 * Shows a level-based opening message as a full-screen overlay view attached to the activity's
 * rootView container, instead of a platform Dialog window. showDialogue hides any instance already
 * under that container, then builds and shows a new one. The constructor restores the saved level
 * position from preferences and requests a first message at once. Tapping the level label opens a
 * list of level names; picking one saves the position, updates the label and loads a new message.
 * Confirm passes the last loaded text to the listener with true, while a touch outside the frame
 * reports false with null.
 */
package cn.obvalia.talk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.Logger;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.ui.ActivityUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.common.AppContext;
import cn.obvalia.talk.common.dialogue.DialogueMessage;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.dialogue.DialogueLoader;

/**
 * 几句话开始聊弹框
 */

public class StartDialogueDialog extends FrameLayout implements View.OnClickListener {

    /**
     * Container that show and hide attach this overlay to and detach it from.
     */
    private ViewGroup rootView;
    private View frame;
    private TextView messageView;
    private TextView levelView;
    /**
     * Text of the latest accepted reply; it stays null until a load succeeds, and confirm reports
     * this field as it is.
     */
    private String messageText;
    private ListView levelList;
    private ViewGroup levelPanel;
    private LevelAdapter levelAdapter;
    /**
     * No shown code assigns it after this line, so a touch outside the frame cancels the dialog.
     */
    private boolean cancelable = true;
    private DialogueListener listener;
    /**
     * Counter raised by each load request; a reply is applied only if the number it captured still
     * equals this, so a slow older reply cannot overwrite a newer one.
     */
    private int requestSeq;

    /**
     * Inflates nothing and sets no fields; the other methods rely on views that only the Activity
     * constructor prepares.
     */
    public StartDialogueDialog(Context context) {
        super(context);
    }

    public StartDialogueDialog(Activity activity,
                               DialogueListener listener) {
        super(activity);
        // Inflating with this view as parent makes the layout's children its own, which lets the
        // following findViewById calls find them.
        LayoutInflater.from(activity).inflate(
                AppResources.Layout.view_start_dialog_dlg, this);
        // This fixed id is what findDialog searches for to find a previous instance.
        setId(AppResources.Id.view_start_dialog_dlg);
        // Starts GONE because show only attaches the view while it is GONE.
        setVisibility(GONE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        rootView = findRootView(activity);
        frame = findViewById(AppResources.Id.alertDlgFrame);
        levelPanel = (ViewGroup) findViewById(AppResources.Id.vgSelectLevel);
        messageView = (TextView) findViewById(AppResources.Id.textMessage);
        levelView = (TextView) findViewById(AppResources.Id.textLevel);
        levelList = (ListView) findViewById(AppResources.Id.levelList);
        findViewById(AppResources.Id.bnConfirm).setOnClickListener(this);
        findViewById(AppResources.Id.textChange).setOnClickListener(this);
        levelView.setOnClickListener(this);

        // The cast assumes the list sits in a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) levelList.getLayoutParams();
        // The list is 60dp wide under a Chinese locale and 120dp otherwise, converted to pixels
        // for the screen density; with no params yet, new ones with wrap-content height are made,
        // otherwise only the width changes.
        int pixs = LocaleUtil.dpToPx(LocaleUtil.isChineseLocale() ? 60.0F : 120.0F, getContext());
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(pixs, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.width = pixs;
        }

        levelList.setLayoutParams(layoutParams);
        // Restores the position saved by the item click listener, or 0 on first use, so a new
        // dialog opens on the last chosen level.
        levelAdapter = new LevelAdapter(activity,
                AppContext.getPreferences().getInt("StartDialogueDialog_level_position", 0));
        // getItem indexes the names array with the position, so the label shows the chosen level's
        // name.
        levelView.setText((String) levelAdapter.getItem(levelAdapter.getSelectedLevel()));
        levelList.setAdapter(levelAdapter);
        this.listener = listener;
        // First load runs before show; its reply lands through setTextMessage whenever the loader
        // calls back.
        getDialog();
        levelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the picked position under the same key the constructor reads.
                AppContext.getPreferences()
                        .edit()
                        .putInt("StartDialogueDialog_level_position", position)
                        .apply();
                // Closes the list, moves the selection so getView recolours the rows, updates the
                // label, then loads a message for the new level.
                levelPanel.setVisibility(GONE);
                levelAdapter.setSelectedLevel(position);
                levelView.setText((String) levelAdapter.getItem(levelAdapter.getSelectedLevel()));
                getDialog();
            }
        });
    }

    /**
     * 显示弹框
     *
     * @param activity 当前容器Activity
     * @param listener 确定取消按钮的监听回调
     * @return 新建的弹框，找不到根布局时返回null
     */
    public static StartDialogueDialog showDialogue(Activity activity, DialogueListener listener) {
        StartDialogueDialog dialog = null;
        // The resolved activity is used for the root check, the lookup of an old instance and the
        // new view.
        activity = ActivityUtil.resolveActivity(activity);
        if (ActivityUtil.getRootView(activity) == null) {
            Logger.error("getRootView failed: " + activity.getLocalClassName());
        } else {
            // A previous instance is found by its id and detached before the new one is added;
            // hide does not call the old instance's listener.
            StartDialogueDialog alertDialog = findDialog(activity);
            if (alertDialog != null) {
                alertDialog.hide();
            }

            dialog = new StartDialogueDialog(activity, listener);
            dialog.show();
        }
        return dialog;
    }

    private static StartDialogueDialog findDialog(Activity activity) {
        ViewGroup rootView = findRootView(ActivityUtil.resolveActivity(activity));
        // Null when the activity has no rootView container or the container holds no view with
        // this dialog's id.
        return rootView == null ? null
                : (StartDialogueDialog) rootView
                .findViewById(AppResources.Id.view_start_dialog_dlg);
    }

    private static ViewGroup findRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(AppResources.Id.rootView);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colours the inner alertDlgRoot child rather than this overlay itself.
        findViewById(AppResources.Id.alertDlgRoot).setBackgroundColor(color);
    }

    private void setTextMessage(String text) {
        // The text is also kept in a field because confirm reports the field rather than reading
        // the view.
        messageText = text;
        messageView.setText(text);
    }

    public void show() {
        // The visibility check keeps repeated calls from adding the view twice, which addView
        // refuses for a child that already has a parent.
        if (View.GONE == getVisibility()) {
            setVisibility(View.VISIBLE);
            rootView.addView(this);
        }
    }

    public void hide() {
        // Like show, a second call does nothing; hide never notifies the listener, so callers do
        // that.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            rootView.removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reach here when no child took them. The raw screen point is checked against the
        // frame's on-screen rectangle, and a press outside it cancels. Returning true consumes
        // every event, so views under the overlay get no touches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            frame.getGlobalVisibleRect(rect);
            if (!rect.contains(x, y) && cancelable) {
                hide();
                if (listener != null) {
                    listener.onResult(false, null);
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm reports messageText, which is still null if no load has succeeded.
        if (AppResources.Id.bnConfirm == id) {
            hide();
            if (listener != null) {
                listener.onResult(true, messageText);
            }
        } else if (AppResources.Id.textChange == id) {
            EventTracker.onEvent(getContext(), "Dialogue_Page", "换一个点击");
            // Requests another message at the same level.
            getDialog();
        } else if (AppResources.Id.textLevel == id) {
            // Toggles the level list; only opening it is tracked.
            if (levelPanel.getVisibility() == VISIBLE) {
                levelPanel.setVisibility(GONE);
            } else {
                EventTracker.onEvent(getContext(), "Dialogue_Page", "切换级别点击");
                levelPanel.setVisibility(VISIBLE);
            }
        } else {
            // Any other id is treated as a cancel.
            hide();
            if (listener != null) {
                listener.onResult(false, null);
            }
        }
    }

    /**
     * Adapter positions are 0-based and loader levels are 1-based: position 0 requests level 1. On
     * failure, or on a null message, the current text stays as it is. Only the reply to the latest
     * request is shown.
     */
    private void getDialog() {
        // Pre-increment gives each request its own number: the constructor's load gets 1 and a
        // following change tap gets 2; if reply 1 arrives after reply 2 it is dropped because 1 no
        // longer equals 2. Failures are toasted whatever their number.
        final int seq = ++requestSeq;
        DialogueLoader.loadDialogue(levelAdapter.getSelectedLevel() + 1,
                new DialogueLoader.Callback() {
                    @Override
                    public void onSuccess(DialogueMessage message) {
                        if (message != null && seq == requestSeq) {
                            setTextMessage(message.getText());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        ToastUtil.showLong(error);
                    }
                });
    }

    /**
     * Lists level names from a string-array resource, tracks the selected index and highlights
     * that row.
     */
    private class LevelAdapter extends BaseAdapter {
        private String[] levelNames;
        private int selectedLevel;
        private Context context;

        public LevelAdapter(Context context, int selectedLevel) {
            this.context = context;
            levelNames = context.getResources().getStringArray(AppResources.ArrayRes.im_dialogue_level);
            this.selectedLevel = selectedLevel;
        }

        @Override
        public int getCount() {
            // A null array gives an empty list.
            return levelNames == null ? 0 : levelNames.length;
        }

        public int getSelectedLevel() {
            return selectedLevel;
        }

        public void setSelectedLevel(int selectedLevel) {
            this.selectedLevel = selectedLevel;
            // notifyDataSetChanged makes the ListView redraw its rows so the highlight moves.
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return levelNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call rather than reusing convertView.
            convertView = LayoutInflater.from(context).inflate(AppResources.Layout.view_item_dialogue_level, null);
            TextView levelNameView = (TextView) convertView.findViewById(AppResources.Id.tvLevelName);
            View divider = convertView.findViewById(AppResources.Id.divider);
            levelNameView.setText(levelNames[position]);
            if (position == selectedLevel) {
                levelNameView.setTextColor(context.getResources().getColor(AppResources.ColorRes.main_green));
            } else {
                levelNameView.setTextColor(context.getResources().getColor(AppResources.ColorRes.text_color_50));
            }

            // Only the last row hides its divider: with four names, position 3 has none.
            if (position == getCount() - 1) {
                divider.setVisibility(GONE);
            } else {
                divider.setVisibility(VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Receives true with the loaded text on confirm, and false with null on a cancel.
     */
    public interface DialogueListener {
        void onResult(boolean succ, String message);
    }
}
