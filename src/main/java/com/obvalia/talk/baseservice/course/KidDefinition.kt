/*
 * Maps between numeric course ids (kids) and KidType category codes, and answers membership
 * questions about those ids. Private constants and id lists hold the known ids. getCourseId goes
 * from a type to one representative id, while getCourseType goes from any listed id, trial ids
 * included, to its type. getAiScene builds on getCourseType, so any change to the id mapping also
 * changes which scene code a course gets. Nothing here is mutable; the lists are fixed when the
 * object initialises.
 */
package com.obvalia.talk.baseservice.course

/**
 * kid定义
 */
object KidDefinition {
    /**
     * 官方美音课程
     */
    private const val OFFICIAL_US_KID = 173108934578178L

    /**
     * 官方美音体验课程
     */
    private const val OFFICIAL_US_KID_TRAIL = 173786438174722L

    /**
     * 官方自然拼读课程,包括基础拼读和方法拼读（两套课程均是一个kid）
     */
    private const val OFFICIAL_PH_KID = 300865594013722L

    /**
     * 官方自然拼读体验课程
     */
    private const val OFFICIAL_PH_KID_TRAIL = 335511729080346L

    /**
     * 官方英数课程
     */
    private const val OFFICIAL_MATH_ENGLISH = 448432849883394L

    /**
     * 官方英数体验课程
     */
    private const val OFFICIAL_MATH_ENGLISH_TRAIL = 452657403222274L

    /**
     * 官方中数课程
     */
    private const val OFFICIAL_MATH_BILINGUAL = 448432906987780L

    /**
     * 官方中数体验课程
     */
    private const val OFFICIAL_MATH_BILINGUAL_TRAIL = 452657359089930L

    /**
     * 官方趣味中文课程
     */
    private const val OFFICIAL_CHINESE_KID = 498860366629136L

    /**
     * 官方趣味中文体验课程
     */
    private const val OFFICIAL_CHINESE_KID_TRAIL = 498860642650382L

    /**
     * 官方极速英文
     */
    private const val OFFICIAL_REACH_E_KID = 555638030266640L

    /**
     * 极速英文体验课程
     */
    private const val OFFICIAL_REACH_E_KID_TRAIL = 555637986730252L

    /**
     * 官方极速英文50节课程
     */
    private const val OFFICIAL_REACH_E_KID_50 = 654764382765316L

    /**
     * 官方极速英文50节体验课程
     */
    private const val OFFICIAL_REACH_E_KID_50_TRAIL = 654764600701188L

    /**
     * 暂时只有中教课
     */
    @Deprecated("暂时只有中教课")
    private const val OFFICIAL_REACH_F_KID = 555637937654028L


    /**
     * 启蒙录播课kid
     */
    private const val INITIATION_RECORD_LESSON_KID = 385810502842376L

    /**
     * 录播课kid
     */
    private const val RECORD_LESSON_KID = 347370734022662L

    /**
     * 官方单词课程
     */
    private const val OFFICIAL_WORD_COURSE = 686820872061186L

    /**
     * 官方单词小班课
     */
    private const val OFFICIAL_WORD_SUB_COURSE = 700383190370560L

    /**
     * 官方单词课程的 体验课
     */
    private const val OFFICIAL_WORD_AUDITION_COURSE = 686820916302080L

    /**
     * 官方单词小班课的 体验课
     */
    private const val OFFICIAL_WORD_AUDITION_SUB_COURSE = 700383158814976L

    /**
     * 儿童主动阅读启蒙绘本课程，官方的一对一课程
     */
    private const val JUNIOR_REACTIVE_PICTURE_BOOK_COURSE_ID = 306537937891354L

    /**
     * 阅读课程
     */
    private val readCourseList: List<Long> = listOf(
        723957538445570L,
        723958366664960L,
        723957589356800L,
        723958419519744L
    )

    /**
     * 阅读子课程
     */
    private val readSubCourseList: List<Long> = listOf(
        723958076768514L,
        723958533638400L,
        723958124609794L,
        723958580547842L
    )

