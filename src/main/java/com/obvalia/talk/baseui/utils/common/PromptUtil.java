/*
 * Inflates a header view from view_prompt_header and puts the prompt text in its tvPrompt text
 * view.
 */
package com.obvalia.talk.baseui.utils.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvalia.talk.baseui.R;

/**
 * A list header that shows one line of prompt text.
 */
public final class PromptUtil {
    private PromptUtil() {
    }

    public static View createView(Context context, String prompt) {
        // With no parent given, the view comes back unattached, for the caller to add to a list as
        // a header.
        View view = LayoutInflater.from(context).inflate(R.layout.view_prompt_header, null);
        ((TextView) view.findViewById(R.id.tvPrompt)).setText(prompt);
        return view;
    }
}
