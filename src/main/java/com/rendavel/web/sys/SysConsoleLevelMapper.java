package com.rendavel.web.sys;

import com.rendavel.web.model.MessageLevel;

// Maps a platform console message level (by its ordinal) to MessageLevel; the orders match.
final class SysConsoleLevelMapper {
    private SysConsoleLevelMapper() {
    }

    static MessageLevel fromOrdinal(final int ordinal) {
        final MessageLevel[] levels = MessageLevel.values();
        return ordinal >= 0 && ordinal < levels.length ? levels[ordinal] : MessageLevel.LOG;
    }
}
