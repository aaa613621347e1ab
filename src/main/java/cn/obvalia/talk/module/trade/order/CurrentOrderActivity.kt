/*
 * Shows the latest course order and lets the user pay for it through a coupon, the account
 * balance, an online payment provider, a QR code or one of three installment routes. Loading
 * begins when courseList refreshes. Its update listener stores the first order and then builds, in
 * order, the pay section, banner, contract row, order details, amounts, installment status and
 * validity text. All money values are integers in hundredths of the displayed unit. updateAmount
 * derives the shared payAmount field from the order amount, the selected coupon and the wallet
 * balance, and the text helpers and pay() read that field. Coupon choices arrive as events, the
 * balance arrives through a wallet subscription and payment results arrive through PayManager
 * callbacks, while a self-rescheduling runnable refreshes the countdown every second until
 * onDestroy removes it.
 */
package cn.obvalia.talk.module.trade.order

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import cn.cydevex.ui.widget.AlertDialogUtil
import cn.cydevex.ui.widget.LoadingDialogUtil
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.trade.order.model.CourseLoader
import cn.obvalia.talk.module.trade.order.model.Order
import cn.obvalia.talk.module.trade.order.manager.InstallmentOrderManager
import cn.obvalia.talk.module.trade.order.manager.OfficialCourseManager
import cn.obvalia.talk.module.web.WebViewActivity
import cn.obvalia.talk.module.web.WebViewOption
import cn.obvalia.talk.module.my.wallet.manager.WalletManager
import cn.obvalia.talk.module.my.wallet.model.WalletAccount
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.pay.coupon.model.Coupon
import com.obvalia.pay.coupon.model.CouponEvent
import com.obvalia.pay.coupon.model.ProductType
import com.obvalia.pay.pay.manager.PayManager
import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.talk.baseui.utils.span.SpanStyler
import com.obvalia.talk.baseui.widgets.NavigationBarNew
import com.obvalia.utils.AndroidVersion
import com.obvalia.utils.EventMessage
import com.obvalia.utils.TimeFormatter
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.event.EventListener
import com.obvalia.utils.toast.ToastUtil
import core.base.ResourceUtils
import core.base.data.list.ListManager
import core.base.image.loader.ImageLoadCallback
import core.net.push.message.MessageManager
import core.talk.app.R
import core.talk.app.course.network.api.CourseLevelRequest
import core.talk.app.service.shop.CourseShopManager
import core.talk.app.service.track.EventTracker
import ext.router.route.RouteManager
import ext.router.web.url.suffix.UrlOpener
import ext.router.web.url.suffix.WebUrlType
import org.json.JSONArray
import org.json.JSONObject

/**
 * Registered with ARouter under this path, so callers open the screen by path rather than by
 * class.
 */
