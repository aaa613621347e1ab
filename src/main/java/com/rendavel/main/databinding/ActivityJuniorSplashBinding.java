/*
 * Holds direct, final references to the splash layout's background image, logo image, root
 * constraint layout and view-stub proxy. They are set once through the constructor, and a concrete
 * subclass supplies the binding behaviour.
 */
package com.rendavel.main.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

public abstract class ActivityJuniorSplashBinding extends ViewDataBinding {

    public final ImageView splashBgImage;

    public final ImageView splashLogoImage;

    public final ConstraintLayout rootLayout;

    public final ViewStubProxy splashViewStub;

    /**
     * Callers pass views already resolved from the inflated layout; nothing here looks them up,
     * and the field count goes straight to the base binding.
     */
    protected ActivityJuniorSplashBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                                     ImageView splashBgImage, ImageView splashLogoImage, ConstraintLayout rootLayout, ViewStubProxy splashViewStub) {
        super(_bindingComponent, _root, _localFieldCount);
        this.splashBgImage = splashBgImage;
        this.splashLogoImage = splashLogoImage;
        this.rootLayout = rootLayout;
        this.splashViewStub = splashViewStub;
    }
}
