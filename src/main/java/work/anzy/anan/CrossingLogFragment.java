/*
 * Shows the crossing log, a list of users with thumbnail, nickname, elapsed time and profile text,
 * and navigates from it. loadLog fetches rows using the ONETIME_KEY from PREFS, fillList turns
 * each row into a CrossingLogItem in items, and the adapter renders that list, marking users found
 * in AppController.favoriteIds. items is a fragment field, so it survives view recreation:
 * onCreateView fetches only while it is empty, and clickBtnReload fetches again. Tapping a row
 * opens ProfileFragment, and the two tab buttons replace this screen with FavoriteFragment or
 * VisitLogFragment, each pushed on the back stack.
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
import retrofit2.Response;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

public class CrossingLogFragment extends Fragment {

    private Context context;
    private ApiService service;
    private AppController appController;
    /**
     * Built in onCreateView and applied only to remote thumbnails, never to the placeholder
     * drawables.
     */
    private Transformation imageOptions;
    private ListAdapter adapter;
    /**
     * The fragment owns this list and shares it with the adapter. It is cleared and refilled in
     * place, so the adapter keeps the same reference.
     */
    private final List<CrossingLogItem> items = new ArrayList<>();

    @BindView(R.id.btnCrossing)
    TextView btnCrossing;

    @BindView(R.id.listView)
    ListView listView;

    private Unbinder binder;

    /**
     * One parsed log row. gender 1 selects the female placeholder and a pink name; any other value
     * selects the male placeholder and a blue name.
     */
    static class CrossingLogItem {
        int userId;
        String nickName;
        int gender;
        String userData;
        String selfIntroduction;
        String historyTime;
        String thumbnailUrl;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadLog() {
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));

        Call<String> call = service.getCrossingLogs(AppUtils.getSharedString(context, "PREFS", "ONETIME_KEY"));
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable throwable) {
                AppLog.debug("onFailure", " Throwable " + throwable);
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // A reply that arrives after the fragment is detached is dropped, because the list
                // and dialogs need the activity.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    ArrayList<ArrayList<String>> rows = AppUtils.splitTsvRows(response.body());
                    AppLog.debug("response size", String.valueOf(rows.size()));
                    // A FAILED marker in the first cell of the first row means the second cell
                    // holds the server's error message. An empty reply skips this check and fills
                    // an empty list.
                    if (rows.size() > 0 && rows.get(0).get(0).equals("FAILED")) {
                        AppUtils.dismissProgressDialog();
                        AppUtils.showAlertDialog(getActivity(), R.string.dialogError, rows.get(0).get(1), R.string.dialogOk);
                    } else {
                        fillList(rows);
                        AppUtils.dismissProgressDialog();
                    }
                } else {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * Each row is read as 0 userId, 1 nickName, 3 userData, 4 selfIntroduction, 5 raw time, 6
     * thumbnail URL and 7 gender; column 2 is not read. A row with no columns is skipped, but
     * every other row needs eight columns, and parseInt throws NumberFormatException when column 0
     * or 7 is not an integer.
     */
    private void fillList(ArrayList<ArrayList<String>> rows) {
        int rowCount = rows.size();
        items.clear();
        AppLog.debug("size", String.valueOf(rowCount));
        for (int i = 0; i < rowCount; i++) {
            ArrayList<String> columns = rows.get(i);
            if (columns.size() > 0) {
                CrossingLogItem item = new CrossingLogItem();
                item.userId = Integer.parseInt(columns.get(0));
                item.nickName = columns.get(1);
                item.userData = columns.get(3);
                item.selfIntroduction = columns.get(4);
                // The time is converted once here, so getView only copies the finished text.
                item.historyTime = AppUtils.formatTimeAgo(columns.get(5), getActivity());
                item.thumbnailUrl = columns.get(6);
                item.gender = Integer.parseInt(columns.get(7));

                items.add(item);
            }
        }

        // Notifying once after the loop redraws the list a single time instead of once per row.
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btnReload)
    public void clickBtnReload() {
        loadLog();
    }

    @OnItemClick(R.id.listView)
    public void clickList(int position) {
        // This screen is replaced and the transaction is added to the back stack, so Back returns
        // here. items persists, so the rebuilt view shows the old list without fetching again.
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        Fragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        // position indexes items directly, matching the adapter, which uses positions as ids.
        args.putInt("userId", items.get(position).userId);
        args.putString("from", "CrossingLog");
        fragment.setArguments(args);
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @OnClick({R.id.btnFavorite, R.id.btnVisit})
    public void clickTab(View v) {
        FragmentTransaction fragmentTransaction;
        Fragment fragment;
        // Any other id returns before a transaction is begun, so nothing is committed.
        switch (v.getId()) {
            case R.id.btnFavorite:
                fragmentTransaction = getParentFragmentManager().beginTransaction();
                fragment = new FavoriteFragment();
                break;
            case R.id.btnVisit:
                fragmentTransaction = getParentFragmentManager().beginTransaction();
                fragment = new VisitLogFragment();
                break;
            default:
                return;
        }
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.history_fragment, container, false);
        binder = ButterKnife.bind(this, v);
        if (getActivity() == null) return v;

        appController = (AppController) getActivity().getApplication();
        service = appController.getApiService();
        context = getActivity().getApplicationContext();

        ((MainActivity) getActivity()).selectNavTab(1);
        ((MainActivity) getActivity()).setHeaderTitle(getString(R.string.headerHistory));
        ((MainActivity) getActivity()).setBackVisible(false);
        btnCrossing.setText(getText(R.string.textCrossingOn));

        // A 50dp corner radius with no border and oval off gives rounded corners instead of a
        // forced ellipse.
        imageOptions = new RoundedTransformationBuilder()
                .borderWidthDp(0.0F)
                .cornerRadiusDp(50.0F)
                .oval(false)
                .build();

        adapter = new ListAdapter(getActivity(), R.layout.history_list_item, items);
        listView.setAdapter(adapter);
        // Fetching only when items is empty avoids a reload when the view is rebuilt after Back.
        // An empty server reply therefore fetches again on every rebuild.
        if (items.size() == 0) loadLog();

        return v;
    }

    public class ListAdapter extends ArrayAdapter<CrossingLogItem> {

        public ListAdapter(Context context, int resource, List<CrossingLogItem> objects) {
            super(context, resource, objects);
        }

        @Override
        public int getCount() {
            // Counts the shared items list, the same object ArrayAdapter was given, so getItem
            // indexes the same entries.
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows reuse the ViewHolder kept in their tag; only new rows are inflated and
            // bound.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = getLayoutInflater().inflate(R.layout.history_list_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            CrossingLogItem item = getItem(position);
            if (item == null || getActivity() == null) return view;

            // without a thumbnail a placeholder matching the gender is shown
            RequestCreator request;
            if (item.thumbnailUrl.length() == 0) {
                if (item.gender == 1) {
                    request = Picasso.with(getActivity()).load(R.drawable.no_image_female);
                } else {
                    request = Picasso.with(getActivity()).load(R.drawable.no_image_male);
                }
            } else {
                request = Picasso.with(getActivity()).load(item.thumbnailUrl).transform(imageOptions);
            }
            // fit() scales the chosen image to the thumbnail view's measured size.
            request.fit().into(holder.thumbnail);

            // Both branches set visibility, and both gender branches below set the colour, because
            // a recycled row may still show the previous user's icon or colour.
            if (appController.favoriteIds.contains(item.userId)) {
                holder.iconFavorite.setVisibility(View.VISIBLE);
            } else {
                holder.iconFavorite.setVisibility(View.GONE);
            }

            if (item.gender == 1) {
                holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.Pink1));
            } else {
                holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.Blue4));
            }
            holder.nickName.setText(item.nickName);
            holder.historyTime.setText(item.historyTime);
            holder.userData.setText(item.userData);
            holder.selfIntroduction.setText(item.selfIntroduction);

            return view;
        }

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

            public ViewHolder(View v) {
                // Fills all six row views and fails when history_list_item lacks one of the ids.
                ButterKnife.bind(this, v);
            }
        }
    }
}
