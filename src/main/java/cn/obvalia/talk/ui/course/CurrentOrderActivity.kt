/*
 * Shows the user's pending course order and takes payment for it. The listener on a one-item
 * OrderRequest stores the first course and calls initViews, which fills the deadline, course list,
 * score days and price, and on first use creates a PayOrder that loads coupons. Coupon loads,
 * coupon-selection events and the wallet balance all feed updateAmount, which sets payAmount in
 * cents and decides which coupon, balance, recharge and pay rows are visible. submitPay either
 * settles through CourseTaskHelper when less than one cent is due or starts an Alipay or WeChat
 * payment. The prepay order it gets back is verified with PayHelper.checkPayResult on resume, on
 * the WeChat return event or on the Alipay handler message, and success finishes with RESULT_OK.
 */
package cn.obvalia.talk.ui.course

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import cn.obvalia.talk.AppResources
import cn.obvalia.talk.model.AppConfig
import cn.obvalia.talk.model.AppContext
import cn.obvalia.talk.model.coupon.Coupon
import cn.obvalia.talk.model.course.Course2
import cn.obvalia.talk.model.course.CourseEvent
import cn.obvalia.talk.model.course.list.OrderRequest
import cn.obvalia.talk.model.pay.AlipayResult
import cn.obvalia.talk.model.pay.PayEventKeys
import cn.obvalia.talk.model.pay.PayOrder
import cn.obvalia.talk.model.pay.PrepayOrder
import cn.obvalia.talk.ui.base.BaseActivity
import cn.obvalia.talk.ui.course.adapter.CourseListAdapter
import cn.obvalia.talk.ui.my.coupon.SelectCouponActivity
import cn.obvalia.talk.ui.utils.ColorUtils
import cn.obvalia.talk.ui.utils.WeixinConfig
import cn.obvalia.talk.ui.utils.helper.CourseTaskHelper
import cn.obvalia.talk.ui.utils.helper.PayHelper
import cn.obvalia.talk.ui.utils.span.SpanUtils
import cn.cydevex.EventMessage
import cn.cydevex.data.DataSource
import cn.cydevex.util.LocaleUtil
import cn.cydevex.util.TimeUtil
import cn.cydevex.util.ToastUtil
import cn.cydevex.ui.widget.DialogUtil
import com.tencent.mm.sdk.modelbase.BaseResp
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.WXAPIFactory
import org.json.JSONArray
import org.json.JSONObject

class CurrentOrderActivity : BaseActivity(), PayHelper.PayCallback {

    /**
     * Receives the Alipay result message (what = AMOUNT_PAY) after it is passed to
     * PayHelper.payByAliPay.
     */
    private val handler: OrderHandler = OrderHandler()

    private lateinit var courseList: ListView
    private lateinit var accountTypeGroup: RadioGroup

    private lateinit var scoreContainer: View
    private lateinit var scoreDays: TextView

    //优惠券、实际支付显示区域
    private lateinit var priceText: TextView
    private lateinit var couponText: TextView
    private lateinit var accountText: TextView
    private lateinit var needText: TextView

    private lateinit var payContainer: View
    private lateinit var needContainer: View
    private lateinit var amountContainer: View
    private lateinit var payDivider: View
    private lateinit var couponAccountDivider: View

    private lateinit var payButton: Button

    private lateinit var deadlineContainer: View
    private lateinit var deadlineText: TextView

    /**
     * Limited to one item in initData; its first item becomes course.
     */
    private var orderRequest: OrderRequest? = null

    private var course: Course2? = null
    private var coupon: Coupon? = null

    /**
     * Coupon data source for a kBuyCourseOrder at the course price, created once in initViews; its
     * first item is taken as the default coupon.
     */
    private var payOrder: PayOrder? = null
    /**
     * 1 for Alipay, 2 for WeChat; passed back to checkPayResult so the result is checked for the
     * method that was used.
     */
    private var payType: Int = 0
    // Amount still to be paid, in cents
    private var payAmount: Double = 0.toDouble()

    private var courseAdapter: CourseListAdapter? = null

    /**
     * Read from the intent extra; formatDeadline multiplies it by 1000, so it is treated as
     * seconds. A value of 0 hides the deadline row.
     */
    private var deadlineTime: Long = 0

    /**
     * Created with the activity and registered with the WeChat app id in initData before
     * payByWeChat can use it.
     */
    private val wxApi: IWXAPI = WXAPIFactory.createWXAPI(AppConfig.context(), null)

