/*
 * Checks with the server whether a lesson needs feedback and, if so, shows a dialog that plays
 * sounds, collects a 1 to 5 star rating and free text, and posts them back. The JSONObject
 * overload reads the feedback status, picks a title, description, sound and delay from the
 * correct-answer count, and passes them to the eight-argument overload. That overload builds the
 * dialog on the current activity. Its view holder callbacks share two captured locals, level and
 * content: the star images and the text field write them, and the confirm click reads them. A
 * confirmed submit dismisses the dialog and calls uploadFeedBack.
 */
package cn.obvalia.junior.afterclass.dialog

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.obvalia.junior.afterclass.R
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.utils.PlaySoundUtil
import java.util.Random
import org.json.JSONObject

/**
 * A singleton with no fields, so every call builds its own request, handler and dialog, and
 * nothing carries over from one call to the next.
 */
object ViceCourseFeedBackDialog {

    // 查询反馈状态，满足条件时显示对话框
    fun show(param: JSONObject) {
        // The dialog is reached only from the success branch of this request's listener, so a
        // failed request or an unmet condition shows nothing.
        HttpTaskBuilder("/kidapi/ugc/curriculm/record/lesson/have/feedback")
            .setParams(param)
            .setListener { task ->
                if (task.result.success) {// 请求成功
                    // committed, elapse and correctcount are all read from the nested ent.data
                    // object of the response, and a missing key reads as false or 0.
                    val committed =
                            task.result.data.optJSONObject("ent").optJSONObject("data")
                                .optBoolean("committed")
                    val elapse = task.result.data.optJSONObject("ent").optJSONObject("data")
                        .optInt("elapse")
                    val correctCount = task.result.data.optJSONObject("ent").optJSONObject("data")
                        .optInt("correctcount")
                    // This is the percentage of correct answers out of the caller's questionCount,
                    // truncated toward zero. For example, 7 correct out of 9 gives 77.77 and
                    // becomes 77.
                    val percent = (correctCount.toFloat() / param.optInt("questionCount") * 100).toInt()
                    // 用时达到360且没有提交过反馈
                    if (elapse >= 360 && !committed) {
                        val title: String
                        val description: String
                        val musicId: Int
                        val msgPlaySound: Long

                        when {
                            // The branches are checked from the top down, so each tier is the
                            // lowest count that still qualifies. For example, 6 correct fails the
                            // >= 8 test, matches >= 5, and gets "Great ！" with raw j and a 4000
                            // delay.
                            correctCount >= 8 -> {
                                description = "共答对了" + correctCount + "道题，正确率达到" + percent + "%"
                                title = "well done ！"
                                musicId = R.raw.k
                                msgPlaySound = 4000
                            }
                            correctCount >= 5 -> {
                                description = "共答对了" + correctCount + "道题，正确率达到" + percent + "%"
                                title = "Great ！"
                                musicId = R.raw.j
                                msgPlaySound = 4000
                            }
                            correctCount > 0 -> {
                                description = "共答对了" + correctCount + "道题，正确率达到" + percent + "%"
                                title = "good！"
                                musicId = R.raw.i
                                msgPlaySound = 4000
                            }
                            else -> {
                                // Zero correct answers, or a missing count that reads as 0, gets
                                // the encouragement text without any percentage and a longer 6000
                                // delay before the follow-up sound.
                                title = "下次加油"
                                description = "下次加油！努力学习的小朋友最可爱~"
                                musicId = R.raw.h
                                msgPlaySound = 6000
                            }
                        }

                        // The ids are read with optLong, so any key missing from param is passed
                        // on as 0.
                        show(
                            param.optLong("uid"),
                            param.optLong("lessonId"),
                            param.optLong("stamp"),
                            param.optLong("secid"),
                            title,
                            description,
                            musicId,
                            msgPlaySound
                        )
                    }
                }
            }.execute()
    }

