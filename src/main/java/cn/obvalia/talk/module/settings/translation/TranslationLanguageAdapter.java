package cn.obvalia.talk.module.settings.translation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obvalia.talk.R;

import com.obvalia.talk.baseui.utils.translation.TranslationLanguage;

import java.util.ArrayList;

/**
 * The rows of the translation-language list: each language's name, the ticked one marked. A tapped row becomes the
 * only ticked one.
 */
public class TranslationLanguageAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<TranslationLanguage> languages;

    public TranslationLanguageAdapter(Context context, ArrayList<TranslationLanguage> languages) {
        this.context = context;
        this.languages = languages;
    }

    public void setData(ArrayList<TranslationLanguage> languages) {
        this.languages = languages;
        notifyDataSetChanged();
    }

    /** The ticked language, or null when none is. */
    public TranslationLanguage getSelectedLanguage() {
        for (int i = 0; i < getCount(); i++) {
            if (languages.get(i).isSelected()) {
                return languages.get(i);
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return languages == null ? 0 : languages.size();
    }

    @Override
    public TranslationLanguage getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.talk_translation_language_item, parent, false);
        }
        TranslationLanguage language = getItem(position);
        ((TextView) view.findViewById(R.id.translation_language_name)).setText(language.getName());
        view.findViewById(R.id.translation_language_check)
                .setVisibility(language.isSelected() ? View.VISIBLE : View.INVISIBLE);
        view.setOnClickListener(v -> {
            for (TranslationLanguage item : languages) {
                item.setSelected(item == language);
            }
            notifyDataSetChanged();
        });
        return view;
    }
}
