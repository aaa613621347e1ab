/*
 * Holds fixed string identifiers that name note events: personal notes, sharing, and draft
 * editing.
 */
package com.obvalia.note.model

class Constants {
    companion object {
        const val MY_NOTE_EVENT_ID = "my_notes"
        const val SHARE_NOTE_EVENT_ID = "share_note"
        const val EDIT_NOTE_EVENT_ID = "edit_draft"
    }
}
