/*
 * Room access for chat_info rows: lookup by id, a limited read, insert, update and delete by id.
 */
package cn.weldalor.im.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ChatInfoDataDao {

  @Query(
    """
  SELECT * FROM chat_info WHERE _id = :id
  """
  )
  fun queryById(id: Long): ChatInfoData?

  @Query(
    """
  SELECT * FROM chat_info LIMIT :limit
  """
  )
  /**
   * There is no ORDER BY, so which rows come back is not fixed.
   */
  fun queryWithLimit(limit: Int): List<ChatInfoData>

  /**
   * The default conflict strategy aborts on an existing _id, so stored rows need update.
   */
  @Insert
  fun insert(chatInfoData: ChatInfoData)

  @Update
  fun update(chatInfoData: ChatInfoData)

  @Query(
    """
  DELETE FROM chat_info WHERE _id = :id
  """
  )
  fun delete(id: Long)
}
