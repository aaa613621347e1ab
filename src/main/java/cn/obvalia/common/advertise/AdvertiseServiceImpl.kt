/*
 * Fetches advertising posters by ad type and shows them as pop-ups, dialogs or floating views; the
 * class is registered under the "/advertise/service/getposter" route. Both getAdvertisePosters
 * overloads go through getAdvertisePostersInternal. It hands the callbacks to
 * PosterManager.checkInQuery and starts a network query only when the returned request is
 * non-empty. The lifecycle-bound overload wraps the caller's callbacks so they are suppressed once
 * the owner is destroyed. It also adds an observer that cancels the waiting callbacks on destroy.
 * showFloatingAdvertise builds its own lifecycle wrapping the same way, then reuses or creates a
 * floating view tagged with the ad type.
 */
package cn.obvalia.common.advertise

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import cn.obvalia.common.advertise.dialog.CommonAdDialog
import cn.obvalia.common.advertise.helper.FloatingAdvertiseViewHelper
import cn.obvalia.common.advertise.newplatform.AdvertiseOperator
import cn.obvalia.common.advertise.platform.JinGangPoster
import cn.obvalia.common.advertise.platform.PosterManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.query.QueryRoutineSession
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.AdvertiseService
import com.obvalia.talk.baseservice.service.FloatingViewConfig
import com.obvalia.talk.baseservice.service.Poster
import com.obvalia.utils.LogEx
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Route(path = "/advertise/service/getposter")
class AdvertiseServiceImpl : AdvertiseService {

    /**
     * Does nothing, so no setup is needed before the other methods are called.
     */
    override fun init(context: Context?) {
    }

    override fun getAdvertisePosters(
        types: ArrayList<Int>,
        success: (type: Int, posters: ArrayList<Poster>) -> Unit,
        error: (error: String) -> Unit,
        builder: QueryRoutineSession.Companion.Builder?
    ) {
        getAdvertisePostersInternal(types, success, error, builder)
    }

    override fun getJinGangPosters(
        types: Int,
        success: (posters: ArrayList<Poster>) -> Unit,
        error: (error: String) -> Unit,
        builder: QueryRoutineSession.Companion.Builder?
    ) {
        JinGangPoster.getJinGangPosters(types, success, error, builder)
    }


    override fun getAdvertisePosters(
        types: ArrayList<Int>,
        success: (type: Int, posters: ArrayList<Poster>) -> Unit,
        error: (error: String) -> Unit,
        lifecycleOwner: LifecycleOwner,
        builder: QueryRoutineSession.Companion.Builder?
    ) {
        // An owner that is already destroyed gets no request and no callbacks.
        if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        // The wrapped callbacks reach the owner only through this weak reference, so callbacks
        // left with PosterManager do not keep it in memory.
        val weakReference = WeakReference(lifecycleOwner)
        // Tracks the types still awaiting success; duplicates collapse, so types [1, 1, 2] finish
        // after one success each for 1 and 2.
        val set = types.toMutableSet()
        // The callbacks and the observer refer to each other, so they are declared before
        // assignment; both are set before addObserver, so onDestroy never reads them
        // uninitialised.
        lateinit var successCallback: (type: Int, posters: ArrayList<Poster>) -> Unit
        lateinit var errorCallback: (error: String) -> Unit

        val lifecycleReference = object : DefaultLifecycleObserver {
            // Cancels every requested type, passing the same callback instances that were given to
            // checkInQuery.
            override fun onDestroy(owner: LifecycleOwner) {
                types.forEach { type ->
                    PosterManager.cancelWaiting(type, successCallback, errorCallback)
                }
                owner.lifecycle.removeObserver(this)
            }
        }

        // The observer is detached only after every distinct type has succeeded: for types [3, 5],
        // success for 3 leaves {5} and the observer stays, then success for 5 empties the set and
        // removes it.
        successCallback = { type, posters ->
            set.remove(type)
            if (set.isEmpty()) {
                weakReference.get()?.lifecycle?.removeObserver(lifecycleReference)
            }
            val stateValid = weakReference.get()?.lifecycle?.currentState != Lifecycle.State.DESTROYED
            if (stateValid) {
                success(type, posters)
            }
        }

        // A single error detaches the observer at once, whether or not other types are still
        // pending.
        errorCallback = { errorMsg ->
            weakReference.get()?.lifecycle?.removeObserver(lifecycleReference)
            val stateValid = weakReference.get()?.lifecycle?.currentState != Lifecycle.State.DESTROYED
            if (stateValid) {
                error(errorMsg)
            }
        }

        // The observer is added before the query starts, so a destroy during the query cancels the
        // waiting callbacks.
        lifecycleOwner.lifecycle.addObserver(lifecycleReference)
        getAdvertisePostersInternal(types, successCallback, errorCallback, builder)
    }

