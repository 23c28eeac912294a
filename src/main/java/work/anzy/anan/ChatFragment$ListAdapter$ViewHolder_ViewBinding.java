/*
 * Fills the sixteen view fields of a chat row's ViewHolder from that row's view tree, and clears
 * them again. The constructor looks up each view under source by its resource id and casts it to
 * the field's type. A layout that lacks one of these ids, or holds a different view class under
 * it, therefore fails at construction instead of leaving a null field. unbind() drops the holder
 * reference first and then nulls every field, and it can run once per binding.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ChatFragment$ListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields are filled. unbind() sets it to null, and that null is how a second
   * unbind call is detected.
   */
  private ChatFragment.ListAdapter.ViewHolder target;

  /**
   * Runs when ButterKnife.bind is given a ViewHolder and its row view. source must be the inflated
   * row that contains every id read below.
   */
  public ChatFragment$ListAdapter$ViewHolder_ViewBinding(ChatFragment.ListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Utils.findRequiredViewAsType is given the field name and expected class to use when a view lookup fails.
    target.senderLayout = Utils.findRequiredViewAsType(source, R.id.senderLayout, "field 'senderLayout'", LinearLayout.class);
    target.senderImage = Utils.findRequiredViewAsType(source, R.id.senderImage, "field 'senderImage'", ImageView.class);
    target.btnSenderImage = Utils.findRequiredViewAsType(source, R.id.btnSenderImage, "field 'btnSenderImage'", RelativeLayout.class);
    target.btnSenderMovie = Utils.findRequiredViewAsType(source, R.id.btnSenderMovie, "field 'btnSenderMovie'", RelativeLayout.class);
    target.senderMovieThumbnail = Utils.findRequiredViewAsType(source, R.id.senderMovieThumbnail, "field 'senderMovieThumbnail'", ImageView.class);
    target.senderMessage = Utils.findRequiredViewAsType(source, R.id.senderMessage, "field 'senderMessage'", TextView.class);
    target.senderDatetime = Utils.findRequiredViewAsType(source, R.id.senderDatetime, "field 'senderDatetime'", TextView.class);
    target.receiverLayout = Utils.findRequiredViewAsType(source, R.id.receiverLayout, "field 'receiverLayout'", LinearLayout.class);
    target.receiverThumbnail = Utils.findRequiredViewAsType(source, R.id.receiverThumbnail, "field 'receiverThumbnail'", ImageView.class);
    target.receiverImage = Utils.findRequiredViewAsType(source, R.id.receiverImage, "field 'receiverImage'", ImageView.class);
    target.btnReceiverImage = Utils.findRequiredViewAsType(source, R.id.btnReceiverImage, "field 'btnReceiverImage'", RelativeLayout.class);
    target.btnReceiverMovie = Utils.findRequiredViewAsType(source, R.id.btnReceiverMovie, "field 'btnReceiverMovie'", RelativeLayout.class);
    target.receiverMovieThumbnail = Utils.findRequiredViewAsType(source, R.id.receiverMovieThumbnail, "field 'receiverMovieThumbnail'", ImageView.class);
    target.receiverMessage = Utils.findRequiredViewAsType(source, R.id.receiverMessage, "field 'receiverMessage'", TextView.class);
    target.receiverDatetime = Utils.findRequiredViewAsType(source, R.id.receiverDatetime, "field 'receiverDatetime'", TextView.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatFragment.ListAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws, so each binding may be unbound at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The holder reference was dropped above, so nulling these fields only releases the row's
    // views held by the holder.
    target.senderLayout = null;
    target.senderImage = null;
    target.btnSenderImage = null;
    target.btnSenderMovie = null;
    target.senderMovieThumbnail = null;
    target.senderMessage = null;
    target.senderDatetime = null;
    target.receiverLayout = null;
    target.receiverThumbnail = null;
    target.receiverImage = null;
    target.btnReceiverImage = null;
    target.btnReceiverMovie = null;
    target.receiverMovieThumbnail = null;
    target.receiverMessage = null;
    target.receiverDatetime = null;
    target.btnNext = null;
  }
}
