/*
 * Copies the open_video extra from the launch intent into ModifyReceiveModeActivity when ARouter
 * injects that activity.
 */
package com.obvalia.teacher.settings;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ModifyReceiveModeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ModifyReceiveModeActivity substitute = (ModifyReceiveModeActivity)target;
    // A missing extra keeps the field's current value, which is false unless it was set earlier.
    substitute.openVideo = substitute.getIntent().getBooleanExtra("open_video", substitute.openVideo);
  }
}
