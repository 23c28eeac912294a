/*
 * Shows a grid of image thumbnails and runs a server-driven check chosen by the "typeCd" intent
 * extra. onCreate loads the image list. Type 1 then goes straight to verifyUser(false). Other
 * types go to checkAppInstalled: type 2 or 3 fetches a list of required packages, offers a store
 * page for the first one missing, or calls verifyUser(true) if all are present. verifyUser shows
 * the server's message and finishes the activity when it is dismissed. Every failure path ends in
 * showErrorDialog. The items list is shared with the adapter, and storeUrl passes from a response
 * to its dialog button.
 */
package work.anzy.anan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Picasso;

public class UserListActivity extends AppCompatActivity {
    /**
     * Backing list of the adapter; filled only in the image list response.
     */
    private final ArrayList<ThumbnailItem> items = new ArrayList<>();
    @BindView(R.id.thumbnailGrid)
    GridView thumbnailGrid;
    private ThumbnailAdapter thumbnailAdapter;
    private ApiService apiService;
    /**
     * 0 means the extra was absent and stops setup; 1 selects direct verification, 2 and 3 select
     * the installed-app check.
     */
    private int type;
    /**
     * Written when a listed package is missing and read later when that dialog's OK is tapped.
     */
    private String storeUrl;

    static class ThumbnailItem {
        public String url;
    }

    private void verifyUser(boolean adflg) {
        // The flag is sent as 1 or 0: false from the type 1 path, true after every required app
        // was found.
        apiService.inspectNothing(adflg ? 1 : 0).enqueue(new Callback<String>() {
            // Leaves the screen once the user acknowledges the verification message.
            private void onDialogOk(DialogInterface dialog, int which) {
                finish();
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable e) {
                AppLog.debug("onFailure", " Throwable " + e);
                showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

                if (response.isSuccessful()) {
                    String body = response.body();
                    ArrayList<String> data = AppUtils.parseResponse(body);
                    // Only a body that parses into exactly two fields starting with SUCCESS
                    // counts, e.g. ["SUCCESS", "Done"] shows "Done"; any other body or HTTP error
                    // falls through to the error dialog.
                    if (data.size() == 2 && data.get(0).equals("SUCCESS")) {
                        AppUtils.dismissProgressDialog();
                        new AlertDialog.Builder(UserListActivity.this).setMessage(data.get(1)).setCancelable(false).setPositiveButton(R.string.dialogOk, (dialog, which) -> onDialogOk(dialog, which)).show();
                        return;
                    }
                }
                showErrorDialog();
            }
        });
    }

