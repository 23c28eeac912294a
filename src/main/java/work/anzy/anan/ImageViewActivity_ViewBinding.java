/*
 * Binds ImageViewActivity's image view field and sends clicks on the close button to
 * clickBtnClose. unbind clears the field and the listener and throws if it is called twice.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ImageViewActivity_ViewBinding implements Unbinder {
  private ImageViewActivity target;

  private View closeButtonView;

  public ImageViewActivity_ViewBinding(final ImageViewActivity target, View source) {
    this.target = target;

    View view;
    // A missing id, or a view that is not an ImageView, throws; the quoted text names the field.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'clickBtnClose'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBtnClose();
      }
    });
  }

  @Override
  public void unbind() {
    ImageViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;

    // Detaching the listener stops the button from holding the activity.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
