/*
 * Maps a layout resource id to the binding class that wraps an inflated view of that layout. A
 * static table is filled once at class load and holds one constructor reference per layout.
 * getDataBinder looks the id up and builds a fresh binding over the given view, or returns null
 * for an id that is not in the table. Only single-root views are served: the array form and the
 * tag and BR lookups return null or zero.
 */
package cn.obvalia.junior.afterclass;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordGlobalBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordPadBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordSingaporeBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordSinologyBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordTrainingBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderGlobalBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderPadBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderSingaporeBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemOrderSinologyBindingImpl;
import cn.obvalia.junior.afterclass.databinding.AfterClassItemUnitExamBindingImpl;
import cn.obvalia.junior.afterclass.databinding.ActivityOrdersBindingImpl;
import cn.obvalia.junior.afterclass.databinding.FragmentCustomerOrdersBindingImpl;
import cn.obvalia.junior.afterclass.databinding.ViewJuniorOrderFragmentBindingImpl;

/**
 * Binds the module's layouts that its holders and the order list inflate under their short
 * resource names (R.layout.i ... R.layout.u, R.layout.R, the customer's order screen R.layout.b and its all-orders tab R.layout.H), each with the binding class its caller
 * names. DataBinderMapperImpl covers the same bindings under the layouts' long names.
 */
public class ShortNameLayoutsBinderMapper extends DataBinderMapper {

    /**
     * Every binding constructor in the table has this shape, so a method reference such as
     * AfterClassItemOrderBindingImpl::new fits it directly; create builds a new binding on each
     * call and nothing is cached.
     */
    private interface Factory {
        ViewDataBinding create(DataBindingComponent component, View view);
    }

    /**
     * Keyed by layout id, and SparseArray avoids boxing the int keys. It is written only in the
     * static block below and only read after class initialization.
     */
    private static final SparseArray<Factory> FACTORIES = new SparseArray<>();

    static {
        // SparseArray.put replaces an existing key, so if two layouts shared an id the later
        // factory would win; each R.layout value here must be distinct.
        FACTORIES.put(R.layout.i, AfterClassItemAbsenceRecordBindingImpl::new);
        FACTORIES.put(R.layout.j, AfterClassItemAbsenceRecordGlobalBindingImpl::new);
        FACTORIES.put(R.layout.k, AfterClassItemAbsenceRecordPadBindingImpl::new);
        FACTORIES.put(R.layout.l, AfterClassItemAbsenceRecordSingaporeBindingImpl::new);
        FACTORIES.put(R.layout.m, AfterClassItemAbsenceRecordSinologyBindingImpl::new);
        FACTORIES.put(R.layout.n, AfterClassItemAbsenceRecordTrainingBindingImpl::new);
        FACTORIES.put(R.layout.o, AfterClassItemOrderBindingImpl::new);
        FACTORIES.put(R.layout.p, AfterClassItemOrderGlobalBindingImpl::new);
        FACTORIES.put(R.layout.q, AfterClassItemOrderPadBindingImpl::new);
        FACTORIES.put(R.layout.r, AfterClassItemOrderSingaporeBindingImpl::new);
        FACTORIES.put(R.layout.s, AfterClassItemOrderSinologyBindingImpl::new);
        FACTORIES.put(R.layout.u, AfterClassItemUnitExamBindingImpl::new);
        FACTORIES.put(R.layout.R, ViewJuniorOrderFragmentBindingImpl::new);
        FACTORIES.put(R.layout.b, ActivityOrdersBindingImpl::new);
        FACTORIES.put(R.layout.H, FragmentCustomerOrdersBindingImpl::new);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For example, layoutId R.layout.o yields a new AfterClassItemOrderBindingImpl over view,
        // while an unregistered id gives a null factory and so a null result.
        Factory factory = FACTORIES.get(layoutId);
        return factory == null ? null : factory.create(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A layout whose root is several views gets no binding from this mapper, whatever its id.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
