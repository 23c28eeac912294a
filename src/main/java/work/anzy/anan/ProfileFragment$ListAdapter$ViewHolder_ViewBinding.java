package work.anzy.anan;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import o0.c_2;

/**
 * Fills and clears the ViewHolder's two TextViews. a() may run only once, and a second call throws
 * IllegalStateException.
 */
public class ProfileFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProfileFragment.ListAdapter.ViewHolder target;

  public ProfileFragment$ListAdapter$ViewHolder_ViewBinding(ProfileFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.profileTitle = c_2.c(source, R.id.profileTitle, "field 'profileTitle'", TextView.class);
    target.profileValue = c_2.c(source, R.id.profileValue, "field 'profileValue'", TextView.class);
  }

  @Override
  public void a() {
    ProfileFragment.ListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated unbind fails on the check above rather than
    // touching views that are already gone.
    this.target = null;

    target.profileTitle = null;
    target.profileValue = null;
  }
}
