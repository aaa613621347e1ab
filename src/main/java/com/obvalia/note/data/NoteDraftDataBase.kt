/*
 * Holds one Room database per process for note drafts. The file name includes the current user id,
 * which is read only when the instance is first built.
 */
package com.obvalia.note.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.obvalia.account.AccountImpl

@Database(entities = [NoteDraft::class], version = 1)
abstract class NoteDraftDataBase : RoomDatabase() {
    abstract fun noteDraftDao(): NoteDraftDao

    companion object {
        @Volatile
        private var instance: NoteDraftDataBase? = null

        fun getInstance(context: Context): NoteDraftDataBase {
            return instance ?: synchronized(this) {
                // Re-checked under the lock, so two racing callers build only one database.
                instance?.let { return it }
                val id = AccountImpl.getImpl().getUserId()
                instance = Room.databaseBuilder(
                    context,
                    NoteDraftDataBase::class.java,
                    "rendavel_db_note_$id"
                ).build()
                return instance!!
            }
        }
    }
}
