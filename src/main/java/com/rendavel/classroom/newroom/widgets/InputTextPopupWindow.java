/*
 * Builds a full-width popup anchored to the bottom of the activity window, holding a single-line
 * text field and an OK button that both lead to send(). A caller sets the hint and the listener,
 * then calls show(). send() hands non-empty text to the listener, clears the field and dismisses
 * the popup, so one accepted text ends that showing.
 */
package com.rendavel.classroom.newroom.widgets;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A text field with a send button at the bottom of the classroom, for what the page asks the user
 * to type; a sent text clears the field and closes the popup.
 */
public class InputTextPopupWindow extends PopupWindow {

    /**
     * Receives the text only through send(), which has already rejected empty input, so the
     * argument is never empty.
     */
    public interface OnSendListener {
        void onSend(String text);
    }

    private final Activity activity;
    private final EditText editText;
    private OnSendListener onSendListener;

    public InputTextPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        editText = new EditText(activity);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The keyboard's send key takes the same path as the button; returning true consumes that
        // action, and any other action returns false so the keyboard handles it.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                send();
                return true;
            }
            return false;
        });
        // Zero width with weight 1 lets the field take whatever width the button leaves.
        layout.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button sendButton = new Button(activity);
        sendButton.setText(android.R.string.ok);
        sendButton.setOnClickListener(v -> send());
        layout.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A PopupWindow has to be focusable for its field to take keyboard input; resize mode lets
        // the layout resize when the soft keyboard opens.
        setFocusable(true);
        setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setOnSendListener(OnSendListener listener) {
        onSendListener = listener;
    }

    public void show() {
        // Once the activity is finishing, nothing is shown and focus is not requested.
        if (activity.isFinishing()) {
            return;
        }
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        editText.requestFocus();
    }

    private void send() {
        String text = editText.getText().toString();
        // Empty text is ignored: the listener isn't called, the field keeps its state and the
        // popup stays open.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The text was already read into a local, so clearing the field here doesn't change what
        // the listener gets.
        editText.setText("");
        if (onSendListener != null) {
            onSendListener.onSend(text);
        }
        dismiss();
    }
}
