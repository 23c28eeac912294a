package work.anzy.anan;

import android.app.Application;

import java.util.ArrayList;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import work.anzy.anan.billing.BillingClientLifecycle;

/**
 * The application: the server's API, the billing client and the values the screens share.
 */
public class AppController extends Application {
    // Google's advertising id, set by SplashActivity when it is known.
    public String advertisingId = "";
    // Ids of the users the member has added to favourites.
    public final ArrayList<Integer> favoriteIds = new ArrayList<>();
    // Set by SplashActivity from the server: inviteAvailable from homes/checkFunction (the extra functions: invitations
    // and the web point page), restrictedMode from homes/isReject, inspectMode when homes/android does not know this
    // version, forceLocationPrompt once a previous account is restored; tokenRegistered once the push token is sent.
    public boolean tokenRegistered, forceLocationPrompt, inspectMode, restrictedMode, inviteAvailable;
    private ApiService apiService;

    public ApiService getApiService() {
        // Built on first use and reused after that, so every screen shares one service. The
        // scalars converter hands each reply over as a plain String, which the callers split with
        // AppUtils.parseResponse.
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(ProfileConstants.baseUrl())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    public BillingClientLifecycle getBillingLifecycle() {
        // Nothing is cached here; each call asks BillingClientLifecycle.getInstance, passing the
        // application.
        return BillingClientLifecycle.getInstance(this);
    }
}
