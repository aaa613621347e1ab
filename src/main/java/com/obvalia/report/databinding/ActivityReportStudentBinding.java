package com.obvalia.report.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding for the student report page: the title bar with its report-list link, the student's avatar
 * and name, the message field with its length counter, and the send button.
 */
public abstract class ActivityReportStudentBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew actionBarSystemBroadcast;

    @NonNull
    public final ImageView imageAvatar;

    @NonNull
    public final TextView textName;

    @NonNull
    public final EditText editContent;

    @NonNull
    public final TextView textCurrentLength;

    @NonNull
    public final TextView textSend;

    protected ActivityReportStudentBinding(Object bindingComponent, View root, int localFieldCount,
            NavigationBarNew actionBarSystemBroadcast, ImageView imageAvatar, TextView textName,
            EditText editContent, TextView textCurrentLength, TextView textSend) {
        super(bindingComponent, root, localFieldCount);
        this.actionBarSystemBroadcast = actionBarSystemBroadcast;
        this.imageAvatar = imageAvatar;
        this.textName = textName;
        this.editContent = editContent;
        this.textCurrentLength = textCurrentLength;
        this.textSend = textSend;
    }
}
