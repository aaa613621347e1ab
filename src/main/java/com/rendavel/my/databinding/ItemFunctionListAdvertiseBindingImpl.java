/*
 * Shows a Poster's title and image and sends clicks on the container to an ItemClickPresenter.
 * Each setter stores its value, sets a dirty bit (0x1 for presenter, 0x2 for poster; invalidateAll
 * sets 0x4) and requests a rebind. executeBindings then takes and clears the bits under the lock
 * and updates only the views those bits cover. The click path reads the current presenter and
 * poster at click time.
 */
package com.rendavel.my.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.rendavel.my.BR;

@SuppressWarnings("unchecked")
public class ItemFunctionListAdvertiseBindingImpl extends ItemFunctionListAdvertiseBinding implements com.rendavel.my.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Null, so mapBindings has no id table for the three slots.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // listeners
    private final android.view.View.OnClickListener mCallback1;

    public ItemFunctionListAdvertiseBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemFunctionListAdvertiseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            );
        this.adImage.setTag(null);
        this.adContainer.setTag(null);
        this.adTitle.setTag(null);
        setRootTag(root);
        // mCallback1 is assigned before invalidateAll requests the rebind whose 0x4 pass attaches
        // it to adContainer.
        mCallback1 = new com.rendavel.my.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Assigns 0x4, which passes both checks in executeBindings, so the poster views are redone and
     * the listener is attached. Any pending 0x1 or 0x2 bits are dropped.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The presenter id (5) is checked before the poster id (3). Any other id leaves the value
        // unused and returns false.
        if (BR.presenterId == variableId) {
            setPresenter((com.obvalia.talk.baseui.databinding.ItemClickPresenter) variable);
        }
        else if (BR.posterId == variableId) {
            setPoster((com.obvalia.talk.baseservice.service.Poster) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x1 is tested by no check in executeBindings, so this rebind changes no view. The new
     * presenter takes effect on the next click.
     */
    public void setPresenter(@Nullable com.obvalia.talk.baseui.databinding.ItemClickPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.presenterId);
        super.requestRebind();
    }
    public void setPoster(@Nullable com.obvalia.talk.baseservice.service.Poster Poster) {
        this.mPoster = Poster;
        synchronized(this) {
            // For example, with flags at 0x2, 0x2 & 0x6 is nonzero, so the title and image
            // refresh. 0x2 & 0x4 is 0, so the listener is left as it is.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.posterId);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing in one locked step keeps any bits a setter adds during this
            // pass for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // poster
        com.obvalia.talk.baseservice.service.Poster poster = mPoster;
        java.lang.String posterTitle = null;
        java.lang.String posterImageUrl = null;

        // With a null poster, both strings stay null and are still passed to bindImage and setText
        // below.
        if ((dirtyFlags & 0x6L) != 0) {

                if (poster != null) {
                    // read poster.title
                    posterTitle = poster.getTitle();
                    // read poster.imageUrl
                    posterImageUrl = poster.getImageUrl();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            com.obvalia.talk.baseui.ext.KotlinExtKt.bindImage(this.adImage, posterImageUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.adTitle, posterTitle);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.adContainer.setOnClickListener(mCallback1);
        }
    }
    // callback functions
    @Override
    public final void onClick2(int callbackId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // presenter
        com.obvalia.talk.baseui.databinding.ItemClickPresenter presenter = mPresenter;
        // poster
        com.obvalia.talk.baseservice.service.Poster poster = mPoster;

        // A click with no presenter set does nothing. The poster is passed as it is, even when it
        // is null.
        if (presenter != null) {
            presenter.onItemClick(callbackArg_0, poster);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
