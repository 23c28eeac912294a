/*
 * Wires the search-list screen's views to SearchListFragment. It fills searchList, sends list taps
 * to clickSearchList, sends the reload button to clickBtnReload and both tab buttons to clickTab.
 * unbind removes every listener and clears the stored references.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchListFragment_ViewBinding implements Unbinder {
  private SearchListFragment target;

  /**
   * Each clickable view is kept so that unbind can remove its listener after target has been
   * cleared.
   */
  private View listView;

  private View reloadButton;

  private View thumbnailButton;

  private View settingButton;

  public SearchListFragment_ViewBinding(final SearchListFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.searchList, "field 'searchList' and method 'clickSearchList'");
    target.searchList = Utils.castView(view, R.id.searchList, "field 'searchList'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.clickSearchList(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReload, "method 'clickBtnReload'");
    reloadButton = view;
    // DebouncingOnClickListener ignores a click that arrives straight after another, so a fast
    // double tap does not start two reloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtnReload();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSearchThumbnail, "method 'clickTab'");
    thumbnailButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is passed on so clickTab can switch on its id.
        target.clickTab(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSearchSetting, "method 'clickTab'");
    settingButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickTab(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SearchListFragment target = this.target;
    // Calling unbind a second time throws; removing the listeners stops the detached views from
    // calling into the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchList = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
    reloadButton.setOnClickListener(null);
    reloadButton = null;
    thumbnailButton.setOnClickListener(null);
    thumbnailButton = null;
    settingButton.setOnClickListener(null);
    settingButton = null;
  }
}
