/*
 * Copies the page's intent extras into the fields of a VideoPlayActivity when ARouter injects it.
 * It casts the target and reads five extras by their literal keys, which must match the @Autowired
 * names in the activity.
 */
package cn.obvalia.talk.utils.video;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VideoPlayActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    VideoPlayActivity substitute = (VideoPlayActivity)target;
    substitute.mVideoPath = substitute.getIntent().getStringExtra("video_path");
    // A missing boolean extra keeps the field's current value, false by default. A missing string
    // extra yields null, so the string fields can end up null rather than empty.
    substitute.isLandscape = substitute.getIntent().getBooleanExtra("landscape", substitute.isLandscape);
    substitute.mReportProcessId = substitute.getIntent().getStringExtra("time_process_key");
    substitute.mReportProcessTag = substitute.getIntent().getStringExtra("time_process_tag");
    substitute.mReportCompleteTag = substitute.getIntent().getStringExtra("time_complete_tag");
  }
}
