/*
 * Registers an ARouter interceptor that blocks navigation to the junior student profile page when
 * InterStudentHelper.isInterStudent() is true, and lets every other navigation through.
 */
package cn.obvalia.moments.component

import android.content.Context

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.utils.LogEx

/**
 * 学生详情页拦截器
 */
@Interceptor(priority = 9, name = "学生详情页拦截器")
class CustomerProfileInterceptor : IInterceptor {

    override fun init(context: Context?) {
        LogEx.log("拦截器初始化完成")
    }

    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {

        postcard?.apply {
            if (path == "/moments/junior/student/profile"
                && InterStudentHelper.isInterStudent()) {
                // Interrupts with a null cause and returns, so onContinue is not also called for
                // this navigation.
                callback?.onInterrupt(null)
                return
            }
        }

        callback?.onContinue(postcard)
    }
}
