/*
 * Pairs a fixed topic list object with a MutableLiveData of that type.
 */
package com.obvalia.topic.view_model

import androidx.lifecycle.MutableLiveData

data class TopicListLiveData<T>(val topicList: T) : MutableLiveData<T>()
