/*
 * Shows each string it receives as a toast; getInstance hands out one shared instance cast to any
 * T, which changes nothing.
 */
package cn.obvalia.talk.module.settings.account

import androidx.lifecycle.Observer

import com.obvalia.utils.toast.ToastUtil

internal class MessageObserver<T> : Observer<String?> {
    override fun onChanged(s: String?) {
        ToastUtil.show(s)
    }

    companion object {
        private val instance: MessageObserver<Any> = MessageObserver()
        fun <T> getInstance(): MessageObserver<T> {
            return instance as MessageObserver<T>
        }
    }
}
