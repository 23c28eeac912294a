/*
 * Connects ProfileMenuFragment's list view. It stores the ListView in the fragment, forwards item
 * clicks to clickListItem with only the position, and loads profileOpenCds from resources. unbind
 * nulls the list field, removes the item-click listener and throws if called a second time.
 */
package work.anzy.anan;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ProfileMenuFragment_ViewBinding implements Unbinder {
  private ProfileMenuFragment target;
  private View viewListView;

  public ProfileMenuFragment_ViewBinding(final ProfileMenuFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    viewListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.clickListItem(position);
      }
    });

    Context context = source.getContext();
    target.profileOpenCds = context.getResources().getStringArray(R.array.profileOpenCds);
  }

  @Override
  public void unbind() {
    ProfileMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    ((AdapterView<?>) viewListView).setOnItemClickListener(null);
    viewListView = null;
  }
}
