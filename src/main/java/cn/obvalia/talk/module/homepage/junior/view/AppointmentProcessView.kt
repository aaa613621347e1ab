/*
 * Renders a junior homepage card with three process rows (trial homework, level test and private
 * head teacher) from one AuditionInfo. Construction inflates the data-binding layout into this
 * FrameLayout and remembers the level-test row's original title. setData then sets each row's
 * visibility, text and click listener in turn. Every click first calls AutoClickHelper.handleClick
 * and then navigates through UrlRouter or NavigationHelper, which expect an Activity context. The
 * status step runs last, so for status 1003 it overwrites the level-test row that was built just
 * before it.
 */
package cn.obvalia.talk.module.homepage.junior.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.databinding.DataBindingUtil
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.AutoClickHelper
import cn.obvalia.talk.AppResource
import cn.obvalia.talk.databinding.HomepageViewAppointmentProcessBinding
import cn.obvalia.talk.module.homepage.junior.model.AuditionInfo
import com.obvalia.router.NavigationHelper
import com.obvalia.talk.baseui.router.HomePageUrls
import com.obvalia.talk.baseui.router.UrlRouter
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class AppointmentProcessView : FrameLayout {
    /**
     * Assigned in initBinding, which every constructor reaches through the four-argument one, so
     * setData can use it without a null check.
     */
    private lateinit var binding: HomepageViewAppointmentProcessBinding
    /**
     * Holds the layout's initial title for the level-test row, so setData can restore it after a
     * status-1003 call has replaced it with the audition-report title.
     */
    private lateinit var levelTestTitle: CharSequence
    /**
     * Holds the context given to the constructor; the click handlers cast it to Activity, so the
     * view should be created with an Activity context.
     */
    var mContext: Context

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : this(context, attrs, defStyle, 0)
    constructor(mContext: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(mContext, attrs, defStyle, defStyleRes) {
        this.mContext = mContext
        // Here context is View.getContext(), the same object that was passed to super as mContext.
        initBinding(context)
    }

    @SuppressLint("CustomViewStyleable")
    private fun initBinding(context: Context) {
        val inflater = LayoutInflater.from(context)
        // Inflated with attachToParent set to true, so the layout root is added as a child of this
        // FrameLayout.
        binding = DataBindingUtil.inflate(inflater, AppResource.layout.homepage_view_appointment_process, this, true)
        binding.root.tag = "layout/view_appointment_process_0"
        // Read before any setData call, so it holds the layout's own text and not one written
        // later.
        levelTestTitle = binding.tvProcessLevelTest.text
    }

    @SuppressLint("SetTextI18n")
    fun setData(info: AuditionInfo){
        // 试听作业
        if (info.isTrialFinished == false && !info.isTrialUnavailable && !TextUtils.isEmpty(info.homeworkUrl) && !info.isCancelled) {
            // Reached only when isTrialFinished is explicitly false; a null value falls to the
            // GONE branch, as do true, unavailable or cancelled trials and an empty homeworkUrl.
            binding.constrainProcessTrialHomework.visibility = View.VISIBLE
            binding.tvProcessTrialHomeworkTips.text = resources.getString(AppResource.string.home_do_homework_tips)
            // setOnClickListener replaces any listener from an earlier setData call, so repeated
            // binds do not stack handlers.
            binding.tvProcessTrialHomeworkGo.setOnClickListener(object : View.OnClickListener {
                @AutoClick
                override fun onClick(v: View) {
                    AutoClickHelper.handleClick(v)
                    // This handler casts the view's own context, while the other rows cast
                    // mContext.
                    UrlRouter.route((context as Activity), info.homeworkUrl)
                }
            })
        }
        else {
            binding.constrainProcessTrialHomework.visibility = View.GONE

        }
        // 初级分级
        if (TextUtils.isEmpty(info.levelTestResult)) {
            binding.tvProcessLevelTestGo.text = resources.getString(AppResource.string.talk_all_junior_homepage_start_test)
            binding.tvProcessLevelTestGo.visibility = View.VISIBLE
            binding.tvProcessLevelTestGo.setOnClickListener(object : View.OnClickListener {
                @AutoClick
                override fun onClick(v: View) {
                    AutoClickHelper.handleClick(v)
                    try {
                        // The page URL is URL-encoded so that its own '?', '&' and '/' become %3F,
                        // %26 and %2F and stay inside the single url parameter of the /web route.
                        NavigationHelper.getInstance().navigate(mContext as Activity, "/web?url=" + URLEncoder.encode(HomePageUrls.kHomePageLevelTest.url(), "utf-8"))
                    } catch (e: UnsupportedEncodingException) {
                        // UTF-8 is a charset that every Java platform must support, so this branch
                        // is not expected to be reached.
                        e.printStackTrace()
                    }
                }
            })
            binding.tvProcessLevelTestTips.text = resources.getString(AppResource.string.talk_all_junior_homepage_level_tips)
        } else {
            binding.tvProcessLevelTestGo.text = resources.getString(AppResource.string.talk_all_junior_homepage_look_test_result)
            // Set to VISIBLE in both branches, which undoes a GONE left by an earlier status-1003
            // call that had no report.
            binding.tvProcessLevelTestGo.visibility = View.VISIBLE
            binding.tvProcessLevelTestGo.setOnClickListener(object : View.OnClickListener {
                @AutoClick
                override fun onClick(v: View) {
                    AutoClickHelper.handleClick(v)
                    try {
                        NavigationHelper.getInstance().navigate(mContext as Activity, "/web?url=" + URLEncoder.encode(HomePageUrls.kHomePageLevelTestResult.url(), "utf-8"))
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                }
            })
            // For a result of A2, the tips read 测试结果：A2.
            binding.tvProcessLevelTestTips.text = "测试结果：${info.levelTestResult}"
        }
        // 私人班主任
        if (!TextUtils.isEmpty(info.teacherName) && !TextUtils.isEmpty(info.teacherPhone)) {
            // Both name and phone are required; if either is empty, the row hides its button and
            // icon and shows the arranging text.
            binding.tvProcessTeacherGo.visibility = View.VISIBLE
            binding.ivProcessTeacherGo.visibility = View.VISIBLE
            binding.tvProcessTeacherGo.setOnClickListener(object : View.OnClickListener {
                @AutoClick
                override fun onClick(v: View) {
                    AutoClickHelper.handleClick(v)
                    // This handler checks the type first, unlike the level-test handlers, so a
                    // non-Activity context makes the click do nothing.
                    if (mContext is Activity) {
                        UrlRouter.route(mContext as Activity, "/media/dial/phone?phone=" + info.teacherPhone + "&name=" + info.teacherName)
                    }
                }
            })
            binding.tvProcessTeacherTips.text = info.teacherName
        } else {
            binding.tvProcessTeacherGo.visibility = View.GONE
            binding.ivProcessTeacherGo.visibility = View.GONE
            binding.tvProcessTeacherTips.text = resources.getString(AppResource.string.talk_all_junior_homepage_arranging)
        }
        // 试听报告状态同步
        when(info.status) {
            // This runs after the level-test section, so for status 1003 it overrides that row's
            // title, button and listener. Other statuses keep the level-test state set above and
            // restore the layout's level-test title.
            1003 -> {
                if (info.hasAudition == true) {
                    // Only the title, button and listener change here; the tips keep the text set
                    // by the level-test section.
                    binding.tvProcessLevelTest.text = "试听报告"
                    binding.tvProcessLevelTestGo.visibility = View.VISIBLE
                    binding.tvProcessLevelTestGo.text = resources.getString(AppResource.string.talk_all_junior_homepage_look_test_result)
                    binding.tvProcessLevelTestGo.setOnClickListener(object : View.OnClickListener {
                        @AutoClick
                        override fun onClick(v: View) {
                            AutoClickHelper.handleClick(v)
                            try {
                                // auditionId is appended to the report URL before encoding, so the
                                // id travels inside the encoded url parameter.
                                NavigationHelper.getInstance().navigate(mContext as Activity, "/web?url=" + URLEncoder.encode(HomePageUrls.kHomePageAuditionResult.url() + info.auditionId, "utf-8"))
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }
                        }
                    })
                }
                else {
                    binding.tvProcessLevelTest.text = "试听报告"
                    binding.tvProcessLevelTestGo.visibility = View.GONE
                    // When no report is ready yet, the button is hidden and the level-test tips
                    // are replaced with the producing message.
                    binding.tvProcessLevelTestTips.text = resources.getString(AppResource.string.home_report_producing)
                }
            }
            else -> binding.tvProcessLevelTest.text = levelTestTitle
        }

    }
}
