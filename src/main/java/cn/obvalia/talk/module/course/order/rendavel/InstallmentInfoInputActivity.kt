/*
 * Collects a buyer's name, phone, and an address or email for an installment order, then submits
 * them and opens the payment page that comes back. start packs the order figures into intent
 * extras, and initData reads them back, refusing the launch when the amount or order id is zero.
 * initViews shows the amount, installment count and rate, and changes the third field to suit the
 * order type. On submit, the fields are checked in order and shown in a confirmation dialog. Only
 * after the user confirms are they passed to InstallmentManager, whose successful result opens the
 * returned URL and closes this screen.
 */
package cn.obvalia.talk.module.course.order.rendavel

import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.cydevex.util.ToastUtil
import cn.obvalia.talk.AppResources
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.course.dialog.InstallmentInfoCheckDlg
import cn.obvalia.talk.module.course.operation.InstallmentManager
import cn.obvalia.talk.module.course.order.rendavel.model.Order.OrderType
import cn.obvalia.talk.utils.navigation.DecimalInputFilter
import cn.obvalia.talk.utils.navigation.PriceFormatter
import cn.obvalia.talk.utils.web.WebViewActivity
import com.baidu.wallet.api.BaiduWallet

class InstallmentInfoInputActivity : BaseActivity() {

    private lateinit var etName: EditText
    private lateinit var etPhone: EditText
    private lateinit var etAddress: EditText
    private lateinit var btnSubmit: Button

    private lateinit var tvInstallmentDetail: TextView

    private lateinit var tvInstallmentAmount: TextView

    /**
     * The order amount taken from the extras. If it is zero, initData returns false.
     */
    private var amount = 0
    private var times = 0
    private var rate = 0.0
    private var orderId = 0L
    /**
     * An opaque value carried unchanged from start to InstallmentManager.submit.
     */
    private var payContext = ""
    /**
     * Set only after initData's amount and order-id checks pass. Reading it on a launch that
     * failed those checks would throw, because it is lateinit.
     */
    private lateinit var orderType: OrderType

    override val layoutResId: Int
        get() = AppResources.LayoutRes.activity_installment_info_input

    override fun getViews() {

        etName = findViewById(AppResources.IdRes.etName) as EditText
        etPhone = findViewById(AppResources.IdRes.etPhone) as EditText
        etAddress = findViewById(AppResources.IdRes.etAddress) as EditText
        btnSubmit = findViewById(AppResources.IdRes.btnSubmit) as Button
        tvInstallmentDetail = findViewById(AppResources.IdRes.tvInstallmentDetail) as TextView
        tvInstallmentAmount = findViewById(AppResources.IdRes.tvInstallmentAmount) as TextView

    }

    override fun initData(): Boolean {
        amount = intent.getIntExtra("amount", 0)
        orderId = intent.getLongExtra("order", 0)
        // Zero is the default for both extras, so a launch that lacks either one, or has a zero
        // amount, is refused. The times and rate values are allowed to be zero.
        if (amount == 0 || orderId == 0L) {
            return false
        }

        // If the "type" extra is missing, the value 0 is passed to OrderType.fromValue.
        orderType = OrderType.fromValue(intent.getIntExtra("type", 0))
        times = intent.getIntExtra("times", 0)
        rate = intent.getDoubleExtra("rate", 0.0)
        payContext = intent.getStringExtra("context")
        return true
    }

    override fun initViews() {
        // The currency unit string is joined to the formatted amount and substituted into the
        // installment_amount template.
        tvInstallmentAmount.text = getString(AppResources.StringRes.installment_amount, getString(AppResources.StringRes.rmb_unit) + PriceFormatter.format(amount.toLong()))
        tvInstallmentDetail.text = getString(AppResources.StringRes.installment_times, times)
        // These spaces separate the installment count and the rate on the same line of text.
        tvInstallmentDetail.append("        ")
        tvInstallmentDetail.append(getString(AppResources.StringRes.installment_rate, formatRate(rate)))

        // Only the two installment types relabel the third field; any other type keeps the
        // layout's own label and hint. The Baidu type also turns the field into an email field and
        // puts a DecimalInputFilter(13) on the name field.
        if (orderType == OrderType.INSTALLMENT_HAIMI) {
            val tvAddress = findViewById(AppResources.IdRes.tvAddress) as TextView
            tvAddress.text = getString(AppResources.StringRes.installment_info_input_address_title)
            etAddress.hint = getString(AppResources.StringRes.installment_info_input_address_hint)
        } else if (orderType == OrderType.INSTALLMENT_BAIDU) {
            val tvAddress = findViewById(AppResources.IdRes.tvAddress) as TextView
            tvAddress.text = getString(AppResources.StringRes.installment_info_input_email_title)
            etAddress.hint = getString(AppResources.StringRes.installment_info_input_email_hint)
            etName.filters = arrayOf<InputFilter>(DecimalInputFilter(13))
            etAddress.inputType = InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
        }
    }

