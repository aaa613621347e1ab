/*
 * Data class storing a private default tab index and preferred-tab flag.
 */
package cn.obvalia.junior.appointment.selectteacher.viewmodel

data class TabConfig(private var defaultTab: Int, private var showPreferredTab: Boolean)
