/*
 * Serializable bag of public fields with defaults (0, false, Channel.kUnKnown) for a course: id,
 * price flag, channel, live and recorded flags, start time.
 */
package com.obvalia.course.detail;

import com.obvalia.talk.baseservice.course.Channel;

import java.io.Serializable;

public class CourseDetailOption implements Serializable {

    public long courseId = 0;
    public boolean showPrice = false;
    public Channel channel = Channel.kUnKnown;
    public boolean isLive = false;
    public boolean isRecorded = false;
    public long startTime = 0;
}
