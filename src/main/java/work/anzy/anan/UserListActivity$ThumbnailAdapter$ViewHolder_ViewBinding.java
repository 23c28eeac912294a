/*
 * Binds the thumbnail ImageView of one grid cell's ViewHolder from the inflated row and releases
 * it on unbind; a second unbind is rejected.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class UserListActivity$ThumbnailAdapter$ViewHolder_ViewBinding implements Unbinder {
    private UserListActivity.ThumbnailAdapter.ViewHolder target;

    public UserListActivity$ThumbnailAdapter$ViewHolder_ViewBinding(UserListActivity.ThumbnailAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        // Fails at bind time if the row has no thumbnail view or it is not an ImageView, so
        // getView never sees a null field.
        viewHolder.thumbnail = Utils.findRequiredViewAsType(view, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    }

    @Override
    public void unbind() {
        UserListActivity.ThumbnailAdapter.ViewHolder viewHolder = this.target;
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a repeated unbind hit the exception above.
        this.target = null;
        viewHolder.thumbnail = null;
    }
}
