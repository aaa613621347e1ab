/*
 * Shows a set of advice words and sentences as tappable chips, each offered twice, once in a good
 * section and once in a bad section, and reports the current picks to a listener.
 * setWordsAndSentences builds the four chip groups from the two input lists and keeps a
 * text-to-chip map for each group. The click listeners toggle the tapped text in one of four pick
 * lists, then recolor both the tapped chip and its twin in the opposite section. A text picked on
 * one side greys its twin, and taps on the twin do nothing until the pick is undone. After every
 * applied change, dispatchSelectionChanged joins the four lists into strings for the listener, and
 * when hasChangedByTeacherInput is set, each toggle first waits for a confirm dialog.
 */
package cn.obvalia.talk.module.order.widgets

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker
import cn.cydevex.ui.widget.FlowLayout

import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.talk.baseui.dialog.ConfirmDialog
import com.obvalia.talk.baseui.utils.span.SpanStyler

import base.util.ResourceUtils
import talk.res.R

/**
 * 优化点评语
 */
class AdviceWordsAndSentences @JvmOverloads constructor(context: Context,
        attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These are bound in onFinishInflate, so they can only be used after this view has been
     * inflated from XML. If the widget is built in code, they stay unset, and setWordsAndSentences
     * would throw on first access.
     */
    private lateinit var textGoodTitle: TextView
    private lateinit var textBadTitle: TextView
    private lateinit var textGoodWordTitle: TextView
    private lateinit var flowGoodWords: FlowLayout
    private lateinit var textGoodSentenceTitle: TextView
    private lateinit var flowGoodSentences: FlowLayout
    private lateinit var textBadWordTitle: TextView
    private lateinit var flowBadWords: FlowLayout
    private lateinit var textBadSentenceTitle: TextView
    private lateinit var flowBadSentences: FlowLayout

    /**
     * Held only through onSelectionChange. While it is null, dispatchSelectionChanged does
     * nothing, but picks are still stored and show up in the next dispatch after a listener is
     * set.
     */
    private var selectionListener: OnSelectionChangeListener? = null
    /**
     * Set from outside. While it is true, every chip tap asks for confirmation and applies the
     * toggle only from the dialog callback. Nothing in this class resets it.
     */
    var hasChangedByTeacherInput = false

    /**
     * Each argument is one pick list joined with ", " in the order the texts were picked, or an
     * empty string when that list is empty.
     */
    interface OnSelectionChangeListener {
        fun onSelectionChanged(goodWords: String,
                               goodSentences: String, badWords: String, badSentences: String)
    }

    /**
     * Assigning here replaces the listener without firing it, so the first callback comes on the
     * next applied toggle.
     */
    var onSelectionChange: OnSelectionChangeListener?
        get() {
            return selectionListener
        }
        set(value) {
            selectionListener = value
        }

    /**
     * This runs before the maps and lists declared below are initialized, because Kotlin runs
     * property initializers and init blocks in declaration order, so initLayout must not touch
     * them.
     */
    init {
        initLayout(context)
    }

    /**
     * Each group pairs a text-to-chip map, filled by setWordsAndSentences and used to find a
     * chip's twin, with a list of picked texts in pick order. Keys are the texts themselves, so a
     * text repeated in one input list maps to its last chip and shares one pick state.
     */
    private val goodWordViews = HashMap<String, TextView>()
    private val goodWords = arrayListOf<String>()

    private val goodSentenceViews = HashMap<String, TextView>()
    private val goodSentences = arrayListOf<String>()

    private val badWordViews = HashMap<String, TextView>()
    private val badWords = arrayListOf<String>()

    private val badSentenceViews = HashMap<String, TextView>()
    private val badSentences = arrayListOf<String>()

    /**
     * Builds one chip with 10-unit horizontal and 5-unit vertical padding and right and bottom
     * margins of the 10-unit size to space chips in the flow. It also sets the neutral look that
     * setViewAvailable later restores.
     */
    private fun createWordView(word: String): TextView {
        val tv = TextView(context)
        var padding = ResourceUtils.pixelsFromDimensionsRes(context, R.dimen.height_10).toInt()
        var paddingTB = ResourceUtils.pixelsFromDimensionsRes(context, R.dimen.height_5).toInt()
        tv.setPadding(padding, paddingTB, padding, paddingTB)
        padding = ResourceUtils.pixelsFromDimensionsRes(context, R.dimen.height_10).toInt()

        tv.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).also {
            it.setMargins(0, 0, padding, padding)
        }

        // The text size goes straight onto the paint in pixels, resolved against the application
        // rather than the view's context.
        val paint = tv.paint
        paint.textSize = ResourceUtils.pixelsFromDimensionsRes(BaseApp.getApplication(), R.dimen.text_size_13)
        tv.setTextColor(ResourceUtils.resourceColorId(context, R.color.text_color_50))
        tv.setBackgroundResource(R.drawable.bg_corner_white_dc_5)
        tv.gravity = Gravity.CENTER
        tv.text = word
        // The tag carries the text. Click listeners use it to look up both chips and to test
        // membership in the pick lists, so it must stay equal to the text.
        tv.tag = word
        return tv
    }

    /**
     * Inflates into this FrameLayout itself; the inner views are looked up afterwards in
     * onFinishInflate.
     */
    private fun initLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_advice_word_sentences, this)
    }

    /**
     * Rebuilds all four strings from the full lists on every call rather than tracking what
     * changed.
     */
    private fun dispatchSelectionChanged() {
        val listener = selectionListener ?: return

        var goodWordAdvice = ""
        if (goodWords.isNotEmpty()) {
            // reduce throws on an empty list, hence the guard. For picks ["a", "b", "c"] it gives
            // "a, b, c", and a single pick is returned unchanged.
            goodWordAdvice = goodWords.reduce { joined, word -> "$joined, $word" }
        }

        var goodSentenceAdvice = ""
        if (goodSentences.isNotEmpty()) {
            goodSentenceAdvice = goodSentences.reduce { joined, sentence -> "$joined, $sentence" }
        }

        var badWordAdvice = ""
        if (badWords.isNotEmpty()) {
            badWordAdvice = badWords.reduce { joined, word -> "$joined, $word" }
        }

        var badSentenceAdvice = ""
        if (badSentences.isNotEmpty()) {
            badSentenceAdvice = badSentences.reduce { joined, sentence -> "$joined, $sentence" }
        }

        // The argument order matches the interface: good words, good sentences, bad words, bad
        // sentences.
        listener.onSelectionChanged(goodWordAdvice, goodSentenceAdvice, badWordAdvice, badSentenceAdvice)
    }

    /**
     * This is the picked look: white text on the given drawable. Good picks use the default
     * drawable and bad picks pass a separate one. A null view, from a missing map entry, is
     * skipped.
     */
    private fun highlightView(view: TextView?, @DrawableRes resId: Int = R.drawable.bg_corner_339dff_5) {
        view?.setTextColor(ResourceUtils.resourceColorId(context, R.color.white))
        view?.setBackgroundResource(resId)
    }

    /**
     * Restores the neutral look from createWordView, for chips that can be picked.
     */
    private fun setViewAvailable(textView: TextView?) {
        textView?.setTextColor(ResourceUtils.resourceColorId(context, R.color.text_color_50))
        textView?.setBackgroundResource(R.drawable.bg_corner_white_dc_5)
    }

    /**
     * The greyed look for the twin of a picked chip. The twin's own listener refuses taps while
     * the other side holds the text.
     */
    private fun setViewUnavailable(textView: TextView?) {
        textView?.setTextColor(ResourceUtils.resourceColorId(context, R.color.text_color_b2))
        textView?.setBackgroundResource(R.drawable.bg_corner_f0_5)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        textGoodTitle = findViewById(R.id.text_good_title)
        textBadTitle = findViewById(R.id.text_bad_title)
        textGoodWordTitle = findViewById(R.id.text_good_word_title)
        flowGoodWords = findViewById(R.id.flow_good_words)
        textGoodSentenceTitle = findViewById(R.id.text_good_sentence_title)
        flowGoodSentences = findViewById(R.id.flow_good_sentences)
        textBadWordTitle = findViewById(R.id.text_bad_word_title)
        flowBadWords = findViewById(R.id.flow_bad_words)
        textBadSentenceTitle = findViewById(R.id.text_bad_sentence_title)
        flowBadSentences = findViewById(R.id.flow_bad_sentences)

        // Joins the two strings into one title and styles only the appended part. For example,
        // "AB" + "C" gives "ABC", styled from offset 2 for 1 character. indexOf returns the first
        // match, so the styled range shifts if the suffix also occurs inside the first string.
        var tip = context.getString(R.string.teacher_advice_word_tip2)
        var tipAll = context.getString(R.string.teacher_advice_word_tip) + tip
        textGoodTitle.text = SpanStyler.createColorSizeSpan(tipAll.indexOf(tip), tip.length,
                tipAll, ResourceUtils.resourceColorId(context, R.color.text_color_92),
                ResourceUtils.pixelsFromDimensionsRes(context, R.dimen.text_size_13).toInt())

        tip = context.getString(R.string.teacher_advice_sentence_tip2)
        tipAll = context.getString(R.string.teacher_advice_sentence_tip) + tip
        textBadTitle.text = SpanStyler.createColorSizeSpan(tipAll.indexOf(tip), tip.length,
                tipAll, ResourceUtils.resourceColorId(context, R.color.text_color_92),
                ResourceUtils.pixelsFromDimensionsRes(context, R.dimen.text_size_13).toInt())
    }

    /**
     * The same words feed both word groups and the same sentences feed both sentence groups, so
     * every entry gets a good chip and a bad chip. Each non-empty group is rebuilt: old chips and
     * map entries are dropped before new ones are added, and each chip's listener holds this
     * widget to reach the shared state.
     */
    fun setWordsAndSentences(words: ArrayList<String>, sentences: ArrayList<String>) {
        // When both lists are empty, the whole widget is hidden and the existing chips and maps
        // are left as they were.
        if (words.isEmpty() && sentences.isEmpty()) {
            this.visibility = View.GONE
            return
        }
        this.visibility = View.VISIBLE

        // An empty list hides its title and flow but does not remove the old chips, which stay
        // until a later non-empty call.
        if (words.isEmpty()) {
            textGoodWordTitle.visibility = View.GONE
            flowGoodWords.visibility = View.GONE
        } else {
            textGoodWordTitle.visibility = View.VISIBLE
            flowGoodWords.visibility = View.VISIBLE
            flowGoodWords.removeAllViews()
            // Clearing the map alongside the flow means twin lookups only reach chips that are
            // currently shown.
            goodWordViews.clear()

            for (word in words) {
                val view = createWordView(word)
                flowGoodWords.addView(view)
                // The chip is registered before its twin exists. The twin lookup happens only at
                // click time, after the bad group below has been built.
                goodWordViews[word] = view
                view.setOnClickListener(GoodWordClickListener(view, this))
            }
        }

        if (sentences.isEmpty()) {
            textGoodSentenceTitle.visibility = View.GONE
            flowGoodSentences.visibility = View.GONE
        } else {
            textGoodSentenceTitle.visibility = View.VISIBLE
            flowGoodSentences.visibility = View.VISIBLE
            flowGoodSentences.removeAllViews()
            goodSentenceViews.clear()

            for (sentence in sentences) {
                val view = createWordView(sentence)
                flowGoodSentences.addView(view)
                goodSentenceViews[sentence] = view
                view.setOnClickListener(GoodSentenceClickListener(view, this))
            }
        }


        // Uses the same words list as the good-word group above, so both word groups are always
        // shown or hidden together.
        if (words.isEmpty()) {
            textBadWordTitle.visibility = View.GONE
            flowBadWords.visibility = View.GONE
        } else {
            textBadWordTitle.visibility = View.VISIBLE
            flowBadWords.visibility = View.VISIBLE
            flowBadWords.removeAllViews()
            badWordViews.clear()

            for (word in words) {
                val view = createWordView(word)
                flowBadWords.addView(view)
                badWordViews[word] = view
                view.setOnClickListener(BadWordClickListener(view, this))
            }
        }

        if (sentences.isEmpty()) {
            textBadSentenceTitle.visibility = View.GONE
            flowBadSentences.visibility = View.GONE
        } else {
            textBadSentenceTitle.visibility = View.VISIBLE
            flowBadSentences.visibility = View.VISIBLE
            flowBadSentences.removeAllViews()
            badSentenceViews.clear()

            for (sentence in sentences) {
                val view = createWordView(sentence)
                flowBadSentences.addView(view)
                badSentenceViews[sentence] = view
                view.setOnClickListener(BadSentenceClickListener(view, this))
            }
        }
    }

    /**
     * Handles taps on good-word chips. The other three listeners follow the same steps with their
     * own lists, maps and highlight drawable.
     */
    private class GoodWordClickListener constructor(private val textView: TextView, private val sentences: AdviceWordsAndSentences)
        : View.OnClickListener {
        @AutoClick
        override fun onClick(v: View) {
            // Tracking runs before the guard, so refused taps are still recorded.
            ClickTracker.trackClick(v)
            // If the same text is already picked as a bad word, this side is blocked and the tap
            // does nothing until that pick is undone.
            if (sentences.badWords.contains(textView.tag)) {
                return
            }

            // the teacher already edited the advice, so ask before changing the selection
            if (sentences.hasChangedByTeacherInput) {
                // This cast requires the widget to sit in an Activity context; any other context
                // throws here.
                val activity = sentences.context as Activity
                val dlg = ConfirmDialog.Builder(activity)
                dlg.setMessage(activity.getString(R.string.order_teacher_rating_update_alert))
                dlg.setConfirmText(activity.getString(R.string.order_teacher_rating_update_confirm))
                dlg.setCancelText(activity.getString(R.string.order_teacher_rating_update_cancel))

                // The toggle below runs only when the dialog reports kCancel; any other result
                // leaves the picks and looks unchanged. Membership is checked when the button is
                // pressed, not when the chip was tapped.
                dlg.setListener(object : ConfirmDialog.OnButtonClickListener {
                    override fun onButtonClick(result: ConfirmDialog.ButtonType) {
                        if (result == ConfirmDialog.ButtonType.kCancel) {
                            val goodView = sentences.goodWordViews[textView.tag]
                            val badView = sentences.badWordViews[textView.tag]
                            if (sentences.goodWords.contains(textView.tag)) {
                                sentences.goodWords.remove(textView.tag)
                                sentences.setViewAvailable(goodView)
                                sentences.setViewAvailable(badView)
                            } else {
                                sentences.goodWords.add(textView.tag  as String)
                                sentences.highlightView(goodView)
                                sentences.setViewUnavailable(badView)
                            }

                            sentences.dispatchSelectionChanged()
                        }
                    }
                })

                dlg.show()
                return
            }

            // Both chips for this text are fetched so the pair stays consistent: picking
            // highlights this chip and greys its twin, and unpicking restores both.
            val goodView = sentences.goodWordViews[textView.tag]
            val badView = sentences.badWordViews[textView.tag]
            // For example, tapping "a" when goodWords is [] gives ["a"]. Tapping it again removes
            // it, and the listener then gets an empty string for good words.
            if (sentences.goodWords.contains(textView.tag)) {
                sentences.goodWords.remove(textView.tag)
                sentences.setViewAvailable(goodView)
                sentences.setViewAvailable(badView)
            } else {
                sentences.goodWords.add(textView.tag  as String)
                sentences.highlightView(goodView)
                sentences.setViewUnavailable(badView)
            }

            sentences.dispatchSelectionChanged()
        }
    }

    /**
     * Same flow as the good-word listener, over the sentence lists and maps.
     */
    private class GoodSentenceClickListener constructor(private val textView: TextView, private val sentences: AdviceWordsAndSentences)
        : View.OnClickListener {
        @AutoClick
        override fun onClick(v: View) {
            ClickTracker.trackClick(v)
            // A sentence already picked as bad blocks this tap.
            if (sentences.badSentences.contains(textView.tag)) {
                return
            }

            if (sentences.hasChangedByTeacherInput) {
                val activity = sentences.context as Activity
                val dlg = ConfirmDialog.Builder(activity)
                dlg.setMessage(activity.getString(R.string.order_teacher_rating_update_alert))
                dlg.setConfirmText(activity.getString(R.string.order_teacher_rating_update_confirm))
                dlg.setCancelText(activity.getString(R.string.order_teacher_rating_update_cancel))

                dlg.setListener(object : ConfirmDialog.OnButtonClickListener {
                    override fun onButtonClick(result: ConfirmDialog.ButtonType) {
                        if (result == ConfirmDialog.ButtonType.kCancel) {
                            val goodView = sentences.goodSentenceViews[textView.tag]
                            val badView = sentences.badSentenceViews[textView.tag]
                            if (sentences.goodSentences.contains(textView.tag)) {
                                sentences.goodSentences.remove(textView.tag)
                                sentences.setViewAvailable(goodView)
                                sentences.setViewAvailable(badView)
                            } else {
                                sentences.goodSentences.add(textView.tag  as String)
                                sentences.highlightView(goodView)
                                sentences.setViewUnavailable(badView)
                            }

                            sentences.dispatchSelectionChanged()
                        }
                    }
                })

                dlg.show()
                return
            }

            val goodView = sentences.goodSentenceViews[textView.tag]
            val badView = sentences.badSentenceViews[textView.tag]
            if (sentences.goodSentences.contains(textView.tag)) {
                sentences.goodSentences.remove(textView.tag)
                sentences.setViewAvailable(goodView)
                sentences.setViewAvailable(badView)
            } else {
                sentences.goodSentences.add(textView.tag  as String)
                sentences.highlightView(goodView)
                sentences.setViewUnavailable(badView)
            }

            sentences.dispatchSelectionChanged()
        }
    }

    /**
     * Mirror of the good-word listener: it toggles badWords, refuses taps while goodWords holds
     * the text, and highlights with the bad drawable.
     */
    private class BadWordClickListener constructor(private val textView: TextView, private val sentences: AdviceWordsAndSentences)
        : View.OnClickListener {
        @AutoClick
        override fun onClick(v: View) {
            ClickTracker.trackClick(v)
            if (sentences.goodWords.contains(textView.tag)) {
                return
            }

            if (sentences.hasChangedByTeacherInput) {
                val activity = sentences.context as Activity
                val dlg = ConfirmDialog.Builder(activity)
                dlg.setMessage(activity.getString(R.string.order_teacher_rating_update_alert))
                dlg.setConfirmText(activity.getString(R.string.order_teacher_rating_update_confirm))
                dlg.setCancelText(activity.getString(R.string.order_teacher_rating_update_cancel))

                dlg.setListener(object : ConfirmDialog.OnButtonClickListener {
                    override fun onButtonClick(result: ConfirmDialog.ButtonType) {
                        if (result == ConfirmDialog.ButtonType.kCancel) {
                            val goodView = sentences.goodWordViews[textView.tag]
                            val badView = sentences.badWordViews[textView.tag]
                            if (sentences.badWords.contains(textView.tag)) {
                                sentences.badWords.remove(textView.tag)
                                sentences.setViewAvailable(goodView)
                                sentences.setViewAvailable(badView)
                            } else {
                                sentences.badWords.add(textView.tag  as String)
                                // The bad pick passes its own drawable so it looks different from
                                // a good pick, and the good twin is greyed.
                                sentences.highlightView(badView, R.drawable.bg_corner_yellow_5)
                                sentences.setViewUnavailable(goodView)
                            }

                            sentences.dispatchSelectionChanged()
                        }
                    }
                })

                dlg.show()
                return
            }

            val goodView = sentences.goodWordViews[textView.tag]
            val badView = sentences.badWordViews[textView.tag]
            if (sentences.badWords.contains(textView.tag)) {
                sentences.badWords.remove(textView.tag)
                sentences.setViewAvailable(goodView)
                sentences.setViewAvailable(badView)
            } else {
                sentences.badWords.add(textView.tag  as String)
                sentences.highlightView(badView, R.drawable.bg_corner_yellow_5)
                sentences.setViewUnavailable(goodView)
            }

            sentences.dispatchSelectionChanged()
        }
    }

    /**
     * Mirror of the good-sentence listener over badSentences, blocked while the same sentence is
     * picked as good.
     */
    private class BadSentenceClickListener constructor(private val textView: TextView, private val sentences: AdviceWordsAndSentences)
        : View.OnClickListener {
        @AutoClick
        override fun onClick(v: View) {
            ClickTracker.trackClick(v)
            if (sentences.goodSentences.contains(textView.tag)) {
                return
            }

            if (sentences.hasChangedByTeacherInput) {
                val activity = sentences.context as Activity
                val dlg = ConfirmDialog.Builder(activity)
                dlg.setMessage(activity.getString(R.string.order_teacher_rating_update_alert))
                dlg.setConfirmText(activity.getString(R.string.order_teacher_rating_update_confirm))
                dlg.setCancelText(activity.getString(R.string.order_teacher_rating_update_cancel))

                dlg.setListener(object : ConfirmDialog.OnButtonClickListener {
                    override fun onButtonClick(result: ConfirmDialog.ButtonType) {
                        if (result == ConfirmDialog.ButtonType.kCancel) {
                            val goodView = sentences.goodSentenceViews[textView.tag]
                            val badView = sentences.badSentenceViews[textView.tag]
                            if (sentences.badSentences.contains(textView.tag)) {
                                sentences.badSentences.remove(textView.tag)
                                sentences.setViewAvailable(goodView)
                                sentences.setViewAvailable(badView)
                            } else {
                                sentences.badSentences.add(textView.tag  as String)
                                sentences.highlightView(badView, R.drawable.bg_corner_yellow_5)
                                sentences.setViewUnavailable(goodView)
                            }

                            sentences.dispatchSelectionChanged()
                        }
                    }
                })

                dlg.show()
                return
            }

            val goodView = sentences.goodSentenceViews[textView.tag]
            val badView = sentences.badSentenceViews[textView.tag]
            if (sentences.badSentences.contains(textView.tag)) {
                sentences.badSentences.remove(textView.tag)
                sentences.setViewAvailable(goodView)
                sentences.setViewAvailable(badView)
            } else {
                sentences.badSentences.add(textView.tag  as String)
                sentences.highlightView(badView, R.drawable.bg_corner_yellow_5)
                sentences.setViewUnavailable(goodView)
            }

            sentences.dispatchSelectionChanged()
        }
    }
}
