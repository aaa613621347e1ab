/*
 * Plain value holder for study diary sharing: button text, share flag, coin counts, report text
 * and route, plus an optional ClassShareTips and JuniorOrder.
 */
package cn.obvalia.junior.afterclass.studydiary

import cn.obvalia.junior.afterclass.order.model.JuniorOrder

class StudyDiaryShareInfo (
    val buttonText: String,
    val needShare: Boolean,
    val coinCount: Int,
    val extra: String?,
    val color: String?,
    val firstpagealerttext: String?,
    val shouldrewardcoin: Int,
    val lessonreporttext: String?,
    val lessonreportroute: String?,
    val classShareTips: ClassShareTips?,
    val order:JuniorOrder?
)
