/*
 * Shows a modal dialog for picking either a date or a time, set up through a fluent Builder whose
 * build call constructs the dialog. The init block registers view holders for the title label, an
 * editable title field, both pickers and the cancel and confirm buttons, then shows the dialog at
 * once. The type decides which picker is visible, and needInputTitle swaps the label for the edit
 * field. On confirm, the visible picker's time string is parsed into a Date and passed to the
 * listener with a title string, and then the dialog is dismissed.
 */
package com.obvalia.picker.dialog

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obvalia.picker.R
import com.obvalia.picker.configure.PickerOptions
import com.obvalia.picker.view.DatePickerView
import com.obvalia.picker.view.TimePickerView
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.utils.LogEx
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * The constructor is private, so Builder.build is the only way to create this dialog, and creating
 * it also shows it.
 */
class DateTimeDialog private constructor(
    activity: Activity, title: String,
    @DateTimeType type: Int, options: PickerOptions, listener: DateTimeListener?,
    needInputTitle: Boolean, titleHint: String?
) : RendaVelDialog(activity, R.layout.a) {

    /**
     * Until a setter overrides them, the type is DIALOG_DATE, the title is empty, there is no
     * listener and the options come from a default PickerOptions.Builder.
     */
    class Builder(private var activity: Activity) {
        private var title: String = ""

        private var dialogType: Int = DateTimeType.DIALOG_DATE
        private var listener: DateTimeListener? = null
        private var needInputTitle = false
        private var titleHint: String? = null
        private var options: PickerOptions = PickerOptions.Builder().build()

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setTitleHint(titleHint: String): Builder {
            this.titleHint = titleHint
            return this
        }

        fun setDateTimeListener(listener: DateTimeListener): Builder {
            this.listener = listener
            return this
        }


        fun setDialogType(@DateTimeType dialogType: Int): Builder {
            this.dialogType = dialogType
            return this
        }

        fun setNeedInputTitle(needInputTitle: Boolean): Builder {
            this.needInputTitle = needInputTitle
            return this
        }

        fun setPickerOptions(options: PickerOptions): Builder {

            this.options = options
            return this
        }

        /**
         * Returns Unit, so the caller never holds the dialog; each call creates and shows a new
         * one.
         */
        fun build() {
            DateTimeDialog(
                activity, title, dialogType, options, listener, needInputTitle,
                titleHint
            )
        }
    }

    /**
     * Parses with the pattern "yyyy-MM-dd HH:mm". If parsing fails for any reason, it logs the
     * message and returns the current time, so the listener never gets null.
     */
    fun dateFormat(source: String): Date {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        try {
            return format.parse(source)
        } catch (e: Exception) {
            LogEx.info(e.message)
        }
        return Date()
    }

    init {
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.l) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // INVISIBLE rather than GONE keeps the label's layout space while the edit field
                // is shown; an empty title falls back to a string resource.
                view.visibility = if (needInputTitle) View.INVISIBLE else View.VISIBLE
                view.text =
                    if (TextUtils.isEmpty(title)) activity.getString(R.string.e) else title
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<EditText>(R.id.e) {
            override fun onGetView(dialog: RendaVelDialog?, view: EditText) {
                // The edit field starts with the builder's title as its text, and the hint stays
                // null unless setTitleHint was called.
                view.visibility = if (needInputTitle) View.VISIBLE else View.GONE
                view.setText(title)
                view.hint = titleHint
            }

        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TimePickerView>(
            R.id.i) {
            override fun onGetView(dialog: RendaVelDialog?, view: TimePickerView) {
                // Only DIALOG_TIME shows this picker and only DIALOG_DATE shows the date picker,
                // so any other value hides both.
                view.visibility =
                    if (type == DateTimeType.DIALOG_TIME) View.VISIBLE else View.GONE
                view.setPickerOptions(options)
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<DatePickerView>(R.id.b) {
            override fun onGetView(dialog: RendaVelDialog?, view: DatePickerView) {
                view.visibility =
                    if (type == DateTimeType.DIALOG_DATE) View.VISIBLE else View.GONE
                view.setPickerOptions(options)
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.j) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = activity.getString(R.string.c)
                view.setOnClickListener {
                    // Cancel closes the dialog without calling the listener.
                    dialog?.dismiss(true)
                }
            }

        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.k) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = activity.getString(R.string.d)

                // The edit field is looked up once when the button is bound, and its current text
                // is read on each click.
                val text = findViewById<EditText>(R.id.e)
                view.setOnClickListener {
                    // Every type other than DIALOG_DATE takes the else branch and reads the time
                    // picker.
                    if (type == DateTimeType.DIALOG_DATE) {
                        // The !! throws if the picker or its helper is missing or if getTime
                        // returns null.
                        val dateWheelHelper = findViewById<DatePickerView>(R.id.b)
                            ?.dateWheelHelper?.getTime()!!
                        listener?.onDateTimeSet(
                            dateFormat(dateWheelHelper), if (needInputTitle) {
                                text?.text
                            } else {
                                dateWheelHelper
                            }.toString()
                        )
                        Log.v("DateTimeDialog1", "选择时间：$dateWheelHelper")
                    } else {
                        val time = findViewById<TimePickerView>(R.id.i)?.dateWheelHelper?.getTime()!!
                        listener?.onDateTimeSet(
                            dateFormat(time), if (needInputTitle) {
                                text?.text
                            } else {
                                time
                            }.toString()
                        )
                        Log.v("DateTimeDialog2", "选择时间：$time")
                    }
                    // Dismissal comes after the listener call, so the callback runs while the
                    // dialog is still open.
                    dialog?.dismiss(true)
                }
            }
        })


        // Back press and a touch outside both cancel the dialog. show runs last, after every view
        // holder has been registered.
        setCancelAble(true)
        setCancelableOutSide(true)
        show()
    }
    /**
     * The annotation has SOURCE retention, so it only marks which ints are meant to be passed; any
     * Int still compiles.
     */
    @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
    @Retention(AnnotationRetention.SOURCE)
    annotation class DateTimeType {
        companion object {
            const val DIALOG_DATE = 1
            const val DIALOG_TIME = 2
        }
    }

    /**
     * 时间选择监听器
     */
    interface DateTimeListener {
        /**
         * @param date 时间
         * @param title 标题内容
         */
        fun onDateTimeSet(date: Date, title: String?)
    }
}