    /**
     * k12课程列表
     */
    private val k12CourseList: List<Long> = listOf(
        666756312652034L,
        666756459329796L,
        666756638560516L,
        666756898584834L,
        666759219964164L,
        666759343184130L,
        666759502272770L,
        666759640951040L,
        666759832189188L,
        666760007483652L
    )

    /**
     * k12课程体验课列表
     */
    private val k12CourseListTrail: List<Long> = listOf(
        666756396357890L,
        666756520202498L,
        666756711710976L,
        666756964464896L,
        666759280077056L,
        666759416738050L,
        666759563917570L,
        666759695649026L,
        666759885564160L,
        666760062775556L
    )

    /**
     * 官方体验课程列表
     */
    private val trialList: List<Long> = listOf(
        //美音体验
        OFFICIAL_US_KID_TRAIL,
        //自然拼读体验
        OFFICIAL_PH_KID_TRAIL,
        //中数英版体验
        OFFICIAL_MATH_ENGLISH_TRAIL,
        //中数汉版体验
        OFFICIAL_MATH_BILINGUAL_TRAIL,
        //趣味中文体验
        OFFICIAL_CHINESE_KID_TRAIL,
        //极速英文体验课
        OFFICIAL_REACH_E_KID_50_TRAIL
    )

    /**
     * 获取课程Id通过课程类型
     * @param courseType 课程类型
     * @return 课程Id，未知类型返回0
     */
    fun getCourseId(@KidType courseType: Int): Long {
        // Only ten types have an id; OFFICIAL_READ_COURSE, OFFICIAL_READ_SUB_COURSE,
        // OFFICIAL_COURSE_UNKNOWN and any other Int give 0. Each type maps to its non-trial id, so
        // getCourseType(getCourseId(t)) returns t for these ten. The reverse round trip can change
        // the id: OFFICIAL_MATH_BILINGUAL_TRAIL gives OFFICIAL_COURSE_MATH, which comes back as
        // OFFICIAL_MATH_ENGLISH.
        return when (courseType) {
            KidType.OFFICIAL_COURSE_ENGLISH -> OFFICIAL_US_KID
            KidType.OFFICIAL_COURSE_PH_ENG -> OFFICIAL_PH_KID
            KidType.OFFICIAL_COURSE_MATH -> OFFICIAL_MATH_ENGLISH
            KidType.OFFICIAL_COURSE_CHINESE -> OFFICIAL_CHINESE_KID
            KidType.OFFICIAL_COURSE_REACH -> OFFICIAL_REACH_E_KID
            KidType.OFFICIAL_COURSE_READING -> JUNIOR_REACTIVE_PICTURE_BOOK_COURSE_ID
            KidType.OFFICIAL_COURSE_INITIATION_RECORD -> INITIATION_RECORD_LESSON_KID
            KidType.OFFICIAL_COURSE_RECORD -> RECORD_LESSON_KID
            KidType.OFFICIAL_WORD_COURSE -> OFFICIAL_WORD_COURSE
            KidType.OFFICIAL_WORD_SUB_COURSE -> OFFICIAL_WORD_SUB_COURSE
            else -> 0L
        }
    }

