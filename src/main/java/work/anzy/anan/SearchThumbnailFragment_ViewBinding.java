/*
 * Wires SearchThumbnailFragment to its layout. The constructor finds the grid and four buttons and
 * stores the grid and next-search button in the fragment's fields. It routes item taps and button
 * clicks to the fragment's handlers. Each view is also kept here so unbind can detach its listener
 * later. unbind clears the fragment's fields and this binding's references, and it throws if
 * called twice.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchThumbnailFragment_ViewBinding implements Unbinder {
  private SearchThumbnailFragment target;

  private View gridView;

  private View btnNextSearchView;

  private View btnReloadView;

  private View btnSearchListView;

  private View btnSearchSettingView;

  public SearchThumbnailFragment_ViewBinding(final SearchThumbnailFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an error naming this field and method when the id is absent
    // from the layout.
    view = Utils.findRequiredView(source, R.id.thumbnailGrid, "field 'thumbnailGrid' and method 'clickThumbnail'");
    target.thumbnailGrid = Utils.castView(view, R.id.thumbnailGrid, "field 'thumbnailGrid'", GridView.class);
    gridView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position is forwarded; the view and the id are ignored.
        target.clickThumbnail(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNextSearch, "field 'btnNextSearch' and method 'clickBtnNextSearch'");
    target.btnNextSearch = Utils.castView(view, R.id.btnNextSearch, "field 'btnNextSearch'", TextView.class);
    btnNextSearchView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so a quick double tap does not
    // advance the page twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtnNextSearch();
      }
    });
    // The reload button is not stored on the fragment; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.btnReload, "method 'clickBtnReload'");
    btnReloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtnReload();
      }
    });
    // Both tab buttons call the same handler with the clicked view, and clickTab tells them apart
    // by id.
    view = Utils.findRequiredView(source, R.id.btnSearchList, "method 'clickTab'");
    btnSearchListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickTab(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSearchSetting, "method 'clickTab'");
    btnSearchSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickTab(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SearchThumbnailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnailGrid = null;
    target.btnNextSearch = null;

    ((AdapterView<?>) gridView).setOnItemClickListener(null);
    gridView = null;
    btnNextSearchView.setOnClickListener(null);
    btnNextSearchView = null;
    btnReloadView.setOnClickListener(null);
    btnReloadView = null;
    btnSearchListView.setOnClickListener(null);
    btnSearchListView = null;
    btnSearchSettingView.setOnClickListener(null);
    btnSearchSettingView = null;
  }
}