@Route(path = "/talk/trade/official/order", name = "官方课订单")
class CurrentOrderActivity :
    BaseActivity(), PayManager.Callback, MessageManager.Listener, EventListener {
    /**
     * Order source. The update listener in registerListeners treats item 0 as the current order
     * and drives the whole screen from it.
     */
    private var courseList: CourseLoader? = null
    /**
     * Coupon list for this order. initViews creates it once, using the order amount at that
     * moment, and its item count decides which rows updateAmount shows.
     */
    private var couponList: ProductType? = null
    private var order: Order? = null
    /**
     * Coupon applied to the payment. It starts as item 0 of couponList once that list loads and is
     * then replaced by whatever the coupon screen sends back. Null means no coupon.
     */
    private var selectedCoupon: Coupon? = null
    /**
     * Payment deadline in epoch seconds, since formatDeadline multiplies it by 1000. A value of 0
     * hides the countdown and lets back press leave without the confirm dialog.
     */
    private var deadline: Long = 0L
    private lateinit var scoreContainer: View
    private lateinit var scoreDaysText: TextView
    private lateinit var priceText: TextView
    private lateinit var originalPriceText: TextView
    private lateinit var couponText: TextView
    private lateinit var amountLayout: View
    private lateinit var payDivider: View
    private lateinit var couponAccountDivider: View
    private lateinit var accountText: TextView
    private lateinit var needText: TextView
    private var totalDiscountLayout: LinearLayout? = null
    private var totalDiscountText: TextView? = null
    private lateinit var btnPayOrder: Button
    /**
     * Amount still to be paid through a provider after the coupon and balance, in hundredths.
     * pay() settles by account instead when it is below 1.
     */
    private var payAmount = 0
    /**
     * Wallet balance as reported by WalletManager. It is compared directly with amounts in
     * hundredths and truncated with toInt() before it is subtracted.
     */
    private var accountBalance = 0.0
    private lateinit var navigationBar: NavigationBarNew
    private lateinit var lvCourse: ListView
    private var courseAdapter: CourseAdapter? = null
    /**
     * These views stay null until setupPayView inflates the ViewStub that matches the order type,
     * which is why every use goes through ?.
     */
    private var defaultPayLayout: View? = null
    private var accountTypeGroup: RadioGroup? = null
    private var qrCodeImage: ImageView? = null
    private var qrCodeText: TextView? = null
    private var installmentLayout: View? = null
    private var bannerImage: ImageView? = null
    private var installmentIcon: ImageView? = null
    private var installmentTip: TextView? = null
    private var installmentStatusText: TextView? = null
    private lateinit var vgDeadline: View
    private lateinit var tvDeadline: TextView
    private lateinit var textDeadlinePrompt: TextView
    private lateinit var freeCancelLayout: RelativeLayout
    private lateinit var textFreeCancelCount: TextView
    private lateinit var contractCheckBox: CheckBox
    private lateinit var textContract: TextView
    private lateinit var pearsonBookLayout: RelativeLayout
    private lateinit var textPearsonBookPrice: TextView
    private lateinit var textEffectiveDuration: TextView
    private lateinit var textInviteDiscount: TextView
    /**
     * Version reported by loadContract. It is saved together with the order id when the contract
     * box is ticked.
     */
    private var contractVersion: String = ""
    private lateinit var viewInviteDiscountDivider: View
    private lateinit var contractLayout: LinearLayout
    /**
     * Link returned by the installment queries. For INSTALLMENT_HAIMI a non-empty value makes the
     * pay button open it instead of the info form, and for INSTALLMENT_KU/LE the button opens it
     * in a web view.
     */
    private var url: String = ""
    /**
     * Null until an installment query answers, and updateInstallmentView changes nothing while it
     * is null. installmentPrice is in hundredths and is divided by 100.0 before it goes to the
     * info form.
     */
    private var installmentStatus: Order.InstallmentStatus? = null
    private var installmentPeriods: Int = 0
    private var installmentPrice: Int = 0
    private var textInstallmentTip: TextView? = null
    private lateinit var teacherTypeText: TextView
    private lateinit var govBackup: TextView
    /**
     * Message returned by startKu/startLe. It is shown as the tip when the status is FAILED for
     * those two types.
     */
    private var installmentMessage: String = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_current_order
    }

    /**
     * Binds only the views that always exist in the layout. Views inside ViewStubs are bound later
     * in setupPayView, after inflation.
     */
    override fun getViews() {
        navigationBar = findViewById(R.id.cl_nav_bar)
        lvCourse = findViewById(R.id.lvCourse)
        scoreContainer = findViewById(R.id.vgOrderScoreContainer)
        scoreDaysText = findViewById(R.id.tvReadingDuration)
        needText = findViewById(R.id.tvNeed)
        totalDiscountLayout = findViewById(R.id.llTotalDiscount)
        totalDiscountText = findViewById(R.id.tvTotalDiscount)
        priceText = findViewById(R.id.tvPrice)
        originalPriceText = findViewById(R.id.tvOriginalPrice)
        couponText = findViewById(R.id.tvCoupon)
        accountText = findViewById(R.id.tvAccount)
        textEffectiveDuration = findViewById(R.id.text_effective_duration)
        amountLayout = findViewById(R.id.vgAmount)
        payDivider = findViewById(R.id.payDivider)
        couponAccountDivider = findViewById(R.id.couponAccountDivider)
        textInviteDiscount = findViewById(R.id.text_invite_discount)
        viewInviteDiscountDivider = findViewById(R.id.view_invite_discount_divider)
        btnPayOrder = findViewById(R.id.btn_pay_order)
        vgDeadline = findViewById(R.id.vgDeadline)
        tvDeadline = findViewById(R.id.tvDeadline)
        textDeadlinePrompt = findViewById(R.id.text_deadline_prompt)
        freeCancelLayout = findViewById(R.id.rl_free_cancel_chances)
        textFreeCancelCount = findViewById(R.id.text_free_cancel_count)
        contractCheckBox = findViewById(R.id.check_official_course_contract)
        textContract = findViewById(R.id.text_official_course_contract)
        govBackup = findViewById(R.id.tvGovBackup)
        contractLayout = findViewById(R.id.ll_official_course_contract)
        pearsonBookLayout = findViewById(R.id.rl_pearson_book)
        textPearsonBookPrice = findViewById(R.id.text_pearson_book_price)
        teacherTypeText = findViewById(R.id.text_course_teacher_type)
    }

    override fun initData(): Boolean {
        courseList = CourseLoader()
        courseList?.limit = 1 //只取最近的这个订单
        return true
    }

    /**
     * Runs on every courseList update, when order is set, and may also run while order is still
     * null. Everything that depends on the order therefore sits inside order?.let, and the coupon
     * list and adapter are guarded so they are created once.
     */
    override fun initViews() {
        Handler(Looper.getMainLooper())
        // The nullable cast only tolerates missing params; params of another type would throw. The
        // deadline bar is then anchored below whichever navigation bar is visible: the custom bar
        // in the junior app, the base bar otherwise.
        val param = vgDeadline.layoutParams as RelativeLayout.LayoutParams?
        if (BaseApp.isJuniorApp()) {
            mNavBar?.visibility = View.GONE
            navigationBar.visibility = View.VISIBLE
            param?.addRule(RelativeLayout.BELOW, R.id.cl_nav_bar)
        } else {
            mNavBar?.visibility = View.VISIBLE
            navigationBar.visibility = View.GONE
            param?.addRule(RelativeLayout.BELOW, R.id.navBar)
        }
        // In the junior app the pay button is restyled to the height_45 dimension with space_20
        // side margins and space_10 vertical margins, a rounded yellow background and bold 18sp
        // text. Its container also receives a 1-pixel divider along the top.
        if (BaseApp.isJuniorApp()) {
            val buttonParam = btnPayOrder.layoutParams as FrameLayout.LayoutParams?
            buttonParam?.let {
                it.height =
                    ResourceUtils.getDimension(this, R.dimen.height_45).toInt()
                it.leftMargin = ResourceUtils.getDimension(this, R.dimen.space_20).toInt()
                it.rightMargin = ResourceUtils.getDimension(this, R.dimen.space_20).toInt()
                it.topMargin = ResourceUtils.getDimension(this, R.dimen.space_10).toInt()
                it.bottomMargin = ResourceUtils.getDimension(this, R.dimen.space_10).toInt()
            }
            btnPayOrder.setBackgroundResource(R.drawable.bg_corner_yellow_24)
            btnPayOrder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            btnPayOrder.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

            val vgPayOrder = findViewById<FrameLayout>(R.id.fl_pay_order)
            val topDivider = View(this)
            topDivider.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
            )
            topDivider.setBackgroundResource(R.color.bg_divider)
            vgPayOrder.addView(topDivider)
        }
        // Reflects the deadline field as it stands before the order is examined. It is called
        // again below once a new positive deadline has been read from the order.
        updateDeadline()
        // The first pass builds the adapter, possibly with null courses. Later passes feed it the
        // current courses together with the rebuy flag.
        if (null == courseAdapter) {
            courseAdapter = CourseAdapter(this, order?.courses)
            lvCourse.adapter = courseAdapter
        } else {
            courseAdapter?.update(order?.courses, order?.isRebuy == true)
        }

        order?.let { it ->

            if (it.deadline > 0) {
                deadline = it.deadline
                updateDeadline()
            }

            // The free-cancel row is shown only for counts above 0, with the count formatted into
            // the string.
            val freeCancelCount = order?.freeCancelCount ?: 0
            if (freeCancelCount > 0) {
                freeCancelLayout.visibility = View.VISIBLE
                textFreeCancelCount.text =
                    getString(R.string.current_free_cancel_count, freeCancelCount)
            } else {
                freeCancelLayout.visibility = View.GONE
            }

            if (order?.hasPearsonBook == true) {
                pearsonBookLayout.visibility = View.VISIBLE
                // pearsonBookPrice * 1L widens the value to Long for TimeFormatter.formatPrice,
                // and the result is wrapped in the money_unit string.
                textPearsonBookPrice.text = getString(
                    R.string.money_unit,
                    TimeFormatter.formatPrice(order!!.pearsonBookPrice * 1L)
                )
            } else {
                pearsonBookLayout.visibility = View.GONE
            }
            // scoreDays has three meanings. A positive value shows a day count, -1 shows the
            // forever text, and 0 or any other negative hides the row.
            val scoreDays = order?.scoreDays ?: 0
            if (scoreDays > 0) {
                scoreDaysText.text = String.format(
                    resources.getString(R.string.current_order_score_day),
                    scoreDays
                )
                scoreContainer.visibility = View.VISIBLE
            } else if (scoreDays == -1) {
                scoreDaysText.text =
                    resources.getString(R.string.current_order_score_forever)
                scoreContainer.visibility = View.VISIBLE
            } else {
                scoreContainer.visibility = View.GONE
            }

            // Price in hundredths: 9900 becomes "99.00" and then "￥99.00". That substring is
            // located inside the full label so that only the amount is enlarged and colored.
            val priceYuan =
                String.format("%.2f", (order?.price ?: 0) / 100.0)
            val priceYuanSymbol = "￥$priceYuan"
            val fullPriceYuan =
                this.getString(R.string.current_order_price, priceYuanSymbol)
            priceText.text = SpanStyler.sizedColorSpan(
                fullPriceYuan.indexOf(priceYuanSymbol),
                priceYuanSymbol.length,
                fullPriceYuan,
                ResourceUtils.getColor(this, R.color.main_yellow),
                ResourceUtils.getDimension(this, R.dimen.text_size_18).toInt()
            )

            val originalPrice = order?.originalPrice ?: 0
            // An original price of 0 gives an empty string, so the struck-through view shows
            // nothing. For example, 12000 shows as ￥120.00 with a line through it.
            val fullOriginalPriceYuan = if (originalPrice == 0) {
                ""
            } else {
                val originalPriceYuan =
                    String.format("%.2f", originalPrice / 100.0)
                this.getString(
                    R.string.current_order_original_price,
                    "￥$originalPriceYuan"
                )
            }
            originalPriceText.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

            originalPriceText.text = fullOriginalPriceYuan
            // Created only on the first pass that has an order. Later passes keep this list and
            // its listener, so the amount it was built with is the order amount seen first.
            if (null == couponList) {
                couponList = ProductType(
                    ProductType.Kind.kBuyCourseOrder,
                    order?.amount ?: 0,
                    0
                )
                couponList?.setPageLimit(1)
                couponList?.registerOnListUpdateListener(object : ListManager.ListUpdateListener {

                    override fun onUpdated() {
                        // Defaults to the first coupon. An empty list keeps selectedCoupon as it
                        // was, which may be a coupon the user picked earlier, and the amounts are
                        // recomputed either way.
                        if ((couponList?.itemCount() ?: 0) > 0) {
                            selectedCoupon = couponList?.itemAt(0)
                        }
                        updateAmount()
                    }

                })

                couponList?.refresh()
            }
        }
    }

    /**
     * Each call posts another ticker run. deadlineTicker removes pending copies of itself before
     * reposting, so repeated calls still leave one tick per second.
     */
    private fun updateDeadline() {
        if (0L == deadline) {
            vgDeadline.visibility = View.GONE

        } else {
            vgDeadline.visibility = View.VISIBLE
            tvDeadline.text = formatDeadline(deadline)
            vgDeadline.postDelayed(deadlineTicker, refreshInterval)
            // Only switches the prompt to the rebuy text. Other orders keep whatever prompt the
            // layout or an earlier pass set.
            if (order?.isRebuy == true) {
                textDeadlinePrompt.setText(R.string.current_order_deadline_title_rebuy)
            }
        }
    }

    /**
     * Builds the remaining-time text as total hours, minutes and seconds. Once the deadline has
     * passed, every part is 0.
     */
    private fun formatDeadline(deadline: Long): String {
        val now = System.currentTimeMillis()
        val deadlineMillis = deadline * 1000
        val expired = now >= deadlineMillis

        val days = if (expired) {
            0
        } else {
            // Whole days come from TimeUtil.daysBetween. The part below one day is taken
            // separately as the remainder modulo 86400000 ms.
            TimeUtil.daysBetween(deadlineMillis, now)
        }
        val remainMillis = if (expired) {
            0L
        } else {
            // Example: a deadline 1 day 2 h 3 min 4 s away leaves a remainder of 7384000 ms.
            Math.abs(deadlineMillis - now) % 86400000
        }
        // From 7384000 ms: hour = 7384000/1000/3600 = 2, minute = 7384 % 3600 / 60 = 3, and
        // seconds = 184 % 60 = 4.
        val hour = remainMillis / 1000 / 3600
        val minute = remainMillis / 1000 % 3600 / 60
        val seconds = remainMillis / 1000 % 3600 % 60

        var deadlineString = ""
        // The hours part is left out below one hour. With days = 1 and hour = 2, deadlineHour = 26
        // and the plural string is used; exactly 1 uses the singular string.
        if (days > 0 || hour >= 1) {
            val deadlineHour = days * 24 + hour
            if (deadlineHour > 1) {
                deadlineString += this.getString(R.string.current_order_deadline_hours, deadlineHour)
            } else if (deadlineHour == 1L) {
                deadlineString += this.getString(R.string.current_order_deadline_hour, deadlineHour)
            }
        }

        // Minutes and seconds always appear. Values of 0 and 1 both take the singular string, and
        // anything above 1 takes the plural string.
        deadlineString += if (minute > 1L) {
            this.getString(R.string.current_order_deadline_minutes, minute)
        } else {
            this.getString(R.string.current_order_deadline_minute, minute)
        }
        deadlineString += if (seconds > 1) {
            this.getString(R.string.current_order_deadline_seconds, seconds.toInt())
        } else {
            this.getString(R.string.current_order_deadline_second, seconds.toInt())
        }
        return deadlineString
    }

    override fun onBackPressed() {
        // While an alert is already showing, back is swallowed so that a second dialog is not
        // stacked on top.
        if (AlertDialogUtil.isShowing(this)) {
            return
        }
        // Before the deadline, back asks for confirmation. Confirm keeps the user on the page and
        // cancel finishes it, and each outcome is tracked. After the deadline, or with deadline 0,
        // back works normally.
        if (deadline * 1000 > System.currentTimeMillis()) {
            EventTracker.trackEvent(
                this, "Order_Detail_Page",
                "二次确认弹框弹出"
            )
            val dialog = AlertDialogUtil.show(
                this.getString(R.string.current_order_pay_dialog_tip),
                this,
                object : AlertDialogUtil.OnAlertDlgClickListener {
                    override fun onAlertDlgClicked(isConfirm: Boolean) {
                        if (isConfirm) {
                            EventTracker.trackEvent(
                                this@CurrentOrderActivity, "Order_Detail_Page",
                                "二次弹框继续"
                            )
                        } else if (!isConfirm) {
                            EventTracker.trackEvent(
                                this@CurrentOrderActivity, "Order_Detail_Page",
                                "二次弹框退出"
                            )
                            finish()
                        }
                    }
                })

            dialog.setCancelText(this.getString(R.string.current_order_pay_dialog_cancel))
            dialog.setConfirmText(this.getString(R.string.current_order_pay_dialog_confirm))

        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Relies on courseList already existing here. If it is still null, the safe call does
        // nothing and no order loads from this call.
        courseList?.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Undoes the MessageManager registration from registerListeners and stops the countdown so
        // that the ticker no longer touches views.
        MessageManager.unregister(this)
        vgDeadline.removeCallbacks(deadlineTicker)
    }

    override fun onEventMainThread(event: EventMessage) {
        when (event.type) {
            CouponEvent.kEventSelectCoupon -> {
                // A null payload clears the coupon. updateAmount then charges the order amount
                // minus any balance.
                selectedCoupon = event.data as Coupon?
                updateAmount()
            }
        }
    }

    override fun onMessage(messageType: Int, data: JSONObject?) {
        when (messageType) {
            // Message type 5014 refreshes the account, returns RESULT_OK to the caller and closes
            // the screen. Other types are ignored.
            5014 -> {
                AppInstances.getAccountManager().refresh()
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Before the order has loaded, queryInstallment matches no type and loadContractInfo
        // returns early. The courseList listener repeats both calls once the order arrives.
        queryInstallment()
        loadContractInfo()
        // Each resume subscribes a listener that stores the new balance and recomputes every
        // amount. Wallet errors are ignored.
        WalletManager.subscribe(object : WalletManager.BalanceListener {
            override fun onBalance(balance: Double, account: WalletAccount?) {
                accountBalance = balance
                updateAmount()
            }

            override fun onError(msg: String) {
            }

        })
    }

    /**
     * PayManager failure: the message is only shown and the screen stays open.
     */
    override fun onSheetStatusFailed(msg: String?) {
        ToastUtil.show(msg)
    }

    override fun onSheetStatusSuccess(isSuccess: Boolean, message: String) {
        // On success the loading dialog closes, the account refreshes, payAmount is reset,
        // RESULT_OK is returned and the screen finishes. Otherwise the message is shown.
        if (isSuccess) {
            LoadingDialogUtil.dismiss(this)
            AppInstances.getAccountManager().refresh()
            payAmount = 0
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            ToastUtil.show(message)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun registerListeners() {
        // Registers for pushed messages, handled in onMessage and unregistered in onDestroy.
        MessageManager.register(this, this)
        courseList?.registerOnListUpdateListener(object : ListManager.ListUpdateListener {
            override fun onUpdated() {
                if ((courseList?.itemCount() ?: 0) > 0) {
                    // Item 0 is the latest order because the list limit is 1. With an empty list,
                    // order keeps its previous value and the rest still runs.
                    order = courseList?.itemAt(0)
                    updateGovBackupVisibility()
                }
                // The check comes after the order and the gov-backup view have been updated, but
                // before any other view work.
                if (this@CurrentOrderActivity.isDestroy) {
                    return
                }

                // Orders containing this one course id get an extra line built from that course's
                // name. All other orders hide the line.
                if (order?.containsCourse(300865594013722L) == true) {
                    teacherTypeText.visibility = View.VISIBLE
                    teacherTypeText.text =
                        "您购买的是${order!!.courseName(300865594013722L)}，将由优选菲律宾老师授课"
                } else {
                    teacherTypeText.visibility = View.GONE
                }

                // Order matters here. setupPayView inflates the stub that supplies bannerImage and
                // defaultPayLayout, which loadBanner and updateAmount use, and initViews creates
                // couponList before updateAmount reads its count.
                setupPayView()
                loadBanner()
                loadContractInfo()
                initViews()
                updateAmount()
                queryInstallment()
                updateEffectiveDuration()
            }
        })

        btnPayOrder.setOnClickListener {
            // When the contract row is visible it must be ticked first; otherwise the tap only
            // shows a hint.
            if (contractLayout.visibility == View.VISIBLE && !contractCheckBox.isChecked) {
                ToastUtil.showRes(R.string.current_order_contract_check_tip)
                return@setOnClickListener
            } else if (order?.type == Order.OrderType.DEFAULT) {
                pay()
            } else if (order?.type == Order.OrderType.INSTALLMENT_HAIMI) {
                if (!TextUtils.isEmpty(url)) {
                    UrlOpener.open(this, url)
                } else if (Order.InstallmentStatus.IDLE == installmentStatus) {
                    order?.let {
                        InstallmentInfoInputActivity.start(
                            this@CurrentOrderActivity,
                            it.id,
                            it.type,
                            payAmount,
                            installmentPeriods,
                            installmentPrice / 100.0,
                            buildCouponJson()
                        )
                    }
                }
            } else {
                // INSTALLMENT_KU/LE open the returned link in a web view. Any other type, whose
                // button setupPayView labels as the update-app action, opens the course shop.
                if (order?.type != Order.OrderType.INSTALLMENT_KU && order?.type != Order.OrderType.INSTALLMENT_LE) {
                    CourseShopManager.getInstance().openShop(null)
                } else {
                    val option = WebViewOption(url)
                    option.setMarkRendaVel(false)
                    WebViewActivity.open(this@CurrentOrderActivity, option)
                }
            }
        }

        couponText.setOnClickListener {
            // Passes the order amount converted to units, for example 9900 → 99.0, along with the
            // current coupon. The choice comes back as a CouponEvent in onEventMainThread.
            ARouter.getInstance().build("/pay/coupon/select")
                .withInt("trade_type", ProductType.Kind.kBuyCourseOrder.value())
                .withInt("available", 0)
                .withFloat("price", (order?.amount ?: 0) / 100.0f)
                .withSerializable("coupon", selectedCoupon)
                .withLong("course_owner", 0)
                .navigation()
        }

        contractCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && order != null) {
                OfficialCourseManager.saveContract(contractVersion, order!!.id, null)
            }
        }
    }

    /**
     * Sets payAmount and row visibility in one of four cases: nothing to show, coupon plus
     * balance, coupon only, or balance only. Each case ends in updatePriceSummary.
     */
    private fun updateAmount() {
        val couponCount = couponList?.itemCount() ?: 0
        // With no coupons, a balance below 1, no invite discount and no markdown from the original
        // price, the section is hidden and the full order amount is due.
        if (couponCount == 0 && accountBalance < 1
            && (order?.inviteDiscount ?: 0) <= 0 && (!hasExtraDiscount())
        ) {
            amountLayout.visibility = View.GONE
            payAmount = order?.amount ?: 0
            updatePriceSummary()
            return
        }

        amountLayout.visibility = View.VISIBLE
        updateInviteDiscount()
        // Math.abs lets a negative balance of magnitude 1 or more into this case. There,
        // subtracting a negative balanceAmount raises payAmount.
        if (couponCount > 0 && Math.abs(accountBalance) >= 1) {
            couponText.visibility = View.VISIBLE
            couponAccountDivider.visibility = View.VISIBLE
            accountText.visibility = View.VISIBLE
            val couponAmount = selectedCoupon?.amount ?: 0
            val balanceAmount = accountBalance.toInt()
            val orderAmount = order?.amount ?: 0
            // Example: amount 10000, coupon 3000 and balance 2000 give 5000. A coupon of 12000
            // gives 0 directly, and any other negative result is clamped to 0.
            if (couponAmount > orderAmount) {
                payAmount = 0
            } else {
                payAmount = orderAmount - couponAmount - balanceAmount
            }
            if (payAmount < 0) {
                payAmount = 0
            }

            // When the coupon alone covers the order and the balance is not negative, the balance
            // row and its divider are hidden.
            if (balanceAmount >= 0 && orderAmount - couponAmount <= 0) {
                accountText.visibility = View.GONE
                couponAccountDivider.visibility = View.GONE
            }

            updateCouponText()
            updateAccountText()
            updatePriceSummary()
        } else {
            couponAccountDivider.visibility = View.GONE
            if (couponCount > 0) {
                couponText.visibility = View.VISIBLE
                accountText.visibility = View.GONE
                // Coupon-only case, for a balance below 1 in magnitude. For example, 10000 with a
                // 3000 coupon gives 7000, and no selection charges the full amount.
                payAmount = if (null == selectedCoupon) {
                    order?.amount ?: 0
                } else {
                    (order?.amount ?: 0) - selectedCoupon!!.amount
                }
                if (payAmount < 0) {
                    payAmount = 0
                }
                updateCouponText()
                updatePriceSummary()
            } else {
                couponText.visibility = View.GONE
                accountText.visibility = View.VISIBLE
                // Balance-only case, also reached when there is an invite discount or a markdown
                // but a balance of 0. For an amount of 10000: a balance of -500 gives 10500, a
                // balance of 2000 gives 8000, and a balance of 10000 or more gives 0.
                val balanceAmount = accountBalance.toInt()
                val orderAmount = order?.amount ?: 0

                payAmount = if (balanceAmount < 0) {
                    orderAmount + Math.abs(balanceAmount)
                } else if (balanceAmount < orderAmount) {
                    orderAmount - balanceAmount
                } else {
                    0
                }

                updateAccountText()
                updatePriceSummary()
            }
        }

    }

    /**
     * True when the original price exceeds the amount after the coupon. For example, 12000 against
     * 10000 with no coupon gives 2000, which is above 0. The !! is reached only when the first
     * test has already shown that order is non-null.
     */
    private fun hasExtraDiscount(): Boolean {
        return (order?.originalPrice ?: 0) > 0 && order!!.originalPrice - computePayableAmount() > 0
    }

    /**
     * Without a selection the row shows the coupons-available text. Otherwise the discount shown
     * is capped at the order amount, so a 8000 coupon on a 5000 order reads 50.00.
     */
    private fun updateCouponText() {
        if (null == selectedCoupon) {
            couponText.setText(R.string.coupon_has_available)
        } else {
            val orderAmount = order?.amount ?: 0
            var discount = selectedCoupon!!.amount
            if (orderAmount - discount <= 0) {
                discount = orderAmount
            }
            val discountString = "${String.format("%.2f", discount / 100.0)}"
            val couponString = getString(
                R.string.buy_course_discount,
                discountString
            )
            couponText.text = SpanStyler.colorSpan(
                couponString.indexOf(discountString),
                discountString.length,
                couponString,
                ResourceUtils.getColor(this, R.color.main_yellow)
            )
        }
    }

    /**
     * Shows the whole balance when it does not cover the payable amount. Otherwise it shows only
     * the part taken from the balance, for example a payable amount of 7000 with a balance of
     * 10000 shows ￥70.00, and 0.00 when the coupon already exceeds the amount.
     */
    private fun updateAccountText() {
        val payableAmount = computePayableAmount()
        if (payableAmount > accountBalance) {
            val accountMoney = "￥${String.format("%.2f", accountBalance / 100)}"
            val accountString =
                this.getString(R.string.current_order_account, accountMoney)
            accountText.text = SpanStyler.colorSpan(
                accountString.indexOf(accountMoney),
                accountMoney.length,
                accountString,
                ResourceUtils.getColor(this, R.color.main_yellow)
            )
        } else {
            val accountMoney =
                "￥${String.format("%.2f", if (payableAmount <= 0) 0.0f else payableAmount / 100.0f)}"
            val accountString =
                this.getString(R.string.current_order_account, accountMoney)
            accountText.text = SpanStyler.colorSpan(
                accountString.indexOf(accountMoney),
                accountMoney.length,
                accountString,
                ResourceUtils.getColor(this, R.color.main_yellow)
            )
        }

    }

    /**
     * effectiveDuration is in seconds. 0 hides the text, -1 shows never-expires, and for example
     * 2592000 shows 30 days.
     */
    private fun updateEffectiveDuration() {
        textEffectiveDuration.visibility = View.VISIBLE
        val duration = order?.effectiveDuration ?: 0
        when (duration) {
            0 -> {
                textEffectiveDuration.visibility = View.GONE
            }
            -1 -> {
                textEffectiveDuration.setText(R.string.buy_course_never_expires)
            }
            else -> {
                textEffectiveDuration.text =
                    this.getString(R.string.buy_course_expired_days, duration / 86400)

            }
        }
    }

    private fun updatePriceSummary() {

        val payableAmount = computePayableAmount()
        // When the balance falls short of the payable amount, the shown need is payAmount;
        // otherwise it is ￥0.00.
        if (payableAmount > accountBalance) {
            val moneyString = "￥${String.format("%.2f", payAmount * 1.0 / 100)}"
            val totalString =
                this.getString(R.string.current_order_need_recharge, moneyString)
            needText.text = SpanStyler.sizedColorSpan(
                totalString.indexOf(moneyString),
                moneyString.length,
                totalString,
                ResourceUtils.getColor(this, R.color.main_yellow),
                ResourceUtils.getDimension(this, R.dimen.text_size_18).toInt()
            )
        } else {
            val moneyString = "￥0.00"
            val totalString =
                this.getString(R.string.current_order_need_recharge, moneyString)
            needText.text = SpanStyler.sizedColorSpan(
                totalString.indexOf(moneyString),
                moneyString.length,
                totalString,
                ResourceUtils.getColor(this, R.color.main_yellow),
                ResourceUtils.getDimension(this, R.dimen.text_size_18).toInt()
            )
        }

        if (hasExtraDiscount()) {
            // Total discount is the original price minus the payable amount, for example 12000 −
            // 7000 shows ￥50.00. A negative payable amount counts the whole original price.
            val totalMoney = "￥${
                String.format(
                    "%.2f", if (payableAmount < 0) {
                        (order?.originalPrice!!) * 1.0 / 100
                    } else {
                        (order!!.originalPrice.toDouble() - payableAmount) * 1.0 / 100
                    }
                )
            }"
            val totalString = "合计优惠" + totalMoney
            totalDiscountLayout?.visibility = View.VISIBLE
            totalDiscountText?.text = SpanStyler.sizedColorSpan(
                totalString.indexOf(totalMoney),
                totalMoney.length,
                totalString,
                ResourceUtils.getColor(this, R.color.main_yellow),
                ResourceUtils.getDimension(this, R.dimen.text_size_18).toInt()
            )
        } else {
            totalDiscountLayout?.visibility = View.GONE
        }

        // Provider choices and their divider are shown only while at least 1 remains to be paid.
        if (payAmount >= 1) {
            payDivider.visibility = View.VISIBLE
            defaultPayLayout?.visibility = View.VISIBLE
        } else {
            payDivider.visibility = View.GONE
            defaultPayLayout?.visibility = View.GONE
        }

    }

    private fun updateInviteDiscount() {
        // Shown only for a positive invite discount, formatted from hundredths: 500 becomes ￥5.00.
        if (order?.inviteDiscount ?: 0 > 0) {
            textInviteDiscount.visibility = View.VISIBLE
            viewInviteDiscountDivider.visibility = View.VISIBLE
            val moneyString = "￥${
                String.format(
                    "%.2f",
                    ((order?.inviteDiscount ?: 0) * 1.0 / 100)
                )
            }"
            val totalString = getString(R.string.buy_course_invite_discount, moneyString)


            textInviteDiscount.text = SpanStyler.sizedColorSpan(
                totalString.indexOf(moneyString),
                moneyString.length,
                totalString,
                ResourceUtils.getColor(this, R.color.main_yellow),
                ResourceUtils.getDimension(this, R.dimen.text_size_18).toInt()
            )
        } else {
            textInviteDiscount.visibility = View.GONE
            viewInviteDiscountDivider.visibility = View.GONE
        }

    }

    private fun pay() {
        val order = order ?: return
        // Nothing left to pay means the order settles by account with the selected coupon. A
        // failure shows the reason and recomputes the amounts.
        if (payAmount < 1) {
            CourseLevelRequest.payByAccount(
                order.id,
                selectedCoupon,
                object : CourseLevelRequest.Callback {
                    override fun onSuccess() {
                        AppInstances.getAccountManager().refresh()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onFailed(reason: String?) {
                        ToastUtil.show(reason)
                        updateAmount()
                    }

                })
        } else if (accountTypeGroup?.checkedRadioButtonId == R.id.rbTypeAliPay) {
            PayManager.pay(
                this, 1, 1,
                PayManager.PayParams(order.id, buildCouponJson()), payAmount, this
            )
        } else if (accountTypeGroup?.checkedRadioButtonId == R.id.rbTypeWeChatPay) {
            PayManager.pay(
                this, 1, 2,
                PayManager.PayParams(order.id, buildCouponJson()), payAmount, this
            )
        }
    }

    private fun updateInstallmentView() {
        // Maps installmentStatus to an icon, status text and color, a tip and the button
        // visibility. A null status matches no branch and leaves the view unchanged.
        if (Order.InstallmentStatus.IDLE == installmentStatus) {
            installmentIcon?.setImageResource(R.drawable.installment_idle)
            installmentStatusText?.setText(R.string.current_order_pay_installment_status_idle)
            installmentStatusText?.setTextColor(
                ResourceUtils.getColor(
                    this@CurrentOrderActivity,
                    R.color.main_yellow
                )
            )
            installmentTip?.setText(
                if (order?.type == Order.OrderType.INSTALLMENT_KU || order?.type == Order.OrderType.INSTALLMENT_LE) {
                    R.string.current_order_pay_installment_idle_tip2
                } else {
                    R.string.current_order_pay_installment_idle_tip
                }
            )

            btnPayOrder.visibility = View.VISIBLE
        } else if (Order.InstallmentStatus.DATA_PADDING == installmentStatus) {
            installmentIcon?.setImageResource(R.drawable.installment_idle)
            installmentStatusText?.setText(R.string.current_order_pay_installment_status_data_padding)
            installmentStatusText?.setTextColor(
                ResourceUtils.getColor(
                    this@CurrentOrderActivity,
                    R.color.main_yellow
                )
            )
            installmentTip?.setText(
                if (order?.type == Order.OrderType.INSTALLMENT_KU || order?.type == Order.OrderType.INSTALLMENT_LE) {
                    R.string.current_order_pay_installment_idle_tip2
                } else {
                    R.string.current_order_pay_installment_idle_tip
                }
            )
            btnPayOrder.visibility = View.VISIBLE
        } else if (Order.InstallmentStatus.PADDING == installmentStatus) {
            installmentIcon?.setImageResource(R.drawable.installment_padding)
            installmentTip?.setText(R.string.current_order_pay_installment_padding_tip)
            installmentStatusText?.setText(R.string.current_order_pay_installment_status_padding)
            installmentStatusText?.setTextColor(
                ResourceUtils.getColor(
                    this@CurrentOrderActivity,
                    R.color.main_yellow
                )
            )
            btnPayOrder.visibility = View.GONE
        } else if (Order.InstallmentStatus.SUCCESS == installmentStatus) {
            installmentIcon?.setImageResource(R.drawable.installment_success)
            installmentTip?.setText(R.string.current_order_pay_installment_success_tip)
            installmentStatusText?.setText(R.string.current_order_pay_installment_status_success)
            installmentStatusText?.setTextColor(
                ResourceUtils.getColor(
                    this@CurrentOrderActivity,
                    R.color.main_green
                )
            )
            btnPayOrder.visibility = View.GONE
        } else if (Order.InstallmentStatus.FAILED == installmentStatus) {
            installmentIcon?.setImageResource(R.drawable.installment_failed)
            installmentStatusText?.setText(R.string.current_order_pay_installment_status_failed)
            installmentStatusText?.setTextColor(
                ResourceUtils.getColor(
                    this@CurrentOrderActivity,
                    R.color.main_red
                )
            )
            // When FAILED, an INSTALLMENT_HAIMI order hides the button. INSTALLMENT_KU/LE orders
            // show the returned message and a different button label instead.
            if (order?.type != Order.OrderType.INSTALLMENT_KU && order?.type != Order.OrderType.INSTALLMENT_LE) {
                installmentTip?.setText(R.string.current_order_pay_installment_failed_tip)
                btnPayOrder.text = ""
                btnPayOrder.visibility = View.GONE
            } else {
                installmentTip?.text = installmentMessage
                btnPayOrder.visibility = View.VISIBLE
                btnPayOrder.setText(R.string.current_order_pay_installment_button2)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateGovBackupVisibility() {
        // Sums the minutes of courses with courseType 0 and shows govBackup below 60. For example,
        // 25 + 30 = 55 shows it.
        val order = order ?: return
        var voiceMinute = 0
        for (course in order.courses) {
            if (course.courseType == 0) {
                voiceMinute += course.minutes
            }
        }
        if (voiceMinute < 60) {
            govBackup.visibility = View.VISIBLE
        } else {
            govBackup.visibility = View.GONE
        }
    }

    /**
     * Loads a banner link, if one is returned, into bannerImage. bannerImage exists only after
     * setupPayView has run.
     */
    private fun loadBanner() {
        OfficialCourseManager.fetchUrl(object : OfficialCourseManager.UrlCallback {
            override fun onUrl(url: String) {
                if (!TextUtils.isEmpty(url)) {
                    AppInstances.getImageLoader().loadUrl(url, bannerImage,
                        object : ImageLoadCallback {
                            override fun onLoaded(
                                result: Boolean,
                                bitmap: Bitmap?,
                                url: String?
                            ) {
                                if (result && bitmap != null) {
                                    val lp = bannerImage?.layoutParams
                                    if (lp != null) {
                                        bannerImage?.visibility = View.VISIBLE
                                        // Scales the height to the available width while keeping
                                        // the aspect ratio. For example, a width of 1080 − 2×45 =
                                        // 990 and a 750×300 bitmap give a height of 396.
                                        val width = AndroidVersion.getScreenWidth(this@CurrentOrderActivity) - (ResourceUtils.getDimension(this@CurrentOrderActivity, R.dimen.space_15) * 2).toInt()
                                        lp.height = width * bitmap.height / bitmap.width
                                    }
                                }
                            }
                        })
                }
            }
        })
    }

    /**
     * Inflates exactly one stub for the order type: the default pay stub, the installment stub, or
     * the not-supported stub for any other type. It then binds that stub's views and sets the
     * button label.
     */
    private fun setupPayView() {
        if (order?.type == Order.OrderType.DEFAULT) {
            val vsPay = this@CurrentOrderActivity.findViewById<ViewStub>(R.id.vsDefaultPay)
            vsPay.inflate()
            defaultPayLayout = this@CurrentOrderActivity.findViewById(R.id.vgDefaultPay)
            accountTypeGroup = this@CurrentOrderActivity.findViewById(R.id.rgAccountType)
            qrCodeImage = this@CurrentOrderActivity.findViewById(R.id.imvQrCode)
            qrCodeText = this@CurrentOrderActivity.findViewById(R.id.tvQrCode)
            bannerImage = this@CurrentOrderActivity.findViewById(R.id.img_activity_banner)
            btnPayOrder.setText(R.string.current_order_pay)
            accountTypeGroup?.setOnCheckedChangeListener { group, checkedId ->
                if (checkedId == R.id.rbTypeWeChatQrCode) {
                    btnPayOrder.visibility = View.GONE
                    OfficialCourseManager.loadQrCode(
                        order?.id ?: 0L,
                        object : OfficialCourseManager.QrCodeCallback {
                            override fun onQrCode(url: String?) {
                                if (!TextUtils.isEmpty(url)) {
                                    qrCodeImage?.visibility = View.VISIBLE
                                    qrCodeText?.visibility = View.VISIBLE
                                    AppInstances.getImageLoader().loadQrCode(url, qrCodeImage)
                                } else {
                                    qrCodeImage?.visibility = View.GONE
                                    qrCodeText?.visibility = View.GONE
                                }
                            }

                            override fun onError(msg: String?) {
                                qrCodeImage?.visibility = View.GONE
                                qrCodeText?.visibility = View.GONE
                                ToastUtil.show(msg)
                                // Also dismisses any loading dialog, so a failed QR load does not
                                // leave the screen blocked.
                                LoadingDialogUtil.dismiss(this@CurrentOrderActivity)
                            }
                        })

                } else {
                    btnPayOrder.visibility = View.VISIBLE
                    qrCodeImage?.visibility = View.GONE
                    qrCodeText?.visibility = View.GONE
                }
            }

        } else if (order?.type == Order.OrderType.INSTALLMENT_HAIMI || order?.type == Order.OrderType.INSTALLMENT_KU || order?.type == Order.OrderType.INSTALLMENT_LE) {
            val vsInstallment =
                this@CurrentOrderActivity.findViewById<ViewStub>(R.id.vsInstallment)
            vsInstallment.inflate()
            installmentLayout = this@CurrentOrderActivity.findViewById(R.id.vgInstallment)
            installmentIcon = this@CurrentOrderActivity.findViewById(R.id.imvInstallmentIcon)
            installmentTip = this@CurrentOrderActivity.findViewById(R.id.tvInstallmentTip)
            installmentStatusText =
                this@CurrentOrderActivity.findViewById(R.id.tvInstallmentStatus)
            bannerImage = this@CurrentOrderActivity.findViewById(R.id.img_activity_banner)

            textInstallmentTip = this@CurrentOrderActivity.findViewById(R.id.text_installment_tip)

            // INSTALLMENT_HAIMI gets its own button label and tip. INSTALLMENT_KU/LE keep the
            // current label and show the second tip.
            if (order?.type != Order.OrderType.INSTALLMENT_KU && order?.type != Order.OrderType.INSTALLMENT_LE) {
                btnPayOrder.setText(R.string.current_order_pay_installment_button)
                textInstallmentTip?.text = this.getString(R.string.current_order_pay_installment_tip)
            } else {
                textInstallmentTip?.text =
                    this.getString(R.string.current_order_pay_installment_tip2)
            }
        } else {
            val vsNonSupportTip =
                this@CurrentOrderActivity.findViewById<ViewStub>(R.id.vsNonSupportTip)
            vsNonSupportTip.inflate()
            bannerImage = this@CurrentOrderActivity.findViewById(R.id.img_activity_banner)
            // For unsupported types the button is labelled as an app update; its click then opens
            // the course shop.
            btnPayOrder.setText(R.string.update_app)
        }
    }

    /**
     * Builds {"id", "uid", "coupons"}. A multiple coupon lists every child id, a single coupon
     * lists its own id, and no coupon gives [0].
     */
    private fun buildCouponJson(): String {
        val obj = JSONObject()
        val array = JSONArray()
        obj.put("id", order?.id ?: 0L)
        obj.put("uid", AppInstances.getAccount().userId)
        if (null != selectedCoupon && selectedCoupon!!.isMultiple) {
            for (item in selectedCoupon!!.coupons) {
                array.put(item.id)
            }
        } else {
            array.put(selectedCoupon?.id ?: 0L)
        }
        obj.put("coupons", array)
        return obj.toString()
    }

    private fun queryInstallment() {
        // INSTALLMENT_HAIMI is queried at once. The reply stores the link, price, periods and
        // status and then redraws the installment view.
        if (order?.type == Order.OrderType.INSTALLMENT_HAIMI) {
            InstallmentOrderManager.queryHaimi(
                order!!.id, order!!.type,
                object : InstallmentOrderManager.StatusCallback {
                    override fun onStatus(
                        status: Order.InstallmentStatus,
                        periods: Int,
                        price: Int,
                        url: String
                    ) {
                        // A reply that arrives after the screen is destroyed is dropped before any
                        // field or view changes.
                        if (this@CurrentOrderActivity.isDestroy) {
                            return
                        }

                        this@CurrentOrderActivity.url = url
                        installmentPrice = price
                        installmentPeriods = periods
                        installmentStatus = status
                        updateInstallmentView()
                    }

                    override fun onError(msg: String) {
                        ToastUtil.show(msg)
                    }
                })
        } else if (order?.type == Order.OrderType.INSTALLMENT_KU) {
            // INSTALLMENT_KU/LE start one second later. payAmount and the coupon JSON are read
            // when the block runs, not when it is scheduled.
            btnPayOrder.postDelayed({
                InstallmentOrderManager.startKu(
                    order!!.id, payAmount, buildCouponJson(),
                    object : InstallmentOrderManager.ResultCallback {
                        override fun onResult(
                            url: String, message: String,
                            status: Order.InstallmentStatus
                        ) {
                            this@CurrentOrderActivity.url = url
                            installmentStatus = status

                            installmentMessage = message
                            updateInstallmentView()
                        }

                        override fun onError(message: String?) {
                            ToastUtil.show(message)
                        }
                    })
            }, 1000)
        } else if (order?.type == Order.OrderType.INSTALLMENT_LE) {
            btnPayOrder.postDelayed({
                InstallmentOrderManager.startLe(
                    order!!.id, payAmount, buildCouponJson(),
                    object : InstallmentOrderManager.ResultCallback {
                        override fun onResult(
                            url: String, message: String,
                            status: Order.InstallmentStatus
                        ) {
                            this@CurrentOrderActivity.url = url
                            installmentStatus = status
                            installmentMessage = message
                            updateInstallmentView()
                        }

                        override fun onError(message: String?) {
                            ToastUtil.show(message)
                            // For INSTALLMENT_LE, errors also redraw the view using the status
                            // stored earlier.
                            this@CurrentOrderActivity.updateInstallmentView()
                        }
                    })
            }, 1000)
        }
    }

    private fun loadContractInfo() {
        // Does nothing until an order exists.
        val order = order ?: return
        OfficialCourseManager.loadContract(
            order.id,
            object : OfficialCourseManager.ContractCallback {
                override fun onContract(version: String, url: String?) {
                    // A contract link shows the row, stores the version and wires both links.
                    // Without a link the row is hidden, and the gov-backup view gets no click
                    // action from this call.
                    if (!TextUtils.isEmpty(url)) {
                        contractLayout.visibility = View.VISIBLE
                        contractVersion = version
                        textContract.setOnClickListener {
                            RouteManager.getInstance().open(this@CurrentOrderActivity, url)
                        }
                        govBackup.setOnClickListener {
                            UrlOpener.open(this@CurrentOrderActivity, WebUrlType.kGovBackupUrl.value())
                        }
                    } else {
                        contractLayout.visibility = View.GONE
                    }

                }
            })
    }

    /**
     * Order amount minus the selected coupon. The result can be negative, and callers clamp it or
     * handle it.
     */
    private fun computePayableAmount(): Int {
        val selectedCoupon = selectedCoupon
        var orderAmount = order?.amount ?: 0
        if (null != selectedCoupon) {
            orderAmount -= selectedCoupon.amount
        }
        return orderAmount
    }

    /**
     * Countdown period in milliseconds, used both by updateDeadline and by the ticker itself.
     */
    private val refreshInterval = 1000L

    private val deadlineTicker = object : Runnable {
        override fun run() {
            // Removing pending copies first merges extra posts from repeated updateDeadline calls
            // into one. The ticker keeps running after expiry, showing zeros, until onDestroy
            // removes it.
            vgDeadline.removeCallbacks(this)
            tvDeadline.text = formatDeadline(deadline)
            vgDeadline.postDelayed(this, refreshInterval)
        }

    }
}
