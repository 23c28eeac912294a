package work.anzy.anan;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.b_2;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import e6.b0_2;
import e6.d_2;

import java.util.ArrayList;

/**
 * Final withdrawal step: sends the reason id chosen on the previous screen. On SUCCESS it sets
 * REGIST_CD to 1, the value SettingFragment answers with the make-profile dialog.
 */
public class SecessionFragment extends Fragment {
    private Unbinder unbinder;
    private ApiService apiService;
    private Context appContext;
    private int reasonId;

    @Override
    public void C0() {
        super.C0();
        // The binding's unbind throws IllegalStateException if it runs a second time, so this must
        // stay the only call.
        unbinder.unbind();
    }

    @OnClick
    public void clickBtnCancelSecession() {
        if (o() == null) {return;}
        o().finish();
    }

    @OnClick
    public void clickBtnSecession() {
        AppUtils.showProgressDialog(o(), V(R.string.sendingMessage));

        e6.b_2<String> call = apiService.executeSecession(AppUtils.getSharedString(appContext, "PREFS", "ONETIME_KEY"), reasonId);
        call.l(new d_2<String>() {
            @Override
            public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
                // The reply can arrive after the fragment has gone. Every branch below uses o(),
                // so stop when it is null.
                if (o() == null) {return;}
                if (response.d()) {
                    // The body is tab-separated: field 0 is the status, and on FAILED field 1 is
                    // the message shown to the user.
                    ArrayList<String> listRow = AppUtils.splitTabFields(response.a());
                    if (listRow.size() != 0) {
                        // A FAILED reply with no message field matches neither branch and ends in
                        // the generic error dialog.
                        if (listRow.get(0).equals("FAILED") && listRow.size() > 1) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(o(), R.string.dialogError, listRow.get(1), R.string.dialogOk);
                        } else if (listRow.get(0).equals("SUCCESS")) {
                            AppUtils.dismissProgressDialog();

                            AppUtils.putSharedInt(appContext, "PREFS", "REGIST_CD", 1);

                            // Not cancelable, so the only way out is OK, which runs b_2.j(o()).
                            new AlertDialog.Builder(o()).setMessage(R.string.dialogMessage32).setCancelable(false).setPositiveButton(R.string.dialogOk, (d, i) -> {
                                b_2.j(o());
                            }).show();
                        } else {
                            ((SettingActivity) o()).showErrorDialog();
                        }
                    } else {
                        ((SettingActivity) o()).showErrorDialog();
                    }
                } else {
                    ((SettingActivity) o()).showErrorDialog();
                }
            }

            @Override
            public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
                Logger.logDebugTagged("onFailure", " Throwable " + t);
                if (o() == null) {return;}
                ((SettingActivity) o()).showErrorDialog();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.secession_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        // When o() or t() is null, apiService, appContext and reasonId stay unset, and reasonId
        // stays 0.
        if (o() == null || t() == null) {return view;}
        AppController appController = (AppController) o().getApplication();
        apiService = appController.getApiService();
        appContext = o().getApplicationContext();
        ((SettingActivity) o()).setHeaderTitle(V(R.string.headerSecession));
        ((SettingActivity) o()).setBackButtonVisible(true);
        // getInt returns 0 when the argument is absent, so 0 means no reason was passed.
        reasonId = t().getInt("reasonId", 0);
        if (reasonId == 0) {
            ((SettingActivity) o()).showErrorDialog();
        }

        return view;
    }
}
