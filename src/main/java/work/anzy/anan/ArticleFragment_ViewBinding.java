/*
 * Assigns ArticleFragment's listView field from the inflated view and sends each item click's
 * position to clickListItem. Unbinding nulls the field and removes the click listener.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ArticleFragment_ViewBinding implements Unbinder {
  private ArticleFragment target;

  /**
   * The view is kept here so unbind can still remove the listener after the target's field has
   * been cleared.
   */
  private View listViewNode;

  public ArticleFragment_ViewBinding(final ArticleFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup, so the binding throws if the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    listViewNode = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.clickListItem(position);
      }
    });
  }

  @Override
  public void unbind() {
    ArticleFragment target = this.target;
    // Calling this a second time throws. The fragment calls it once, from onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    ((AdapterView<?>) listViewNode).setOnItemClickListener(null);
    listViewNode = null;
  }
}
