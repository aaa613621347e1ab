/*
 * Keeps one value for one user id at a time. Asking for the same uid returns the cached value;
 * asking for another creates a new one through the factory and closes the old one with the closer.
 * The shared closingOwner instance does this for RoomDatabase objects.
 */
package cn.weldalor.im.database;

import androidx.room.RoomDatabase;

import java.util.Objects;

final class UserDatabaseOwner<T> {

    static final UserDatabaseOwner<RoomDatabase> closingOwner = new UserDatabaseOwner<>(new Closer() {
        @Override // cn.weldalor.im.database.UserDatabaseOwner.Closer
        public final void close(Object obj) {
            ((RoomDatabase) obj).close();
        }
    });
    private boolean hasCachedValue;
    private final Closer closer;
    private Object cachedValue;
    private long cachedKey = 0;

    interface Closer<T> {
        void close(T value);
    }

    interface Factory<T> {
        T create(long uid);
    }

    UserDatabaseOwner(Closer closer) {
        this.closer = closer;
    }

    /** Returns the cached value for this uid, otherwise creates a new one and closes the previous. */
    synchronized T getOrCreate(long uid, Factory factory) {
        if (this.hasCachedValue && this.cachedKey == uid) {
            return (T) this.cachedValue;
        }
        // The new value exists before the old one is closed. A null from the factory throws before
        // anything is closed. If closing the old value fails, the new one is closed and the error
        // is rethrown, leaving the cached fields unchanged.
        T created = (T) factory.create(uid);
        Objects.requireNonNull(created);
        T previous = (T) this.cachedValue;
        if (this.hasCachedValue) {
            try {
                this.closer.close(previous);
            } catch (Error | RuntimeException error) {
                this.closer.close(created);
                throw error;
            }
        }
        this.cachedValue = created;
        this.cachedKey = uid;
        this.hasCachedValue = true;
        return created;
    }
}
