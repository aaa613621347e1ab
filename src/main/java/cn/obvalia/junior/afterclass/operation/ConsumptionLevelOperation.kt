/*
 * Declares a generic success-or-failure callback that the operation objects reuse for typed
 * results.
 */
package cn.obvalia.junior.afterclass.operation

object ConsumptionLevelOperation {

    interface OnGetApplyAuditionStatus<T> {
        fun onGetApplyAuditionStatusSuccess(data: T)
        fun onGetApplyAuditionStatusFail(message: String?)
    }

}
