/*
 * Binds a grid cell's view holder to its layout. The constructor looks up the thumbnail image and
 * the nickname text in the cell view and stores them on the holder. unbind clears both fields and
 * this binding's target, and it throws if it is called a second time.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SearchThumbnailFragment$ThumbnailAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchThumbnailFragment.ThumbnailAdapter.ViewHolder target;

  public SearchThumbnailFragment$ThumbnailAdapter$ViewHolder_ViewBinding(
      SearchThumbnailFragment.ThumbnailAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup finds the view by id and casts it to the given type; the quoted label names the
    // holder field in the error raised when the view is missing or has another type.
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchThumbnailFragment.ThumbnailAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.nickName = null;
  }
}
