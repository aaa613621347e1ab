package cn.weldalor.im.chat.utils;

/**
 * Hands out ids for messages made on this device (local ids and database row ids). Ids are the
 * current time in ms times 1000, moved up by one when that is not above the last id, so they
 * rise strictly and stay unique across restarts.
 */
public final class LocalIdCreator {
    private static final LocalIdCreator INSTANCE = new LocalIdCreator();
    private long lastId;

    private LocalIdCreator() {
    }

    public static LocalIdCreator getInstance() {
        return INSTANCE;
    }

    public static LocalIdCreator instance() {
        return INSTANCE;
    }

    public synchronized long nextId() {
        lastId = Math.max(System.currentTimeMillis() * 1000, lastId + 1);
        return lastId;
    }

    public long createId() {
        return nextId();
    }

    public long generate() {
        return nextId();
    }

    public long generateId() {
        return nextId();
    }

    public long getLocalId() {
        return nextId();
    }
}
