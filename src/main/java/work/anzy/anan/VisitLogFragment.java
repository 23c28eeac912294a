/*
 * Shows a visit log as a list, fetched from the API service as tab-separated text, and opens a
 * ProfileFragment for the tapped entry. onCreateView binds the views, gets AppController and
 * ApiService from the activity, attaches a ListAdapter over the shared visits list, and fetches
 * only when that list is still empty. fetchVisits sends the stored ONETIME_KEY; on success,
 * populateVisits rebuilds visits from the rows and notifies the adapter, which reads the same
 * list. The favorite and crossing tabs replace this fragment in R.id.container and push it onto
 * the back stack.
 */
package work.anzy.anan;

import android.content.Context;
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
import butterknife.Unbinder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class VisitLogFragment extends Fragment {

    /**
     * Set in onCreateView from AppController; fetchVisits depends on it, so a fetch works only
     * after onCreateView has found an activity.
     */
    private ApiService apiService;

    /**
     * The application context, passed to AppUtils.getSharedString with "PREFS" and "ONETIME_KEY"
     * to get the key sent with each fetch.
     */
    private Context appContext;

    /**
     * Its favoriteIds set is checked for each row to decide whether the favorite icon is shown.
     */
    private AppController appController;

    private ListAdapter listAdapter;

    /**
     * The single list shared by the adapter and populateVisits; it is final and refilled in place,
     * so the adapter always reads the current entries, and it outlives the fragment's view.
     */
    private final List<VisitEntry> visits = new ArrayList<>();

    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.btnVisit)
    TextView btnVisit;

    private Unbinder unbinder;

    /**
     * One row of the visit log as parsed from a TSV line; gender 1 gets the female placeholder and
     * the Pink1 name color, and any other value gets the male placeholder and Blue4.
     */
    static class VisitEntry {
        int id;
        String nickname;
        int gender;
        String userData;
        String selfIntroduction;
        String historyTime;
        String thumbnailUrl;
    }

    @OnClick(R.id.btnReload)
    public void clickBtnReload() {
        fetchVisits();
    }

    /**
     * position indexes visits directly, which matches the rows because the adapter's getCount
     * returns visits.size().
     */
    @OnItemClick(R.id.listView)
    public void clickList(int position) {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        ProfileFragment profileFragment = new ProfileFragment();
        // The profile screen receives the entry's user id under "userId", plus "from" set to
        // "VisitLog".
        Bundle bundle = new Bundle();
        bundle.putInt("userId", visits.get(position).id);
        bundle.putString("from", "VisitLog");
        profileFragment.setArguments(bundle);
        transaction.replace(R.id.container, profileFragment);
        // addToBackStack lets Back return to this log; the view is rebuilt then, but visits is
        // kept, so onCreateView skips the fetch.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @OnClick({ R.id.btnFavorite, R.id.btnCrossing })
    public void clickTab(View v) {

        FragmentTransaction transaction;

        // Only btnFavorite and btnCrossing are routed here; any other id matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.btnFavorite:
                transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.container, new FavoriteFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case  R.id.btnCrossing:
                transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.container, new CrossingLogFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
        }
    }

    /**
     * An adapter over the visits list; getCount reads visits directly, and getItemId returns the
     * position as the id.
     */
    public class ListAdapter extends ArrayAdapter<VisitEntry> {

        /**
         * Holds one row's views, bound once per inflated row and stored in that row's tag for
         * reuse.
         */
        public class ViewHolder {
            @BindView(R.id.thumbnail)
            ImageView thumbnail;

            @BindView(R.id.iconFavorite)
            ImageView iconFavorite;

            @BindView(R.id.nickName)
            TextView nickName;

            @BindView(R.id.historyTime)
            TextView historyTime;

            @BindView(R.id.userData)
            TextView userData;

            @BindView(R.id.selfIntroduction)
            TextView selfIntroduction;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

        @Override
        public int getCount() {
            return visits.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public ListAdapter(Context context, int resourceId, List<VisitEntry> objects) {
            super(context, resourceId, objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            // A recycled row already carries its ViewHolder in its tag, so only new rows are
            // inflated and bound.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.history_list_item, parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            VisitEntry entry = getItem(position);

            // getActivity() is null once the fragment is detached; Picasso and ContextCompat need
            // it, so in that case the row is returned unfilled.
            if (entry != null && getActivity() != null) {
                // サムネイル画像
                RequestCreator imageRequest;
                // An empty thumbnailUrl falls back to a bundled placeholder chosen by gender: 1
                // gives no_image_female and, for example, 2 gives no_image_male. Remote images get
                // a 50dp corner-radius transform with no border.
                if (entry.thumbnailUrl.length() == 0) {
                    imageRequest = (entry.gender == 1)?
                            Picasso.with(getActivity()).load(R.drawable.no_image_female):
                            Picasso.with(getActivity()).load(R.drawable.no_image_male);
                } else {
                    imageRequest = Picasso.with(getActivity())
                            .load(entry.thumbnailUrl)
                            .transform(new RoundedTransformationBuilder()
                                    .borderWidthDp(0.0F)
                                    .cornerRadiusDp(50.0F)
                                    .oval(false)
                                    .build());
                }
                // fit() scales either request to the ImageView's measured size.
                imageRequest.fit().into(holder.thumbnail);

                // お気に入りアイコン
                if (appController.favoriteIds.contains(entry.id)) {
                    holder.iconFavorite.setVisibility(View.VISIBLE);
                } else  {
                    holder.iconFavorite.setVisibility(View.GONE);
                }

                holder.nickName.setTextColor(
                        ContextCompat.getColor(getActivity(), ((entry.gender == 1)? R.color.Pink1: R.color.Blue4))
                );
                holder.nickName.setText(entry.nickname);
                holder.historyTime.setText(entry.historyTime);
                holder.userData.setText(entry.userData);
                holder.selfIntroduction.setText(entry.selfIntroduction);
            }
            return convertView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_fragment, container, false);
        // The Unbinder is kept for onDestroyView; binding happens before the null-activity check,
        // so the fields are set in every case.
        unbinder = ButterKnife.bind(this, view);

        // Without an activity there is no AppController to read, so the view is returned with no
        // adapter and no fetch.
        if (getActivity() == null) {
            return view;
        }

        appController = (AppController) getActivity().getApplication();
        apiService = appController.getApiService();

        appContext = getActivity().getApplicationContext();

        ((MainActivity) getActivity()).selectNavTab(1);
        ((MainActivity) getActivity()).setHeaderTitle(getString(R.string.headerHistory));
        ((MainActivity) getActivity()).setBackVisible(false);

        // btnVisit shows the textVisitOn string on this screen.
        btnVisit.setText(getText(R.string.textVisitOn));

        // The adapter wraps the same visits list it counts, so entries loaded before the view was
        // rebuilt show at once.
        listAdapter = new ListAdapter(getActivity(), R.layout.history_list_item, visits);
        listView.setAdapter(listAdapter);

        // The fetch runs only when the list has no entries; otherwise new data comes through
        // clickBtnReload.
        if (visits.size() == 0) {
            fetchVisits();
        }

        ((MainActivity) getActivity()).loadNewsPopup();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound view fields and listeners; the fragment instance and visits outlive
        // the view.
        unbinder.unbind();
    }

    /**
     * 足あと取得
     */
    private void fetchVisits() {
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
        // The request runs asynchronously, so the callbacks may fire after the fragment has
        // detached, which is why each one checks getActivity() first.
        apiService.getVisitLogs(AppUtils.getSharedString(appContext,"PREFS", "ONETIME_KEY"))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        if (getActivity() == null) {
                            return;
                        }

                        if (response.isSuccessful()) {
                            ArrayList<ArrayList<String>> data = AppUtils.splitTsvRows(response.body());
                            // A first row whose first cell is "FAILED" is an error reply, and its
                            // second cell becomes the alert text; for example, rows
                            // [["FAILED","msg"]] show "msg".
                            if (data.size() > 0 && data.get(0).get(0).equals("FAILED")) {
                                AppUtils.dismissProgressDialog();
                                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, data.get(0).get(1), R.string.dialogOk);
                            } else {
                                // Any other successful body replaces the list, and zero rows leave
                                // it empty.
                                populateVisits(data);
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

    private void populateVisits(ArrayList<ArrayList<String>> data) {

        int size = data.size();

        // The list is cleared before filling, so a reload replaces the entries instead of
        // appending to them.
        visits.clear();
        for (int i = 0; i < size; ++i) {

            ArrayList<String> lines = data.get(i);
            // Rows with no cells are skipped. A non-empty row is read at indexes 0, 1 and 3 to 7
            // (index 2 is not read), and a non-numeric id or gender makes parseInt throw
            // NumberFormatException.
            if (lines.size() > 0) {
                VisitEntry entry = new VisitEntry();
                entry.id = Integer.parseInt(lines.get(0));
                entry.nickname = lines.get(1).trim();
                entry.userData = lines.get(3);
                entry.selfIntroduction = lines.get(4).trim();
                // historyTime stores the display text from AppUtils.formatTimeAgo, not the raw
                // value from column 5.
                entry.historyTime = AppUtils.formatTimeAgo(lines.get(5), getActivity());
                entry.thumbnailUrl = lines.get(6);
                entry.gender = Integer.parseInt(lines.get(7));
                visits.add(entry);
            }
        }

        // The adapter reads visits directly, so this notification is all it needs to redraw.
        listAdapter.notifyDataSetChanged();
    }
}
