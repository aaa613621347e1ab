/*
 * Shows a horizontally scrolling list of reading strategies. A ReadStrategyList is created in
 * initData, wrapped by ReadStrategyAdapter in initViews and refreshed there. The activity
 * registers as the list's query-finish listener, and each completion redraws the whole adapter.
 * The back image closes the screen.
 */
package cn.obvalia.talk.module.interactive_pic_book

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.common.ResourceUtils
import base.common.data.list.query.QueryFinishListener
import base.talk.res.R
import cn.obvalia.talk.module.interactive_pic_book.adapter.ReadStrategyAdapter
import cn.obvalia.talk.module.interactive_pic_book.model.ReadStrategyList

class InteractivePictureBookReadStrategyActivity : BaseActivity(), QueryFinishListener {

    private lateinit var imgBack: ImageView
    private lateinit var rvReadStrategy: RecyclerView
    private lateinit var list: ReadStrategyList
    private lateinit var adapter: ReadStrategyAdapter

    override val layoutResId: Int
        get() = R.layout.activity_interactive_picture_book_read_strategy

    override fun initData(): Boolean {
        list = ReadStrategyList()
        return true
    }

    override fun initViews() {
        imgBack = findViewById(R.id.img_back)
        rvReadStrategy = findViewById(R.id.rv_read_strategy)

        adapter = ReadStrategyAdapter(this, list)
        rvReadStrategy.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvReadStrategy.adapter = adapter

        // SpaceItemDecoration is added with space_21, and a second decoration is then inserted at
        // index 0 ahead of it. RecyclerView adds up the offsets from all decorations, so each
        // item's left inset is space_36 plus whatever SpaceItemDecoration contributes.
        val spaceSize = ResourceUtils.getDimension(this, R.dimen.space_21).toInt()
        rvReadStrategy.addItemDecoration(SpaceItemDecoration(spaceSize))
        rvReadStrategy.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // This applies to every item, not only the first, and the dimension is resolved
                // again on each offset query.
                outRect.left = ResourceUtils.getDimension(this@InteractivePictureBookReadStrategyActivity,
                        R.dimen.space_36).toInt()
            }
        }, 0)
        list.refresh()
    }

    override fun registerListeners() {
        imgBack.setOnClickListener {
            finish()
        }
        list.registerOnQueryFinishListener(this)
    }

    /**
     * The success and empty flags and the error message are ignored; the adapter simply redraws
     * whatever the list currently holds.
     */
    override fun onQueryFinish(isNoError: Boolean, isEmpty: Boolean, errorMessage: String?) {
        adapter.notifyDataSetChanged()
    }

    companion object ReadStrategyLauncher{
        fun start(context: Context){
            context.startActivity(Intent(context, InteractivePictureBookReadStrategyActivity::class.java))
        }
    }
}
