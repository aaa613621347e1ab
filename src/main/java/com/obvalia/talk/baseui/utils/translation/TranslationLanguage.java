package com.obvalia.talk.baseui.utils.translation;

import com.obvalia.talk.baseservice.language.Language;

import org.json.JSONObject;

/**
 * One language of the translation-language list: its code, its name, and whether it is the ticked one. The one
 * saved is kept as the app's translation {@link Language}.
 */
public class TranslationLanguage {
    private String code = "";
    private String name = "";
    private boolean selected;

    public TranslationLanguage parse(JSONObject json) {
        if (json != null) {
            code = json.optString("code");
            name = json.optString("name");
        }
        return this;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Keeps the language as the one texts are translated into; null forgets it. */
    public static void save(TranslationLanguage language) {
        Language.save(language == null ? null : new Language(language.code, language.name));
    }
}