    override fun getJinGangPosters(
        types: Int,
        success: (posters: ArrayList<Poster>) -> Unit,
        error: (error: String) -> Unit,
        lifecycleOwner: LifecycleOwner,
        builder: QueryRoutineSession.Companion.Builder?
    ) {
        JinGangPoster.getJinGangPosters(types, success, error, lifecycleOwner, builder)
    }

    private fun getAdvertisePostersInternal(
        types: ArrayList<Int>,
        success: (type: Int, posters: ArrayList<Poster>) -> Unit,
        error: (error: String) -> Unit,
        builder: QueryRoutineSession.Companion.Builder?
    ) {
        // One timestamp is shared by checkInQuery and startQuery.
        val now = System.currentTimeMillis()
        val request = PosterManager.checkInQuery(now, types, success, error)
        // The callbacks were already handed to checkInQuery; an empty request only means no query
        // is started here.
        if (request.isEmpty()) {
            return
        }

        // All requested types are passed here, not just the returned request.
        PosterManager.startQuery(builder, types, now)
    }

    override fun checkPosterNotice(
        success: (hasMessage: Boolean) -> Unit,
        error: (error: String) -> Unit
    ) {
        HttpTaskBuilder("/market/introduction/user/checknewlog")
            .setListener { task ->
                if (task.result.success) {
                    val ent = task.result.data.optJSONObject("ent")
                    // A missing "ent" object yields false rather than an error callback.
                    val hasMessage = ent != null && ent.optBoolean("ok")
                    success(hasMessage)
                } else {
                    error(task.result.errorMessage())
                }
            }.execute()
    }

    override fun getAdvertisePosters2(
        types: ArrayList<Int>,
        success: (adtype: Int, posters: ArrayList<Poster>) -> Unit,
        error: (errorCode: Int, msg: String) -> Unit,
        builder: QueryRoutineSession.Companion.Builder?,
    ) {
        // Makes one independent call per type, so success or error can fire once for each type.
        types.forEach {
            AdvertiseOperator.getAdvertisePosters(builder, it, success, error)
        }
    }

    override fun isShowTrialPop(action: String, callback: (link: String) -> Unit) {
        HttpTaskBuilder("/market/marketapi/audition/jumpweb/strategy/get")
            .addParam("action", action)
            .setListener {
                if (it.result.success) {
                    it.result.data.optJSONObject("ent")?.let {
                        var redirect = it.optString("redirect")
                        // An empty redirect ends silently; the callback also never runs on failure
                        // or when "isjump" is false.
                        if (TextUtils.isEmpty(redirect)) return@let
                        if (it.optBoolean("isjump")) {
                            // A redirect starting with "/web" is replaced by its "url" query
                            // parameter when one is present, e.g. "/web?url=X" becomes X.
                            if (redirect.startsWith("/web"))
                                Uri.parse(redirect).getQueryParameter("url")?.let { url ->
                                    redirect = url
                                }
                            // The callback runs on the IO dispatcher after one second, so UI work
                            // inside it must switch threads itself.
                            CoroutineScope(Dispatchers.IO).launch {
                                delay(1000)
                                callback(redirect)
                            }
                        }
                    }
                }
            }
            .execute()
    }

    override fun popUpAdvertisePosters(
        adtype: Int,
        interval: Boolean,
        goNext: (() -> Unit)?
    ) {
        AdvertiseOperator.popUpAdvertise(adtype, interval, goNext)
    }

