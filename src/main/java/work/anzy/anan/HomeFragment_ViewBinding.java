/*
 * Connects HomeFragment to its layout. It finds the message list and the three tab labels, stores
 * them in the fragment's fields and routes clicks to the fragment's handler methods. The list's
 * item click and long click pass only the adapter position, so the fragment receives filtered
 * positions. unbind nulls the fields, detaches every listener and may run only once.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * The views are also kept here, so unbind can still remove their listeners after it has cleared
   * the fragment's fields.
   */
  private View messageListView;

  private View btnAllView;

  private View btnIndividualView;

  private View btnInformationView;

  private View btnReloadView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // A missing id throws. The quoted text lists the field and both methods bound to it for that
    // error.
    view = Utils.findRequiredView(source, R.id.messageList, "field 'messageList', method 'clickMessageList', and method 'longClickMessageList'");
    target.messageList = Utils.castView(view, R.id.messageList, "field 'messageList'", ListView.class);
    messageListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.clickMessageList(p2);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // The fragment's return value decides whether the long press is consumed; the fragment
        // returns true.
        return target.longClickMessageList(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAll, "field 'btnAll' and method 'clickTab'");
    target.btnAll = Utils.castView(view, R.id.btnAll, "field 'btnAll'", TextView.class);
    btnAllView = view;
    // The debouncing listener filters out a repeat click that comes right after the first, so a
    // double tap does not run clickTab twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTab(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnIndividual, "field 'btnIndividual' and method 'clickTab'");
    target.btnIndividual = Utils.castView(view, R.id.btnIndividual, "field 'btnIndividual'", TextView.class);
    btnIndividualView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTab(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnInformation, "field 'btnInformation' and method 'clickTab'");
    target.btnInformation = Utils.castView(view, R.id.btnInformation, "field 'btnInformation'", TextView.class);
    btnInformationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTab(p0);
      }
    });
    // The reload button has a listener but no field, so only the view reference is kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.btnReload, "method 'clickBtnReload'");
    btnReloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtnReload();
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageList = null;
    target.btnAll = null;
    target.btnIndividual = null;
    target.btnInformation = null;

    ((AdapterView<?>) messageListView).setOnItemClickListener(null);
    ((AdapterView<?>) messageListView).setOnItemLongClickListener(null);
    messageListView = null;
    // Removing the listeners stops the views from holding the fragment through the anonymous
    // listener classes.
    btnAllView.setOnClickListener(null);
    btnAllView = null;
    btnIndividualView.setOnClickListener(null);
    btnIndividualView = null;
    btnInformationView.setOnClickListener(null);
    btnInformationView = null;
    btnReloadView.setOnClickListener(null);
    btnReloadView = null;
  }
}
