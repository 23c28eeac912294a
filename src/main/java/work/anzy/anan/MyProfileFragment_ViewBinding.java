/*
 * Binds MyProfileFragment's point text, thumbnail, self-introduction, movie button and profile
 * list, and routes taps on the movie, basic and detailed buttons to its handlers. It also loads
 * the profileParamTitles string array. The fragment creates it in onCreateView and calls unbind
 * from onDestroyView, which clears the view fields and the three listeners.
 */
package work.anzy.anan;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MyProfileFragment_ViewBinding implements Unbinder {
  private MyProfileFragment target;

  private View btnMovieView;

  private View btnBasicView;

  private View btnDetailView;

  public MyProfileFragment_ViewBinding(final MyProfileFragment target, View source) {
    this.target = target;

    View view;
    target.pointText = Utils.findRequiredViewAsType(source, R.id.pointText, "field 'pointText'", TextView.class);
    target.thumbnailImage = Utils.findRequiredViewAsType(source, R.id.thumbnailImage, "field 'thumbnailImage'", ImageView.class);
    target.selfIntroduction = Utils.findRequiredViewAsType(source, R.id.selfIntroduction, "field 'selfIntroduction'", TextView.class);
    // btnMovie is both a field, so populateProfile can reveal it, and a click source.
    view = Utils.findRequiredView(source, R.id.btnMovie, "field 'btnMovie' and method 'clickBtnMovie'");
    target.btnMovie = Utils.castView(view, R.id.btnMovie, "field 'btnMovie'", ImageView.class);
    btnMovieView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnMovie();
      }
    });
    target.profileList = Utils.findRequiredViewAsType(source, R.id.profileList, "field 'profileList'", ListView.class);
    // btnBasic and btnDetail are bound only for their clicks; their views are kept solely so
    // unbind can detach the listeners.
    view = Utils.findRequiredView(source, R.id.btnBasic, "method 'clickBtnBasic'");
    btnBasicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnBasic();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDetail, "method 'clickBtnDetail'");
    btnDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBtnDetail();
      }
    });
    // The array is read from the source view's resources and is left as it is by unbind, since it
    // holds no view.
    target.profileParamTitles = source.getContext().getResources().getStringArray(R.array.profileParamTitles);
  }

  @Override
  public void unbind() {
    MyProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pointText = null;
    target.thumbnailImage = null;
    target.selfIntroduction = null;
    target.btnMovie = null;
    target.profileList = null;

    // Removing the listeners matters because each one holds the fragment, and nulling the fields
    // alone would leave the views still pointing at it.
    btnMovieView.setOnClickListener(null);
    btnMovieView = null;
    btnBasicView.setOnClickListener(null);
    btnBasicView = null;
    btnDetailView.setOnClickListener(null);
    btnDetailView = null;
  }
}