    /**
     * Set only when a prepay request succeeds; while it is non-null, every onResume re-checks the
     * payment result.
     */
    private var prepayOrder: PrepayOrder? = null

    override val layoutResId: Int
        get() = AppResources.Layout.activity_current_order

    override fun initData(): Boolean {
        wxApi.registerApp(WeixinConfig.appId())
        orderRequest = OrderRequest()
        orderRequest?.setLimit(1)
        deadlineTime = intent.getLongExtra(deadlineKey, 0)
        return true
    }

    /**
     * Builds the remaining-time text from whole days (as returned by TimeUtil.daysBetween) plus
     * the leftover seconds of the absolute difference. Example: with 0 days and 7500 seconds left,
     * totalHours is 2, giving the plural hours string, and the leftover 300 seconds append the
     * plural "5 minutes" string. Because the absolute value is used, a passed deadline is
     * formatted by its distance in the same way.
     */
    private fun formatDeadline(millsecond: Long): String {
        var result = ""
        val currentTime = System.currentTimeMillis()

        val days = TimeUtil.daysBetween(millsecond * 1000, currentTime)
        // seconds left within the current day
        val seconds = Math.abs(millsecond * 1000 - currentTime) % (1000L * 60 * 60 * 24) / 1000
        // The hour part is added only for at least one whole hour, so totalHours is never 0 inside
        // this block.
        if (days > 0 || seconds >= 3600) {
            val totalHours = days * 24 + seconds / 3600
            if (totalHours > 1) {
                result = getString(AppResources.StringRes.current_order_deadline_hours, totalHours)
            } else if (totalHours == 1L) {
                result = getString(AppResources.StringRes.current_order_deadline_hour, totalHours)
            }
        }

        // Minutes come from what remains after the whole hours. Less than 60 seconds adds nothing,
        // so a gap under one minute returns an empty string.
        val remainSeconds = seconds % 3600
        if (remainSeconds >= 60) {
            val minutes = remainSeconds / 60
            result += if (minutes > 1) {
                getString(AppResources.StringRes.current_order_deadline_minutes, minutes)
            } else {
                getString(AppResources.StringRes.current_order_deadline_minute, minutes)
            }
        }

        return result
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The loaded course arrives through the listener set in registerListeners, which then
        // calls initViews.
        orderRequest?.refresh()
    }

    override fun getViews() {
        courseList = findViewById(AppResources.Id.lvCourse) as ListView
        accountTypeGroup = findViewById(AppResources.Id.rgAccountType) as RadioGroup

        scoreContainer = findViewById(AppResources.Id.vgOrderScoreContainer)
        scoreDays = findViewById(AppResources.Id.tvReadingDuration) as TextView

        needText = findViewById(AppResources.Id.tvNeed) as TextView
        priceText = findViewById(AppResources.Id.tvPrice) as TextView
        couponText = findViewById(AppResources.Id.tvCoupon) as TextView
        accountText = findViewById(AppResources.Id.tvAccount) as TextView

        payContainer = findViewById(AppResources.Id.vgPay)
        needContainer = findViewById(AppResources.Id.vgNeed)
        amountContainer = findViewById(AppResources.Id.vgAmount)
        payDivider = findViewById(AppResources.Id.payDivider)
        couponAccountDivider = findViewById(AppResources.Id.couponAccountDivider)

        payButton = findViewById(AppResources.Id.btnPay) as Button

        deadlineContainer = findViewById(AppResources.Id.vgDeadline)
        deadlineText = findViewById(AppResources.Id.tvDeadline) as TextView
    }

