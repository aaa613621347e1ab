package cn.weldalor.im.database

import androidx.annotation.IntRange
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 聊天消息表数据模型
 */
@Entity
data class ChatMessageData(
    /**
     * 数据库主键，客户端使用情况下需做到唯一性保证
     */
    @PrimaryKey
    @ColumnInfo val messageId: Long,
    /**
     * 服务端生成的唯一ID
     * 客户端如果生成则传 0
     */
    @ColumnInfo val serverMessageId: Long,
    /**
     * 会话ID，若为单聊则为对端客户端ID，群聊为groupId(一般为正数)
     */
    @ColumnInfo val chatId: Long,
    /**
     * 创建时间
     */
    @ColumnInfo val createTime: Long,
    /**
     * 消息体
     */
    @ColumnInfo val messageData: String,
    /**
     * 是否为群聊消息
     * 1-》单聊
     * 2-》群聊消息
     */
    @IntRange(from = 1L, to = 2L)
    @ColumnInfo val isGroupMessage: Int
)
