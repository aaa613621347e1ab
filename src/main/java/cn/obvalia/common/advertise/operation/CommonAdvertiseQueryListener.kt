package cn.obvalia.common.advertise.operation

import com.obvalia.talk.baseservice.query.CoroutineQueryListener

/**
 * queryFinish does nothing; results are handled by each query's own callbacks.
 */
class CommonAdvertiseQueryListener : CoroutineQueryListener {

    override fun queryFinish() {

    }
}
