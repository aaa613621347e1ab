package cn.obvalia.talk.module.certificate.model

//领取凭证的集合
data class CertificateList(val offset: Int, val more:Boolean, val items: MutableList<Certificate>)
