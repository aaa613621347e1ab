/*
 * Pages through the whiteboard operation records of one live session. After each successful page
 * it requests the next, so the whole history loads without outside calls. getLastFitItem then
 * chooses the record in effect at a given playback time.
 */
package com.obvalia.live.audience.playback;

import com.obvalia.baselogic.whiteboard.model.WhiteBoardDrawState;
import com.obvalia.talk.baseservice.query.QueryList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播回看时，用于显示回看的白板操作记录的列表
 */
public class WhiteBoardDrawStateList
    extends QueryList<WhiteBoardDrawState> {

  private final long liveId;
  private final long lessonId;

  public WhiteBoardDrawStateList(long liveId, long lessonId) {
    this.liveId = liveId;
    this.lessonId = lessonId;
  }

  @Override
  protected WhiteBoardDrawState parseItem(JSONObject jsonObject) {
    return new WhiteBoardDrawState().parse(jsonObject);
  }

  @Override
  protected void fillQueryBody(JSONObject jsonObject) throws JSONException {
    super.fillQueryBody(jsonObject);
    jsonObject.put("lid", liveId);
    if (lessonId != 0) {
      jsonObject.put("lessionid", lessonId);
    }
  }

  /**
   * 根据指定的时间，获取白板的状态
   *
   * @return 最新的在{@code time}之前的白板状态，没有则返回null
   */
  public WhiteBoardDrawState getLastFitItem(long time) {
    WhiteBoardDrawState ret = null;
    // Starts at 0, so a record created at time 0 still qualifies.
    long largestTimeLessOrEqualToTime = 0;
    for (WhiteBoardDrawState item : items) {
      // Create times are multiplied by 1000 to compare with the millisecond playback time. With
      // time 5500 and records at 3 and 5 seconds, the one at 5 seconds wins. Because the
      // comparison uses >=, the later record in list order wins a tie.
      if (item.getCreateTime() * 1000L <= time &&
          item.getCreateTime() * 1000L >= largestTimeLessOrEqualToTime) {
        ret = item;
        largestTimeLessOrEqualToTime = item.getCreateTime() * 1000L;
      }
    }
    return ret;
  }

  @Override
  protected String getQueryUrlSuffix() {
    return "/ugc/livecast/whiteboard/list";
  }

  @Override
  protected void notifyQueryFinish(boolean succeed, String reason) {
    super.notifyQueryFinish(succeed, reason);
    // Each successfully finished page triggers the next query until hasMore() is false, so the
    // whole whiteboard history loads on its own.
    if (succeed && hasMore()) {
      queryMore();
    }
  }
}
