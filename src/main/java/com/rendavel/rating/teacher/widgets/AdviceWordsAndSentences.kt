/*
 * A compound view that shows two sections of labels, "good" and "bad", where each section has a
 * word group and a sentence group. The view inflates its layout, and when it is itself inflated
 * from XML, onFinishInflate looks up its child views and builds the section titles. After that,
 * setData builds one label per entry in both sections. A click toggles that text in one of four
 * selection lists, greys out the same text in the opposite section, and reports all four lists to
 * onSelectionChange as comma-joined strings. The four view maps and four selection lists are keyed
 * by label text and are shared by every click handler.
 */
package com.rendavel.rating.teacher.widgets

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.widget.FlowLayout

import com.rendavel.rating.R
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.talk.baseservice.span.SpanUtils

class AdviceWordsAndSentences : FrameLayout {

    /**
     * JvmOverloads generates the one-, two- and three-argument constructors that code and XML
     * inflation use. Each of them inflates the same layout through init.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        init(context)
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence TargetApi. It
     * inflates the same layout as the others.
     */
    @TargetApi(21)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    /**
     * Builds one label whose tag holds its text, which click handlers read back as the key into
     * the view maps and selection lists. Its color h and drawable e match setViewAvailable, so a
     * new label starts in the available state.
     */
    private fun getLabelView(label: String): TextView {
        return TextView(context).apply {
            val padding = ResourcesUtils.getDimension(context, R.dimen.a).toInt()
            val vPadding = ResourcesUtils.getDimension(context, R.dimen.b).toInt()
            setPadding(padding, vPadding, padding, vPadding)
            // Margins go only on the right and bottom, using dimen a, so labels in a FlowLayout
            // are spaced from their next neighbour across and below.
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .apply {
                    val margin = ResourcesUtils.getDimension(context, R.dimen.a).toInt()
                    setMargins(0, 0, margin, margin)
                }
            // Text size is read through the application rather than the view's context.
            paint.textSize = ResourcesUtils.getDimension(
                BaseApp.getApplication(),
                R.dimen.f
            )
            setTextColor(ResourcesUtils.getColor(context, R.color.h))
            setBackgroundResource(R.drawable.e)
            gravity = Gravity.CENTER
            setText(label)
            tag = label
        }
    }

    /**
     * Passing this as root attaches the layout's children directly to this FrameLayout, so
     * findViewById on this view can reach them.
     */
    private fun init(context: Context) {
        LayoutInflater.from(context)
            .inflate(R.layout.m, this)
    }

    /**
     * These lateinit fields are assigned only in onFinishInflate, so setData must not run before
     * then, or reading them throws UninitializedPropertyAccessException.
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
     * Each map goes from label text to the TextView in one flow, so a handler can restyle the
     * label with the same text in the opposite section. Duplicate texts share one entry, the last
     * view added. Each selected list holds chosen texts in click order.
     */
    private val goodWordsViewMap = HashMap<String, TextView>()
    private val selectedGoodWords = ArrayList<String>()

    private val goodSentencesViewMap = HashMap<String, TextView>()
    private val selectedGoodSentences = ArrayList<String>()

    private val badWordsViewMap = HashMap<String, TextView>()
    private val selectedBadWords = ArrayList<String>()

    private val badSentencesViewMap = HashMap<String, TextView>()
    private val selectedBadSentences = ArrayList<String>()

    /**
     * When true, every label click first shows a SimpleAlert, and the selection changes only if
     * the alert reports kCancel. Callers set it; setData never resets it.
     */
    var hasChangedByTeacherInput = false

    /**
     * Called after every applied toggle with all four selections. When it is null, toggles still
     * restyle labels but report nothing.
     */
    var onSelectionChange: OnSelectionChange? = null

    /**
     * Joins each list with ", " in click order, for example ["calm", "kind"] becomes "calm, kind".
     * An empty list is mapped to "" explicitly, because reduce throws on an empty collection.
     */
    private fun notifyChange() {
        onSelectionChange?.onSelectionChange(
            if (selectedGoodWords.isEmpty()) "" else selectedGoodWords.reduce { acc, s -> "$acc, $s" },
            if (selectedGoodSentences.isEmpty()) "" else selectedGoodSentences.reduce { acc, s -> "$acc, $s" },
            if (selectedBadWords.isEmpty()) "" else selectedBadWords.reduce { acc, s -> "$acc, $s" },
            if (selectedBadSentences.isEmpty()) "" else selectedBadSentences.reduce { acc, s -> "$acc, $s" }
        )
    }

    /**
     * Restores the default label look. Map lookups are nullable, so a missing twin is simply
     * skipped.
     */
    private fun setViewAvailable(textView: TextView?) {
        textView?.setTextColor(ResourcesUtils.getColor(context, R.color.h))
        textView?.setBackgroundResource(R.drawable.e)
    }

