/*
 * Filter choices: voice and gender codes plus country lists to include and exclude.
 */
package cn.obvalia.junior.appointment.selectteacher.model

data class TeacherFilterData(
    var voice: Int,
    var gender: Int,
    val countries: ArrayList<String>,
    val notCountries: ArrayList<String>
)
