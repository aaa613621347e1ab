package com.obvalia.note.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.queryview.QueryListView;

import com.obvalia.baselogic.comment.CommentView;
import com.obvalia.note.R;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * The views of the note detail page that its activity uses, taken from the layout by id: the
 * comment input, the nav bar, the comment list under the note header and the prompt over it. The
 * layout binds no variables.
 */
public class NoteActivityCommentForHeaderBinding extends ViewDataBinding {
    @NonNull
    public final CommentView b;
    @NonNull
    public final NavigationBarNew c;
    @NonNull
    public final QueryListView d;
    @NonNull
    public final android.widget.TextView f;

    public NoteActivityCommentForHeaderBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        b = root.findViewById(R.id.commentView);
        c = root.findViewById(R.id.navBar);
        d = root.findViewById(R.id.commentListView);
        f = root.findViewById(R.id.tipText);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
