/*
 * Connects the fragment's views to its code. List item taps go to clickListItem with the tapped
 * position, register button taps go to clickBtnRegist, and the prefectures array is filled from
 * resources. unbind detaches both listeners and clears listView.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BasicProfileFragment_ViewBinding implements Unbinder {
  private BasicProfileFragment target;

  private View listViewSource;
  private View btnRegistSource;

  public BasicProfileFragment_ViewBinding(
    BasicProfileFragment target, View source
  ) {
    this.target = target;

    View view;
    //ListView
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    listViewSource = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.clickListItem(position);
      }
    });

    //登録ボタン
    view = Utils.findRequiredView(source, R.id.btnRegist, "method 'clickBtnRegist'");
    btnRegistSource = view;
    // DebouncingOnClickListener drops rapid repeat taps, so one burst of taps sends at most one
    // register request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnRegist();
      }
    });

    // The array is read once here and is left in place by unbind.
    target.prefectures = source.getContext().getResources()
      .getStringArray(R.array.prefectures);
  }

  @Override
  public void unbind() {
    BasicProfileFragment fragment = target;
    // A second unbind throws, because the first call already set target to null.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    //リソース破棄
    fragment.listView = null;
    ((AdapterView<?>) listViewSource).setOnItemClickListener(null);
    listViewSource = null;
    btnRegistSource.setOnClickListener(null);
    btnRegistSource = null;
  }
}
