/*
 * Bundles the trial card, apply route, VIP flag and cache flag for observers.
 */
package com.rendavel.customer.viewmodel

import com.rendavel.customer.tial.TrialCardData

data class TrialData(val trialData: TrialCardData, val trialApplyRoute: String, val isVip: Boolean, val isCached: Boolean)
