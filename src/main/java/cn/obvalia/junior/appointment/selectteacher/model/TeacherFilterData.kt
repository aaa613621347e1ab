package cn.obvalia.junior.appointment.selectteacher.model

/**
 * Voice or gender equal to NONE is left out of the request.
 */
data class TeacherFilterData(
    val voice: Int,
    val gender: Int,
    val countries: ArrayList<String>,
    val notCountries: ArrayList<String>
)
