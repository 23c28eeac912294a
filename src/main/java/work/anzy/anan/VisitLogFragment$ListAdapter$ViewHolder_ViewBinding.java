/*
 * Fills the six row views of a VisitLogFragment list item ViewHolder from an inflated row, and
 * clears them again on unbind. The constructor looks up each view by id and type and throws if one
 * is missing or has the wrong type. No listeners are attached, so only the target itself is
 * stored, and unbind nulls its fields.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class VisitLogFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VisitLogFragment.ListAdapter.ViewHolder target;

  public VisitLogFragment$ListAdapter$ViewHolder_ViewBinding(VisitLogFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.iconFavorite = Utils.findRequiredViewAsType(source, R.id.iconFavorite, "field 'iconFavorite'", ImageView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", TextView.class);
    target.historyTime = Utils.findRequiredViewAsType(source, R.id.historyTime, "field 'historyTime'", TextView.class);
    target.userData = Utils.findRequiredViewAsType(source, R.id.userData, "field 'userData'", TextView.class);
    target.selfIntroduction = Utils.findRequiredViewAsType(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
  }

  @Override
  public void unbind() {
    VisitLogFragment.ListAdapter.ViewHolder target = this.target;
    // A null target means an earlier unbind call already cleared the bindings, so a second call
    // fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.iconFavorite = null;
    target.nickName = null;
    target.historyTime = null;
    target.userData = null;
    target.selfIntroduction = null;
  }
}
