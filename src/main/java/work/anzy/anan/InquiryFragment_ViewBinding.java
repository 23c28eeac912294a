/*
 * Connects InquiryFragment to its inflated layout. It looks up the message field, the send button
 * and the root layout by id, fills the fragment's message field, and forwards focus, click and
 * touch events to focusChange, clickBtnSend and touchBackground. unbind reverses this once by
 * clearing the field and every listener, and a second call throws IllegalStateException.
 */
package work.anzy.anan;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InquiryFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind also uses it to detect that it has
   * already run.
   */
  private InquiryFragment target;

  private View btnSendView;

  private View messageView;

  private View rootLayoutView;

  @SuppressLint("ClickableViewAccessibility")
  public InquiryFragment_ViewBinding(InquiryFragment target, View source) {
    this.target = target;

    View view;
    // The description string names what needed this view, for the error raised when the id is
    // absent from the layout.
    view = Utils.findRequiredView(source, R.id.message, "field 'message' and method 'focusChange'");
    target.message = Utils.castView(view, R.id.message, "field 'message'", EditText.class);
    // Kept so unbind can remove the focus listener after the fragment's field has been nulled.
    messageView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSend, "method 'clickBtnSend'");
    btnSendView = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a double tap does
    // not enqueue two sendInquiry calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.rootLayout, "method 'touchBackground'");
    rootLayoutView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The fragment's return value is passed straight back; it currently returns false, so the
        // touch is not consumed.
        return target.touchBackground(event);
      }
    });
  }

  @Override
  public void unbind() {
    InquiryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before any cleanup, so a repeated unbind hits the check above instead of clearing
    // things twice.
    this.target = null;

    target.message = null;

    messageView.setOnFocusChangeListener(null);
    messageView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;
    rootLayoutView.setOnTouchListener(null);
    rootLayoutView = null;
  }
}
