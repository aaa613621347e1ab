package cn.obvalia.servicer.badge.model

/**
 * 勋章大类信息
 * @param badgeinfotype 大类型
 * @param badgetypeinfototalcn 该类勋章总数
 * @param badgetypeinfogetcn 该类已获取勋章数
 * @param badgetypeinfotitle 该类标题
 */
class BadgeTitleInfo(
    val badgeinfotype: Int,
    val badgetypeinfotitle: String,
    val badgetypeinfototalcn: Int,
    val badgetypeinfogetcn: Int,
) {

}
