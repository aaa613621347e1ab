/*
 * Empty abstract base type that declares no fields or methods.
 */
package com.obvalia.course.create;

public abstract class CourseCreateBase {
}
