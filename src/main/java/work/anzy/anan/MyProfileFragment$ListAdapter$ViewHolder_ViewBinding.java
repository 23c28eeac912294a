/*
 * Binds the two text views of one profile list row into its ViewHolder, and clears them again on
 * unbind, which throws if called a second time.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyProfileFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyProfileFragment.ListAdapter.ViewHolder target;

  /**
   * Called from the ViewHolder constructor with the row view; each lookup throws if the row layout
   * lacks the id.
   */
  public MyProfileFragment$ListAdapter$ViewHolder_ViewBinding(MyProfileFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.profileTitle = Utils.findRequiredViewAsType(source, R.id.profileTitle, "field 'profileTitle'", TextView.class);
    target.profileValue = Utils.findRequiredViewAsType(source, R.id.profileValue, "field 'profileValue'", TextView.class);
  }

  @Override
  public void unbind() {
    MyProfileFragment.ListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileTitle = null;
    target.profileValue = null;
  }
}
