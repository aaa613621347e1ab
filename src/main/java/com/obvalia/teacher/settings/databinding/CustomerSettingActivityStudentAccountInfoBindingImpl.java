/*
 * Builds the parent class's twenty-one views from one layout. Each id in sViewsWithIds names a
 * slot, mapBindings fills a 22-slot array from the root, and the private constructor casts slots 1
 * to 21 into the parent's fields. No variables are bound, so invalidateAll, hasPendingBindings and
 * executeBindings only move a single dirty bit between 0x1 and 0.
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
import com.obvalia.teacher.settings.R;

public class CustomerSettingActivityStudentAccountInfoBindingImpl extends CustomerSettingActivityStudentAccountInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The ids are numbered in the same order as the parent's fields, so each id fills the
        // field of its own name, as audioView does in slot 1.
        sViewsWithIds.put(R.id.audioView, 1);
        sViewsWithIds.put(R.id.imgAvatar, 2);
        sViewsWithIds.put(R.id.imgPhoneArrow, 3);
        sViewsWithIds.put(R.id.tvBirthday, 4);
        sViewsWithIds.put(R.id.tvEnglishName, 5);
        sViewsWithIds.put(R.id.tvGender, 6);
        sViewsWithIds.put(R.id.tvNickname, 7);
        sViewsWithIds.put(R.id.tvNoAudio, 8);
        sViewsWithIds.put(R.id.tvPhone, 9);
        sViewsWithIds.put(R.id.tvSign, 10);
        sViewsWithIds.put(R.id.tvSignTip, 11);
        sViewsWithIds.put(R.id.vgAudioRecord, 12);
        sViewsWithIds.put(R.id.vgAvatar, 13);
        sViewsWithIds.put(R.id.vgBirthday, 14);
        sViewsWithIds.put(R.id.vgCustomTags, 15);
        sViewsWithIds.put(R.id.vgEnglishName, 16);
        sViewsWithIds.put(R.id.vgGender, 17);
        sViewsWithIds.put(R.id.vgIntro, 18);
        sViewsWithIds.put(R.id.vgNickname, 19);
        sViewsWithIds.put(R.id.vgPassword, 20);
        sViewsWithIds.put(R.id.vgPhone, 21);
    }

    public CustomerSettingActivityStudentAccountInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }

    private CustomerSettingActivityStudentAccountInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is cast to VoicePlayView and slot 2 to ImageView; a layout view of another class
        // under those ids throws ClassCastException here.
        super(bindingComponent, root, 0, (com.obvalia.talk.baseui.utils.voice.view.VoicePlayView) bindings[1], (ImageView) bindings[2], (View) bindings[3], (TextView) bindings[4], (TextView) bindings[5], (TextView) bindings[6], (TextView) bindings[7], (View) bindings[8], (TextView) bindings[9], (TextView) bindings[10], (View) bindings[11], (View) bindings[12], (View) bindings[13], (View) bindings[14], (View) bindings[15], (View) bindings[16], (View) bindings[17], (View) bindings[18], (View) bindings[19], (View) bindings[20], (View) bindings[21]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Runs last, after the field initializer has set mDirtyFlags to all ones, so the binding
        // ends construction with exactly one pending bit and a rebind already requested.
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
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because there are no observed fields (the zero passed to super), so no
        // field change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Read and written only under this instance's lock; any nonzero value means a rebind is
     * pending.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
