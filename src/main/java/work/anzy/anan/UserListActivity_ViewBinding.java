/*
 * Binds the activity's thumbnailGrid GridView from the content view for ButterKnife and releases
 * it on unbind, throwing if unbind is called twice.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class UserListActivity_ViewBinding implements Unbinder {
    private UserListActivity target;

    public UserListActivity_ViewBinding(UserListActivity userListActivity, View view) {
        this.target = userListActivity;
        // Throws at bind time if the layout lacks a GridView with this id, so onCreate can use the
        // field right away.
        userListActivity.thumbnailGrid = Utils.findRequiredViewAsType(view, R.id.thumbnailGrid, "field 'thumbnailGrid'", GridView.class);
    }

    @Override
    public void unbind() {
        UserListActivity userListActivity = this.target;
        if (userListActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        userListActivity.thumbnailGrid = null;
    }
}