    override fun showCommonAdDialog(activity: Activity, cartoonJsonUrl: String, route: String, width: Int, height: Int) {
        // Shows the dialog immediately, with no lifecycle check on the activity.
        CommonAdDialog(activity, cartoonJsonUrl, route, width, height).show()
    }

    override fun showFloatingAdvertise(
        attach: Any,
        type: Int,
        viewConfig: FloatingViewConfig
    ) {
        // A non-LifecycleOwner attach is ignored; further on, only a Fragment or an Activity can
        // get a view.
        if (attach !is LifecycleOwner) return
        if (attach.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }

        val weakAttach = WeakReference(attach)
        // Both weak references point to the same object.
        val weakOwner = WeakReference((attach))

        lateinit var successCallback: (type: Int, posters: ArrayList<Poster>) -> Unit
        lateinit var errorCallback: ((errorMsg: String) -> Unit)
        val lifecycleReference = object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // Only the single requested type is cancelled.
                PosterManager.cancelWaiting(type, successCallback, errorCallback)
                owner.lifecycle.removeObserver(this)
            }
        }

        // Only one type is requested, so the first success always detaches the observer.
        successCallback = success@{ _, posters ->
            weakOwner.get()?.lifecycle?.removeObserver(lifecycleReference)
            val owner = (weakAttach.get() as? LifecycleOwner) ?: return@success
            // An empty poster list removes any floating view already shown for this type.
            if (posters.isEmpty()) {
                LogEx.debug("remove view")
                FloatingAdvertiseViewHelper.removeFloatingView(owner, tag = type)
                return@success
            }
            if (owner is Activity && RendaVelBaseActivity.isDestroy(owner)) {
                return@success
            }
            // Only the first poster is displayed.
            val packet = posters[0]
            // For a Fragment the context may be null, and that null is passed on to createView.
            val context: Context? = when (owner) {
                is Fragment -> owner.context
                is Activity -> owner
                else -> return@success
            }
            // A view already tagged with this type is updated in place rather than duplicated, and
            // its layout params are reapplied.
            val opposite =
                FloatingAdvertiseViewHelper.findViewFromRootView(owner, tag = type)
            if (opposite != null) {
                opposite.setData(
                    packet.isLottie,
                    url = packet.imageUrl,
                    clickListener = {
                        viewConfig.onClick?.invoke(opposite, packet)
                        RouterConstants.openUrl(context as? Activity, packet.route)
                    },
                    canMove = viewConfig.canMove
                )
                FloatingAdvertiseViewHelper.setViewLayoutParams(
                    opposite.context,
                    opposite
                )
                viewConfig.onShow?.invoke(opposite, packet)
                LogEx.debug("reuse view")
                return@success
            }
            // If no view can be created, nothing is shown and onShow is not called.
            val newCreated =
                FloatingAdvertiseViewHelper.createView(context, tag = type) ?: return@success
            newCreated.setData(
                packet.isLottie,
                clickListener = {
                    viewConfig.onClick?.invoke(newCreated, packet)
                    RouterConstants.openUrl(context as? Activity, packet.route)
                },
                canMove = viewConfig.canMove,
                url = packet.imageUrl
            )
            FloatingAdvertiseViewHelper.setViewLayoutParams(
                newCreated.context,
                newCreated
            )

            // Layout params are set before the view is attached to the owner's root view.
            FloatingAdvertiseViewHelper.addViewToRootView(
                owner,
                newCreated,
                viewConfig = viewConfig
            )
            viewConfig.onShow?.invoke(newCreated, packet)
            LogEx.debug("create view")
        }
        // Any error removes this type's floating view instead of leaving stale content.
        errorCallback = {
            weakOwner.get()?.lifecycle?.removeObserver(lifecycleReference)
            LogEx.debug("remove view")

            weakAttach.get()?.let {
                FloatingAdvertiseViewHelper.removeFloatingView(it, type)
            }
        }

        attach.lifecycle.addObserver(lifecycleReference)
        // Calls the overload without a lifecycle owner, since the lifecycle handling is done
        // above, and passes no builder.
        getAdvertisePosters(
            arrayListOf(type),
            successCallback,
            errorCallback
        )
    }
}
