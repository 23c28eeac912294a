/*
 * Connects ProfileAddressActivity's layout to the activity. The OK and Back views call clickBtnOk
 * and clickBtnBack, and the prefectures array is loaded into the activity's field. unbind detaches
 * both click listeners and can run only once.
 */
package work.anzy.anan;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class ProfileAddressActivity_ViewBinding implements Unbinder {
  private ProfileAddressActivity target;
  private View viewBtnOk;
  private View viewBtnBack;

  public ProfileAddressActivity_ViewBinding(final ProfileAddressActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the bound method when the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.btnOk, "method 'clickBtnOk'");
    viewBtnOk = view;
    // DebouncingOnClickListener is used instead of a plain listener, so repeated taps do not start
    // clickBtnOk more than once while the geocoder and server checks are still pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnOk();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'clickBtnBack'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnBack();
      }
    });

    Context context = source.getContext();
    target.prefectures = context.getResources().getStringArray(R.array.prefectures);
  }

  @Override
  public void unbind() {
    ProfileAddressActivity target = this.target;
    // target is cleared first, so a second unbind throws instead of touching released views. The
    // prefectures field is left as it is.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
