/*
 * Shows the signed-in user's profile inside SettingActivity. onCreateView binds the views, sets up
 * an empty row list and its adapter, shows a progress dialog and requests the user data from
 * ApiService. A SUCCESS reply is parsed into a list of strings that populateProfile reads by fixed
 * positions to set the thumbnail, the movie button, the title/value rows, the self-introduction
 * and the points. Buttons replace this fragment with the basic or detailed profile screens, or
 * open the movie. onDestroyView unbinds, and the callback checks the activity and the view first,
 * because the reply can arrive after either is gone.
 */
package work.anzy.anan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProfileFragment extends Fragment {

  @BindView(R.id.btnMovie)
  /*package*/ ImageView btnMovie;

  /**
   * listAdapter and profileItems share one list: populateProfile appends to it and then notifies
   * the adapter.
   */
  private ListAdapter listAdapter;
  private List<ProfileItem> profileItems;

  @BindView(R.id.profileList)
  /*package*/ ListView profileList;

  @BindArray(R.array.profileParamTitles)
  /*package*/ String[] profileParamTitles;

  @BindView(R.id.pointText)
  /*package*/ TextView pointText;

  @BindView(R.id.selfIntroduction)
  /*package*/ TextView selfIntroduction;

  @BindView(R.id.thumbnailImage)
  /*package*/ ImageView thumbnailImage;

  private Unbinder unbinder;

  /**
   * Empty until a reply carries a movie URL; the button that opens it is made visible only then.
   */
  private String movieUrl = "";

  /**
   * Reads a SUCCESS reply by fixed positions: 15 and 23 hold thumbnail URLs, 16 a movie URL, 1 the
   * nickname, 3 the address, 6 a date turned into an age, 10 the height, 2 a gender code, 9 the
   * self-introduction and 17 the points. Rows are appended in this order: nickname, address, age,
   * height, each parameter, user id.
   */
  private void populateProfile(ArrayList<String> response) {

    if (getActivity() == null) {
      return;
    }

    // The URL at 15 wins; 23 is read only when the reply has more than 23 fields. With neither, a
    // placeholder is chosen by the code at 2, where "1" gives the female image.
    if (!response.get(15).equals("")) {
      // A 100dp corner radius with oval off rounds the corners of the image, which is
      // center-cropped to fit the view.
      Picasso.with(getActivity())
        .load(response.get(15))
        .transform(new RoundedTransformationBuilder()
          .borderWidthDp(0.0f)
          .cornerRadiusDp(100.0f)
          .oval(false)
          .build())
        .centerCrop()
        .fit()
        .into(thumbnailImage);
    } else if (response.size() > 23 && !response.get(23).equals("")) {
      Picasso.with(getActivity())
        .load(response.get(23))
        .transform(new RoundedTransformationBuilder()
          .borderWidthDp(0.0f)
          .cornerRadiusDp(100.0f)
          .oval(false)
          .build())
        .centerCrop()
        .fit()
        .into(thumbnailImage);
    } else {
      if (response.get(2).equals(String.valueOf(1))) {
        thumbnailImage.setImageResource(R.drawable.no_image_female);
      } else {
        thumbnailImage.setImageResource(R.drawable.no_image_male);
      }
    }

    if (!response.get(16).equals("")) {
      movieUrl = response.get(16);
      btnMovie.setVisibility(View.VISIBLE);
    }

    // The nickname is trimmed first, so a blank value adds no row.
    if(!response.get(1).trim().equals("")) {
      ProfileItem profileItem = new ProfileItem();
      profileItem.title = getString(R.string.menuListNickName);
      profileItem.value = response.get(1).trim();
      profileItems.add(profileItem);
    }

    if(!response.get(3).equals("")) {
      ProfileItem profileItem = new ProfileItem();
      profileItem.title = getString(R.string.menuListAddress);
      profileItem.value = response.get(3);
      profileItems.add(profileItem);
    }

    if (!response.get(6).equals("")) {

      String age = "";

      try {
        // A date that fails to parse leaves age empty, so no age row is added; the stack trace is
        // printed and the screen carries on.
        age = AppUtils.daysSinceDate(response.get(6));
      } catch (ParseException e) {
        e.printStackTrace();
      }

      if (!age.equals("")) {
        ProfileItem profileItem = new ProfileItem();
        profileItem.title = getString(R.string.menuListAge);
        profileItem.value = age + getString(R.string.textAge);
        profileItems.add(profileItem);
      }
    }

    ProfileItem profileItem = new ProfileItem();
    profileItem.title = getString(R.string.menuListHeight);
    // The height row is always added with the unit appended, even when the value is empty.
    profileItem.value = response.get(10) + getString(R.string.textCM);
    profileItems.add(profileItem);

    int[] constantsArray;

    // Pick the parameter label arrays matching the user's gender
    if (Integer.parseInt(response.get(2)) == 1) {
      constantsArray = ProfileConstants.femaleProfileParamIds;
    } else {
      constantsArray = ProfileConstants.maleProfileParamIds;
    }

    // maleParamCodes, the gender arrays and profileParamTitles are read with the same i, so they
    // must have matching lengths and order.
    for (int i = 0; i < ProfileConstants.maleParamCodes.length; i++) {
      // Each reply value is an index into a resource array: if response.get(maleParamCodes[i]) is
      // "2", the row titled profileParamTitles[i] shows the third string of constantsArray[i].
      String[] paramItemString = getResources().getStringArray(constantsArray[i]);
      profileItem = new ProfileItem();
      profileItem.title = profileParamTitles[i];
      profileItem.value = paramItemString[Integer.parseInt(response.get(ProfileConstants.maleParamCodes[i]))];
      profileItems.add(profileItem);
    }

    profileItem = new ProfileItem();
    profileItem.title = getString(R.string.textUserId);
    // The user id row comes from the saved UID preference, not from the reply.
    profileItem.value = AppUtils.getSharedString(getActivity().getApplicationContext(), "PREFS", "UID");
    profileItems.add(profileItem);

    // The adapter must see the new rows before the list height is recalculated from them.
    listAdapter.notifyDataSetChanged();
    AppUtils.setListViewHeight(profileList);

    // A value of a single space counts as no self-introduction and hides the view; any other value
    // is shown trimmed.
    if (!response.get(9).equals(" ")) {
      selfIntroduction.setText(response.get(9).trim());
    } else {
      selfIntroduction.setVisibility(View.GONE);
    }

    // The points value is passed as the format argument of textMyPoint.
    pointText.setText(getString(R.string.textMyPoint, response.get(17)));

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After this the view fields are null, which is why the API callback checks getView before
    // touching them.
    unbinder.unbind();
  }

  @OnClick(R.id.btnBasic)
  public void clickBtnBasic() {

    FragmentManager fragmentManager = getParentFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    Fragment fragment = new BasicProfileFragment();
    transaction.replace(R.id.container, fragment);
    // Adding the replacement to the back stack lets Back return to this profile screen.
    transaction.addToBackStack(null);
    transaction.commit();

  }

  @OnClick(R.id.btnDetail)
  public void clickBtnDetail() {

    FragmentManager fragmentManager = getParentFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    Fragment fragment = new DetailedProfileFragment();
    transaction.replace(R.id.container, fragment);
    transaction.addToBackStack(null);
    transaction.commit();

  }

  // ******************
  // PLAY PROFILE MOVIE
  // ******************

  @OnClick(R.id.btnMovie)
  public void clickBtnMovie() {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.parse(movieUrl), "video/*");
    startActivity(intent);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.my_profile_fragment, container, false);
    // Binding has to come first because profileList and the other views are used right after it.
    unbinder = ButterKnife.bind(this, view);

    if (getActivity() == null) {
      return view;
    }

    // Get reference to the ApiService
    ApiService apiService = ((AppController) getActivity().getApplication()).getApiService();

    ((SettingActivity)getActivity()).setHeaderTitle(getString(R.string.headerShowMyProfile));
    ((SettingActivity)getActivity()).setBackButtonVisible(true);
    // The list and adapter are created before the request, so the callback always has something to
    // fill.
    profileItems = new ArrayList<>();

    listAdapter = new ListAdapter(getActivity(), R.layout.profile_list_item, profileItems);
    profileList.setAdapter(listAdapter);

    // Show a progress dialog
    AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));

    // Get the logged in user info from the API server
    apiService.getLoginUserData(AppUtils.getSharedString(getActivity().getApplicationContext(), "PREFS", "ONETIME_KEY"), 1).enqueue(new Callback<String>() {
      // A network failure shows the activity's error dialog, unless the fragment is already
      // detached from it.
      @Override
      public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (getActivity() == null) {
          return;
        }
        ((SettingActivity)getActivity()).showErrorDialog();
      }

      @Override
      public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

        if (getActivity() == null) {
          return;
        }
        // The screen was left before the reply came: its views are gone.
        if (getView() == null) return;

        // A FAILED reply with a second field shows that text in an alert. An unsuccessful HTTP
        // status, or any other first field, falls through to the generic error dialog.
        if (response.isSuccessful()) {
          ArrayList<String> result = AppUtils.parseResponse(response.body());
          if (result.size() == 0) {
            ((SettingActivity)getActivity()).showErrorDialog();
            return;
          }
          if (result.get(0).equals("FAILED") && result.size() > 1) {
            AppUtils.dismissProgressDialog();
            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, result.get(1), R.string.dialogOk);
            return;
          }
          if (result.get(0).equals("SUCCESS")) {
            // The progress dialog is dismissed only after the rows are in place.
            populateProfile(result);
            AppUtils.dismissProgressDialog();
            return;
          }
        }

        ((SettingActivity)getActivity()).showErrorDialog();

      }
    });

    return view;

  }

  /*
   *  Represents a static object for the user's profile items
   */

  /*package*/ static class ProfileItem {
    /*package*/ String title;
    /*package*/ String value;
  }

  /*
   *  Represents an array adapter for the user's profile items
   */

  public class ListAdapter extends ArrayAdapter<ProfileItem> {

    public ListAdapter(@NonNull Context context, int resource, @NonNull List<ProfileItem> objects) {
      super(context, resource, objects);
    }

    @Override
    public int getCount() {
      // Counts the fragment's list directly; it is the same list given to super, so getItem agrees
      // with this count.
      return profileItems.size();
    }

    @Override
    public long getItemId(int i) {
      // Ids are just positions; rows have no stable identity.
      return i;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

      ViewHolder viewHolder;

      // A recycled row already carries its ViewHolder as its tag, so the view lookups run once per
      // inflated row.
      if (convertView != null) {

        viewHolder = (ViewHolder) convertView.getTag();

      } else {

        // Uses the fragment's inflater, which is reachable because ListAdapter is an inner class.
        convertView = getLayoutInflater().inflate(R.layout.profile_list_item, parent, false);
        viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);

      }

      ProfileItem profileItem = getItem(position);

      if (profileItem != null) {
        if (getActivity() != null) {
          // The title color is set on every bind, so recycled rows look the same.
          viewHolder.profileTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.Blue4));
          viewHolder.profileTitle.setText(profileItem.title);
          viewHolder.profileValue.setText(profileItem.value);
        }
      }

      return convertView;

    }

    /***********************************************************
     *  Represents a listview item view for the user's profile  *
     ***********************************************************/

    public class ViewHolder {

      @BindView(R.id.profileTitle)
      /*package*/ TextView profileTitle;

      @BindView(R.id.profileValue)
      /*package*/ TextView profileValue;

      /**
       * Fills the two text fields from this row through the matching ViewHolder_ViewBinding class.
       */
      public ViewHolder(View view) {
        ButterKnife.bind(this, view);
      }

    }
  }

}
