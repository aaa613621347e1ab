/*
 * Shows common, success and tip toasts on whichever activity was last created, started or resumed.
 * That activity is tracked through activity lifecycle callbacks once init has registered this
 * object. It is held weakly, so a show call does nothing if no activity is tracked or the tracked
 * one has been collected. String overloads skip null or empty text, and resource overloads resolve
 * the string through the tracked activity before passing it on. Duration 1 means long and 0 means
 * short.
 */
package com.obvalia.talk.baseui.toast

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import java.lang.ref.WeakReference

object RendavelToastUtils : Application.ActivityLifecycleCallbacks {

    /**
     * A paused or stopped activity remains the target until another activity is created, started
     * or resumed, or until it is destroyed.
     */
    private var mActivity: WeakReference<Activity>? = null

    fun showLENGTH_LONG(s: String?) {
        if (!TextUtils.isEmpty(s)) {
            mActivity?.get()?.let { it ->
                NormToast.makeCommonView(it, s, 1).show()
            }
        }
    }

    fun showLENGTH_SHORT(s: String?) {
        if (!TextUtils.isEmpty(s)) {
            mActivity?.get()?.let { it ->
                NormToast.makeCommonView(it, s, 0).show()
            }
        }
    }

    fun showSuccessLENGTH_LONG(s: String?) {
        if (!TextUtils.isEmpty(s)) {
            mActivity?.get()?.let { it ->
                NormToast.makeSuccessView(it, s, 1).show()
            }
        }
    }

    fun showSuccessLENGTH_SHORT(s: String?) {
        if (!TextUtils.isEmpty(s)) {
            mActivity?.get()?.let { it ->
                NormToast.makeSuccessView(it, s, 0).show()
            }
        }
    }

    fun showTipLENGTH_LONG(s: String?) {
        if (!TextUtils.isEmpty(s)) {
            mActivity?.get()?.let { it ->
                NormToast.makeTipView(it, s, 1).show()
            }
        }
    }

    fun showTipLENGTH_SHORT(s: String?) {
        if (!TextUtils.isEmpty(s)) {
            mActivity?.get()?.let { it ->
                NormToast.makeTipView(it, s, 0).show()
            }
        }
    }

    /**
     * Only the reference is checked here. If the activity is gone, getString is never called and
     * the string overload drops the null.
     */
    fun showLENGTH_LONG(res: Int) {
        mActivity?.let {
            showLENGTH_LONG(it.get()?.resources?.getString(res))
        }
    }

    fun showLENGTH_SHORT(res: Int) {
        mActivity?.let {
            showLENGTH_SHORT(it.get()?.resources?.getString(res))
        }
    }

    fun showSuccessLENGTH_LONG(res: Int) {
        // Returns early when no live activity is tracked.
        mActivity?.get() ?: return
        showSuccessLENGTH_LONG(mActivity?.get()?.resources?.getString(res))
    }

    fun showSuccessLENGTH_SHORT(res: Int) {
        mActivity?.get() ?: return
        showSuccessLENGTH_SHORT(mActivity?.get()?.resources?.getString(res))
    }

    fun showTipLENGTH_LONG(res: Int) {
        mActivity?.get() ?: return
        showTipLENGTH_LONG(mActivity?.get()?.resources?.getString(res))
    }

    fun showTipLENGTH_SHORT(res: Int) {
        mActivity?.get() ?: return
        showTipLENGTH_SHORT(mActivity?.get()?.resources?.getString(res))
    }

    /**
     * Must run before any show call; otherwise nothing is ever tracked and every call is a no-op.
     */
    fun init(application: Application){
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        mActivity = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        mActivity = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        mActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Toasts belonging to the destroyed activity are removed first. The reference is cleared
        // only if this is the tracked activity, so destroying a background activity keeps the
        // current target.
        CustomToast.removeToastOf(activity)
        if (mActivity?.get() == activity) {
            mActivity = null
        }
    }
}
