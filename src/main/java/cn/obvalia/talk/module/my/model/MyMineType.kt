/*
 * Marker annotation kept in source only and dropped at compilation.
 */
package cn.obvalia.talk.module.my.model

@Retention(AnnotationRetention.SOURCE)
@Target
annotation class MyMineType
