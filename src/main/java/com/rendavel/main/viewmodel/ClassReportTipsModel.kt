/*
 * Immutable pair of tip text and route URL for the class-report tip.
 */
package com.rendavel.main.viewmodel

data class ClassReportTipsModel(val tipsText: String, val routeurl: String)
