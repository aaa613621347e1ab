/*
 * Sends a JSON array of photo descriptions to the photo add endpoint and reports the outcome to an
 * optional OnAddPhoto listener.
 */
package com.rendavel.profile.operation

import androidx.lifecycle.LifecycleOwner
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONArray

object PhotoOperation {
    fun addPhotos(
        lifecycleOwner: LifecycleOwner?,
        photos: JSONArray?,
        listener: OnAddPhoto?
    ) {
        HttpTaskBuilder("/media/photo/add")
            .addParam("infos", photos)
            .setLifecycleOwner(lifecycleOwner)
            .setListener {
                // With a null listener the outcome is dropped; on failure the result's error
                // message is forwarded, and it may be null.
                if (it.result.success) {
                    listener?.onAddPhoto()
                } else {
                    listener?.onAddPhotoFailed(it.result.errorMessage())
                }
            }.execute()
    }
}
