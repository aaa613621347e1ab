package com.rendavel.freetalk.interfaces

/** Events the call posts on the EventBus. */
enum class EventType {
    /** The engine could not take audio focus, as when a phone call is in progress. */
    kStartCallWhenOnTelephone
}
