/*
 * Sends the account-deletion request for the reason chosen on the previous screen and acts on the
 * reply. onCreateView reads reasonId from the arguments and takes apiService and appContext from
 * the host, and clickBtnSecession needs all three to be set. The request carries the ONETIME_KEY
 * string from the PREFS preferences, and the reply is parsed into a row of strings whose first
 * entry is FAILED or SUCCESS. On SUCCESS, REGIST_CD is set to 1 and the whole task is closed once
 * the user confirms.
 */
package work.anzy.anan;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;

import java.util.ArrayList;

public class SecessionFragment extends Fragment {
    private Unbinder unbinder;
    private ApiService apiService;
    private Context appContext;
    /**
     * Reason id passed in by SecessionSelectFragment under the key reasonId; 0 means none was
     * given.
     */
    private int reasonId;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView binds again, so there is one unbind per onDestroyView; a second unbind
        // on the same binding throws.
        unbinder.unbind();
    }

    @OnClick
    public void clickBtnCancelSecession() {
        if (getActivity() == null) {return;}
        // Finishes the host activity itself, so cancelling leaves the settings screens rather than
        // going back one step.
        getActivity().finish();
    }

    @OnClick
    public void clickBtnSecession() {
        // Each reply branch that runs while the host is present closes this dialog, directly on
        // FAILED and SUCCESS and through SettingActivity.showErrorDialog otherwise.
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

        Call<String> call = apiService.executeSecession(AppUtils.getSharedString(appContext, "PREFS", "ONETIME_KEY"), reasonId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The reply can arrive after the fragment has gone. Every branch below uses getActivity(),
                // so stop when it is null.
                if (getActivity() == null) {return;}
                if (response.isSuccessful()) {
                    ArrayList<String> listRow = AppUtils.parseResponse(response.body());
                    if (listRow.size() != 0) {
                        // A FAILED row needs a second entry to use as the message; a row of just
                        // FAILED matches neither this test nor SUCCESS and ends in the generic
                        // error dialog.
                        if (listRow.get(0).equals("FAILED") && listRow.size() > 1) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, listRow.get(1), R.string.dialogOk);
                        } else if (listRow.get(0).equals("SUCCESS")) {
                            AppUtils.dismissProgressDialog();

                            // SettingFragment checks for REGIST_CD 1 and then offers profile
                            // creation instead of opening the profile.
                            AppUtils.putSharedInt(appContext, "PREFS", "REGIST_CD", 1);

                            // Not cancelable, so the only way out is OK, which runs finishAffinity.
                            new AlertDialog.Builder(getActivity()).setMessage(R.string.dialogMessage32).setCancelable(false).setPositiveButton(R.string.dialogOk, (d, i) -> {
                                ActivityCompat.finishAffinity(getActivity());
                            }).show();
                        } else {
                            ((SettingActivity) getActivity()).showErrorDialog();
                        }
                    } else {
                        ((SettingActivity) getActivity()).showErrorDialog();
                    }
                } else {
                    ((SettingActivity) getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Logged before the null check, so the failure is recorded even after the fragment
                // is gone.
                AppLog.debug("onFailure", " Throwable " + t);
                if (getActivity() == null) {return;}
                ((SettingActivity) getActivity()).showErrorDialog();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.secession_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Without an activity or arguments, apiService, appContext and reasonId stay unset, and reasonId
        // stays 0.
        if (getActivity() == null || getArguments() == null) {return view;}
        AppController appController = (AppController) getActivity().getApplication();
        apiService = appController.getApiService();
        appContext = getActivity().getApplicationContext();
        ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerSecession));
        ((SettingActivity) getActivity()).setBackButtonVisible(true);
        // The default of 0 makes a missing key look the same as a reason id of 0, and both show
        // the error dialog while the screen stays open.
        reasonId = getArguments().getInt("reasonId", 0);
        if (reasonId == 0) {
            ((SettingActivity) getActivity()).showErrorDialog();
        }

        return view;
    }
}
