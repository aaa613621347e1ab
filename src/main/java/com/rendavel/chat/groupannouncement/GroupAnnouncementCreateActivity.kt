package com.rendavel.chat.groupannouncement

import androidx.compose.runtime.Composable
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.compose.activity.RendaVelBaseComposeActivity
import com.obvalia.compose.activity.ShowNativeFragment
import com.obvalia.compose.theme.GlobalTheme

/**
 * 创建群公告页面 Activity
 *
 * 该 Activity 是一个宿主容器，负责：
 * 1. 接收 dialogId 和 draftContent 参数
 * 2. 通过 ARouter 加载真正的内容 Fragment
 * 3. 使用 Compose 的 ShowNativeFragment 将 Fragment 嵌入到 Compose 视图树中
 *
 * 路由路径：`/message/activity/group/announcement/create`
 */
@Route(path = "/message/activity/group/announcement/create")
class GroupAnnouncementCreateActivity : RendaVelBaseComposeActivity() {

    // ==================== 路由参数 ====================

    /**
     * 群会话 ID，用于标识发布到哪个群
     */
    @Autowired(name = "dialogId")
    @JvmField
    var dialogId: Long = 0

    /**
     * 草稿内容（可选）
     */
    @Autowired(name = "draftContent")
    @JvmField
    var draftContent: String? = null

    /**
     * 实际承载 UI 的 Fragment（惰性加载）
     * 通过 ARouter 加载，非空草稿才会传给 Fragment
     */
    private val fragment by lazy {
        // Reads dialogId and draftContent on first access, so it must not be touched before
        // ARouter.inject in initData. Otherwise it captures the defaults 0 and null.
        ARouter.getInstance()
            .build("/message/fragment/group/announcement/create")
            .withLong("dialogId", dialogId)
            .apply {
                // Null and empty drafts are handled the same way. No draftContent argument is
                // added, so the Fragment gets no key at all.
                if (!draftContent.isNullOrEmpty()) {
                    withString("draftContent", draftContent)
                }
            }
            .navigation() as Fragment
    }

    /**
     * 初始化页面数据
     * @return dialogId 是否有效
     */
    override fun initData(): Boolean {
        // Injection must run before the check below; until then dialogId still holds its default
        // 0.
        ARouter.getInstance().inject(this)
        // 校验必要参数 dialogId 是否有效
        if (dialogId <= 0) {
            // A missing dialogId stays at 0, so it is rejected here along with negative ids.
            return false
        }
        return true
    }

    /**
     * 使用 Compose 渲染整个页面
     */
    @Composable
    override fun SetComposeContent() {
        GlobalTheme {
            // 将承载创建页 UI 的 Fragment 显示在 Compose 树中
            ShowNativeFragment(
                this,
                android.R.id.content,
                fragment
            )
        }
    }
}
