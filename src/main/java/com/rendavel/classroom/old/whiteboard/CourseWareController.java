package com.rendavel.classroom.old.whiteboard;

/**
 * Moves the white board to the previous or next chapter of the course ware; says whether there
 * was one.
 */
public interface CourseWareController {
    boolean toPrevious();

    boolean toNext();
}
