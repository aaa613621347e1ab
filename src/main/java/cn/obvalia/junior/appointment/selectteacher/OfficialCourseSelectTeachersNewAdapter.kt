/*
 * Binds a list of filterable teachers into rows, each showing an avatar, name, gender icon,
 * country flag, subtitle, promotion label and action button. The button's text, colors and
 * selected state depend on two pieces of shared state: canSelect and the currently chosen teacher
 * profile. setCurrentTeacher replaces the chosen profile and forces every row to rebind. Clicks go
 * out through the optional listener, either as a tap on the teacher (onClickTeacher) or as a
 * selection (onSelectedTeacher), and each is also reported to analytics along with the row
 * position.
 */
package cn.obvalia.junior.appointment.selectteacher

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.BaseListAdapter2
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.selectteacher.interfaces.OnSelectedTeacherListener
import cn.obvalia.junior.appointment.selectteacher.model.FilterableTeacher
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.country.model.Country
import com.obvalia.baselogic.country.model.CountryDataManager
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.network.data.list.BaseList
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.Util

class OfficialCourseSelectTeachersNewAdapter constructor(
    context: Context,
    private var mCurrentProfile: MemberInfo? = null,
    private val mOnSelectedTeacherListener: OnSelectedTeacherListener?,
    list: BaseList<out FilterableTeacher>
) :
    BaseListAdapter2<OfficialCourseSelectTeachersNewAdapter.ViewHolder, FilterableTeacher>(
        context,
        list
    ) {

    /**
     * When false, every action button shows the same text, and clicking it acts like a tap on the
     * row rather than a selection.
     */
    var canSelect = true
    override fun onBindViewHolder(position: Int, finalHolder: ViewHolder?) {
        finalHolder ?: return

        val teacher = getItem(position) as FilterableTeacher
        val servicerProfile = teacher.userInfo
        ImageLoadUtil.getInstance().displayCircleImage(
            servicerProfile.avatarUrl,
            finalHolder.imgAvatar,
            R.mipmap.b
        )
        finalHolder.textNickname.text = servicerProfile.nick

        // In customer style, the button's background and text color are fixed here and only the
        // text varies below. The other branch sets background, color and selected state per row.
        if (UIStyleController.isCustomerStyle()) {
            finalHolder.textAction.background =
                ResourcesUtils.getDrawable(mContext, R.drawable.I)
            finalHolder.textAction.setTextColor(ResourcesUtils.getColor(mContext, R.color.R))
        }
        if (UIStyleController.isCustomerStyle()) {
            if (!canSelect){
                finalHolder.textAction.setText(R.string.K1)
            }else if (mCurrentProfile?.userId == servicerProfile.userId) {
                finalHolder.textAction.setText(R.string.k1)
            } else {
                finalHolder.textAction.setText(R.string.j1)
            }
        } else {
            if (!canSelect){
                finalHolder.textAction.setBackgroundResource(R.drawable.P)
                finalHolder.textAction.setText(R.string.K1)
                finalHolder.textAction.setTextColor(ResourcesUtils.getColor(mContext, R.color.S))
                finalHolder.textAction.isSelected = true
            }else{
                // Worked case with current teacher userId 5, rows 5 and 7, and canSelect true. Row
                // 5 gets background u0, text k1, color S and selected true. Row 7 gets u0, j1,
                // color u and selected false. With no current teacher, every row gets P, j1, b0
                // and unselected.
                finalHolder.textAction.setBackgroundResource(
                    if (mCurrentProfile != null) R.drawable.u0 else R.drawable.P
                )
                if (mCurrentProfile?.userId == servicerProfile.userId) {
                    finalHolder.textAction.setText(R.string.k1)
                    finalHolder.textAction.setTextColor(ResourcesUtils.getColor(mContext, R.color.S))
                } else {
                    finalHolder.textAction.setText(R.string.j1)
                    finalHolder.textAction.setTextColor(
                        ResourcesUtils.getColor(mContext,
                            if (mCurrentProfile != null) R.color.u else R.color.b0)
                    )
                }
                finalHolder.textAction.isSelected =
                    mCurrentProfile != null && mCurrentProfile!!.userId == servicerProfile.userId
            }
        }

        showLabel(finalHolder, teacher)

        // Gender 1 and 2 have icons. Any other value sets resource 0, which clears the image.
        when (servicerProfile.gender) {
            1 -> {
                finalHolder.imgGender.setImageResource(R.drawable.j0)
            }
            2 -> {
                finalHolder.imgGender.setImageResource(R.drawable.W)
            }
            else -> {
                finalHolder.imgGender.setImageResource(0)
            }
        }

        // The flag starts hidden on each bind. It becomes visible only when the country code
        // resolves to a country that has a flag URL.
        finalHolder.imgFlag.visibility = View.GONE
        if (!TextUtils.isEmpty(servicerProfile.countryCode)) {
            val country: Country? =
                CountryDataManager.getInstance().getCountry(servicerProfile.countryCode)
            if (country != null && !TextUtils.isEmpty(country.countryFlagUrl())) {
                finalHolder.imgFlag.visibility = View.VISIBLE
                ImageLoadUtil.getInstance()
                    .displayImage(country.countryFlagUrl(), finalHolder.imgFlag)
            }
        }

        // && binds tighter than ||, so the title hides when both texts are empty or for any
        // international student. Otherwise opDesc takes precedence over subtitle.
        if (TextUtils.isEmpty(servicerProfile.opDesc) && TextUtils.isEmpty(servicerProfile.subtitle) || InterStudentHelper.isInterStudent()) {
            finalHolder.textTitle.visibility = View.GONE
        } else {
            finalHolder.textTitle.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(servicerProfile.opDesc)) {
                finalHolder.textTitle.text = servicerProfile.opDesc
            } else {
                finalHolder.textTitle.text = servicerProfile.subtitle;
            }
        }

        // The lambda captures this bind's position, which analytics receive as order_num. Once a
        // teacher is already chosen, trying to select another only shows a toast.
        finalHolder.textAction.setOnClickListener {
            if (!canSelect){
                mOnSelectedTeacherListener?.onClickTeacher(ServicerProfile(servicerProfile))
                reportOnClickTeacher(servicerProfile.userId, position)
                return@setOnClickListener
            }
            if (null != mCurrentProfile) {
                RendavelToastUtils.showLENGTH_LONG(R.string.g1)
                return@setOnClickListener
            }
            mOnSelectedTeacherListener?.onSelectedTeacher(servicerProfile)
            reportOnSelectedTeacher(servicerProfile.userId, position)
        }

        // The row click hands the listener a ServicerProfile built from the member info, whereas a
        // selection passes the MemberInfo itself.
        finalHolder.layoutItemContainer.setOnClickListener {
            mOnSelectedTeacherListener?.onClickTeacher(ServicerProfile(servicerProfile))
            reportOnClickTeacher(servicerProfile.userId, position)
        }
    }

    /**
     * Both report helpers send the same teacher_id and order_num parameters. They differ only in
     * the element path string, which lets analytics tell the two interactions apart.
     */
    private fun reportOnClickTeacher(teacherId: Long, orderNum: Int) {
        UMAnalyticsHelper.reportEvent(
            mContext,
            false,
            2,
            Util.buildParamMap(
                "teacher_id", teacherId,
                "order_num", orderNum
            ),
            "1.2_A850013_page.2_Default_area.2_A850022_ele"
        )
    }

    private fun reportOnSelectedTeacher(teacherId: Long, orderNum: Int) {
        UMAnalyticsHelper.reportEvent(
            mContext,
            false,
            2,
            Util.buildParamMap(
                "teacher_id", teacherId,
                "order_num", orderNum
            ),
            "1.2_A850013_page.2_Default_area.2_A760022_ele"
        )
    }

    /**
     * Japan and international students never see a label. A hidden label also loses its background
     * drawable, so nothing from an earlier bind lingers.
     */
    private fun showLabel(finalHolder: ViewHolder, filterableTeacher: FilterableTeacher) {
        if (InterStudentHelper.isJapanStudent() || InterStudentHelper.isInterStudent()) {
            finalHolder.ivLabel.visibility = View.GONE
            finalHolder.ivLabel.background = null
            return
        }

        /**
         * 默认老师优先级大于 强烈推荐标签
         */
        if (filterableTeacher.isDefault) {
            finalHolder.ivLabel.visibility = View.VISIBLE
            finalHolder.ivLabel.background =
                ResourcesUtils.getDrawable(mContext, R.drawable.c0)
        } else if (filterableTeacher.isPreferred) {
            finalHolder.ivLabel.visibility = View.VISIBLE
            finalHolder.ivLabel.background =
                ResourcesUtils.getDrawable(mContext, R.drawable.d0)
        } else {
            finalHolder.ivLabel.visibility = View.GONE
            finalHolder.ivLabel.background = null
        }
    }

    /**
     * Inflates one row and stores its looked-up child views in a ViewHolder kept in the view's
     * tag. This way the lookups happen once, when the view is created.
     */
    override fun getItemView(viewType: Int, parent: ViewGroup): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.q0, parent, false)
        val viewHolder = ViewHolder()
        viewHolder.layoutItemContainer = view.findViewById(R.id.R0)
        viewHolder.imgAvatar = view.findViewById(R.id.U)
        viewHolder.imgFlag = view.findViewById(R.id.Z);
        viewHolder.imgGender = view.findViewById(R.id.a0)
        viewHolder.textNickname = view.findViewById(R.id.L1)
        viewHolder.textTitle = view.findViewById(R.id.R1)
        viewHolder.textAction = view.findViewById(R.id.B1)
        viewHolder.ivLabel = view.findViewById(R.id.D0)
        view.tag = viewHolder
        return view
    }

    /**
     * Replaces the chosen teacher and rebinds every row, since each row's button state depends on
     * it.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setCurrentTeacher(memberInfo: MemberInfo) {
        mCurrentProfile = memberInfo
        this.notifyDataSetChanged()
    }

    /**
     * All fields are lateinit and are assigned in getItemView. Reading one before that happens
     * throws.
     */
    inner class ViewHolder {
        lateinit var layoutItemContainer: View
        lateinit var imgAvatar: ImageView
        lateinit var imgFlag: ImageView
        lateinit var imgGender: ImageView
        lateinit var textNickname: TextView
        lateinit var textTitle: TextView
        lateinit var textAction: TextView
        lateinit var ivLabel: ImageView
    }
}
