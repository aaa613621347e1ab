/*
 * Binds the views of one layout into the fields of FragmentMyCustomerBinding, with no variables or
 * expressions. The public constructor has mapBindings collect views into a 64-slot array using the
 * id table sViewsWithIds. The private constructor then casts each slot to the type its superclass
 * parameter expects. After that, the dirty-flag methods only schedule and clear a rebind:
 * invalidateAll sets a flag and calls requestRebind, and executeBindings resets the flag without
 * touching any view.
 */
package com.rendavel.my.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.rendavel.my.R;

@SuppressWarnings("unchecked")
public class FragmentMyCustomerBindingImpl extends FragmentMyCustomerBinding  {

    /**
     * Stays null, so mapBindings gets no table of included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each R.id to its slot in the bindings array. The values run from 1 to 63 with no gaps
     * or repeats, so slot 0 is the only slot this table does not fill. Changing a number here also
     * changes which superclass field receives that view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.rendavel.my.R.id.i0, 1);
        sViewsWithIds.put(com.rendavel.my.R.id.v, 2);
        sViewsWithIds.put(com.rendavel.my.R.id.Q, 3);
        sViewsWithIds.put(com.rendavel.my.R.id.G, 4);
        sViewsWithIds.put(com.rendavel.my.R.id.y, 5);
        sViewsWithIds.put(com.rendavel.my.R.id.h, 6);
        sViewsWithIds.put(com.rendavel.my.R.id.c, 7);
        sViewsWithIds.put(com.rendavel.my.R.id.J, 8);
        sViewsWithIds.put(com.rendavel.my.R.id.A, 9);
        sViewsWithIds.put(com.rendavel.my.R.id.p, 10);
        sViewsWithIds.put(com.rendavel.my.R.id.S, 11);
        sViewsWithIds.put(com.rendavel.my.R.id.B, 12);
        sViewsWithIds.put(com.rendavel.my.R.id.q, 13);
        sViewsWithIds.put(com.rendavel.my.R.id.T, 14);
        sViewsWithIds.put(com.rendavel.my.R.id.f0, 15);
        sViewsWithIds.put(com.rendavel.my.R.id.b, 16);
        sViewsWithIds.put(com.rendavel.my.R.id.P, 17);
        sViewsWithIds.put(com.rendavel.my.R.id.H, 18);
        sViewsWithIds.put(com.rendavel.my.R.id.a0, 19);
        sViewsWithIds.put(com.rendavel.my.R.id.e, 20);
        sViewsWithIds.put(com.rendavel.my.R.id.R, 21);
        sViewsWithIds.put(com.rendavel.my.R.id.M, 22);
        sViewsWithIds.put(com.rendavel.my.R.id.Z, 23);
        sViewsWithIds.put(com.rendavel.my.R.id.k, 24);
        sViewsWithIds.put(com.rendavel.my.R.id.c0, 25);
        sViewsWithIds.put(com.rendavel.my.R.id.m, 26);
        sViewsWithIds.put(com.rendavel.my.R.id.O, 27);
        sViewsWithIds.put(com.rendavel.my.R.id.U, 28);
        sViewsWithIds.put(com.rendavel.my.R.id.g0, 29);
        sViewsWithIds.put(com.rendavel.my.R.id.r, 30);
        sViewsWithIds.put(com.rendavel.my.R.id.L, 31);
        sViewsWithIds.put(com.rendavel.my.R.id.x, 32);
        sViewsWithIds.put(com.rendavel.my.R.id.i, 33);
        sViewsWithIds.put(com.rendavel.my.R.id.b0, 34);
        sViewsWithIds.put(com.rendavel.my.R.id.N, 35);
        sViewsWithIds.put(com.rendavel.my.R.id.C, 36);
        sViewsWithIds.put(com.rendavel.my.R.id.g, 37);
        sViewsWithIds.put(com.rendavel.my.R.id.W, 38);
        sViewsWithIds.put(com.rendavel.my.R.id.E, 39);
        sViewsWithIds.put(com.rendavel.my.R.id.k0, 40);
        sViewsWithIds.put(com.rendavel.my.R.id.z, 41);
        sViewsWithIds.put(com.rendavel.my.R.id.D, 42);
        sViewsWithIds.put(com.rendavel.my.R.id.Y, 43);
        sViewsWithIds.put(com.rendavel.my.R.id.j, 44);
        sViewsWithIds.put(com.rendavel.my.R.id.K, 45);
        sViewsWithIds.put(com.rendavel.my.R.id.d, 46);
        sViewsWithIds.put(com.rendavel.my.R.id.t, 47);
        sViewsWithIds.put(com.rendavel.my.R.id.l, 48);
        sViewsWithIds.put(com.rendavel.my.R.id.d0, 49);
        sViewsWithIds.put(com.rendavel.my.R.id.n, 50);
        sViewsWithIds.put(com.rendavel.my.R.id.e0, 51);
        sViewsWithIds.put(com.rendavel.my.R.id.o, 52);
        sViewsWithIds.put(com.rendavel.my.R.id.F, 53);
        sViewsWithIds.put(com.rendavel.my.R.id.j0, 54);
        sViewsWithIds.put(com.rendavel.my.R.id.h0, 55);
        sViewsWithIds.put(com.rendavel.my.R.id.s, 56);
        sViewsWithIds.put(com.rendavel.my.R.id.V, 57);
        sViewsWithIds.put(com.rendavel.my.R.id.X, 58);
        sViewsWithIds.put(com.rendavel.my.R.id.f, 59);
        sViewsWithIds.put(com.rendavel.my.R.id.I, 60);
        sViewsWithIds.put(com.rendavel.my.R.id.u, 61);
        sViewsWithIds.put(com.rendavel.my.R.id.a, 62);
        sViewsWithIds.put(com.rendavel.my.R.id.w, 63);
    }

    /**
     * Asks mapBindings for 64 slots, one more than the highest index in sViewsWithIds (63), so
     * indexes 0 through 63 all fit.
     */
    public FragmentMyCustomerBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 64, sIncludes, sViewsWithIds));
    }
    /**
     * The slot given to each superclass parameter must agree with sViewsWithIds. For example, slot
     * 62 comes from R.id.a and is cast to ImageView. A slot that holds a different view type fails
     * here with ClassCastException.
     */
    private FragmentMyCustomerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 passed here means the binding watches no fields, so onFieldChange has nothing to
        // handle. bindings[0], the one slot outside sViewsWithIds, is passed as a RelativeLayout.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[62]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[46]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[59]
            , (android.widget.ImageView) bindings[37]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[44]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[48]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[50]
            , (android.widget.ImageView) bindings[52]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[56]
            , (android.widget.RelativeLayout) bindings[47]
            , (com.obvalia.talk.baseui.widgets.NavigationBarNew) bindings[61]
            , (android.widget.ImageView) bindings[2]
            , (com.obvalia.talk.baseui.widgets.RedPointNumberView) bindings[63]
            , (android.widget.RelativeLayout) bindings[36]
            , (android.widget.RelativeLayout) bindings[32]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[41]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[0]
            , (androidx.recyclerview.widget.RecyclerView) bindings[42]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[53]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[60]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[45]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[57]
            , (android.widget.TextView) bindings[38]
            , (android.widget.RelativeLayout) bindings[58]
            , (android.widget.RelativeLayout) bindings[43]
            , (android.widget.RelativeLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[34]
            , (android.widget.RelativeLayout) bindings[25]
            , (android.widget.RelativeLayout) bindings[49]
            , (android.widget.RelativeLayout) bindings[51]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[29]
            , (android.widget.RelativeLayout) bindings[55]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.view.View) bindings[54]
            , (android.view.View) bindings[40]
            );
        this.E.setTag(null);
        // Ties this binding to root, so DataBindingUtil.getBinding can later find it from that
        // view.
        setRootTag(root);
        // Replaces the all-ones starting value of mDirtyFlags with 0x1 and requests the first
        // rebind pass.
        invalidateAll();
    }

    /**
     * Assigns 0x1 outright, dropping any other bits, and no other bit is read anywhere in this
     * class. The lock is the same monitor that hasPendingBindings and executeBindings use on
     * mDirtyFlags.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Reports true from invalidateAll until executeBindings clears the flag. Any nonzero value
     * counts, including the all-ones value the field starts with.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any variableId and ignores the value, because this class declares no
     * variable fields to store it in.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * Returns false for every change, matching the zero field count passed to the superclass.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only clears the dirty flag under the lock. No view is updated, so the only visible effect of
     * a rebind is that hasPendingBindings turns false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
