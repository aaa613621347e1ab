/*
 * Shows reading strategies in a horizontal list backed by a ReadStrategyList. initData creates the
 * list, and initViews wires it into an adapter and starts a refresh. The query finish callback
 * registered in registerListeners hands each completed query on to the adapter.
 */
package cn.obvalia.talk.module.course.interactive_pic_book

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import cn.cydevex.DimenUtils
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.AutoClickHelper
import cn.cydevex.data.list.BaseList
import cn.obvalia.talk.AppResource
import cn.obvalia.talk.module.course.interactive_pic_book.adapter.ReadStrategyAdapter
import cn.obvalia.talk.module.course.interactive_pic_book.model.ReadStrategyList

class InteractivePictureBookReadStrategyActivity: BaseActivity(), BaseList.OnQueryFinishListener {

    private lateinit var rvReadStrategy: RecyclerView
    private lateinit var imgBack: ImageView
    private lateinit var mList: ReadStrategyList
    private lateinit var readStrategyAdapter: ReadStrategyAdapter

    private val layoutResId: Int = AppResource.layout.activity_interactive_picture_book_read_strategy

    companion object Starter {
        fun start(context: Context) {
            val starter = Intent(context, InteractivePictureBookReadStrategyActivity::class.java)
            context.startActivity(starter)
        }
    }
    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initData(): Boolean {
        mList = ReadStrategyList()
        return true
    }

    /**
     * mList is assigned only in initData, so that method must run before this one.
     */
    override fun initViews() {
        imgBack = findViewById(AppResource.id.img_back)
        rvReadStrategy = findViewById(AppResource.id.rv_read_strategy)
        readStrategyAdapter = ReadStrategyAdapter(this, mList)
        rvReadStrategy.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvReadStrategy.adapter = readStrategyAdapter
        val leftMargin = DimenUtils.getDimension(this, AppResource.dimen.space_21).toInt()
        rvReadStrategy.addItemDecoration(DayItemDecoration(leftMargin))

        // Inserted at index 0, ahead of DayItemDecoration; RecyclerView adds up the offsets of all
        // decorations, so each item's left inset is space_36 plus whatever DayItemDecoration
        // contributes.
        rvReadStrategy.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.left = DimenUtils.getDimension(this@InteractivePictureBookReadStrategyActivity, AppResource.dimen.space_36).toInt()
            }
        }, 0)

        mList.refresh()
    }

    override fun registerListeners() {
        imgBack.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                AutoClickHelper.onClick(v)
                finish()
            }
        })

        mList.registerOnQueryFinishListener(this)
    }


    /**
     * success, isEmpty and msg are ignored, so an empty or failed query gets the same adapter call
     * as a successful one.
     */
    override fun onQueryFinish(success: Boolean, isEmpty: Boolean, msg: String?) {
        readStrategyAdapter.c()
    }

}
