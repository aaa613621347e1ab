/*
 * Shows the user's current unpaid course order and takes payment for it. orderList is built with
 * page size 1 and refreshed in onCreate, and its update listener (set in deadlineInit) drives the
 * rest of the screen. On each update it takes the first order, inflates the pay stub for its type,
 * loads installment state, the banner and the contract, and fills the views. The coupon list's
 * update then runs updateAmountViews, which works out payAmount in cents from price, coupon and
 * balance. The pay button goes to a free order, Alipay, WeChat, an installment page or an update
 * check. Results come back through payHandler, the WeChat event, sheet-status callbacks, push or
 * onResume, and success finishes with RESULT_OK.
 */
package cn.obvalia.talk.module.course.order.rendavel

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.constraint.ConstraintLayout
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
import android.widget.Toast

import cn.cydevex.Event
import cn.cydevex.ViewUtil
import cn.cydevex.data.list.BaseList
import cn.cydevex.image.ImageLoaderHolder
import cn.cydevex.share.dialog.ShareDialogHolder
import cn.cydevex.ui.widget.LoadingDialog
import cn.cydevex.ui.widget.SDAlertDlg
import cn.cydevex.util.DeviceUtil
import cn.cydevex.util.ToastUtil
import cn.cydevex.util.Utils
import cn.weldalor.push.manager.PushApi
import cn.obvalia.talk.R
import cn.obvalia.talk.config.AppConfig
import cn.obvalia.talk.config.AppInstances
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.coupon.SelectCouponActivity
import cn.obvalia.talk.module.coupon.model.Coupon
import cn.obvalia.talk.module.coupon.model.CouponList
import cn.obvalia.talk.module.course.event.CourseEvent
import cn.obvalia.talk.module.course.operation.FreeCourseOrder
import cn.obvalia.talk.module.course.operation.InstallmentManager
import cn.obvalia.talk.module.course.order.rendavel.model.Order
import cn.obvalia.talk.module.course.order.rendavel.model.OrderList
import cn.obvalia.talk.module.course.order.rendavel.operation.OrderApi
import cn.obvalia.talk.module.pay.model.PayEvent
import cn.obvalia.talk.module.pay.model.PayOrder
import cn.obvalia.talk.module.pay.model.PayResult
import cn.obvalia.talk.module.pay.operation.PayApi
import cn.obvalia.talk.utils.analytics.EventTracker
import cn.obvalia.talk.utils.navigation.BadgeManager
import cn.obvalia.talk.utils.navigation.PriceFormatter
import cn.obvalia.talk.utils.share.SharePlatform
import cn.obvalia.talk.utils.text.SpanUtils
import cn.obvalia.talk.utils.web.WebViewActivity

import com.baidu.wallet.api.BaiduWallet
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements both listener interfaces so that push action 5014 and a successful sheet-status check
 * can each close the screen with RESULT_OK.
 */
class CurrentOrderActivity: BaseActivity(), PushApi.PushMessageListener, PayApi.SheetStatusListener {

