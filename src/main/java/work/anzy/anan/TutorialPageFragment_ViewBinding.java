/*
 * Binds the tutorial page's ImageView to its fragment field; unbind nulls it once and throws on a
 * repeat call.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class TutorialPageFragment_ViewBinding implements Unbinder {
  private TutorialPageFragment target;

  public TutorialPageFragment_ViewBinding(TutorialPageFragment target, View source) {
    this.target = target;

    // The required lookup fails with an error naming the field if the layout has no content view.
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ImageView.class);
  }

  @Override
  public void unbind() {
    TutorialPageFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first is what lets a repeated unbind detect that it already ran.
    this.target = null;

    target.content = null;
  }
}
