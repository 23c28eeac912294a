/*
 * Binds the registration screen's layout views to fields of a UserRegistActivity, wires their
 * click, focus and touch events to that activity's handler methods, and loads the prefectures
 * string array into it. The constructor does every lookup and listener hookup at once from the
 * source view. Each view that gets a listener is also kept in a private field here, so unbind can
 * detach it later. unbind may run only once: it clears the target's fields, removes each listener
 * and drops the stored views, and a second call throws.
 */
package work.anzy.anan;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UserRegistActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives the bound fields and events; unbind sets it to null, which also
   * marks the bindings as cleared.
   */
  private UserRegistActivity target;

  /**
   * Views that carry a listener are kept here apart from the target's typed fields, because
   * several of them (confirmLayout, btnSignUp, succeed, terms, privacy, law, scrollView) have no
   * target field, yet their listeners must still be removed in unbind.
   */
  private View viewBtnMale;

  private View viewBtnFemale;

  private View viewAddressText;

  private View viewAgeText;

  private View viewNicknameText;

  private View viewConfirmLayout;

  private View viewBtnSignUp;

  private View viewSucceed;

  private View viewLaw;

  private View viewPrivacy;

  private View viewTerms;

  private View viewScrollView;

  /**
   * Lint flags setOnTouchListener on a view that has no performClick path; this suppresses that
   * warning for the scrollView touch listener below.
   */
  @SuppressLint("ClickableViewAccessibility")
  public UserRegistActivity_ViewBinding(UserRegistActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the source hierarchy, using the quoted
    // description in its message; castView then checks that the view is an ImageView.
    view = Utils.findRequiredView(source, R.id.btnMale, "field 'btnMale' and method 'clickSexButton'");
    target.btnMale = Utils.castView(view, R.id.btnMale, "field 'btnMale'", ImageView.class);
    viewBtnMale = view;
    // Both sex buttons call the same clickSexButton(v), and the clicked view is the only argument
    // that distinguishes the two calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSexButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFemale, "field 'btnFemale' and method 'clickSexButton'");
    target.btnFemale = Utils.castView(view, R.id.btnFemale, "field 'btnFemale'", ImageView.class);
    viewBtnFemale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSexButton(v);
      }
    });
    // addressText is an EditText, yet it is bound for clicks, and it calls clickAddress() without
    // passing the view.
    view = Utils.findRequiredView(source, R.id.addressText, "field 'addressText' and method 'clickAddress'");
    target.addressText = Utils.castView(view, R.id.addressText, "field 'addressText'", EditText.class);
    viewAddressText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.ageText, "field 'ageText' and method 'focusChange'");
    target.ageText = Utils.castView(view, R.id.ageText, "field 'ageText'", EditText.class);
    viewAgeText = view;
    // ageText and nicknameText share focusChange(v, hasFocus), which fires with true when focus
    // arrives and false when it leaves.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.nicknameText, "field 'nicknameText' and method 'focusChange'");
    target.nicknameText = Utils.castView(view, R.id.nicknameText, "field 'nicknameText'", EditText.class);
    viewNicknameText = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.focusChange(v, hasFocus);
      }
    });
    // checkbox and footerLayout are bound as fields only, with no listener, so no view is stored
    // for them here.
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", ImageView.class);
    target.footerLayout = Utils.findRequiredViewAsType(source, R.id.footerLayout, "field 'footerLayout'", LinearLayout.class);
    // confirmLayout has no target field; its click, not a click on the checkbox image, is what
    // calls clickCheckbox().
    viewConfirmLayout = view = Utils.findRequiredView(source, R.id.confirmLayout, "method 'clickCheckbox'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCheckbox();
      }
    });
    viewBtnSignUp = view = Utils.findRequiredView(source, R.id.btnSignUp, "method 'signUp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signUp();
      }
    });
    viewSucceed = view = Utils.findRequiredView(source, R.id.succeed, "method 'clickSucceed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSucceed();
      }
    });
    // terms, privacy and law all call clickListItem(v) with the clicked view.
    viewTerms = view = Utils.findRequiredView(source, R.id.terms, "method 'clickListItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickListItem(v);
      }
    });
    viewPrivacy = view = Utils.findRequiredView(source, R.id.privacy, "method 'clickListItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickListItem(v);
      }
    });
    viewLaw = view = Utils.findRequiredView(source, R.id.law, "method 'clickListItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickListItem(v);
      }
    });
    viewScrollView = view = Utils.findRequiredView(source, R.id.scrollView, "method 'touchBackground'");
    // The result goes back to the framework: true from touchBackground consumes the event so
    // scrollView's own touch handling skips it, and false lets the event proceed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.touchBackground(event);
      }
    });
    // Resources come from the source view's context, so prefectures is loaded once at bind time.
    Resources res = source.getContext().getResources();
    target.prefectures = res.getStringArray(R.array.prefectures);
  }

  @Override
  public void unbind() {
    UserRegistActivity target = this.target;
    // A null target means unbind already ran; failing here avoids calling listener setters on the
    // view fields that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The target's view fields are nulled so the activity no longer references the layout.
    target.btnMale = null;
    target.btnFemale = null;
    target.addressText = null;
    target.ageText = null;
    target.nicknameText = null;
    target.checkbox = null;
    target.footerLayout = null;

    // Each listener is removed with the same setter that added it: focus listeners for ageText and
    // nicknameText, a touch listener for scrollView, and click listeners for the rest.
    viewBtnMale.setOnClickListener(null);
    viewBtnMale = null;
    viewBtnFemale.setOnClickListener(null);
    viewBtnFemale = null;
    viewAddressText.setOnClickListener(null);
    viewAddressText = null;
    viewAgeText.setOnFocusChangeListener(null);
    viewAgeText = null;
    viewNicknameText.setOnFocusChangeListener(null);
    viewNicknameText = null;
    viewConfirmLayout.setOnClickListener(null);
    viewConfirmLayout = null;
    viewBtnSignUp.setOnClickListener(null);
    viewBtnSignUp = null;
    viewSucceed.setOnClickListener(null);
    viewSucceed = null;
    viewTerms.setOnClickListener(null);
    viewTerms = null;
    viewPrivacy.setOnClickListener(null);
    viewPrivacy = null;
    viewLaw.setOnClickListener(null);
    viewLaw = null;
    viewScrollView.setOnTouchListener(null);
    viewScrollView = null;
  }
}
