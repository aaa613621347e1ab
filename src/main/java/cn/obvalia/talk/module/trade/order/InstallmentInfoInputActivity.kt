/*
 * Collects a name, phone and address for an installment payment, submits them and opens the
 * returned payment page. start packs the order id, type level, amount, installment count, rate and
 * pay context into intent extras, and initData reads them back. initViews shows the amount, count
 * and rate, and relabels the address field for INSTALLMENT_HAIMI orders. Submitting checks the
 * fields and asks for confirmation in InstallmentInfoCheckDlg. Only after confirmation does it
 * call InstallmentOrderManager; a zero result code opens the returned URL in a web view and closes
 * this screen.
 */
package cn.obvalia.talk.module.trade.order

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import app.talk.res.R

import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.trade.order.api.InstallmentOrderManager
import cn.obvalia.talk.module.trade.order.model.Order
import cn.obvalia.talk.module.web.WebViewActivity
import cn.obvalia.talk.module.web.WebViewOption

import com.obvalia.utils.TimeFormatter
import com.obvalia.utils.toast.ToastUtil

class InstallmentInfoInputActivity : BaseActivity() {
    private var amount = 0
    private var times = 0
    /**
     * Shown by formatRate with two decimals and a percent sign, so 1.5 shows as "1.50%".
     */
    private var rate = 0.0
    private var payContext: String = ""
    private var orderId: Long = 0

    /**
     * Assigned in initData only after the zero checks pass; reading it before that throws.
     */
    private lateinit var orderType: Order.OrderType
    private lateinit var etName: EditText
    private lateinit var etPhone: EditText
    private lateinit var etAddress: EditText
    private lateinit var btnSubmit: Button
    private lateinit var tvInstallmentDetail: TextView
    private lateinit var tvInstallmentAmount: TextView

    companion object {
        fun start(
            context: Context,
            orderId: Long,
            orderType: Order.OrderType,
            amount: Int,
            times: Int,
            rate: Double,
            payContext: String
        ) {
            val intent = Intent(context, InstallmentInfoInputActivity::class.java)
            intent.putExtra("amount", amount)
            intent.putExtra("times", times)
            intent.putExtra("rate", rate)
            // Stored under the key "order", which initData reads with getLongExtra.
            intent.putExtra("order", orderId)
            // The type travels as its level int and is turned back into an enum value with
            // Order.OrderType.fromValue in initData.
            intent.putExtra("type", orderType.level)
            intent.putExtra("context", payContext)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_installment_info_input
    }

    override fun getViews() {
        etName = findViewById(R.id.etName)
        etPhone = findViewById(R.id.etPhone)
        etAddress = findViewById(R.id.etAddress)
        btnSubmit = findViewById(R.id.btnSubmit)
        tvInstallmentDetail = findViewById(R.id.tvInstallmentDetail)
        tvInstallmentAmount = findViewById(R.id.tvInstallmentAmount)
    }

    override fun initData(): Boolean {
        amount = intent.getIntExtra("amount", 0)
        orderId = intent.getLongExtra("order", 0)
        // A missing extra also reads as 0, so an absent amount or order id fails here as well.
        if (amount == 0 || orderId == 0L) {
            return false
        }
        // A missing type extra falls back to fromValue(0).
        orderType = Order.OrderType.fromValue(intent.getIntExtra("type", 0))
        times = intent.getIntExtra("times", 0)
        rate = intent.getDoubleExtra("rate", 0.0)
        payContext = intent.getStringExtra("context")
        return true
    }

    override fun initViews() {
        // The amount is formatted by TimeFormatter.formatPrice and prefixed with the rmb_unit
        // string.
        tvInstallmentAmount.text =
            getString(R.string.installment_amount, getString(R.string.rmb_unit) + TimeFormatter.formatPrice(amount))
        tvInstallmentDetail.text = getString(R.string.installment_times, times)
        // The spaces keep the installment count and the rate on one line, visually apart.
        tvInstallmentDetail.append("        ")
        tvInstallmentDetail.append(getString(R.string.installment_rate, formatRate(rate)))
        // Only this order type swaps the address title and hint; other types keep the layout's own
        // labels.
        if (orderType == Order.OrderType.INSTALLMENT_HAIMI) {
            findViewById<TextView>(R.id.tvAddress).text =
                getString(R.string.installment_info_input_address_title)
            etAddress.hint = getString(R.string.installment_info_input_address_hint)
        }
    }

    private fun formatRate(rate: Double): String {
        // For example, 0.005 shows the "none" string, while 3.0 becomes "3.00%"; String.format
        // uses the default locale, so the decimal mark can differ.
        if (rate < 0.01) {
            return getString(R.string.none)
        }
        return String.format("%.2f%%", rate)
    }

    override fun registerListeners() {
        btnSubmit.setOnClickListener {
            // Fields are checked in the order name, phone, address, and the first empty one stops
            // the submission.
            if (TextUtils.isEmpty(etName.text)) {
                ToastUtil.showRes(R.string.installment_info_input_name_hint)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(etPhone.text)) {
                ToastUtil.showRes(R.string.installment_info_input_phone_hint)
                return@setOnClickListener
            }
            // An empty address blocks submission for every order type, but only INSTALLMENT_HAIMI
            // shows a toast; other types return silently.
            if (TextUtils.isEmpty(etAddress.text)) {
                if (orderType == Order.OrderType.INSTALLMENT_HAIMI) {
                    ToastUtil.showRes(R.string.installment_info_input_address_hint)
                }
                return@setOnClickListener
            }

            InstallmentInfoCheckDlg.show(
                this, orderType,
                etName.text.toString(),
                etPhone.text.toString(),
                etAddress.text.toString(),
                object : InstallmentInfoCheckDlg.OnCheckInfoClickListener {
                    override fun onResult(continuePayment: Boolean) {
                        // A false result closes the check without submitting anything.
                        if (continuePayment) {
                            // The text fields are read again here, at confirmation time, rather
                            // than reusing the values passed to the dialog.
                            InstallmentOrderManager.submitInstallmentInfo(orderId,
                                orderType, amount, payContext,
                                etName.text.toString(),
                                etPhone.text.toString(),
                                etAddress.text.toString(),
                                object : InstallmentOrderManager.OrderCallback {
                                    override fun onResult(code: Int, url: String, message: String) {
                                        // The server message is shown whatever the code is.
                                        ToastUtil.show(message)
                                        if (code == 0) {
                                            WebViewActivity.open(
                                                this@InstallmentInfoInputActivity,
                                                WebViewOption(
                                                    url
                                                )
                                            )
                                            // Finishing after opening the web view means that
                                            // going back does not return to this form.
                                            finish()
                                        }
                                    }

                                    override fun onError(message: String) {
                                        // On error the form stays open, so the user can submit
                                        // again.
                                        ToastUtil.show(message)
                                    }
                                })
                        }
                    }
                })
        }
    }
}
