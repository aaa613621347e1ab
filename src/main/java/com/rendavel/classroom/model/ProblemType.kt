package com.rendavel.classroom.model

/**
 * 课中问题类型
 */
class ProblemType(
    /**
     * 问题类型
     */
    val key: String,
    /**
     * 问题类型描述
     */
    val desp: String
)
