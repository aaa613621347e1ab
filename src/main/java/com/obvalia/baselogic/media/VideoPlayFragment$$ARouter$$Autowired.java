/*
 * Fills a VideoPlayFragment's fields from its arguments Bundle, one key per @Autowired field, by
 * way of ARouter's ISyringe injection.
 */
package com.obvalia.baselogic.media;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VideoPlayFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    // The arguments Bundle must be set, since every line below calls getArguments() on it.
    serializationService = ARouter.getInstance().navigation(SerializationService.class);

    VideoPlayFragment substitute = (VideoPlayFragment)target;
    // An absent string key yields null, which replaces the field's "" default, and an absent
    // boolean key yields false.
    substitute.actionObserveTag = substitute.getArguments().getString("action_observe_tag");
    substitute.mVideoPath = substitute.getArguments().getString("video_path");
    substitute.isLandscape = substitute.getArguments().getBoolean("landscape");
    substitute.mReportProcessId = substitute.getArguments().getString("time_process_key");
    substitute.mReportProcessTag = substitute.getArguments().getString("time_process_tag");
    substitute.mReportCompleteTag = substitute.getArguments().getString("time_complete_tag");
    // This key is the field's own name, because its @Autowired annotation gives no name.
    substitute.isFromAlbum = substitute.getArguments().getBoolean("isFromAlbum");
  }
}
