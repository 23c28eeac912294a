package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import o0.c_2;

/**
 * Looks up the three row views and clears them when unbound.
 */
public class ArticleFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ArticleFragment.ListAdapter.ViewHolder target;

  public ArticleFragment$ListAdapter$ViewHolder_ViewBinding(ArticleFragment.ListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.menuListIcon = c_2.c(source, R.id.menuListIcon, "field 'menuListIcon'", ImageView.class);
    target.menuListHeadline = c_2.c(source, R.id.menuListHeadline, "field 'menuListHeadline'", TextView.class);
    target.menuListArrow = c_2.c(source, R.id.menuListArrow, "field 'menuListArrow'", TextView.class);
  }

  @Override
  public void a() {
    ArticleFragment.ListAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, so each binding must be released exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuListIcon = null;
    target.menuListHeadline = null;
    target.menuListArrow = null;
  }
}
