package com.obvalia.live.common.model

import java.io.Serializable

/** A tab of the live hall: a category's id and title. */
class DirectBroadcastingCategory(val id: Int, val title: String) : Serializable
