/*
 * Declares the Room database for chat messages and chat info, and hands out the database of the
 * current account. getInstance asks UserDatabaseOwner.closingOwner for the account's database and
 * records it in a volatile field.
 */
package cn.weldalor.im.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.obvalia.account.AccountImpl

@Database(entities = [ChatMessageData::class, ChatInfoData::class], version = 1, exportSchema = false)
abstract class IMDataBase : RoomDatabase() {
    abstract fun chatMessageDataDao(): ChatMessageDataDao
    abstract fun chatInfoDataDao(): ChatInfoDataDao
    /**
     * The account this instance was handed out for. getInstance sets it and compares against it.
     */
    private var userId: Long = 0

    companion object {
        @Volatile
        private var instance: IMDataBase? = null

        fun getInstance(context: Context): IMDataBase {
            val appContext = context.applicationContext ?: context
            val userId = AccountImpl.getImpl().userId
            // One database file per account, opened on demand by the owner
            val newInstance = UserDatabaseOwner.closingOwner.getOrCreate(userId) { id: Long ->
                Room.databaseBuilder(appContext, IMDataBase::class.java, "rendavel_db_im_$id").build()
            } as IMDataBase
            // The caller always receives newInstance. The cached field is replaced only when it is
            // empty or belongs to another account.
            if (instance == null || instance!!.userId != userId) {
                instance = newInstance
                newInstance.userId = userId
            }
            return newInstance
        }
    }
}
