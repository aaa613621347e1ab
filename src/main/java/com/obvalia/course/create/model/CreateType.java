package com.obvalia.course.create.model;

/**
 * What the create screen makes: a one-to-one course or a class course.
 */
public enum CreateType {
    kOrdinaryCourse,
    kClassCourse
}
