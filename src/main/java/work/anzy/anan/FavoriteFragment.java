/*
 * Shows a list of favorites and lets the user open or delete one. onCreateView binds the views,
 * takes the API service from the application and requests the list only while favoriteList is
 * empty; the reload button requests it again. Both requests send the value
 * AppUtils.getSharedString reads under PREFS/ONETIME_KEY and receive tab-separated text, where a
 * leading FAILED field carries an error message. A long press records selectedPosition and asks
 * for confirmation; deleteFavorite then removes that entry on the server, from favoriteList and
 * from the application's favoriteIds. ListAdapter renders favoriteList directly, so the screen
 * reflects that list after each notifyDataSetChanged.
 */
package work.anzy.anan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;
import butterknife.Unbinder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

public class FavoriteFragment extends Fragment {
  @BindView(R.id.listView)
  ListView listView;
  @BindView(R.id.btnFavorite)
  TextView btnFavorite;

  private Unbinder unbinder;
  private ApiService apiService;
  private AppController appController;
  private Context appContext;

  /**
   * Owned by the fragment instance rather than its view, so entries survive
   * onDestroyView/onCreateView, and each new adapter wraps this same list.
   */
  private final List<FavoriteEntry> favoriteList = new ArrayList<>();

  /**
   * Row index of the last long press; deleteFavorite and its response handler both read it.
   */
  private int selectedPosition = 0;
  private ListAdapter listAdapter;

  public FavoriteFragment() {
  }

