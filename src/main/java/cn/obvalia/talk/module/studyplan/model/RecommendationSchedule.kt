package cn.obvalia.talk.module.studyplan.model

/**
 * 推荐课表
 */

data class RecommendationSchedule(
        val CloseChans: Int?,
        val backgroudimg: String?,
        val title: String?,
        val edittitle: String?,
        val agreetitle: String?,
        val editroute: String?,
        val bindsource: Int,
        val items: ArrayList<ScheduleItem>?
)
