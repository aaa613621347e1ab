package cn.cydevex.ui

/** Something that holds data or listeners and lets them go on clear(). */
interface Clearable {
    fun clear()
}
