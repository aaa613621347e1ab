/*
 * Shows a dialog for one tapped word and fills in its phonetic and explanation from a dictionary
 * request sent right after the dialog opens. The dialog's view holders set the word at once and
 * store the phonetic and explanation views in fields. The request's reply later writes into those
 * fields, so the two steps meet only through them. Closing the dialog calls the caller's listener
 * with this object.
 */
package com.alvevel.reading.product.ui.pages;

import android.app.Activity;
import android.widget.TextView;

import com.alvevel.reading.R;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog;

import org.json.JSONObject;

/**
 * The meaning of a word tapped in a page's text: shows the word at once and its explanation when
 * the server answers ("ent": "phonetic", "explain"). The listener hears when the dialog closes.
 */
public class DictionaryQueryResultDlg {

    public interface OnDismissListener {
        void onDismiss(DictionaryQueryResultDlg dlg);
    }

    /**
     * These stay null until the dialog hands its views to the holders, and the reply skips any
     * that are still null.
     */
    private TextView explainView;
    private TextView phoneticView;

    public void show(Activity activity, final String word, final OnDismissListener listener) {
        // Without an activity no dialog is shown, no request is made and the listener is never
        // called.
        if (activity == null) {
            return;
        }
        RendaVelDialog dialog = new RendaVelDialog(activity, R.layout.reading_dialog_dictionary) {
        };
        dialog.addViewHolder(new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.reading_dictionary_word) {
            @Override
            public void onGetView(RendaVelDialog d, TextView view) {
                view.setText(word);
            }
        });
        dialog.addViewHolder(new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.reading_dictionary_phonetic) {
            @Override
            public void onGetView(RendaVelDialog d, TextView view) {
                phoneticView = view;
            }
        });
        dialog.addViewHolder(new RendaVelDialog.Companion.ViewHolder<TextView>(R.id.reading_dictionary_explain) {
            @Override
            public void onGetView(RendaVelDialog d, TextView view) {
                explainView = view;
            }
        });
        // The reader may close the dialog with back or with a tap outside it.
        dialog.setCancelAble(true).setCancelableOutSide(true);
        dialog.setOnByDialogDismissListener(d -> {
            if (listener != null) {
                listener.onDismiss(DictionaryQueryResultDlg.this);
            }
        });
        dialog.show();

        new HttpTaskBuilder("/ugc/picturebook/dictionary/query")
                .addParam("word", word)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
                .setListener(task -> {
                    // On failure, or when "ent" is missing, the dialog shows only the word and no
                    // error is reported.
                    if (!task.result.success) {
                        return;
                    }
                    JSONObject ent = task.result.data.optJSONObject("ent");
                    if (ent == null) {
                        return;
                    }
                    if (phoneticView != null) {
                        // optString gives empty text for a missing key, so a partial reply fills
                        // whatever it has.
                        phoneticView.setText(ent.optString("phonetic"));
                    }
                    if (explainView != null) {
                        explainView.setText(ent.optString("explain"));
                    }
                })
                .execute();
    }
}
