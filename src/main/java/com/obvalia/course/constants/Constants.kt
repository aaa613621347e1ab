/*
 * Holds string constants shared by the course module: event names and shared-preference keys. They
 * are const vals in a companion object, so callers read them as Constants.NAME without creating an
 * instance.
 */
package com.obvalia.course.constants

class Constants {
    companion object {
        const val EVENT_COURSE_DETAIL = "lesson_detail"
        const val EVENT_COURSE_BUY = "my_course_buy"
        const val EVENT_COURSE_BOOK_MINI = "Book_Mini_Class"
        const val EVENT_MINI_CLASS = "Mini_Class"
        const val EVENT_COURSE_DETAIL_OFFICIAL = "Flow_Mini_Class"
        const val EVENT_COURSE_DETAIL_SINGLE = "official_lesson_detail"
        const val EVENT_GROUP_BUY_INVITE = "Group_Invite"
        const val EVENT_LESSON_CATEGORY = "lesson_category"
        const val EVENT_LESSON_CREATE = "create_lesson"
        const val EVENT_LESSON_CATE_DETAIL = "lesson_category_detail"
        /**
         * Some event names differ only in case or separators, as Lesson_List_Page and
         * LessonListPage do, so the exact string matters.
         */
        const val EVENT_LESSON_LIST = "Lesson_List_Page"
        const val EVENT_LESSON_LIST_PAGE = "LessonListPage"
        const val EVENT_LESSON_SEARCH = "Lesson_Search_Page"


        /**
         * These values are the stored keys, so renaming one makes data saved under the old key
         * unreachable.
         */
        const val SHARE_PREFERENCE_KEY_HAS_CHECK_FREE_TRIAL = "has_check_free_trial"
        const val K_SHARE_PREFERENCE_KEY_NEVER_FREE_TRIAL = "never_free_trial"
        const val K_SHARE_PREFERENCE_KEY_OPEN_PARENT_CHECK = "open_parent_check"
        const val K_SHARE_PREFERENCE_KEY_IS_FOREIGN_TEACHER_DEFAULT =
            "default_foreign_teacher"
        const val K_SHARE_PREFERENCE_KEY_COURSE_CHANNEL_VALUE_FROM_SERVICER_PROFILE =
            "server_profile_course_channel"
    }
}
