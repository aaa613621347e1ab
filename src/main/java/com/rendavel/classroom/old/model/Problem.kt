package com.rendavel.classroom.old.model

/**
 * A problem a student reports from the classroom: its key (empty for a free description) and text.
 */
class Problem(val desc: String, val id: String = "")
