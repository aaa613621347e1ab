package cn.cydevex.webkit

/**
 * Generic pass-through that forwards each received value to a wrapped X5 ValueCallback.
 */
class ValueCallback<T>(private val callback: com.tencent.smtt.sdk.ValueCallback<T>) : com.tencent.smtt.sdk.ValueCallback<T> {
    override fun onReceiveValue(value: T) {
        callback.onReceiveValue(value)
    }
}
