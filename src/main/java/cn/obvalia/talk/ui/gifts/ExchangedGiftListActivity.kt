/*
 * Shows the exchanged-gift records in a refreshable list. initData builds a GiftQuery for the
 * exchange-list endpoint, getViews finds the QueryListView, and initViews hands both the query and
 * an ExchangedGiftAdapter to the list. The list reloads on every onResume, so the records are
 * fetched again each time the screen returns to the foreground.
 */
package cn.obvalia.talk.ui.gifts

import android.content.Context
import android.content.Intent
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.talk.R
import cn.obvalia.talk.common.gift.GiftQuery
import cn.obvalia.talk.ui.base.BaseActivity
import cn.obvalia.talk.ui.utils.ColorUtils

class ExchangedGiftListActivity : BaseActivity() {

    /**
     * 礼物列表
     */
    private lateinit var giftList: QueryListView
    /**
     * 礼物列表适配器
     */
    private lateinit var adapter: ExchangedGiftAdapter
    /**
     * 查询已兑换礼物接口
     */
    private lateinit var giftQuery: GiftQuery

    override fun getLayoutResId(): Int {
        return R.layout.activity_exchanged_gifts
    }

    override fun initData(): Boolean {
        // initViews reads this lateinit field, so initData must run before it.
        giftQuery = GiftQuery("/honour/gift/exchange/list")
        return true
    }

    override fun getViews() {
        giftList = findViewById(R.id.qvGifts) as QueryListView
    }

    override fun initViews() {
        // The same giftQuery instance goes to both the adapter and the list.
        adapter = ExchangedGiftAdapter(this, giftQuery)
        // This text and colour are shown when the query returns no records.
        giftList.setEmptyPrompt(getString(R.string.gift_exchange_record_tip),
                ColorUtils.getColor(this, R.color.text_color_92))
        giftList.setup(giftQuery, adapter)
    }

    override fun registerListeners() {

    }

    override fun onResume() {
        super.onResume()
        // Loading happens here, not in initViews, so the first load and every later resume both go
        // through this refresh.
        giftList.refresh()
    }

    companion object ExchangedGiftListLauncher {
        fun start(context: Context) {
            val intent = Intent(context, ExchangedGiftListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