    // 弹出对话框
    @SuppressLint("InflateParams")
    fun show(
        uid: Long,
        lessonId: Long,
        stamp: Long,
        secid: Long,
        title: String?,
        description: String?, mp3Resource: Int, delaySeconds: Long
    ) {
        // Without a current activity there is nowhere to attach the dialog, so no sound plays and
        // no dialog appears.
        val activity = BaseApp.currentActivity ?: return
        // 当前反馈的分数
        var level = 0
        // 当前反馈的内容
        var content = ""
        // This value is drawn once per dialog. The same value picks both the delayed sound in the
        // handler and the prompt text for view b2, so each prompt is always paired with the same
        // sound.
        val nextInt = Random().nextInt(3) // 0-2随机数

        // 立刻播放一段音效
        PlaySoundUtil.play(activity, mp3Resource)

        // handler 处理器
        val handler = @SuppressLint("HandlerLeak")
        // The handler runs on the main looper. Its message is posted with delaySeconds as a
        // millisecond delay, so the 4000 and 6000 from the other overload mean 4 and 6 seconds
        // after the first sound is started.
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // msg.what carries nextInt, so only 0, 1 or 2 arrive here, and the else branch
                // does nothing.
                when (msg.what) {
                    0 -> {
                        PlaySoundUtil.play(activity, R.raw.l)
                    }
                    1 -> {
                        PlaySoundUtil.play(activity, R.raw.m)
                    }
                    2 -> {
                        PlaySoundUtil.play(activity, R.raw.n)
                    }
                    else -> {
                    }
                }
            }
        }

        // 延迟后随机播放一段提示音
        handler.sendEmptyMessageDelayed(nextInt, delaySeconds)

        // 创建对话框
        object : RendaVelDialog(activity, R.layout.K) {}
            .addViewHolder(object :
                RendaVelDialog.Companion.ViewHolder<TextView>(R.id.b2) {
                override fun onGetView(dialog: RendaVelDialog?, tvFeedBackTips: TextView) {
                    // This mirrors the handler's branches. Because nextInt is always 0 to 2,
                    // exactly one text is set.
                    if (nextInt == 0) {
                        tvFeedBackTips.text = "喜欢这种答题上课的方式吗？"
                    } else if (nextInt == 1) {
                        tvFeedBackTips.text = "喜欢在这个时间点上课吗？"
                    } else if (nextInt == 2) {
                        tvFeedBackTips.text = "老师讲的内容听得懂吗？"
                    }
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.g0) {
                override fun onGetView(dialog: RendaVelDialog?, view: View) {
                    // Closing through this view dismisses the dialog without uploading, so the
                    // chosen rating and any typed text are discarded.
                    view.setOnClickListener {
                        dialog?.dismiss(true)
                    }
                }
            })
            .addViewHolder(object :
                    RendaVelDialog.Companion.ViewHolder<TextView>(R.id.S1) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    view.text = title
                }
            })
            .addViewHolder(object :
                    RendaVelDialog.Companion.ViewHolder<TextView>(R.id.T1) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    view.text = description
                }
            })
            .addViewHolder(object :
                RendaVelDialog.Companion.ViewHolder<TextView>(R.id.g) {
                // This holder also wires up the five star images, which are found in the dialog by
                // id. A star missing from the layout gets no listener and is skipped in the other
                // stars' image updates.
                override fun onGetView(dialog: RendaVelDialog?, btnConfirm: TextView) {
                    btnConfirm.text = "收获5星币"
                    btnConfirm.setOnClickListener {
                        // Submitting needs both a star rating and non-empty text. Otherwise the
                        // click is ignored and the dialog stays open.
                        if (level == 0 || TextUtils.isEmpty(content)) {
                            return@setOnClickListener
                        }
                        dialog?.dismiss(true)
                        // The uploaded text is read from the EditText u at click time, the same
                        // field whose edits keep content up to date. The dialog is dismissed
                        // before the request is sent.
                        uploadFeedBack(uid, lessonId, stamp, secid, dialog?.findViewById<EditText>(R.id.u)?.text.toString(), level)
                    }

                    val ivRate1 = dialog?.findViewById<ImageView>(R.id.m0)
                    val ivRate2 = dialog?.findViewById<ImageView>(R.id.o0)
                    val ivRate3 = dialog?.findViewById<ImageView>(R.id.q0)
                    val ivRate4 = dialog?.findViewById<ImageView>(R.id.s0)
                    val ivRate5 = dialog?.findViewById<ImageView>(R.id.t0)
                    if (ivRate1 != null) {
                        ivRate1.setOnClickListener{
                            // Tapping star n sets level to n, draws stars 1 to n with drawable S
                            // and the rest with T, and sets the confirm background to x. For
                            // example, the third star gives level 3 with stars 1 to 3 as S and
                            // stars 4 and 5 as T. Tapping a lower star later lowers the level.
                            level = 1
                            btnConfirm.setBackground(activity.getDrawable(R.drawable.x))
                            ivRate1.setImageResource(R.drawable.S)
                            ivRate2?.setImageResource(R.drawable.T)
                            ivRate3?.setImageResource(R.drawable.T)
                            ivRate4?.setImageResource(R.drawable.T)
                            ivRate5?.setImageResource(R.drawable.T)
                        }
                    }
                    if (ivRate2 != null) {
                        ivRate2.setOnClickListener{
                            level = 2
                            btnConfirm.setBackground(activity.getDrawable(R.drawable.x))
                            ivRate1?.setImageResource(R.drawable.S)
                            ivRate2.setImageResource(R.drawable.S)
                            ivRate3?.setImageResource(R.drawable.T)
                            ivRate4?.setImageResource(R.drawable.T)
                            ivRate5?.setImageResource(R.drawable.T)
                        }
                    }
                    if (ivRate3 != null) {
                        ivRate3.setOnClickListener{
                            level = 3
                            btnConfirm.setBackground(activity.getDrawable(R.drawable.x))
                            ivRate1?.setImageResource(R.drawable.S)
                            ivRate2?.setImageResource(R.drawable.S)
                            ivRate3.setImageResource(R.drawable.S)
                            ivRate4?.setImageResource(R.drawable.T)
                            ivRate5?.setImageResource(R.drawable.T)
                        }
                    }
                    if (ivRate4 != null) {
                        ivRate4.setOnClickListener{
                            level = 4
                            btnConfirm.setBackground(activity.getDrawable(R.drawable.x))
                            ivRate1?.setImageResource(R.drawable.S)
                            ivRate2?.setImageResource(R.drawable.S)
                            ivRate3?.setImageResource(R.drawable.S)
                            ivRate4.setImageResource(R.drawable.S)
                            ivRate5?.setImageResource(R.drawable.T)
                        }
                    }
                    if (ivRate5 != null) {
                        ivRate5.setOnClickListener{
                            level = 5
                            btnConfirm.setBackground(activity.getDrawable(R.drawable.x))
                            ivRate1?.setImageResource(R.drawable.S)
                            ivRate2?.setImageResource(R.drawable.S)
                            ivRate3?.setImageResource(R.drawable.S)
                            ivRate4?.setImageResource(R.drawable.S)
                            ivRate5.setImageResource(R.drawable.S)
                        }
                    }
                }
            })
            .addViewHolder(object :
                RendaVelDialog.Companion.ViewHolder<EditText>(R.id.u) {
                override fun onGetView(dialog: RendaVelDialog?, editText: EditText) {
                    editText.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }

                        override fun afterTextChanged(s: Editable?) {
                            // content holds the whole current text after every edit, so clearing
                            // the field makes it empty again and blocks submission.
                            content = s.toString()
                            // Each text edit refreshes the confirm background: drawable z while no
                            // star is chosen, x once one is. Star taps set x directly.
                            if (level == 0) {
                                dialog?.findViewById<TextView>(R.id.g)?.setBackground(activity.getDrawable(R.drawable.z))
                            } else {
                                dialog?.findViewById<TextView>(R.id.g)?.setBackground(activity.getDrawable(R.drawable.x))
                            }
                        }
                    })
                }
            })
            .setCancelableOutSide(false)
            .show()
    }

    /**
     * No listener is set on this request, so nothing handles its success or failure. The dialog
     * has already been dismissed by the time it is sent.
     */
    private fun uploadFeedBack(uid: Long, lessonId: Long, stamp: Long, secid: Long, content: String, level: Int) {
        HttpTaskBuilder("/kidapi/ugc/curriculm/record/lesson/feedback/create")
            .addParam("uid", uid)
            .addParam("lessonid", lessonId)
            .addParam("stamp", stamp)
            .addParam("secid", secid)
            .addParam("content", content)
            .addParam("level", level)
            .execute()
    }

}
