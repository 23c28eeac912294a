/*
 * Fetches the deletion reasons from the server, shows one radio button per reason and passes the
 * chosen reason id to SecessionFragment. The reply is split into rows of columns: column 0 is the
 * numeric reason id and column 1 the label, while a first row starting with FAILED carries an
 * error message instead. Ids go into reasonIds in row order and each button's id is its index
 * there. The checked-change listener therefore only stores that id in selectedIndex, and
 * clickBtnSecession looks the reason up with it.
 */
package work.anzy.anan;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.List;

public class SecessionSelectFragment extends Fragment {
    private Unbinder unbinder;

    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;

    /**
     * Index into reasonIds of the checked button, kept current by onRadioChecked.
     */
    private int selectedIndex = 0;
    /**
     * Reason ids in the order their buttons were added.
     */
    private final List<Integer> reasonIds = new ArrayList<>();

    private void onRadioChecked(RadioGroup group, int checkedId) {
        // checkedId is a button id, which equals the reason's index in reasonIds.
        selectedIndex = checkedId;
    }

    private void populateRadioButtons(ArrayList<ArrayList<String>> listRows) {
        if (getActivity() == null) {return;}
        Activity activity = getActivity();

        int size = listRows.size();
        for (int i = 0; i < size; ++i) {
            ArrayList<String> listRow = listRows.get(i);

            // Rows with no columns are skipped and get neither an id nor a button.
            if (listRow.size() > 0) {
                // Column 0 must be a decimal integer; anything else makes Integer.valueOf throw
                // NumberFormatException.
                reasonIds.add(Integer.valueOf(listRow.get(0)));

                RadioButton rb = new RadioButton(activity);
                // The button id is the reason's index in reasonIds. Example: the third reason gets
                // id 2, and choosing it reads reasonIds.get(2).
                rb.setId(reasonIds.size() - 1);
                rb.setText(listRow.get(1));
                rb.setTextColor(ContextCompat.getColor(getActivity(), R.color.Black1));
                radioGroup.addView(rb);
            }
        }

        // Checks the button with id 0, the first reason, which also fires the listener and sets
        // selectedIndex to 0.
        radioGroup.check(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick
    public void clickBtnSecession() {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();

        Fragment nextFragment = new SecessionFragment();
        Bundle bundle = new Bundle();
        // The checked button's id indexes reasonIds to give the server's reason id; for example,
        // the second reason's button has id 1 and reads reasonIds.get(1).
        bundle.putInt("reasonId", reasonIds.get(selectedIndex));
        nextFragment.setArguments(bundle);

        transaction.replace(R.id.container, nextFragment);
        // On the back stack, so SettingActivity's back button pops back to this list.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.secession_select_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        if (getActivity() == null) {return view;}
        AppController appController = (AppController) getActivity().getApplication();
        ApiService apiService = appController.getApiService();
        ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerSecession));
        ((SettingActivity) getActivity()).setBackButtonVisible(true);
        // Set before the request, so the check(0) in populateRadioButtons already goes through it.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onRadioChecked(group, checkedId));

        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));

        Call<String> call = apiService.getSecessionOptions(AppUtils.getSharedString(getActivity().getApplicationContext(), "PREFS", "ONETIME_KEY"));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (getActivity() == null) {return;}
                if (response.isSuccessful()) {
                    ArrayList<ArrayList<String>> listRows = AppUtils.splitTsvRows(response.body());
                    if (listRows.size() != 0) {
                        // A FAILED first row shows its second column as the message and adds no
                        // buttons.
                        if (listRows.get(0).get(0).equals("FAILED")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, listRows.get(0).get(1), R.string.dialogOk);
                        } else {
                            populateRadioButtons(listRows);
                            AppUtils.dismissProgressDialog();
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
                // Logged before the null check, so the failure is recorded even once the fragment
                // is gone.
                AppLog.debug("onFailure", " Throwable " + t);
                if (getActivity() == null) {return;}
                ((SettingActivity) getActivity()).showErrorDialog();
            }
        });

        return view;
    }
}
