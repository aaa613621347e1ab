/*
 * Makes LiveData's protected setValue and postValue public, so holders can push values.
 */
package com.obvalia.topic.view_model

import androidx.lifecycle.LiveData

class TopicLiveData<T> : LiveData<T>() {
    public override fun setValue(value: T) {
        super.setValue(value)
    }

    public override fun postValue(value: T) {
        super.postValue(value)
    }
}
