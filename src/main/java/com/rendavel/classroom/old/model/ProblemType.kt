/*
 * Pairs a key string with its desp text as an immutable value.
 */
package com.rendavel.classroom.old.model

class ProblemType(val key: String, val desp: String)
