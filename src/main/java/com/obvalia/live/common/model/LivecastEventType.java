package com.obvalia.live.common.model;

/**
 * Event types the live-cast detail page and its tabs post on the EventBus: start a comment (a
 * reply when the event carries the comment), ask to delete a comment, play a lesson's recording
 * (the event carries the lesson id), and the room going live, closing and closed.
 */
public enum LivecastEventType {
    kStartComment,
    kDeleteComment,
    kStartPlayback,
    kLivePlaying,
    kLiveClosing,
    kLiveClosed
}