    /**
     * Any rate below 0.01, negative rates included, shows the "none" string. Otherwise the rate
     * gets two decimals and a percent sign, so 3.5 becomes "3.50%".
     */
    private fun formatRate(rate: Double): String {
        return if (rate - 0.0 < 0.01) {
            getString(AppResources.StringRes.none)
        } else String.format("%.2f%%", rate)
    }

    override fun registerListeners() {
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {


                // Fields are checked in the order name, phone, address, so each tap reports only
                // the first empty field.
                if (TextUtils.isEmpty(etName.text)) {
                    ToastUtil.show(AppResources.StringRes.installment_info_input_name_hint)
                    return
                }

                if (TextUtils.isEmpty(etPhone.text)) {
                    ToastUtil.show(AppResources.StringRes.installment_info_input_phone_hint)
                    return
                }

                // The toast hint matches what the field means for the order type. For any other
                // type the submit stops with no message.
                if (TextUtils.isEmpty(etAddress.text)) {
                    if (orderType == OrderType.INSTALLMENT_HAIMI) {
                        ToastUtil.show(AppResources.StringRes.installment_info_input_address_hint)
                    } else if (orderType == OrderType.INSTALLMENT_BAIDU) {
                        ToastUtil.show(AppResources.StringRes.installment_info_input_email_hint)
                    }
                    return
                }

                // Nothing is sent until the user confirms the entered values in this dialog. A
                // cancel leaves the form untouched.
                InstallmentInfoCheckDlg.show(this@InstallmentInfoInputActivity, orderType, etName.text.toString(),
                        etPhone.text.toString(),
                        etAddress.text.toString(), object : InstallmentInfoCheckDlg.OnInstallmentInfoDlgClickListener {

                    override fun onClick(ensure: Boolean) {
                        if (ensure) {
                            // The field text is read again here, after confirmation, rather than
                            // reusing the values shown in the dialog.
                            InstallmentManager.submit(orderId, orderType, amount, payContext,
                                    etName.text.toString(), etPhone.text.toString(),
                                    etAddress.text.toString(), object : InstallmentManager.OnSubmitListener {
                                override fun onError(word: String) {
                                    ToastUtil.show(word)
                                }

                                // msg is shown for every result, and a result of 0 is treated as
                                // success.
                                override fun onResult(reulst: Int, url: String, msg: String) {

                                    ToastUtil.show(msg)

                                    if (reulst == 0) {

                                        // Baidu orders open the URL in the Baidu wallet's H5
                                        // module; every other type opens it in the app's web view.
                                        if (orderType == OrderType.INSTALLMENT_BAIDU) {
                                            BaiduWallet.getInstance().openH5Module(this@InstallmentInfoInputActivity, url, false)
                                        } else {
                                            WebViewActivity.open(this@InstallmentInfoInputActivity, url)
                                        }

                                        // The screen closes only on success, so after a failed
                                        // submit the entered data stays on screen for another try.
                                        finish()
                                    }
                                }
                            })
                        }
                    }
                })
            }
        })
    }

    companion object {

        /**
         * The extra keys here must match the ones initData reads. The order type travels as its
         * value() and is turned back into an OrderType with OrderType.fromValue.
         */
        fun start(context: Context, orderId: Long, type: OrderType, amount: Int, times: Int, rate: Double, payContext: String) {
            val intent = Intent(context, InstallmentInfoInputActivity::class.java)
            intent.putExtra("amount", amount)
            intent.putExtra("times", times)
            intent.putExtra("rate", rate)
            intent.putExtra("order", orderId)
            intent.putExtra("type", type.value())
            intent.putExtra("context", payContext)
            context.startActivity(intent)
        }
    }
}