    /**
     * Runs again on every order refresh, so each part is written to be repeatable: the adapter is
     * created once and then only gets new data, and the PayOrder is built only the first time a
     * course is present.
     */
    override fun initViews() {
        if (deadlineTime == 0L) {
            deadlineContainer.visibility = View.GONE
        } else {
            deadlineContainer.visibility = View.VISIBLE
            deadlineText.text = getString(AppResources.StringRes.current_order_deadline, formatDeadline(deadlineTime))
        }

        if (this.courseAdapter == null) {
            this.courseAdapter = CourseListAdapter(this, course?.items())
            courseList.adapter = this.courseAdapter
        } else {
            this.courseAdapter?.setData(course?.items())
        }

        if (null != course) {
            // A positive value shows a day count, -1 shows the "forever" text, and any other value
            // hides the score row.
            val days = course?.scoreDays() ?: 0
            if (days > 0) {
                scoreDays.text = String.format(resources.getString(AppResources.StringRes.current_order_score_day), days)
                scoreContainer.visibility = View.VISIBLE
            } else if (days == -1) {
                scoreDays.text = resources.getString(AppResources.StringRes.current_order_score_forever)
                scoreContainer.visibility = View.VISIBLE
            } else {
                scoreContainer.visibility = View.GONE
            }

            // The price is stored in cents, so 1999 becomes "19.99". The span is located inside
            // the formatted string so that only the amount is highlighted.
            val price = String.format("%.2f", (course?.price() ?: 0) / 100.0)
            val priceSpan = "￥$price"
            val fullPrice = getString(AppResources.StringRes.current_order_price, priceSpan)
            priceText.text = SpanUtils.highlight(fullPrice.indexOf(priceSpan), priceSpan.length,
                    fullPrice, ColorUtils.getColor(this, AppResources.ColorRes.main_yellow))

            // The guard keeps later order refreshes from creating a second coupon source and
            // registering another listener.
            if (null == payOrder) {
                payOrder = PayOrder(PayOrder.PayOrderType.kBuyCourseOrder, course?.price() ?: 0, 0)
                payOrder?.setLimit(1)
                payOrder?.registerOnChangeListener(object : DataSource.DataChangeListener {
                    override fun onDataChanged() {
                        if ((payOrder?.itemCount() ?: 0) > 0) {
                            // The first loaded coupon becomes the default. When the list is empty,
                            // the current coupon is left unchanged.
                            this@CurrentOrderActivity.coupon = payOrder?.itemAt(0) as Coupon?
                        }
                        updateAmount()
                    }
                })
                // Called before the coupons arrive, so a no-coupon amount is shown at once and is
                // then recomputed by the listener.
                updateAmount()
                payOrder?.refresh()
            }
        }
    }

    /**
     * Shows the part of the coupon that can actually be used: the whole coupon, or the course
     * price when the coupon meets or exceeds it. Example: with a price of 3000 and a coupon of
     * 5000, discount is -2000, so 30.00 is shown; with a coupon of 1000, 10.00 is shown.
     */
    private fun updateCouponText() {
        if (coupon == null) {
            couponText.text = getString(AppResources.StringRes.coupon_has_available)
        } else {
            val couponFee = coupon?.amount() ?: 0

            val discount = (course?.price() ?: 0) - couponFee
            val priceDouble: Double

            if (discount <= 0) {
                priceDouble = (course?.price() ?: 0) / 100.0
            } else {
                priceDouble = couponFee / 100.0
            }

            val price = String.format("%.2f", priceDouble)

            val fullPrice = getString(AppResources.StringRes.buy_course_discount, price)

            couponText.text = SpanUtils.highlight(fullPrice.indexOf(price),
                    price.length,
                    fullPrice,
                    ColorUtils.getColor(this,
                            AppResources.ColorRes.main_yellow))
        }
    }

    /**
     * The balance is in yuan and is scaled by 100 to compare with cents. If the amount due after
     * the coupon exceeds the balance, the whole balance is shown as used; otherwise only the
     * amount due is shown. Example: a price of 5000, a coupon of 1000 and a balance of 25.00 give
     * 4000 > 2500, so ¥25.00 is shown; a balance of 60.00 shows ¥40.00.
     */
    private fun updateAccountText() {
        val accountRemain = 100.0 * AppContext.wallet().balance()

        val current: Int
        if (coupon == null) {
            current = course?.price() ?: 0
        } else {
            current = (course?.price() ?: 0) - (coupon?.amount() ?: 0)
        }

        if (current > accountRemain) {
            val price = String.format("%.2f", AppContext.wallet().balance())
            val priceSpan = "￥" + price
            val fullPrice = getString(AppResources.StringRes.current_order_account, priceSpan)
            accountText.text = SpanUtils.highlight(fullPrice.indexOf(priceSpan),
                    priceSpan.length,
                    fullPrice,
                    ColorUtils.getColor(this,
                            AppResources.ColorRes.main_yellow))
        } else {
            // When the coupon exceeds the price, current is negative and the text is clamped to
            // 0.00.
            val left = if (current > 0) (current / 100f) else 0f
            val price = String.format("%.2f", left)
            val priceSpan = "￥" + price
            val fullPrice = getString(AppResources.StringRes.current_order_account, priceSpan)
            accountText.text = SpanUtils.highlight(fullPrice.indexOf(priceSpan),
                    priceSpan.length,
                    fullPrice,
                    ColorUtils.getColor(this,
                            AppResources.ColorRes.main_yellow))
        }
    }

