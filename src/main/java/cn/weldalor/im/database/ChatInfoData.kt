/*
 * Room entity for the chat_info table, with one row per chat id holding a string payload and a
 * time.
 */
package cn.weldalor.im.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "chat_info")
data class ChatInfoData(
  @PrimaryKey
  @ColumnInfo(name = "_id")
  val chatId: Long,
  @ColumnInfo(name = "range_time")
  val updateTime: Long,
  @ColumnInfo
  val data: String
)
