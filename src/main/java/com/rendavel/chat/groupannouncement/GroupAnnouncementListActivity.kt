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
 * 群公告列表 Activity
 *
 * 功能：
 * - 宿主容器，负责接收 dialogId 并动态加载列表 Fragment
 * - 使用 Compose 桥接宿主与 Fragment（ShowNativeFragment）
 *
 * 路由：/message/activity/group/announcement/list
 */
@Route(path = "/message/activity/group/announcement/list")
class GroupAnnouncementListActivity : RendaVelBaseComposeActivity() {

    /**
     * 群会话 ID
     *
     * @Autowired 会在 ARouter.inject(this) 时自动从 Intent 中注入
     */
    @Autowired(name = "dialogId")
    @JvmField
    var dialogId: Long = 0L

    /**
     * 列表页 Fragment（延迟初始化）
     *
     * 通过 ARouter 构造并注入参数（dialogId）到目标 Fragment。
     * - 目标 Fragment 路由：/message/fragment/group/announcement/list
     * - 注入参数：
     *   - dialogId: Long 群会话 ID
     */
    private val fragment by lazy {
        // dialogId is read on first access, so this must run after inject in initData. Otherwise
        // the Fragment receives the default 0L.
        ARouter.getInstance().build("/message/fragment/group/announcement/list")
            .withLong("dialogId", dialogId)
            .navigation() as Fragment
    }

    /**
     * 初始化数据
     *
     * 功能：
     * - 执行 ARouter.inject(this)，完成 @Autowired 字段注入
     * - 校验必要参数 dialogId 是否有效
     *
     * @return dialogId 是否有效
     */
    override fun initData(): Boolean {
        // A dialogId missing from the Intent keeps its default 0L and fails the check below.
        ARouter.getInstance().inject(this)
        // 校验 dialogId 是否为有效的群会话 ID（>0 才有效）
        return dialogId > 0L
    }

    /**
     * 设置 Compose 内容
     *
     * 功能：
     * - 使用 Compose 作为宿主层，在其中通过 ShowNativeFragment 承载原生 Fragment
     * - 应用统一主题（GlobalTheme）保证页面风格一致
     *
     * 注意：
     * - android.R.id.content 为系统内容容器，Fragment 将被挂载在其中
     */
    @Composable
    override fun SetComposeContent() {
        GlobalTheme {
            ShowNativeFragment(
                this,
                android.R.id.content,
                fragment
            )
        }
    }
}
