/*
 * Fills the @Autowired field of RendaVelDirectBroadcastingActivity from its launch intent. inject
 * casts the target and reads the boolean extra "isplayback" into bIsPlayback.
 */
package com.obvalia.livebroadcast;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

import i.a.a.a.d.a;

public class RendaVelDirectBroadcastingActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = a.c().g(SerializationService.class);
    RendaVelDirectBroadcastingActivity substitute = (RendaVelDirectBroadcastingActivity)target;
    // The field's current value is the default, so a missing extra keeps false. The field is
    // written directly, so it must stay non-private and in this package.
    substitute.bIsPlayback = substitute.getIntent().getBooleanExtra("isplayback", substitute.bIsPlayback);
  }
}
