/*
 * Wires the search-settings screen to SearchSettingFragment. It binds the listView and searchBadge
 * fields, sends list taps to clickListItem, the search button to clickBtnSearch and both tab
 * buttons to clickTab. It also fills nine string-array fields from resources. unbind clears the
 * two view fields and removes all four listeners.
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

public class SearchSettingFragment_ViewBinding implements Unbinder {
  private SearchSettingFragment target;

  private View listView;

  private View searchButton;

  private View thumbnailButton;

  private View listButton;

  public SearchSettingFragment_ViewBinding(final SearchSettingFragment target, View source) {
    this.target = target;

    View view;
    // Throws an exception naming the field and the method if the layout has no listView id.
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position reaches the fragment; the row view and the id are dropped.
        target.clickListItem(position);
      }
    });
    // searchBadge is bound only as a field and gets no listener.
    target.searchBadge = Utils.findRequiredViewAsType(source, R.id.searchBadge, "field 'searchBadge'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnSearch, "method 'clickBtnSearch'");
    searchButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtnSearch();
      }
    });
    // The thumbnail and list tabs share clickTab, which gets the tapped view to tell them apart.
    view = Utils.findRequiredView(source, R.id.btnSearchThumbnail, "method 'clickTab'");
    thumbnailButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickTab(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSearchList, "method 'clickTab'");
    listButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickTab(clicked);
      }
    });
    // The option arrays are loaded from the source view's context resources, so they follow that
    // context's configuration, and they are read again on each bind.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.searchOrderArray = res.getStringArray(R.array.searchOrder);
    target.searchSexArray = res.getStringArray(R.array.searchSex);
    target.searchAreaArray = res.getStringArray(R.array.searchArea);
    target.searchParam1Array = res.getStringArray(R.array.searchProfileParams1);
    target.searchParam2Array = res.getStringArray(R.array.searchProfileParams2);
    target.searchParam3Array = res.getStringArray(R.array.searchProfileParams3);
    target.searchParam4Array = res.getStringArray(R.array.searchProfileParams4);
    target.searchParam5Array = res.getStringArray(R.array.searchProfileParams5);
    target.searchAttachmentArray = res.getStringArray(R.array.searchAttachment);
  }

  @Override
  public void unbind() {
    SearchSettingFragment target = this.target;
    // target is nulled straight after this check, so any repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.searchBadge = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
    searchButton.setOnClickListener(null);
    searchButton = null;
    thumbnailButton.setOnClickListener(null);
    thumbnailButton = null;
    listButton.setOnClickListener(null);
    listButton = null;
  }
}
