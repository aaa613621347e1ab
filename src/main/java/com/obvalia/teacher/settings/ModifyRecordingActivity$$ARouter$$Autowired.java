/*
 * Reads the boolean "auto_radio" intent extra into ModifyRecordingActivity's mIsAutoReplyRadio
 * when ARouter injects that activity.
 */
package com.obvalia.teacher.settings;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ModifyRecordingActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ModifyRecordingActivity substitute = (ModifyRecordingActivity)target;
    // The field's current value is the fallback, so an intent without the extra leaves it
    // unchanged.
    substitute.mIsAutoReplyRadio = substitute.getIntent().getBooleanExtra("auto_radio", substitute.mIsAutoReplyRadio);
  }
}
