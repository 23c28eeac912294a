/*
 * Wires a SystemChatFragment to its layout. It binds the message and date TextViews, and routes
 * debounced taps on the message view to clickMessage. unbind clears both fields and the click
 * listener exactly once; a second call throws.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SystemChatFragment_ViewBinding implements Unbinder {
  private SystemChatFragment target;

  /**
   * Kept only so unbind can remove the click listener; the fragment's systemMessage field points
   * to the same view.
   */
  private View messageClickView;

  public SystemChatFragment_ViewBinding(final SystemChatFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.systemMessage, "field 'systemMessage' and method 'clickMessage'");
    target.systemMessage = Utils.castView(view, R.id.systemMessage, "field 'systemMessage'", TextView.class);
    messageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickMessage();
      }
    });
    // The date view gets a field only and no listener, so unbind has nothing to detach from it.
    target.receiverDatetime = Utils.findRequiredViewAsType(source, R.id.receiverDatetime, "field 'receiverDatetime'", TextView.class);
  }

  @Override
  public void unbind() {
    SystemChatFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling target first makes any later unbind call fail at the check above.
    this.target = null;

    target.systemMessage = null;
    target.receiverDatetime = null;

    messageClickView.setOnClickListener(null);
    messageClickView = null;
  }
}
