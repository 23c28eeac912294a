/*
 * Wires a TutorialActivity to its layout. It binds the ViewPager2 and TabLayout fields and routes
 * debounced taps on the start button to inspectInit. unbind clears the fields and listener exactly
 * once; a second call throws.
 */
package work.anzy.anan;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TutorialActivity_ViewBinding implements Unbinder {
  private TutorialActivity target;

  /**
   * The start button has no field on the activity, so it is kept here for unbind to detach.
   */
  private View startButtonView;

  public TutorialActivity_ViewBinding(final TutorialActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager2 = Utils.findRequiredViewAsType(source, R.id.viewPager2, "field 'viewPager2'", ViewPager2.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.buttonStart, "method 'inspectInit'");
    startButtonView = view;
    // Debouncing drops a rapid second tap. inspectInit's initInProgress flag also guards against
    // taps during the request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inspectInit();
      }
    });
  }

  @Override
  public void unbind() {
    TutorialActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.viewPager2 = null;
    target.indicator = null;

    startButtonView.setOnClickListener(null);
    startButtonView = null;
  }
}
