/*
 * Renders a check-in share message as a card in one of two matching view sets, left or right.
 * getViews binds both sets, and it must run before either update method touches the lateinit
 * fields. updateLeftViews builds a MemberInfo from the account held by AccountImpl.
 * updateRightViews takes the MemberInfo from the message's "user" JSON or from the peer info. Both
 * hand their view set to updateViews, which reads the "check_in" counts from the message content
 * and fills in the name, avatar, styled count text and a click handler that opens the profile.
 */
package com.rendavel.chat.message.itemview

import android.content.Context
import android.graphics.Bitmap
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.cydevex.ResourcesUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.bitmap.BitmapUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * 打卡信息
 */
class ChatMessageItemViewCheckInShare(context: Context, type: Type, messageItem: MessageItem) :
    ChatMessageItemView(
        context,
        type,
        messageItem
    ) {
    private lateinit var ivLeftCheckInShareAvatar: ImageView
    private lateinit var ivLeftCheckInShareLogo: ImageView
    private lateinit var ivLeftCheckInShareWave: ImageView
    private lateinit var ivRightCheckInShareAvatar: ImageView
    private lateinit var ivRightCheckInShareLogo: ImageView
    private lateinit var ivRightCheckInShareWave: ImageView
    private lateinit var rlLeftCheckInShareContainer: RelativeLayout
    private lateinit var rlRightCheckInShareContainer: RelativeLayout
    private lateinit var tvLeftCheckInShareDuration: TextView
    private lateinit var tvLeftCheckInShareName: TextView
    private lateinit var tvLeftCheckInShareTimes: TextView
    private lateinit var tvRightCheckInShareDuration: TextView
    private lateinit var tvRightCheckInShareName: TextView
    private lateinit var tvRightCheckInShareTimes: TextView

    // Highlights the first occurrence of text inside parent
    private fun getColorText(text: String, parent: String): SpannableString {
        // indexOf returns -1 when text is not in parent. Callers pass a number together with a
        // string formatted from that same number, and the span starts at the first match, for
        // example at the first "5" for text "5".
        val index = parent.indexOf(text)

        return SpanUtils.setColorAndSizeSpan(
            index, text.length, parent,
            ResourcesUtils.getColor(context, R.color.p),
            ResourcesUtils.getDimension(
                context,
                R.dimen.u
            ).toInt()
        )
    }

    /**
     * This getter has no backing field. Each read turns the drawable into a bitmap and builds a
     * new rounded-corner copy using the R.dimen.q radius, so updateViews reads it once into a
     * local.
     */
    private val waveBitmap: Bitmap?
        private get() = BitmapUtil.getRoundCornerBitmap(
            BitmapUtil.drawableToBitmap(
                ResourcesUtils.getDrawable(
                    context, R.mipmap.i
                )
            ),
            ResourcesUtils.getDimension(context, R.dimen.q)
        )

    private fun updateViews(
        memberInfo: MemberInfo, ivLogo: ImageView,
        ivWave: ImageView, ivAvatar: ImageView,
        tvName: TextView, tvTimes: TextView, tvDuration: TextView, rlContainer: ViewGroup
    ) {
        // A JSONException from parsing the content skips every step after the failing one and
        // leaves those views unchanged. The logo is set first, so it is updated even when parsing
        // fails.
        try {
            ivLogo.setImageResource(BaseApp.getInstance().shareCheckInLogo())

            // A missing or non-object "check_in" entry becomes an empty object, so every count
            // below falls back to 0 instead of throwing.
            val jCheckIn =
                JSONObject(messageItem.message.content()).optJSONObject("check_in") ?: JSONObject()

            val checkInDays = jCheckIn.optInt("signcn", 0)
            val leftDailyCheckin =
                jCheckIn.optInt("daily_check_in", 0)
            // acc_duration is later divided by 60 with integer division. For example 150 becomes
            // 2, and any value under 60 shows 0.
            val totalDuration = jCheckIn.optInt("acc_duration", 0)

            // When the rounded bitmap comes back null, the plain drawable resource is shown
            // without rounded corners.
            val bmWave = waveBitmap
            if (bmWave != null) {
                ivWave.setImageBitmap(bmWave)
            } else {
                ivWave.setImageResource(R.mipmap.i)
            }
            ImageLoadUtil.getInstance().displayCircleImage(
                memberInfo.getAvatarUrl(), ivAvatar,
                R.drawable.o
            )
            tvName.text = memberInfo.getName()

            // ProfileService is looked up through ARouter only when the card is tapped. If the
            // route yields nothing or another type, the as? cast gives null and the tap does
            // nothing.
            rlContainer.setOnClickListener {
                val obj = ARouter.getInstance().build("/app_common/service/profile")
                    .navigation() as? ProfileService
                obj?.openProfile(context, memberInfo)
            }

            // Assigning text replaces any daily line appended by an earlier call, and the daily
            // line is then appended again below if it still applies.
            tvTimes.text = getColorText(
                ((checkInDays).toString()),
                context.getString(R.string.B0, (checkInDays))
            )

            // The daily line and the resized container apply only when daily_check_in is positive.
            // When isPad is false, the container gets a fixed size of R.dimen.h by R.dimen.e.
            if (leftDailyCheckin > 0) {
                tvTimes.append(
                    getColorText(
                        leftDailyCheckin.toString(),
                        context.getString(R.string.D0, leftDailyCheckin)
                    )
                )
                if (!AndroidPlatformUtil.isPad(context)) {
                    rlContainer.layoutParams = FrameLayout.LayoutParams(
                        ResourcesUtils.getDimension(context, R.dimen.h).toInt(),
                        ResourcesUtils.getDimension(context, R.dimen.e).toInt()
                    )
                }
            }

            // acc_duration is in seconds, shown in minutes
            tvDuration.text = getColorText(
                ((totalDuration / 60).toString()),
                context.getString(R.string.C0, (totalDuration / 60))
            )
        } catch (e: JSONException) {
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.q
    }

    /**
     * Looks up both the left and right view sets in the inflated layout. All fourteen lateinit
     * fields are assigned here, and reading any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun getViews(rootView: View) {
        super.getViews(rootView)
        rlLeftCheckInShareContainer = rootView.findViewById(R.id.d1)
        ivLeftCheckInShareLogo = rootView.findViewById(R.id.T)
        ivLeftCheckInShareWave = rootView.findViewById(R.id.U)
        ivLeftCheckInShareAvatar = rootView.findViewById(R.id.S)
        tvLeftCheckInShareName = rootView.findViewById(R.id.I1)
        tvLeftCheckInShareTimes = rootView.findViewById(R.id.J1)
        tvLeftCheckInShareDuration = rootView.findViewById(R.id.H1)

        rlRightCheckInShareContainer = rootView.findViewById(R.id.i1)
        ivRightCheckInShareLogo = rootView.findViewById(R.id.k0)
        ivRightCheckInShareWave = rootView.findViewById(R.id.l0)
        ivRightCheckInShareAvatar = rootView.findViewById(R.id.j0)
        tvRightCheckInShareName = rootView.findViewById(R.id.i2)
        tvRightCheckInShareTimes = rootView.findViewById(R.id.j2)
        tvRightCheckInShareDuration = rootView.findViewById(R.id.h2)
    }

    /**
     * Both card containers pass long presses to this item view, so a long press on either card
     * reaches this class's long-click handling.
     */
    override fun setViewMessageOnLongClickListener() {
        super.setViewMessageOnLongClickListener()
        rlLeftCheckInShareContainer.setOnLongClickListener(this)
        rlRightCheckInShareContainer.setOnLongClickListener(this)
    }

    override fun updateLeftViews(messageItem: MessageItem) {
        super.updateLeftViews(messageItem)
        // The left side's identity comes from the account currently held by AccountImpl, not from
        // the message. The avatar value fills both avatar arguments.
        val leftMemberInfo = MemberInfo(
            AccountImpl.getImpl().getUserId(),
            AccountImpl.getImpl().getName(),
            AccountImpl.getImpl().getAvatar(),
            AccountImpl.getImpl().getAvatar(),
            AccountImpl.getImpl().getCategory()
        )

        updateViews(
            leftMemberInfo,
            ivLeftCheckInShareLogo,
            ivLeftCheckInShareWave,
            ivLeftCheckInShareAvatar,
            tvLeftCheckInShareName,
            tvLeftCheckInShareTimes,
            tvLeftCheckInShareDuration,
            rlLeftCheckInShareContainer
        )
    }

    override fun updateRightViews(messageItem: MessageItem) {
        super.updateRightViews(messageItem)
        // This parse sits outside any try, so malformed content throws JSONException out of this
        // method instead of being swallowed as in updateViews.
        val jContent = JSONObject(messageItem.message.content())
        // A "user" object in the content takes priority over the message's peer info. If the
        // chosen value is null, the !! below throws NullPointerException.
        val rightMemberInfo =
            if (jContent.has("user")) MemberInfo().parseJson(jContent.optJSONObject("user")) else messageItem.message.peerInfo()

        updateViews(
            rightMemberInfo!!,
            ivRightCheckInShareLogo,
            ivRightCheckInShareWave,
            ivRightCheckInShareAvatar,
            tvRightCheckInShareName,
            tvRightCheckInShareTimes,
            tvRightCheckInShareDuration,
            rlRightCheckInShareContainer
        )
    }
}
