package cn.obvalia.junior.appointment.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the study-plan bound page: the two shadowed cards, the teacher's avatar, the title,
 * the course and fixed-time texts and the button to the study-plan list.
 */
public abstract class FragmentBindStudyPlanSuccessBinding extends ViewDataBinding {
    @NonNull
    public final TextView b;
    @NonNull
    public final View c;
    @NonNull
    public final View d;
    @NonNull
    public final TextView h;
    @NonNull
    public final TextView i;
    @NonNull
    public final ImageView l;
    @NonNull
    public final TextView n;

    protected FragmentBindStudyPlanSuccessBinding(Object bindingComponent, View root, int localFieldCount,
                                                  TextView b, View c, View d, TextView h, TextView i,
                                                  ImageView l, TextView n) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.c = c;
        this.d = d;
        this.h = h;
        this.i = i;
        this.l = l;
        this.n = n;
    }
}
