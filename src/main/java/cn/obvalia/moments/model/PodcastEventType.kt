package cn.obvalia.moments.model

/**
 * Events the moments screens post to each other: a podcast was deleted (data: its id, a Long) or
 * changed (data: the Podcast), so lists holding it delete or replace it.
 */
enum class PodcastEventType {
    kDeletePodcast, kUpdatePodcastList
}
