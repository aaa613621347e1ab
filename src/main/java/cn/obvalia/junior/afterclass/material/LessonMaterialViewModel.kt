/*
 * Loads a courseware's book material over HTTP and exposes it as LiveData for the screen to
 * observe. On success the listener posts parsed material, or null when no book is present;
 * otherwise it posts the server's error message, so observers of material must accept null.
 */
package cn.obvalia.junior.afterclass.material

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import org.json.JSONObject

class LessonMaterialViewModel: RendaVelViewModel() {

    private val _material = MutableLiveData<LessonMaterialInformation>()

    val material: LiveData<LessonMaterialInformation> = _material

    private val _error = MutableLiveData<String>()

    val error: LiveData<String> = _error

    fun fetchMaterial(courseWareId: Long) {
        HttpTaskBuilder("/ugc/curriculum/coursewarex/book/get")
            .addParam("cid", courseWareId)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                if (it.result.success) {
                    val ent = it.result.data.optJSONObject("ent")
                    val book = ent?.optString("book")
                    // TextUtils.isEmpty is true for a missing ent or book and for an empty string,
                    // so book!! is reached only with text.
                    if (TextUtils.isEmpty(book).not()) {
                        _material.postValue(LessonMaterialInformation.fromJson(JSONObject(book!!)))
                    } else {
                        _material.postValue(null)
                    }
                } else {
                    _error.postValue(it.result.errorMessage())
                }
            }
            .execute()
    }
}
