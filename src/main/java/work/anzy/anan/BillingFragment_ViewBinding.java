/*
 * Fills BillingFragment's pointText and itemList from the billing layout and nulls them on unbind,
 * so the fragment stops holding destroyed views. ButterKnife.bind in onCreateView creates this
 * binding, and onDestroyView releases it.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class BillingFragment_ViewBinding implements Unbinder {
  private BillingFragment target;

  public BillingFragment_ViewBinding(BillingFragment target, View source) {
    this.target = target;

    target.pointText = Utils.findRequiredViewAsType(source, R.id.pointText, "field 'pointText'", TextView.class);
    target.itemList = Utils.findRequiredViewAsType(source, R.id.itemList, "field 'itemList'", ListView.class);
  }

  @Override
  public void unbind() {
    BillingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pointText = null;
    target.itemList = null;
  }
}
