/*
 * Room access to note_draft. update matches rows by primary key, queryById returns null when no
 * row has that id, and count counts non-null _id values.
 */
package com.obvalia.note.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface NoteDraftDao {
    /**
     * 添加草稿
     */
    @Insert
    fun insert(draft: NoteDraft)

    /**
     * 更新草稿
     */
    @Update
    fun update(draft: NoteDraft)

    /**
     * 查询所有草稿
     */
    @Query("select * from note_draft")
    fun queryAll(): List<NoteDraft>

    /**
     * 按 id 查询草稿
     */
    @Query("SELECT * FROM note_draft where _id=:id limit 1")
    fun queryById(id: Long): NoteDraft?

    /**
     * draft 数量
     */
    @Query("select count(_id) from note_draft")
    fun count(): Int

    /**
     * 删除
     */
    @Query("delete from note_draft where _id = :id")
    fun delete(id: Long)
}
