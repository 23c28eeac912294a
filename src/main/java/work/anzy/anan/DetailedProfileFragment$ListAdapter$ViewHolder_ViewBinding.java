/*
 * Fills a row ViewHolder's three view fields by id lookup in the row's root view, and clears them
 * again on unbind. Utils.findRequiredViewAsType throws when an id is absent or the view has
 * another type, and names the field in its message.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class DetailedProfileFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DetailedProfileFragment.ListAdapter.ViewHolder holder;

  public DetailedProfileFragment$ListAdapter$ViewHolder_ViewBinding(
      DetailedProfileFragment.ListAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    holder.menuListIcon = Utils.findRequiredViewAsType(source, R.id.menuListIcon, "field 'menuListIcon'", ImageView.class);
    holder.menuListHeadline = Utils.findRequiredViewAsType(source, R.id.menuListHeadline, "field 'menuListHeadline'", TextView.class);
    holder.menuListValue = Utils.findRequiredViewAsType(source, R.id.menuListValue, "field 'menuListValue'", TextView.class);
  }

  @Override
  public void unbind() {
    DetailedProfileFragment.ListAdapter.ViewHolder holder = this.holder;
    // A second unbind finds holder already null and throws instead of doing nothing.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.menuListIcon = null;
    holder.menuListHeadline = null;
    holder.menuListValue = null;
  }
}
