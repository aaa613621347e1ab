package com.obvalia.settings.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.obvalia.talk.baseui.databinding.ItemClickPresenter;

/**
 * Binding for one language row: its name (d) and check mark (b). A tap on the row hands the
 * row's item to the presenter.
 */
public abstract class ItemLanguageBinding extends ViewDataBinding {
    @NonNull
    public final CheckBox b;

    @NonNull
    public final TextView d;

    @Nullable
    protected Object mItem;

    @Nullable
    protected ItemClickPresenter mPresenter;

    protected ItemLanguageBinding(Object bindingComponent, View root, int localFieldCount, CheckBox b, TextView d) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.d = d;
    }
}
