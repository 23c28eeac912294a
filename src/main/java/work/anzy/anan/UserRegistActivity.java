/*
 * Collects a new user's nickname, gender, age and address, sends them to the server in one
 * registration call, and then moves on to the next screen. The address comes from one of two
 * places. The device location path opens ProfileAddressActivity and gets back address, country and
 * coordinates in onActivityResult. The manual path is a prefecture dialog followed by a city list
 * fetched from the server. signUp needs the terms checkbox set, and the submitting flag, shared
 * with inspectInit and login, stops double sends. On success the values go into shared preferences
 * and the flow opens the tutorial, or in inspect mode runs an inspection call that leads to a user
 * list or to login and the main screen.
 */
package work.anzy.anan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form state lives in fields that callbacks write and signUp reads at send time, so the gender,
 * countryCode, latitude and longitude sent are whatever the last button, dialog or address result
 * left there.
 */
public class UserRegistActivity extends AppCompatActivity {
    public static final String TAG = UserRegistActivity.class.getSimpleName();

    @BindView(R.id.nicknameText)
    EditText nicknameText;
    @BindView(R.id.btnMale)
    ImageView btnMale;
    @BindView(R.id.btnFemale)
    ImageView btnFemale;
    @BindView(R.id.ageText)
    EditText ageText;
    @BindView(R.id.addressText)
    EditText addressText;
    @BindView(R.id.checkbox)
    ImageView checkbox;
    @BindView(R.id.footerLayout)
    LinearLayout footerLayout;

    /**
     * Dialog item positions index straight into this array, and loadCities sends the position plus
     * one to the server.
     */
    @BindArray(R.array.prefectures)
    String[] prefectures;

    private AppController appController;
    private ApiService api;

