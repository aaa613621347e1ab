/*
 * Shows either a word-course or a reading-course detail screen for one lesson, chosen by the
 * routed isReadCourse flag. initData injects the routed arguments and gives lessonId to the view
 * model that matches the flag. SetComposeContent then renders the matching screen and asks that
 * same view model to refresh once. Link clicks from either screen go through openUrl. Each lazy
 * view model is touched only in its own branch, so for a given flag value only one of them is
 * created.
 */
package cn.obvalia.junior.afterclass.wordcourse

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.databinding.ViewDataBinding
import cn.obvalia.junior.afterclass.wordcourse.screens.ReadCourseDetailScreen
import cn.obvalia.junior.afterclass.wordcourse.screens.WordCourseDetailScreen
import cn.obvalia.junior.afterclass.wordcourse.viewmodel.ReadCourseDetailViewModel
import cn.obvalia.junior.afterclass.wordcourse.viewmodel.WordCourseDetailViewModel
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.compose.fragment.RendaVelBaseComposeFragment
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

/**
 * 单词课详情页面（Compose 版本）
 *
 * 职责：路由跳转、传 lessonId，展示页面
 * 支持两种详情页面：
 * - 默认：单词详情页面
 * - isReadCourse=true：阅读详情页面
 */
@Route(path = "/junior_afterclass/fragment/wordcourse/detail", name = "单词课详情页面")
class WordCourseDetailFragment : RendaVelBaseComposeFragment<ViewDataBinding>() {

    /**
     * Filled in by ARouter injection in initData and stays 0 until then.
     */
    @JvmField
    @Autowired(name = "lessonId")
    var lessonId: Long = 0L

    /**
     * Read in both initData and SetComposeContent, so those two places always pick the same view
     * model.
     */
    @JvmField
    @Autowired(name = "isReadCourse")
    var isReadCourse: Boolean = false

    /**
     * Owner is the host activity when the fragment is attached, otherwise this fragment. Accessed
     * only in the branches where isReadCourse is false.
     */
    private val viewModel: WordCourseDetailViewModel by lazy {
        RendaVelViewModel.instance<WordCourseDetailViewModel>(
            BaseApp.getApplication(),
            activity ?: this,
            WordCourseDetailViewModel::class.java,
            activity ?: this,
        )
    }

    /**
     * Counterpart of viewModel, accessed only in the branches where isReadCourse is true.
     */
    private val readCourseViewModel: ReadCourseDetailViewModel by lazy {
        RendaVelViewModel.instance<ReadCourseDetailViewModel>(
            BaseApp.getApplication(),
            activity ?: this,
            ReadCourseDetailViewModel::class.java,
            activity ?: this,
        )
    }

    /**
     * 统一路由跳转：优先使用 FragmentTransactor，兜底用 RouterConstants
     */
    private fun openUrl(url: String) {
        // Copied into a local so that the null check and the call use the same value.
        val transactor = mFragmentTransactor
        if (transactor != null) {
            transactor.transactActivity(url)
        } else {
            RouterConstants.openUrl(activity, url)
        }
    }

    @Composable
    override fun SetComposeContent() {
        // The reading screen takes only a record link, while the word screen also takes a report
        // link; both go through openUrl.
        if (isReadCourse) {
            ReadCourseDetailScreen(
                activity = requireActivity(),
                viewModel = readCourseViewModel,
                onRecordClick = { url -> openUrl(url) },
            )
        } else {
            WordCourseDetailScreen(
                activity = requireActivity(),
                viewModel = viewModel,
                onReportClick = { url -> openUrl(url) },
                onRecordClick = { url -> openUrl(url) },
            )
        }

        // Keyed on Unit, so refresh runs once when this content first enters composition rather
        // than on every recomposition.
        LaunchedEffect(Unit) {
            if (isReadCourse) {
                readCourseViewModel.refresh()
            } else {
                viewModel.refresh()
            }
        }
    }

    override fun initData(): Boolean {
        // Must run before lessonId is handed on below; otherwise lessonId and isReadCourse still hold their
        // defaults of 0 and false.
        ARouter.getInstance().inject(this)
        if (isReadCourse) {
            readCourseViewModel.lessonId = lessonId
        } else {
            viewModel.lessonId = lessonId
        }
        return true
    }
}
