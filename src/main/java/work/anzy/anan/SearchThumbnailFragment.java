/*
 * Shows a paged grid of user thumbnails from a search API and lets the user open a profile or file
 * a report for a tapped thumbnail. onCreateView wires the grid to the entries list. If that list
 * is empty, it fetches the first page through loadPage, or through loadRegisteredPage when the
 * REGIST_CD preference is 1. Both methods enqueue Retrofit calls whose callbacks pass rows to
 * appendEntries, which appends them and refreshes the adapter. The scroll listener, the click
 * handlers and the callbacks share page, loading, refreshRequested and noMoreResults, and those
 * fields decide whether the next response extends the list or replaces it.
 */
package work.anzy.anan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

public class SearchThumbnailFragment extends Fragment {

    public static final String TAG = SearchThumbnailFragment.class.getSimpleName();

    /**
     * Filled by the generated binding in onCreateView and set to null again by unbind in
     * onDestroyView.
     */
    @BindView(R.id.thumbnailGrid) GridView thumbnailGrid;
    @BindView(R.id.btnNextSearch) TextView btnNextSearch;

    private Context context;
    private ApiService searchApi;
    /**
     * Rounded-corner transform built in onCreateView; getView applies it only to images loaded
     * from a URL, not to the placeholder drawables.
     */
    private Transformation imageOptions;

    private ThumbnailAdapter adapter;

    /**
     * Backing list shared with the adapter. Because it is an instance field, it outlives a
     * destroyed view while the fragment instance lives, and onCreateView clears it only when
     * arguments are present.
     */
    private final List<ThumbnailItem> entries = new ArrayList<>();
    /**
     * Zero-based page index sent with each request. clickBtnNextSearch increments it before
     * loading; a reload, a refresh response and an empty result set it back to 0.
     */
    private int page = 0;
    /**
     * Set once a response comes back with no rows; it then keeps the next-search button hidden for
     * as long as no refresh has replaced the list.
     */
    private boolean noMoreResults = false;
    /**
     * Optional value from the arguments. loadPage sends it only while hasSearchPoint is true, and
     * the first successful non-FAILED response clears that flag, so later pages and reloads send
     * 0.
     */
    private int searchPoint = 0;
    private boolean hasSearchPoint = false;
    /**
     * True from the moment a request starts until its callback runs; while it is set, the scroll
     * listener keeps the next-search button hidden.
     */
    private boolean loading = false;
    /**
     * When set, the next successful response clears entries, page and noMoreResults before it
     * appends. Any successful HTTP response clears the flag, even one whose body starts with
     * FAILED.
     */
    private boolean refreshRequested = false;
    /**
     * User id of the last thumbnail tapped while REGIST_CD is 1; sendReport reads it when the
     * report is confirmed.
     */
    private int selectedUserId;
    /**
     * Index of the chosen report option. showReportDialog resets it to 0 so that it matches the
     * item the dialog preselects.
     */
    private int selectedChoice = 0;
    private Unbinder unbinder;

