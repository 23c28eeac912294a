/*
 * Wires MainActivity's header, footer, bottom-navigation and button views from an inflated layout
 * into its fields, and routes their taps to its click methods. The constructor does every lookup
 * up front, so a missing id or a wrong view type fails when binding rather than on first use. Each
 * clicked view is also kept in a field of its own so that unbind can detach its listener. unbind
 * nulls the activity's view fields as well and may run only once per binding.
 */
package work.anzy.anan;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds the target only between construction and unbind; a null target marks the binding as
 * cleared.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Clicked views are kept apart from the target's fields because btnSetting has no field, yet its
   * listener must still be removed.
   */
  private View btnBackView;

  private View navMessageView;

  private View navHistoryView;

  private View navSearchView;

  private View navPointView;

  private View navMyPageView;

  private View btnSettingView;

  /**
   * source is the root searched for each id; every required lookup throws if the id is absent, and
   * the typed forms also throw if the view is not of the requested class.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.headerTitle, "field 'headerTitle'", TextView.class);
    // btnBack is looked up once and used both as the field and as the click source, so the field
    // and the listener always refer to the same view.
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'clickBtnBack'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageView.class);
    btnBackView = view;
    // The debouncing listener drops a tap that arrives while an earlier tap is still pending, so a
    // quick double tap calls clickBtnBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnBack();
      }
    });
    target.footerLayout = Utils.findRequiredViewAsType(source, R.id.footerLayout, "field 'footerLayout'", LinearLayout.class);
    target.footerWebBanner = Utils.findRequiredViewAsType(source, R.id.footerWebBanner, "field 'footerWebBanner'", WebView.class);
    // All five navigation icons share clickNavMenu and pass the tapped view, so the handler gets
    // that view and must tell the icons apart itself.
    view = Utils.findRequiredView(source, R.id.navMessage, "field 'navMessage' and method 'clickNavMenu'");
    target.navMessage = Utils.castView(view, R.id.navMessage, "field 'navMessage'", ImageView.class);
    navMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNavMenu(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.navHistory, "field 'navHistory' and method 'clickNavMenu'");
    target.navHistory = Utils.castView(view, R.id.navHistory, "field 'navHistory'", ImageView.class);
    navHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNavMenu(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.navSearch, "field 'navSearch' and method 'clickNavMenu'");
    target.navSearch = Utils.castView(view, R.id.navSearch, "field 'navSearch'", ImageView.class);
    navSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNavMenu(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.navPoint, "field 'navPoint' and method 'clickNavMenu'");
    target.navPoint = Utils.castView(view, R.id.navPoint, "field 'navPoint'", ImageView.class);
    navPointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNavMenu(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.navMyPage, "field 'navMyPage' and method 'clickNavMenu'");
    target.navMyPage = Utils.castView(view, R.id.navMyPage, "field 'navMyPage'", ImageView.class);
    navMyPageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNavMenu(v);
      }
    });
    target.unreadBadge = Utils.findRequiredViewAsType(source, R.id.unreadBadge, "field 'unreadBadge'", TextView.class);
    // btnSetting is bound only for its click; the activity gets no field for it.
    view = Utils.findRequiredView(source, R.id.btnSetting, "method 'clickBtnSetting'");
    btnSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSetting();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target before the steps below means any later call sees the binding as
    // cleared.
    this.target = null;

    target.rootView = null;
    target.headerTitle = null;
    target.btnBack = null;
    target.footerLayout = null;
    target.footerWebBanner = null;
    target.navMessage = null;
    target.navHistory = null;
    target.navSearch = null;
    target.navPoint = null;
    target.navMyPage = null;
    target.unreadBadge = null;

    // Removing the listeners drops the anonymous classes that hold the final target reference, so
    // the views no longer keep the activity reachable.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    navMessageView.setOnClickListener(null);
    navMessageView = null;
    navHistoryView.setOnClickListener(null);
    navHistoryView = null;
    navSearchView.setOnClickListener(null);
    navSearchView = null;
    navPointView.setOnClickListener(null);
    navPointView = null;
    navMyPageView.setOnClickListener(null);
    navMyPageView = null;
    btnSettingView.setOnClickListener(null);
    btnSettingView = null;
  }
}
