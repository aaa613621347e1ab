/*
 * Shows the list of preview entries in a QueryListView. initData creates the PreviewInfoList,
 * getViews finds the list view, and initViews binds both to a PreviewInfoAdapter as the view's
 * loader and adapter, so it needs the results of the other two. Each onResume refreshes the list,
 * so it reloads every time the screen returns.
 */
package cn.obvalia.talk.module.course.preview

import android.content.Context
import android.content.Intent
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.talk.R
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.course.preview.model.PreviewInfoList

class PreviewInfoListActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PreviewInfoListActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var lvTask: QueryListView
    private lateinit var previewInfoList: PreviewInfoList
    private lateinit var previewInfoAdapter: PreviewInfoAdapter

    override fun getLayoutResId(): Int {
        return R.layout.activity_preview_info
    }

    override fun initData(): Boolean {
        previewInfoList = PreviewInfoList()
        return true
    }

    override fun getViews() {
        lvTask = findViewById(R.id.lvTask)
    }

    override fun initViews() {
        previewInfoAdapter = PreviewInfoAdapter(this, previewInfoList)
        lvTask.setLoaderAdapter(previewInfoList, previewInfoAdapter)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, not only the first, so the list reflects changes made while the
        // user was away.
        lvTask.refresh()
    }

    override fun registerListeners() {

    }

}
