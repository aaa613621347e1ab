package com.obvalia.baselogic.constants

/**
 * The app's web pages (agreements, rules, rankings, rewards and so on) as paths on the web host
 * (RendaVelShareUrlSuffix.getBaseUrl). value() is the full address; a path with %s fields is filled in
 * with String.format by its callers, in the order the callers pass them.
 */
enum class RendaVelAppUrlSuffix(private val suffix: String) {
    kBonusUrl("/app/bonus?uid=%s&appid=%s"),
    kBonusUrl_J("/app/bonus-url-j?from=app"),
    kBonusUrl_Singapore("/app/bonus-url-singapore?from=app"),
    kBusinessCooperation("/app/business-cooperation"),
    kBusinessLicense("/app/business-license"),
    kCheckInRating("/app/check-in-rating?uid=%s&apptype=%s"),
    kCheckInRule("/app/check-in-rule"),
    kChildPrivacy("/app/child-privacy"),
    kClassroomGeneralIssue("/app/classroom-general-issue"),
    kContractorProtocol("/app/contractor-protocol"),
    kCouponUrl("/app/coupon"),
    kCourseValidate("/app/course-validate"),
    kCreateCoursePrompt("/app/create-course-prompt"),
    kCreateLivePrompt("/app/create-live-prompt"),
    kDirectBroadcastingIncomeRole("/app/direct-broadcasting-income-role"),
    kFollowRendaVelWeChat("/app/follow-renda-vel-we-chat"),
    kFollowRendaVelWeChat_J("/app/follow-renda-vel-we-chat-j"),
    kKnowAboutRoyalty("/app/know-about-royalty"),
    kKnowAboutSalary("/app/know-about-salary"),
    kKnowCheckInGroup("/app/know-check-in-group"),
    kKnowRankingList("/app/know-ranking-list"),
    kNotificationSwith("/app/notification-swith"),
    kOfficialCourseFreeTrialJunior("/app/official-course-free-trial-junior"),
    kPayOrder("/app/pay-order?uid=%s"),
    kRankingList("/app/ranking-list"),
    kRefundCharge("/app/refund-charge"),
    kRefundRoleUrl("/app/refund-role"),
    kRendaVelToBeTeacherUrl("/app/renda-vel-to-be-teacher"),
    kScheduleRecordList("/app/schedule-record-list"),
    kServiceCertificate("/app/service-certificate"),
    kStudentScoreRule("/app/student-score-rule"),
    kStudyRanking("/app/study-ranking?uid=%s"),
    kTeacherAddress("/app/teacher-address"),
    kTeacherInfoCollection("/app/teacher-info-collection"),
    kUserAgreement("/app/user-agreement"),
    kUserPrivacy("/app/user-privacy"),
    kUserPrivacyList("/app/user-privacy-list"),
    kUserTeacherPrivacy("/app/user-teacher-privacy"),
    kUserTeacherPrivacyList("/app/user-teacher-privacy-list"),
    kWithdrawal("/app/withdrawal"),
    kYunZhiFuAgreement("/app/yun-zhi-fu-agreement"),
    kYunZhiFuCallback("/app/yun-zhi-fu-callback");

    // Its one caller, the timetable's records entry, opens the page by its full address, as the header does.
    fun getSuffix(): String = value()

    fun value(): String = RendaVelShareUrlSuffix.getBaseUrl(false) + suffix

    fun url(): String = value()
}
