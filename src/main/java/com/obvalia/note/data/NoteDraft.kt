/*
 * Room entity for table note_draft, with one row per draft keyed by _id. Photos are stored as a
 * JSON array string, and both timestamps are in seconds.
 */
package com.obvalia.note.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "note_draft")
data class NoteDraft(
    @PrimaryKey @ColumnInfo(name = "_id") val draftId: Long?,
    /**
     * 草稿名
     */
    @ColumnInfo val title: String?,
    /**
     * 文本内容
     */
    @ColumnInfo val content: String?,
    /**
     * 草稿的创建时间,Unix 时间戳, 10 位，单位秒
     */
    @ColumnInfo(name = "c_time") val createTime: Long?,
    /**
     * 草稿的更新时间,Unix 时间戳, 10 位，单位秒
     */
    @ColumnInfo(name = "u_time") val updateTime: Long?,
    /**
     * json array 最多9张图片
     */
    @ColumnInfo val photos: String

)
