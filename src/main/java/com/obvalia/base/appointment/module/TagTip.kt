/*
 * Pairs a mutable title with its tip text.
 */
package com.obvalia.base.appointment.module

class TagTip (var title: String, var tip: String)
