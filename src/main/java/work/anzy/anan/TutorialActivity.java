/*
 * Shows a three-page swipeable tutorial and, on the start button, registers the device with the
 * server in up to two requests. inspectInit sends the stored uid, device id, user agent and
 * advertising id. A nonzero type code in the reply opens UserListActivity; zero continues into
 * sendUserInfo. sendUserInfo posts location, locale, app version and attribution data, stores the
 * returned one-time key and opens MainActivity, sometimes after a server message. initInProgress
 * spans both requests so repeated taps start no second chain, and each failure path clears it.
 * onCreate must fill uid, deviceId and userAgent before a tap.
 */
package work.anzy.anan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appsflyer.AppsFlyerLib;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class TutorialActivity extends AppCompatActivity {
    private ApiService apiService;
    /**
     * uid and deviceId stay null if onCreate returns early. userAgent stays empty if encoding
     * fails.
     */
    private String uid, deviceId, userAgent = "";
    private AppController appController;
    /**
     * Set on a tap and cleared when its request fails, so a later tap can try again.
     */
    private boolean initInProgress = false;

    @BindView(R.id.viewPager2)
    ViewPager2 viewPager2;

    @BindView(R.id.indicator)
    TabLayout indicator;

    /**
     * Builds one TutorialPageFragment per position. The page count must match the three images
     * that fragment knows.
     */
    private static class TutorialPagerAdapter extends FragmentStateAdapter {

        public TutorialPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return TutorialPageFragment.newInstance(position);
        }

        @Override
        public int getItemCount() {
            // Positions 0 to 2 map to the three tutorial images; a larger count would add blank
            // pages.
            return 3;
        }
    }

    /**
     * Runs only after inspectInit got a zero type code, with the progress dialog still showing and
     * initInProgress still set.
     */
    private void sendUserInfo() {
        String packageName = getPackageName();
        PackageManager pm = getPackageManager();
        String appVersion = "";

        // If the package lookup fails, an empty version name is sent.
        try {
            appVersion = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Call<String> call = apiService.init(
            AppUtils.encodeSessionToken(uid, 4),
            AppUtils.getSharedString(getApplicationContext(), "PREFS", "LATITUDE"),
            AppUtils.getSharedString(getApplicationContext(), "PREFS", "LONGITUDE"),
            AppUtils.getLanguageTag(),
            deviceId,
            appVersion,
            userAgent,
            getPackageName(),
            appController.advertisingId,
            AppsFlyerLib.getInstance().getAppsFlyerUID(getApplicationContext()),
            AppUtils.getSharedString(getApplicationContext(), "PREFS", "APPSFLYER_MEDIA_SOURCE"),
            AppUtils.getSharedString(getApplicationContext(), "PREFS", "APPSFLYER_CAMPAIGN"),
            Build.VERSION.RELEASE
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Every reply, good or bad, first closes the dialog opened by inspectInit.
                AppUtils.dismissProgressDialog();

                if (response.isSuccessful()) {
                    ArrayList<String> list = AppUtils.parseResponse(response.body());
                    // Needs the SUCCESS status and a second element, which holds the one-time key.
                    // Anything else is a failure.
                    if (list.size() != 0 && list.get(0).equals("SUCCESS") && list.size() > 1) {

                        // SystemChatFragment reads this key for its message requests.
                        AppUtils.putSharedString(getApplicationContext(), "PREFS", "ONETIME_KEY", list.get(1));

                        // A fourth element is a server message shown before continuing. Because
                        // the dialog cannot be cancelled, only its Yes button moves on.
                        // initInProgress stays set meanwhile, so the start button stays inert.
                        if (list.size() > 3) {
                            new AlertDialog.Builder(TutorialActivity.this)
                                .setMessage(list.get(3))
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialogYes, (dialog, whichButton) -> openMainActivity(dialog, whichButton))
                                .show();
                        } else {
                            Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
                            // CLEAR_TOP together with finish removes the tutorial from the back
                            // stack, so Back from MainActivity does not return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    } else {
                        initInProgress = false;
                        AppUtils.showResourceAlertDialog(TutorialActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                        return;
                    }
                } else {
                    initInProgress = false;
                    AppUtils.showResourceAlertDialog(TutorialActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }
            }
            // Same navigation as the direct branch above, reached from the dialog's Yes button.
            private void openMainActivity(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                initInProgress = false;
                AppUtils.dismissProgressDialog();
                AppUtils.showResourceAlertDialog(TutorialActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });


    }

    @OnClick
    public void inspectInit() {
        // Ignores taps while a registration chain is running; the flag is cleared only when a
        // request fails.
        if (initInProgress) {
            return;
        }

        initInProgress = true;

        // This dialog stays open through both requests. sendUserInfo or a failure path closes it.
        AppUtils.showProgressDialog(this, getString(R.string.loadingMessage));

        Call<String> call = apiService.inspectInit(
            uid,
            deviceId,
            1,
            getPackageName(),
                userAgent,
                appController.advertisingId
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (response.isSuccessful()) {
                    ArrayList<String> list = AppUtils.parseResponse(response.body());
                    // Requires exactly two elements. For example, ["SUCCESS","2"] opens
                    // UserListActivity with typeCd 2, while ["SUCCESS","0"] goes on to
                    // sendUserInfo.
                    if (list.size() == 2 && list.get(0).equals("SUCCESS")) {
                        if (Integer.parseInt(list.get(1)) != 0) {
                            AppUtils.dismissProgressDialog();
                            Intent intent = new Intent(TutorialActivity.this, UserListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("typeCd", Integer.valueOf(list.get(1)));
                            startActivity(intent);
                            finish();
                            return;
                        } else {
                            // The flag and progress dialog are deliberately left as they are for
                            // the second request.
                            sendUserInfo();
                            return;
                        }
                    }
                }

                // Reached on a non-2xx status or on any reply that is not a two-element SUCCESS
                // list.
                initInProgress = false;
                AppUtils.dismissProgressDialog();
                AppUtils.showResourceAlertDialog(TutorialActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                initInProgress = false;
                AppUtils.dismissProgressDialog();
                AppUtils.showResourceAlertDialog(TutorialActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });

    }

    /**
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
        ButterKnife.bind(this);

        Window window = getWindow();
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        appController = (AppController) getApplication();
        apiService = appController.getApiService();

        uid = AppUtils.getSharedString(getApplicationContext(), "PREFS", "UID");
        // Without a stored UID, setup stops after the dialog; the start button's request then fails.
        if (uid.equals("")) {
            AppUtils.showResourceAlertDialog(this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            return;
        }

        try {
            // A WebView is created only to read the default browser user agent, which is
            // URL-encoded as UTF-8 before sending.
            userAgent = URLEncoder.encode(new WebView(this).getSettings().getUserAgentString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        deviceId = AppUtils.getAndroidId(this);

        viewPager2.setAdapter(new TutorialPagerAdapter(this));
        viewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);

        // The mediator adds one tab per page and keeps the selected tab in step with swipes;
        // attach is what activates it.
        new TabLayoutMediator(indicator, viewPager2, (tab, position) -> configureTab(tab, position)).attach();

    }



    /**
     * The tabs act only as page indicators, so this callback is intentionally empty.
     */
    private static void configureTab(@NonNull TabLayout.Tab tab, int position) {
        // Tabs only act as page indicators; nothing to configure.
    }
}