    /**
     * Bad-section callers pass drawable f, while good-section callers take the default a. The text
     * color m is the same for both.
     */
    private fun setViewSelected(textView: TextView?, @DrawableRes backgroundResource: Int = R.drawable.a) {
        textView?.setTextColor(ResourcesUtils.getColor(context, R.color.m))
        textView?.setBackgroundResource(backgroundResource)
    }

    /**
     * Marks the twin of a selected label. Its click handler returns early while the twin stays
     * selected.
     */
    private fun setViewUnavailable(textView: TextView?) {
        textView?.setTextColor(ResourcesUtils.getColor(context, R.color.k))
        textView?.setBackgroundResource(R.drawable.d)
    }

    /**
     * Runs when this view is inflated from XML, after its children exist. It binds every lateinit
     * field and styles the two section titles.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        textGoodTitle = findViewById(R.id.V)
        textBadTitle = findViewById(R.id.R)

        textGoodWordTitle = findViewById(R.id.W)
        flowGoodWords = findViewById(R.id.q)
        textGoodSentenceTitle = findViewById(R.id.U)
        flowGoodSentences = findViewById(R.id.p)
        textBadWordTitle = findViewById(R.id.S)
        flowBadWords = findViewById(R.id.o)
        textBadSentenceTitle = findViewById(R.id.Q)
        flowBadSentences = findViewById(R.id.n)

        // The full title is string U followed by string V, and indexOf finds where V starts so
        // that only that part gets color i and size f. For example, prefix "Good " plus "words"
        // gives index 5 and length 5. indexOf returns the first match, so a prefix already
        // containing V would move the span there.
        val goodTitle: String = context.getString(R.string.V)
        val goodFullTitle =
            context.getString(R.string.U) + goodTitle
        val goodTitleIndex = goodFullTitle.indexOf(goodTitle)
        textGoodTitle.text = SpanUtils.setColorAndSizeSpan(
            goodTitleIndex,
            goodTitle.length,
            goodFullTitle,
            ResourcesUtils.getColor(context, R.color.i),
            ResourcesUtils.getDimension(context, R.dimen.f).toInt()
        )

        // Same construction for the bad section using strings S and T.
        val badTitle: String = context.getString(R.string.T)
        val badFullTitle =
            context.getString(R.string.S) + badTitle
        val badTitleIndex = badFullTitle.indexOf(badTitle)
        textBadTitle.text = SpanUtils.setColorAndSizeSpan(
            badTitleIndex,
            badTitle.length,
            badFullTitle,
            ResourcesUtils.getColor(context, R.color.i),
            ResourcesUtils.getDimension(context, R.dimen.f).toInt()
        )
    }

    /**
     * Both lists empty hides the whole view and returns before anything is cleared, so earlier
     * labels and selections stay in place. Otherwise words feed both word flows and sentences feed
     * both sentence flows. An empty list only hides its flows and leaves their old labels and map
     * entries.
     */
    fun setData(words: ArrayList<String>, sentences: ArrayList<String>) {
        if (words.isEmpty() && sentences.isEmpty()) {
            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE
        // Selections are cleared without calling notifyChange, so the listener keeps its last
        // strings until the next applied click.
        selectedGoodWords.clear()
        selectedGoodSentences.clear()
        selectedBadWords.clear()
        selectedBadSentences.clear()

        if (words.isEmpty()) {
            textGoodWordTitle.visibility = View.GONE
            flowGoodWords.visibility = View.GONE
        } else {
            textGoodWordTitle.visibility = View.VISIBLE
            flowGoodWords.visibility = View.VISIBLE

            // Views and the map are rebuilt. The selected lists were cleared above.
            flowGoodWords.removeAllViews()
            goodWordsViewMap.clear()

            // One label per word, each with its own listener that captures its own TextView.
            for (key in words) {
                val textView = getLabelView(key)
                flowGoodWords.addView(textView)
                goodWordsViewMap[key] = textView

                textView.setOnClickListener {
                    val tag = textView.tag as String

                    // A text selected in the bad section blocks its good twin, so each text can be
                    // selected on one side only.
                    if (selectedBadWords.contains(tag)) {
                        return@setOnClickListener
                    }

                    // The handler returns right after show, so nothing changes until the alert
                    // callback runs, and then only for kCancel. The cast requires the view's
                    // context to be an Activity itself.
                    if (hasChangedByTeacherInput) {
                        SimpleAlert.Builder(context as Activity)
                            .setMessage(context.getString(R.string.p))
                            .setCancelText(context.getString(R.string.r))
                            .setConfirmText(context.getString(R.string.q))
                            .setOnSimpleAlert {
                                if (it == SimpleAlert.SimpleAlertStatus.kCancel) {
                                    val correlativeGoodTextView = goodWordsViewMap[tag]
                                    val correlativeTextView = badWordsViewMap[tag]

                                    if (selectedGoodWords.contains(tag)) {
                                        selectedGoodWords.remove(tag)
                                        setViewAvailable(correlativeGoodTextView)
                                        setViewAvailable(correlativeTextView)
                                    } else {
                                        selectedGoodWords.add(tag)
                                        setViewSelected(correlativeGoodTextView)
                                        setViewUnavailable(correlativeTextView)
                                    }

                                    notifyChange()
                                }
                            }
                            .show()
                        return@setOnClickListener
                    }

                    // Clicking "calm" once adds it to selectedGoodWords, gives the good label
                    // color m with drawable a, and greys the bad twin to color k with drawable d.
                    // Clicking again removes it and returns both labels to color h with drawable
                    // e.
                    val correlativeTextView = goodWordsViewMap[tag]
                    val correlativeBadTextView = badWordsViewMap[tag]

                    if (selectedGoodWords.contains(tag)) {
                        selectedGoodWords.remove(tag)
                        setViewAvailable(correlativeTextView)
                        setViewAvailable(correlativeBadTextView)
                    } else {
                        selectedGoodWords.add(tag)
                        setViewSelected(correlativeTextView)
                        setViewUnavailable(correlativeBadTextView)
                    }

                    notifyChange()
                }
            }
        }

        // Good sentences follow the same rules as good words, using the sentence maps and lists.
        if (sentences.isEmpty()) {
            textGoodSentenceTitle.visibility = View.GONE
            flowGoodSentences.visibility = View.GONE
        } else {
            textGoodSentenceTitle.visibility = View.VISIBLE
            flowGoodSentences.visibility = View.VISIBLE

            flowGoodSentences.removeAllViews()
            goodSentencesViewMap.clear()

            for (key in sentences) {
                val textView = getLabelView(key)
                flowGoodSentences.addView(textView)
                goodSentencesViewMap[key] = textView

                textView.setOnClickListener {
                    val tag = textView.tag as String

                    // A sentence already selected in the bad section blocks this click.
                    if (selectedBadSentences.contains(tag)) {
                        return@setOnClickListener
                    }

                    // Same confirmation rule as for words: the toggle inside the callback applies
                    // only when the alert reports kCancel.
                    if (hasChangedByTeacherInput) {
                        SimpleAlert.Builder(context as Activity)
                            .setMessage(context.getString(R.string.p))
                            .setCancelText(context.getString(R.string.r))
                            .setConfirmText(context.getString(R.string.q))
                            .setOnSimpleAlert {
                                if (it == SimpleAlert.SimpleAlertStatus.kCancel) {
                                    val correlativeGoodTextView = goodSentencesViewMap[tag]
                                    val correlativeTextView = badSentencesViewMap[tag]

                                    if (selectedGoodSentences.contains(tag)) {
                                        selectedGoodSentences.remove(tag)
                                        setViewAvailable(correlativeGoodTextView)
                                        setViewAvailable(correlativeTextView)
                                    } else {
                                        selectedGoodSentences.add(tag)
                                        setViewSelected(correlativeGoodTextView)
                                        setViewUnavailable(correlativeTextView)
                                    }

                                    notifyChange()
                                }
                            }
                            .show()
                        return@setOnClickListener
                    }

                    // Toggles the good sentence and frees or greys its bad twin, then reports.
                    val correlativeTextView = goodSentencesViewMap[tag]
                    val correlativeBadTextView = badSentencesViewMap[tag]

                    if (selectedGoodSentences.contains(tag)) {
                        selectedGoodSentences.remove(tag)
                        setViewAvailable(correlativeTextView)
                        setViewAvailable(correlativeBadTextView)
                    } else {
                        selectedGoodSentences.add(tag)
                        setViewSelected(correlativeTextView)
                        setViewUnavailable(correlativeBadTextView)
                    }

                    notifyChange()
                }
            }
        }

        // Bad words are built from the same words list, so every bad word label has a good twin in
        // goodWordsViewMap.
        if (words.isEmpty()) {
            textBadWordTitle.visibility = View.GONE
            flowBadWords.visibility = View.GONE
        } else {
            textBadWordTitle.visibility = View.VISIBLE
            flowBadWords.visibility = View.VISIBLE

            flowBadWords.removeAllViews()
            badWordsViewMap.clear()

            for (key in words) {
                val textView = getLabelView(key)
                flowBadWords.addView(textView)
                badWordsViewMap[key] = textView

                textView.setOnClickListener {
                    val tag = textView.tag as String

                    // The mirror guard: a word selected in the good section blocks its bad twin.
                    if (selectedGoodWords.contains(tag)) {
                        return@setOnClickListener
                    }

                    // The dialog path matches the direct path below, but the change waits for a
                    // kCancel result.
                    if (hasChangedByTeacherInput) {
                        SimpleAlert.Builder(context as Activity)
                            .setMessage(context.getString(R.string.p))
                            .setCancelText(context.getString(R.string.r))
                            .setConfirmText(context.getString(R.string.q))
                            .setOnSimpleAlert {
                                if (it == SimpleAlert.SimpleAlertStatus.kCancel) {
                                    val correlativeTextView = goodWordsViewMap[tag]
                                    val correlativeBadTextView = badWordsViewMap[tag]

                                    if (selectedBadWords.contains(tag)) {
                                        selectedBadWords.remove(tag)
                                        setViewAvailable(correlativeTextView)
                                        setViewAvailable(correlativeBadTextView)
                                    } else {
                                        selectedBadWords.add(tag)
                                        // Selecting in the bad section uses drawable f, which
                                        // distinguishes it from a good selection that uses
                                        // drawable a.
                                        setViewSelected(correlativeBadTextView, backgroundResource = R.drawable.f)
                                        setViewUnavailable(correlativeTextView)
                                    }

                                    notifyChange()
                                }
                            }
                            .show()
                        return@setOnClickListener
                    }

                    // Direct toggle for a bad word: deselecting frees both twins, while selecting
                    // marks this label with f and greys the good twin.
                    val correlativeTextView = goodWordsViewMap[tag]
                    val correlativeBadTextView = badWordsViewMap[tag]

                    if (selectedBadWords.contains(tag)) {
                        selectedBadWords.remove(tag)
                        setViewAvailable(correlativeTextView)
                        setViewAvailable(correlativeBadTextView)
                    } else {
                        selectedBadWords.add(tag)
                        setViewSelected(correlativeBadTextView, R.drawable.f)
                        setViewUnavailable(correlativeTextView)
                    }

                    notifyChange()
                }
            }
        }

        // Bad sentences come from the sentences list, so they have twins in goodSentencesViewMap.
        if (sentences.isEmpty()) {
            textBadSentenceTitle.visibility = View.GONE
            flowBadSentences.visibility = View.GONE
        } else {
            textBadSentenceTitle.visibility = View.VISIBLE
            flowBadSentences.visibility = View.VISIBLE

            flowBadSentences.removeAllViews()
            badSentencesViewMap.clear()

            for (key in sentences) {
                val textView = getLabelView(key)
                flowBadSentences.addView(textView)
                badSentencesViewMap[key] = textView

                textView.setOnClickListener {
                    val tag = textView.tag as String

                    // A sentence selected in the good section blocks this click.
                    if (selectedGoodSentences.contains(tag)) {
                        return@setOnClickListener
                    }

                    // Confirmation path for bad sentences, applied only on kCancel.
                    if (hasChangedByTeacherInput) {
                        SimpleAlert.Builder(context as Activity)
                            .setMessage(context.getString(R.string.p))
                            .setCancelText(context.getString(R.string.r))
                            .setConfirmText(context.getString(R.string.q))
                            .setOnSimpleAlert {
                                if (it == SimpleAlert.SimpleAlertStatus.kCancel) {
                                    val correlativeTextView = goodSentencesViewMap[tag]
                                    val correlativeBadTextView = badSentencesViewMap[tag]

                                    if (selectedBadSentences.contains(tag)) {
                                        selectedBadSentences.remove(tag)
                                        setViewAvailable(correlativeTextView)
                                        setViewAvailable(correlativeBadTextView)
                                    } else {
                                        selectedBadSentences.add(tag)
                                        setViewSelected(correlativeBadTextView, R.drawable.f)
                                        setViewUnavailable(correlativeTextView)
                                    }

                                    notifyChange()
                                }
                            }
                            .show()
                        return@setOnClickListener
                    }

                    // Direct toggle for a bad sentence. It mirrors the bad-word logic using the
                    // sentence maps and lists.
                    val correlativeTextView = goodSentencesViewMap[tag]
                    val correlativeBadTextView = badSentencesViewMap[tag]

                    if (selectedBadSentences.contains(tag)) {
                        selectedBadSentences.remove(tag)
                        setViewAvailable(correlativeTextView)
                        setViewAvailable(correlativeBadTextView)
                    } else {
                        selectedBadSentences.add(tag)
                        setViewSelected(correlativeBadTextView, R.drawable.f)
                        setViewUnavailable(correlativeTextView)
                    }

                    notifyChange()
                }
            }
        }
    }

    /**
     * Receives the four selections in the order notifyChange passes them. Each value is the list
     * joined by ", ", or "" when that list is empty.
     */
    interface OnSelectionChange {
        fun onSelectionChange(
            goodWords: String,
            goodSentences: String,
            badWords: String,
            badSentences: String
        )
    }
}