    companion object {
        /**
         * Message what codes handled by payHandler: SDK_PAY_FLAG carries a result string that
         * PayResult parses, and MSP_PAY_FLAG carries an object that is only shown in a toast.
         */
        private const val SDK_PAY_FLAG = 1
        private const val MSP_PAY_FLAG = 2

        /**
         * Started for a result so the caller learns through RESULT_OK that the order was paid or
         * confirmed.
         */
        fun open(context: Activity, requestCode: Int) {
            val intent = Intent(context, CurrentOrderActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_current_order
    }

    /**
     * Registers the WeChat app id on wxApi before any pay call can use it, and sets the order page
     * size to 1 so only the first order is fetched.
     */
    override fun initData(): Boolean {
        wxApi.registerApp(SharePlatform.getWeChatAppId())
        orderList = OrderList()
        orderList?.setPageSize(1)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing else is shown until this fetch reaches the listener registered in deadlineInit;
        // the safe call does nothing if orderList was not created yet.
        orderList?.refresh()
    }

    /**
     * Binds only the views that are always in the layout; views inside ViewStubs are bound later
     * in initPayTypeViews, which is why those fields are nullable.
     */
    override fun getViews() {
        navBarLayout = findViewById(R.id.cl_nav_bar)
        courseList = findViewById(R.id.lvCourse)

        scoreContainer = findViewById(R.id.vgOrderScoreContainer)
        scoreDaysText = findViewById(R.id.tvReadingDuration)

        needRechargeText = findViewById(R.id.tvNeed)
        priceText = findViewById(R.id.tvPrice)
        originalPriceText = findViewById(R.id.tvOriginalPrice)
        couponText = findViewById(R.id.tvCoupon)
        accountText = findViewById(R.id.tvAccount)
        amountLayout = findViewById(R.id.vgAmount)
        payDivider = findViewById(R.id.payDivider)
        couponAccountDivider = findViewById(R.id.couponAccountDivider)
        payButton = findViewById(R.id.btn_pay_order)

        deadlineLayout = findViewById(R.id.vgDeadline)
        deadlineText = findViewById(R.id.tvDeadline)
        deadlinePrompt = findViewById(R.id.text_deadline_prompt)

        freeCancelLayout = findViewById(R.id.rl_free_cancel_chances)
        freeCancelCountText = findViewById(R.id.text_free_cancel_count)

        pearsonBookLayout = findViewById(R.id.rl_pearson_book)
        pearsonBookPriceText = findViewById(R.id.text_pearson_book_price)

        officialContractCheck = findViewById(R.id.check_official_course_contract)
        officialContractText = findViewById(R.id.text_official_course_contract)
        officialContractLayout = findViewById(R.id.ll_official_course_contract)
    }

    /**
     * Inflates one of three stubs by order type and binds its views, so order must be set first. A
     * ViewStub leaves the view tree once inflated, so this relies on being called a single time
     * per screen.
     */
    private fun initPayTypeViews() {
        when (order?.type) {
            Order.OrderType.DEFAULT -> {
                val vPayStub = findViewById<View>(R.id.vsDefaultPay) as ViewStub
                vPayStub.inflate()

                defaultPayLayout = findViewById(R.id.vgDefaultPay)
                accountTypeGroup = findViewById(R.id.rgAccountType)
                qrCodeImage = findViewById(R.id.imvQrCode)
                qrCodeText = findViewById(R.id.tvQrCode)
                bannerImage = findViewById(R.id.img_activity_banner)
                payButton.setText(R.string.current_order_pay)
                // Choosing the WeChat QR code option hides the pay button and fetches a QR image
                // for this order id (0 when order is null); any other option drops payOrder and
                // shows the button again.
                accountTypeGroup?.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                        if (checkedId == R.id.rbTypeWeChatQrCode) {
                            payButton.visibility = View.GONE
                            OrderApi.getQrCodeUrl(order?.id ?: 0L, object: OrderApi.QrCodeCallback {
                                override fun onSuccess(url: String?) {
                                    // An empty URL counts as no code, so the image and its caption
                                    // stay hidden.
                                    if (!TextUtils.isEmpty(url)) {
                                        qrCodeImage?.visibility = View.VISIBLE
                                        qrCodeText?.visibility = View.VISIBLE
                                        AppInstances.getImageLoader().displayImage(url, qrCodeImage)
                                    } else {
                                        qrCodeImage?.visibility = View.GONE
                                        qrCodeText?.visibility = View.GONE
                                    }
                                }

                                // The failure text arrives in the url parameter and is shown in a
                                // toast as it is.
                                override fun onFailed(url: String?) {
                                    qrCodeImage?.visibility = View.GONE
                                    qrCodeText?.visibility = View.GONE
                                    ToastUtil.show(url)
                                    LoadingDialog.dismiss(this@CurrentOrderActivity)
                                }
                            })
                        } else {
                            // Clearing payOrder stops onResume from re-checking an earlier pay
                            // attempt after the user switches options.
                            payOrder = null
                            payButton.visibility = View.VISIBLE
                            qrCodeImage?.visibility = View.GONE
                            qrCodeText?.visibility = View.GONE
                        }
                    }

                })
            }
            // Both installment types share one stub; its status views stay unfilled until
            // loadInstallmentInfo answers and calls updateInstallmentView.
            Order.OrderType.INSTALLMENT_BAIDU,
            Order.OrderType.INSTALLMENT_HAIMI-> {
                val vInstallmentStub = findViewById<View>(R.id.vsInstallment) as ViewStub
                vInstallmentStub.inflate()
                installmentLayout = findViewById(R.id.vgInstallment)
                installmentIcon = findViewById(R.id.imvInstallmentIcon)
                installmentTip = findViewById(R.id.tvInstallmentTip)
                installmentStatusText = findViewById(R.id.tvInstallmentStatus)
                bannerImage = findViewById(R.id.img_activity_banner)
                payButton.setText(R.string.current_order_pay_installment_button)
            }
            else ->  {
                // Any other order type gets a not-supported tip, and the pay button then calls
                // BadgeManager.checkUpdate instead of paying.
                val vNonSupportTipStub = findViewById<View>(R.id.vsNonSupportTip) as ViewStub
                vNonSupportTipStub.inflate()
                bannerImage = findViewById(R.id.img_activity_banner)
                payButton.setText(R.string.update_app)
            }
        }
    }

    /**
     * Queries installment state only for the two installment order types. It runs on each order
     * update and on every onResume, so returning from the installment page or input screen
     * refreshes the status; answers after destruction are dropped.
     */
    private fun loadInstallmentInfo() {
        order?.let {
            if (it.type == Order.OrderType.INSTALLMENT_HAIMI ||
                    it.type == Order.OrderType.INSTALLMENT_BAIDU) {
                InstallmentManager.queryInstallment(it.id, it.type, object : InstallmentManager.Listener {
                    override fun onSuccess(status: Order.InstallmentStatus, period: Int, fee: Int, orderUrl: String) {
                        if (isActivityDestroyed) return
                        // A non-empty orderUrl makes the pay button open that page instead of the
                        // installment info input screen.
                        this@CurrentOrderActivity.orderUrl = orderUrl
                        this@CurrentOrderActivity.installmentFee = fee
                        this@CurrentOrderActivity.installmentPeriod = period
                        installmentStatus = status

                        updateInstallmentView()
                    }

                    override fun onFailed(hint: String) {
                        ToastUtil.show(hint)
                    }
                })
            }
        }
    }

    /**
     * Maps installmentStatus to an icon, tip, status text and colour. The pay button stays visible
     * only for IDLE and DATA_PADDING; a null status matches no branch and leaves the views
     * unchanged.
     */
    private fun updateInstallmentView() {
        if (Order.InstallmentStatus.IDLE == installmentStatus) {
            installmentIcon?.setImageResource(R.drawable.installment_idle)
            installmentTip?.setText(R.string.current_order_pay_installment_idle_tip)
            installmentStatusText?.setText(R.string.current_order_pay_installment_status_idle)
            installmentStatusText?.setTextColor(ViewUtil.getColor(this, R.color.main_yellow))
            payButton.visibility = View.VISIBLE
        } else if (Order.InstallmentStatus.DATA_PADDING == installmentStatus) {
            installmentIcon?.setImageResource(R.drawable.installment_idle)
            installmentTip?.setText(R.string.current_order_pay_installment_idle_tip)
            installmentStatusText?.setText(R.string.current_order_pay_installment_status_data_padding)
            installmentStatusText?.setTextColor(ViewUtil.getColor(this, R.color.main_yellow))
            payButton.visibility = View.VISIBLE
        } else if (Order.InstallmentStatus.PADDING == installmentStatus) {
            installmentIcon?.setImageResource(R.drawable.installment_padding)
            installmentTip?.setText(R.string.current_order_pay_installment_padding_tip)
            installmentStatusText?.setText(R.string.current_order_pay_installment_status_padding)
            installmentStatusText?.setTextColor(ViewUtil.getColor(this, R.color.main_yellow))
            payButton.visibility = View.GONE
        } else if (Order.InstallmentStatus.SUCCESS == installmentStatus) {
            installmentIcon?.setImageResource(R.drawable.installment_success)
            installmentTip?.setText(R.string.current_order_pay_installment_success_tip)
            installmentStatusText?.setText(R.string.current_order_pay_installment_status_success)
            installmentStatusText?.setTextColor(ViewUtil.getColor(this, R.color.main_green))
            payButton.visibility = View.GONE
        } else if (Order.InstallmentStatus.FAILED == installmentStatus) {
            installmentIcon?.setImageResource(R.drawable.installment_failed)
            installmentTip?.setText(R.string.current_order_pay_installment_failed_tip)
            installmentStatusText?.setText(R.string.current_order_pay_installment_status_failed)
            installmentStatusText?.setTextColor(ViewUtil.getColor(this, R.color.main_red))
            payButton.visibility = View.GONE
        }
    }

    /**
     * deadline holds epoch seconds, and 0 hides the row. Otherwise the text is drawn once and
     * deadlineTicker is posted to redraw it every deadlineInterval.
     */
    private fun updateDeadline() {
        if (deadline == 0L) {
            deadlineLayout.visibility = View.GONE
        } else {
            deadlineLayout.visibility = View.VISIBLE
            deadlineText.text = formatDeadline(deadline)
            // initViews can call this twice, but the duplicate posts collapse to one because
            // deadlineTicker removes its pending copies before it reposts.
            deadlineLayout.postDelayed(deadlineTicker, deadlineInterval)

            // Rebuy orders get their own prompt; other orders keep the layout's default prompt
            // text.
            if (order?.isRebuy == true) {
                deadlinePrompt.setText(R.string.current_order_deadline_title_rebuy)
            }
        }
    }

    /**
     * Fetches a banner URL and shows the image only after the bitmap has loaded and bannerImage
     * has layout params; an empty URL or a failed load leaves the banner as it was.
     */
    private fun loadBannerImage() {
        OrderApi.getBannerUrl(object : OrderApi.BannerCallback {
            override fun onSuccess(url: String) {
               if (!TextUtils.isEmpty(url)) {
                   AppInstances.getImageLoader().loadImage(url, bannerImage, object : ImageLoaderHolder.OnLoadCompleteListener {
                       override fun onLoadComplete(
                           success: Boolean,
                           bitmap: Bitmap?,
                           url: String?
                       ) {
                           if (success && null != bitmap) {
                               val lp = bannerImage?.layoutParams
                               if (null != lp) {
                                   bannerImage?.visibility = View.VISIBLE
                                   // Keeps the bitmap's aspect ratio across the screen width minus
                                   // two space_15 margins: a 1080 px screen with 45 px margins
                                   // gives 990, and a 750x300 bitmap then gets 990*300/750 = 396
                                   // px, with integer division truncating.
                                   lp.height =
                                       (DeviceUtil.getScreenWidth(this@CurrentOrderActivity)
                                               - (ViewUtil.getDimension(
                                           this@CurrentOrderActivity,
                                           R.dimen.space_15
                                       ) * 2).toInt()
                                               ) * bitmap.height / bitmap.width
                               }
                           }
                       }
                   })
               }
            }
        })
    }

    /**
     * Runs on every order update after initPayTypeViews. It styles the nav bar and pay button,
     * fills the course, deadline, price, score and extra rows from order, and creates the coupon
     * list only once.
     */
    override fun initViews() {
        val lp = deadlineLayout.layoutParams as RelativeLayout.LayoutParams?

        if (AppConfig.getAppType() == 3) {
            mNavBar?.visibility = View.GONE
            navBarLayout.visibility = View.VISIBLE
            lp?.addRule(RelativeLayout.BELOW, R.id.cl_nav_bar)
        } else {
            mNavBar?.visibility = View.VISIBLE
            navBarLayout.visibility = View.GONE
            lp?.addRule(RelativeLayout.BELOW, R.id.navBar)
        }

        if (AppConfig.getAppType() == 3) {
            // Restyles the pay button and adds a 1 px divider view to fl_pay_order each time this
            // block runs.
            val btLp = payButton.layoutParams as FrameLayout.LayoutParams?
            btLp?.height = ViewUtil.getDimension(this, R.dimen.height_45).toInt()
            btLp?.leftMargin = ViewUtil.getDimension(this, R.dimen.space_20).toInt()
            btLp?.rightMargin = ViewUtil.getDimension(this, R.dimen.space_20).toInt()
            btLp?.topMargin = ViewUtil.getDimension(this, R.dimen.space_10).toInt()
            btLp?.bottomMargin = ViewUtil.getDimension(this, R.dimen.space_10).toInt()
            payButton.setBackgroundResource(R.drawable.bg_corner_yellow_24)
            payButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            payButton.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

            val vPay = findViewById<FrameLayout>(R.id.fl_pay_order)
            val divider = View(this)
            divider.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
            divider.setBackgroundResource(R.color.bg_divider)
            vPay.addView(divider)
        }

        updateDeadline()
        // Later updates reuse the adapter and also pass the rebuy flag; the first update builds
        // the adapter from the courses alone.
        courseAdapter?.let {
            it.setData(order?.courses, order?.isRebuy == true)
        } ?: run {
            courseAdapter = CourseOrderAdapter(this, order?.courses)
            courseList.adapter = courseAdapter
        }

        order?.let {
            // The field changes only for a positive deadline, so a 0 from the server keeps any
            // earlier deadline and its ticker.
            if (it.deadline > 0) {
                deadline = it.deadline
                updateDeadline()
            }

            if (it.freeCancelCount > 0) {
                freeCancelLayout.visibility = View.VISIBLE
                freeCancelCountText.text = getString(R.string.current_free_cancel_count, order?.freeCancelCount ?: 0)
            } else {
                freeCancelLayout.visibility = View.GONE
            }

            if (order?.hasPearsonBook() == true) {
                pearsonBookLayout.visibility = View.VISIBLE
                pearsonBookPriceText.text = getString(R.string.money_unit, PriceFormatter.formatPrice(order!!.pearsonBookPrice.toLong()))
            } else {
                pearsonBookLayout.visibility = View.GONE
            }

            // A positive scoreDays shows the count and -1 shows the forever text; 0 or any other
            // negative hides the container.
            val scoreDays = order?.scoreDays ?: 0
            if (scoreDays > 0) {
                val text = resources.getString(R.string.current_order_score_day)
                val dayText = String.format(text, scoreDays)
                scoreDaysText.text = dayText
                scoreContainer.visibility = View.VISIBLE
            } else if (scoreDays == -1) {
                scoreDaysText.text = resources.getString(R.string.current_order_score_forever)
                scoreContainer.visibility = View.VISIBLE
            } else {
                scoreContainer.visibility = View.GONE
            }

            // Prices are in cents: a price of 12900 formats as ￥129.00, and the span colours that
            // substring yellow at text_size_18 from where indexOf finds it.
            val rmbUnit = "￥"
            val amount = String.format("%.2f", (order?.price ?: 0) / 100.00)
            val priceStr = getString(R.string.current_order_price, "${rmbUnit}${amount}")
            val priceStart = priceStr.indexOf("${rmbUnit}${amount}")
            val mPrice = SpanUtils.getColorSizeSpan(
                priceStart,
                "${rmbUnit}${amount}".length,
                priceStr,
                ViewUtil.getColor(this, R.color.main_yellow),
                ViewUtil.getDimension(this, R.dimen.text_size_18).toInt()
            )
            priceText.text = mPrice

            // no original price means no original price text at all
            val originalAmount = order?.originalPrice ?: 0
            val originalPrice = if (originalAmount == 0) "" else getString(R.string.current_order_original_price,
                "${rmbUnit}${String.format("%.2f", originalAmount / 100.00)}")
            // Assigning the flags this way replaces the paint's other flags rather than adding the
            // strike-through, and it is set even when the text is empty.
            originalPriceText.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            originalPriceText.text = originalPrice


            // Built once with the order price at that moment, with page size 1, so the first
            // available coupon becomes the default choice. Every update ends in updateAmountViews
            // through showCouponAndAccount.
            if (couponList == null) {
                couponList = CouponList(CouponList.Type.kBuyCourseOrder, order?.price ?: 0, 0L)
                couponList?.setPageSize(1)
                couponList?.registerOnListUpdateListener(object : BaseList.OnListUpdateListener {
                    override fun onListUpdate() {
                        if ((couponList?.itemCount() ?: 0) > 0) {
                            // An empty coupon result keeps whatever coupon is already selected.
                            selectedCoupon = couponList?.itemAt(0) as Coupon?
                        }
                        showCouponAndAccount()
                    }
                })
                couponList?.refresh()
            }
        }
    }

    private fun showCouponAndAccount() {
        updateAmountViews()
    }

    /**
     * Turns the time left into text: the hours part (days times 24 plus leftover hours) appears
     * only when at least an hour remains, while minutes and seconds always appear. With 93784 s
     * left, time is 7384 s; if daysBetween returns 1 this gives 26 hours, 3 minutes and 4 seconds.
     * Once expired, day and time are 0 and the text reads 0 minute 0 second.
     */
    private fun formatDeadline(deadline: Long): String {
        val now = System.currentTimeMillis()
        // The server deadline is in seconds and System.currentTimeMillis is in milliseconds.
        val deadlineTime = deadline * 1000L

        val expire = now >= deadlineTime

        val day = if (!expire) Utils.daysBetween(deadlineTime, now) else 0
        // time is the leftover within one day, in seconds; whole days come from day.
        val time = if (!expire) (Math.abs(deadlineTime - now) % (24 * 60 * 60 * 1000)) / 1000 else 0L

        val timeText = StringBuilder()
        if (day > 0 || time >= 3600) {
            val hours = day * 24 + time / 3600
            if (hours > 1) {
                timeText.append(getString(R.string.current_order_deadline_hours, hours))
            } else if (hours == 1L) {
                timeText.append(getString(R.string.current_order_deadline_hour, hours))
            } else {
                timeText.append("")
            }
        }

        val minutes = (time % 3600) / 60
        // Values of 0 and 1 use the singular resources.
        if (minutes > 1) {
            timeText.append(getString(R.string.current_order_deadline_minutes, minutes))
        } else {
            timeText.append(getString(R.string.current_order_deadline_minute, minutes))
        }
        val seconds = (time % 3600 % 60).toInt()
        if (seconds > 1) {
            timeText.append(getString(R.string.current_order_deadline_seconds, seconds))
        } else {
            timeText.append(getString(R.string.current_order_deadline_second, seconds))
        }
        return timeText.toString()
    }

    /**
     * Shows the selected coupon's discount capped at the order price, so a 5000 cent coupon on a
     * 3000 cent order shows 30.00; with no coupon it shows the coupons-available text.
     */
    private fun updateCouponText() {
        if (selectedCoupon == null) {
            couponText.text = getString(R.string.coupon_has_available)
        } else {
            var couponAmount = selectedCoupon?.amount ?: 0
            if ((order?.price ?: 0) - couponAmount <= 0) {
                couponAmount = order?.price ?: 0
            }
            val amount = String.format("%.2f", couponAmount / 100.00)
            val discount = getString(R.string.buy_course_discount, "${amount}")
            val couponStart = discount.indexOf(amount)
            val mDiscount =
                SpanUtils.getColorSpan(couponStart, amount.length, discount,
                    ViewUtil.getColor(this, R.color.main_yellow))
            couponText.text = mDiscount
        }
    }

    /**
     * Shows how much balance will be spent. balance is in yuan and is scaled to cents to compare
     * with the price after coupon. With balance 20.0 (2000), price 5000 and coupon 1000, 4000 >
     * 2000 shows ￥20.00; otherwise the amount after coupon is shown, floored at 0.
     */
    private fun updateAccountText() {
        val customer = AppInstances.getCustomerAccountProfile()
        val availableAccountAmount = customer.balance * 100

        var orderAmount = 0

        orderAmount = if (selectedCoupon == null) {
            order?.price ?: 0
        } else {
            val couponAmount = selectedCoupon?.amount ?: 0
            (order?.price ?: 0) - couponAmount
        }
        if (orderAmount > availableAccountAmount) {
            val accountAmount = String.format("%.2f", AppInstances.getCustomerAccountProfile().balance)
            val balance = "￥${accountAmount}"
            val accountStr = getString(R.string.current_order_account, balance)
            val accountStart = accountStr.indexOf(balance)
            val mBalance = SpanUtils.getColorSpan(accountStart, balance.length, accountStr,
                ViewUtil.getColor(this, R.color.main_yellow))
            accountText.text = mBalance
        } else {
            val amount = String.format("%.2f", if (orderAmount <= 0) 0.toFloat() else orderAmount / 100.toFloat())
            val balance = "￥${amount}"
            val accountStr = getString(R.string.current_order_account, balance)
            val accountStart = accountStr.indexOf(balance)
            val mBalance = SpanUtils.getColorSpan(accountStart, balance.length, accountStr,
                ViewUtil.getColor(this, R.color.main_yellow))
            accountText.text = mBalance
        }
    }

    /**
     * Shows payAmount as the sum still to pay when the amount after coupon exceeds the balance,
     * and ￥0.00 otherwise. payAmount must already be set by updateAmountViews.
     */
    private fun updateNeedRechargeText() {
        val customer = AppInstances.getCustomerAccountProfile()
        val availableAccountAmount = customer.balance * 100

        val orderAmount = if (selectedCoupon == null) {
            order?.price ?: 0
        } else {
            val couponAmount = selectedCoupon?.amount ?: 0
            (order?.price ?: 0) - couponAmount
        }
        if (orderAmount > availableAccountAmount) {
            val needRecharge = payAmount * 1.0 / 100
            val balance = "￥${String.format("%.2f", needRecharge)}"
            val recharge = getString(R.string.current_order_need_recharge, balance)
            val rechargeStart = recharge.indexOf(balance)
            val mRecharge = SpanUtils.getColorSizeSpan(rechargeStart, balance.length, recharge,
                ViewUtil.getColor(this, R.color.main_yellow),
                ViewUtil.getDimension(this, R.dimen.text_size_18).toInt())
            needRechargeText.text = mRecharge
        } else {
            val recharge = getString(R.string.current_order_need_recharge, "￥0.00")
            val rechargeStart = recharge.indexOf("￥0.00")
            val mRecharge = SpanUtils.getColorSizeSpan(rechargeStart, "￥0.00".length, recharge,
                ViewUtil.getColor(this, R.color.main_yellow),
                ViewUtil.getDimension(this, R.dimen.text_size_18).toInt())
            needRechargeText.text = mRecharge
        }

        // The pay channel options appear only when at least 1 cent is left to pay; below that the
        // button creates a free order.
        if (payAmount >= 1) {
            payDivider.visibility = View.VISIBLE
            defaultPayLayout?.visibility = View.VISIBLE
        } else {
            payDivider.visibility = View.GONE
            defaultPayLayout?.visibility = View.GONE
        }
    }

    /**
     * Sets payAmount in cents and picks one of four layouts: neither coupons nor balance (row
     * hidden, full price), both, coupons only, or balance only. Balance is in yuan, and values
     * within 0.01 of zero count as none. The coupon check counts list items, not whether a coupon
     * is selected.
     */
    private fun updateAmountViews() {
        // 没有优惠券，账户没有余额
        if ((couponList?.itemCount() ?: 0) == 0 && (Math.abs(AppInstances.getCustomerAccountProfile().balance) < 0.01)) {
            amountLayout.visibility = View.GONE
            payAmount = order?.price ?: 0
            updateNeedRechargeText()
        } else {
            amountLayout.visibility = View.VISIBLE

            if ((couponList?.itemCount() ?: 0) > 0 && (Math.abs(AppInstances.getCustomerAccountProfile().balance) > 0.01)) {
                couponText.visibility = View.VISIBLE
                accountText.visibility = View.VISIBLE
                couponAccountDivider.visibility = View.VISIBLE

                val couponAmount = selectedCoupon?.amount ?: 0
                val accountAmount = Math.round(AppInstances.getCustomerAccountProfile().balance * 100).toInt()
                // With price 5000, coupon 1000 and balance 12.50 (1250 after rounding), payAmount
                // is 5000 - 1000 - 1250 = 2750; a coupon above the price gives 0 straight away.
                payAmount = if (couponAmount > (order?.price ?: 0)) 0 else (order?.price ?: 0) - couponAmount - accountAmount

                if (payAmount < 0) {
                    payAmount = 0
                }

                // 余额不为负，且扣除优惠券后需要支付的金额小于等于0
                if (accountAmount >= 0 && (order?.price ?: 0) - couponAmount <= 0) {
                    // The coupon alone covers the order, so the balance row and its divider are
                    // hidden.
                    accountText.visibility = View.GONE
                    couponAccountDivider.visibility = View.GONE
                }

                updateCouponText()
                updateAccountText()
                updateNeedRechargeText()
            } else {
                couponAccountDivider.visibility = View.GONE

                if ((couponList?.itemCount() ?: 0) > 0) { // 有优惠券
                    couponText.visibility = View.VISIBLE
                    accountText.visibility = View.GONE

                    payAmount = if (selectedCoupon == null) {
                        order?.price ?: 0
                    } else {
                        val couponAmount = selectedCoupon?.amount ?: 0
                        (order?.price ?: 0) - couponAmount
                    }
                    if (payAmount < 0) {
                        payAmount = 0
                    }

                    updateCouponText()
                    updateNeedRechargeText()
                } else { // 有余额
                    couponText.visibility = View.GONE
                    accountText.visibility = View.VISIBLE

                    val accountAmount = Math.round(AppInstances.getCustomerAccountProfile().balance * 100).toInt()
                    // A negative balance is added to the price, so -3.00 on a 5000 price gives
                    // 5300; a balance at or above the price gives 0.
                    payAmount = if (accountAmount < 0) {
                        (order?.price ?: 0) + Math.abs(accountAmount)
                    } else if (accountAmount < (order?.price ?: 0)) {
                        (order?.price ?: 0) - accountAmount
                    } else {
                        0
                    }

                    updateAccountText()
                    updateNeedRechargeText()
                }
            }
        }
    }

    /**
     * Push action 5014 is handled like a completed payment: it reloads my courses and closes with
     * RESULT_OK.
     */
    override fun onMessage(action: Int, message: JSONObject?) {
        if (action == 5014) {
            AppInstances.getMyCourseList().reload()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Registers for push messages (removed again in onDestroy), hooks the order update that builds
     * the screen, and wires the pay button, coupon row and contract checkbox.
     */
    override fun registerListeners() {
        PushApi.registerListener(this, this)

        deadlineInit()

        payButton.setOnClickListener(View.OnClickListener {
            // When a contract is shown, it must be checked before any pay path runs.
            if (officialContractLayout.visibility == View.VISIBLE && !officialContractCheck.isChecked) {
                ToastUtil.showResource(R.string.current_order_contract_check_tip)
                return@OnClickListener
            }
            if (order?.type == Order.OrderType.DEFAULT) {
                payByChannel()
            } else if (order?.type == Order.OrderType.INSTALLMENT_HAIMI ||
                           order?.type == Order.OrderType.INSTALLMENT_BAIDU) {
                // A non-empty orderUrl from the installment query comes first: BAIDU opens it in
                // the BaiduWallet H5 module and HAIMI opens it in WebViewActivity. Without a URL,
                // only IDLE status opens the info input screen, with the fee divided by 100; other
                // states do nothing.
                if (!TextUtils.isEmpty(orderUrl)) {
                    if (order?.type == Order.OrderType.INSTALLMENT_BAIDU) {
                        BaiduWallet.getInstance()
                            .openH5Module(applicationContext, orderUrl, false)
                    } else {
                        WebViewActivity.open(this, orderUrl)
                    }
                } else if (Order.InstallmentStatus.IDLE == installmentStatus) {
                    InstallmentInfoInputActivity.open(this, order!!.id, order!!.type,
                            payAmount, installmentPeriod, installmentFee / 100.0,
                        buildOrderJson())
                }
            } else {
                BadgeManager.getInstance().checkUpdate()
            }
        })

        selectedCouponListener()

        officialContractCheck.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && order != null) {
                // Reports agreement using the contractVersion from the last loadOfficialContract
                // answer; unchecking sends nothing.
                OrderApi.agreeContract(contractVersion, order!!.id, null)
            }
        }
    }

    /**
     * Registers the order-update listener that drives the screen. Each update takes the first
     * order, or keeps the old one if the list is empty, and stops if destroyed. initPayTypeViews
     * runs before initViews so the stub views exist when amounts and banner are shown.
     */
    private fun deadlineInit() {
        orderList?.let {
            it.registerOnListUpdateListener(object : BaseList.OnListUpdateListener {
                override fun onListUpdate() {
                    if ((orderList?.itemCount() ?: 0) > 0) {
                        order = orderList?.itemAt(0) as Order?
                    }
                    if (isActivityDestroyed) {
                        return
                    }
                    loadInstallmentInfo()
                    initPayTypeViews()
                    loadBannerImage()
                    loadOfficialContract()
                    initViews()
                }
            })
        }
    }

    private fun selectedCouponListener() {
        // Opens coupon selection with the order price as a float; the choice comes back as
        // kEventSelectCoupon in onEventMainThread.
        couponText.setOnClickListener {
            SelectCouponActivity.open(this, 1.0f * (order?.price ?: 0),
                    CouponList.Type.kBuyCourseOrder, selectedCoupon, 0L)
        }
    }

    private val isActivityDestroyed: Boolean
        get() {
            return isDestroy()
        }

    /**
     * Under 1 cent to pay after coupon and balance, the order is created as free. Otherwise Alipay
     * or WeChat starts, depending on the checked option, and the QR option starts nothing here. A
     * successful start stores payOrder for later status checks.
     */
    private fun payByChannel() {
        if (null != order ) {

            if (payAmount < 1) {
                FreeCourseOrder.create(order?.id ?: 0L, selectedCoupon, object: FreeCourseOrder.Callback{
                    override fun onFailed(error: String?) {
                        ToastUtil.show(error)
                        // Recomputes amounts so the screen reflects current coupon and balance
                        // after the free order fails.
                        updateAmountViews()
                    }

                    override fun onSuccess() {
                        AppInstances.getMyCourseList().reload()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
            } else {
                if (accountTypeGroup?.checkedRadioButtonId == R.id.rbTypeAliPay) {
                    // payType is kept for checkSheetStatus, and payHandler is handed to PayApi to
                    // handle the SDK_PAY_FLAG result.
                    payType = 1
                    PayApi.payByAliPay(
                        this, 1,
                        buildOrderJson(),
                        -1L, -1, payAmount,
                        payHandler, object : PayApi.ResultListener {
                            override fun onResult(
                                payOrder: PayOrder?,
                                success: Boolean,
                                message: String?
                            ) {
                                if (success) {
                                    this@CurrentOrderActivity.payOrder = payOrder
                                } else {
                                    ToastUtil.show(message)
                                    LoadingDialog.dismiss(this@CurrentOrderActivity)
                                }
                            }

                        })
                } else if (accountTypeGroup?.checkedRadioButtonId == R.id.rbTypeWeChatPay) {
                    // The WeChat result is handled in the kWeiXinPayReturn branch of
                    // onEventMainThread.
                    payType = 2
                    PayApi.payByWeChat(this, payType, 1, buildOrderJson(),
                        -1L, -1, payAmount, order?.id ?: 0L, wxApi, object: PayApi.ResultListener{
                            override fun onResult(
                                payOrder: PayOrder?,
                                success: Boolean,
                                message: String?
                            ) {
                                if (success) {
                                    this@CurrentOrderActivity.payOrder = payOrder
                                } else {
                                    ToastUtil.show(message)
                                    LoadingDialog.dismiss(this@CurrentOrderActivity)
                                }
                            }
                        })
                }
            }
        }
    }

    /**
     * Builds an order JSON with id, uid and a coupons array. A group coupon adds each sub-coupon
     * id, a single coupon adds its own id, and no coupon adds one 0, so order 42 without a coupon
     * sends coupons [0].
     */
    private fun buildOrderJson(): String {
        val order = JSONObject()
        val coupons = JSONArray()
        order.put("id", this@CurrentOrderActivity.order?.id ?: 0L)
        order.put("uid", AppInstances.getAccount().userId)

        if (selectedCoupon == null) {
            coupons.put(selectedCoupon?.couponId ?: 0L)
        } else if (selectedCoupon?.isGroup == true) {
            for (coupon in selectedCoupon!!.subCoupons) {
                coupons.put(coupon.couponId)
            }
        } else {
            coupons.put(selectedCoupon?.couponId ?: 0L)
        }

        order.put("coupons", coupons)
        return order.toString()
    }

    /**
     * Callback of checkSheetStatus: on success it reloads my courses, zeroes payAmount and closes
     * with RESULT_OK; on failure it only shows the message.
     */
    override fun onSheetStatusSuccess(success: Boolean, message: String) {
        if (success) {
            LoadingDialog.dismiss(this)
            AppInstances.getMyCourseList().reload()
            payAmount = 0
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            ToastUtil.show(message)
        }
    }

    override fun onSheetStatusFailed(message: String?) {
        ToastUtil.show(message)
    }

    /**
     * Created during construction on the main thread, so messages are handled there. Status 9000
     * asks for the sheet status of payOrder, which must have been set by the pay callback or the
     * !! throws; 8000 only shows a confirming toast, and any other status shows a failure toast.
     */
    private val payHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    val payResult = PayResult(msg.obj as String)
                    val resultStatus = payResult.resultStatus
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PayApi.checkSheetStatus(this@CurrentOrderActivity, 1, payOrder!!.orderId, payType, this@CurrentOrderActivity)
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(
                            this@CurrentOrderActivity,
                            if (DeviceUtil.isChineseLocale()) "支付结果确认中" else "Confirming", Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // 其他值就可以判断为支付失败
                        Toast.makeText(
                            this@CurrentOrderActivity,
                            if (DeviceUtil.isChineseLocale()) "支付失败" else "Failed", Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                // Only shows msg.obj in a toast; nothing else changes.
                MSP_PAY_FLAG -> {
                    val obj = msg.obj
                    Toast.makeText(
                        this@CurrentOrderActivity,
                        if (DeviceUtil.isChineseLocale()) "检查结果为：" + msg.obj else "Result :" + obj,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Coming back from a pay app or web page re-checks any pending payOrder, and refreshes
     * installment state and the contract since either may have changed meanwhile.
     */
    override fun onResume() {
        super.onResume()
        payOrder?.let {
            PayApi.checkSheetStatus(this, 1, it.orderId, payType, this);
        }

        loadInstallmentInfo()
        loadOfficialContract()
    }

    /**
     * Shows the contract row only for non-empty content; the version is kept for agreeContract,
     * and tapping the text opens the content through ShareDialogHolder.
     */
    private fun loadOfficialContract() {
        if (order == null) return
        OrderApi.getContract(order!!.id, object : OrderApi.ContractCallback {
            override fun onResult(version: String, content: String?) {
                if (!TextUtils.isEmpty(content)) {
                    officialContractLayout.visibility = View.VISIBLE
                    contractVersion = version
                    officialContractText.setOnClickListener {
                        ShareDialogHolder.getInstance().open(this@CurrentOrderActivity, content)
                    }
                } else {
                    officialContractLayout.visibility = View.GONE
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        PushApi.unregisterListener(this)
        // Stops the deadline ticker so it no longer reposts itself after destruction.
        deadlineLayout.removeCallbacks(deadlineTicker)
    }

    /**
     * A coupon selection (null data clears it) recomputes amounts. A WeChat response with errCode
     * 0 checks payOrder's sheet status, other listed codes show a toast, and unlisted codes do
     * nothing.
     */
    override fun onEventMainThread(event: Event) {
        when {
            CourseEvent.kEventSelectCoupon == event.eventType -> {
                selectedCoupon = if (event.data == null) {
                    null
                } else {
                    event.data as Coupon
                }

                updateAmountViews()
            }
            PayEvent.kWeiXinPayReturn  == event.eventType -> {
                val resp = event.data as BaseResp?
                resp?.run {
                    when {
                        errCode == 0 -> {
                            PayApi.checkSheetStatus(this@CurrentOrderActivity, 1, payOrder!!.orderId, payType, this@CurrentOrderActivity)
                        }
                          -4 == errCode -> ToastUtil.showMessage(if (DeviceUtil.isChineseLocale()) "认证被否决" else "Authentication failed")
                          -1 == errCode -> ToastUtil.showMessage(if (DeviceUtil.isChineseLocale()) "一般错误" else "General errors")
                          -3 == errCode -> ToastUtil.showMessage(if (DeviceUtil.isChineseLocale()) "发送失败" else "Unable to send")
                          -5 == errCode -> ToastUtil.showMessage(if (DeviceUtil.isChineseLocale()) "不支持错误" else "Unsupport error")
                          -2 == errCode -> ToastUtil.showMessage(if (DeviceUtil.isChineseLocale()) "用户取消" else "User canceled")
                    }
                }
            }
        }
    }

    /**
     * A dialog that is already showing consumes back first. Before the deadline (in seconds)
     * passes, back asks for confirmation and logs events, where the left choice stays and the
     * other finishes; with no deadline or after it, back works as normal.
     */
    override fun onBackPressed() {
        if (SDAlertDlg.handleBackPress(this)) {
            return
        }
        if (System.currentTimeMillis() < deadline * 1000) {
            EventTracker.onEvent(this, "Order_Detail_Page", "二次确认弹框弹出")
            SDAlertDlg.showDlg(getString(R.string.current_order_pay_dialog_tip), this,
                object :
                    SDAlertDlg.AlertDlgListener {
                    override fun onAlertDlgClick(left: Boolean) {
                        if (left) {
                            EventTracker.onEvent(this@CurrentOrderActivity, "Order_Detail_Page", "二次弹框继续")
                        } else {
                            EventTracker.onEvent(this@CurrentOrderActivity, "Order_Detail_Page", "二次弹框退出")
                            finish()
                        }
                    }
                }).setCancelText(getString(R.string.current_order_pay_dialog_cancel))
                .setConfirmText(getString(R.string.current_order_pay_dialog_confirm))
        } else {
            super.onBackPressed()
        }
    }


    private lateinit var deadlineText: TextView
    private lateinit var deadlinePrompt: TextView
    /**
     * Payment deadline in epoch seconds; 0 means there is none.
     */
    private var deadline = 0L
    private var orderList: OrderList? = null
    private var couponList: CouponList? = null
    private var courseAdapter: CourseOrderAdapter? = null
    private var order: Order? = null
    /**
     * Null means no coupon; set from the first coupon in the list or from the selection event.
     */
    private var selectedCoupon: Coupon? = null
    private lateinit var courseList: ListView
    /**
     * Amount still to pay in cents, set by updateAmountViews, zeroed on sheet success and read by
     * the pay paths.
     */
    private var payAmount = 0
    private lateinit var freeCancelLayout: RelativeLayout
    private lateinit var freeCancelCountText: TextView
    private lateinit var pearsonBookLayout: RelativeLayout
    private lateinit var pearsonBookPriceText: TextView
    private lateinit var officialContractLayout: LinearLayout
    private lateinit var officialContractCheck: CheckBox
    private lateinit var officialContractText: TextView
    private var bannerImage: ImageView? = null
    /**
     * Created from the app context when the activity is constructed, and registered in initData.
     */
    private val wxApi = WXAPIFactory.createWXAPI(AppConfig.getContext(), null)
    private var payType = 0 // 1 alipay, 2 wxpay
    private val deadlineInterval = 1000L

    /**
     * Removes its own pending posts before reposting, so at most one tick is queued; onDestroy
     * stops it.
     */
    private val deadlineTicker = object : Runnable{
        override fun run() {
            deadlineLayout.removeCallbacks(this)
            deadlineText.text = formatDeadline(deadline)
            deadlineLayout.postDelayed(this, deadlineInterval)
        }
    }

    private lateinit var navBarLayout: ConstraintLayout
    private var accountTypeGroup: RadioGroup? = null
    private var qrCodeImage: ImageView? = null
    private var qrCodeText: TextView? = null
    private var defaultPayLayout: View? = null
    private var installmentLayout: View? = null
    private var installmentIcon: ImageView? = null
    private var installmentTip: TextView? = null
    private var installmentStatusText: TextView? = null
    private var installmentPeriod = 0
    private var installmentFee = 0
    private var installmentStatus: Order.InstallmentStatus? = null
    private lateinit var scoreContainer: View
    private lateinit var scoreDaysText: TextView
    private lateinit var priceText: TextView
    private lateinit var originalPriceText: TextView
    private lateinit var couponText: TextView
    private lateinit var accountText: TextView
    private lateinit var needRechargeText: TextView
    private lateinit var amountLayout: View
    private lateinit var payDivider: View
    private lateinit var couponAccountDivider: View
    private lateinit var payButton: Button
    private lateinit var deadlineLayout: View
    /**
     * Set when a pay channel starts successfully; while non-null, onResume checks its sheet
     * status.
     */
    private var payOrder: PayOrder? = null
    /**
     * Empty until loadInstallmentInfo supplies a URL, and it decides which installment path the
     * pay button takes.
     */
    private var orderUrl = ""
    /**
     * Version from the last contract load, sent with agreeContract when the box is checked.
     */
    private var contractVersion = ""
}
