/*
 * Fills the four views of one settings menu row into a ListAdapter.ViewHolder and nulls them in
 * unbind. It runs once per inflated row, from the ViewHolder constructor, and throws if the row
 * layout lacks any of the ids or one of them has the wrong type.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SettingFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SettingFragment.ListAdapter.ViewHolder target;

    public SettingFragment$ListAdapter$ViewHolder_ViewBinding(SettingFragment.ListAdapter.ViewHolder target, View source) {
        this.target = target;

        target.menuListIcon = Utils.findRequiredViewAsType(source, R.id.menuListIcon, "field 'menuListIcon'", ImageView.class);
        target.menuListHeadline = Utils.findRequiredViewAsType(source, R.id.menuListHeadline, "field 'menuListHeadline'", TextView.class);
        target.menuListValue = Utils.findRequiredViewAsType(source, R.id.menuListValue, "field 'menuListValue'", TextView.class);
        target.menuListArrow = Utils.findRequiredViewAsType(source, R.id.menuListArrow, "field 'menuListArrow'", TextView.class);
    }

    @Override
    public void unbind() {
        // No listeners are set, so unbind only clears the fields; a second call throws.
        SettingFragment.ListAdapter.ViewHolder t = target;
        if (t == null) throw new IllegalStateException("Bindings already cleared.");

        target = null;

        t.menuListIcon = null;
        t.menuListHeadline = null;
        t.menuListValue = null;
        t.menuListArrow = null;
    }
}
