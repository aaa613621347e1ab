/*
 * Fills SearchLiveCastActivity's mFilterString from the intent's "filter" string extra when
 * ARouter injects the activity, leaving it null if the extra is absent. It looks up the router's
 * SerializationService first.
 */
package cn.obvalia.talk.module.search;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SearchLiveCastActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a SearchLiveCastActivity, and any other object makes this cast throw
    // ClassCastException.
    SearchLiveCastActivity substitute = (SearchLiveCastActivity)target;
    substitute.mFilterString = substitute.getIntent().getStringExtra("filter");
  }
}
