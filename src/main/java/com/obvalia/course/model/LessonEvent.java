package com.obvalia.course.model;

/**
 * Event types the course screens post on the EventBus: a lesson was refunded, or the chosen price
 * package of a course changed.
 */
public enum LessonEvent {
    kEventRefundLesson,
    kEventChangeExtendPrice
}
