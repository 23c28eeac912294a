/*
 * Connects MailAddressFragment to its layout. It fills the mailAddress and password fields,
 * attaches the same focusChange handler to both, routes btnSave clicks to clickBtnSave, and routes
 * touches on the layout view to touchBackground. unbind runs once, nulling both fields and
 * removing all four listeners, and a second call throws IllegalStateException.
 */
package work.anzy.anan;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MailAddressFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until the first unbind, which uses it to reject a repeated call.
   */
  private MailAddressFragment target;

  private View mailAddressView;

  private View passwordView;

  private View btnSaveView;

  /**
   * The view with id layout is kept only so unbind can remove its touch listener.
   */
  private View layoutView;

  @SuppressLint("ClickableViewAccessibility")
  public MailAddressFragment_ViewBinding(MailAddressFragment target, View source) {
    this.target = target;

    View view;
    // Each EditText is found and cast separately, so the same View reference fills the field and
    // receives the focus listener.
    view = Utils.findRequiredView(source, R.id.mailAddress, "field 'mailAddress' and method 'focusChange'");
    target.mailAddress = Utils.castView(view, R.id.mailAddress, "field 'mailAddress'", EditText.class);
    mailAddressView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    // The password field gets its own listener instance that calls the same focusChange, so v
    // tells the fragment which field changed.
    view = Utils.findRequiredView(source, R.id.password, "field 'password' and method 'focusChange'");
    target.password = Utils.castView(view, R.id.password, "field 'password'", EditText.class);
    passwordView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "method 'clickBtnSave'");
    btnSaveView = view;
    // Debouncing keeps a quick double tap from sending two registMailAddress requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout, "method 'touchBackground'");
    layoutView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // touchBackground's result is passed through; false leaves the touch unconsumed.
        return target.touchBackground(event);
      }
    });
  }

  @Override
  public void unbind() {
    MailAddressFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before cleanup, so only the first unbind gets past the check.
    this.target = null;

    // Nulling the fields stops the fragment from keeping views after onDestroyView.
    target.mailAddress = null;
    target.password = null;

    // Listeners are removed through the saved View references, since the fragment fields are
    // already null.
    mailAddressView.setOnFocusChangeListener(null);
    mailAddressView = null;
    passwordView.setOnFocusChangeListener(null);
    passwordView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    layoutView.setOnTouchListener(null);
    layoutView = null;
  }
}
