/*
 * Collects a written reason about an abnormal order record and submits it, either as an appeal
 * with attached photos or as a plain reason. open() packs the appeal flag, the record and a
 * deposit amount into the intent, and initData reads them back. initViews then switches labels,
 * the photo grid and a fee prompt to match those values. On confirm the text is length-checked, an
 * optional fee dialog is shown, and any picked photos are uploaded before submitReport sends
 * everything. Picked photos arrive as event messages and are accepted only while the shared resume
 * timestamp still equals this activity's own.
 */
package cn.obvalia.talk.module.order.abnormal

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import base.app.talk.R
import base.app.talk.stats.event.EventTracker
import base.util.ResourceUtils
import base.util.time.TimeUtil
import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.AlertDialogUtil
import cn.cydevex.ui.widget.LoadingDialogUtil
import cn.obvalia.picture.adapter.PhotoPickerAdapter
import cn.obvalia.picture.util.PictureHelper
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.base.BaseActivity
import cn.obvalia.talk.module.order.api.AbnormalSubmitter
import cn.obvalia.talk.module.order.model.abnormal.Abnormal
import cn.obvalia.talk.module.order.model.abnormal.AbnormalEventType
import com.obvalia.utils.AndroidVersion
import com.obvalia.utils.EventMessage
import com.obvalia.utils.TimeFormatter
import com.obvalia.utils.toast.ToastUtil
import org.json.JSONArray
import platform.talk.kit.common.context.ActivityContext
import platform.talk.kit.common.picture.event.PictureEventType

class AbnormalReasonActivity : BaseActivity() {

    /**
     * Chooses appeal mode (photo grid, appeal texts and tracking labels) over plain reason mode;
     * read from the "isappeal" extra and false when it is absent.
     */
    private var isAppeal = false

    /**
     * Assigned in initData only after the null check, so initViews and the submit path depend on
     * initData having returned true first.
     */
    private lateinit var abnormal: Abnormal
    private var avatarView: ImageView? = null
    private var nameView : TextView? = null
    private var timeView: TextView? = null
    private var promptView: TextView? = null
    private var questionView: TextView? = null
    private var reasonEdit: EditText? = null
    private var photosGrid: GridView? = null
    private var confirmButton: Button? = null

    /**
     * Only created in appeal mode; in plain mode it stays null, the count checks fall back to 0
     * and submission goes out without images.
     */
    private var photoAdapter: PhotoPickerAdapter? = null
    /**
     * Time of this activity's latest onResume, compared with the value held by ActivityContext
     * before picked photos are taken.
     */
    private var resumeTime: Long = 0

    /**
     * From the "deposit" extra, defaulting to 0; zero hides the fee prompt and skips the fee
     * confirmation dialog.
     */
    private var deposit: Long = 0


    override val layoutResId: Int
        get() = R.layout.activity_abnormal_reason

    override fun getViews() {
        promptView = findViewById<View>(R.id.tvPrompt) as TextView?
        avatarView = findViewById<View>(R.id.imvAvatar) as ImageView?
        nameView = findViewById<View>(R.id.tvName) as TextView?
        timeView = findViewById<View>(R.id.tvTime) as TextView?
        reasonEdit = findViewById<View>(R.id.etReason) as EditText?
        questionView = findViewById<View>(R.id.tvQuestion) as TextView?
        confirmButton = findViewById<View>(R.id.bnConfirm) as Button?
        photosGrid = findViewById<View>(R.id.gvPhotos) as GridView?
    }

    override fun initData(): Boolean {
        // A missing record returns false before any field is set, so abnormal is left
        // uninitialised.
        if (intent.getSerializableExtra("abnormal") == null) {
            return false
        }

        isAppeal = intent.getBooleanExtra("isappeal", false)
        abnormal = intent.getSerializableExtra("abnormal") as Abnormal
        deposit = intent.getLongExtra("deposit", 0)

        if (isAppeal) {
            EventTracker.track(this, "Error_Record", "申诉点击")
        } else {
            EventTracker.track(this, "Error_Record", "填理由点击")
        }
        return true
    }

    override fun initViews() {
        if (isAppeal) {
            mNavBar?.setLeftText(getString(R.string.order_abnormal_reason_appeal))
            reasonEdit?.hint = getString(R.string.order_abnormal_reason_appeal_hint)
            photosGrid?.visibility = View.VISIBLE
            photosGrid?.numColumns = 4
            photosGrid?.horizontalSpacing = ResourceUtils.getDimension(this, R.dimen.space_2).toInt()
            photosGrid?.verticalSpacing = ResourceUtils.getDimension(this, R.dimen.space_2).toInt()
            photoAdapter = PhotoPickerAdapter(this, null, 9)
            photosGrid?.adapter = photoAdapter
        } else {
            mNavBar?.setLeftText(getString(R.string.order_abnormal_reason_input))
            reasonEdit?.hint = getString(R.string.order_abnormal_reason_non_appeal_hint)
            photosGrid?.visibility = View.GONE
        }

        AppInstances.getPictureLoader().loadImage(abnormal.member()?.avatarUrl(), avatarView, R.drawable.default_avatar)
        nameView?.text = abnormal.member()?.nickname()

        // time() is multiplied by 1000 before formatting, so it is treated as seconds and turned
        // into milliseconds.
        timeView?.text = TimeUtil.formatTime(abnormal.time() * 1000)
        questionView?.text = abnormal.questionTitle() + " : " + abnormal.questionContent()

        // The fee text joins the currency unit string with the deposit formatted by
        // TimeFormatter.formatPrice.
        if (deposit == 0L) {
            promptView?.visibility = View.GONE
        } else {
            promptView?.visibility = View.VISIBLE
            promptView?.text = getString(
                    R.string.order_abnormal_reason_fee_tip,
                    this.getString(R.string.rmb_unit) +
                            TimeFormatter.formatPrice(deposit)
            )
        }
    }

