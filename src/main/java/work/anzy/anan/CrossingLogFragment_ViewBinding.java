/*
 * Attaches a CrossingLogFragment to views found under a source view. The constructor looks up each
 * required view by id, stores the list and crossing text view in the fragment's fields, and hooks
 * listeners that forward list taps and button clicks to fragment methods. Each view that gets a
 * listener is also kept here, so unbind can detach it later. Build this once the layout exists;
 * unbind then clears the fragment fields and listeners, and it may run only once.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CrossingLogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so it doubles as the flag that unbinding already happened.
   */
  private CrossingLogFragment target;

  private View viewListView;

  private View viewBtnFavorite;

  private View viewBtnVisit;

  private View viewBtnReload;

  public CrossingLogFragment_ViewBinding(final CrossingLogFragment target, View source) {
    this.target = target;

    View view;
    // Throws if no view with this id exists under source; the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickList'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    viewListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the row position reaches the fragment; the parent, row view and row id are dropped.
        target.clickList(position);
      }
    });
    target.btnCrossing = Utils.findRequiredViewAsType(source, R.id.btnCrossing, "field 'btnCrossing'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnFavorite, "method 'clickTab'");
    viewBtnFavorite = view;
    // Butter Knife's debouncing listener ignores a rapid repeat click until the pending one has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Favorite and visit both call clickTab, and the clicked view is passed so the fragment
        // can tell which button fired.
        target.clickTab(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnVisit, "method 'clickTab'");
    viewBtnVisit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickTab(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReload, "method 'clickBtnReload'");
    viewBtnReload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtnReload();
      }
    });
  }

  // Releases the bound views and listeners; a second call throws.
  @Override
  public void unbind() {
    CrossingLogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the two view fields are cleared on the fragment; the three buttons were never stored
    // there.
    target.listView = null;
    target.btnCrossing = null;

    ((AdapterView<?>) viewListView).setOnItemClickListener(null);
    viewListView = null;
    // These saved view references exist only so listeners can be removed here.
    viewBtnFavorite.setOnClickListener(null);
    viewBtnFavorite = null;
    viewBtnVisit.setOnClickListener(null);
    viewBtnVisit = null;
    viewBtnReload.setOnClickListener(null);
    viewBtnReload = null;
  }
}
