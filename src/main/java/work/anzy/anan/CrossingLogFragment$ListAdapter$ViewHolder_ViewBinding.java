/*
 * Fills the six views of a crossing-log row (thumbnail, favorite icon, nickname, history time,
 * user data and self-introduction) into CrossingLogFragment.ListAdapter.ViewHolder, and nulls them
 * on unbind. The holder's constructor triggers this through ButterKnife.bind, once per inflated
 * row. findRequiredViewAsType fails when history_list_item lacks one of these ids, and unbind may
 * run only once before it throws IllegalStateException.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class CrossingLogFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CrossingLogFragment.ListAdapter.ViewHolder target;

  public CrossingLogFragment$ListAdapter$ViewHolder_ViewBinding(
      CrossingLogFragment.ListAdapter.ViewHolder target, View source) {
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
    CrossingLogFragment.ListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields is what makes the double-unbind check above take
    // effect.
    this.target = null;

    target.thumbnail = null;
    target.iconFavorite = null;
    target.nickName = null;
    target.historyTime = null;
    target.userData = null;
    target.selfIntroduction = null;
  }
}