    public SearchThumbnailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.search_thumbnail_fragment, container, false);

        // The bound fields stay null until this call runs, and the adapter and scroll-listener
        // setup below depend on them.
        unbinder = ButterKnife.bind(this, view);

        // Without an activity there is no context or API service yet, so the view is returned
        // without an adapter and nothing is fetched.
        if(getActivity() == null) return view;

        context = getActivity().getApplicationContext();

        AppController appController = (AppController)getActivity().getApplication();
        searchApi = appController.getApiService();

        ((MainActivity)getActivity()).selectNavTab(2);
        ((MainActivity)getActivity()).setHeaderTitle(getString(R.string.headerSearch));
        ((MainActivity)getActivity()).setBackVisible(false);

        // 画面遷移の引数を復帰
        if (getArguments() != null) {
            // A missing key gives 0, which leaves hasSearchPoint false. Only a positive value is
            // ever sent with a request.
            searchPoint = getArguments().getInt("searchPoint", 0);
            if (searchPoint > 0) {
                hasSearchPoint= true;
            }
            // Clearing here means a fragment created with arguments always fetches again, even
            // when it is shown again from the back stack.
            entries.clear();
        }

        imageOptions = new RoundedTransformationBuilder()
                .borderWidthDp(0.0F)
                .cornerRadiusDp(30.0F)
                .oval(false)
                .build();

        // The adapter wraps the same list object, so appendEntries only has to add items and call
        // notifyDataSetChanged.
        adapter = new ThumbnailAdapter(getActivity(), R.layout.search_thumbnail_item, entries);
        thumbnailGrid.setAdapter(adapter);
        thumbnailGrid.setOnScrollListener(scrollListener);

        // 初回データ取得（バックスペースなどで戻ってきた時は取得しない）
        if (entries.size() == 0) {
            // The endpoint is chosen from REGIST_CD: a value of 1 uses the provisional search,
            // which ignores the stored filters; any other value uses the filtered search.
            if(AppUtils.getSharedInt(context, "PREFS", "REGIST_CD") == 1) {
                loadRegisteredPage();
            } else {
                loadPage();
            }
        }

        // 新着通知表示
        ((MainActivity)getActivity()).loadNewsPopup();

        return view;
    }

    @Override
    public void onDestroyView() {
        // unbind detaches the click listeners and clears the bound fields. A second call throws
        // IllegalStateException.
        super.onDestroyView();

        // Butterknifeのアンバインド
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        AppLog.debug(TAG, "onResume");

        // 他画面から復帰時にリロードの必要ある場合
        if(AppUtils.getSharedInt(context, "PREFS", "REGIST_RELOAD") == 1) {
            AppLog.debug(TAG, "onResume Reload");
            AppUtils.putSharedInt(context, "PREFS", "REGIST_RELOAD", 0);
            refreshRequested = true;
            page = 0;
            loadPage();
        }
    }

    /**
     * The button is shown only when the last row is visible, no request is pending and
     * noMoreResults is false. For example, with total 20, first 12 and visible 8, 12 + 8 = 20, so
     * the button is shown; scrolling up to first 11 gives 19, so it is hidden.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(!loading && (totalItemCount == (firstVisibleItem + visibleItemCount)) && !noMoreResults) {
                btnNextSearch.setVisibility(View.VISIBLE);
            } else {
                btnNextSearch.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The button is hidden and page is advanced before the request, so page already holds the
     * index of the page being fetched when the callback appends the rows.
     */
    @OnClick(R.id.btnNextSearch)
    public void clickBtnNextSearch() {
        btnNextSearch.setVisibility(View.INVISIBLE);
        page++;
        if(AppUtils.getSharedInt(context, "PREFS", "REGIST_CD") == 1) {
            loadRegisteredPage();
        } else {
            loadPage();
        }
    }

    /**
     * The old rows stay on screen until the response arrives; the response then clears them
     * because refreshRequested is set.
     */
    @OnClick(R.id.btnReload)
    public void clickBtnReload() {
        refreshRequested = true;
        page = 0;
        if(AppUtils.getSharedInt(context, "PREFS", "REGIST_CD") == 1) {
            loadRegisteredPage();
        } else {
            loadPage();
        }
    }

    /**
     * When REGIST_CD is 1, both tabs show the make-profile dialog instead of navigating. Otherwise
     * the container is replaced and the transaction goes on the back stack, so Back returns to
     * this fragment.
     */
    @OnClick(value = {R.id.btnSearchSetting, R.id.btnSearchList})
    public void clickTab(View view) {
        if(getActivity() == null) return;
        if(AppUtils.getSharedInt(context, "PREFS", "REGIST_CD") == 1) {
            ((MainActivity)getActivity()).showMakeProfileDialog();
            return;
        }
        switch (view.getId()) {
            case R.id.btnSearchSetting:
                Bundle arg = new Bundle();
                arg.putString("from", "SearchThumbnail");
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                Fragment fragment = new SearchSettingFragment();
                fragment.setArguments(arg);
                ft.replace(R.id.container, fragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.btnSearchList:
                ft = getParentFragmentManager().beginTransaction();
                ft.replace(R.id.container, new SearchListFragment());
                ft.addToBackStack(null);
                ft.commit();
                break;
        }
    }

    /**
     * position indexes entries directly, which matches the adapter because getCount and getItem
     * both read that list.
     */
    @OnItemClick(R.id.thumbnailGrid)
    public void clickThumbnail(int position) {
        if(AppUtils.getSharedInt(context, "PREFS", "REGIST_CD") == 1) {
            selectedUserId = entries.get(position).userId;
            showReportDialog();
        } else {
            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
            Fragment fragment = new ProfileFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("userId", entries.get(position).userId);
            bundle.putString("from", "SearchThumbnail");
            fragment.setArguments(bundle);
            ft.replace(R.id.container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * loading is set and the progress dialog is shown before the call is enqueued. The dialog is
     * dismissed in appendEntries or in the FAILED branches.
     */
    private void loadPage() {
        loading = true;
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));

        int searchPointTemp = 0;

        // 引数で渡された検索ポイント
        if(hasSearchPoint && (searchPoint > 0)) {
            searchPointTemp = searchPoint;
        }

        // 検索条件取得
        int sex = AppUtils.getSharedInt(context, "PREFS", "SEARCH_SEX");
        int age1 = AppUtils.getSharedInt(context, "PREFS", "SEARCH_AGE1_INT");
        int age2 = AppUtils.getSharedInt(context, "PREFS", "SEARCH_AGE2_INT");
        int area = AppUtils.getSharedInt(context, "PREFS", "SEARCH_AREA");
        int height1 = AppUtils.getSharedInt(context, "PREFS", "SEARCH_HEIGHT1_INT");
        int height2 = AppUtils.getSharedInt(context, "PREFS", "SEARCH_HEIGHT2_INT");
        int param1 = AppUtils.getSharedInt(context, "PREFS", "SEARCH_PARAM1");
        int param2 = AppUtils.getSharedInt(context, "PREFS", "SEARCH_PARAM2");
        int param3 = AppUtils.getSharedInt(context, "PREFS", "SEARCH_PARAM3");
        int param4 = AppUtils.getSharedInt(context, "PREFS", "SEARCH_PARAM4");
        int param5 = AppUtils.getSharedInt(context, "PREFS", "SEARCH_PARAM5");
        int attachment = AppUtils.getSharedInt(context, "PREFS", "SEARCH_ATTACHMENT");
        String searchWord = AppUtils.getSharedString(context, "PREFS", "SEARCH_WORD");

        // Each filter preference stores 0 to mean unset, and an unset filter is sent as null. Sex,
        // area, param1 to param5 and attachment are stored one higher than the value sent, so a
        // stored 3 becomes "2". Age and height are sent as stored, and an empty search word
        // becomes null.
        Call<String> call = searchApi.thumbnailSearch(
                AppUtils.getSharedString(context, "PREFS", "ONETIME_KEY"),
                searchPointTemp,
                AppUtils.getSharedInt(context, "PREFS", "SEARCH_ORDER"),
                (sex > 0)? String.valueOf(sex - 1): null,
                (age1 > 0)? String.valueOf(age1): null,
                (age2 > 0)? String.valueOf(age2): null,
                (area > 0)? String.valueOf(area - 1): null,
                (height1 > 0)? String.valueOf(height1): null,
                (height2 > 0)? String.valueOf(height2): null,
                (param1 > 0)? String.valueOf(param1 - 1): null,
                (param2 > 0)? String.valueOf(param2 - 1): null,
                (param3 > 0)? String.valueOf(param3 - 1): null,
                (param4 > 0)? String.valueOf(param4 - 1): null,
                (param5 > 0)? String.valueOf(param5 - 1): null,
                (attachment > 0)? String.valueOf(attachment-1): null,
                (searchWord.length() > 0)? searchWord: null,
                AppUtils.getSharedString(context, "PREFS", "LATITUDE"),
                AppUtils.getSharedString(context, "PREFS", "LONGITUDE"),
                page
        );

        // The callbacks may run after the fragment has lost its activity, so each one checks
        // getActivity() before it touches the activity.
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                // loading is cleared before the activity check, so the scroll listener can show
                // the button again even after a failure.
                loading = false;
                if(getActivity() == null) return;
                ((MainActivity)getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

                loading = false;
                if(getActivity() == null) return;

                if(response.isSuccessful()) {

                    // レスポンスを行ごとの配列に分割
                    ArrayList<ArrayList<String>> results = AppUtils.splitTsvRows(response.body());
                    // A first row whose first field is FAILED is an error reply. If its third
                    // field is GERROR, the point error dialog is shown; otherwise the second field
                    // is shown as the message. In both cases entries is left unchanged.
                    if((results.size() > 0) && results.get(0).get(0).equals("FAILED")) {
                        if(results.get(0).get(2).equals("GERROR")) {
                            AppUtils.dismissProgressDialog();
                            ((MainActivity)getActivity()).showPointErrorDialog(false);
                        } else {
                            // エラーの場合
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, results.get(0).get(1), R.string.dialogOk);
                        }
                    } else {
                        // Clearing the flag here limits the argument's search point to the first
                        // successful page.
                        hasSearchPoint = false;
                        // On a refresh, the old rows go before the new page is appended, so a
                        // reload replaces the list. Resetting noMoreResults lets paging resume
                        // after an earlier empty result.
                        if (refreshRequested) {
                            entries.clear();
                            page = 0;
                            noMoreResults = false;
                        }
                        appendEntries(results);
                    }

                    // This runs after both branches, so a FAILED reply also ends the pending
                    // refresh, and the next page appends.
                    refreshRequested = false;

                } else {
                    ((MainActivity)getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * Follows the same flow as loadPage, but calls provisionalSearch with a fixed 1, the stored
     * location and page. It sends no filters or search point, and every FAILED reply shows its
     * second field as the message.
     */
    private void loadRegisteredPage() {
        loading = true;
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));

        Call<String> call = searchApi.provisionalSearch(
                AppUtils.getSharedString(context, "PREFS", "ONETIME_KEY"),
                1,
                AppUtils.getSharedString(context, "PREFS", "LATITUDE"),
                AppUtils.getSharedString(context, "PREFS", "LONGITUDE"),
                page
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                loading = false;
                if(getActivity() == null) return;
                ((MainActivity)getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

                loading = false;
                if(getActivity() == null) return;

                if (response.isSuccessful()) {

                    // レスポンスを行ごとの配列に分割
                    ArrayList<ArrayList<String>> results = AppUtils.splitTsvRows(response.body());
                    if((results.size() > 0) && results.get(0).get(0).equals("FAILED")) {
                        // エラーの場合
                        AppUtils.dismissProgressDialog();
                        AppUtils.showAlertDialog(getActivity(), R.string.dialogError, results.get(0).get(1), R.string.dialogOk);
                    } else {
                        // Same refresh handling as loadPage: on a reload the list is cleared
                        // before the new rows are added.
                        if (refreshRequested) {
                            entries.clear();
                            page = 0;
                            noMoreResults = false;
                        }
                        appendEntries(results);
                    }

                    refreshRequested = false;

                } else {
                    ((MainActivity)getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * Turns each response row into a ThumbnailItem and appends it to entries. The column layout
     * depends on REGIST_CD, which is read again here rather than passed in, so it should not
     * change between the request and the response.
     */
    private void appendEntries(ArrayList<ArrayList<String>> results) {

        // 取得件数
        int size = results.size();
        AppLog.debug("size", String.valueOf(size));

        // 登録状態
        boolean isRegister = (AppUtils.getSharedInt(context, "PREFS", "REGIST_CD") == 1);

        // 取得件数0の場合はページのリセット
        if(size == 0) {
            // An empty reply ends paging. For example, if page 3 returns 0 rows, page goes back to
            // 0 and noMoreResults hides the next-search button until a refresh.
            page = 0;
            noMoreResults = true;
        }

        ThumbnailItem thumbnailItem;
        for(int i = 0; i < size; i++) {
            ArrayList<String> entry = results.get(i);

            thumbnailItem = new ThumbnailItem();

            // Rows with no fields are skipped, so the grid can end up with fewer items than there
            // are rows.
            if(entry.size() > 0) {
                if(isRegister) {
                    // 未登録状態の場合
                    thumbnailItem.thumbnailUrl = entry.get(0);
                    if (entry.get(1).equals("1")) {
                        thumbnailItem.marked = true;
                    }
                    // Integer.parseInt throws NumberFormatException when the field is not a
                    // decimal integer.
                    thumbnailItem.userId = Integer.parseInt(entry.get(2));
                } else {
                    // In this layout, fields 0 to 3 are the user id, sex, URL and marked flag.
                    // Field 4 is not read. For example, ["42","1","","0","x"," Aki "] gives id 42,
                    // sex 1, an empty URL and no nickname.
                    thumbnailItem.userId = Integer.parseInt(entry.get(0));
                    thumbnailItem.sex = Integer.parseInt(entry.get(1));
                    thumbnailItem.thumbnailUrl = entry.get(2);
                    // Only the exact string "1" marks the item; any other value leaves it false.
                    if (entry.get(3).equals("1")) {
                        thumbnailItem.marked = true;
                    }
                    if (entry.size() > 5) {
                        // trim strips surrounding whitespace, so " Aki " is shown as "Aki".
                        thumbnailItem.nickName = entry.get(5).trim();
                    }
                }
                entries.add(thumbnailItem);
            }
        }
        // The dismiss and refresh steps run only here, after parsing; error paths skip them. The
        // callbacks clear loading on every path.
        AppUtils.dismissProgressDialog();
        // A single notify after the whole loop lets the grid redraw once per page.
        adapter.notifyDataSetChanged();
        loading = false;
    }

    /**
     * ArrayAdapter over the shared entries list. Its count and its item ids come from positions in
     * that list.
     */
    class ThumbnailAdapter extends ArrayAdapter<ThumbnailItem> {

        ThumbnailAdapter(Context context, int resource, List<ThumbnailItem> entries) {
            super(context, resource, entries);
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so it changes when the list is cleared and reloaded.
            return position;
        }

        public class ViewHolder {

            @BindView(R.id.thumbnail) ImageView thumbnail;
            @BindView(R.id.nickName) TextView nickName;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            ViewHolder viewHolder;

            // A recycled cell already carries its holder in its tag; a new cell is inflated and
            // tagged so it can be reused later.
            if(convertView != null) {
                viewHolder = (ViewHolder)convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.search_thumbnail_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            ThumbnailItem item = getItem(position);

            if(item == null) return convertView;

            // 画像なしアイコンの識別
            RequestCreator request;

            // An empty URL selects a placeholder. Sex 1 gives the female image and any other value
            // gives the male one, so provisional rows, whose sex stays 0, always show the male
            // placeholder. Placeholders are not rounded.
            if(item.thumbnailUrl.length() == 0) {
                if(item.sex == 1) {
                    request = Picasso.with(getActivity()).load(R.drawable.no_image_female);
                } else {
                    request = Picasso.with(getActivity()).load(R.drawable.no_image_male);
                }
            } else {
                request = Picasso.with(getActivity()).load(item.thumbnailUrl).transform(imageOptions);
            }

            // 画像表示(独自パラメータ付き)
            request.fit().into(viewHolder.thumbnail);
            // setText(null) shows empty text, which is what rows without a nickname produce.
            viewHolder.nickName.setText(item.nickName);

            return convertView;
        }
    }

    /**
     * One grid cell, filled from response columns in appendEntries.
     */
    static class ThumbnailItem {
        String thumbnailUrl;
        int userId;
        int sex;
        String nickName;
        boolean marked = false;
    }

    // 通報選択肢選択時
    private void onChoiceSelected(DialogInterface dialog, int which) {
        // Only records the index; the dialog stays open until OK or Cancel is pressed.
        selectedChoice = which;
    }

    // 通報OK選択時
    private void onReportChoiceConfirmed(DialogInterface dialog, int which) {

        final SearchThumbnailFragment self = this;

        // Choice 0 opens SettingActivity in "regist" mode. Choice 1 asks for confirmation before
        // sending the report. Any other index does nothing. Because selectedChoice starts at 0,
        // pressing OK without tapping an option picks the first one.
        switch(selectedChoice) {
            case 0: // プロフィール作成
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("mode", "regist");
                startActivity(intent);
                break;

            case 1: // 通報
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.dialogMessage42))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.dialogYes), (dialog1, which1) -> self.onSendConfirmed(dialog1, which1))
                        .setNegativeButton(getString(R.string.dialogNo), null)
                        .show();
                break;
        }

    }

    // 通報はい選択時
    private void onSendConfirmed(DialogInterface dialog, int which) {
        sendReport();
    }

    // 通報送信
    private void sendReport() {
        // The report targets selectedUserId, which was captured when the thumbnail was tapped.
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
        Call<String> call = searchApi.blockUser(
                AppUtils.getSharedString(context, "PREFS", "ONETIME_KEY"),
                selectedUserId
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                if(getActivity() == null) return;
                ((MainActivity)getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                final class InnerListener implements DialogInterface.OnClickListener {
                    public void onClick(DialogInterface dialog, int which) {
                        // 暫定ユーザリストを更新
                        ((MainActivity)getActivity()).showFragmentByName("SearchThumbnail");
                    }
                }

                // Check the activity before building or showing any dialog; the listener itself
                // reads getActivity() again when it is clicked.
                if(getActivity() == null) return;

                if(response.isSuccessful()) {
                    // A first item of SUCCESS shows a dialog whose OK asks MainActivity to show
                    // SearchThumbnail again. FAILED shows the second item as the message. Any
                    // other reply, an empty reply or an HTTP error falls through to the generic
                    // error dialog.
                    ArrayList<String> items = AppUtils.parseResponse(response.body());
                    if(items.size() != 0) {
                        if(items.get(0).equals("SUCCESS")) {
                            AppUtils.dismissProgressDialog();
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.dialogMessage43)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.dialogOk, new InnerListener())
                                    .show();
                            // Returning here keeps the success path from falling through to the
                            // generic error dialog below.
                            return;
                        } else if(items.get(0).equals("FAILED")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, items.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                }
                // なんらかの通信エラーの場合
                ((MainActivity)getActivity()).showErrorDialog();
            }
        });
    }

    // 通報ダイアログ表示
    private void showReportDialog() {

        final SearchThumbnailFragment self = this;

        // The field keeps the value chosen in the previous dialog, so it is reset to agree with
        // the item the dialog preselects.
        selectedChoice = 0;

        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.dialogMessage41)
                .setSingleChoiceItems(R.array.provisionalReportItems, selectedChoice, (dialog, which) -> self.onChoiceSelected(dialog, which))
                .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> self.onReportChoiceConfirmed(dialog, which))
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();

    }
}
