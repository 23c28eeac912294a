/*
 * Shows the user's point balance and a list of purchasable items. onCreateView binds the layout,
 * takes the ApiService from AppController, sets MainActivity's tab and header, and then starts two
 * independent requests, each sending the ONETIME_KEY string read from the PREFS shared
 * preferences. loadPoint writes the balance into pointText. loadItems refills
 * MainActivity.selectedItems, which is the list the adapter shows, so this fragment and the
 * activity see the same entries. Tapping an item's image hands its productId to
 * MainActivity.startPurchase.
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
import androidx.fragment.app.Fragment;

import work.anzy.anan.billing.BillingItem;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Picasso;

public class BillingFragment extends Fragment {
    public static final String TAG = "BillingFragment";

    /**
     * service and context are assigned in onCreateView only when an activity is attached, and
     * loadPoint and loadItems depend on both.
     */
    public ApiService service;
    private Context context;

    @BindView(R.id.pointText)
    TextView pointText;

    @BindView(R.id.itemList)
    ListView itemList;
    private ListAdapter adapter;

    private Unbinder binder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binder.unbind();
    }

    void loadItems() {
        // enqueue runs the request asynchronously, and on Android Retrofit delivers the callback
        // on the main thread, which is why the callbacks below can touch the adapter and show
        // dialogs.
        Call<String> call = service.getProductIds(AppUtils.getSharedString(context, "PREFS", "ONETIME_KEY"));
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable throwable) {
                AppLog.debug("onFailure", " Throwable " + throwable);
                AppUtils.showResourceAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The reply can arrive after the fragment has left its activity, so returning here
                // keeps the MainActivity casts below from running on a null activity.
                if (getActivity() == null) return;

                if (response.isSuccessful()) {
                    // The rows are split first and the activity's list is cleared before
                    // refilling, so a repeated load replaces the items instead of appending
                    // duplicates.
                    ArrayList<ArrayList<String>> rows = AppUtils.splitTsvRows(response.body());
                    ((MainActivity) getActivity()).selectedItems.clear();
                    // Each row needs at least two columns: column 0 becomes productId and column 1
                    // becomes imageUrl, and any further columns are ignored.
                    for (ArrayList<String> columns : rows) {
                        BillingItem selectedItem = new BillingItem();
                        selectedItem.productId = columns.get(0);
                        selectedItem.imageUrl = columns.get(1);

                        ((MainActivity) getActivity()).selectedItems.add(selectedItem);
                    }

                    // The adapter reads the activity's list directly, so notifying it is enough to
                    // redraw. restorePurchases runs only once the list holds the current products.
                    adapter.notifyDataSetChanged();
                    ((MainActivity) getActivity()).restorePurchases();
                } else {
                    AppUtils.showResourceAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }
        });
    }

    void loadPoint() {
        // The progress dialog opened here is dismissed at the start of both callbacks, on success
        // and on failure alike.
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
        Call<String> call = service.getLoginUserData(AppUtils.getSharedString(context, "PREFS", "ONETIME_KEY"), 1);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable throwable) {
                AppLog.debug("onFailure", " Throwable " + throwable);
                AppUtils.dismissProgressDialog();
                AppUtils.showResourceAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                AppUtils.dismissProgressDialog();

                if (response.isSuccessful()) {
                    ArrayList<String> result = AppUtils.parseResponse(response.body());
                    // An empty parse result counts as a generic error.
                    if (result.size() == 0) {
                        AppUtils.showResourceAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                        return;
                    }

                    // A FAILED status shows the server's message from field 1 only when that field
                    // exists. A bare ["FAILED"] has size 1 and falls through to the generic error,
                    // as does any status other than SUCCESS.
                    if (result.get(0).equals("FAILED") && result.size() > 1) {
                        AppUtils.showAlertDialog(getActivity(), R.string.dialogError, result.get(1), R.string.dialogOk);
                    } else if (result.get(0).equals("SUCCESS")) {
                        // field 17 of a successful response holds the point balance
                        pointText.setText(getString(R.string.textMyPoint, result.get(17)));
                    } else {
                        AppUtils.showResourceAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    }
                } else {
                    AppUtils.showResourceAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.billing_fragment, container, false);
        binder = ButterKnife.bind(this, v);
        // Views are bound before this check so unbind in onDestroyView still has a binder even when no
        // activity is attached.
        if (getActivity() == null) return v;
        service = ((AppController) getActivity().getApplication()).getApiService();
        context = getActivity().getApplicationContext();

        ((MainActivity) getActivity()).selectNavTab(3);
        ((MainActivity) getActivity()).setHeaderTitle(getString(R.string.headerPoint));
        ((MainActivity) getActivity()).setBackVisible(false);

        // The adapter wraps MainActivity.selectedItems, the same list that loadItems refills, so
        // new items appear without building a new adapter.
        adapter = new ListAdapter(getActivity(), R.layout.billing_item, ((MainActivity) getActivity()).selectedItems);
        itemList.setAdapter(adapter);

        // Both requests run in parallel with no fixed completion order, and each callback updates
        // only its own part of the screen.
        loadPoint();
        loadItems();
        ((MainActivity) getActivity()).refreshBilling();
        ((MainActivity) getActivity()).loadNewsPopup();
        return v;
    }

    public class ListAdapter extends ArrayAdapter<BillingItem> {
        public ListAdapter(Context context, int resource, List<BillingItem> selectedItems) {
            super(context, resource, selectedItems);
        }

        @Override
        public int getCount() {
            // While the fragment is detached there is no activity list to read, so the count is 0
            // and no rows are drawn.
            if (getActivity() == null) return 0;
            return ((MainActivity) getActivity()).selectedItems.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @NonNull
        @Override
        public View getView(int position, View v, @NonNull ViewGroup parent) {
            if (getActivity() == null) return v;
            final ViewHolder holder;
            // A recycled row carries its ViewHolder in its tag, so only a new row is inflated and
            // bound, which limits view lookups to once per row.
            if (v != null) {
                holder = (ViewHolder) v.getTag();
            } else {
                v = getLayoutInflater().inflate(R.layout.billing_item, parent, false);
                holder = new ViewHolder(v);
                v.setTag(holder);
            }

            final BillingItem item = ((MainActivity) getActivity()).selectedItems.get(position);
            if (item != null) {
                // The listener is reset on every bind, so a recycled row buys the item now at this
                // position and not the one it showed before.
                Picasso.with(getActivity()).load(item.imageUrl).into(holder.btnBuy);
                holder.btnBuy.setOnClickListener(view -> buyItem(item, view));
            }

            return v;
        }

        private void buyItem(BillingItem item, View view) {
            ((MainActivity) getActivity()).startPurchase(item.productId);
        }

        public class ViewHolder {
            @BindView(R.id.btnBuy)
            ImageView btnBuy;

            public ViewHolder(View v) {
                ButterKnife.bind(this, v);
            }
        }
    }
}
