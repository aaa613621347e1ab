/*
 * Marker annotation with SOURCE retention, so it is absent from compiled classes.
 */
package com.obvalia.talk.baseservice.data

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CONSTRUCTOR, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
annotation class ProguardKeep
