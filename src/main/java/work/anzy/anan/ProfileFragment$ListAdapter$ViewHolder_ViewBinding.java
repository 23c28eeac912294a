/*
 * Looks up a profile list row's title and value TextViews by id in the row view, stores them on
 * the ViewHolder, and later sets both fields back to null.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

/**
 * Fills and clears the ViewHolder's two TextViews. unbind() may run only once, and a second call throws
 * IllegalStateException.
 */
public class ProfileFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProfileFragment.ListAdapter.ViewHolder target;

  public ProfileFragment$ListAdapter$ViewHolder_ViewBinding(ProfileFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the row view lacks the id or holds a different view type,
    // and the quoted field name goes into that error message.
    target.profileTitle = Utils.findRequiredViewAsType(source, R.id.profileTitle, "field 'profileTitle'", TextView.class);
    target.profileValue = Utils.findRequiredViewAsType(source, R.id.profileValue, "field 'profileValue'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileFragment.ListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileTitle = null;
    target.profileValue = null;
  }
}
