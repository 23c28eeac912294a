/*
 * Wires a SucceedFragment to its inflated layout. It looks up the mail address field, password
 * field, submit button and background layout in the source view, and stores the two text fields on
 * the fragment. Focus changes, debounced clicks and touches are forwarded to fragment methods. The
 * constructor must run after the layout exists, because every lookup is required. unbind undoes
 * all of this exactly once: it clears the fragment fields and detaches each listener, and a second
 * call throws.
 */
package work.anzy.anan;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SucceedFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind sets it to null; that null is what marks the bindings as
   * already cleared.
   */
  private SucceedFragment target;

  /**
   * Views are kept here so unbind can detach their listeners. The button and background have no
   * field on the fragment itself.
   */
  private View mailAddressView;

  private View passwordView;

  private View submitButtonView;

  private View backgroundView;

  @SuppressLint("ClickableViewAccessibility")
  public SucceedFragment_ViewBinding(final SucceedFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an error naming the field and method if the id is absent from
    // the layout. The description string only appears in that error.
    view = Utils.findRequiredView(source, R.id.mailAddress, "field 'mailAddress' and method 'focusChange'");
    target.mailAddress = Utils.castView(view, R.id.mailAddress, "field 'mailAddress'", EditText.class);
    mailAddressView = view;
    // Both text fields share the single focusChange handler; the fragment tells them apart by the
    // View passed in.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.password, "field 'password' and method 'focusChange'");
    target.password = Utils.castView(view, R.id.password, "field 'password'", EditText.class);
    passwordView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSubmit, "method 'clickBtnSubmit'");
    submitButtonView = view;
    // The debouncing listener ignores a second tap that arrives before the first has been handled
    // on the main thread, so a double tap submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout, "method 'touchBackground'");
    backgroundView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The boolean from touchBackground decides whether the touch is consumed or passed on to
        // other handlers.
        return target.touchBackground(event);
      }
    });
  }

  @Override
  public void unbind() {
    SucceedFragment target = this.target;
    // Calling unbind twice lands here, because the first call already nulled target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mailAddress = null;
    target.password = null;

    // Listeners are removed as well as fields, so a view that outlives the fragment no longer
    // holds callbacks into it.
    mailAddressView.setOnFocusChangeListener(null);
    mailAddressView = null;
    passwordView.setOnFocusChangeListener(null);
    passwordView = null;
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
    backgroundView.setOnTouchListener(null);
    backgroundView = null;
  }
}
