/*
 * Integer codes for course categories, grouped in a runtime-retained annotation that marks
 * functions and parameters meant to carry one of them; the compiler does not restrict such an Int
 * to these values.
 */
package com.obvalia.talk.baseservice.course

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER)
annotation class KidType {
    companion object {
        /**
         * Zero is the fallback getCourseType returns for an id it does not recognise.
         */
        const val OFFICIAL_COURSE_UNKNOWN = 0
        //美音
        const val OFFICIAL_COURSE_ENGLISH = 1
        //自然拼读
        const val OFFICIAL_COURSE_PH_ENG = 2
        //数学
        const val OFFICIAL_COURSE_MATH = 3
        //快乐中文
        const val OFFICIAL_COURSE_CHINESE = 4
        //极速英文
        const val OFFICIAL_COURSE_REACH = 5
        //阅读课程
        const val OFFICIAL_COURSE_READING = 6
        //启蒙录播课
        const val OFFICIAL_COURSE_INITIATION_RECORD = 7
        //录播课
        const val OFFICIAL_COURSE_RECORD = 8
        //单词课程
        const val OFFICIAL_WORD_COURSE = 9
        //单词小班课
        const val OFFICIAL_WORD_SUB_COURSE = 10
        //阅读大班课
        const val OFFICIAL_READ_COURSE = 11
        //阅读子课程
        const val OFFICIAL_READ_SUB_COURSE = 12
    }
}
