package com.obvalia.report.databinding;

import android.view.View;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import com.obvalia.baselogic.popup.dialog.PopUpActionSheet;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for a student's report history: the filter header, the report list and the filter sheet.
 */
public abstract class ActivityReportStudentHistoryBinding extends ViewDataBinding {
    @NonNull
    public final QueryListView2 c;

    @NonNull
    public final PopUpActionSheet d;

    @NonNull
    public final View e;

    protected ActivityReportStudentHistoryBinding(Object bindingComponent, View root, int localFieldCount,
            QueryListView2 c, PopUpActionSheet d, View e) {
        super(bindingComponent, root, localFieldCount);
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
