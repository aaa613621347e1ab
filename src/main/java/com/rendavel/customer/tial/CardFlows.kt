package com.rendavel.customer.tial

/**
 * One step of the trial card's flow: its image, its text, and whether the server marks it as the
 * reached step (drawn highlighted).
 */
data class CardFlows(val flowimg: String, val flowdesc: String, val isshowstyle: Boolean)
