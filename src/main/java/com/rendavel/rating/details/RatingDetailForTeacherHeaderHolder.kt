/*
 * Builds its view in code during construction: a vertical LinearLayout holding the owner's name,
 * one ScoreView per score and an empty count line at the bottom. The caller reads view and later
 * calls setCount, which fills only that last line.
 */
package com.rendavel.rating.details

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obvalia.account.image.MemberInfo
import com.rendavel.rating.R
import com.rendavel.rating.student.widgets.ScoreView

/**
 * Head of a teacher's rating details: the teacher's name, one read-only row per score and the
 * number of ratings.
 */
class RatingDetailForTeacherHeaderHolder(
    context: Context?,
    scores: ArrayList<Score>?,
    owner: MemberInfo
) {
    val view: View
    private val countView: TextView

    init {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        // Converts 16 dp to pixels, truncated: at density 2.625 this is 42 px, and at 1.5 it is
        // 24.
        val padding = (16 * layout.resources.displayMetrics.density).toInt()
        layout.setPadding(padding, padding, padding, padding)
        val nameView = TextView(context)
        nameView.id = R.id.rating_detail_owner
        nameView.text = owner.displayName()
        layout.addView(nameView)
        // A null list adds no rows, so the count line follows the name directly.
        scores?.forEach { score ->
            val scoreView = ScoreView(context)
            scoreView.bind(score, false)
            layout.addView(scoreView)
        }
        countView = TextView(context)
        countView.id = R.id.rating_detail_count
        layout.addView(countView)
        view = layout
    }

    fun setCount(count: Int) {
        // Formats count into rating_detail_count using the context the layout was built with.
        countView.text = view.context.getString(R.string.rating_detail_count, count)
    }
}