    /**
     * Depends on payAmount already being set by updateAmount. The recharge row appears only when
     * the balance cannot cover the amount due after the coupon, and the pay row appears only when
     * at least one cent is left to pay.
     */
    private fun updateNeedText() {
        val accountRemain = 100.0 * AppContext.wallet().balance()

        val current: Int
        if (coupon == null) {
            current = course?.price() ?: 0
        } else {
            current = (course?.price() ?: 0) - (coupon?.amount() ?: 0)
        }

        if (current > accountRemain) {
            needContainer.visibility = View.VISIBLE
            val price = String.format("%.2f", payAmount / 100)
            val priceSpan = "￥$price"
            val fullPrice = getString(AppResources.StringRes.current_order_need_recharge, priceSpan)
            needText.text = SpanUtils.highlight(fullPrice.indexOf(priceSpan),
                    priceSpan.length,
                    fullPrice,
                    ColorUtils.getColor(this,
                            AppResources.ColorRes.main_yellow))
        } else {
            needContainer.visibility = View.GONE
        }

        if (payAmount >= 1) {
            payContainer.visibility = View.VISIBLE
            payDivider.visibility = View.VISIBLE
        } else {
            payContainer.visibility = View.GONE
            payDivider.visibility = View.GONE
        }
    }


    /**
     * Sets payAmount in cents and the row visibility for four cases: neither coupons nor balance,
     * both, coupons only, and balance only. A balance within 0.01 of zero counts as none. Each
     * branch ends with the text updaters, which read the payAmount just set.
     */
    private fun updateAmount() {
        if ((payOrder?.itemCount() ?: 0) == 0 && Math.abs(AppContext.wallet().balance()) < 0.01) {
            amountContainer.visibility = View.GONE
            payAmount = (course?.price() ?: 0).toDouble()
            updateNeedText()
        } else {
            amountContainer.visibility = View.VISIBLE
            // Example: a price of 5000, a coupon of 1000 and a balance of 25.00 give 5000 - 1000 -
            // 2500 = 1500, shown as ¥15.00. A negative balance makes accountFee negative, which
            // raises the amount due.
            if ((payOrder?.itemCount() ?: 0) > 0 && Math.abs(AppContext.wallet().balance()) > 0.01) {
                couponText.visibility = View.VISIBLE
                accountText.visibility = View.VISIBLE
                couponAccountDivider.visibility = View.VISIBLE

                val couponFee = coupon?.amount() ?: 0
                val accountFee = AppContext.wallet().balance() * 100
                val courseFee = course?.price() ?: 0
                payAmount = if (couponFee > courseFee) {
                    0.0
                } else {
                    (courseFee - couponFee - accountFee)
                }

                if (payAmount < 0) {
                    payAmount = 0.0
                }

                // When the coupon alone covers the price, the balance would not be used, so its
                // row and the divider are hidden.
                if (accountFee >= 0 && courseFee - couponFee <= 0) {
                    accountText.visibility = View.GONE
                    couponAccountDivider.visibility = View.GONE
                }

                updateCouponText()
                updateAccountText()
                updateNeedText()
            } else {
                couponAccountDivider.visibility = View.GONE
                // Coupons exist but the balance is about zero, so only the coupon reduces the
                // price. A null coupon (for example one cleared by a selection event) leaves the
                // full price.
                if ((payOrder?.itemCount() ?: 0) > 0) {
                    couponText.visibility = View.VISIBLE
                    accountText.visibility = View.GONE
                    payAmount = if (coupon == null) {
                        (course?.price() ?: 0) * 1.0
                    } else {
                        (course?.price() ?: 0) * 1.0 - (coupon?.amount() ?: 0)
                    }
                    if (payAmount < 0) {
                        payAmount = 0.0
                    }
                    updateCouponText()
                    updateNeedText()
                } else {
                    // No coupons but a non-zero balance. A negative balance is added as debt: a
                    // price of 5000 and a balance of -3.00 give 5300. A balance of 20.00 gives
                    // 3000, and a balance at or above the price gives 0.
                    couponText.visibility = View.GONE
                    accountText.visibility = View.VISIBLE

                    val accountFee = AppContext.wallet().balance() * 100
                    val courseFee = course?.price() ?: 0
                    if (accountFee < 0) {
                        payAmount = (courseFee + Math.abs(accountFee)) * 1.0
                    } else if (accountFee < courseFee) {
                        payAmount = (courseFee - accountFee) * 1.0
                    } else {
                        payAmount = 0.0
                    }

                    updateAccountText()
                    updateNeedText()
                }
            }
        }
    }

