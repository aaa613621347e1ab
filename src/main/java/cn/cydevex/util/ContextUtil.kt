package cn.cydevex.util

import android.app.Activity
import android.content.Context
import com.obvalia.utils.UiUtil

/**
 * The activity a context is or wraps, null when there is none (see [UiUtil.getActivity]).
 */
object ContextUtil {
    @JvmStatic
    fun getActivity(context: Context?): Activity? = UiUtil.getActivity(context)

    @JvmStatic
    fun findActivity(context: Context?): Activity? = UiUtil.getActivity(context)
}
