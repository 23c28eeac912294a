/*
 * Binds the WebView field of WebViewActivity and hooks btnClose's click to clickBtnClose. The
 * close button view is stored so unbind can drop its listener; unbind also nulls webContent and
 * throws if called a second time.
 */
package work.anzy.anan;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  private View viewBtnClose;

  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    View view;
    target.webContent = Utils.findRequiredViewAsType(source, R.id.webContent, "field 'webContent'", WebView.class);
    // btnClose has no field on the activity; only its click listener is bound.
    viewBtnClose = view = Utils.findRequiredView(source, R.id.btnClose, "method 'clickBtnClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnClose();
      }
    });
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webContent = null;

    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}
