/*
 * Abstracts launching a pay sheet, so PayService can use PayOperation.startPay or another starter.
 */
package com.obvalia.pay.component

import android.app.Activity
import com.obvalia.pay.pay.model.PaySheetBuilder
import com.obvalia.pay.pay.operation.PayOperation

fun interface PaySheetStarter {
    fun start(
        activity: Activity?,
        builder: PaySheetBuilder,
        listener: PayOperation.OnCheckSheetStatus,
    )
}
