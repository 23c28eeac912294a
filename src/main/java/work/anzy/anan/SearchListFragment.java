/*
 * Shows search results as a scrolling list of user rows, and lets the user open a profile, reload,
 * or switch to the thumbnail or settings screen. onCreateView gets the app services, binds the
 * views and, while the shared items list is empty, calls performSearch. performSearch turns stored
 * preferences into filters and sends the request asynchronously. The callback splits the reply
 * with splitTsvRows and then either shows an error dialog or passes the rows to addSearchItems,
 * which appends SearchItem objects and refreshes ListAdapter. The continuing, reloading and
 * searchPoint fields carry paging and reload state between these calls.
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

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchListFragment extends Fragment {

    /**
     * One parsed result row, filled from fixed reply columns by addSearchItems; age stays a string
     * so an empty value can blank the age label.
     */
    static class SearchItem {
        int userId;
        int sex;
        String nickName;
        String selfIntroduction;
        String age;
        double distance;
        String thumbnailUrl;
        boolean flagged = false;
    }

    /**
     * Backing list shared by the adapter and the fragment; it lives on the fragment instance, so
     * its rows outlast a recreated view.
     */
    private final List<SearchItem> items = new ArrayList<>();
    private ListAdapter adapter;

    private int searchPoint = 0;
    private Context appContext;
    /**
     * continuing is set only by a positive searchPoint argument and cleared by the next successful
     * result; reloading makes that result replace items instead of extending them.
     */
    private boolean continuing = false;
    private boolean reloading = false;

    private AppController appController;
    private ApiService api;

    @BindView(R.id.searchList) ListView searchList;

    private Unbinder unbinder;

    /**
     * Inner class, so it reads the fragment's items, appController, inflater and resources
     * directly.
     */
    public class ListAdapter extends ArrayAdapter<SearchItem> {

        public ListAdapter(Context context, int resource, List<SearchItem> items) {
            super(context, resource, items);
        }

        @Override
        public int getCount() {
            // Counts the outer items list, the same object given to the ArrayAdapter constructor,
            // so getItem and getCount agree.
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ListAdapter.ViewHolder holder;

            // Reuses the ViewHolder kept in a recycled row's tag, so the six view lookups run once
            // per inflated row and not on every scroll.
            if (convertView != null) {
                holder = (ListAdapter.ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.search_list_item, parent, false);
                holder = new ListAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            }

            SearchItem item = getItem(position);

            // Rows stay unfilled while the fragment is detached, since Picasso and the colour and
            // string lookups need the activity.
            if (item != null && getActivity() != null) {
                // An empty thumbnailUrl picks a placeholder by sex: 1 loads no_image_female, any
                // other value no_image_male; real URLs get rounded 50dp corners.
                if (item.thumbnailUrl.length() == 0) {
                    if (item.sex == 1) {
                        Picasso.with(getActivity()).load(R.drawable.no_image_female).fit().into(holder.thumbnail);
                    } else {
                        Picasso.with(getActivity()).load(R.drawable.no_image_male).fit().into(holder.thumbnail);
                    }
                } else {
                    Transformation transformation = new RoundedTransformationBuilder().borderWidthDp(0.0F).cornerRadiusDp(50.0F).oval(false).build();
                    Picasso.with(getActivity()).load(item.thumbnailUrl).transform(transformation).fit().into(holder.thumbnail);
                }

                if (item.sex == 1) {
                    holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.Pink1));
                } else {
                    holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.Blue4));
                }

                holder.nickName.setText(item.nickName);

                // Null blanks the label for an empty age, so a recycled row never keeps the
                // previous user's age.
                String ageStr = null;
                if (item.age.length() > 0) {
                    ageStr =  getString(R.string.textListAge, item.age);
                }
                holder.age.setText(ageStr);

                holder.selfIntroduction.setText(item.selfIntroduction);

                String distance;
                // Values under 1 are scaled by 1000 with the textM suffix, the rest truncated with
                // textKM: 0.4567 gives 456 plus textM, 12.9 gives 12 plus textKM.
                if (item.distance < 1) {
                    distance = (int)(item.distance * 1000) + getString(R.string.textM);
                } else {
                    distance = (int) item.distance + getString(R.string.textKM);
                }
                holder.distance.setText(distance);

                // Both branches set visibility because recycled rows keep the last state;
                // favoriteIds is read on every bind, so marks follow its current contents.
                if (appController.favoriteIds.contains(item.userId)) {
                    holder.iconFavorite.setVisibility(View.VISIBLE);
                } else {
                    holder.iconFavorite.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        public class ViewHolder {
            @BindView(R.id.thumbnail) ImageView thumbnail;
            @BindView(R.id.iconFavorite) ImageView iconFavorite;
            @BindView(R.id.nickName) TextView nickName;
            @BindView(R.id.age) TextView age;
            @BindView(R.id.distance) TextView distance;
            @BindView(R.id.selfIntroduction) TextView selfIntroduction;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Appends one SearchItem per non-empty row from columns 0 to 5, 8 and 9, then notifies the
     * adapter once. A non-empty row with fewer than ten cells throws IndexOutOfBoundsException,
     * and a non-numeric id, sex or distance throws NumberFormatException.
     */
    private void addSearchItems(ArrayList<ArrayList<String>> call) {
        int len = call.size();
        AppLog.debug("size", String.valueOf(len));

        for (int i = 0; i < len; i++) {
            ArrayList<String> line = call.get(i);
            if (line.size() > 0) {
                SearchItem item = new SearchItem();
                item.userId = Integer.parseInt(line.get(0));
                // Name and introduction are trimmed; the URL and age are stored as sent, and when
                // they are empty getView shows the placeholder and a blank age.
                item.nickName = line.get(1).trim();
                item.sex = Integer.parseInt(line.get(2));
                item.thumbnailUrl = line.get(3);
                item.selfIntroduction = line.get(4).trim();
                item.age = line.get(5);
                item.distance = Double.parseDouble(line.get(8));

                // Only the exact text "1" sets flagged; any other value leaves it false.
                if (line.get(9).equals("1")) {
                    item.flagged = true;
                }

                items.add(item);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the progress dialog, reads every filter from the PREFS store, turns unset values into
     * null and enqueues the request; results arrive only through the callback.
     */
    private void performSearch() {
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));

        int point;
        // The request resumes from searchPoint only while continuing is set and the point is
        // positive; otherwise it starts at 0.
        if (continuing && searchPoint > 0) {
            point = searchPoint;
        } else {
            point = 0;
        }

        int sex = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_SEX");
        int age1 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_AGE1_INT");
        int age2 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_AGE2_INT");
        int area = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_AREA");
        int height1 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_HEIGHT1_INT");
        int height2 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_HEIGHT2_INT");
        int param1 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_PARAM1");
        int param2 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_PARAM2");
        int param3 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_PARAM3");
        int param4 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_PARAM4");
        int param5 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_PARAM5");
        int attachment = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_ATTACHMENT");
        String word = AppUtils.getPrefString(appContext, "PREFS", "SEARCH_WORD");
        String lat = AppUtils.getPrefString(appContext, "PREFS", "LATITUDE");
        String lon = AppUtils.getPrefString(appContext, "PREFS", "LONGITUDE");
        int oid = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_ORDER");

        // Stored selections are offset by one; 0 means no filter
        String sexStr = null;
        // Example: a stored sex of 2 is sent as "1", and 0 sends null.
        if (sex > 0) {
            sexStr = String.valueOf(sex - 1);
        }

        String age1Str = null;
        // Age and height bounds carry no offset: a stored 30 is sent as "30", and 0 leaves the
        // bound null.
        if (age1 > 0) {
            age1Str = String.valueOf(age1);
        }

        String age2Str = null;
        if (age2 > 0) {
            age2Str = String.valueOf(age2);
        }

        String areaStr = null;
        if (area > 0) {
            areaStr = String.valueOf(area - 1);
        }

        String height1Str = null;
        if (height1 > 0) {
            height1Str = String.valueOf(height1);
        }

        String height2Str = null;
        if (height2 > 0) {
            height2Str = String.valueOf(height2);
        }

        String param1Str = null;
        if (param1 > 0) {
            param1Str = String.valueOf(param1 - 1);
        }

        String param2Str = null;
        if (param2 > 0) {
            param2Str = String.valueOf(param2 - 1);
        }

        String param3Str = null;
        if (param3 > 0) {
            param3Str = String.valueOf(param3 - 1);
        }

        String param4Str = null;
        if (param4 > 0) {
            param4Str = String.valueOf(param4 - 1);
        }

        String param5Str = null;
        if (param5 > 0) {
            param5Str = String.valueOf(param5 - 1);
        }

        String attachmentStr = null;
        if (attachment > 0) {
            attachmentStr = String.valueOf(attachment - 1);
        }

        String wordStr = null;
        if (word.length() > 0) {
            wordStr = word;
        }

        // The one-time key is read from preferences for each request, and the last two arguments
        // are always null here.
        api.search(AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"), point, oid, sexStr, age1Str, age2Str, areaStr, height1Str, height2Str, param1Str, param2Str, param3Str, param4Str, param5Str, attachmentStr, wordStr, lat, lon, null, null).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The reply can come after the fragment has left its activity; returning early
                // avoids casting a null activity or showing dialogs.
                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    ArrayList<ArrayList<String>> searchCSV = AppUtils.splitTsvRows(response.body());
                    // The first row carries the status: FAILED with GERROR in the third cell opens
                    // the point error dialog, any other FAILED shows the second cell as the
                    // message, and anything else is taken as result rows.
                    if (searchCSV.size() > 0 && searchCSV.get(0).get(0).equals("FAILED") && searchCSV.get(0).get(2).equals("GERROR")) {
                        ((MainActivity) getActivity()).showPointErrorDialog(false);
                    } else if (searchCSV.size() > 0 && searchCSV.get(0).get(0).equals("FAILED")) {
                        AppUtils.dismissProgressDialog();
                        AppUtils.showAlertDialog(getActivity(), R.string.dialogError, searchCSV.get(0).get(1), R.string.dialogOk);
                    } else {
                        // After this, later searches start at offset 0, and a pending reload
                        // removes the old rows before the new ones are added.
                        continuing = false;
                        if (reloading) {
                            items.clear();
                        }
                        addSearchItems(searchCSV);
                        AppUtils.dismissProgressDialog();
                    }
                    // reloading resets after every HTTP-successful reply, FAILED ones included,
                    // but stays set after an HTTP error or network failure.
                    reloading = false;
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
        unbinder.unbind();
    }

    @OnItemClick(R.id.searchList)
    public void clickSearchList(int position) {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        Fragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", items.get(position).userId);
        bundle.putString("from", "SearchList");
        fragment.setArguments(bundle);
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @OnClick(R.id.btnReload)
    public void clickBtnReload() {
        reloading = true;
        performSearch();
    }

    @OnClick({R.id.btnSearchThumbnail, R.id.btnSearchSetting})
    public void clickTab(View view) {
        // Both tab buttons share this handler and are told apart by view id; each target screen is
        // pushed onto the back stack.
        switch (view.getId()) {
            case R.id.btnSearchThumbnail:
                FragmentTransaction thumbnailTransaction = getParentFragmentManager().beginTransaction();
                thumbnailTransaction.replace(R.id.container, new SearchThumbnailFragment());
                thumbnailTransaction.addToBackStack(null);
                thumbnailTransaction.commit();
                break;

            case R.id.btnSearchSetting:
                Bundle bundle = new Bundle();
                bundle.putString("from", "SearchList");
                FragmentTransaction settingTransaction = getParentFragmentManager().beginTransaction();
                Fragment fragment = new SearchSettingFragment();
                fragment.setArguments(bundle);
                settingTransaction.replace(R.id.container, fragment);
                settingTransaction.addToBackStack(null);
                settingTransaction.commit();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_list_fragment, container, false);
        // Binding must come before setAdapter, which needs searchList; onDestroyView releases the
        // returned Unbinder.
        unbinder = ButterKnife.bind(this, view);

        // Without an activity, appController, api and appContext stay unset and no search starts.
        if (getActivity() == null) {
            return view;
        }

        appController = (AppController) getActivity().getApplication();
        api = appController.getApiService();
        appContext = getActivity().getApplicationContext();

        ((MainActivity) getActivity()).selectNavTab(2);
        ((MainActivity) getActivity()).setHeaderTitle(getString(R.string.headerSearch));
        ((MainActivity) getActivity()).setBackVisible(false);

        // Any arguments empty the list, so a fragment created with arguments always runs a fresh
        // search, continuing from searchPoint when it is positive.
        if (getArguments() != null) {
            searchPoint = getArguments().getInt("searchPoint", 0);
            if (searchPoint > 0) {
                continuing = true;
            }
            items.clear();
        }

        // The adapter must exist before a reply arrives, because addSearchItems calls
        // notifyDataSetChanged on it.
        adapter = new ListAdapter(getActivity(), R.layout.search_list_item, items);
        searchList.setAdapter(adapter);

        // Rows kept from an earlier view of this fragment are shown again without a new request.
        if (items.size() == 0) {
            performSearch();
        }

        ((MainActivity) getActivity()).loadNewsPopup();

        return view;
    }
}
