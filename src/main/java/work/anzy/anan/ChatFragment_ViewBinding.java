/*
 * Connects ChatFragment to its chat layout by filling the fragment's view fields and routing
 * touch, focus and click events from those views to the fragment's handler methods. Every view
 * that gets a listener is also kept in this object's own fields, because unbind must detach each
 * listener, including those on buttons the fragment has no field for. unbind may run once per
 * construction; a second call throws IllegalStateException.
 */
package work.anzy.anan;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  /**
   * These view fields exist only so that unbind can remove the listeners attached in the
   * constructor.
   */
  private View chatListView;

  private View messageView;

  private View btnLimitView;

  private View btnFavoriteView;

  private View btnProfileView;

  private View btnBlockView;

  private View btnAttachmentView;

  private View btnSendMessageView;

  private View btnReloadView;

  @SuppressLint("ClickableViewAccessibility")
  public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView followed by castView is used because the same view needs both a typed field
    // and a listener. The description string goes into the error raised when the layout lacks the
    // id.
    view = Utils.findRequiredView(source, R.id.chatList, "field 'chatList' and method 'touchChatList'");
    target.chatList = Utils.castView(view, R.id.chatList, "field 'chatList'", ListView.class);
    chatListView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The fragment's boolean decides whether the touch is consumed; true stops the list from
        // handling the event itself.
        return target.touchChatList(event);
      }
    });
    view = Utils.findRequiredView(source, R.id.message, "field 'message' and method 'focusChange'");
    target.message = Utils.castView(view, R.id.message, "field 'message'", EditText.class);
    messageView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    // inputForm has no handler, so it is only assigned and needs no stored view.
    target.inputForm = Utils.findRequiredViewAsType(source, R.id.inputForm, "field 'inputForm'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnLimit, "field 'btnLimit' and method 'clickBtnLimit'");
    target.btnLimit = Utils.castView(view, R.id.btnLimit, "field 'btnLimit'", ImageView.class);
    btnLimitView = view;
    // DebouncingOnClickListener drops further clicks on any view using it until a posted re-enable
    // runs on the main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnLimit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFavorite, "field 'btnFavorite' and method 'clickBtnFavorite'");
    target.btnFavorite = Utils.castView(view, R.id.btnFavorite, "field 'btnFavorite'", ImageView.class);
    btnFavoriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnFavorite();
      }
    });
    // The remaining buttons have no fragment field; only their click handlers are wired.
    view = Utils.findRequiredView(source, R.id.btnProfile, "method 'clickBtnProfile'");
    btnProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBlock, "method 'clickBtnBlock'");
    btnBlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnBlock();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAttachment, "method 'clickBtnAttachment'");
    btnAttachmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnAttachment();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSendMessage, "method 'clickBtnSendMessage'");
    btnSendMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSendMessage(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReload, "method 'clickBtnReload'");
    btnReloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnReload();
      }
    });
  }

  @Override
  public void unbind() {
    ChatFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment fields are cleared first. Then each stored view loses its listener, so the view
    // tree no longer reaches the captured target.
    target.chatList = null;
    target.message = null;
    target.inputForm = null;
    target.btnLimit = null;
    target.btnFavorite = null;

    chatListView.setOnTouchListener(null);
    chatListView = null;
    messageView.setOnFocusChangeListener(null);
    messageView = null;
    btnLimitView.setOnClickListener(null);
    btnLimitView = null;
    btnFavoriteView.setOnClickListener(null);
    btnFavoriteView = null;
    btnProfileView.setOnClickListener(null);
    btnProfileView = null;
    btnBlockView.setOnClickListener(null);
    btnBlockView = null;
    btnAttachmentView.setOnClickListener(null);
    btnAttachmentView = null;
    btnSendMessageView.setOnClickListener(null);
    btnSendMessageView = null;
    btnReloadView.setOnClickListener(null);
    btnReloadView = null;
  }
}
