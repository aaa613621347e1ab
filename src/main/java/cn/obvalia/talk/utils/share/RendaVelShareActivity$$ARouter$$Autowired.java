/*
 * Copies RendaVelShareActivity's launch extras into its fields: "object" into mContent and
 * "transmit" into bIsTransmit.
 */
package cn.obvalia.talk.utils.share;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.share.core.content.model.ShareContent;

public class RendaVelShareActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RendaVelShareActivity substitute = (RendaVelShareActivity)target;
    substitute.mContent = (ShareContent) substitute.getIntent().getSerializableExtra("object");
    // The fallback is the field's current value, so a missing "transmit" leaves bIsTransmit as it
    // was.
    substitute.bIsTransmit = substitute.getIntent().getBooleanExtra("transmit", substitute.bIsTransmit);
  }
}
