/*
 * Runs the app's main screen: a single fragment container switched by a bottom navigation bar, a
 * header with a title and back button, an unread-message badge and an optional web banner in the
 * footer. On creation it routes any notification intent to a chat or profile fragment, fetches the
 * logged-in user's profile into shared preferences, loads favorite ids into the application
 * object, and asks for location and notification permissions. Purchases reach it as observed
 * updates from the billing lifecycle, go to the server through processPurchase, and are finished
 * only after the server answers "SUCCESS". Each server call through api sends the ONETIME_KEY
 * preference, and most replies are split by AppUtils.parseResponse, whose first element is checked
 * for "SUCCESS" or "FAILED".
 */
package work.anzy.anan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import work.anzy.anan.billing.BillingItem;

import work.anzy.anan.billing.BillingClientLifecycle;

public class MainActivity extends AppCompatActivity {
    public static final String TAG = "MainActivity";

    @BindView(R.id.navMyPage)
    ImageView navMyPage;
    @BindView(R.id.navHistory)
    ImageView navHistory;
    @BindView(R.id.navSearch)
    ImageView navSearch;
    @BindView(R.id.navPoint)
    ImageView navPoint;
    @BindView(R.id.navMessage)
    ImageView navMessage;

    @BindView(R.id.unreadBadge)
    TextView unreadBadge;

    @BindView(R.id.headerTitle)
    TextView headerTitle;

    @BindView(R.id.rootView)
    LinearLayout rootView;

    @BindView(R.id.footerLayout)
    LinearLayout footerLayout;

    @BindView(R.id.btnBack)
    ImageView btnBack;

    @BindView(R.id.footerWebBanner)
    WebView footerWebBanner;

    /**
     * Set while processPurchase has a server submission in flight and cleared in both of its
     * callbacks, so a second purchase update arriving meanwhile is dropped instead of being sent
     * twice.
     */
    private Boolean purchaseInProgress = false;

    /**
     * Holds the inflated news popup while it is on screen, so closePopup can remove exactly that
     * view from its parent.
     */
    private View newsPopup;
    /**
     * Set as soon as a popup is added and cleared only by closePopup, so loadNewsPopup neither
     * sends a request nor adds a second overlay while one is showing.
     */
    private boolean newsPopupVisible = false;

    /**
     * onNewIntent sets this when it placed a chat or profile fragment; onCreate runs onNewIntent
     * first, then reads and clears the flag so the default search fragment does not replace the
     * fragment the notification asked for.
     */
    private boolean handledIntent = false;
    /**
     * Shared by openPointPage and registerDefaultProfile: while either request is in flight both
     * methods return at once, so a repeated tap or call sends nothing.
     */
    private boolean profileRequestPending = false;
    /**
     * True only after a banner URL has been loaded; setFooterVisible reads it so closing the
     * keyboard does not reveal an empty banner.
     */
    private boolean footerBannerLoaded = false;
    /**
     * Rolled at most once per activity instance, so every call to rollLocationChance within one
     * instance gives the same answer; a recreated activity rolls again.
     */
    private int permissionBucket = 0; // 0 until rolled, then 1..3

    private BillingClientLifecycle billingLifecycle;
    private AppController app;
    /**
     * Stays null until fetchLastLocation runs with a location permission granted, which is why
     * onStop checks for null before removing updates.
     */
    private FusedLocationProviderClient locationClient = null;

    /**
     * One-shot callback: it stores the newest coordinates as strings under the LATITUDE and
     * LONGITUDE preferences and then unregisters itself, so a request made by onLocationReceived
     * yields a single stored position.
     */
    private final LocationCallback locationCallback =
            new LocationCallback() {
                @Override
                public void onLocationAvailability(@NonNull LocationAvailability availability) {
                    super.onLocationAvailability(availability);

                    if (!availability.isLocationAvailable()) {
                        AppLog.log("!isLocationAvailable");
                    }
                }

                @Override
                public void onLocationResult(@NonNull LocationResult locationResult) {
                    super.onLocationResult(locationResult);

                    Location location = locationResult.getLastLocation();
                    if (location != null) {
                        String latitude = String.valueOf(location.getLatitude());
                        String longitude = String.valueOf(location.getLongitude());
                        AppLog.debug("location", latitude + " : " + longitude);
                        AppUtils.putSharedString(getApplicationContext(), "PREFS", "LATITUDE", latitude);
                        AppUtils.putSharedString(getApplicationContext(), "PREFS", "LONGITUDE", longitude);
                    }

                    // Unregisters even when the result held no location, so updates stop after the
                    // first delivery in either case; the same final instance must be passed here
                    // as was registered.
                    locationClient.removeLocationUpdates(locationCallback);
                }
            };

    /**
     * restorePurchases builds its product query from the ids in this list, so an empty list sends
     * an empty query.
     */
    List<BillingItem> selectedItems = new ArrayList<>();

    private ApiService api;