    /**
     * Stays null until requestLocation runs with a location permission held, which is why onStop
     * checks it before removing updates.
     */
    private FusedLocationProviderClient locationClient = null;
    private String userId;
    private String deviceId;
    /**
     * Starts at 0, the same value the male button sets; the female button sets 1.
     */
    private int gender = 0;
    /**
     * These three start empty. showPrefectureDialog sets them to "JP", "0.0" and "0.0", and an
     * address screen result overwrites them. If neither ran, signUp sends empty strings.
     */
    private String countryCode = "";
    private String latitude = "";
    private String longitude = "";
    private String address = "";
    private String[] cities;
    /**
     * Starts at 12 as the item checked the first time the prefecture dialog opens; later openings
     * check whatever onPrefectureSelected stored last.
     */
    private int prefectureIndex = 12;
    private int cityIndex = 0;
    /**
     * URL-encoded in onCreate and sent by inspectInit and login; it stays empty if encoding fails
     * or no UID was stored.
     */
    private String userAgent = "";
    /**
     * Set before a registration or inspection call and cleared on their error paths, so a second
     * tap while a call is pending returns early.
     */
    private boolean submitting = false;
    private boolean termsAccepted = false;

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity reaches the started state; clickAddress launches it.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            UserRegistActivity.this::onPermissionResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_regist);
        ButterKnife.bind(this);
        // FLAG_SECURE blocks screenshots of this window and blanks its preview in the recent apps
        // list.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        appController = (AppController) getApplication();
        api = appController.getApiService();

        userId = AppUtils.getSharedString(getApplicationContext(), "PREFS", "UID");

        // Without a stored UID the screen stays visible but userAgent and deviceId are never
        // set. A later sign-up from this screen is then refused by the server.
        if (userId.equals("")) {
            AppUtils.showResourceAlertDialog(this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            return;
        }

        try {
            WebView webView = new WebView(this);
            // Only the default user agent string is needed, so the temporary WebView is destroyed
            // right after reading it.
            userAgent = URLEncoder.encode(webView.getSettings().getUserAgentString(), "UTF-8");
            webView.destroy();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        deviceId = AppUtils.getAndroidId(this);

        // The keyboard listener passes its visible state to setFooterHidden, so the footer is gone
        // while the keyboard is open.
        KeyboardVisibilityDetector.addKeyboardListener(this, this::setFooterHidden);
    }

    /**
     * Clearing focus on touch-down makes focusChange hide the keyboard; returning false leaves the
     * touch for other handlers.
     */
    @OnTouch
    public boolean touchBackground(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            nicknameText.clearFocus();
            ageText.clearFocus();
        }

        return false;
    }

    @OnFocusChange
    public void focusChange(View v, boolean hasFocus) {
        // The keyboard is hidden only when a view loses focus, not when it gains it.
        if (!hasFocus) {
            AppUtils.hideKeyboard(this, v);
        }
    }

    private void setFooterHidden(boolean hidden) {
        footerLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @OnClick
    public void clickSexButton(View v) {
        // Any id other than the two gender buttons leaves gender and the images unchanged.
        switch (v.getId()) {
            case R.id.btnMale:
                gender = 0;
                btnMale.setImageResource(R.drawable.registration_button_male_on);
                btnFemale.setImageResource(R.drawable.registration_button_female);
                break;
            case R.id.btnFemale:
                gender = 1;
                btnMale.setImageResource(R.drawable.registration_button_male);
                btnFemale.setImageResource(R.drawable.registration_button_female_on);
                break;
        }
    }

    @OnClick
    public void clickAddress() {
        // With location services on, permission is requested first and onPermissionResult decides
        // the path; otherwise the manual prefecture choice opens at once.
        if (AppUtils.isLocationEnabled(this)) {
            permissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        } else {
            showPrefectureDialog();
        }
    }

    @OnClick
    public void clickSucceed() {
        // The fragment is added over rootLayout and put on the back stack, so Back removes it and
        // shows the form again.
        getSupportFragmentManager().beginTransaction()
            .add(R.id.rootLayout, new RegistrationSucceedFragment())
            .addToBackStack(null)
            .commit();
    }

    @OnClick
    public void clickCheckbox() {
        termsAccepted = !termsAccepted;

        if (termsAccepted) {
            checkbox.setImageResource(R.drawable.checkbox_on);
        } else {
            checkbox.setImageResource(R.drawable.checkbox);
        }
    }

    @OnClick
    public void clickListItem(View v) {
        // -1 marks an id with no matching article. For example, tapping privacy passes articleCd 1
        // to ProvisionalTermsActivity, and other ids open nothing.
        int articleCd = -1;

        switch (v.getId()) {
            case R.id.terms:
                articleCd = 0;
                break;
            case R.id.privacy:
                articleCd = 1;
                break;
            case R.id.law:
                articleCd = 2;
                break;
        }

        if (articleCd != -1) {
            startActivity(new Intent(this, ProvisionalTermsActivity.class).putExtra("articleCd", articleCd));
        }
    }

    @OnClick
    public void signUp() {
        // The terms check comes before the submitting check, so an unchecked box shows its error
        // even while a call is pending.
        if (!termsAccepted) {
            AppUtils.showResourceAlertDialog(this, R.string.dialogError, R.string.dialogTermsOfServiceError, R.string.dialogOk);
            return;
        }

        if (submitting) {
            return;
        }

        submitting = true;
        AppUtils.showProgressDialog(this, getString(R.string.sendingMessage));

        // Text fields are read at tap time, and the device id is fetched again here rather than
        // taken from the deviceId field. Attribution source and campaign come from preferences.
        api.registAll(userId, gender, AppUtils.getAndroidId(this), nicknameText.getText().toString(), ageText.getText().toString(),
            addressText.getText().toString(), countryCode, latitude, longitude, "",
            AppUtils.getSharedString(getApplicationContext(), "PREFS", "APPSFLYER_MEDIA_SOURCE"),
            AppUtils.getSharedString(getApplicationContext(), "PREFS", "APPSFLYER_CAMPAIGN"), Build.VERSION.RELEASE).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                submitting = false;
                AppUtils.dismissProgressDialog();
                AppUtils.showResourceAlertDialog(UserRegistActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Cleared at the start of every response, so each branch below leaves sign-up
                // tappable again.
                submitting = false;
                AppUtils.dismissProgressDialog();

                if (response.isSuccessful()) {
                    // The first value is a status. "FAILED" followed by a message shows that
                    // message, and "SUCCESS" continues. An empty list, a lone "FAILED" or any
                    // other status falls through to the generic error; for example, ["FAILED"]
                    // alone gives the generic dialog.
                    ArrayList<String> inputValues = AppUtils.parseResponse(response.body());

                    if (inputValues.size() != 0) {
                        if (inputValues.get(0).equals("FAILED") && inputValues.size() > 1) {
                            AppUtils.showAlertDialog(UserRegistActivity.this, R.string.dialogError, inputValues.get(1), R.string.dialogOk);
                            return;
                        } else if (inputValues.get(0).equals("SUCCESS")) {
                            saveRegistrationAndContinue(inputValues);
                            return;
                        }
                    }
                }

                AppUtils.showResourceAlertDialog(UserRegistActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Marks registration done in preferences, stores the profile location values and seeds default
     * search settings before leaving the screen.
     */
    private void saveRegistrationAndContinue(ArrayList<String> inputValues) {
        AppUtils.putSharedInt(getApplicationContext(), "PREFS", "REGIST_CD", 2);
        AppUtils.putSharedInt(getApplicationContext(), "PREFS", "CROSSING_FLAG", 1);
        AppUtils.putSharedInt(getApplicationContext(), "PREFS", "CROSSING_NOTICE", 1);
        AppUtils.putSharedString(getApplicationContext(), "PREFS", "PROFILE_COUNTRY_CD", countryCode);
        AppUtils.putSharedString(getApplicationContext(), "PREFS", "PROFILE_LATITUDE", latitude);
        AppUtils.putSharedString(getApplicationContext(), "PREFS", "PROFILE_LONGITUDE", longitude);

        // gender 0 stores SEARCH_SEX 2; any other gender stores 1.
        if (gender == 0) {
            AppUtils.putSharedInt(getApplicationContext(), "PREFS", "SEARCH_SEX", 2);
        } else {
            AppUtils.putSharedInt(getApplicationContext(), "PREFS", "SEARCH_SEX", 1);
        }

        AppUtils.putSharedInt(getApplicationContext(), "PREFS", "SEARCH_ATTACHMENT", 1);
        AppUtils.putSharedInt(getApplicationContext(), "PREFS", "SEARCH_ORDER", 2);
        // Sends a "register" event to the AppsFlyer SDK with no extra values.
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "register", null);

        // In inspect mode the screen stays open and continues with inspectInit instead of opening
        // the tutorial.
        if (appController.inspectMode) {
            inspectInit();
            return;
        }

        final Intent intent = new Intent(this, TutorialActivity.class);
        // CLEAR_TOP together with finish means Back does not return to this form.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void inspectInit() {
        // submitting is still false here because the registration callback cleared it. This call
        // sets it again; a failure of this call or of login clears it, so sign-up can be tapped
        // again.
        if (submitting) {
            return;
        }

        submitting = true;
        AppUtils.showProgressDialog(this, getString(R.string.loadingMessage));

        api.inspectInit(userId, deviceId, 1, getPackageName(), userAgent, appController.advertisingId).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                submitting = false;
                AppUtils.dismissProgressDialog();
                AppUtils.showResourceAlertDialog(UserRegistActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Only a reply of exactly two values starting with "SUCCESS" counts. A non-zero
                // second value opens the user list with it as typeCd; for example, ["SUCCESS","3"]
                // passes typeCd 3. Zero goes on to login with the progress dialog still shown and
                // submitting still set.
                if (response.isSuccessful()) {
                    ArrayList<String> inputValues = AppUtils.parseResponse(response.body());

                    if (inputValues.size() == 2 && inputValues.get(0).equals("SUCCESS")) {
                        if (Integer.parseInt(inputValues.get(1)) != 0) {
                            AppUtils.dismissProgressDialog();
                            final Intent intent = new Intent(UserRegistActivity.this, UserListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("typeCd", Integer.valueOf(inputValues.get(1)));
                            startActivity(intent);
                            finish();
                        } else {
                            login();
                        }

                        return;
                    }
                }

                // An unsuccessful HTTP status or any other reply shape clears submitting and shows
                // the generic error.
                submitting = false;
                AppUtils.dismissProgressDialog();
                AppUtils.showResourceAlertDialog(UserRegistActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Reached only from inspectInit's zero branch, so the progress dialog is already open and
     * submitting is set.
     */
    private void login() {
        PackageManager pm = getPackageManager();
        String versionName;

        try {
            // If the package lookup fails, the version name falls back to an empty string.
            versionName = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }

        // Coordinates come from the LATITUDE and LONGITUDE preferences written by the location
        // path, not from the form fields. After a prefecture-only choice, the call sends whatever
        // those keys already hold.
        api.init(AppUtils.encodeSessionToken(userId, 4), AppUtils.getSharedString(getApplicationContext(), "PREFS", "LATITUDE"),
            AppUtils.getSharedString(getApplicationContext(), "PREFS", "LONGITUDE"), AppUtils.getLanguageTag(),
            deviceId, versionName, userAgent, getPackageName(), appController.advertisingId, AppsFlyerLib.getInstance().getAppsFlyerUID(getApplicationContext()),
            AppUtils.getSharedString(getApplicationContext(), "PREFS", "APPSFLYER_MEDIA_SOURCE"),
            AppUtils.getSharedString(getApplicationContext(), "PREFS", "APPSFLYER_CAMPAIGN"), Build.VERSION.RELEASE).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                submitting = false;
                AppUtils.dismissProgressDialog();
                AppUtils.showResourceAlertDialog(UserRegistActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The dialog is dismissed on every response, but submitting is cleared only on the
                // error path below, since success leaves the screen.
                AppUtils.dismissProgressDialog();

                if (response.isSuccessful()) {
                    final ArrayList<String> inputValues = AppUtils.parseResponse(response.body());

                    // Needs "SUCCESS" and at least a second value, which is stored as ONETIME_KEY.
                    // With four or more values the fourth is shown in a non-cancelable dialog
                    // whose button opens MainActivity. With two or three values MainActivity opens
                    // at once.
                    if (inputValues.size() != 0 && inputValues.get(0).equals("SUCCESS") && inputValues.size() > 1) {
                        AppUtils.putSharedString(getApplicationContext(), "PREFS", "ONETIME_KEY", inputValues.get(1));
                        final Intent intent = new Intent(UserRegistActivity.this, MainActivity.class);

                        if (inputValues.size() > 3) {
                            new AlertDialog.Builder(UserRegistActivity.this)
                                .setMessage(inputValues.get(3))
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialogYes, (dialog, which) -> {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                })
                                .show();
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }

                        return;
                    }
                }

                submitting = false;
                AppUtils.showResourceAlertDialog(UserRegistActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * A grant of either fine or coarse location is enough to read the location; if neither is
     * granted, the manual prefecture dialog opens instead.
     */
    private void onPermissionResult(Map<String, Boolean> grantStates) {
        AppLog.debug(TAG + " requestPermissionsLauncher", "grantStates " + grantStates.toString());

        for (Map.Entry<String, Boolean> entry : grantStates.entrySet()) {
            if ((entry.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION) || entry.getKey().equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                && entry.getValue()) {
                requestLocation();
                return;
            }
        }

        showPrefectureDialog();
    }

    /**
     * Checks again that one of the permissions is held; if neither is, nothing happens and no
     * dialog opens. It starts from the last known location, and handleLocation covers the case
     * where that is null.
     */
    void requestLocation() {
        AppLog.log("getLocation");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationClient = LocationServices.getFusedLocationProviderClient(this);
            locationClient.getLastLocation()
                .addOnSuccessListener(this::handleLocation)
                .addOnFailureListener(this::onLocationError);
        }
    }

    /**
     * Used only when the last known location is null. Every branch that ends in a result removes
     * updates, so at most one fix opens the address screen.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);

            // Availability can turn false while updates are still registered. This shows the
            // dialog and removes updates, so no later result opens the address screen over it.
            if (!locationAvailability.isLocationAvailable()) {
                AppLog.log("!isLocationAvailable");
                showPrefectureDialog();
                locationClient.removeLocationUpdates(this);
            }
        }

        @Override
        public void onLocationResult(@NonNull LocationResult result) {
            super.onLocationResult(result);
            Location location = result.getLastLocation();

            // A result without a location falls back to the manual choice, just as lost
            // availability does.
            if (location == null) {
                showPrefectureDialog();
                locationClient.removeLocationUpdates(this);
                return;
            }

            // These locals shadow the fields, so only preferences change here; the fields are
            // filled later from the address screen's result.
            final String latitude = String.valueOf(location.getLatitude());
            final String longitude = String.valueOf(location.getLongitude());

            AppLog.debug("location", latitude + " : " + longitude);
            AppUtils.putSharedString(getApplicationContext(), "PREFS", "LATITUDE", latitude);
            AppUtils.putSharedString(getApplicationContext(), "PREFS", "LONGITUDE", longitude);
            locationClient.removeLocationUpdates(this);
            // Request code 2 is the one onActivityResult matches.
            startActivityForResult(new Intent(UserRegistActivity.this, ProfileAddressActivity.class), 2);
        }
    };

    private void handleLocation(Location location) {
        if (location == null) {
            AppLog.debug(TAG + " getLocation", "lastLocation is null requestLocationUpdates");
            // Asks for updates every 5000 ms, no more often than every 3000 ms, at balanced power
            // accuracy. Callbacks run on the main looper, so the dialogs and activity starts they
            // trigger run on the UI thread.
            LocationRequest.Builder builder = new LocationRequest.Builder(5000);
            builder.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            builder.setMinUpdateIntervalMillis(3000);

            locationClient.requestLocationUpdates(builder.build(), locationCallback, Looper.getMainLooper());
        } else {
            final String latitude = String.valueOf(location.getLatitude());
            final String longitude = String.valueOf(location.getLongitude());

            AppLog.debug("location", latitude + " : " + longitude);
            AppUtils.putSharedString(getApplicationContext(), "PREFS", "LATITUDE", latitude);
            AppUtils.putSharedString(getApplicationContext(), "PREFS", "LONGITUDE", longitude);
            startActivityForResult(new Intent(UserRegistActivity.this, ProfileAddressActivity.class), 2);
        }
    }

    /**
     * Any failure of the last-location lookup falls back to the manual prefecture choice.
     */
    private void onLocationError(Exception e) {
        showPrefectureDialog();
    }

    /**
     * Pending updates are removed when the screen stops, so no fix arrives while it is hidden;
     * nothing restarts them when the screen returns.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Only records the checked item; nothing loads until OK calls onPrefectureConfirmed.
     */
    private void onPrefectureSelected(DialogInterface dialog, int which) {
        prefectureIndex = which;
    }

    private void onPrefectureConfirmed(DialogInterface dialog, int which) {
        loadCities();
    }

    /**
     * Country and coordinates are set as soon as the dialog opens, even if it is then cancelled,
     * and Cancel does nothing else. A later address screen result overwrites them.
     */
    private void showPrefectureDialog() {
        countryCode = "JP";
        latitude = "0.0";
        longitude = "0.0";

        new AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(getString(R.string.textPrefecture))
            .setSingleChoiceItems(prefectures, prefectureIndex, (dialog, which) -> onPrefectureSelected(dialog, which))
            .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onPrefectureConfirmed(dialog, which))
            .setNegativeButton(getString(R.string.dialogCancel), null)
            .show();
    }

    private void loadCities() {
        // Index 47 is used as the address as is, without a city lookup
        if (prefectureIndex == 47) {
            address = prefectures[prefectureIndex];
            addressText.setText(address);
            return;
        }

        AppUtils.showProgressDialog(this, getString(R.string.sendingMessage));

        // The server numbering is the dialog position plus one; for example, position 12 requests
        // cities for 13.
        api.getCities(prefectureIndex + 1).enqueue(new Callback<String>() {
            private void onCitySelected(DialogInterface dialog, int which) {
                cityIndex = which;
            }

            private void onCityConfirmed(DialogInterface dialog, int which) {
                // The address is built from a fixed prefix, the prefecture name and the checked
                // city, and is shown in the address field.
                address = "日本, " + prefectures[prefectureIndex] + ", " + cities[cityIndex];
                addressText.setText(address);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();
                AppUtils.showResourceAlertDialog(UserRegistActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                AppUtils.dismissProgressDialog();

                if (response.isSuccessful()) {
                    // Each TSV row yields its first column as a city name; an empty list falls
                    // through to the generic error below.
                    ArrayList<ArrayList<String>> inputValues = AppUtils.splitTsvRows(response.body());

                    if (inputValues.size() != 0) {
                        cities = new String[inputValues.size()];

                        for (int i = 0; i < inputValues.size(); i++) {
                            cities[i] = inputValues.get(i).get(0);
                        }

                        // The dialog starts with the first city checked
                        cityIndex = 0;

                        new AlertDialog.Builder(UserRegistActivity.this)
                            .setCancelable(false)
                            .setTitle(getString(R.string.textCity))
                            .setSingleChoiceItems(cities, 0, (dialog, which) -> onCitySelected(dialog, which))
                            .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onCityConfirmed(dialog, which))
                            .setNegativeButton(getString(R.string.dialogCancel), null)
                            .show();

                        return;
                    }
                }

                AppUtils.showResourceAlertDialog(UserRegistActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2 with RESULT_OK applies, so a cancelled address screen leaves the
        // form as it was. The address field text, country and coordinates come from the "address",
        // "countryCd", "latitude" and "longitude" extras.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            final Bundle extras = data.getExtras();

            if (extras != null) {
                addressText.setText(extras.getString("address"));
                countryCode = extras.getString("countryCd");
                latitude = extras.getString("latitude");
                longitude = extras.getString("longitude");
            }
        }
    }
}
