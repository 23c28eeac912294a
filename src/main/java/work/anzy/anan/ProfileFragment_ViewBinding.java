/*
 * Connects ProfileFragment's layout to the fragment. Each required view is found by id, cast to
 * the declared widget type and stored in a field of the fragment. Views with handlers get click,
 * touch or focus listeners that forward to the fragment's methods, and the profileParamTitles
 * string array is loaded from resources. unbind nulls the fragment's view fields and removes every
 * listener set here, and a second call throws.
 */
package work.anzy.anan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;
  private View viewLayout;
  private View viewBtnLimit;
  private View viewBtnFavorite;
  private View viewBtnBlock;
  private View viewThumbnailImage;
  private View viewBtnMovie;
  private View viewProfileList;
  private View viewMessage;
  private View viewBtnAttachment;
  private View viewBtnSendMessage;

  /**
   * The touch listeners return touchBackground's result without calling performClick, which is
   * what the suppressed lint check reports.
   */
  @SuppressLint("ClickableViewAccessibility")
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of the wrong class, fails here with an exception naming the field and
    // method, so layout ids and field types must match.
    view = Utils.findRequiredView(source, R.id.layout, "field 'layout' and method 'touchBackground'");
    target.layout = Utils.castView(view, R.id.layout, "field 'layout'", ScrollView.class);
    viewLayout = view;
    // touchBackground's boolean goes back to the framework. A true result consumes the event, so
    // the ScrollView does not handle that touch itself.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.touchBackground(event);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLimit, "field 'btnLimit' and method 'clickBtnLimit'");
    target.btnLimit = Utils.castView(view, R.id.btnLimit, "field 'btnLimit'", ImageView.class);
    viewBtnLimit = view;
    // Each button uses a DebouncingOnClickListener, so rapid repeated taps lead to a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnLimit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFavorite, "field 'btnFavorite' and method 'clickBtnFavorite'");
    target.btnFavorite = Utils.castView(view, R.id.btnFavorite, "field 'btnFavorite'", ImageView.class);
    viewBtnFavorite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnFavorite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBlock, "field 'btnBlock' and method 'clickBtnBlock'");
    target.btnBlock = Utils.castView(view, R.id.btnBlock, "field 'btnBlock'", ImageView.class);
    viewBtnBlock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnBlock();
      }
    });
    view = Utils.findRequiredView(source, R.id.thumbnailImage, "field 'thumbnailImage' and method 'clickThumbnail'");
    target.thumbnailImage = Utils.castView(view, R.id.thumbnailImage, "field 'thumbnailImage'", ImageView.class);
    viewThumbnailImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickThumbnail();
      }
    });
    // These views are stored without listeners, so unbind only nulls their fields.
    target.imageFilter = Utils.findRequiredViewAsType(source, R.id.imageFilter, "field 'imageFilter'", TextView.class);
    target.imageBadge = Utils.findRequiredViewAsType(source, R.id.imageBadge, "field 'imageBadge'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnMovie, "field 'btnMovie' and method 'clickBtnMovie'");
    target.btnMovie = Utils.castView(view, R.id.btnMovie, "field 'btnMovie'", ImageView.class);
    viewBtnMovie = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnMovie();
      }
    });
    target.movieBadge = Utils.findRequiredViewAsType(source, R.id.movieBadge, "field 'movieBadge'", TextView.class);
    target.selfIntroduction = Utils.findRequiredViewAsType(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
    // The list shares touchBackground with the scroll view. A true result also keeps that touch
    // from the ListView's own scrolling and item handling.
    view = Utils.findRequiredView(source, R.id.profileList, "field 'profileList' and method 'touchBackground'");
    target.profileList = Utils.castView(view, R.id.profileList, "field 'profileList'", ListView.class);
    viewProfileList = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.touchBackground(event);
      }
    });
    target.inputForm = Utils.findRequiredViewAsType(source, R.id.inputForm, "field 'inputForm'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.message, "field 'message' and method 'focusChange'");
    target.message = Utils.castView(view, R.id.message, "field 'message'", EditText.class);
    viewMessage = view;
    // Passes both the view and the focus flag, so focusChange sees focus being gained as well as
    // lost.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    // These two buttons have no field in the fragment. The view is kept here only so unbind can
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.btnAttachment, "method 'clickBtnAttachment'");
    viewBtnAttachment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnAttachment();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSendMessage, "method 'clickBtnSendMessage'");
    viewBtnSendMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnSendMessage();
      }
    });

    // The string array is read through the source view's context.
    Context context = source.getContext();
    target.profileParamTitles = context.getResources().getStringArray(R.array.profileParamTitles);
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // target is set to null before any clearing, so a second unbind throws rather than running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled before the listeners are removed. After this, any use of these fields by
    // the fragment meets null until it is bound again.
    target.layout = null;
    target.btnLimit = null;
    target.btnFavorite = null;
    target.btnBlock = null;
    target.thumbnailImage = null;
    target.imageFilter = null;
    target.imageBadge = null;
    target.btnMovie = null;
    target.movieBadge = null;
    target.selfIntroduction = null;
    target.profileList = null;
    target.inputForm = null;
    target.message = null;

    viewLayout.setOnTouchListener(null);
    viewLayout = null;
    viewBtnLimit.setOnClickListener(null);
    viewBtnLimit = null;
    viewBtnFavorite.setOnClickListener(null);
    viewBtnFavorite = null;
    viewBtnBlock.setOnClickListener(null);
    viewBtnBlock = null;
    viewThumbnailImage.setOnClickListener(null);
    viewThumbnailImage = null;
    viewBtnMovie.setOnClickListener(null);
    viewBtnMovie = null;
    viewProfileList.setOnTouchListener(null);
    viewProfileList = null;
    viewMessage.setOnFocusChangeListener(null);
    viewMessage = null;
    viewBtnAttachment.setOnClickListener(null);
    viewBtnAttachment = null;
    viewBtnSendMessage.setOnClickListener(null);
    viewBtnSendMessage = null;
  }
}
