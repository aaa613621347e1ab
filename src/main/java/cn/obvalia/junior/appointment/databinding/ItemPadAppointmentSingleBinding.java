/*
 * Gives typed access to the eight views with ids in the item_pad_appointment_single layout: six
 * TextViews, one LinearLayout and one ImageView. The concrete subclass finds all eight in a single
 * walk of the inflated tree and passes them to the constructor in a fixed order. inflate is the
 * entry point that builds both the views and this binding.
 */
package cn.obvalia.junior.appointment.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout item_pad_appointment_single: the views its code reads.
 */
public abstract class ItemPadAppointmentSingleBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvCourseName;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvTime;
    @NonNull
    public final LinearLayout vgPreview;
    @NonNull
    public final ImageView ivPreviewIcon;
    @NonNull
    public final TextView tvPreview;
    @NonNull
    public final TextView tvEnterClassroom;
    @NonNull
    public final TextView tvCancel;

    /**
     * Views are positional and must arrive as tvCourseName, tvTitle, tvTime, vgPreview,
     * ivPreviewIcon, tvPreview, tvEnterClassroom, tvCancel. Six of them are TextViews, so a mix-up
     * among those would still compile but would wire the wrong view. The subclass passes 0 for
     * localFieldCount.
     */
    protected ItemPadAppointmentSingleBinding(Object bindingComponent, View root, int localFieldCount,
            TextView tvCourseName,
            TextView tvTitle,
            TextView tvTime,
            LinearLayout vgPreview,
            ImageView ivPreviewIcon,
            TextView tvPreview,
            TextView tvEnterClassroom,
            TextView tvCancel) {
        // The base class is set up before any field is assigned, so the fields are final and set
        // exactly once per instance.
        super(bindingComponent, root, localFieldCount);
        this.tvCourseName = tvCourseName;
        this.tvTitle = tvTitle;
        this.tvTime = tvTime;
        this.vgPreview = vgPreview;
        this.ivPreviewIcon = ivPreviewIcon;
        this.tvPreview = tvPreview;
        this.tvEnterClassroom = tvEnterClassroom;
        this.tvCancel = tvCancel;
    }

    @NonNull
    public static ItemPadAppointmentSingleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil returns the binding registered for item_pad_appointment_single, which is
        // the concrete subclass, typed as this class.
        return DataBindingUtil.inflate(inflater, R.layout.item_pad_appointment_single, root, attachToRoot);
    }
}