    /**
     * 获取课程类型通过课程Id
     */
    @KidType
    fun getCourseType(kid: Long): Int {
        // Exact constant ids are matched first, and several ids, trial ones included, collapse to
        // one type. The id lists are searched, in the order below, only when no constant matches.
        return when (kid) {
            OFFICIAL_US_KID,
            OFFICIAL_US_KID_TRAIL -> KidType.OFFICIAL_COURSE_ENGLISH

            OFFICIAL_PH_KID,
            OFFICIAL_PH_KID_TRAIL -> KidType.OFFICIAL_COURSE_PH_ENG

            OFFICIAL_MATH_ENGLISH,
            OFFICIAL_MATH_ENGLISH_TRAIL,
            OFFICIAL_MATH_BILINGUAL,
            OFFICIAL_MATH_BILINGUAL_TRAIL -> KidType.OFFICIAL_COURSE_MATH

            OFFICIAL_CHINESE_KID,
            OFFICIAL_CHINESE_KID_TRAIL -> KidType.OFFICIAL_COURSE_CHINESE

            // The deprecated F id still maps here.
            OFFICIAL_REACH_F_KID,
            OFFICIAL_REACH_E_KID,
            OFFICIAL_REACH_E_KID_TRAIL,
            OFFICIAL_REACH_E_KID_50,
            OFFICIAL_REACH_E_KID_50_TRAIL -> KidType.OFFICIAL_COURSE_REACH

            JUNIOR_REACTIVE_PICTURE_BOOK_COURSE_ID -> KidType.OFFICIAL_COURSE_READING

            INITIATION_RECORD_LESSON_KID -> KidType.OFFICIAL_COURSE_INITIATION_RECORD

            RECORD_LESSON_KID -> KidType.OFFICIAL_COURSE_RECORD

            OFFICIAL_WORD_COURSE,
            OFFICIAL_WORD_AUDITION_COURSE -> KidType.OFFICIAL_WORD_COURSE

            OFFICIAL_WORD_SUB_COURSE,
            OFFICIAL_WORD_AUDITION_SUB_COURSE -> KidType.OFFICIAL_WORD_SUB_COURSE

            else -> when {
                // K12 ids count as OFFICIAL_COURSE_REACH, so they get the reach scene codes in
                // getAiScene. For example, 666756312652034 matches no constant but is found here,
                // and getAiScene with forRtc true then returns 0x20.
                k12CourseList.contains(kid) -> KidType.OFFICIAL_COURSE_REACH
                // The reading lists give OFFICIAL_READ_COURSE or OFFICIAL_READ_SUB_COURSE.
                // getCourseId cannot map these types back to an id, and getAiScene treats them as
                // the default case.
                readCourseList.contains(kid) -> KidType.OFFICIAL_READ_COURSE
                readSubCourseList.contains(kid) -> KidType.OFFICIAL_READ_SUB_COURSE
                else -> KidType.OFFICIAL_COURSE_UNKNOWN
            }
        }
    }

    /**
     * 是否是K12课程
     */
    fun isK12Course(kid: Long): Boolean {
        // Checks only the regular k12 list, so a k12 trial id gives false here but true from
        // isTrialCourse.
        return k12CourseList.contains(kid)
    }

    /**
     * 是否是官方体验课程
     */
    fun isTrialCourse(kid: Long): Boolean {
        // True for the six ids in trialList or for any k12 trial id; the check is a linear scan of
        // two small lists.
        return trialList.contains(kid) || k12CourseListTrail.contains(kid)
    }

    /**
     * Picks an Int scene code from the course type of courseId, with forRtc choosing one code from
     * a pair. In each pair the code for true is even and the code for false is one higher. Types
     * without their own branch, unknown ids included, share the math pair.
     */
    fun getAiScene(courseId: Long, forRtc: Boolean): Int {
        return when (getCourseType(courseId)) {
            // Example: for a phonics trial id with forRtc false, getCourseType gives
            // OFFICIAL_COURSE_PH_ENG, which lands here and returns 0x1D.
            KidType.OFFICIAL_COURSE_ENGLISH,
            KidType.OFFICIAL_COURSE_PH_ENG -> if (forRtc) {
                0x1C
            } else {
                0x1D
            }

            KidType.OFFICIAL_COURSE_MATH -> if (forRtc) {
                0x1E
            } else {
                0x1F
            }

            KidType.OFFICIAL_COURSE_REACH -> if (forRtc) {
                0x20
            } else {
                0x21
            }

            else -> if (forRtc) {
                // Chinese, reading, recorded and word courses, and any id that is not recognised,
                // all end here.
                0x1E
            } else {
                0x1F
            }
        }
    }
}
