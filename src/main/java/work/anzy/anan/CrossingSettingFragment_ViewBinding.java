/*
 * Attaches a CrossingSettingFragment to its layout. The constructor finds the list, caption and
 * register views by id, stores them in fragment fields, and routes item taps and register clicks
 * to fragment methods. It also loads nine string arrays from the source view's context resources
 * into the fragment. unbind clears the three view fields and detaches both listeners but leaves
 * the string arrays in place.
 */
package work.anzy.anan;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CrossingSettingFragment_ViewBinding implements Unbinder {
  private CrossingSettingFragment target;

  private View viewListView;

  private View viewBtnRegist;

  public CrossingSettingFragment_ViewBinding(final CrossingSettingFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
    // castView throws if the view found for this id is not a ListView.
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    viewListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Unlike the log screen's list, both the tapped row view and its position are passed on.
        target.clickListItem(itemView, position);
      }
    });
    target.caption = Utils.findRequiredViewAsType(source, R.id.caption, "field 'caption'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnRegist, "field 'btnRegist' and method 'clickBtnRegist'");
    target.btnRegist = Utils.castView(view, R.id.btnRegist, "field 'btnRegist'", TextView.class);
    viewBtnRegist = view;
    // The same object as target.btnRegist, kept separately so its listener can still be removed
    // after the field is nulled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtnRegist();
      }
    });
    // String array resources bound to the fragment
    Resources resources = source.getContext().getResources();
    // Arrays are resolved once, at bind time, from the source view's context; later configuration
    // changes do not reload them here.
    target.crossingArea = resources.getStringArray(R.array.crossingArea);
    target.searchSex = resources.getStringArray(R.array.searchSex);
    // Resource names searchProfileParams1 to 5 map to fields searchParam1 to 5.
    target.searchParam1 = resources.getStringArray(R.array.searchProfileParams1);
    target.searchParam2 = resources.getStringArray(R.array.searchProfileParams2);
    target.searchParam3 = resources.getStringArray(R.array.searchProfileParams3);
    target.searchParam4 = resources.getStringArray(R.array.searchProfileParams4);
    target.searchParam5 = resources.getStringArray(R.array.searchProfileParams5);
    target.selectOnOff = resources.getStringArray(R.array.selectOnOff);
    target.searchAttachment = resources.getStringArray(R.array.searchAttachment);
  }

  // Releases the bound views and listeners; a second call throws.
  @Override
  public void unbind() {
    CrossingSettingFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are nulled; the string arrays stay set on the fragment.
    target.listView = null;
    target.caption = null;
    target.btnRegist = null;

    ((AdapterView<?>) viewListView).setOnItemClickListener(null);
    viewListView = null;
    // Removes the click listener through the saved reference, since the fragment field was cleared
    // above.
    viewBtnRegist.setOnClickListener(null);
    viewBtnRegist = null;
  }
}
