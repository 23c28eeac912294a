/*
 * Looks up the icon, headline and arrow views of one list row by id and stores them in a row
 * holder's fields, failing if any view is missing or has the wrong type. Unbinding later nulls
 * those fields, and it can happen only once per binding.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ArticleFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ArticleFragment.ListAdapter.ViewHolder target;

  public ArticleFragment$ListAdapter$ViewHolder_ViewBinding(ArticleFragment.ListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.menuListIcon = Utils.findRequiredViewAsType(source, R.id.menuListIcon, "field 'menuListIcon'", ImageView.class);
    target.menuListHeadline = Utils.findRequiredViewAsType(source, R.id.menuListHeadline, "field 'menuListHeadline'", TextView.class);
    target.menuListArrow = Utils.findRequiredViewAsType(source, R.id.menuListArrow, "field 'menuListArrow'", TextView.class);
  }

  @Override
  public void unbind() {
    ArticleFragment.ListAdapter.ViewHolder target = this.target;
    // The target reference doubles as the bound flag: once it is null, unbind has already run, so
    // a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuListIcon = null;
    target.menuListHeadline = null;
    target.menuListArrow = null;
  }
}
