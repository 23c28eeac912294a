/*
 * Binds the five views of one list row to a ViewHolder when it is built, and clears them again on
 * unbind.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class BasicProfileFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BasicProfileFragment.ListAdapter.ViewHolder target;

  public BasicProfileFragment$ListAdapter$ViewHolder_ViewBinding(
    BasicProfileFragment.ListAdapter.ViewHolder target, View source
  ) {
    // The target is kept only so that unbind can clear it. A null target afterwards marks the
    // binding as already cleared.
    this.target = target;

    // Each lookup needs a view with the given id and a matching type. With ButterKnife, a missing
    // view or a wrong type throws here, with the quoted field name in the message.
    target.menuListItem = Utils.findRequiredViewAsType(source, R.id.menuListItem, "field 'menuListItem'", LinearLayout.class);
    target.menuListIcon = Utils.findRequiredViewAsType(source, R.id.menuListIcon, "field 'menuListIcon'", ImageView.class);
    target.menuListHeadline = Utils.findRequiredViewAsType(source, R.id.menuListHeadline, "field 'menuListHeadline'", TextView.class);
    target.menuListValue = Utils.findRequiredViewAsType(source, R.id.menuListValue, "field 'menuListValue'", TextView.class);
    target.menuListArrow = Utils.findRequiredViewAsType(source, R.id.menuListArrow, "field 'menuListArrow'", TextView.class);
  }

  @Override
  public void unbind() {
    BasicProfileFragment.ListAdapter.ViewHolder this_ = target;
    // Unbinding a second time throws, because the first call already set target to null.
    if (this_ == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    this_.menuListItem = null;
    this_.menuListIcon = null;
    this_.menuListHeadline = null;
    this_.menuListValue = null;
    this_.menuListArrow = null;
  }
}