    /**
     * Tapping the coupon row opens coupon selection with the course price and the current coupon;
     * onEventMainThread applies a coupon delivered with kEventSelectCoupon.
     */
    override fun registerListeners() {
        orderRequest?.registerOnChangeListener(object : DataSource.DataChangeListener {
            override fun onDataChanged() {
                if ((orderRequest?.itemCount() ?: 0) > 0) {
                    this@CurrentOrderActivity.course = orderRequest?.itemAt(0) as Course2?
                }
                initViews()
            }
        })

        payButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                submitPay()
            }
        })

        couponText.setOnClickListener {
            SelectCouponActivity.start(this@CurrentOrderActivity,
                    (course?.price() ?: 0) * 1.0f,
                    PayOrder.PayOrderType.kBuyCourseOrder,
                    coupon,
                    0)
        }
    }

    /**
     * Does nothing until a course is loaded. Below one cent due, the order is paid from coupon and
     * balance with no external payment. Otherwise the checked radio button selects Alipay or
     * WeChat, and if neither is checked nothing happens.
     */
    private fun submitPay() {
        if (null == course) {
            return
        }

        if (payAmount < 1) {
            CourseTaskHelper.payCourse(course?.id() ?: 0L, coupon,
                    object : CourseTaskHelper.OrderPayListener {
                        override fun onSuccess() {
                            AppContext.myCourseList().refresh()
                            MyConcernedCourseActivity.start(this@CurrentOrderActivity,
                                    getString(AppResources.StringRes.current_order_pay_success_tip))
                            setResult(Activity.RESULT_OK)
                            finish()
                        }

                        // The amount is recomputed so the screen matches the current wallet
                        // balance after the failed attempt.
                        override fun onFailure(errMsg: String?) {
                            ToastUtil.showError(errMsg)
                            updateAmount();
                        }
                    })
        } else {
            if (accountTypeGroup.checkedRadioButtonId == AppResources.Id.rbTypeAliPay) {
                payType = 1
                // payAmount is rounded to whole cents, since balance * 100 can carry fractional
                // cents. For example, 1234.9 is sent as 1235.
                PayHelper.payByAliPay(this,
                        1,
                        buildOrderJson(),
                        -1,
                        -1,
                        Math.round(payAmount).toInt(),
                        handler,
                        object : PayHelper.PrepayCallback {
                            // A successful prepay is kept for the later result check; on failure
                            // the progress dialog is dismissed, since no result will follow.
                            override fun onPrepared(order: PrepayOrder?, succ: Boolean) {
                                if (succ) {
                                    prepayOrder = order
                                } else {
                                    DialogUtil.dismissProgress(this@CurrentOrderActivity)
                                }
                            }
                        })
            } else if (accountTypeGroup.checkedRadioButtonId == AppResources.Id.rbTypeWeChatPay) {
                payType = 2
                PayHelper.payByWeChat(this,
                        1,
                        buildOrderJson(),
                        -1,
                        -1,
                        Math.round(payAmount).toInt(),
                        wxApi,
                        object : PayHelper.PrepayCallback {
                            override fun onPrepared(order: PrepayOrder?, succ: Boolean) {
                                if (succ) {
                                    prepayOrder = order
                                } else {
                                    DialogUtil.dismissProgress(this@CurrentOrderActivity)
                                }
                            }
                        })
            }
        }
    }

    /**
     * Produces {"id": courseId, "uid": userId, "coupons": [...]}. A group coupon contributes the
     * ids of its sub-coupons, a single coupon its own id, and no coupon puts 0 in the array.
     */
    private fun buildOrderJson(): String {
        val obj = JSONObject()
        val array = JSONArray()
        obj.put("id", course?.id() ?: 0L)
        obj.put("uid", AppContext.account().userId())
        if (coupon?.isGroup() ?: false) {
            for (c in coupon!!.subCoupons()) {
                array.put(c.id())
            }

        } else {
            array.put(coupon?.id() ?: 0L)
        }
        obj.put("coupons", array)

        return obj.toString()
    }

    /**
     * Called by PayHelper.checkPayResult. On success it refreshes the user's course list, shows
     * the success screen, clears payAmount and returns RESULT_OK to the caller.
     */
    override fun onPayResult(success: Boolean, msg: String) {
        if (success) {
            DialogUtil.dismissProgress(this)
            AppContext.myCourseList().refresh()
            MyConcernedCourseActivity.start(this, getString(AppResources.StringRes.current_order_pay_success_tip))
            payAmount = 0.0
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            ToastUtil.showError(msg)
        }
    }


    override fun onPayError(error: String?) {
        ToastUtil.showError(error)
    }


    override fun onResume() {
        super.onResume()
        // prepayOrder is not cleared here, so every return to the screen repeats the server check
        // for the same order.
        prepayOrder?.let {
            PayHelper.checkPayResult(this, CurrentOrderActivity.AMOUNT_PAY, it.orderId(), payType, this)
        }
    }

    /**
     * Handles coupon selection by recomputing the amount, and handles the WeChat payment return by
     * verifying on success or showing a localized message for each SDK error code.
     */
    override fun onEventMainThread(event: EventMessage) {
        if (CourseEvent.kEventSelectCoupon == event.type()) {
            coupon = event.data() as Coupon?
            updateAmount()
        } else if (PayEventKeys.kWeiXinPayReturn == event.type()) {
            val resp = event.data() as BaseResp
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Relies on onPrepared having stored prepayOrder before WeChat returns.
                PayHelper.checkPayResult(this, AMOUNT_PAY, prepayOrder!!.orderId(), payType, this)
            } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                ToastUtil.show(if (LocaleUtil.isChinese()) "认证被否决" else "Authentication failed")
            } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                ToastUtil.show(if (LocaleUtil.isChinese()) "一般错误" else "General errors")
            } else if (resp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
                ToastUtil.show(if (LocaleUtil.isChinese()) "发送失败" else "Unable to send")
            } else if (resp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
                ToastUtil.show(if (LocaleUtil.isChinese()) "不支持错误" else "Unsupport error")
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtil.show(if (LocaleUtil.isChinese()) "用户取消" else "User canceled")
            }
        }
    }

    /**
     * Created with the activity, so it is bound to the thread that constructs the activity. It
     * parses the Alipay result string and checks the order with the server only for status "9000";
     * "8000" shows a confirming toast and any other status shows a failure toast.
     */
    private inner class OrderHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                AMOUNT_PAY -> {
                    val payResult = msg.obj
                    val resultInfo = payResult as String
                    val alipayResult = AlipayResult(resultInfo)
                    val resultStatus = alipayResult.resultStatus()
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PayHelper.checkPayResult(this@CurrentOrderActivity, AMOUNT_PAY, prepayOrder!!.orderId(), payType, this@CurrentOrderActivity)
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(this@CurrentOrderActivity,
                                    if (LocaleUtil.isChinese()) "支付结果确认中" else "Confirming",
                                    Toast.LENGTH_SHORT).show()

                        } else {
                            Toast.makeText(this@CurrentOrderActivity,
                                    if (LocaleUtil.isChinese()) "支付失败" else "Failed",
                                    Toast.LENGTH_SHORT).show()

                        }
                    }
                }
                // Shows msg.obj, whatever text the sender put there, after a localized prefix.
                AMOUNT_GET_PAY_RESULT -> {
                    Toast.makeText(this@CurrentOrderActivity,
                            (if (LocaleUtil.isChinese()) "检查结果为：" else "Result :") + msg.obj,
                            Toast.LENGTH_SHORT).show()
                }
                else -> {
                }
            }
        }
    }

    /**
     * The deadline (in seconds, see formatDeadline) is passed as an intent extra, and the activity
     * is started for a result so the caller sees RESULT_OK after a successful payment.
     */
    companion object Launcher {
        private const val AMOUNT_PAY = 1

        private const val AMOUNT_GET_PAY_RESULT = 2

        private val deadlineKey = "deadline"

        fun start(activity: Activity, deadlineTime: Long, requestCode: Int) {
            val intent = Intent(activity, CurrentOrderActivity::class.java)
            intent.putExtra(deadlineKey, deadlineTime)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
