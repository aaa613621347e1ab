/*
 * Loads two achievement lists, from the undo and got endpoints, for the current account's user id
 * and publishes each through its own LiveData. Both loaders build a JsonBuilder holding stuid,
 * send it through DataRepository, and in the callback use Gson to turn the ent object into a list
 * class. A field only changes when the request succeeds and the parsed items are non-null, so a
 * failed request leaves the last value in place.
 */
package cn.obvalia.talk.module.certificate.viewmodel

import android.arch.lifecycle.MutableLiveData

import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.certificate.model.AwardCertificate
import cn.obvalia.talk.module.certificate.model.AwardCertificateList
import cn.obvalia.talk.module.certificate.model.Certificate
import cn.obvalia.talk.module.certificate.model.CertificateList
import cn.obvalia.talk.module.certificate.model.DataRepository

import com.google.gson.Gson
import com.obvalia.json.JsonBuilder
import com.obvalia.network.NetworkTask
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.Logger

class JuniorBadgeViewModel: RendaVelViewModel() {
    private val repository = DataRepository
    val certificates = MutableLiveData<List<Certificate?>>()
    val awardCertificates = MutableLiveData<List<AwardCertificate?>>()
    init {
        initState()
    }

    fun initState() {

    }

    /**
     * Exceptions thrown while building or sending the request are caught and dropped; no value is
     * posted in that case.
     */
    fun loadCertificates() {
        try {
            val listener = object : NetworkTask.OnTaskFinishListener {
                override fun onTaskFinish(task: NetworkTask) {
                    if (task.m_result != null && task.m_result.success) {
                        val ent = task.m_result._data.optJSONObject("ent")
                        Logger.e("ent:" + ent)
                        // Gson maps the ent JSON text onto CertificateList, and fields missing
                        // from that text stay null, which is why items is checked below.
                        val list = Gson().fromJson<CertificateList>(ent.toString(), CertificateList::class.java)
                        if (list.items != null) {
                            certificates.value = list.items
                        }
                    }
                }
            }
            val builder = JsonBuilder()
            builder.put("stuid", AppInstances.getAccount().userId)
            repository.getData("/kidapi/kidachievement/achievement/undo/list", builder.build(), listener)
        } catch (e: Exception) {

        }
    }

    /**
     * Works the same way as loadCertificates but reads the got list and fills awardCertificates.
     */
    fun loadAwardCertificates() {
        try {
            val listener = object : NetworkTask.OnTaskFinishListener {
                override fun onTaskFinish(task: NetworkTask) {
                    if (task.m_result != null && task.m_result.success) {
                        val ent = task.m_result._data.optJSONObject("ent")
                        Logger.e("ent:" + ent)
                        val list = Gson().fromJson<AwardCertificateList>(ent.toString(), AwardCertificateList::class.java)
                        if (list.items != null) {
                            awardCertificates.value = list.items
                        }
                    }
                }
            }
            val builder = JsonBuilder()
            builder.put("stuid", AppInstances.getAccount().userId)
            repository.getData("/kidapi/kidachievement/achievement/got/list", builder.build(), listener)
        } catch (e: Exception) {

        }
    }
}
