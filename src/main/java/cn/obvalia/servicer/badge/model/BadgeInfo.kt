package cn.obvalia.servicer.badge.model

import com.obvalia.talk.baseservice.data.GsonParseData

/**
 * 勋章信息
 *
 * @param uid 获取者 id
 * @param avatar 获取者头像
 * @param title 勋章名称
 * @param desc 勋章描述
 * @param cn 已拥有老师数量
 * @param key 道具分享信息
 * @param grayavatar 灰色头像
 * @param istea 获取者是否老师
 * @param iskid 获取者是否孩子
 * @param badgeinfotype 勋章类型
 */
class BadgeInfo(
    val uid: Long,
    val avatar: String?,
    val title: String,
    val desc: String,
    val cn: Int,
    val key: String,
    val grayavatar: String,
    val istea: Boolean,
    val iskid: Boolean,
    val badgeinfotype: Int
) : GsonParseData {
}
