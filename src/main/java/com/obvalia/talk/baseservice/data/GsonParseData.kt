package com.obvalia.talk.baseservice.data

/**
 * Marks a model that Gson builds from, or writes to, the server's JSON field by field.
 */
interface GsonParseData
