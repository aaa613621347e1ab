package com.obvalia.settings.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding for the language list fragment: its navigation bar and the list of languages.
 */
public abstract class FragmentChangeLanguageBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew b;

    @NonNull
    public final RecyclerView c;

    protected FragmentChangeLanguageBinding(Object bindingComponent, View root, int localFieldCount, NavigationBarNew b, RecyclerView c) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.c = c;
    }
}
