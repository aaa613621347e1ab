/*
 * Exposes the moments module to other modules as a routed MomentService. getMomentList returns the
 * moment query list for one member. createMomentAdapter builds a moment adapter whose display
 * flags come from the caller, reports an analytics event and opens the podcast detail page when an
 * item is clicked, and, for the user's own moments only, reports voice playback starts. init does
 * nothing.
 */
package cn.obvalia.moments.component;

import android.content.Context;

import cn.cydevex.ui.BaseListAdapter;
import cn.obvalia.moments.adapter.AbsMomentAdapter;
import cn.obvalia.moments.model.PodcastByUidList;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.fragment.FragmentTransactor;
import com.obvalia.baselogic.fragment.FragmentTransactorOwner;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.network.data.list.XCQueryList;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.MomentService;

@Route(
    path = "/moments/service/moment",
    name = "成长圈Module对外提供的接口"
)
public class MomentServiceImpl implements MomentService {

  @Override
  public void init(Context context) {

  }

  @Override
  public XCQueryList getMomentList(long memberId) {
    // Builds a fresh list keyed by the given member id on every call.
    return new PodcastByUidList(memberId);
  }

  @Override
  public BaseListAdapter createMomentAdapter(final Context context, boolean isMyMoments,
      BaseList baseList,
      boolean showsoft, boolean showMediator, boolean showUserInfo) {
    // Only the three display flags go into the adapter options; isMyMoments is not passed in and
    // only decides whether the voice handler is attached below.
    BaseListAdapter baseListAdapter = new AbsMomentAdapter.Builder(context, baseList).setOption(
        new AbsMomentAdapter.MomentsAdapterOption()
            .setShowMediator(showMediator)
            .setShowSoft(showsoft)
            .setShowUserInfo(showUserInfo)
    ).build();
    ((AbsMomentAdapter) baseListAdapter).setOnItemClickEventHandler((memberId, isInputSoft) -> {
      UMAnalyticsHelper.reportEvent(
          BaseApp.getApplication(),
          "teacher_profile",
          "点击动态进入详情"
      );
      // The handler's first argument is sent under "podcastId", so the detail page reads it by
      // that key; the soft-input flag is sent as "showsoft".
      Param params = new Param();
      params.put("showsoft", isInputSoft);
      params.put("podcastId", memberId);

      // A context that owns a fragment transactor opens the detail through it, and nothing opens
      // when its transactor is null; any other context falls back to the global route with a null
      // context argument.
      if (context instanceof FragmentTransactorOwner) {
        FragmentTransactor transactor = ((FragmentTransactorOwner) context).getFragmentTransactor();
        if (transactor != null) {
          transactor.transactActivity("/moments/podcast/detail", params);
        }
      } else {
        RouterConstants.INSTANCE.openUrl(null, "/moments/podcast/detail", params);
      }
    });

    // Without this branch no voice-start handler is set by this method.
    if (isMyMoments) {
      ((AbsMomentAdapter) baseListAdapter).setOnVoiceStart(() ->
          UMAnalyticsHelper.reportEvent(
              BaseApp.getApplication(),
              "teacher_profile",
              "点击语音播客播放"
          ));
    }
    return baseListAdapter;
  }
}
