package cn.weldalor.im.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per chatId; data holds the payload as a string.
 */
@Entity
data class ChatInfoData(
  @PrimaryKey
  @ColumnInfo
  val chatId: Long,
  @ColumnInfo
  val updateTime: Long,
  @ColumnInfo
  val data: String
)