    override fun onBackPressed() {
        // A back press that closes an open dialog does nothing else.
        if (AlertDialogUtil.dismissIfShowing(this)) {
            return
        }

        // Typed text is not dropped silently: the user must confirm, and confirming calls finish()
        // directly rather than super.onBackPressed().
        if (!TextUtils.isEmpty(reasonEdit?.text)) {
            AlertDialogUtil.showDialog(getString(R.string.prompt), getString(R.string.order_abnormal_reason_confirm_tip),
                    this, object : AlertDialogUtil.OnAlertDlgClickListener {
                override fun onAlertDlgClicked(confirm: Boolean) {
                    if (confirm) {
                        finish()
                    }
                }
            })
        } else {
            super.onBackPressed()
        }
    }

    override fun onEventMainThread(event: EventMessage) {
        // The type is compared by reference, and the event is ignored unless the recorded resume
        // time is still this activity's. The payload is cast unchecked to a list of strings.
        if (event.type() === PictureEventType.kInnerPhotoSelected &&
                ActivityContext.getResumeTime() == resumeTime) {
            photoAdapter?.addPictures(PictureHelper.toPictureList(event.data() as ArrayList<String>))
        }
    }


    override fun onResume() {
        super.onResume()

        // Photo selection events are only taken while this timestamp is the current one
        this.resumeTime = System.currentTimeMillis()
        // Stays current until another caller of setResumeTime overwrites it, and only then does
        // onEventMainThread stop accepting photos.
        ActivityContext.setResumeTime(this.resumeTime)
    }

    override fun registerListeners() {
        confirmButton?.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(view: View) {
                ClickTracker.trackClick(view)

                // Fewer than 10 counted words shows a toast and stops, so 9 words are rejected and
                // 10 pass.
                if (TimeFormatter.countWords(reasonEdit?.text) < 10) {
                    ToastUtil.showMessageRes(R.string.order_abnormal_reason_word_limit)
                    return
                }

                // Without a deposit the reason is sent at once; otherwise the same steps run only
                // after the fee dialog is confirmed, and cancelling leaves the form as it is.
                if (deposit == 0L) {
                    AndroidVersion.hideSoftInput(this@AbnormalReasonActivity)
                    // With photos picked, submitReport is reached later from the upload callback
                    // with the returned array; otherwise it runs now with null images.
                    if ((photoAdapter?.count ?: 0) > 0) {
                        uploadPhotos(reasonEdit?.text.toString())
                    } else {
                        submitReport(null, reasonEdit?.text.toString())
                    }
                } else {
                    AlertDialogUtil.showMessageDialog(getString(R.string.order_abnormal_reason_fee_dlg,
                            getString(R.string.rmb_unit) +
                                    TimeFormatter.formatPrice(deposit)),
                            this@AbnormalReasonActivity, object : AlertDialogUtil.OnAlertDlgClickListener {
                        override fun onAlertDlgClicked(confirm: Boolean) {
                            if (confirm) {
                                AndroidVersion.hideSoftInput(this@AbnormalReasonActivity)
                                if ((photoAdapter?.count ?: 0) > 0) {
                                    uploadPhotos(reasonEdit?.text.toString())
                                } else {
                                    submitReport(null, reasonEdit?.text.toString())
                                }
                            }
                        }
                    })
                }
            }
        })
    }

    /**
     * The loading dialog shown here is dismissed only by submitReport's callbacks, after the
     * upload has finished.
     */
    private fun uploadPhotos(reason: String) {
        LoadingDialogUtil.show(this)
        PictureHelper.uploadPictures(this, photoAdapter?.selectedPictures(), null, object : PictureHelper.OnUploadFinishListener {
            override fun onUploadFinish(imgs: JSONArray) {
                submitReport(imgs, reason)
            }
        })
    }

    /**
     * Sends the record id, reason, appeal flag and images. Success records a tracking event,
     * dismisses loading, toasts the returned message, emits SubmitSuccess and closes the screen.
     * Failure only dismisses loading and toasts the error, so the text stays for a retry.
     */
    private fun submitReport(imgs: JSONArray?, reason: String) {
        LoadingDialogUtil.show(this)
        AbnormalSubmitter.submitReason(abnormal.abnormalId(), reason,
                this.isAppeal, imgs, object : AbnormalSubmitter.SubmitCallback() {
            override fun onSuccess(msg: String) {
                if (isAppeal) {
                    EventTracker.track(this@AbnormalReasonActivity, "Error_Record", "申诉成功")
                } else {
                    EventTracker.track(this@AbnormalReasonActivity, "Error_Record", "填理由点击成功")
                }

                LoadingDialogUtil.dismiss(this@AbnormalReasonActivity)
                ToastUtil.showMessage(msg)
                j.a.a.c.b().i(EventMessage(AbnormalEventType.SubmitSuccess))
                this@AbnormalReasonActivity.finish()
            }

            override fun onFailure(errmsg: String) {
                LoadingDialogUtil.dismiss(this@AbnormalReasonActivity)
                ToastUtil.showMessage(errmsg)
            }
        })
    }

    companion object {

        /**
         * A null record returns without starting anything; the extra keys here must match the ones
         * initData reads.
         */
        fun open(context: Context, isAppeal: Boolean, abnormal: Abnormal?, deposit: Long) {
            if (abnormal == null) {
                return
            }

            val intent = Intent(context, AbnormalReasonActivity::class.java)
            intent.putExtra("isappeal", isAppeal)
            intent.putExtra("abnormal", abnormal)
            intent.putExtra("deposit", deposit)
            context.startActivity(intent)
        }
    }
}
