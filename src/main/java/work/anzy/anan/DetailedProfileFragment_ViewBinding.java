/*
 * Wires DetailedProfileFragment to its inflated layout. The constructor looks up the list view and
 * the register button and stores them in the fragment's fields. It routes item clicks, by
 * position, to clickListItem and debounced button clicks to clickBtnRegist, and loads the
 * profileParamTitles string array. unbind reverses the field and listener setup and may run only
 * once per instance.
 */
package work.anzy.anan;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DetailedProfileFragment_ViewBinding implements Unbinder {
  private DetailedProfileFragment target;

  private View listViewRef;

  private View btnRegistRef;

  public DetailedProfileFragment_ViewBinding(final DetailedProfileFragment fragment, View source) {
    this.target = fragment;

    View view;
    // findRequiredView throws when the id is absent from the layout; the description string only
    // feeds that error message.
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
    fragment.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    // Kept separately so unbind can still detach the listener after the fragment's field has been
    // nulled.
    listViewRef = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        fragment.clickListItem(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRegist, "field 'btnRegist' and method 'clickBtnRegist'");
    fragment.btnRegist = Utils.castView(view, R.id.btnRegist, "field 'btnRegist'", TextView.class);
    btnRegistRef = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a double tap does not run clickBtnRegist twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.clickBtnRegist();
      }
    });

    Context context = source.getContext();
    Resources resources = context.getResources();
    fragment.profileParamTitles = resources.getStringArray(R.array.profileParamTitles);
  }

  @Override
  public void unbind() {
    DetailedProfileFragment fragment = this.target;
    if (fragment == null) {
      // A second unbind finds target already null and fails here.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    fragment.listView = null;
    fragment.btnRegist = null;

    ((AdapterView<?>) listViewRef).setOnItemClickListener(null);
    listViewRef = null;

    btnRegistRef.setOnClickListener(null);
    btnRegistRef = null;
  }
}
