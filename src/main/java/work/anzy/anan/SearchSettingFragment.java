/*
 * Shows the search-settings screen. It loads the saved search filters into fields, shows one list
 * row per filter, and lets the user edit each filter in a modal dialog. Each dialog first works on
 * a pending copy. The field changes only when OK is pressed, and the list is then redrawn. A
 * background request fetches the user's point count and shows it in a badge. The search button
 * saves every filter back under the keys it was loaded from. It then replaces this screen with a
 * list or thumbnail results screen, passing the point count along.
 */
package work.anzy.anan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchSettingFragment extends Fragment {

    public static final String TAG = SearchSettingFragment.class.getSimpleName();

    /**
     * The order of these keys sets the row order of the list. The same key picks what a row shows
     * in getView and which dialog opens in clickListItem, so a key has to appear in both switches
     * to work.
     */
    private final List<String> menuKeys = new ArrayList<>(Arrays.asList(AppConstants.SEARCH_MENU_KEYS));
    private Context appContext;
    private Unbinder unbinder;
    private ListAdapter listAdapter;
    /**
     * Holds the pending choice of the single-choice dialog now open. It is seeded from the field
     * when the dialog opens, changed by each tap, and copied into the field only on OK. Cancel
     * leaves the field as it was.
     */
    private int dialogSelection;
    /**
     * Says which results screen to open after a search. "SearchList" picks the list screen, and
     * any other value, including the empty default, picks the thumbnail screen.
     */
    private String fromSource = "";
    /**
     * Stays 0 unless the point request succeeds. Whatever value it holds is handed to the results
     * screen.
     */
    private int searchPoint;
    /**
     * Sex, area, order, attachment and the five params are indexes into the matching string arrays
     * below. Age and height are plain numbers where 0 means that side of the range is unset.
     */
    private int selectedSex, selectedAge1, selectedAge2, selectedArea,
            selectedParam1, selectedParam2, selectedParam3, selectedParam4, selectedParam5,
            selectedHeight1, selectedHeight2, selectedAttachment, selectedOrder;
    private String searchWord;

    @BindView(R.id.searchBadge) TextView searchBadge;
    @BindView(android.R.id.list) ListView listView;

    /**
     * getView indexes these arrays with the selected fields, so each stored index must be within
     * its array's length.
     */
    @BindArray(R.array.searchArea) String[] searchAreaArray;
    @BindArray(R.array.searchSex) String[] searchSexArray;
    @BindArray(R.array.searchProfileParams1) String[] searchParam1Array;
    @BindArray(R.array.searchProfileParams2) String[] searchParam2Array;
    @BindArray(R.array.searchProfileParams3) String[] searchParam3Array;
    @BindArray(R.array.searchProfileParams4) String[] searchParam4Array;
    @BindArray(R.array.searchProfileParams5) String[] searchParam5Array;
    @BindArray(R.array.searchProfileAttachment) String[] searchAttachmentArray;
    @BindArray(R.array.searchOrderValue) String[] searchOrderArray;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppLog.debug(TAG,"onCreateView");
        final View view = inflater.inflate(R.layout.search_setting_fragment, container, false);

        // Binding must come first, because listView and searchBadge are used below and in the
        // callback.
        unbinder = ButterKnife.bind(this, view);

        // With no host activity, the rest of the setup is skipped and the list gets no adapter.
        if (getActivity() == null) return view;

        appContext = getActivity().getApplicationContext();

        // The host activity must be a MainActivity, or the casts below throw.
        final ApiService apiService = ((AppController) getActivity().getApplication()).getApiService();
        ((MainActivity) getActivity()).selectNavTab(2);
        ((MainActivity) getActivity()).setHeaderTitle(getString(R.string.headerSearch));
        ((MainActivity) getActivity()).setBackVisible(false);

        // The caller can pass a "from" argument to choose the results screen, as clickBtnSearch
        // uses it.
        if (getArguments() != null) {
            fromSource = getArguments().getString("from", "");
        }

        // These keys match the ones clickBtnSearch writes, so a search restores the same filters
        // the next time this screen opens.
        selectedOrder = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_ORDER");
        selectedSex = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_SEX");
        selectedAge1 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_AGE1_INT");
        selectedAge2 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_AGE2_INT");
        selectedArea = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_AREA");
        selectedHeight1 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_HEIGHT1_INT");
        selectedHeight2 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_HEIGHT2_INT");
        selectedParam1 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_PARAM1");
        selectedParam2 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_PARAM2");
        selectedParam3 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_PARAM3");
        selectedParam4 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_PARAM4");
        selectedParam5 = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_PARAM5");
        selectedAttachment = AppUtils.getPrefInt(appContext, "PREFS", "SEARCH_ATTACHMENT");
        searchWord = AppUtils.getPrefString(appContext, "PREFS", "SEARCH_WORD");

        // The adapter reads the fields loaded above, so it is created only after all of them are
        // set.
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);

        // ユーザー用のポイントを取得
        Call<String> callGetPoint = apiService.getActionPoint(AppUtils.getSharedString(appContext, "PREFS", "ONETIME_KEY"), 1);
        // The request runs in the background. The callback comes later on the main thread,
        // possibly after the user has already left the screen.
        callGetPoint.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The screen was left before the reply came: its views are gone.
                if (getView() == null) return;
                // The parsed reply is taken to be a list whose first item is a status and whose
                // second item is the point count. For example, a reply that parses to ["SUCCESS",
                // "30"] sets searchPoint to 30 and shows the badge with 30.
                if (response.isSuccessful()) {
                    ArrayList<String> list = AppUtils.parseResponse(response.body());
                    if (list.size() > 0) {
                        if (list.get(0).equals("SUCCESS")) {
                            searchPoint = Integer.parseInt(list.get(1));
                            // A count of 0 or less leaves the badge as the layout set it.
                            if (searchPoint > 0) {
                                searchBadge.setText(getString(R.string.textPoint, searchPoint));
                                searchBadge.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // On failure the error is only logged, and searchPoint stays 0.
                AppLog.debug("onFailure", " Throwable " + t);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This releases the views bound in onCreateView. The point callback can still arrive after
        // this; it then leaves searchBadge alone.
        unbinder.unbind();
    }

    @OnClick(R.id.btnSearch)
    public void clickBtnSearch() {

        // These writes use the keys read in onCreateView, so filters committed through the dialogs
        // outlive this screen.
        AppUtils.putPrefInt(appContext, "PREFS", "SEARCH_SEX", selectedSex);
        AppUtils.putPrefInt(appContext, "PREFS", "SEARCH_AGE1_INT", selectedAge1);
        AppUtils.putPrefInt(appContext, "PREFS", "SEARCH_AGE2_INT", selectedAge2);
        AppUtils.putPrefInt(appContext, "PREFS", "SEARCH_AREA", selectedArea);
        AppUtils.putPrefInt(appContext, "PREFS", "SEARCH_HEIGHT1_INT", selectedHeight1);
        AppUtils.putPrefInt(appContext, "PREFS", "SEARCH_HEIGHT2_INT", selectedHeight2);
        AppUtils.putPrefInt(appContext, "PREFS", "SEARCH_PARAM1", selectedParam1);
        AppUtils.putPrefInt(appContext, "PREFS", "SEARCH_PARAM2", selectedParam2);
        AppUtils.putPrefInt(appContext, "PREFS", "SEARCH_PARAM3", selectedParam3);
        AppUtils.putPrefInt(appContext, "PREFS", "SEARCH_PARAM4", selectedParam4);
        AppUtils.putPrefInt(appContext, "PREFS", "SEARCH_PARAM5", selectedParam5);
        AppUtils.putPrefInt(appContext, "PREFS", "SEARCH_ATTACHMENT", selectedAttachment);
        AppUtils.putSharedString(appContext, "PREFS", "SEARCH_WORD", searchWord);
        AppUtils.putPrefInt(appContext, "PREFS", "SEARCH_ORDER", selectedOrder);

        Bundle bundle = new Bundle();
        // This bundle is attached to the fragment below, so the point count reaches the result
        // screen.
        bundle.putInt("searchPoint", searchPoint);

        Fragment fragment;
        // For example, a fromSource of "SearchList" opens SearchListFragment. "" or any other
        // value opens SearchThumbnailFragment.
        if (fromSource.equals("SearchList")) {
            fragment = new SearchListFragment();
        } else {
            fragment = new SearchThumbnailFragment();
        }
        fragment.setArguments(bundle);
        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        // Adding the change to the back stack lets Back return to this settings screen.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @OnItemClick(android.R.id.list)
    public void clickListItem(int position) {

        // Each dialog needs the activity as its context, so no dialog opens without one.
        if (getActivity() == null) return;

        // The clicked position is mapped to its key through the same menuKeys list the adapter
        // uses. The row and the dialog therefore stay in sync.
        switch (menuKeys.get(position)) {
            case "order":
                // The dialog starts on the current value. If OK is pressed without a tap,
                // confirmOrder writes back the same index.
                dialogSelection = selectedOrder;
                // Non-cancelable dialogs can only close through OK or Cancel. A choice is
                // therefore only ever committed by OK.
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListSort))
                        .setSingleChoiceItems(searchOrderArray, dialogSelection, this::onOrderSelected)
                        .setPositiveButton(getString(R.string.dialogOk), this::confirmOrder)
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "sex":
                dialogSelection = selectedSex;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListSex))
                        .setSingleChoiceItems(searchSexArray, dialogSelection, this::onSexSelected)
                        .setPositiveButton(getString(R.string.dialogOk), this::confirmSex)
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "age":
                // The age dialog works on the EditTexts and RadioGroup directly, not on
                // dialogSelection. Its values are read only when OK is pressed.
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_age, (ViewGroup) getActivity().findViewById(R.id.dialogAge));
                EditText age1 = dialogView.findViewById(R.id.age1);
                EditText age2 = dialogView.findViewById(R.id.age2);
                RadioGroup ageGroup = dialogView.findViewById(R.id.radioGroup);
                // If both bounds are 0, the "no range" button is checked and the fields are
                // disabled. Otherwise the range button is checked and both fields are filled. An
                // unset side shows as "0", so age 20 to unset opens as "20" and "0". Confirming
                // that again gives 20 and 0.
                if ((selectedAge1 == 0) && (selectedAge2 == 0)) {
                    ageGroup.check(R.id.ageSelect0);
                    age1.setEnabled(false);
                    age2.setEnabled(false);
                } else {
                    ageGroup.check(R.id.ageSelect1);
                    age1.setEnabled(true);
                    age2.setEnabled(true);
                    age1.setText(String.valueOf(selectedAge1));
                    age2.setText(String.valueOf(selectedAge2));
                }
                // Switching buttons only enables or disables the fields. The typed text stays
                // until OK is pressed.
                ageGroup.setOnCheckedChangeListener((aGroup, checkedId) -> onAgeSelectChanged(dialogView, aGroup, checkedId));
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListAge))
                        .setView(dialogView)
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> this.confirmAge(age1, age2, ageGroup, dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "area":
                dialogSelection = selectedArea;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListSearchArea))
                        .setSingleChoiceItems(R.array.searchArea, dialogSelection, this::onAreaSelected)
                        .setPositiveButton(getString(R.string.dialogOk), this::confirmArea)
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "height":
                // Works the same way as the age dialog, using height fields and confirmHeight.
                View dialogHeightView = getLayoutInflater().inflate(R.layout.dialog_height, (ViewGroup) getActivity().findViewById(R.id.dialogHeight));
                EditText height1 = dialogHeightView.findViewById(R.id.height1);
                EditText height2 = dialogHeightView.findViewById(R.id.height2);
                RadioGroup heightGroup = dialogHeightView.findViewById(R.id.radioGroup);
                if ((selectedHeight1 == 0) && (selectedHeight2 == 0)) {
                    heightGroup.check(R.id.heightSelect0);
                    height1.setEnabled(false);
                    height2.setEnabled(false);
                } else {
                    heightGroup.check(R.id.heightSelect1);
                    height1.setEnabled(true);
                    height2.setEnabled(true);
                    height1.setText(String.valueOf(selectedHeight1));
                    height2.setText(String.valueOf(selectedHeight2));
                }
                heightGroup.setOnCheckedChangeListener((hGroup, checkedId) -> onHeightSelectChanged(dialogHeightView, hGroup, checkedId));
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListHeight))
                        .setView(dialogHeightView)
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> this.confirmHeight(height1, height2, heightGroup, dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "word":
                // The text field is filled with the current word, and the cursor is placed at its
                // end.
                View dialogTextView = getLayoutInflater().inflate(R.layout.dialog_text, (ViewGroup) getActivity().findViewById(R.id.dialogText));
                ((EditText) dialogTextView.findViewById(R.id.text)).setText(searchWord);
                ((EditText) dialogTextView.findViewById(R.id.text)).setSelection(searchWord.length());
                // getWindow() is called after show(), so the dialog's window exists when the
                // keyboard mode is set.
                Window window = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListSearchText))
                        .setView(dialogTextView)
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> this.confirmSearchWord(dialogTextView, dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show()
                        .getWindow();
                if (window != null) {
                    // Asks for the soft keyboard to show as soon as the dialog appears, so the
                    // user can type at once.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                break;
            case "attachment":
                dialogSelection = selectedAttachment;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListAttachment))
                        .setSingleChoiceItems(searchAttachmentArray, dialogSelection, this::onAttachmentSelected)
                        .setPositiveButton(getString(R.string.dialogOk), this::confirmAttachment)
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "param1":
                dialogSelection = selectedParam1;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListParam1))
                        .setSingleChoiceItems(R.array.searchProfileParams1, dialogSelection, this::onParam1Selected)
                        .setPositiveButton(getString(R.string.dialogOk), this::confirmParam1)
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "param2":
                dialogSelection = selectedParam2;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListParam2))
                        .setSingleChoiceItems(R.array.searchProfileParams2, dialogSelection, this::onParam2Selected)
                        .setPositiveButton(getString(R.string.dialogOk), this::confirmParam2)
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "param3":
                dialogSelection = selectedParam3;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListParam3))
                        .setSingleChoiceItems(R.array.searchProfileParams3, dialogSelection, this::onParam3Selected)
                        .setPositiveButton(getString(R.string.dialogOk), this::confirmParam3)
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "param4":
                dialogSelection = selectedParam4;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListParam4))
                        .setSingleChoiceItems(R.array.searchProfileParams4, dialogSelection, this::onParam4Selected)
                        .setPositiveButton(getString(R.string.dialogOk), this::confirmParam4)
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "param5":
                dialogSelection = selectedParam5;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListParam5))
                        .setSingleChoiceItems(R.array.searchProfileParams5, dialogSelection, this::onParam5Selected)
                        .setPositiveButton(getString(R.string.dialogOk), this::confirmParam5)
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.btnSearchList, R.id.btnSearchThumbnail})
    public void clickTab(View v) {
        Fragment fragment;
        FragmentTransaction fragmentTransaction;
        // These tabs open a results screen with no arguments and save nothing. Filter changes not
        // yet saved by the search button are not stored.
        switch (v.getId()) {
            case R.id.btnSearchList:
                fragmentTransaction = getParentFragmentManager().beginTransaction();
                fragment = new SearchListFragment();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.btnSearchThumbnail:
                fragmentTransaction = getParentFragmentManager().beginTransaction();
                fragment = new SearchThumbnailFragment();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            default:
                break;
        }
    }

    // ************************************* Alert Sort
    private void onOrderSelected(DialogInterface dialog, int which) {
        // Only records the tapped index. Nothing is committed until OK runs confirmOrder.
        dialogSelection = which;
    }

    private void confirmOrder(DialogInterface dialog, int which) {
        // Commits the pending index and redraws the list, so the row shows the new label.
        selectedOrder = dialogSelection;
        listAdapter.notifyDataSetChanged();
    }

    // ************************************* Alert Sex
    private void onSexSelected(DialogInterface dialog, int which) {
        // Same pending-choice pattern as the order dialog.
        dialogSelection = which;
    }

    private void confirmSex(DialogInterface dialog, int which) {
        // Commits the pending sex index and redraws its row.
        selectedSex = dialogSelection;
        listAdapter.notifyDataSetChanged();
    }

    // ************************************* Alert Attachment
    private void onAttachmentSelected(DialogInterface dialog, int which) {
        // Records the tapped attachment index as pending.
        dialogSelection = which;
    }

    private void confirmAttachment(DialogInterface dialog, int which) {
        // Commits the attachment index and refreshes the row.
        selectedAttachment = dialogSelection;
        listAdapter.notifyDataSetChanged();
    }

    // ************************************* Alert Param1
    private void onParam1Selected(DialogInterface dialog, int which) {
        // Like the other single-choice dialogs, each param dialog writes only dialogSelection
        // until OK.
        dialogSelection = which;
    }

    private void confirmParam1(DialogInterface dialog, int which) {
        // Commits param1 and redraws the list.
        selectedParam1 = dialogSelection;
        listAdapter.notifyDataSetChanged();
    }

    // ************************************* Alert Param2
    private void onParam2Selected(DialogInterface dialog, int which) {
        dialogSelection = which;
    }

    private void confirmParam2(DialogInterface dialog, int which) {
        // Commits param2 and redraws the list.
        selectedParam2 = dialogSelection;
        listAdapter.notifyDataSetChanged();
    }

    // ************************************* Alert Param3
    private void onParam3Selected(DialogInterface dialog, int which) {
        dialogSelection = which;
    }

    private void confirmParam3(DialogInterface dialog, int which) {
        // Commits param3 and redraws the list.
        selectedParam3 = dialogSelection;
        listAdapter.notifyDataSetChanged();
    }

    // ************************************* Alert Param4
    private void onParam4Selected(DialogInterface dialog, int which) {
        dialogSelection = which;
    }

    private void confirmParam4(DialogInterface dialog, int which) {
        // Commits param4 and redraws the list.
        selectedParam4 = dialogSelection;
        listAdapter.notifyDataSetChanged();
    }

    // ************************************* Alert Param5
    private void onParam5Selected(DialogInterface dialog, int which) {
        dialogSelection = which;
    }

    private void confirmParam5(DialogInterface dialog, int which) {
        // Commits param5 and redraws the list.
        selectedParam5 = dialogSelection;
        listAdapter.notifyDataSetChanged();
    }

    // ************************************* Alert Text
    private void confirmSearchWord(View dialogView, DialogInterface dialog, int which) {
        // The text is stored as typed, and an empty entry gives an empty word. It is written to
        // storage only when the search button is pressed.
        searchWord = ((EditText) dialogView.findViewById(R.id.text)).getText().toString();
        listAdapter.notifyDataSetChanged();
    }

    // ************************************* Alert Height
    private static void onHeightSelectChanged(View dialogView, RadioGroup heightGroup, int checkedId) {
        // This method is static because it touches only the dialog's own views, found again by id.
        if (checkedId == R.id.heightSelect0) {
            dialogView.findViewById(R.id.height1).setEnabled(false);
            dialogView.findViewById(R.id.height2).setEnabled(false);
        } else {
            dialogView.findViewById(R.id.height1).setEnabled(true);
            dialogView.findViewById(R.id.height2).setEnabled(true);
        }
    }

    /**
     * When the range button is checked, each bound is parsed on its own. A value rejected by
     * StringUtils.isNumeric becomes 0, which means "unset" for that side, so one-sided ranges are possible. For
     * example, an empty first bound and "170" in the second give 0 and 170, which shows as the
     * right-only text. Any other choice clears both bounds.
     */
    private void confirmHeight(EditText height1, EditText height2, RadioGroup heightGroup, DialogInterface dialog, int which) {

        String height1Value = height1.getText().toString();
        String height2Value = height2.getText().toString();

        // Reads the checked button, not the fields' enabled state, to decide whether a range was
        // chosen.
        if (heightGroup.getCheckedRadioButtonId() == R.id.heightSelect1) {
            if (StringUtils.isNumeric(height1Value)) {
                selectedHeight1 = Integer.parseInt(height1Value);
            } else {
                selectedHeight1 = 0;
            }
            if (StringUtils.isNumeric(height2Value)) {
                selectedHeight2 = Integer.parseInt(height2Value);
            } else {
                selectedHeight2 = 0;
            }

        } else {
            selectedHeight1 = 0;
            selectedHeight2 = 0;
        }
        // Redrawing turns the stored numbers into the row text picked in getView.
        listAdapter.notifyDataSetChanged();
    }

    // ************************************* Alert Area
    private void onAreaSelected(DialogInterface dialog, int which) {
        // Records the tapped area index as pending.
        dialogSelection = which;
    }

    private void confirmArea(DialogInterface dialog, int which) {
        // Commits the area index and redraws its row.
        selectedArea = dialogSelection;
        listAdapter.notifyDataSetChanged();
    }

    // ************************************* Alert Age
    private static void onAgeSelectChanged(View dialogView, RadioGroup ageGroup, int checkedId) {
        // This method mirrors onHeightSelectChanged for the age fields.
        if (checkedId == R.id.ageSelect0) {
            dialogView.findViewById(R.id.age1).setEnabled(false);
            dialogView.findViewById(R.id.age2).setEnabled(false);
        } else {
            dialogView.findViewById(R.id.age1).setEnabled(true);
            dialogView.findViewById(R.id.age2).setEnabled(true);
        }
    }

    /**
     * Parses the bounds the same way as confirmHeight. For example, with the range button checked,
     * "abc" and "30" give 0 and 30, so the row shows the right-only age text. With the other
     * button checked, both bounds become 0 whatever was typed.
     */
    private void confirmAge(EditText age1, EditText age2, RadioGroup ageGroup, DialogInterface dialog, int which) {

        String age1Value = age1.getText().toString();
        String age2Value = age2.getText().toString();

        if (ageGroup.getCheckedRadioButtonId() == R.id.ageSelect1) {
            if (StringUtils.isNumeric(age1Value)) {
                selectedAge1 = Integer.parseInt(age1Value);
            } else {
                selectedAge1 = 0;
            }
            if (StringUtils.isNumeric(age2Value)) {
                selectedAge2 = Integer.parseInt(age2Value);
            } else {
                selectedAge2 = 0;
            }
        } else {
            selectedAge1 = 0;
            selectedAge2 = 0;
        }
        listAdapter.notifyDataSetChanged();
    }

    // ************************************* List Adapter
    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // There is one row per menu key, so adding a key adds a row.
            return menuKeys.size();
        }

        @Override
        public Object getItem(int position) {
            // The item and its id are the row position itself. Click handling looks up the key
            // from the position, not from these values.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder as a tag, so the views are not looked
            // up again.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.menu_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            // Every row uses the same icon. Only the headline and the value differ by key.
            viewHolder.menuListIcon.setImageResource(R.drawable.menu_icon_search);

            switch (menuKeys.get(position)) {
                case "order":
                    viewHolder.menuListHeadline.setText(R.string.menuListSort);
                    // The stored index selects the label. For example, an order index of 1 shows
                    // searchOrderArray[1].
                    viewHolder.menuListValue.setText(searchOrderArray[selectedOrder]);
                    break;
                case "sex":
                    viewHolder.menuListHeadline.setText(R.string.menuListSex);
                    viewHolder.menuListValue.setText(searchSexArray[selectedSex]);
                    break;
                case "age":
                    viewHolder.menuListHeadline.setText(R.string.menuListAge);
                    // The row text depends on which bounds are above 0. For example, 20 and 30
                    // give the "both" text, 20 and 0 give the left-only text, 0 and 30 give the
                    // right-only text, and 0 and 0 give the "not selected" text.
                    if ((selectedAge1 > 0) && (selectedAge2 > 0)) {
                        viewHolder.menuListValue.setText(getString(R.string.textSelectAgeBoth, selectedAge1, selectedAge2));
                    } else if (selectedAge1 > 0) {
                        viewHolder.menuListValue.setText(getString(R.string.textSelectAgeLeft, selectedAge1));
                    } else if (selectedAge2 > 0) {
                        viewHolder.menuListValue.setText(getString(R.string.textSelectAgeRight, selectedAge2));
                    } else {
                        viewHolder.menuListValue.setText(R.string.textNonSelect);
                    }
                    break;
                case "area":
                    viewHolder.menuListHeadline.setText(R.string.menuListSearchArea);
                    viewHolder.menuListValue.setText(searchAreaArray[selectedArea]);
                    break;
                case "height":
                    viewHolder.menuListHeadline.setText(R.string.menuListHeight);
                    // Uses the same four cases as age, applied to the height bounds.
                    if ((selectedHeight1 > 0) && (selectedHeight2 > 0)) {
                        viewHolder.menuListValue.setText(getString(R.string.textSelectHeightBoth, selectedHeight1, selectedHeight2));
                    } else if (selectedHeight1 > 0) {
                        viewHolder.menuListValue.setText(getString(R.string.textSelectHeightLeft, selectedHeight1));
                    } else if (selectedHeight2 > 0) {
                        viewHolder.menuListValue.setText(getString(R.string.textSelectHeightRight, selectedHeight2));
                    } else {
                        viewHolder.menuListValue.setText(R.string.textNonSelect);
                    }
                    break;
                case "word":
                    viewHolder.menuListHeadline.setText(R.string.menuListSearchText);
                    // The word is shown as stored, with no placeholder text when it is empty.
                    viewHolder.menuListValue.setText(searchWord);
                    break;
                case "attachment":
                    viewHolder.menuListHeadline.setText(R.string.menuListAttachment);
                    viewHolder.menuListValue.setText(searchAttachmentArray[selectedAttachment]);
                    break;
                case "param1":
                    viewHolder.menuListHeadline.setText(R.string.menuListParam1);
                    viewHolder.menuListValue.setText(searchParam1Array[selectedParam1]);
                    break;
                case "param2":
                    viewHolder.menuListHeadline.setText(R.string.menuListParam2);
                    viewHolder.menuListValue.setText(searchParam2Array[selectedParam2]);
                    break;
                case "param3":
                    viewHolder.menuListHeadline.setText(R.string.menuListParam3);
                    viewHolder.menuListValue.setText(searchParam3Array[selectedParam3]);
                    break;
                case "param4":
                    viewHolder.menuListHeadline.setText(R.string.menuListParam4);
                    viewHolder.menuListValue.setText(searchParam4Array[selectedParam4]);
                    break;
                case "param5":
                    viewHolder.menuListHeadline.setText(R.string.menuListParam5);
                    viewHolder.menuListValue.setText(searchParam5Array[selectedParam5]);
                    break;
                default:
                    break;
            }
            return convertView;
        }

        public class ViewHolder {

            /**
             * These fields are filled by the binding class when the holder is built.
             */
            @BindView(R.id.menuListIcon) ImageView menuListIcon;
            @BindView(R.id.menuListHeadline) TextView menuListHeadline;
            @BindView(R.id.menuListValue) TextView menuListValue;

            public ViewHolder(View view) {
                // Binding takes place once per inflated row. Rows that are reused keep their
                // holder.
                ButterKnife.bind(this, view);
            }
        }
    }
}
