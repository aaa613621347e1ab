/*
 * Shows a dialog that fetches a suggested sentence from ChatOperation for the chosen level, lets
 * the user switch level or fetch another sentence, and returns the shown sentence on confirm. The
 * instance holds the dialog's state: the message view, the latest text, the level index loaded
 * from and saved to AppKeyValueStore, and a request counter. Every fetch, whether on opening, on a
 * level change or from the change button, goes through requestDialogue, which drops replies older
 * than the newest request.
 */
package com.rendavel.chat.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavel.chat.R;
import com.rendavel.chat.model.Dialogue;
import com.rendavel.chat.operation.ChatOperation;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog;
import com.obvalia.utils.storage.AppKeyValueStore;
import com.obvalia.utils.toast.ToastHelper;

/**
 * 开始对话弹窗: offers a topic sentence of the chosen level to send. The level list index is kept
 * between dialogs; the request level is the index plus one.
 */
public class StartDialogueDialog {

    /**
     * The key under which the chosen index into chat_dialogue_levels persists; it is read in the
     * constructor and written on each pick.
     */
    private static final String KEY_LEVEL_POSITION = "StartDialogueDialog_level_position";

    private final Activity activity;
    private final OnDialogueResultListener listener;
    /**
     * Set when the dialog hands over the message view; a reply is shown only once this is
     * non-null.
     */
    private TextView messageView;
    private String messageText;
    private int levelPosition;
    /**
     * Incremented on each request; a reply is shown only if its captured number still equals this.
     * For example, if requests 1 and 2 were sent and reply 1 arrives after request 2 was sent, 1
     * != 2, so reply 1 is dropped.
     */
    private int requestSeq;

    private StartDialogueDialog(Activity activity, OnDialogueResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Falls back to index 0, the first level, when nothing was saved.
        this.levelPosition = AppKeyValueStore.getInt(KEY_LEVEL_POSITION, 0);
    }

    public static void show(Activity activity, OnDialogueResultListener listener) {
        new StartDialogueDialog(activity, listener).display();
    }

    private void display() {
        String[] levels = activity.getResources().getStringArray(R.array.chat_dialogue_levels);
        new RendaVelDialog(activity, R.layout.chat_dialog_start_dialogue) {
        }
                .addViewHolder(new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.chat_dialogue_message) {
                    @Override
                    public void onGetView(RendaVelDialog dialog, TextView view) {
                        messageView = view;
                        // The first fetch starts here, once the view exists to receive the text.
                        requestDialogue();
                    }
                })
                .addViewHolder(new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.chat_dialogue_level) {
                    @Override
                    public void onGetView(RendaVelDialog dialog, TextView view) {
                        ListView levelList = dialog.findViewById(R.id.chat_dialogue_level_list);
                        view.setText(levels[levelPosition]);
                        // The list shows the same strings, so a clicked position matches the index
                        // into levels.
                        levelList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, levels));
                        // Toggles the level list; the event is logged only when it opens.
                        view.setOnClickListener(v -> {
                            if (levelList.getVisibility() == View.VISIBLE) {
                                levelList.setVisibility(View.GONE);
                            } else {
                                UMAnalyticsHelper.onEvent(activity, "Dialogue_Page", "切换级别点击");
                                levelList.setVisibility(View.VISIBLE);
                            }
                        });
                        levelList.setOnItemClickListener((parent, item, position, id) -> {
                            // The index is saved before the fetch, so the next dialog opens at the
                            // same level.
                            AppKeyValueStore.putInt(KEY_LEVEL_POSITION, position);
                            levelPosition = position;
                            levelList.setVisibility(View.GONE);
                            view.setText(levels[position]);
                            // Fetching for the new level raises requestSeq, so any reply still
                            // pending for the old level is ignored.
                            requestDialogue();
                        });
                    }
                })
                .addViewHolder(new RendaVelDialog.Companion.ViewHolder<View>(R.id.chat_dialogue_change) {
                    @Override
                    public void onGetView(RendaVelDialog dialog, View view) {
                        view.setOnClickListener(v -> {
                            // Fetches again at the current level; the counter keeps only the
                            // newest reply.
                            UMAnalyticsHelper.onEvent(activity, "Dialogue_Page", "换一个点击");
                            requestDialogue();
                        });
                    }
                })
                .addViewHolder(new RendaVelDialog.Companion.ViewHolder<View>(R.id.chat_dialogue_confirm) {
                    @Override
                    public void onGetView(RendaVelDialog dialog, View view) {
                        // messageText may still be null if no dialogue has loaded yet.
                        view.setOnClickListener(v -> {
                            // On confirm, the listener gets whatever text the last accepted reply
                            // set.
                            dialog.dismiss(true);
                            if (listener != null) {
                                listener.onResult(true, messageText);
                            }
                        });
                    }
                })
                .addViewHolder(new RendaVelDialog.Companion.ViewHolder<View>(R.id.chat_dialogue_close) {
                    @Override
                    public void onGetView(RendaVelDialog dialog, View view) {
                        view.setOnClickListener(v -> {
                            dialog.dismiss(true);
                            if (listener != null) {
                                // Closing always reports false with no text.
                                listener.onResult(false, null);
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * A failure only shows a toast, and a null dialogue keeps the current text. Only the reply to
     * the latest request is shown.
     */
    private void requestDialogue() {
        // The pre-increment captures this request's number, for example 3 when two requests came
        // before it.
        final int seq = ++requestSeq;
        // The server level is one above the list index: index 0 asks for level 1, and index 2 asks
        // for level 3.
        ChatOperation.INSTANCE.getChatDialogue(activity, levelPosition + 1, new ChatOperation.OnGetChatDialogue() {
            @Override
            public void onGetChatDialogue(Dialogue dialogue) {
                if (dialogue != null && messageView != null && seq == requestSeq) {
                    messageText = dialogue.getContent();
                    messageView.setText(messageText);
                }
            }

            @Override
            public void onGetChatDialogueFailed(String msg) {
                // There is no sequence check here, so a stale request's failure still shows its
                // toast.
                ToastHelper.show(msg);
            }
        });
    }

    /**
     * getResult is true only on confirm. dialogue is null whenever getResult is false.
     */
    public interface OnDialogueResultListener {
        void onResult(boolean getResult, String dialogue);
    }
}
