/*
 * Connects FavoriteFragment to its layout. The list view gets item-click and long-click listeners
 * that pass the row position to clickList and longClickList, and btnFavorite is only assigned. The
 * crossing and visit buttons get debounced listeners calling clickTab with the clicked view, and
 * the reload button one calling clickBtnReload. Each listener's view is kept in its own field so
 * unbind can detach it after the fragment's fields are cleared.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FavoriteFragment_ViewBinding implements Unbinder {
  private FavoriteFragment target;

  private View listViewRef;

  private View btnCrossingRef;

  private View btnVisitRef;

  private View btnReloadRef;

  public FavoriteFragment_ViewBinding(final FavoriteFragment fragment, View source) {
    this.target = fragment;

    View view;
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView', method 'clickList', and method 'longClickList'");
    fragment.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    listViewRef = view;
    // One cast serves both listeners, which pass the same position argument.
    AdapterView<?> castView = (AdapterView<?>) view;
    castView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        fragment.clickList(p2);
      }
    });
    castView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // The fragment's return value is passed through, so true marks the long press as consumed.
        return fragment.longClickList(p2);
      }
    });
    fragment.btnFavorite = Utils.findRequiredViewAsType(source, R.id.btnFavorite, "field 'btnFavorite'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnCrossing, "method 'clickTab'");
    btnCrossingRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is forwarded because clickTab tells the crossing and visit buttons
        // apart by id.
        fragment.clickTab(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnVisit, "method 'clickTab'");
    btnVisitRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.clickTab(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReload, "method 'clickBtnReload'");
    btnReloadRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.clickBtnReload();
      }
    });
  }

  @Override
  public void unbind() {
    FavoriteFragment fragment = this.target;
    // A second call fails here, since the first one cleared target.
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    fragment.listView = null;
    fragment.btnFavorite = null;

    ((AdapterView<?>) listViewRef).setOnItemClickListener(null);
    ((AdapterView<?>) listViewRef).setOnItemLongClickListener(null);
    listViewRef = null;

    // Only these three buttons had click listeners set; btnFavorite had none, so it needs no
    // detaching.
    btnCrossingRef.setOnClickListener(null);
    btnCrossingRef = null;
    btnVisitRef.setOnClickListener(null);
    btnVisitRef = null;
    btnReloadRef.setOnClickListener(null);
    btnReloadRef = null;
  }
}