    /**
     * Registered as a field initializer, which runs before the activity starts, as
     * registerForActivityResult requires. The same launcher serves both location and notification
     * requests, and onPermissionResult tells them apart by permission name.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> onPermissionResult(result));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(TAG, "onCreate");

        // ButterKnife.bind must follow setContentView, because the bound views are looked up in
        // the inflated layout.
        setContentView(R.layout.main);
        ButterKnife.bind(this);

        app = (AppController) getApplication();
        api = app.getApiService();
        // FLAG_SECURE blocks screenshots and screen recording of this window and blanks it in the
        // recent-apps view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // The launch intent is passed through the same routing as later intents, so notification
        // extras also work on a cold start; the handledIntent flag it sets is read further down.
        onNewIntent(getIntent());
        // The listener receives the keyboard's visibility, so a visible keyboard hides the footer.
        KeyboardVisibilityDetector.addKeyboardListener(this, visible -> setFooterVisible(visible));

        // Attach the billing lifecycle and observe purchase updates.
        this.billingLifecycle = ((AppController) getApplication()).getBillingLifecycle();
        // Registering the billing lifecycle as an observer ties its connection to this activity's
        // lifecycle; observing purchaseUpdates with this activity as owner delivers updates only
        // while it is active.
        getLifecycle().addObserver(billingLifecycle);
        billingLifecycle.purchaseUpdates.observe(this,
                this::onPurchasesUpdated);

        // A "FAILED" reply with a message shows the server's text. "SUCCESS" stores the profile
        // through saveProfile. An HTTP error, an empty list, "FAILED" without a message or any
        // other first field all fall through to the generic error dialog.
        api.getLoginUserData(AppUtils.getSharedString(getApplicationContext(), "PREFS", "ONETIME_KEY"), 1).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> res = AppUtils.parseResponse(response.body());
                    if (res.size() != 0) {
                        if (res.get(0).equals("FAILED") && res.size() > 1) {
                            AppUtils.dismissProgress();
                            AppUtils.showAlertDialog(MainActivity.this, R.string.dialogError, res.get(1), R.string.dialogOk);
                            return;
                        } else if (res.get(0).equals("SUCCESS")) {
                            saveProfile(res);
                            return;
                        }
                    }
                }
                showErrorDialog();
            }
        });

        // Favorite ids are refreshed on every creation, whichever fragment is shown.
        loadIdList();

        // There are three outcomes. If an intent already placed a fragment, that fragment is kept
        // and the flag reset. On a fresh start the search fragment is shown and location is
        // checked. On recreation from saved state the fragment manager restores the previous
        // fragment, and neither step runs.
        if (handledIntent) {
            handledIntent = false;
        } else if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ft.replace(R.id.container, new SearchThumbnailFragment());
            ft.commit();

            checkLocationPermission();
        }

        // The notification check runs on every creation, including recreation and intent launches.
        checkNotificationPermission();
    }

    @Override
    protected void onDestroy() {
        AppLog.debug(TAG, "onDestroy");
        super.onDestroy();

        // Dismisses any progress dialog still open from a purchase or error path so it does not
        // outlive the activity.
        AppUtils.dismissProgress();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppLog.debug(TAG, "onNewIntent");
        super.onNewIntent(intent);

        // Missing extras read as 0, which selects the final branch. A message id takes priority
        // over a user id. For example, messageId 42 with type 3 opens SystemChatFragment with only
        // the id; the same id with type 1 opens ChatFragment and also passes messageTypeCd 1.
        long messageId = intent.getLongExtra("messageId", 0);
        int messageType = intent.getIntExtra("type", 0);
        int targetUserId = intent.getIntExtra("userId", 0);

        if (messageId > 0 && messageType > 0) {
            AppLog.debug(TAG, "messageId: " + messageId);

            Bundle arg;
            Fragment newFragment;
            if (messageType == 3) {
                newFragment = new SystemChatFragment();
                arg = new Bundle();
                arg.putLong("messageId", messageId);
            } else {
                newFragment = new ChatFragment();
                arg = new Bundle();
                arg.putLong("messageId", messageId);
                arg.putInt("messageTypeCd", messageType);
            }

            newFragment.setArguments(arg);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ft.replace(R.id.container, newFragment);
            ft.commit();
        } else if (targetUserId > 0) {
            // Opens the profile of the user named in the intent; messageSendCd is passed as 1
            // unchanged.
            Fragment newFragment = new ProfileFragment();
            Bundle arg = new Bundle();
            arg.putInt("userId", targetUserId);
            arg.putInt("messageSendCd", 1);

            newFragment.setArguments(arg);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ft.replace(R.id.container, newFragment);
            ft.commit();
        } else {
            // Returning here leaves handledIntent untouched, so an intent without routing extras
            // does not stop onCreate from showing the default fragment.
            return;
        }

        handledIntent = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLog.log(TAG + ".onResume");

        // The badge and banner are reloaded on every resume. Push-token registration repeats on
        // each resume until a server "SUCCESS" sets app.tokenRegistered.
        loadUnreadCount();
        loadFooterBanner();

        if (!app.tokenRegistered)
            fetchPushToken();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (locationClient != null)
            locationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Dispatches on the clicked view's id. History and My Page show the make-profile dialog
     * instead when REGIST_CD is 1. Point and My Page never replace the fragment. The others
     * replace the container without a back-stack entry, so the back button cannot return to the
     * previous tab.
     */
    @OnClick
    public void clickNavMenu(View v) {
        Fragment newFragment;

        switch (v.getId()) {
            case R.id.navHistory:
                // REGIST_CD is set to 1 by saveProfile when the server returns an empty nickname,
                // so these tabs stay locked until it changes.
                if (AppUtils.getSharedInt(getApplicationContext(), "PREFS", "REGIST_CD") == 1) {
                    showMakeProfileDialog();
                    return;
                }

                newFragment = new FavoriteFragment();
                loadUnreadCount();
                break;
            case R.id.navMessage:
                newFragment = new HomeFragment();
                break;
            case R.id.navSearch:
                newFragment = new SearchThumbnailFragment();
                loadUnreadCount();
                break;
            case R.id.navPoint:
                // openPointPage decides between the in-app billing fragment and a server-supplied
                // web page, so this case returns before the shared replace below.
                openPointPage();
                return;
            case R.id.navMyPage:
                if (AppUtils.getSharedInt(getApplicationContext(), "PREFS", "REGIST_CD") == 1) {
                    showMakeProfileDialog();
                    return;
                }

                // My Page opens as a separate activity in "myPage" mode, leaving the current
                // fragment in place.
                Intent intent = new Intent(this, SettingActivity.class);
                intent.putExtra("mode", "myPage");
                startActivity(intent);
                return;
            default:
                return;
        }

        // newFragmentを配置
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.container, newFragment);
        ft.commit();
    }

    /**
     * The name must not be null, because equals is called on it. The empty string and any unknown
     * name both give SearchThumbnailFragment; for example "SearchList" gives SearchListFragment
     * and "Search" falls to the default. No back-stack entry is added.
     */
    public void showFragmentByName(String name) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment newFragment;

        if (name.equals("")) {
            newFragment = new SearchThumbnailFragment();
        } else {
            switch (name) {
                case "Chat":
                    newFragment = new HomeFragment();
                    break;
                case "CrossingLog":
                    newFragment = new CrossingLogFragment();
                    break;
                case "Favorite":
                    newFragment = new FavoriteFragment();
                    break;
                case "SearchList":
                    newFragment = new SearchListFragment();
                    break;
                case "VisitLog":
                    newFragment = new VisitLogFragment();
                    break;
                default:
                    newFragment = new SearchThumbnailFragment();
                    break;
            }
        }

        ft.replace(R.id.container, newFragment);
        ft.commit();
    }

    /**
     * When invites are unavailable or restricted mode is on, BillingFragment opens at once on the
     * back stack. Otherwise the server is asked for a payment URL. A reply of exactly two fields,
     * "SUCCESS" and a non-empty URL, opens WebViewActivity. Other parsed replies and network
     * failures fall back to BillingFragment.
     */
    void openPointPage() {
        if (!app.inviteAvailable || app.restrictedMode) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment newFragment = new BillingFragment();

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, newFragment);
            ft.addToBackStack(null);
            ft.commit();
            return;
        }

        // Shares its flag with registerDefaultProfile, so a tap while either request is pending is
        // ignored rather than queued.
        if (profileRequestPending) return;
        profileRequestPending = true;

        api.getInformalPaymentUrl(AppUtils.getSharedString(getApplicationContext(), "PREFS", "ONETIME_KEY")).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                // Cleared before the fallback so the point page can be opened again later.
                profileRequestPending = false;

                FragmentManager fm = getSupportFragmentManager();
                Fragment newFragment = new BillingFragment();

                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container, newFragment);
                ft.addToBackStack(null);
                ft.commit();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                profileRequestPending = false;
                if (response.isSuccessful()) {
                    ArrayList<String> res = AppUtils.parseResponse(response.body());
                    if (res.size() == 2 && res.get(0).equals("SUCCESS") && !res.get(1).equals("")) {

                        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                        intent.putExtra("url", res.get(1));
                        startActivity(intent);

                    } else {
                        FragmentManager fm = getSupportFragmentManager();
                        Fragment newFragment = new BillingFragment();

                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.container, newFragment);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            }
        });
    }

    /**
     * Starts the Play billing flow for one product and passes an MD5 hash of the UID preference as
     * the third argument. Any non-zero return from launchBillingFlow counts as failure and shows
     * the billing error dialog; the result of the purchase itself arrives later through
     * purchaseUpdates.
     */
    void startPurchase(String productId) {
        AppLog.debug(TAG + ": startPurchase", productId);
        if (billingLifecycle.launchBillingFlow(
                this,
                productId,
                AppUtils.md5(AppUtils.getSharedString(getApplicationContext(), "PREFS", "UID"))) != 0) {
            AppUtils.showResourceAlertDialog(this, R.string.dialogError, R.string.dialogGooglePlayBillingErrorMessage, R.string.dialogOk);
        }
    }

    /**
     * Builds the product-id list from selectedItems and asks the billing lifecycle for their
     * product details.
     */
    void restorePurchases() {
        List<String> skuList = new ArrayList<>();
        for (BillingItem i : selectedItems) {
            skuList.add(i.productId);
        }
        billingLifecycle.queryProductDetails(skuList);
    }

    /**
     * Asks the billing lifecycle to query owned purchases again.
     */
    void refreshBilling() {
        billingLifecycle.queryPurchases();
    }

    /**
     * Skips purchases not in the PURCHASED state and finishes already acknowledged ones directly.
     * The first unacknowledged purchase goes to processPurchase and the method returns, so at most
     * one goes to the server per update. For example, [pending, acknowledged A, new B, new C]
     * skips the pending one, finishes A, submits B and leaves C.
     */
    private void onPurchasesUpdated(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                    continue;

                if (purchase.isAcknowledged()) {
                    billingLifecycle.finishPurchase(purchase);
                    continue;
                }

                processPurchase(purchase);
                return;
            }
        }
    }

    /**
     * Submits the purchase's original JSON and signature to the server under a progress dialog.
     * Both callbacks clear the in-progress flag and dismiss the dialog before any other step, so
     * an error dialog never appears under a progress dialog.
     */
    private void processPurchase(Purchase purchase) {
        AppLog.debug(TAG + ": purchaseProcess", "start");

        if (purchaseInProgress) {
            AppLog.debug(TAG + " purchaseProcess", "!!isProcessing!!");
            return;
        }

        purchaseInProgress = true;
        AppUtils.showProgressDialog(MainActivity.this, getString(R.string.billingMessage));

        Call<String> call = api.submitAndroidConsumable(
                AppUtils.getSharedString(getApplicationContext(), "PREFS", "ONETIME_KEY"),
                purchase.getOriginalJson(),
                purchase.getSignature());

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

                purchaseInProgress = false;

                AppLog.debug("onFailure", " Throwable " + t);
                AppUtils.dismissProgress();

                AppUtils.showResourceAlertDialog(MainActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                purchaseInProgress = false;

                AppUtils.dismissProgress();

                if (!response.isSuccessful()) {
                    AppUtils.showResourceAlertDialog(MainActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    return;
                }

                ArrayList<String> res = AppUtils.parseResponse(response.body());
                // On "FAILED" the server's message is shown and finishPurchase is skipped, so the
                // purchase stays unfinished.
                if (res.size() > 1 && res.get(0).equals("FAILED")) {
                    AppUtils.showAlertDialog(MainActivity.this, R.string.dialogError, res.get(1), R.string.dialogOk);
                    return;
                }

                // After "SUCCESS" the second field is shown in the confirmation; when it is "0"
                // the analytics, dialog and fragment refresh are skipped, but the purchase is
                // still finished below.
                if (res.size() > 1 && res.get(0).equals("SUCCESS")) {

                    if (!res.get(1).equals("0")) {
                        // Logs one AppsFlyer event per product id in the purchase, with price and
                        // currency attached when product details are cached for that id.
                        for (String productId : purchase.getProducts()) {
                            Map<String, Object> eventValues = new HashMap<>();
                            eventValues.put(AFInAppEventParameterName.CONTENT_ID, productId);

                            ProductDetails billingItem = billingLifecycle.getProductDetails(productId);
                            if (billingItem != null && billingItem.getOneTimePurchaseOfferDetails() != null) {
                                // Revenue is the micro-unit price divided by 1,000,000 as a long,
                                // so fractions are dropped: 1,220,000,000 micros gives 1220, and
                                // 990,000 micros gives 0.
                                eventValues.put(AFInAppEventParameterName.REVENUE,
                                        billingItem.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000);
                                eventValues.put(AFInAppEventParameterName.CURRENCY,
                                        billingItem.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                            }

                            AppsFlyerLib.getInstance().logEvent(
                                    getApplicationContext(),
                                    productId,
                                    eventValues);
                        }

                        // A second aggregate event is logged once per purchase, with no values
                        // attached.
                        AppsFlyerLib.getInstance().logEvent(
                                getApplicationContext(),
                                "purchase_all",
                                null);

                        // A title resource of 0 is passed, and the second reply field is formatted
                        // into the message.
                        AppUtils.showAlertDialog(MainActivity.this, 0,
                                getString(R.string.dialogMessage34, res.get(1)),
                                R.string.dialogOk);

                        // Only a BillingFragment currently in the container is told to reload
                        // points and items; other fragments are left alone.
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                        if (fragment instanceof BillingFragment) {
                            BillingFragment billingFragment = (BillingFragment) fragment;

                            billingFragment.loadPoint();
                            billingFragment.loadItems();
                        }
                    }

                } else {
                    // Any reply other than "FAILED" or "SUCCESS" with at least two fields shows
                    // the generic error and returns without finishing the purchase.
                    AppUtils.showResourceAlertDialog(MainActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    return;
                }

                // Reached only after a "SUCCESS" reply, so a purchase is never finished before the
                // server has accepted it.
                billingLifecycle.finishPurchase(purchase);
            }
        });
    }

    /**
     * Sends a profile made of fixed values plus the stored introduction. The same values go into
     * preferences only after a "SUCCESS" reply, so a failed call leaves local data unchanged.
     * saveProfile calls this when REGIST_CD is 2 and the stored height is 0.
     */
    private void registerDefaultProfile() {
        if (profileRequestPending) return;
        profileRequestPending = true;

        AppLog.debug(TAG, "registerDefaultProfile");

        RequestBody qOnetimeKey = RequestBody.create(
                AppUtils.getSharedString(getApplicationContext(), "PREFS", "ONETIME_KEY"),
                MediaType.parse("text/plain"));
        // The introduction is URI-encoded before it is wrapped as a text part.
        RequestBody qProfileIntroduction = RequestBody.create(
                Uri.encode(AppUtils.getSharedString(getApplicationContext(), "PREFS", "PROFILE_INTRODUCTION")),
                MediaType.parse("text/plain"));

        RequestBody qProfileHeightInt = RequestBody.create("165", MediaType.parse("text/plain"));

        RequestBody qProfileParam1 = RequestBody.create("1", MediaType.parse("text/plain"));
        RequestBody qProfileParam2 = RequestBody.create("1", MediaType.parse("text/plain"));
        RequestBody qProfileParam3 = RequestBody.create("1", MediaType.parse("text/plain"));
        RequestBody qProfileParam4 = RequestBody.create("0", MediaType.parse("text/plain"));

        // The four trailing nulls leave the remaining optional parts of the request empty.
        api.registProfile(qOnetimeKey, qProfileIntroduction, qProfileHeightInt,
                qProfileParam1, qProfileParam2, qProfileParam3, qProfileParam4,
                null, null, null, null
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                profileRequestPending = false;
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Cleared before checking the reply, so any outcome lets later calls through.
                profileRequestPending = false;
                if (response.isSuccessful()) {
                    ArrayList<String> res = AppUtils.parseResponse(response.body());
                    if (res.size() > 0 && res.get(0).equals("SUCCESS")) {
                        AppUtils.putSharedInt(getApplicationContext(), "PREFS", "PROFILE_HEIGHT_INT", 165);
                        AppUtils.putSharedInt(getApplicationContext(), "PREFS", "PROFILE_PARAM1", 1);
                        AppUtils.putSharedInt(getApplicationContext(), "PREFS", "PROFILE_PARAM2", 1);
                        AppUtils.putSharedInt(getApplicationContext(), "PREFS", "PROFILE_PARAM3", 1);
                        AppUtils.putSharedInt(getApplicationContext(), "PREFS", "PROFILE_PARAM4", 0);
                    }
                }
            }
        });
    }

    public void setHeaderTitle(String title) {
        headerTitle.setText(title);
    }

    /**
     * Resets the four tab icons and backgrounds, then highlights the one at index 0 to 3 (message,
     * history, search, point). Any other index leaves all four unselected; navMyPage is never
     * changed here.
     */
    public void selectNavTab(int index) {
        this.navMessage.setImageResource(R.drawable.nav_message);
        this.navHistory.setImageResource(R.drawable.nav_history);
        this.navSearch.setImageResource(R.drawable.nav_search);
        this.navPoint.setImageResource(R.drawable.nav_point);

        this.navMessage.setBackgroundResource(0);
        this.navHistory.setBackgroundResource(0);
        this.navSearch.setBackgroundResource(0);
        this.navPoint.setBackgroundResource(0);

        switch (index) {
            case 0:
                this.navMessage.setImageResource(R.drawable.nav_message_on);
                this.navMessage.setBackgroundResource(R.drawable.nav_selection);
                break;
            case 1:
                this.navHistory.setImageResource(R.drawable.nav_history_on);
                this.navHistory.setBackgroundResource(R.drawable.nav_selection);
                break;
            case 2:
                this.navSearch.setImageResource(R.drawable.nav_search_on);
                this.navSearch.setBackgroundResource(R.drawable.nav_selection);
                break;
            case 3:
                this.navPoint.setImageResource(R.drawable.nav_point_on);
                this.navPoint.setBackgroundResource(R.drawable.nav_selection);
                break;
        }
    }

    public void setBackVisible(boolean visible) {
        btnBack.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The token arrives asynchronously in onPushTokenReceived; no server call happens here.
     */
    private void fetchPushToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                task -> onPushTokenReceived(task)
        );
    }

    /**
     * Expects at least 20 parsed fields, with numeric text wherever parseInt is applied; otherwise
     * an exception is thrown inside the response callback. Index 1 is the nickname, 2 the sex
     * code, 3 the address, 6 the birth date, 7 to 10 mail, password, introduction and height, and
     * 19 the location-visibility setting.
     */
    private void saveProfile(ArrayList<String> list) {
        // An empty nickname sets REGIST_CD to 1. A non-empty one leaves REGIST_CD as it was, since
        // it is not written anywhere else in this method.
        if (TextUtils.isEmpty(list.get(1))) {
            AppUtils.putSharedInt(getApplicationContext(), "PREFS", "REGIST_CD", 1);
        }
        AppUtils.putSharedString(getApplicationContext(), "PREFS", "PROFILE_NICK_NAME", list.get(1));
        AppUtils.putSharedInt(getApplicationContext(), "PREFS", "PROFILE_SEX_CD", Integer.parseInt(list.get(2)));
        AppUtils.putSharedString(getApplicationContext(), "PREFS", "PROFILE_ADDRESS", list.get(3));

        // The birth date must hold three dash-separated integers, stored as year, month and day in
        // that order.
        String[] birth = list.get(6).split("-");
        AppUtils.putSharedInt(getApplicationContext(), "PREFS", "PROFILE_BIRTH_YEAR", Integer.parseInt(birth[0]));
        AppUtils.putSharedInt(getApplicationContext(), "PREFS", "PROFILE_BIRTH_MONTH", Integer.parseInt(birth[1]));
        AppUtils.putSharedInt(getApplicationContext(), "PREFS", "PROFILE_BIRTH_DAY", Integer.parseInt(birth[2]));

        AppUtils.putSharedString(getApplicationContext(), "PREFS", "MAIL_ADDRESS", list.get(7));
        AppUtils.putSharedString(getApplicationContext(), "PREFS", "PASSWORD", list.get(8));
        AppUtils.putSharedString(getApplicationContext(), "PREFS", "PROFILE_INTRODUCTION", list.get(9));
        AppUtils.putSharedInt(getApplicationContext(), "PREFS", "PROFILE_HEIGHT_INT", Integer.parseInt(list.get(10)));

        String key = "";
        // Loop position i picks the preference key PROFILE_PARAM1 to PROFILE_PARAM5, and
        // maleParamCodes[i] picks which field of the reply holds that value.
        for (int i = 0; i < ProfileConstants.maleParamCodes.length; i++) {
            switch (i) {
                case 0:
                    key = "PROFILE_PARAM1";
                    break;
                case 1:
                    key = "PROFILE_PARAM2";
                    break;
                case 2:
                    key = "PROFILE_PARAM3";
                    break;
                case 3:
                    key = "PROFILE_PARAM4";
                    break;
                case 4:
                    key = "PROFILE_PARAM5";
                    break;
            }
            AppUtils.putSharedInt(getApplicationContext(), "PREFS", key, Integer.parseInt(list.get(ProfileConstants.maleParamCodes[i])));
        }

        AppUtils.putSharedInt(getApplicationContext(), "PREFS", "OPEN_LOCATION", Integer.parseInt(list.get(19)));

        // Reads REGIST_CD and the height just stored back from preferences, so the default profile
        // is sent only when the stored state is REGIST_CD 2 with a height of 0.
        if ((AppUtils.getSharedInt(getApplicationContext(), "PREFS", "REGIST_CD") == 2) &&
                (AppUtils.getSharedInt(getApplicationContext(), "PREFS", "PROFILE_HEIGHT_INT") == 0)) {
            registerDefaultProfile();
        }
    }

    /**
     * Shows the campaign banner only for a two-field "SUCCESS" reply with a non-empty URL. Any
     * other parsed reply, or a network failure, hides it and clears footerBannerLoaded. An HTTP
     * error leaves the banner and flag as they were.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadFooterBanner() {
        api.getCampaignBanner(AppUtils.getSharedString(getApplicationContext(), "PREFS", "ONETIME_KEY")).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                footerBannerLoaded = false;
                footerWebBanner.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> res = AppUtils.parseResponse(response.body());
                    if (res.size() == 2 && res.get(0).equals("SUCCESS") && !res.get(1).equals("")) {
                        footerBannerLoaded = true;
                        // Each navigation the banner page starts opens WebViewActivity instead,
                        // and returning true keeps the banner on its page. The app's own loadUrl
                        // call does not pass through shouldOverrideUrlLoading.
                        footerWebBanner.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                            }

                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                                intent.putExtra("url", url);
                                startActivity(intent);
                                return true;
                            }
                        });
                        // JavaScript is enabled for the banner page only after a valid URL has
                        // arrived.
                        footerWebBanner.getSettings().setJavaScriptEnabled(true);
                        footerWebBanner.loadUrl(res.get(1));
                        footerWebBanner.setVisibility(View.VISIBLE);
                    } else {
                        footerBannerLoaded = false;
                        footerWebBanner.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * A count above 0 shows its digits on the badge; 0 or less hides it. The second field must be
     * numeric for parseInt. Other replies and failures leave the badge as it was.
     */
    public void loadUnreadCount() {
        Call<String> call = api.getUnreadCount(
                AppUtils.getSharedString(getApplicationContext(), "PREFS", "ONETIME_KEY"));

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> res = AppUtils.parseResponse(response.body());
                    if (res.size() > 1) {
                        if (res.get(0).equals("SUCCESS")) {
                            if (Integer.parseInt(res.get(1)) > 0) {
                                unreadBadge.setText(res.get(1));
                                unreadBadge.setVisibility(View.VISIBLE);
                            } else {
                                unreadBadge.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
    }

    @OnClick
    public void clickBtnSetting() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Pops the back stack when it has entries; the shown code adds entries only with the billing
     * fragment. With an empty stack, the search fragment replaces the current one.
     */
    @OnClick
    public void clickBtnBack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return;
        }

        Fragment newFragment = new SearchThumbnailFragment();

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, newFragment);
        ft.commit();
    }

    /**
     * Asks the server whether news is waiting. A "SUCCESS" reply with "1" as its second field
     * overlays a full-screen popup that loads the news page, and the popup's close button removes
     * it.
     */
    void loadNewsPopup() {
        if (newsPopupVisible) return;

        api.checkInformations(AppUtils.getSharedString(getApplicationContext(), "PREFS", "ONETIME_KEY")).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> res = AppUtils.parseResponse(response.body());
                    // A reply to a second request sent before the first reply adds no second popup.
                    if (res.size() > 1 && res.get(0).equals("SUCCESS") && res.get(1).equals("1") && !newsPopupVisible) {
                        newsPopupVisible = true;

                        newsPopup = getLayoutInflater().inflate(R.layout.news_popup, rootView, false);

                        WebView webContent = newsPopup.findViewById(R.id.webContent);
                        // Software rendering and a transparent background let the news page draw
                        // over the screen behind the overlay.
                        webContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        webContent.setBackgroundColor(Color.TRANSPARENT);
                        webContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                        Uri.Builder builder = new Uri.Builder();
                        // The news URL is built from ProfileConstants' protocol and host, with
                        // ONETIME_KEY passed as the id query parameter.
                        builder.scheme(ProfileConstants.protocol());
                        builder.authority(ProfileConstants.hostFor(""));
                        builder.path("/articles/getAndroidInformations/");
                        builder.appendQueryParameter(
                                "id",
                                AppUtils.getSharedString(getApplicationContext(), "PREFS", "ONETIME_KEY")
                        );
                        webContent.loadUrl(builder.build().toString());
                        // setOnClickListener makes the view clickable even with a null listener,
                        // so taps on the overlay are consumed instead of reaching the screen
                        // behind.
                        newsPopup.setOnClickListener(null);
                        newsPopup.findViewById(R.id.btnClose).setOnClickListener(v -> closePopup(v));

                        // addContentView places the popup over the whole content area, on top of
                        // the existing layout.
                        addContentView(newsPopup, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        ));
                    }
                }
            }

            // Clears the flag first so a later loadNewsPopup can show news again, then removes the
            // stored popup view from whatever parent it was added to.
            private void closePopup(View v) {

                newsPopupVisible = false;
                ((ViewGroup) newsPopup.getParent()).removeView(newsPopup);

            }
        });
    }

    /**
     * Dismisses any progress dialog before showing the generic error, so the two never overlap.
     */
    public void showErrorDialog() {
        AppUtils.dismissProgress();
        AppUtils.showResourceAlertDialog(this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
    }

    /**
     * Cannot be cancelled by tapping outside; only the make-profile or cancel button closes it.
     */
    public void showProfileRequiredDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dialogMessage35))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialogMakeProfile),
                        (dialog, id) -> openRegistration(dialog, id))
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    /**
     * With retry true, both buttons first pop the back stack; Yes then reopens the point page and
     * No only pops.
     */
    public void showPointErrorDialog(boolean retry) {
        AppUtils.dismissProgress();
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dialogPointErrorMessage))
                .setPositiveButton(getString(R.string.dialogYes),
                        (dialog, which) -> onPointDialogYes(retry, dialog, which))
                .setNegativeButton(getString(R.string.dialogNo),
                        (dialog, which) -> onPointDialogNo(retry, dialog, which))
                .show();
    }

    /**
     * Same flow as showProfileRequiredDialog but with a different message; the positive button
     * opens SettingActivity in "regist" mode.
     */
    public void showMakeProfileDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dialogMessage21))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialogMakeProfile),
                        (dialog, id) -> openRegistrationFromAlert(dialog, id))
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    private void openRegistrationFromAlert(DialogInterface dialog, int id) {
        Intent intent = new Intent(this, SettingActivity.class);
        intent.putExtra("mode", "regist");
        startActivity(intent);
    }

    private void onPointDialogYes(boolean retry, DialogInterface dialog, int id) {
        if (retry) {
            getSupportFragmentManager().popBackStack();
        }

        openPointPage();
    }

    private void onPointDialogNo(boolean retry, DialogInterface dialog, int id) {
        if (retry) {
            getSupportFragmentManager().popBackStack();
        }
    }

    private void openRegistration(DialogInterface dialog, int id) {
        Intent intent = new Intent(this, SettingActivity.class);
        intent.putExtra("mode", "regist");
        startActivity(intent);
    }

    /**
     * Acts only on API 33 and above when POST_NOTIFICATIONS is not granted. The first time, it
     * records the preference and shows an explanation whose Yes button requests the permission;
     * later creations request it directly. The preference is saved before the dialog, so
     * dismissing it still counts as shown.
     */
    private void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            if (AppUtils.getSharedBoolean(getApplicationContext(), "PREFS", "SHOWED_NOTIFICATION_DIALOG")) {
                permissionLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
            } else {
                AppUtils.putSharedBoolean(getApplicationContext(), "PREFS", "SHOWED_NOTIFICATION_DIALOG", true);

                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.dialogNotificationPermission))
                        .setPositiveButton(getString(R.string.dialogYes),
                                (dialog, which) -> requestNotificationPermission(dialog, which))
                        .show();
            }
        }
    }

    private void requestNotificationPermission(DialogInterface dialog, int which) {
        permissionLauncher.launch(new String[]{
                Manifest.permission.POST_NOTIFICATIONS
        });
    }

    /**
     * With either location permission already granted, it fetches the location and returns.
     * Otherwise it asks only when the roll gives 1 or app.forceLocationPrompt is set, and only if
     * location services are on. The force flag is consumed even when location services are off.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            fetchLastLocation();
            return;
        }

        if (!rollLocationChance() && !app.forceLocationPrompt) return;
        app.forceLocationPrompt = false;
        if (!AppUtils.isLocationEnabled(this)) return;

        permissionLauncher.launch(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        });
    }

    /**
     * Picks 1, 2 or 3 on first use and keeps it, so the location prompt appears for about one
     * activity instance in three.
     */
    private boolean rollLocationChance() {
        if (permissionBucket == 0) {
            permissionBucket = new Random().nextInt(3) + 1;
        }

        return permissionBucket == 1;
    }

    /**
     * Each row's first column is parsed as an integer favorite id. A first cell of "FAILED" leaves
     * the set unchanged. Any other non-empty reply clears the set and refills it in row order.
     */
    private void loadIdList() {
        api.getFavorites(AppUtils.getSharedString(getApplicationContext(), "PREFS", "ONETIME_KEY"))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        AppLog.debug("onFailure", " Throwable " + t);
                    }

                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        if (response.isSuccessful()) {
                            ArrayList<ArrayList<String>> res = AppUtils.splitTsvRows(response.body());
                            if (res.size() > 0 && !res.get(0).get(0).equals("FAILED")) {
                                app.favoriteIds.clear();
                                for (ArrayList<String> item : res) {
                                    app.favoriteIds.add(Integer.valueOf(item.get(0)));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Checks the permissions again because onPermissionResult also calls this; with neither
     * granted it returns before creating the client.
     */
    private void fetchLastLocation() {
        AppLog.log("getLocation Start");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return;
        }

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationClient.getLastLocation().addOnSuccessListener(
                location -> onLocationReceived(location)
        );
    }

    /**
     * A non-null last location is stored as latitude and longitude strings at once.
     */
    private void onLocationReceived(Location location) {
        if (location == null) {
            // No last known location: request location updates instead.

            AppLog.debug(TAG + " getLocation", "lastLocation is null requestLocationUpdates");

            // Asks for updates every 5000 ms, at balanced power accuracy, and accepts them as
            // often as every 3000 ms; locationCallback stores the first one and unregisters
            // itself.
            LocationRequest.Builder locationRequestBuilder = new LocationRequest.Builder(5000);
            locationRequestBuilder.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            locationRequestBuilder.setMinUpdateIntervalMillis(3000);
            LocationRequest locationRequest = locationRequestBuilder.build();

            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } else {
            String latitude = String.valueOf(location.getLatitude());
            String longitude = String.valueOf(location.getLongitude());

            AppLog.debug("location", latitude + " : " + longitude);

            AppUtils.putSharedString(getApplicationContext(), "PREFS", "LATITUDE", latitude);
            AppUtils.putSharedString(getApplicationContext(), "PREFS", "LONGITUDE", longitude);
        }
    }

    /**
     * The first granted location entry starts a fetch and ends the loop, so fine and coarse both
     * granted still give one fetch. A granted notification entry is only logged.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        AppLog.debug(TAG + " requestPermissionsLauncher", "grantStates " + result.toString());

        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            if (entry.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    entry.getKey().equals(Manifest.permission.ACCESS_COARSE_LOCATION)
            ) {
                if (entry.getValue()) {
                    fetchLastLocation();
                    break;
                }
            } else if (entry.getKey().equals(Manifest.permission.POST_NOTIFICATIONS) &&
                    entry.getValue()
            ) {
                AppLog.debug(TAG, "permission.POST_NOTIFICATIONS Grant!");
            }
        }
    }

    /**
     * The argument is the keyboard's visibility, so the footer is hidden while the keyboard shows.
     * The banner follows the footer only when a banner has been loaded.
     */
    private void setFooterVisible(boolean visible) {
        footerLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (!footerBannerLoaded) return;

        footerWebBanner.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Failed tasks and empty tokens register nothing. Only a server "SUCCESS" sets
     * app.tokenRegistered, so any other outcome leads onResume to fetch and send the token again.
     */
    private void onPushTokenReceived(Task<String> task) {
        if (!task.isSuccessful()) {
            AppLog.debug(TAG, "Fetching FCM registration token failed " + task.getException());
            return;
        }

        String deviceToken = task.getResult();
        AppLog.debug("deviceToken", "received");

        if (!TextUtils.isEmpty(deviceToken)) {
            api.registNotification(
                    AppUtils.getSharedString(getApplicationContext(), "PREFS", "ONETIME_KEY"),
                    deviceToken).enqueue(new Callback<String>() {
                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    AppLog.debug("onFailure", " Throwable " + t.toString());
                }

                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    if (response.isSuccessful()) {
                        ArrayList<String> res = AppUtils.parseResponse(response.body());
                        if (res.size() > 0 && res.get(0).equals("SUCCESS")) {
                            app.tokenRegistered = true;
                        }
                    }
                }
            });
        }
    }
}
