/*
 * Fills a menu row holder's icon, headline and value fields from a row view, throwing if an id is
 * missing or has the wrong widget type. unbind nulls the three fields and throws on a second call.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ProfileMenuFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProfileMenuFragment.ListAdapter.ViewHolder target;

  public ProfileMenuFragment$ListAdapter$ViewHolder_ViewBinding(ProfileMenuFragment.ListAdapter.ViewHolder target, View source) {
    this.target = target;

    // The row view passed in must contain all three ids. The holder keeps these child views so
    // recycled rows can be refilled without further lookups.
    target.menuListIcon = Utils.findRequiredViewAsType(source, R.id.menuListIcon, "field 'menuListIcon'", ImageView.class);
    target.menuListHeadline = Utils.findRequiredViewAsType(source, R.id.menuListHeadline, "field 'menuListHeadline'", TextView.class);
    target.menuListValue = Utils.findRequiredViewAsType(source, R.id.menuListValue, "field 'menuListValue'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileMenuFragment.ListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuListIcon = null;
    target.menuListHeadline = null;
    target.menuListValue = null;
  }
}
