/*
 * Connects InviteCodeFragment to the invite code layout by filling its five view fields. It
 * attaches four listeners: clicks on inviteCode and btnGetCoin, focus changes on editText, and
 * touches on scrollView, each forwarding to the matching fragment method. inviteCaption and
 * inviteForm are bound as plain fields with no listener. unbind runs once, nulling the fields and
 * removing the listeners, and a second call throws IllegalStateException.
 */
package work.anzy.anan;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InviteCodeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until the first unbind, which uses it to reject a second call.
   */
  private InviteCodeFragment target;

  private View inviteCodeView;

  private View btnGetCoinView;

  private View editTextView;

  /**
   * Holds the view with id scrollView only so unbind can remove its touch listener; it is a plain
   * View, not a ScrollView type.
   */
  private View scrollView;

  @SuppressLint("ClickableViewAccessibility")
  public InviteCodeFragment_ViewBinding(InviteCodeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType looks up and casts in one step, for fields that need no listener.
    target.inviteCaption = Utils.findRequiredViewAsType(source, R.id.inviteCaption, "field 'inviteCaption'", TextView.class);
    // A view that is both a field and a listener source is found first and cast separately, so the
    // same View reference can also take the listener.
    view = Utils.findRequiredView(source, R.id.inviteCode, "field 'inviteCode' and method 'clickInviteCode'");
    target.inviteCode = Utils.castView(view, R.id.inviteCode, "field 'inviteCode'", TextView.class);
    inviteCodeView = view;
    // Debouncing stops a rapid double tap from copying to the clipboard twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickInviteCode();
      }
    });
    // inviteForm gets no listener here; the fragment's callbacks only change its visibility.
    target.inviteForm = Utils.findRequiredViewAsType(source, R.id.inviteForm, "field 'inviteForm'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnGetCoin, "field 'btnGetCoin' and method 'clickBtnGetCoin'");
    target.btnGetCoin = Utils.castView(view, R.id.btnGetCoin, "field 'btnGetCoin'", TextView.class);
    btnGetCoinView = view;
    // Debouncing keeps a double tap from enqueuing two sendInvitationCode requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnGetCoin();
      }
    });
    view = Utils.findRequiredView(source, R.id.editText, "field 'editText' and method 'focusChange'");
    target.editText = Utils.castView(view, R.id.editText, "field 'editText'", EditText.class);
    editTextView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    // The scroll view is not a fragment field, so it is only found, not cast.
    view = Utils.findRequiredView(source, R.id.scrollView, "method 'touchScrollView'");
    scrollView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // touchScrollView's result is returned as is; false lets the scroll view keep handling the
        // gesture.
        return target.touchScrollView(event);
      }
    });
  }

  @Override
  public void unbind() {
    InviteCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before cleanup, so unbind can only complete once.
    this.target = null;

    // Clearing these fields stops the fragment from holding views after onDestroyView.
    target.inviteCaption = null;
    target.inviteCode = null;
    target.inviteForm = null;
    target.btnGetCoin = null;
    target.editText = null;

    // Listeners are removed through the saved View references, since the fragment fields above are
    // already null.
    inviteCodeView.setOnClickListener(null);
    inviteCodeView = null;
    btnGetCoinView.setOnClickListener(null);
    btnGetCoinView = null;
    editTextView.setOnFocusChangeListener(null);
    editTextView = null;
    scrollView.setOnTouchListener(null);
    scrollView = null;
  }
}
