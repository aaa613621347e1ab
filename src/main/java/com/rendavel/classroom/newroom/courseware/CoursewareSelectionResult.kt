/*
 * Carries the chosen images, each held as a JSON object.
 */
package com.rendavel.classroom.newroom.courseware

import org.json.JSONObject

data class CoursewareSelectionResult(val images: List<JSONObject>)
