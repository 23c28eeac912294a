package work.anzy.anan;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import e6.b0_2;
import e6.b_2;
import e6.d_2;

import java.util.ArrayList;
import java.util.List;

/**
 * First withdrawal screen. It loads the reasons from the server, shows one radio button per row,
 * and passes the chosen reason id on to SecessionFragment.
 */
public class SecessionSelectFragment extends Fragment {
    private Unbinder unbinder;

    @BindView
    RadioGroup radioGroup;

    /**
     * Holds the checked button id. populateRadioButtons makes that id the row index, and
     * clickBtnSecession uses it to index reasonIds.
     */
    private int selectedIndex = 0;
    /**
     * One entry per non-empty row, parsed from that row's first column.
     */
    private final List<Integer> reasonIds = new ArrayList<>();

    private void onRadioChecked(RadioGroup group, int checkedId) {
        selectedIndex = checkedId;
    }

    private void populateRadioButtons(ArrayList<ArrayList<String>> listRows) {
        if (o() == null) {return;}
        Activity activity = o();

        int size = listRows.size();
        for (int i = 0; i < size; ++i) {
            ArrayList<String> listRow = listRows.get(i);

            if (listRow.size() > 0) {
                // Integer.valueOf throws NumberFormatException if the first column is not a
                // decimal number.
                reasonIds.add(Integer.valueOf(listRow.get(0)));

                RadioButton rb = new RadioButton(activity);
                // The button id is the row index. Example: the third row gets id 2, and choosing
                // it reads reasonIds.get(2).
                rb.setId(i);
                rb.setText(listRow.get(1));
                rb.setTextColor(androidx.core.content.a_2.c(o(), R.color.Black1));
                radioGroup.addView(rb);
            }
        }

        // Checks id 0 so that a reason is selected before the user touches the group.
        radioGroup.check(0);
    }

    @Override
    public void C0() {
        super.C0();
        unbinder.unbind();
    }

    @OnClick
    public void clickBtnSecession() {
        FragmentTransaction transaction = J().l();

        Fragment nextFragment = new SecessionFragment();
        Bundle bundle = new Bundle();
        // Before the options load, reasonIds is empty and get throws IndexOutOfBoundsException.
        bundle.putInt("reasonId", reasonIds.get(selectedIndex));
        nextFragment.G1(bundle);

        transaction.p(R.id.container, nextFragment);
        transaction.h();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.secession_select_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        if (o() == null) {return view;}
        AppController appController = (AppController) o().getApplication();
        ApiService apiService = appController.getApiService();
        ((SettingActivity) o()).setHeaderTitle(V(R.string.headerSecession));
        ((SettingActivity) o()).setBackButtonVisible(true);
        // The listener is set before the request, so the check(0) after loading also goes through
        // onRadioChecked.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onRadioChecked(group, checkedId));

        AppUtils.showProgressDialog(o(), V(R.string.loadingMessage));

        b_2<String> call = apiService.getSecessionOptions(AppUtils.getSharedString(o().getApplicationContext(), "PREFS", "ONETIME_KEY"));
        call.l(new d_2<String>() {
            @Override
            public void b(@NonNull b_2<String> call, @NonNull b0_2<String> response) {
                if (o() == null) {return;}
                if (response.d()) {
                    ArrayList<ArrayList<String>> listRows = AppUtils.splitTsvRows(response.a());
                    if (listRows.size() != 0) {
                        // The status sits in the first column of the first row. On FAILED the
                        // message is in the second column.
                        if (listRows.get(0).get(0).equals("FAILED")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(o(), R.string.dialogError, listRows.get(0).get(1), R.string.dialogOk);
                        } else {
                            populateRadioButtons(listRows);
                            AppUtils.dismissProgressDialog();
                        }
                    } else {
                        ((SettingActivity) o()).showErrorDialog();
                    }
                } else {
                    ((SettingActivity) o()).showErrorDialog();
                }
            }

            @Override
            public void a(@NonNull b_2<String> call, @NonNull Throwable t) {
                Logger.logDebugTagged("onFailure", " Throwable " + t);
                if (o() == null) {return;}
                ((SettingActivity) o()).showErrorDialog();
            }
        });

        return view;
    }
}
