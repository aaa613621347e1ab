/*
 * Holds nine views of layout Q as final fields: a SingleCalendarView, a NavigationBarNew, two
 * plain Views, a RecyclerView and four TextViews. A subclass fills them once through the
 * constructor from its mapped view array. The static inflate and bind methods obtain that subclass
 * through DataBindingUtil.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.jalnerix.calendar.view.SingleCalendarView;
import com.obvalia.talk.baseui.widgets.NavigationBarNew;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout Q: the views its code reads.
 */
public abstract class JuniorAppointmentTimePickerFragmentBinding extends ViewDataBinding {
    @NonNull
    public final SingleCalendarView b;
    @NonNull
    public final NavigationBarNew c;
    @NonNull
    public final View d;
    /**
     * d and e are typed only as View, so widget-specific calls on them need a cast.
     */
    @NonNull
    public final View e;
    @NonNull
    public final RecyclerView f;
    @NonNull
    public final TextView g;
    @NonNull
    public final TextView h;
    @NonNull
    public final TextView i;
    @NonNull
    public final TextView j;

    /**
     * Arguments b through j arrive in the order the subclass reads them, slots 1 to 9 of its view
     * array.
     */
    protected JuniorAppointmentTimePickerFragmentBinding(Object bindingComponent, View root, int localFieldCount,
            SingleCalendarView b,
            NavigationBarNew c,
            View d,
            View e,
            RecyclerView f,
            TextView g,
            TextView h,
            TextView i,
            TextView j) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
    }

    @NonNull
    public static JuniorAppointmentTimePickerFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the tree is added to root; with false, root only supplies layout
        // parameters.
        return DataBindingUtil.inflate(inflater, R.layout.Q, root, attachToRoot);
    }

    @NonNull
    public static JuniorAppointmentTimePickerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.Q, null, false);
    }

    public static JuniorAppointmentTimePickerFragmentBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
