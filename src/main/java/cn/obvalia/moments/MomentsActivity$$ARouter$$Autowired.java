/*
 * Copies the "show_back_view" boolean extra into MomentsActivity.showBackView when ARouter injects
 * the activity, and keeps the field's current value if the extra is absent.
 */
package cn.obvalia.moments;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MomentsActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MomentsActivity substitute = (MomentsActivity)target;
    substitute.showBackView = substitute.getIntent().getBooleanExtra("show_back_view", substitute.showBackView);
  }
}