    private void checkAppInstalled() {
        Call<String> call;
        // Type 3 also sends the device's Android ID and this app's package name; any type other
        // than 2 or 3 ends in the error dialog.
        if (type == 2) call = apiService.inspectOtherTransition(1);
        else if (type == 3)
            call = apiService.inspectSelfTransition(1, AppUtils.getAndroidId(this), getPackageName());
        else {
            showErrorDialog();
            return;
        }
        call.enqueue(new Callback<String>() {
            // Opens the chosen store URL without finishing this activity.
            private void onDialogOk(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(storeUrl)));
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable e) {
                AppLog.debug("onFailure", " Throwable " + e);
                showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call1, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    String body = response.body();
                    final ArrayList<ArrayList<String>> appInfoArray = AppUtils.splitTsvRows(body);
                    // Progress is dismissed here whatever the rows hold, so the all-found branch
                    // below must show it again before verifying.
                    AppUtils.dismissProgressDialog();
                    boolean installed = false;
                    if (appInfoArray.size() > 0) {
                        PackageManager manager = getApplicationContext().getPackageManager();
                        // stops at the first listed app that is missing and offers its store page
                        for (final ArrayList<String> appInfoList : appInfoArray) {
                            try {
                                // Throws NameNotFoundException when the package is not installed
                                // on this device; success only logs and moves to the next row.
                                manager.getApplicationInfo(appInfoList.get(0), PackageManager.GET_META_DATA);
                                AppLog.log("app found");
                            } catch (PackageManager.NameNotFoundException e) {
                                if (appInfoList.size() > 2 && !appInfoList.get(1).equals(""))
                                    storeUrl = appInfoList.get(2);
                                else
                                    storeUrl = "market://details?id=" + appInfoList.get(0);
                                installed = true;
                            }
                            if (installed) {
                                new AlertDialog.Builder(UserListActivity.this).setMessage(appInfoList.get(1)).setCancelable(false).setPositiveButton(R.string.dialogOk, (dialog, which) -> onDialogOk(dialog, which)).show();
                                break;
                            }
                        }
                        // Reached only when every listed package was found.
                        if (!installed) {
                            AppUtils.showProgressDialog(UserListActivity.this, getString(R.string.loadingMessage));
                            verifyUser(true);
                        }
                    }

                } else showErrorDialog();
            }
        });
    }

    /**
     * Dismisses any progress dialog first so the error dialog is not left behind the spinner.
     */
    private void showErrorDialog() {
        AppUtils.dismissProgressDialog();
        AppUtils.showResourceAlertDialog(this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);
        ButterKnife.bind(this);
        // Keeps the window out of screenshots and shows it blank in the recent apps list.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Assumes the Application class is AppController, which supplies the shared API service.
        apiService = ((AppController) getApplication()).getApiService();
        Intent intent = getIntent();
        type = intent.getIntExtra("typeCd", 0);
        // Returning here leaves the adapter unset and no request sent.
        if (type == 0) {
            AppUtils.showResourceAlertDialog(this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            return;
        }

        // The adapter wraps the same items list, so adding to it and calling notifyDataSetChanged
        // refreshes the grid.
        thumbnailAdapter = new ThumbnailAdapter(this, R.layout.search_thumbnail_item, items);
        thumbnailGrid.setAdapter(thumbnailAdapter);


        AppUtils.showProgressDialog(this, getString(R.string.loadingMessage));
        apiService.inspectImageList().enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable e) {
                AppLog.debug("onFailure", " Throwable " + e);
                showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    String body = response.body();
                    final ArrayList<ArrayList<String>> userArray = AppUtils.splitTsvRows(body);
                    if (userArray.size() != 0) {
                        // Starts the follow-up check before the thumbnails are added; both run on
                        // the callback thread, so the list is filled before any later response.
                        if (type == 1) verifyUser(false);
                        else checkAppInstalled();
                        for (ArrayList<String> userInfo : userArray) {
                            // Rows with no columns are skipped; only the first column, the image
                            // URL, is kept.
                            if (userInfo.size() > 0) {
                                ThumbnailItem item = new ThumbnailItem();
                                item.url = userInfo.get(0);
                                items.add(item);
                            }
                        }
                        thumbnailAdapter.notifyDataSetChanged();
                    } else {
                        showErrorDialog();
                    }

                } else showErrorDialog();
            }
        });
    }

    /**
     * Grid adapter over the activity's items; each cell is one ImageView loaded by Picasso.
     */
    class ThumbnailAdapter extends ArrayAdapter<ThumbnailItem> {

        ThumbnailAdapter(Context context, int layoutResourceId, List<ThumbnailItem> data) {
            super(context, layoutResourceId, data);
        }

        @Override
        public int getCount() {
            // Reads the outer list directly; it is the same list passed to the constructor.
            return UserListActivity.this.items.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across list changes.
            return position;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            View row = convertView;
            // A recycled row already carries its ViewHolder in its tag, which saves a second view
            // lookup.
            if (row != null) {
                holder = (ViewHolder) row.getTag();
            } else {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.search_thumbnail_item, parent, false);
                holder = new ViewHolder(row);
                row.setTag(holder);
            }
            ThumbnailItem item = getItem(position);
            if (item != null) {
                holder.thumbnail.setVisibility(View.VISIBLE);
                // Picasso loads the URL asynchronously and drops any earlier pending load into the
                // same recycled ImageView.
                Picasso.with(holder.thumbnail.getContext()).load(item.url).into(holder.thumbnail);
            }
            return row;
        }

        public class ViewHolder {
            @BindView(R.id.thumbnail)
            ImageView thumbnail;


            /**
             * Binding goes through the generated ViewHolder_ViewBinding, which fills thumbnail.
             */
            public ViewHolder(View contentView) {
                ButterKnife.bind(this, contentView);
            }
        }
    }
}
