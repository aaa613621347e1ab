package com.obvalia.base.appointment.viewmodel

/** 排期页 Tab：可约排期 / 约课请求。 */
enum class ScheduleFilterTab { AVAILABLE, REQUEST }
