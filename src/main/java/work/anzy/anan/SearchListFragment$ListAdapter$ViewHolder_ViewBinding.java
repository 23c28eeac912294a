/*
 * Links a search-list row's ViewHolder to its inflated row view. The constructor looks up six
 * child views by id and stores them in the holder's fields, and unbind sets those fields back to
 * null. ButterKnife.bind(this, view) in the ViewHolder constructor finds this class by name.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchListFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchListFragment.ListAdapter.ViewHolder target;

  public SearchListFragment$ListAdapter$ViewHolder_ViewBinding(
      SearchListFragment.ListAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the row lacks the id or the
    // view has another type.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.iconFavorite = Utils.findRequiredViewAsType(source, R.id.iconFavorite, "field 'iconFavorite'", ImageView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", TextView.class);
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
    target.selfIntroduction = Utils.findRequiredViewAsType(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchListFragment.ListAdapter.ViewHolder target = this.target;
    // Nulling target right after this check makes any repeated unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.iconFavorite = null;
    target.nickName = null;
    target.age = null;
    target.distance = null;
    target.selfIntroduction = null;
  }
}
