package cn.obvalia.junior.afterclass.wordcourse.model

/**
 * A reading lesson's counts: words learned, articles read, core words.
 */
data class ReadRecordCount(
    val wordCount: Int = 0,
    val articleCount: Int = 0,
    val coreWordCount: Int = 0,
)
