/*
 * Lists exchangeable gifts in a two-column grid and runs the exchange flow for a tapped gift. A
 * tap opens GiftDetailDialog. Confirming an exchange for a gift with a positive id calls
 * GiftExchanger. On success the user profile is refreshed, the dialog is dismissed, and an alert
 * offers to open a web page for entering a delivery address, keyed by the exchange id. The nav
 * bar's right view opens the exchanged-gift list. A back press first closes an open dialog or
 * alert before leaving. registerListeners depends on the adapter that initViews creates.
 */
package cn.obvalia.talk.ui.gifts

import android.content.Context
import android.content.Intent
import android.view.View
import cn.cydevex.util.LocaleUtil
import cn.cydevex.util.ToastUtil
import cn.cydevex.ui.widget.SDAlertDlg
import cn.cydevex.ui.widget.list.HeaderGridView
import cn.cydevex.ui.widget.queryview.QueryGridView
import cn.obvalia.talk.R
import cn.obvalia.talk.common.AppContext
import cn.obvalia.talk.common.gift.Gift
import cn.obvalia.talk.common.gift.GiftQuery
import cn.obvalia.talk.common.page.PageKey
import cn.obvalia.talk.ui.base.BaseActivity
import cn.obvalia.talk.ui.dialog.GiftDetailDialog
import cn.obvalia.talk.ui.utils.EventTracker
import cn.obvalia.talk.ui.utils.gift.exchange.GiftExchanger
import cn.obvalia.talk.ui.web.WebViewActivity

class GiftListActivity : BaseActivity(), GiftAdapter.OnGiftClickListener {

    /**
     * 礼物列表
     */
    private lateinit var giftList: QueryGridView
    /**
     * 查询所有礼物接口
     */
    private lateinit var giftQuery: GiftQuery
    /**
     * 礼物列表适配器
     */
    private lateinit var adapter: GiftAdapter

    override fun getLayoutResId(): Int {
        return R.layout.activity_gifts
    }

    override fun initData(): Boolean {
        giftQuery = GiftQuery("/honour/gift/list")
        return true
    }

    override fun getViews() {
        giftList = findViewById(R.id.qvGifts) as QueryGridView
    }

    override fun initViews() {
        // 30dp converted to pixels, used for both grid spacings and the left/right padding, so the
        // gaps between and around the two columns match.
        val spacing = LocaleUtil.dip2px(30f, this)
        (giftList.refreshableView as HeaderGridView).run {
            // 设置2列
            numColumns = 2
            // 设置水平方向间隔的宽度，单位像素
            horizontalSpacing = spacing
            // 设置垂直方向间隔的高度单位像素
            verticalSpacing = spacing
            stretchMode = HeaderGridView.STRETCH_COLUMN_WIDTH
            setPadding(spacing, 0, spacing, 0)
            // Adds an empty View as the grid's header.
            addHeaderView(View(this@GiftListActivity))
        }

        adapter = GiftAdapter(this, giftQuery)
        giftList.setup(giftQuery, adapter)
        // Loads the first page once here; unlike the exchanged list, this screen does not reload
        // on resume.
        giftList.refresh()
    }

    override fun registerListeners() {
        adapter.setOnGiftClickListener(this)
    }

    override fun onNavBarRightViewClick() {
        ExchangedGiftListActivity.start(this)
    }

    override fun onGiftClick(gift: Gift) {
        // Recorded each time the detail dialog is opened for a gift.
        EventTracker.track(this, "Gift_Get", "兑换礼物弹框")
        GiftDetailDialog.show(this, gift, object : GiftDetailDialog.GiftExchangeConfirmListener {
            // When isExchange is false, the click is neither tracked nor sent to the exchanger.
            override fun onConfirm(isExchange: Boolean, gift: Gift) {
                if (isExchange) {
                    EventTracker.track(this@GiftListActivity, "Gift_Get", "兑换礼物点击")
                }

                // A gift with id 0 or below is never sent to the exchanger, even when the user
                // chose to exchange.
                if (isExchange && gift.id > 0) {
                    GiftExchanger.exchange(gift.id, object : GiftExchanger.GiftExchangeCallback {
                        override fun onSuccess(resultGift: Gift, count: Long) {
                            EventTracker.track(this@GiftListActivity, "Gift_Get",
                                    "兑换礼物成功")
                            // With no user profile the refresh is skipped.
                            AppContext.userProfile()?.refresh()
                            GiftDetailDialog.dismiss(this@GiftListActivity)
                            // The alert cannot be cancelled and its confirm button reads as the
                            // input-address text. `it` is true on confirm, which opens the address
                            // page: the PageKey URL with resultGift.exchangeId appended.
                            SDAlertDlg.show(getString(R.string.gift_exchange_success),
                                    this@GiftListActivity, SDAlertDlg.OnAlertClickListener {
                                if (it) {
                                    WebViewActivity.open(this@GiftListActivity,
                                            PageKey.kInputExpressAddress.url + "${resultGift.exchangeId}")
                                }
                            }).setCancelable(false).setConfirmText(getString(R.string.gift_exchange_input_address))
                        }

                        // The exchanger's error message is shown as a toast, and the detail dialog
                        // is left open.
                        override fun onFailure(error: String?) {
                            ToastUtil.show(error)
                        }
                    })
                }
            }
        })
    }

    override fun onBackPressed() {
        // The dialog is checked first, then the alert. The activity closes only if neither one
        // consumed the press.
        if (!GiftDetailDialog.dismissIfShowing(this) && !SDAlertDlg.handleBackPressed(this)) {
            super.onBackPressed()
        }
    }

    companion object GiftListLauncher {
        fun start(context: Context) {
            val intent = Intent(context, GiftListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
