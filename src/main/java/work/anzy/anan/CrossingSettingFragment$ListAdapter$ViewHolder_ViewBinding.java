/*
 * Wires the three views of one settings list row into a
 * CrossingSettingFragment.ListAdapter.ViewHolder and later releases them. The constructor looks up
 * each view by id in the given row and assigns it to the matching holder field as an ImageView or
 * TextView. unbind clears those fields and may succeed only once per binding.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class CrossingSettingFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields were filled; unbind sets it to null, which is how a second unbind is
   * detected and rejected.
   */
  private CrossingSettingFragment.ListAdapter.ViewHolder target;

  public CrossingSettingFragment$ListAdapter$ViewHolder_ViewBinding(CrossingSettingFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.menuListIcon = Utils.findRequiredViewAsType(source, R.id.menuListIcon, "field 'menuListIcon'", ImageView.class);
    target.menuListHeadline = Utils.findRequiredViewAsType(source, R.id.menuListHeadline, "field 'menuListHeadline'", TextView.class);
    target.menuListValue = Utils.findRequiredViewAsType(source, R.id.menuListValue, "field 'menuListValue'", TextView.class);
  }

  @Override
  public void unbind() {
    CrossingSettingFragment.ListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuListIcon = null;
    target.menuListHeadline = null;
    target.menuListValue = null;
  }
}
