/*
 * Connects the three row views of a search-menu list item to the matching fields of a ViewHolder
 * and lets those links be cleared later. The constructor looks each view up by its id in the row
 * layout and stores it in the holder. unbind() nulls the same three fields and drops the holder.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SearchSettingFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SearchSettingFragment.ListAdapter.ViewHolder target;

    public SearchSettingFragment$ListAdapter$ViewHolder_ViewBinding(SearchSettingFragment.ListAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup fails at once with an exception if the row layout has no view with that id
        // or the view is of another type.
        target.menuListIcon = Utils.findRequiredViewAsType(source, R.id.menuListIcon, "field 'menuListIcon'", ImageView.class);
        target.menuListHeadline = Utils.findRequiredViewAsType(source, R.id.menuListHeadline, "field 'menuListHeadline'", TextView.class);
        target.menuListValue = Utils.findRequiredViewAsType(source, R.id.menuListValue, "field 'menuListValue'", TextView.class);
    }

    @Override
    public void unbind() {
        SearchSettingFragment.ListAdapter.ViewHolder target = this.target;
        // A second unbind() call finds the holder already dropped and throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.menuListIcon = null;
        target.menuListHeadline = null;
        target.menuListValue = null;
    }
}
