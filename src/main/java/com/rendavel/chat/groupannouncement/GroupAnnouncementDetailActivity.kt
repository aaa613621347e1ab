package com.rendavel.chat.groupannouncement

import androidx.compose.runtime.Composable
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.groupannouncement.model.GroupAnnouncement
import com.rendavel.chat.groupannouncement.model.GroupAnnouncementUser
import com.obvalia.compose.activity.RendaVelBaseComposeActivity
import com.obvalia.compose.activity.ShowNativeFragment
import com.obvalia.compose.theme.GlobalTheme

/**
 * 群公告详情页 - 宿主 Activity（Compose 承载）
 *
 * 该 Activity 负责：
 * - 接收路由参数（announcement / user），并通过 @Autowired 注入
 * - 动态创建承载实际 UI 的 Fragment：/message/fragment/group/announcement/detail
 * - 使用 Compose 的 ShowNativeFragment 在 android.R.id.content 容器中展示 Fragment
 *
 * 路由：
 * - 路由路径：/message/activity/group/announcement/detail
 *
 * 参数说明：
 * - announcement: [GroupAnnouncement]，公告详情实体，不能为空
 * - user: [GroupAnnouncementUser]，公告发布者信息，不能为空
 */
@Route(path = "/message/activity/group/announcement/detail")
class GroupAnnouncementDetailActivity : RendaVelBaseComposeActivity() {

    /**
     * 公告数据对象。
     *
     * 详细说明：
     * - 通过 ARouter 的 @Autowired 注入名为 "announcement" 的序列化对象。
     * - 必须提供且非空；若为空，initData() 返回 false。
     */
    @Autowired(name = "announcement")
    @JvmField
    var announcement: GroupAnnouncement? = null

    /**
     * 公告发布者信息。
     *
     * 详细说明：
     * - 通过 ARouter 的 @Autowired 注入名为 "user" 的序列化对象。
     * - 必须提供且非空；若为空，initData() 返回 false。
     */
    @Autowired(name = "user")
    @JvmField
    var user: GroupAnnouncementUser? = null

    /**
     * 实际承载 UI 的 Fragment（惰性创建）。
     *
     * 详细说明：
     * - 通过 ARouter 构造 /message/fragment/group/announcement/detail，并透传 announcement 与 user。
     */
    private val fragment by lazy {
        // The model types must implement Serializable to be passed this way. Values are read on
        // first access, so this must run after inject in initData. Otherwise null is passed for
        // both.
        ARouter.getInstance()
            .build("/message/fragment/group/announcement/detail")
            .withSerializable("announcement", announcement)
            .withSerializable("user", user)
            .navigation() as Fragment
    }

    /**
     * 初始化入口。
     *
     * 详细说明：
     * - 执行 ARouter.inject(this) 完成参数注入。
     * - 校验 announcement 与 user 是否为空。
     *
     * 返回值：
     * - true：两者均非空。
     * - false：任一为空。
     */
    override fun initData(): Boolean {
        // Must come before the null checks and before any access to fragment. Until it runs, both
        // fields are still null and the page is always rejected.
        ARouter.getInstance().inject(this)
        // 校验必要参数
        return announcement != null && user != null
    }

    /**
     * 设置 Compose 内容。
     *
     * 详细说明：
     * - 使用 GlobalTheme 包裹统一主题。
     * - 使用 ShowNativeFragment 将上述 Fragment 嵌入到 android.R.id.content（本 Activity 的根内容区域）。
     */
    @Composable
    override fun SetComposeContent() {
        GlobalTheme {
            // The Fragment is mounted into android.R.id.content, the Activity's root content
            // container, so it fills the whole page.
            ShowNativeFragment(
                this,
                android.R.id.content,
                fragment
            )
        }
    }
}
