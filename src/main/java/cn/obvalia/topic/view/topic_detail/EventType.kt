/*
 * Event kinds posted on the EventBus, such as a request to start a comment.
 */
package cn.obvalia.topic.view.topic_detail

enum class EventType {
    StartComment
}
