/*
 * Hosts one content fragment, fetched from the router at "/moments/main/fragment" and shown with a
 * fade in the container during initViews. Activity results are forwarded to that fragment, because
 * it starts its publishing screens with this activity as the caller.
 */
package cn.obvalia.moments.main;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.obvalia.moments.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;

@Route(path = "/moments/main")
public class MomentsActivity extends RendaVelBaseActivity {

  /**
   * Set only in initViews; until then it is null, which the null check in onActivityResult covers.
   */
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
    // Fills any router-injected fields of this activity before the views are built.
    ARouter.getInstance().inject(this);
    return true;
  }

  @Override
  protected void initViews() {
    FragmentManager fm = this.getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.setCustomAnimations(android.R.anim.fade_in,
        android.R.anim.fade_out);
    // The router returns a plain Object, so the cast assumes the path resolves to a Fragment.
    contentFragment = (Fragment) ARouter.getInstance().build("/moments/main/fragment").navigation();
    ft.replace(cn.obvalia.moments.R.id.n0, contentFragment);
    ft.commit();
  }

  @Override
  protected void registerListeners() {

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results arrive here rather than at the fragment, since the fragment launches screens through
    // getActivity().
    if (contentFragment != null) {
      contentFragment.onActivityResult(requestCode, resultCode, data);
    }
  }
}
