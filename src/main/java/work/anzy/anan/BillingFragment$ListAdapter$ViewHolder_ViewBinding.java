/*
 * Binds the btnBuy ImageView of a billing list row into BillingFragment.ListAdapter.ViewHolder and
 * nulls it again on unbind. The holder's ButterKnife.bind call creates this binding; a second
 * unbind throws IllegalStateException because target is already null.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class BillingFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BillingFragment.ListAdapter.ViewHolder target;

  public BillingFragment$ListAdapter$ViewHolder_ViewBinding(BillingFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.btnBuy = Utils.findRequiredViewAsType(source, R.id.btnBuy, "field 'btnBuy'", ImageView.class);
  }

  @Override
  public void unbind() {
    BillingFragment.ListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBuy = null;
  }
}
