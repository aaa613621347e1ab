/*
 * Named flow-stage codes for comparing against ApplyAuditionInfo.flowcode; JvmName fixes the Java
 * class name to ApplyAuditionInfoKt.
 */
@file:JvmName("ApplyAuditionInfoKt")

package cn.obvalia.talk.module.homepage.junior.model

// 申请试听流程状态码，对应 ApplyAuditionInfo.flowcode
const val APPLYFLOW_APPLY_BEFORE = 1000

const val APPLYFLOW_APPLY_DISPATCH = 1001

const val APPLYFLOW_APPLY_CLASS_BEFORE = 1002

const val APPLYFLOW_APPLY_CLASS_AFTER = 1003

const val APPLYFLOW_APPLY_CLASS_NOT_COMPLETE = 1005

const val APPLYFLOW_APPLY_CLASS_STARTED = 1006

const val APPLYFLOW_APPLY_OVER = 4004
