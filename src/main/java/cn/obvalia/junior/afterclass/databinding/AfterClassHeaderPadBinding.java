package cn.obvalia.junior.afterclass.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/** Binding of the after_class_header_pad layout (hand-written in place of the generated one): its views with ids. A view its
 * layout lacks stays null. */
public abstract class AfterClassHeaderPadBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleText;

    @NonNull
    public final View freeTrialButton;

    @NonNull
    public final View appointmentButton;

    @NonNull
    public final View vipView;

    @NonNull
    public final View nonVipView;

    protected AfterClassHeaderPadBinding(Object bindingComponent, View root, int localFieldCount, TextView titleText, View freeTrialButton, View appointmentButton, View vipView, View nonVipView) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.freeTrialButton = freeTrialButton;
        this.appointmentButton = appointmentButton;
        this.vipView = vipView;
        this.nonVipView = nonVipView;
    }
}