  /**
   * Fetches the favorites asynchronously behind a progress dialog; the callback later rebuilds
   * favoriteList through fillList.
   */
  private void loadFavorites() {
    AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));

    Call<String> call = apiService.getFavorites(AppUtils.getSharedString(appContext, "PREFS", "ONETIME_KEY"));
    call.enqueue(new Callback<String>() {
      @Override
      public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        // The callback can arrive after the fragment has been detached; getActivity() is then null and no
        // dialog may be shown.
        if (getActivity() == null) {
          return;
        }

        if (response.isSuccessful()) {
          // With zero rows the FAILED check below is skipped and fillList leaves the list empty.
          ArrayList<ArrayList<String>> ret = AppUtils.splitTsvRows(response.body());
          AppLog.debug("response size", String.valueOf(ret.size()));

          // the server signals an error with "FAILED" in the first field, followed by the message
          if (ret.size() > 0 && ret.get(0).get(0).equals("FAILED")) {
            AppUtils.dismissProgressDialog();
            AppUtils.showAlertDialog(getActivity(), R.string.dialogError,
                    ret.get(0).get(1), R.string.dialogOk);
          } else {
            fillList(ret);
            AppUtils.dismissProgressDialog();
          }
        } else {
          ((MainActivity) getActivity()).showErrorDialog();
        }
      }

      @Override
      public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);

        if (getActivity() == null) {
          return;
        }
        ((MainActivity) getActivity()).showErrorDialog();
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the views and listeners bound in onCreateView; calling it again without a new bind
    // throws IllegalStateException.
    unbinder.unbind();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Refetches regardless of what favoriteList holds, and fillList replaces its contents.
   */
  @OnClick
  public void clickBtnReload() {
    loadFavorites();
  }

  @OnItemClick
  public void clickList(int i) {
    FragmentTransaction ft = getParentFragmentManager().beginTransaction();
    Fragment fragment = new ProfileFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("userId", favoriteList.get(i).userId);
    bundle.putString("from", "Favorite");
    fragment.setArguments(bundle);

    ft.replace(R.id.container, fragment);
    ft.addToBackStack(null);
    ft.commit();
  }

  @OnClick
  public void clickTab(View view) {
    FragmentTransaction transaction;
    Fragment fragment;
    int id = view.getId();
    // Only the crossing and visit buttons are handled, and a click from any other view is ignored;
    // both branches push the replacement so back returns to this list.
    if (id != R.id.btnCrossing) {
      if (id != R.id.btnVisit) {
        return;
      }
      transaction = getParentFragmentManager().beginTransaction();
      fragment = new VisitLogFragment();
    } else {
      transaction = getParentFragmentManager().beginTransaction();
      fragment = new CrossingLogFragment();
    }

    transaction.replace(R.id.container, fragment);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  @OnItemLongClick
  public boolean longClickList(int i){
    selectedPosition = i;
    new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(getString(R.string.dialogMessage18))
            .setPositiveButton(getString(R.string.dialogYes), (di, i2) -> {
              // Only the positive button deletes: the negative button has no listener and just
              // closes, and setCancelable(false) forces one of the two choices.
              onDeleteConfirmed(di, i2);
            })
            .setNegativeButton(getString(R.string.dialogNo), null)
            .show();
    return true;
  }

  private void onDeleteConfirmed(DialogInterface di, int i) {
    deleteFavorite();
  }

  /**
   * Replaces favoriteList with one entry per non-empty row, reading fields 0, 1 and 3 to 6. For
   * example, the row [12, " nick ", x, "30s", " hi ", "", "1"] gives userId 12, nickname "nick",
   * an empty thumbnail and gender 1. A non-empty row with fewer than seven fields, or with a
   * non-numeric id or gender, throws.
   */
  private void fillList(ArrayList<ArrayList<String>> ret) {
    int dataNum;

    dataNum = ret.size();
    // Clearing first means a reload never duplicates entries.
    favoriteList.clear();
    for (int i = 0; i < dataNum; i++) {
      ArrayList<String> line = ret.get(i);
      if (line.size() <= 0) {
        continue;
      }

      FavoriteEntry entry = new FavoriteEntry();
      entry.userId = Integer.parseInt(line.get(0));
      entry.nickname = line.get(1).trim();
      entry.userData = line.get(3);
      entry.selfIntroduction = line.get(4).trim();
      entry.thumbnailUrl = line.get(5);
      entry.gender = Integer.parseInt(line.get(6));
      favoriteList.add(entry);
    }
    // getCount reads favoriteList, so this notify makes the list view redraw at the new size.
    listAdapter.notifyDataSetChanged();
  }

  /**
   * Sends the removal for the entry at selectedPosition. On SUCCESS the row is dropped locally and
   * a confirmation is shown; on FAILED the server's message in the second field is shown.
   */
  private void deleteFavorite() {
    AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
    Call<String> call = apiService.removeFavorite(AppUtils.getSharedString(appContext, "PREFS", "ONETIME_KEY"),
            favoriteList.get(selectedPosition).userId);
    call.enqueue(new Callback<String>() {
      @Override
      public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        if (getActivity() == null) {
          return;
        }

        if (response.isSuccessful()) {
          // An empty field list counts as an error, just like an unknown first field.
          ArrayList<String> ret = AppUtils.parseResponse(response.body());
          if (ret.size() == 0) {
            ((MainActivity) getActivity()).showErrorDialog();
          } else if (ret.get(0).equals("SUCCESS")) {
            // the adapter shares favoriteList, so keep the entry before removing it
            FavoriteEntry removed = favoriteList.get(selectedPosition);
            listAdapter.remove(removed);
            // Looking up the index first and removing by that index deletes the id from
            // favoriteIds only when it is present.
            final int i = appController.favoriteIds.indexOf(removed.userId);
            if (i >= 0) {
              appController.favoriteIds.remove(i);
            }
            listAdapter.notifyDataSetChanged();
            AppUtils.dismissProgressDialog();
            AppUtils.showResourceAlertDialog(getActivity(), 0,
                    R.string.dialogMessage19, R.string.dialogOk);
          } else if (ret.get(0).equals("FAILED")) {
            AppUtils.dismissProgressDialog();
            AppUtils.showAlertDialog(getActivity(), R.string.dialogError,
                    ret.get(1), R.string.dialogOk);
          } else {
            ((MainActivity) getActivity()).showErrorDialog();
          }
        } else {
          ((MainActivity) getActivity()).showErrorDialog();
        }
      }

      @Override
      public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (getActivity() == null) {
          return;
        }
        ((MainActivity) getActivity()).showErrorDialog();
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater li, ViewGroup viewGroup, Bundle bd) {
    View view = li.inflate(R.layout.history_fragment, viewGroup, false);
    unbinder = ButterKnife.bind(this, view);

    if (getActivity() == null) {
      return view;
    }
    // These three references are set only when an activity is attached, and the load and delete
    // paths use them.
    appController = (AppController) getActivity().getApplication();
    apiService = appController.getApiService();
    appContext = getActivity().getApplicationContext();

    ((MainActivity) getActivity()).selectNavTab(1);
    ((MainActivity) getActivity()).setHeaderTitle(getString(R.string.headerHistory));
    ((MainActivity) getActivity()).setBackVisible(false);
    btnFavorite.setText( getText(R.string.textFavoriteOn));

    // The adapter wraps favoriteList itself, so adapter.remove also changes that list.
    listAdapter = new ListAdapter(getActivity(), R.layout.history_list_item, favoriteList);
    listView.setAdapter(listAdapter);

    // When the view is recreated on return from ProfileFragment, kept entries are shown without a
    // request. An empty server result leaves the list empty, so each return refetches.
    if (favoriteList.size() == 0){
      loadFavorites();
    }

    ((MainActivity)getActivity()).loadNewsPopup();

    return view;
  }

  /**
   * One parsed row of the favorites response; userId is what deletion and the profile screen use.
   */
  static class FavoriteEntry {
    int userId;
    String nickname;
    String userData;
    String selfIntroduction;
    String thumbnailUrl;
    int gender;
  }

  public class ListAdapter extends ArrayAdapter<FavoriteEntry> {

    public ListAdapter(Context context, int layout, List<FavoriteEntry> list) {
      super(context, layout, list);
    }

    /**
     * Counts favoriteList, the same list the superclass holds.
     */
    @Override
    public int getCount() {
      return favoriteList.size();
    }

    @Override
    public long getItemId(int position) {
      // Positions double as ids, so an id names a row slot rather than a favorite and shifts after
      // a deletion.
      return position;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
      ViewHolder holder;
      // Recycled rows carry the ViewHolder set as their tag when first inflated, so the view
      // lookups happen once per row view.
      if (convertView != null) {
        holder = (ViewHolder) convertView.getTag();
      } else {
        convertView = getLayoutInflater().inflate(R.layout.history_list_item, parent, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      }

      FavoriteEntry item = getItem(position);

      // Without an activity there is no context for Picasso or the color lookups, so the row is
      // returned unfilled.
      if (item == null || getActivity() == null) {
        return convertView;
      }

      RequestCreator ifb;
      // An empty URL shows a bundled placeholder: gender 1 gives no_image_female and any other
      // value no_image_male. Only remote images get the 50dp rounded corners.
      if (item.thumbnailUrl.length() == 0) {
        if (item.gender == 1) {
          ifb = Picasso.with(getActivity()).load(R.drawable.no_image_female);
        } else {
          ifb = Picasso.with(getActivity()).load(R.drawable.no_image_male);
        }
      } else {
        ifb = Picasso.with(getActivity())
                .load(item.thumbnailUrl)
                .transform(new RoundedTransformationBuilder().borderWidthDp(0.0F).cornerRadiusDp(50.0F).oval(false).build());
      }

      // fit scales the image to the ImageView's measured size, waiting until it has been laid out.
      ifb.fit()
              .into(holder.thumbnail);

      // The same gender test colors the nickname: 1 uses Pink1, and any other value uses Blue4.
      if (item.gender == 1) {
        holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.Pink1));
      } else {
        holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.Blue4));
      }

      holder.nickName.setText(item.nickname);
      holder.userData.setText(item.userData);
      holder.selfIntroduction.setText(item.selfIntroduction);

      return convertView;
    }

    /**
     * Holds the four row views that ButterKnife finds once per inflated row.
     */
    public class ViewHolder {
      @BindView(R.id.thumbnail)
      ImageView thumbnail;
      @BindView(R.id.nickName)
      TextView nickName;
      @BindView(R.id.userData)
      TextView userData;
      @BindView(R.id.selfIntroduction)
      TextView selfIntroduction;

      public ViewHolder(View view) {
        ButterKnife.bind(this, view);
      }
    }
  }
}
