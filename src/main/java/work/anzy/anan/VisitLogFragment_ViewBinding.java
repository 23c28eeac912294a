/*
 * Binds VisitLogFragment's list and btnVisit fields, and connects the list item click, the two tab
 * buttons and the reload button to the fragment's handlers. Views that get listeners are stored
 * here so unbind can remove them. unbind also clears the fragment's fields and throws if called a
 * second time.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VisitLogFragment_ViewBinding implements Unbinder {
  private VisitLogFragment target;

  private View viewListView;

  private View viewBtnFavorite;

  private View viewBtnCrossing;

  private View viewBtnReload;

  public VisitLogFragment_ViewBinding(VisitLogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickList'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    viewListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        target.clickList(position);
      }
    });
    // btnVisit is bound as a field only, with no listener.
    target.btnVisit = Utils.findRequiredViewAsType(source, R.id.btnVisit, "field 'btnVisit'", TextView.class);
    // btnFavorite and btnCrossing have no fields on the fragment; both call clickTab(v), which
    // switches on the view id.
    view = Utils.findRequiredView(source, R.id.btnFavorite, "method 'clickTab'");
    viewBtnFavorite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTab(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCrossing, "method 'clickTab'");
    viewBtnCrossing = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTab(v);
      }
    });
    viewBtnReload = view = Utils.findRequiredView(source, R.id.btnReload, "method 'clickBtnReload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnReload();
      }
    });
  }

  @Override
  public void unbind() {
    VisitLogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.btnVisit = null;

    ((AdapterView<?>) viewListView).setOnItemClickListener(null);
    viewListView = null;
    viewBtnFavorite.setOnClickListener(null);
    viewBtnFavorite = null;
    viewBtnCrossing.setOnClickListener(null);
    viewBtnCrossing = null;
    viewBtnReload.setOnClickListener(null);
    viewBtnReload = null;
  }
}
