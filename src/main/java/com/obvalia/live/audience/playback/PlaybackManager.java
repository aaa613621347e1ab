/*
 * Singleton that loads one playback's details by posting the live id and lesson id to
 * "/ugc/livecast/playback". On success it parses the "ent" object into a Playback, stamps it with
 * the live id, and pushes any follow flag from "ext" into FollowManager for the owner. It then
 * reports to the listener, or passes on the error message on failure.
 */
package com.obvalia.live.audience.playback;

import androidx.lifecycle.LifecycleOwner;

import com.rendavel.profile.domain.FollowManager;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.utils.LogEx;

import org.json.JSONObject;

public class PlaybackManager {

  /**
   * volatile makes the double-checked locking in getInstance publish a fully built instance.
   */
  private static volatile PlaybackManager instance;

  private PlaybackManager() {

  }

  public static PlaybackManager getInstance() {
    if (instance == null) {
      synchronized (PlaybackManager.class) {
        if (instance == null) {
          instance = new PlaybackManager();
        }
      }
    }
    return instance;
  }

  public void loadPlayback(LifecycleOwner owner, final long ownerId, final long lid,
                           final long lessonId, final OnPlaybackLoadedListener listener) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("lid", lid);
      jsonObject.put("lessionid", lessonId);
      HttpTaskBuilder builder = new HttpTaskBuilder("/ugc/livecast/playback");
      builder.setParams(jsonObject)
          .setLifecycleOwner(owner)
          .setListener(task -> {
            if (task.result.success) {
              JSONObject ent = task.result.data.optJSONObject("ent");
              Playback playback = new Playback();
              playback.parse(ent);
              playback.setLiveId(lid);

              JSONObject ext = task.result.data.optJSONObject("ext");
              // The follow state is written only when the server sent the key, so an absent key
              // leaves the cached state unchanged.
              if (ext != null && ext.has("isfollowed")) {
                boolean isFollowed = ext.optBoolean("isfollowed", false);
                FollowManager.getInstance().setFollowed(ownerId, isFollowed);
              }

              if (listener != null) {
                listener.onPlaybackLoaded(playback);
              }
            } else {
              if (listener != null) {
                listener.onPlaybackLoadFailed(lid, task.result.errorMessage());
              }
            }
          })
          .execute();
    } catch (Exception e) {
      // A failure while building or starting the request is only logged; the listener gets no
      // callback in that case.
      LogEx.error(e.getMessage());
    }
  }

  public interface OnPlaybackLoadedListener {

    void onPlaybackLoaded(Playback playback);
    void onPlaybackLoadFailed(long id, String reason);
  }
}
