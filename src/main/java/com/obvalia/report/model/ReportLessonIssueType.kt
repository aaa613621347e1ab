/*
 * Pairs a numeric lesson issue type with its display description.
 */
package com.obvalia.report.model

data class ReportLessonIssueType(val type: Int, val description: String)
