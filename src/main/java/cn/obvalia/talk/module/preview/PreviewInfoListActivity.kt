/*
 * Shows a list screen whose QueryListView is bound to a PreviewInfoList model through a
 * PreviewInfoAdapter. The list reloads every time the screen resumes. The base activity's hooks
 * must run in order, because initViews uses the model that initData creates.
 */
package cn.obvalia.talk.module.preview

import app.talk.res.R

import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.preview.model.PreviewInfoList

import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/talk/preview/activity/info/list", name = "老师预习录制列表")
class PreviewInfoListActivity: BaseActivity() {

    private lateinit var listView: QueryListView
    private lateinit var previewInfoList: PreviewInfoList
    private lateinit var previewInfoAdapter: PreviewInfoAdapter

    override fun getViews() {
        listView = findViewById(R.id.lvTask) as QueryListView
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_preview_info
    }

    override fun initData(): Boolean {
        previewInfoList = PreviewInfoList()
        return true
    }

    override fun initViews() {
        // Needs initData to have run first. Otherwise the lateinit previewInfoList throws when it
        // is read.
        previewInfoAdapter = PreviewInfoAdapter(this, previewInfoList)
        listView.bindData(previewInfoList, previewInfoAdapter)
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume reloads the list whenever the user comes back to this screen.
        listView.refresh()
    }

    override fun registerListeners() {

    }

}
