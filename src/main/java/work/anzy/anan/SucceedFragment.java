/*
 * Sends an email address and password together with the stored one-time key. On success, it
 * replaces the stored uid, one-time key and registration code with the returned ones and restarts
 * the splash screen. It casts its host to SettingActivity, whose error dialog, header title and
 * back button it uses. Views are bound in onCreateView and unbound in onDestroyView, and api and
 * appContext are set only when an activity is attached at that point.
 */
package work.anzy.anan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;
import butterknife.Unbinder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class SucceedFragment extends Fragment {

    private ApiService api;
    private Context appContext;
    @BindView(R.id.mailAddress)
    EditText mailAddress;
    @BindView(R.id.password)
    EditText password;
    private Unbinder unbinder;

    /**
     * Starts SplashActivity with CLEAR_TOP and NEW_TASK so that the startup checks run again with
     * the newly stored values. The host activity is then finished if it is still attached.
     */
    private void restartSplash(DialogInterface di, int i) {
        startActivity(new Intent(getActivity(), SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        if (getActivity() == null) return;
        getActivity().finish();
    }

    /**
     * Expects the uid at index 1, the new one-time key at index 2 and a flag at index 3. A flag of
     * "1" stores REGIST_CD 2 and any other value stores 1; for example, [SUCCESS, u, k, 0] stores
     * REGIST_CD 1.
     */
    private void onRegisterSucceeded(ArrayList<String> array) {
        AppUtils.putSharedString(appContext, "PREFS", "UID", array.get(1));
        AppUtils.putSharedString(appContext, "PREFS", "ONETIME_KEY", array.get(2));
        if (array.get(3).equals("1")) {
            AppUtils.putPrefInt(appContext, "PREFS", "REGIST_CD", 2);
        } else {
            AppUtils.putPrefInt(appContext, "PREFS", "REGIST_CD", 1);
        }
        AppUtils.dismissProgressDialog();
        // The dialog cannot be cancelled, so the only way on is OK, which restarts the splash
        // screen.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialogMessage33)
                .setCancelable(false)
                .setPositiveButton(R.string.dialogOk, (di, i) -> restartSplash(di, i))
                .show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick
    public void clickBtnSubmit() {
        mailAddress.clearFocus();
        password.clearFocus();
        // An empty email or password shows an error dialog and sends nothing; the only check is
        // that each field is non-empty.
        if (mailAddress.getText().length() != 0 && password.getText().length() != 0) {
            AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
            api.succeed(AppUtils.getSharedString(appContext, "PREFS", "ONETIME_KEY"), mailAddress.getText().toString(), password.getText().toString()).enqueue(new Callback<String>() {
                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    AppLog.debug("onFailure", " Throwable " + t);
                    // The reply can arrive after the fragment has left its activity. With no
                    // activity, the failure is dropped here rather than cast to SettingActivity.
                    if (getActivity() == null) return;
                    ((SettingActivity) getActivity()).showErrorDialog();
                }

                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    // SUCCESS goes to onRegisterSucceeded, and FAILED with a second entry shows
                    // that entry as the message. Any other reply, including an empty list or a
                    // bare FAILED, falls through to the host's generic error dialog.
                    if (getActivity() == null) return;
                    if (response.isSuccessful()) {
                        ArrayList<String> array = AppUtils.parseResponse(response.body());
                        if (array.size() != 0) {
                            if (array.get(0).equals("SUCCESS")) {
                                onRegisterSucceeded(array);
                                return;
                            } else if (array.get(0).equals("FAILED") && array.size() > 1) {
                                AppUtils.dismissProgressDialog();
                                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, array.get(1), R.string.dialogOk);
                                return;
                            }
                        }
                    }
                    ((SettingActivity) getActivity()).showErrorDialog();
                }
            });
        } else {
            AppUtils.showResourceAlertDialog(getActivity(), R.string.dialogError, R.string.dialogMessage26, R.string.dialogOk);
        }
    }

    @OnFocusChange
    public void focusChange(View view, boolean b) {
        // Hides the keyboard only when the view loses focus and an activity is attached.
        if (!b && getActivity() != null) {
            AppUtils.hideKeyboard(getActivity(), view);
        }
    }

    @OnTouch
    public boolean touchBackground(MotionEvent event) {
        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            mailAddress.clearFocus();
            password.clearFocus();
        }
        // Returning false leaves the touch unconsumed so that other handlers still receive it;
        // only ACTION_DOWN clears focus.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.succeed_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Without an activity, the view is returned already bound, but api and appContext stay
        // null.
        if (getActivity() == null) return rootView;

        api = ((AppController) getActivity().getApplication()).getApiService();
        appContext = getActivity().getApplicationContext();
        ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerSucceed));
        ((SettingActivity) getActivity()).setBackButtonVisible(true);
        return rootView;
    }

}
