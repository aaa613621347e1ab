package cn.obvalia.moments.detail;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.obvalia.moments.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;

/**
 * The screen of one podcast: hosts the detail fragment, which reads the podcast id, the "showsoft" flag and a
 * serialized podcast from the extras the route was opened with.
 */
@Route(path = "/moments/podcast/detail")
public class PodcastDetailActivity extends RendaVelBaseActivity {

  private Fragment contentFragment;

  @Override
  protected int getLayoutResId() {
    return R.layout.f;
  }

  @Override
  protected void getViews() {

  }

  @Override
  protected boolean initData() {
    return true;
  }

  @Override
  protected void initViews() {
    Bundle arguments = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
    contentFragment = (Fragment) ARouter.getInstance().build("/moments/podcast/detail_fragment").with(arguments).navigation();
    getSupportFragmentManager().beginTransaction().replace(R.id.n0, contentFragment).commit();
  }

  @Override
  protected void registerListeners() {

  }

  /** Pickers opened with this activity report back here; the fragment gets their results. */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (contentFragment != null) {
      contentFragment.onActivityResult(requestCode, resultCode, data);
    }
  }
}
