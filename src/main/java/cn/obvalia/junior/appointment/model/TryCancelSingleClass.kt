package cn.obvalia.junior.appointment.model

/**
 * What the server says before a single class is cancelled ("/ugc/curriculum/classroom/v2/cancel/
 * time/try"): the tip, the auto-hold alert, the try start time to send back, the reasons to pick
 * from, and the lesson's name, tip, alert, time (seconds) and protection tip.
 */
data class TryCancelSingleClass(
    val tip: String,
    val autoHoldAlert: String?,
    val tryStartTime: Int,
    val reasons: ArrayList<CancelReason>,
    val courseName: String?,
    val lessonTip: String?,
    val lessonAlert: String?,
    val lessonStamp: Long,
    val lessonProtectionTip: String?,
)
