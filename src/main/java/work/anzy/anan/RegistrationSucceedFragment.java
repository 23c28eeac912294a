package work.anzy.anan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Account transfer from the sign-up screen. UserRegistActivity adds it over R.id.rootLayout with
 * addToBackStack, so Back returns to sign-up. It does the job of SucceedFragment, which can't be
 * hosted here because it casts its activity to SettingActivity, and it uses
 * ApiService.preLoginSucceed, which needs no id since nobody is logged in yet.
 *
 * Request: POST users/preLoginSucceed, with mail_address and password in the form body.
 *
 * Reply (the same as users/succeed for SucceedFragment): tab-separated fields with no trailing
 * newline, split by AppUtils.parseResponse:
 *   SUCCESS\t<uid>\t<onetime key>\t<regist flag>
 *     uid is stored as PREFS UID and the one-time key as PREFS ONETIME_KEY. A regist flag of "1"
 *     (the profile is already made) stores REGIST_CD 2, anything else stores REGIST_CD 1. The app
 *     then shows dialogMessage33 and restarts from SplashActivity with that uid.
 *   FAILED\t<message>
 *     the message is shown in an error dialog.
 * Anything else, a SUCCESS with fewer than four fields, an HTTP error or a network failure shows
 * the generic error dialog.
 */
public class RegistrationSucceedFragment extends Fragment {

    private ApiService api;
    private Context appContext;
    private EditText mailAddress;
    private EditText password;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.registration_succeed_fragment, container, false);
        mailAddress = rootView.findViewById(R.id.mailAddress);
        password = rootView.findViewById(R.id.password);
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(v -> clickBtnSubmit());

        // One listener for both fields. The keyboard hides when either field loses focus,
        // including on the clearFocus calls in clickBtnSubmit.
        View.OnFocusChangeListener hideKeyboard = (v, hasFocus) -> {
            if (!hasFocus && getActivity() != null) {
                AppUtils.hideKeyboard(getActivity(), v);
            }
        };
        mailAddress.setOnFocusChangeListener(hideKeyboard);
        password.setOnFocusChangeListener(hideKeyboard);

        api = ((AppController) requireActivity().getApplication()).getApiService();
        // The application context is kept so that onSucceeded and restartSplash can still write
        // preferences and build the intent after the callback has run.
        appContext = requireActivity().getApplicationContext();
        return rootView;
    }

    private void clickBtnSubmit() {
        // Clearing focus first hides the keyboard through the listener, before any dialog opens.
        mailAddress.clearFocus();
        password.clearFocus();

        // Only empty fields are refused here; nothing else about the address or password is
        // checked before sending.
        if (mailAddress.getText().length() == 0 || password.getText().length() == 0) {
            AppUtils.showResourceAlertDialog(getActivity(), R.string.dialogError, R.string.dialogMessage26, R.string.dialogOk);
            return;
        }

        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
        api.preLoginSucceed(mailAddress.getText().toString(), password.getText().toString()).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();
                // The fragment may have been detached while the request ran; in that case nothing
                // is shown.
                if (getActivity() == null) return;
                showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                AppUtils.dismissProgressDialog();
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    ArrayList<String> array = AppUtils.parseResponse(response.body());
                    // size > 3 covers the three reads in onSucceeded (indexes 1 to 3). A shorter
                    // SUCCESS gets the generic error.
                    if (array.size() > 3 && array.get(0).equals("SUCCESS")) {
                        onSucceeded(array);
                        return;
                    } else if (array.size() > 1 && array.get(0).equals("FAILED")) {
                        AppUtils.showAlertDialog(getActivity(), R.string.dialogError, array.get(1), R.string.dialogOk);
                        return;
                    }
                }
                showErrorDialog();
            }
        });
    }

    /**
     * Stores the transferred account the way SucceedFragment does, then restarts from SplashActivity.
     */
    private void onSucceeded(ArrayList<String> array) {
        AppUtils.putSharedString(appContext, "PREFS", "UID", array.get(1));
        AppUtils.putSharedString(appContext, "PREFS", "ONETIME_KEY", array.get(2));
        // A regist flag of "1" stores 2 (profile made). "0", "" or anything else stores 1.
        AppUtils.putSharedInt(appContext, "PREFS", "REGIST_CD", array.get(3).equals("1") ? 2 : 1);
        // Not cancelable, so OK is the only way on, and OK always restarts with the values just
        // stored.
        new AlertDialog.Builder(getActivity())
            .setMessage(R.string.dialogMessage33)
            .setCancelable(false)
            .setPositiveButton(R.string.dialogOk, (di, i) -> restartSplash())
            .show();
    }

    private void restartSplash() {
        // CLEAR_TOP removes any screens above an existing SplashActivity, so the app starts over
        // with the new account. The sign-up activity is finished too, so Back can't return to it.
        startActivity(new Intent(appContext, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void showErrorDialog() {
        AppUtils.showResourceAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
    }
}
