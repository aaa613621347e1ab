/*
 * Lazy-list item that reads the teacher's member info from state and renders it through
 * TeacherInfoSection.
 */
package cn.obvalia.junior.afterclass.wordcourse.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.obvalia.account.image.MemberInfo

private class TeacherInfoItem(
    private val teacherInfo: State<MemberInfo?>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // Reading the state value here makes the item recompose when the info changes, and null
        // info falls back to empty strings.
        val group = teacherInfo.value?.showName() ?: ""

        val description = teacherInfo.value?.avatarUrl() ?: ""

        TeacherInfoSection(group, description)
    }
}
