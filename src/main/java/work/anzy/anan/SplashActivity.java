/*
 * Runs the startup sequence as a chain of asynchronous server calls, each started from the
 * previous call's success callback. After the advertising id task finishes, the device or the
 * stored uid is inspected. The device token, app version, function flags and feature flags are
 * then checked, and finally the user is registered, sent to registration, or logged in. The chain
 * stops by starting another activity and finishing this one, by waiting at a dialog, or in
 * showError. The fields filled in onCreate are read by the calls, and requestInFlight keeps
 * register and login from overlapping.
 */
package work.anzy.anan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {

    public static final String TAG = "SplashActivity";
    /**
     * Taken from AppController in onCreate; every request below goes through it.
     */
    public ApiService api;

    private AppController app;
    private String versionName = "";
    private String deviceId;
    private String uid;
    /**
     * Stays "" if URL encoding fails in onCreate.
     */
    private String userAgent = "";
    /**
     * Set before register or login enqueues its call and cleared at the start of either callback.
     * While a call is pending, a second call to either method returns without sending.
     */
    private boolean requestInFlight = false;

    /**
     * Checks the stored uid with the server and accepts only a parsed reply of exactly two entries
     * that starts with SUCCESS. A non-zero second entry, e.g. [SUCCESS, 3], opens UserListActivity
     * with typeCd 3 and finishes. A 0 continues at checkDeviceToken with the progress dialog still
     * showing. Any other reply shows the error.
     */
    private void inspectInit() {
        AppUtils.showProgressDialog(this, getString(R.string.loadingMessage));
        api.inspectInit(uid, deviceId, 1, getPackageName(), userAgent, app.advertisingId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                showError();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> array = AppUtils.parseResponse(response.body());
                    if (array.size() == 2 && array.get(0).equals("SUCCESS")) {
                        if (Integer.parseInt(array.get(1)) != 0) {
                            AppUtils.dismissProgressDialog();
                            Intent intent = new Intent(SplashActivity.this, UserListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("typeCd", Integer.valueOf(array.get(1)));
                            startActivity(intent);
                            finish();
                        } else {
                            checkDeviceToken();
                        }
                        return;
                    }
                }
                showError();
            }
        });
    }

    /**
     * Creates a new account after the register dialog is confirmed. A reply [SUCCESS, id] stores
     * id as UID, sets it as the customer user id and moves on to inspectRegistered. A SUCCESS
     * reply whose second entry is PREVIOUS_ID passes the whole list to restorePreviousId. That
     * reply is read up to index 3, so it has more than two entries and is not caught by the first
     * test.
     */
    private void register() {
        if (requestInFlight) return;
        requestInFlight = true;
        api.activate(AppUtils.getLanguageTag(), "JP", 1, Build.VERSION.RELEASE, getPackageName(), deviceId, userAgent, app.advertisingId,
                AppsFlyerLib.getInstance().getAppsFlyerUID(getApplicationContext()),
                AppUtils.getPrefString(getApplicationContext(), "PREFS", "APPSFLYER_MEDIA_SOURCE"),
                AppUtils.getPrefString(getApplicationContext(), "PREFS", "APPSFLYER_CAMPAIGN"),
                AppUtils.getPrefString(getApplicationContext(), "PREFS", "LATITUDE"),
                AppUtils.getSharedString(getApplicationContext(), "PREFS", "LONGITUDE")).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                // Cleared in both callbacks before any follow-up step, so register can send again
                // later.
                requestInFlight = false;
                showError();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                requestInFlight = false;
                if (response.isSuccessful()) {
                    ArrayList<String> array = AppUtils.parseResponse(response.body());
                    if (array.size() != 0) {
                        if (array.get(0).equals("SUCCESS") && array.size() == 2) {
                            AppUtils.putSharedString(getApplicationContext(), "PREFS", "UID", array.get(1));
                            uid = array.get(1);
                            AppsFlyerLib.getInstance().setCustomerUserId(uid);
                            inspectRegistered();
                            return;
                        } else if (array.get(0).equals("SUCCESS") && array.get(1).equals("PREVIOUS_ID")) {
                            restorePreviousId(array);
                            return;
                        }
                    }
                }
                showError();
            }
        });
    }

    /**
     * The stored uid is sent encoded by AppUtils.encodeSessionToken with argument 4, not in plain form.
     */
    private void login(String uid) {
        // Shares requestInFlight with register, so neither method can start while the other is
        // pending.
        if (requestInFlight) return;
        requestInFlight = true;
        api.init(AppUtils.encodeSessionToken(uid, 4),
                AppUtils.getPrefString(getApplicationContext(), "PREFS", "LATITUDE"),
                AppUtils.getPrefString(getApplicationContext(), "PREFS", "LONGITUDE"),
                AppUtils.getLanguageTag(),
                deviceId,
                versionName,
                userAgent,
                getPackageName(), app.advertisingId,
                AppsFlyerLib.getInstance().getAppsFlyerUID(getApplicationContext()),
                AppUtils.getPrefString(getApplicationContext(), "PREFS", "APPSFLYER_MEDIA_SOURCE"),
                AppUtils.getPrefString(getApplicationContext(), "PREFS", "APPSFLYER_CAMPAIGN"), Build.VERSION.RELEASE)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        AppLog.debug("onFailure", " Throwable " + t);
                        requestInFlight = false;
                        showError();
                    }

                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        requestInFlight = false;
                        if (response.isSuccessful()) {
                            ArrayList<String> array = AppUtils.parseResponse(response.body());
                            if (array.size() != 0) {
                                // MISSING clears both the stored and the in-memory uid and
                                // inspects the device again as if it were new. From there the
                                // chain can reach startLogin with an empty uid and offer
                                // registration.
                                if (array.get(0).equals("MISSING")) {
                                    AppUtils.putSharedString(getApplicationContext(), "PREFS", "UID", "");
                                    SplashActivity.this.uid = "";
                                    AppUtils.dismissProgressDialog();
                                    inspectDevice();
                                    return;
                                } else if (array.get(0).equals("SUCCESS") && array.size() > 1) {
                                    AppUtils.dismissProgressDialog();
                                    AppUtils.putSharedString(getApplicationContext(), "PREFS", "ONETIME_KEY", array.get(1));
                                    AppsFlyerLib.getInstance().setCustomerUserId(SplashActivity.this.uid);

                                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Intent getIntent = getIntent();
                                    // Extras from the launching intent are forwarded to
                                    // MainActivity. messageId and type are passed only when both
                                    // are positive; otherwise userId is passed when it is
                                    // positive. For example, messageId 42 with type 0 forwards
                                    // only userId, if any.
                                    if (getIntent.getLongExtra("messageId", 0) > 0 && getIntent.getIntExtra("type", 0) > 0) {
                                        intent.putExtra("messageId", getIntent.getLongExtra("messageId", 0));
                                        intent.putExtra("type", getIntent.getIntExtra("type", 0));
                                    } else if (getIntent.getIntExtra("userId", 0) > 0) {
                                        intent.putExtra("userId", getIntent.getIntExtra("userId", 0));
                                    }
                                    // A fourth entry is a message that must be acknowledged with
                                    // OK before MainActivity starts, since the dialog cannot be
                                    // cancelled.
                                    if (array.size() > 3) {
                                        new AlertDialog.Builder(SplashActivity.this)
                                                .setMessage(array.get(3))
                                                .setCancelable(false)
                                                .setPositiveButton(R.string.dialogOk, (di, i) -> {
                                                    startActivity(intent);
                                                    finish();
                                                })
                                                .show();
                                    } else {
                                        startActivity(intent);
                                        finish();
                                    }
                                    return;
                                }
                            }
                        }
                        showError();
                    }
                });
    }

    private void checkUpdate() {
        api.checkVersion().enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                showError();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> array = AppUtils.parseResponse(response.body());
                    if (array.size() > 1 && array.get(0).equals("SUCCESS")) {
                        AppUtils.dismissProgressDialog();
                        AlertDialog.Builder dialog;
                        if (array.size() > 2 && !array.get(2).equals("")) {
                            String url = array.get(2);
                            dialog = new AlertDialog.Builder(SplashActivity.this)
                                    .setMessage(array.get(1))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.dialogYes, (di, i) -> openUrl(url, di, i));
                        } else {
                            dialog = new AlertDialog.Builder(SplashActivity.this)
                                    .setMessage(array.get(1))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.dialogYes, this::openMarket);
                        }
                        dialog.show();
                    } else {
                        loadAppConfig();
                    }
                } else {
                    showError();
                }
            }

            private void openUrl(String url, DialogInterface di, int i) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            private void openMarket(DialogInterface di, int i) {
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + getPackageName())));
            }
        });
    }

    /**
     * A two-entry SUCCESS reply continues to startLogin. A second entry of "1" turns on
     * app.restrictedMode first; any other value leaves it as it was.
     */
    private void loadFeatureFlag() {
        api.isReject().enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                showError();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> array = AppUtils.parseResponse(response.body());
                    if (array.size() == 2 && array.get(0).equals("SUCCESS")) {
                        if (array.get(1).equals("1")) app.restrictedMode = true;
                        startLogin();
                        return;
                    }
                }
                showError();
            }
        });
    }

    /**
     * Reached from inspectInit or inspectDevice when the server answers 0. A two-entry SUCCESS
     * reply continues to checkUpdate.
     */
    private void checkDeviceToken() {
        api.getAndroidHome(versionName, getPackageName()).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                showError();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> array = AppUtils.parseResponse(response.body());
                    if (array.size() == 2 && array.get(0).equals("SUCCESS")) {
                        // "0" turns on inspect mode; the flag is only
                        // ever set, never cleared here.
                        if (array.get(1).equals("0")) app.inspectMode = true;
                        checkUpdate();
                        return;
                    }
                }
                showError();
            }
        });
    }

    /**
     * Reads the third entry as the invite switch: "1" sets app.inviteAvailable, and then the chain
     * moves on to loadFeatureFlag.
     */
    private void loadAppConfig() {
        api.checkFunction().enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                showError();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> array = AppUtils.parseResponse(response.body());
                    if (array.size() > 0 && array.get(0).equals("SUCCESS")) {
                        if (array.get(2).equals("1")) app.inviteAvailable = true;
                        loadFeatureFlag();
                        return;
                    }
                }
                showError();
            }
        });
    }

    /**
     * Sends the same request as inspectInit but is used right after register. A non-zero second
     * entry opens UserListActivity with that typeCd. A 0 opens UserRegistActivity instead of
     * continuing the checks. Both cases finish this activity.
     */
    private void inspectRegistered() {
        api.inspectInit(uid, deviceId, 1, getPackageName(), userAgent, app.advertisingId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                showError();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> array = AppUtils.parseResponse(response.body());
                    if (array.size() == 2 && array.get(0).equals("SUCCESS")) {
                        AppUtils.dismissProgressDialog();
                        if (Integer.parseInt(array.get(1)) != 0) {
                            Intent intent = new Intent(SplashActivity.this, UserListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("typeCd", Integer.valueOf(array.get(1)));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SplashActivity.this, UserRegistActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        finish();
                        return;
                    }
                }
                showError();
            }
        });
    }

    /**
     * Used when no uid is stored, so no uid is sent; the ad and attribution ids are sent instead.
     * Replies are routed as in inspectInit.
     */
    private void inspectDevice() {
        AppUtils.showProgressDialog(this, getString(R.string.loadingMessage));
        api.inspectStartUp(deviceId, 1, getPackageName(), userAgent, app.advertisingId, AppsFlyerLib.getInstance().getAppsFlyerUID(getApplicationContext()))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        AppLog.debug("onFailure", " Throwable " + t);
                        showError();
                    }

                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        if (response.isSuccessful()) {
                            ArrayList<String> array = AppUtils.parseResponse(response.body());
                            if (array.size() == 2 && array.get(0).equals("SUCCESS")) {
                                if (Integer.parseInt(array.get(1)) != 0) {
                                    AppUtils.dismissProgressDialog();
                                    Intent intent = new Intent(SplashActivity.this, UserListActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("typeCd", Integer.valueOf(array.get(1)));
                                    startActivity(intent);
                                    finish();
                                } else {
                                    checkDeviceToken();
                                }
                                return;
                            }
                        }
                        showError();
                    }
                });
    }

    private void onRegisterConfirmed(DialogInterface di, int i) {
        register();
    }

    /**
     * Chooses the last step from local state. With no uid, the register dialog appears. With a uid
     * and REGIST_CD 0, UserRegistActivity opens. Otherwise login runs. restorePreviousId writes
     * REGIST_CD 1 or 2, so a restored uid goes straight to login.
     */
    private void startLogin() {
        if (uid.length() == 0) {
            AppUtils.dismissProgressDialog();
            showRegisterDialog();
        } else if (AppUtils.getPrefInt(getApplicationContext(), "PREFS", "REGIST_CD") == 0) {
            AppUtils.dismissProgressDialog();
            Intent intent = new Intent(this, UserRegistActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            login(uid);
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way on is OK, which calls register.
     */
    private void showRegisterDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialogMessage1)
                .setCancelable(false)
                .setPositiveButton(R.string.dialogOk, (di, i) -> {
                    onRegisterConfirmed(di, i);
                })
                .show();
    }

    /**
     * Notification channels exist only from Android 8.0 (API 26), so older versions skip this
     * step. Notifications must name the id channel1 to use this channel.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("channel1", getString(R.string.notificationChannelName), NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Handles every failed call and every reply that matches no expected shape. Nothing here
     * retries the request or finishes the activity.
     */
    private void showError() {
        AppUtils.dismissProgressDialog();
        AppUtils.showResourceAlertDialog(this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
    }

    /**
     * Handles a reply read as [SUCCESS, PREVIOUS_ID, uid, flag]. The uid at index 2 replaces the
     * stored one, and a flag of "1" stores REGIST_CD 2 while any other value stores 1.
     * app.forceLocationPrompt is set, and the chain restarts at inspectInit with that uid.
     */
    private void restorePreviousId(ArrayList<String> array) {
        AppUtils.putSharedString(getApplicationContext(), "PREFS", "UID", array.get(2));
        uid = array.get(2);
        if (array.get(3).equals("1")) {
            AppUtils.putPrefInt(getApplicationContext(), "PREFS", "REGIST_CD", 2);
        } else {
            AppUtils.putPrefInt(getApplicationContext(), "PREFS", "REGIST_CD", 1);
        }
        app.forceLocationPrompt = true;
        inspectInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        app = (AppController) getApplication();
        api = app.getApiService();

        //screenshot block
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        String latitude = AppUtils.getPrefString(getApplicationContext(), "PREFS", "LATITUDE");
        String longitude = AppUtils.getPrefString(getApplicationContext(), "PREFS", "LONGITUDE");
        // If either coordinate is empty, both are reset to "0.0", so later requests send a numeric
        // pair instead of empty strings.
        if (latitude.length() == 0 || longitude.length() == 0) {
            AppUtils.putSharedString(getApplicationContext(), "PREFS", "LATITUDE", "0.0");
            AppUtils.putSharedString(getApplicationContext(), "PREFS", "LONGITUDE", "0.0");
        }

        versionName = AppUtils.getVersionName(getApplicationContext());
        try {
            // A temporary WebView supplies the default user agent string, which is URL-encoded as
            // UTF-8 before it is stored.
            userAgent = URLEncoder.encode(new WebView(this).getSettings().getUserAgentString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        deviceId = AppUtils.getAndroidId(SplashActivity.this);

        createNotificationChannel();
        uid = AppUtils.getPrefString(getApplicationContext(), "PREFS", "UID");
        // No request is sent before this task's onPostExecute starts the chain, so
        // app.advertisingId is set first when one is available.
        new LoadAdvertisingIdTask(this).execute();
    }

    /**
     * Fetches the advertising id off the main thread. It holds the activity only through a
     * WeakReference, so a destroyed splash screen is neither kept alive nor driven further.
     */
    private static class LoadAdvertisingIdTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<SplashActivity> activity;

        LoadAdvertisingIdTask(SplashActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Void... voids) {
            SplashActivity splashActivity = activity.get();
            AdvertisingIdClient.Info info;
            // Stays "" when the activity is gone, when ad tracking is limited, or when Google Play
            // services throws.
            String advertisingId = "";
            if (splashActivity == null) return advertisingId;
            try {
                info = AdvertisingIdClient.getAdvertisingIdInfo(splashActivity.getApplicationContext());
                if (!info.isLimitAdTrackingEnabled()) {
                    advertisingId = info.getId();
                }
            } catch (GooglePlayServicesNotAvailableException e) {
                AppLog.debug(TAG, "GooglePlayServices not available.");
            } catch (IOException | GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }
            return advertisingId;
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            AppLog.debug("onPostExecute", "advertisingId: " + advertisingId);
            SplashActivity splashActivity = activity.get();
            if (splashActivity == null) return;
            // An empty id leaves app.advertisingId unchanged.
            if (!TextUtils.isEmpty(advertisingId)) {
                splashActivity.app.advertisingId = advertisingId;
            }
            // With no stored uid the device is inspected; otherwise the stored uid is checked.
            if (splashActivity.uid.length() == 0) {
                splashActivity.inspectDevice();
            } else {
                splashActivity.inspectInit();
            }
        }
    }
}
