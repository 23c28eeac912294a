/*
 * Binds a SettingFragment to its inflated view. The constructor finds the required list view,
 * assigns it to the fragment, sends item clicks to clickListItem with the tapped position, and
 * copies two string arrays from resources. unbind detaches the listener and clears the view
 * references, and may run only once per binding.
 */
package work.anzy.anan;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SettingFragment_ViewBinding implements Unbinder {
    private SettingFragment target;

    private View boundListView;

    public SettingFragment_ViewBinding(final SettingFragment target, View source) {
        this.target = target;

        View view;
        target.listView = Utils.castView(view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'clickListItem'"), R.id.listView, "field 'listView'", ListView.class);
        // The list view is also kept here so that unbind can still remove its click listener after
        // target.listView has been set to null.
        boundListView = view;
        ((AdapterView<?>)view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.clickListItem(position);
            }
        });

        Resources res = source.getContext().getResources();
        target.crossingFlags = res.getStringArray(R.array.crossingFlags);
        target.openLocations = res.getStringArray(R.array.openLocations);
    }

    @Override
    public void unbind() {
        SettingFragment target = this.target;
        // A second unbind throws here, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;

        ((AdapterView<?>)boundListView).setOnItemClickListener(null);
        boundListView = null;
    }
}
