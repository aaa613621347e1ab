/*
 * Finds the parent class's forty-seven views in one layout pass. sViewsWithIds gives each layout
 * id a slot, mapBindings fills a 48-slot array from root, and the private constructor hands slots
 * 1 to 47 to the parent in parameter order. Ids and fields do not always share a name, so slot
 * number alone decides which field gets a view. No variables or observed fields exist, so the
 * rebind cycle only raises and clears one dirty bit.
 */
package com.obvalia.teacher.settings.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;
import com.obvalia.teacher.settings.R;

public class TeacherSettingsActivityAccountInfoServicerBindingImpl extends TeacherSettingsActivityAccountInfoServicerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // A listened field holds the id onClick compares (fields and ids keep one name order: b is g, g is J, ...)
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.A, 1);
        sViewsWithIds.put(R.id.B, 2);
        // Slot 3 holds id l0, so that view becomes field D; in the same way id t0 (slot 9) becomes
        // L and id v0 (slot 10) becomes N.
        sViewsWithIds.put(R.id.l0, 3);
        sViewsWithIds.put(R.id.E, 4);
        sViewsWithIds.put(R.id.F, 5);
        sViewsWithIds.put(R.id.H, 6);
        sViewsWithIds.put(R.id.I, 7);
        sViewsWithIds.put(R.id.K, 8);
        sViewsWithIds.put(R.id.t0, 9);
        sViewsWithIds.put(R.id.v0, 10);
        sViewsWithIds.put(R.id.P, 11);
        sViewsWithIds.put(R.id.Q, 12);
        sViewsWithIds.put(R.id.S, 13);
        sViewsWithIds.put(R.id.T, 14);
        sViewsWithIds.put(R.id.E0, 15);
        sViewsWithIds.put(R.id.F0, 16);
        sViewsWithIds.put(R.id.X, 17);
        sViewsWithIds.put(R.id.Z, 18);
        sViewsWithIds.put(R.id.g, 19);
        sViewsWithIds.put(R.id.K0, 20);
        sViewsWithIds.put(R.id.c, 21);
        sViewsWithIds.put(R.id.L0, 22);
        sViewsWithIds.put(R.id.d, 23);
        sViewsWithIds.put(R.id.N0, 24);
        sViewsWithIds.put(R.id.J, 25);
        sViewsWithIds.put(R.id.P0, 26);
        sViewsWithIds.put(R.id.L, 27);
        sViewsWithIds.put(R.id.h0, 28);
        sViewsWithIds.put(R.id.M, 29);
        // Id N takes slot 30 and so fills field j, while field N itself comes from id v0 in slot
        // 10, so a layout id named like a field is not always that field's view.
        sViewsWithIds.put(R.id.N, 30);
        sViewsWithIds.put(R.id.j0, 31);
        sViewsWithIds.put(R.id.O, 32);
        sViewsWithIds.put(R.id.k0, 33);
        sViewsWithIds.put(R.id.U, 34);
        sViewsWithIds.put(R.id.V, 35);
        sViewsWithIds.put(R.id.o, 36);
        sViewsWithIds.put(R.id.W, 37);
        sViewsWithIds.put(R.id.q, 38);
        sViewsWithIds.put(R.id.Y, 39);
        sViewsWithIds.put(R.id.a0, 40);
        // Id b0 takes slot 41 and fills field t, not field b0, which gets id K0 from slot 20.
        sViewsWithIds.put(R.id.b0, 41);
        sViewsWithIds.put(R.id.tvNickName, 42);
        sViewsWithIds.put(R.id.c0, 43);
        sViewsWithIds.put(R.id.d0, 44);
        sViewsWithIds.put(R.id.e0, 45);
        sViewsWithIds.put(R.id.x, 46);
        sViewsWithIds.put(R.id.g0, 47);
    }

    public TeacherSettingsActivityAccountInfoServicerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 48 is one slot per id above plus slot 0 for the root; a new id would need slot 48 and
        // this count raised to 49.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds));
    }

    private TeacherSettingsActivityAccountInfoServicerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 23, 31 and 33 hold the ImageView and the two VoicePlayViews; a layout view of
        // another class under those ids fails the cast while the binding is built.
        super(bindingComponent, root, 0, (TextView) bindings[1], (View) bindings[2], (TextView) bindings[3], (View) bindings[4], (TextView) bindings[5], (TextView) bindings[6], (View) bindings[7], (TextView) bindings[8], (View) bindings[9], (TextView) bindings[10], (TextView) bindings[11], (TextView) bindings[12], (TextView) bindings[13], (View) bindings[14], (View) bindings[15], (TextView) bindings[16], (View) bindings[17], (TextView) bindings[18], (View) bindings[19], (View) bindings[20], (TextView) bindings[21], (TextView) bindings[22], (ImageView) bindings[23], (TextView) bindings[24], (View) bindings[25], (TextView) bindings[26], (View) bindings[27], (TextView) bindings[28], (View) bindings[29], (View) bindings[30], (VoicePlayView) bindings[31], (View) bindings[32], (VoicePlayView) bindings[33], (View) bindings[34], (View) bindings[35], (View) bindings[36], (View) bindings[37], (View) bindings[38], (View) bindings[39], (View) bindings[40], (View) bindings[41], (TextView) bindings[42], (View) bindings[43], (View) bindings[44], (View) bindings[45], (View) bindings[46], (View) bindings[47]);
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root so the library can find it from that view; the slot-0
        // tag was cleared just above, once mapping no longer needed it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts every variable id without storing anything, since executeBindings reads no
        // variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the whole rebind; after it, hasPendingBindings returns false
            // until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
