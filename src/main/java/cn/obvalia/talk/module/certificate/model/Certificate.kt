package cn.obvalia.talk.module.certificate.model

//领取凭证
data class Certificate(val kind: Int, val name: String, val subkind: Int, val steps: Int,
                       val totalsteps: Int, val desc: String, val rewardkind: Int, val rewardnum: Int,
                       val icon: String, val gotway: String, val finish:Boolean, val Index: Int)
