/*
 * Shows the crossing-search settings as a list, lets the user edit each entry through a dialog,
 * and sends the whole set to the server when the save button is tapped. onCreateView loads stored
 * values into fields, ListAdapter.getView renders each row from those fields, clickListItem opens
 * an editor whose OK handler updates a field and redraws the list, and clickBtnRegist turns the
 * fields into request parameters. The single-choice dialogs share dialogSelection as their pending
 * pick: it is seeded when a dialog opens, replaced on each tap and copied into the field only on
 * OK. The row keys in ProfileConstants.noticeProfileKeys drive rendering, loading and dialog
 * choice alike.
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

/**
 * Settings screen for the crossing search. Each row in the list is one key of
 * ProfileConstants.noticeProfileKeys. Edits are held in fields until the server accepts them, and only
 * then are they written to SharedPreferences.
 */
public class CrossingSettingFragment extends Fragment {
  /**
   * Bound from setting_fragment in onCreateView and cleared by the unbinder in onDestroyView, so
   * they must not be touched once the view is gone.
   */
  @BindView(R.id.listView) ListView listView;
  @BindView(R.id.caption)  TextView caption;
  @BindView(R.id.btnRegist) TextView btnRegist;

  /**
   * Label arrays for the rows and single-choice dialogs; each matching index field is used as a
   * position in its array, so a stored index must stay below that array's length or getView throws
   * ArrayIndexOutOfBoundsException.
   */
  @BindArray(R.array.selectOnOff)     String[] selectOnOff;
  @BindArray(R.array.crossingArea)    String[] crossingArea;
  @BindArray(R.array.searchSex)       String[] searchSex;
  @BindArray(R.array.searchParam1)    String[] searchParam1;
  @BindArray(R.array.searchParam2)    String[] searchParam2;
  @BindArray(R.array.searchParam3)    String[] searchParam3;
  @BindArray(R.array.searchParam4)    String[] searchParam4;
  @BindArray(R.array.searchParam5)    String[] searchParam5;
  @BindArray(R.array.searchAttachment)  String[] searchAttachment;

  private ListAdapter listAdapter;
  /**
   * Dialog positions into the label arrays above. For sex, param1 to param5 and attachment,
   * position 0 is sent to the server as null and any other position as one less; notice, area and
   * messageFlag are sent unchanged.
   */
  private int noticeIndex;
  private int areaIndex;
  private int sexIndex;
  /**
   * Age and height bounds as typed numbers; 0 means the bound is unset, and both getView and
   * clickBtnRegist treat only values above 0 as set.
   */
  private int minAge;
  private int maxAge;
  private int minHeight;
  private int maxHeight;
  private int searchParam1Index;
  private int searchParam2Index;
  private int searchParam3Index;
  private int param4Index;
  private int param5Index;
  private int attachmentIndex;
  /**
   * Read from preferences only when its row key exists; getView calls length() on it, so it must
   * be non-null by the time the list draws.
   */
  private String searchWord;
  private int messageFlagIndex;
  private String message;

  private Context context;
  public ApiService apiService;
  private Unbinder unbinder;
  /**
   * Pending pick of the open single-choice dialog. Starting it at the current index means pressing
   * OK without tapping keeps the current value instead of whatever the previous dialog left here.
   */
  private int dialogSelection = 0;


  // 設定項目一覧のアダプタ
  public class ListAdapter extends BaseAdapter {
    @Override public int getCount() {
      return ProfileConstants.noticeProfileKeys.length;
    }
    @Override public Object getItem(int position) {
      return position;
    }
    @Override public long getItemId(int position) {
      return position;
    }

    /**
     * Reuses the recycled row's ViewHolder from its tag, or inflates menu_list_item and stores a
     * new holder as the tag, then fills icon, headline and value for this position's key.
     */
    @Override public View getView(int position, View viewReuse, ViewGroup parent) {
      View view;
      ViewHolder holder;

      if(viewReuse != null) {
        view = viewReuse;
        holder = (ViewHolder) view.getTag();
      } else {
        view = getLayoutInflater().inflate(R.layout.menu_list_item, parent, false);
        holder = new ViewHolder(view);
        view.setTag(holder);
      }

      // Row order follows noticeProfileKeys. Any key not listed here leaves a recycled row showing
      // whatever it held before, so a new key needs its own case.
      switch(ProfileConstants.noticeProfileKeys[position]) {
        case "notice":
          holder.menuListIcon.setImageResource(R.drawable.menu_icon_pass_other);
          holder.menuListHeadline.setText(R.string.menuListCrossingNotice);
          holder.menuListValue.setText(selectOnOff[noticeIndex]);
          break;

        case "area":
          holder.menuListIcon.setImageResource(R.drawable.menu_icon_pass_other);
          holder.menuListHeadline.setText(R.string.menuListRound);
          holder.menuListValue.setText(crossingArea[areaIndex]);
          break;

        case "sex":
          holder.menuListIcon.setImageResource(R.drawable.menu_icon_search);
          holder.menuListHeadline.setText(R.string.menuListSex);
          holder.menuListValue.setText(searchSex[sexIndex]);
          break;

        case "age":
          holder.menuListIcon.setImageResource(R.drawable.menu_icon_search);
          holder.menuListHeadline.setText(R.string.menuListAge);
          // Format depends on which bounds are above 0: for example minAge 20 and maxAge 0 uses
          // textSelectAgeLeft with 20, 20 and 30 uses textSelectAgeBoth, and 0 and 0 shows
          // textNonSelect.
          if(minAge > 0 && maxAge > 0) {
            holder.menuListValue.setText(getString(R.string.textSelectAgeBoth, minAge, maxAge));
          } else if(minAge > 0) {
            holder.menuListValue.setText(getString(R.string.textSelectAgeLeft, minAge));
          } else if(maxAge > 0) {
            holder.menuListValue.setText(getString(R.string.textSelectAgeRight, maxAge));
          } else {
            holder.menuListValue.setText(R.string.textNonSelect);
          }
          break;

        case "height":
          holder.menuListIcon.setImageResource(R.drawable.menu_icon_search);
          holder.menuListHeadline.setText(R.string.menuListHeight);
          // Same choice of format as the age row, applied to the height bounds.
          if(minHeight > 0 && maxHeight > 0) {
            holder.menuListValue.setText(getString(R.string.textSelectHeightBoth, minHeight, maxHeight));
          } else if(minHeight > 0) {
            holder.menuListValue.setText(getString(R.string.textSelectHeightLeft, minHeight));
          } else if(maxHeight > 0) {
            holder.menuListValue.setText(getString(R.string.textSelectHeightRight, maxHeight));
          } else {
            holder.menuListValue.setText(R.string.textNonSelect);
          }
          break;

        case "param1":
          holder.menuListIcon.setImageResource(R.drawable.menu_icon_search);
          holder.menuListHeadline.setText(R.string.menuListParam1);
          holder.menuListValue.setText(searchParam1[searchParam1Index]);
          break;

        case "param2":
          holder.menuListIcon.setImageResource(R.drawable.menu_icon_search);
          holder.menuListHeadline.setText(R.string.menuListParam2);
          holder.menuListValue.setText(searchParam2[searchParam2Index]);
          break;

        case "param3":
          holder.menuListIcon.setImageResource(R.drawable.menu_icon_search);
          holder.menuListHeadline.setText(R.string.menuListParam3);
          holder.menuListValue.setText(searchParam3[searchParam3Index]);
          break;

        case "param4":
          holder.menuListIcon.setImageResource(R.drawable.menu_icon_search);
          holder.menuListHeadline.setText(R.string.menuListParam4);
          holder.menuListValue.setText(searchParam4[param4Index]);
          break;

        case "param5":
          holder.menuListIcon.setImageResource(R.drawable.menu_icon_search);
          holder.menuListHeadline.setText(R.string.menuListParam5);
          holder.menuListValue.setText(searchParam5[param5Index]);
          break;

        case "attachment":
          holder.menuListIcon.setImageResource(R.drawable.menu_icon_search);
          holder.menuListHeadline.setText(R.string.menuListAttachment);
          holder.menuListValue.setText(searchAttachment[attachmentIndex]);
          break;

        case "word":
          holder.menuListIcon.setImageResource(R.drawable.menu_icon_search);
          holder.menuListHeadline.setText(R.string.menuListSearchText);
          // A word longer than 15 characters is shown as its first 15 through textCut, so a
          // 20-character word shows characters 0 to 14; an empty word clears the value text.
          if(searchWord.length() > 15) {
            holder.menuListValue.setText(getString(R.string.textCut, searchWord.substring(0, 15)));
          } else if(searchWord.length() > 0) {
            holder.menuListValue.setText(searchWord);
          } else {
            holder.menuListValue.setText("");
          }
          break;

        case "messageFlag":
          holder.menuListIcon.setImageResource(R.drawable.menu_icon_search);
          holder.menuListHeadline.setText(R.string.menuListCrossingMessageFlag);
          holder.menuListValue.setText(selectOnOff[messageFlagIndex]);
          break;

        case "message":
          holder.menuListIcon.setImageResource(R.drawable.menu_icon_search);
          holder.menuListHeadline.setText(R.string.menuListCrossingMessage);
          // Same 15-character cut as the search word row.
          if(message.length() > 15) {
            holder.menuListValue.setText(getString(R.string.textCut, message.substring(0, 15)));
          } else if(message.length() > 0) {
            holder.menuListValue.setText(message);
          } else {
            holder.menuListValue.setText("");
          }
          break;
      }

      return view;
    }

    /**
     * Holds the three row views so a recycled row is filled without searching its layout again;
     * created once per inflated row and kept in the row's tag.
     */
    public class ViewHolder {
      @BindView(R.id.menuListIcon) ImageView menuListIcon;
      @BindView(R.id.menuListHeadline)  TextView menuListHeadline;
      @BindView(R.id.menuListValue) TextView menuListValue;

      public ViewHolder(View view) {
        ButterKnife.bind(this, view);
      }
    }
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view;
    view = inflater.inflate(R.layout.setting_fragment, container, false);
    // Fills the @BindView fields and @BindArray label arrays from this view; the returned unbinder
    // is kept for onDestroyView.
    unbinder = ButterKnife.bind(this, view);

    // With no activity there is no ApiService or context, so the view is returned without loading
    // settings or attaching an adapter, and listAdapter stays null.
    if(getActivity() == null) {
      return view;
    }
    apiService = ((AppController) getActivity().getApplication()).getApiService();
    // The application context is kept for every preference read and write, including those made
    // later from the network callback.
    context = getActivity().getApplicationContext();

    ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerCrossingSetting));
    ((SettingActivity) getActivity()).setBackButtonVisible(true);

    // The layout's caption and button are shown here with this screen's own texts.
    caption.setText(getString(R.string.caption4));
    caption.setVisibility(View.VISIBLE);
    btnRegist.setText(getString(R.string.buttonSaveSetting));
    btnRegist.setVisibility(View.VISIBLE);

    // SharedPreferenceから現在までの設定値を抽出
    for (int i = 0; i < ProfileConstants.noticeProfileKeys.length; i++) {
      // Loading is driven by noticeProfileKeys, so only settings that have a row get read. If a key were
      // missing, its field would stay at 0 or null.
      switch (ProfileConstants.noticeProfileKeys[i]) {

        case "area":
          areaIndex = AppUtils.getSharedInt(context, "PREFS", "CROSSING_AREA");
          break;

        case "notice":
          noticeIndex = AppUtils.getSharedInt(context, "PREFS", "CROSSING_NOTICE");
          break;

        case "sex":
          sexIndex = AppUtils.getSharedInt(context, "PREFS", "CROSSING_SEX");
          break;

        case "age":
          // Age and height each load two keys, the lower bound first and the upper bound second,
          // matching the keys saveSettings writes.
          minAge = AppUtils.getSharedInt(context, "PREFS", "CROSSING_AGE1_INT");
          maxAge = AppUtils.getSharedInt(context, "PREFS", "CROSSING_AGE2_INT");
          break;

        case "height":
          minHeight = AppUtils.getSharedInt(context, "PREFS", "CROSSING_HEIGHT1_INT");
          maxHeight = AppUtils.getSharedInt(context, "PREFS", "CROSSING_HEIGHT2_INT");
          break;

        case "param1":
          searchParam1Index = AppUtils.getSharedInt(context, "PREFS", "CROSSING_PARAM1");
          break;

        case "param2":
          searchParam2Index = AppUtils.getSharedInt(context, "PREFS", "CROSSING_PARAM2");
          break;

        case "param3":
          searchParam3Index = AppUtils.getSharedInt(context, "PREFS", "CROSSING_PARAM3");
          break;

        case "param4":
          param4Index = AppUtils.getSharedInt(context, "PREFS", "CROSSING_PARAM4");
          break;

        case "param5":
          param5Index = AppUtils.getSharedInt(context, "PREFS", "CROSSING_PARAM5");
          break;

        case "attachment":
          attachmentIndex = AppUtils.getSharedInt(context, "PREFS", "CROSSING_ATTACHMENT");
          break;

        case "word":
          // The two text settings are read as strings; every other setting is read as an int.
          searchWord = AppUtils.getSharedString(context, "PREFS", "CROSSING_WORD");
          break;

        case "messageFlag":
          messageFlagIndex = AppUtils.getSharedInt(context, "PREFS", "CROSSING_MESSAGE_FLAG");
          break;

        case "message":
          message = AppUtils.getSharedString(context, "PREFS", "CROSSING_MESSAGE");
          break;
      }
    }

    // リストセット
    listAdapter = new ListAdapter();
    // Attached after the loop so the first getView call already sees the stored values rather than
    // field defaults.
    listView.setAdapter(listAdapter);

    return view;
  }



  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the bound views and label arrays; the fragment can outlive its view, so nothing
    // bound may be used after this until onCreateView binds again.
    unbinder.unbind();
  }




  // 設定更新処理
  @OnClick(R.id.btnRegist)
  public void clickBtnRegist() {
    // The progress dialog is dismissed in this class only on the SUCCESS path and the
    // FAILED-with-message path; every other outcome goes to SettingActivity.showErrorDialog.
    AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

    String sexNumber = null;
    // Position 0 becomes null and any other position i becomes i-1, so the server gets a code
    // counted from the second label; for example sexIndex 2 is sent as "1". param1 to param5 and
    // attachment follow the same rule below.
    if(sexIndex > 0) {
      sexNumber = String.valueOf(sexIndex-1);
    }
    String param1 = null;
    if(searchParam1Index > 0) {
      param1 = String.valueOf(searchParam1Index-1);
    }
    String param2 = null;
    if(searchParam2Index > 0) {
      param2 = String.valueOf(searchParam2Index-1);
    }
    String param3 = null;
    if(searchParam3Index > 0) {
      param3 = String.valueOf(searchParam3Index-1);
    }
    String param4 = null;
    if(param4Index > 0) {
      param4 = String.valueOf(param4Index-1);
    }
    String param5 = null;
    if(param5Index > 0) {
      param5 = String.valueOf(param5Index-1);
    }
    String attachment = null;
    if(attachmentIndex > 0) {
      attachment = String.valueOf(attachmentIndex-1);
    }
    String age1 = null;
    // Ages and heights are sent as their own values, not shifted; an unset bound of 0 becomes
    // null, so a one-sided range sends only one value.
    if(minAge > 0) {
      age1 = String.valueOf(minAge);
    }
    String age2 = null;
    if(maxAge > 0) {
      age2 = String.valueOf(maxAge);
    }
    String height1 = null;
    if(minHeight > 0) {
      height1 = String.valueOf(minHeight);
    }
    String height2 = null;
    if(maxHeight > 0) {
      height2 = String.valueOf(maxHeight);
    }

    // Arguments are positional and must stay in registSettings' parameter order; the first is the
    // ONETIME_KEY string from preferences, and notice, area and messageFlag go as raw indexes
    // while the text settings go as typed.
    Call<String> call = apiService.registSettings(
        // ONETIME_KEY
        AppUtils.getSharedString(context, "PREFS", "ONETIME_KEY"),

        // 設定値
        noticeIndex,
        areaIndex,
        sexNumber,
        age1,
        age2,
        height1,
        height2,
        param1,
        param2,
        param3,
        param4,
        param5,
        attachment,
        searchWord,
        messageFlagIndex,
        message
    );

    // The request runs asynchronously and the callback arrives later, by which time the fragment
    // may be detached, which is why both handlers check getActivity before using it.
    call.enqueue(new Callback<String>() {
      @Override
      public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        // setting activity の存在確認
        if(getActivity() == null) {
          return;
        }

        if (response.isSuccessful()) {
          // The first element of the parsed list is read as the status; for FAILED the second
          // element is the message shown to the user.
          ArrayList<String> result = AppUtils.parseResponse(response.body());
          if(result.size() != 0) {
            // 成功
            if(result.get(0).equals("SUCCESS")) {
              // Preferences are written only here, so a rejected or failed request leaves stored
              // values unchanged while the fields keep the unsaved edits on screen.
              saveSettings();
              AppUtils.dismissProgressDialog();
              AppUtils.showResourceAlertDialog(getActivity(), 0, R.string.dialogMessage28, R.string.dialogOk);
              return;
            }

            // サーバー側にてエラー
            else if(result.get(0).equals("FAILED") && result.size() > 1) {
              AppUtils.dismissProgressDialog();
              AppUtils.showAlertDialog(getActivity(), R.string.dialogError, result.get(1), R.string.dialogOk);
              return;
            }
          }
        }

        ((SettingActivity) getActivity()).showErrorDialog();
      }

      @Override
      public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        // Network or conversion failures are only logged and then reported through the activity's
        // error dialog; no settings are saved.
        AppLog.debug("onFailure", " Throwable " + t);

        // activityが消されている場合
        if(getActivity() == null) {
          return;
        }
        ((SettingActivity) getActivity()).showErrorDialog();
      }
    });
  }

  // 項目をタップ
  @OnItemClick(R.id.listView)
  public void clickListItem(View view, int position) {
    // Opens the editor for the tapped row's key. Every dialog is non-cancelable, so it closes only
    // through OK or Cancel, and Cancel has no listener and leaves the field as it was.
    AlertDialog.Builder builder;
    Window window;

    switch(ProfileConstants.noticeProfileKeys[position]) {
      case "notice":
        // Seeded from the field so the radio list and an OK without tapping both reflect the
        // current value.
        dialogSelection = noticeIndex;
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(getString(R.string.menuListCrossingNotice))
            .setSingleChoiceItems(selectOnOff, noticeIndex, (dialog, which) -> onNoticeChoice(dialog, which))
            .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onNoticeConfirm(dialog, which))
            .setNegativeButton(getString(R.string.dialogCancel), null)
            .show();

        break;

      case "area":
        dialogSelection = areaIndex;
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(getString(R.string.menuListRound))
            .setSingleChoiceItems(crossingArea, areaIndex, (dialog, which) -> onAreaChoice(dialog, which))
            .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onAreaConfirm(dialog, which))
            .setNegativeButton(getString(R.string.dialogCancel), null)
            .show();

        break;

      case "sex":
        dialogSelection = sexIndex;
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(getString(R.string.menuListSex))
            .setSingleChoiceItems(searchSex, sexIndex, (dialog, which) -> onSexChoice(dialog, which))
            .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onSexConfirm(dialog, which))
            .setNegativeButton(getString(R.string.dialogCancel), null)
            .show();

        break;

      case "age":
        View v2 = getLayoutInflater().inflate(R.layout.dialog_age, view.findViewById(R.id.dialogAge));
        EditText age1 = v2.findViewById(R.id.age1);
        EditText age2 = v2.findViewById(R.id.age2);
        RadioGroup ageRadio = v2.findViewById(R.id.radioGroup);
        // The radio button ageSelect0 means no age limit and disables both inputs; otherwise
        // ageSelect1 is checked and both bounds are prefilled, so a range of 20 and 0 shows 0 in
        // the upper input.
        if(minAge == 0 && maxAge == 0) {
          ageRadio.check(R.id.ageSelect0);
          age1.setEnabled(false);
          age2.setEnabled(false);
        } else {
          ageRadio.check(R.id.ageSelect1);
          age1.setEnabled(true);
          age2.setEnabled(true);
          age1.setText(String.valueOf(minAge));
          age2.setText(String.valueOf(maxAge));
        }
        // Keeps the inputs' enabled state in step with the radio choice while the dialog is open.
        ageRadio.setOnCheckedChangeListener((radioGroup, i) -> onAgeSelectionChanged(v2, radioGroup, i));

        builder = new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(getString(R.string.menuListAge))
            .setView(v2);
        // The inputs and radio group are handed to the handler so it reads what is on screen at
        // the moment OK is pressed.
        builder.setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onAgeConfirm(age1, age2, ageRadio, dialog, which));
        builder.setNegativeButton(getString(R.string.dialogCancel), null)
            .show();
        break;

      case "height":
        View v3 = getLayoutInflater().inflate(R.layout.dialog_height, view.findViewById(R.id.dialogHeight));
        EditText height1 = v3.findViewById(R.id.height1);
        EditText height2 = v3.findViewById(R.id.height2);
        RadioGroup heightRadio = v3.findViewById(R.id.radioGroup);
        // Same on and off scheme as the age dialog, with heightSelect0 and heightSelect1.
        if(minHeight == 0 && maxHeight == 0) {
          heightRadio.check(R.id.heightSelect0);
          height1.setEnabled(false);
          height2.setEnabled(false);
        } else {
          heightRadio.check(R.id.heightSelect1);
          height1.setEnabled(true);
          height2.setEnabled(true);
          height1.setText(String.valueOf(minHeight));
          height2.setText(String.valueOf(maxHeight));
        }
        heightRadio.setOnCheckedChangeListener((radioGroup, i) -> onHeightSelectionChanged(v3, radioGroup, i));

        builder = new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(getString(R.string.menuListHeight))
            .setView(v3);
        // As with age, the handler receives the height inputs and radio group directly.
        builder.setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onHeightConfirm(height1, height2, heightRadio, dialog, which));
        builder.setNegativeButton(getString(R.string.dialogCancel), null)
            .show();
        break;

      case "param1":
        dialogSelection = searchParam1Index;
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(getString(R.string.menuListParam1))
            .setSingleChoiceItems(searchParam1, searchParam1Index, (dialog, which) -> onParam1Choice(dialog, which))
            .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onParam1Confirm(dialog, which))
            .setNegativeButton(getString(R.string.dialogCancel), null)
            .show();
        break;

      case "param2":
        dialogSelection = searchParam2Index;
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(getString(R.string.menuListParam2))
            .setSingleChoiceItems(searchParam2, searchParam2Index, (dialog, which) -> onParam2Choice(dialog, which))
            .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onParam2Confirm(dialog, which))
            .setNegativeButton(getString(R.string.dialogCancel), null)
            .show();
        break;

      case "param3":
        dialogSelection = searchParam3Index;
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(getString(R.string.menuListParam3))
            .setSingleChoiceItems(searchParam3, searchParam3Index, (dialog, which) -> onParam3Choice(dialog, which))
            .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onParam3Confirm(dialog, which))
            .setNegativeButton(getString(R.string.dialogCancel), null)
            .show();
        break;

      case "param4":
        dialogSelection = param4Index;
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(getString(R.string.menuListParam4))
            .setSingleChoiceItems(searchParam4, param4Index, (dialog, which) -> onParam4Choice(dialog, which))
            .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onParam4Confirm(dialog, which))
            .setNegativeButton(getString(R.string.dialogCancel), null)
            .show();
        break;

      case "param5":
        dialogSelection = param5Index;
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(getString(R.string.menuListParam5))
            .setSingleChoiceItems(searchParam5, param5Index, (dialog, which) -> onParam5Choice(dialog, which))
            .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onParam5Confirm(dialog, which))
            .setNegativeButton(getString(R.string.dialogCancel), null)
            .show();
        break;

      case "attachment":
        // Uses the attachment label array but the menuListImage title, unlike the row's
        // menuListAttachment headline.
        dialogSelection = attachmentIndex;
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(getString(R.string.menuListImage))
            .setSingleChoiceItems(searchAttachment, attachmentIndex, (dialog, which) -> onAttachmentChoice(dialog, which))
            .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onAttachmentConfirm(dialog, which))
            .setNegativeButton(getString(R.string.dialogCancel), null)
            .show();
        break;

      case "word":
        // Prefilled with the current search word; the keyboard is asked to be visible once the
        // dialog shows.
        View v5 = getLayoutInflater().inflate(R.layout.dialog_text, view.findViewById(R.id.dialogText));
        EditText text1 = v5.findViewById(R.id.text);
        text1.setText(searchWord);

        builder = new AlertDialog.Builder(getActivity()).setCancelable(false)
            .setTitle(getString(R.string.menuListSearchText))
            .setView(v5);
        builder.setPositiveButton(getString(R.string.dialogOk), (dialogInterface, i) -> onSearchWordConfirm(v5, dialogInterface, i));
        window = builder.setNegativeButton(getString(R.string.dialogCancel), null)
            .show()
            .getWindow();
        // getWindow may return null, so the soft input mode is set only when a window exists.
        if (window != null) {
          window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        break;

      case "messageFlag":
        dialogSelection = messageFlagIndex;
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setTitle(getString(R.string.menuListCrossingMessageFlag))
            .setSingleChoiceItems(selectOnOff, messageFlagIndex, (dialog, which) -> onMessageFlagChoice(dialog, which))
            .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onMessageFlagConfirm(dialog, which))
            .setNegativeButton(getString(R.string.dialogCancel), null)
            .show();

        break;

      case "message":
        // Reuses the dialog_text layout of the search word editor, prefilled with the current
        // message.
        View v6 = getLayoutInflater().inflate(R.layout.dialog_text, view.findViewById(R.id.dialogText));
        EditText text2 = v6.findViewById(R.id.text);
        text2.setText(message);

        builder = new AlertDialog.Builder(getActivity()).setCancelable(false)
            .setTitle(getString(R.string.menuListCrossingMessage))
            .setView(v6);
        builder.setPositiveButton(getString(R.string.dialogOk), (dialogInterface, i) -> onMessageConfirm(v6, dialogInterface, i));
        window = builder.setNegativeButton(getString(R.string.dialogCancel), null)
            .show()
            .getWindow();
        if (window != null) {
          window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        break;

    }
  }


  // ここより各ダイアログ処理
  private void onNoticeChoice(DialogInterface dialog, int which) {
    // Records each tap without applying it; the field changes only in the matching confirm
    // handler.
    dialogSelection = which;
  }
  private void onNoticeConfirm(DialogInterface dialog, int id) {
    // Copies the pending pick into the field and redraws so the row shows the new label.
    noticeIndex = dialogSelection;
    listAdapter.notifyDataSetChanged();
  }

  private void onAreaChoice(DialogInterface dialog, int which) {
    dialogSelection = which;
  }
  private void onAreaConfirm(DialogInterface dialog, int id) {
    areaIndex = dialogSelection;
    listAdapter.notifyDataSetChanged();
  }

  private void onSexChoice(DialogInterface dialog, int which) {
    dialogSelection = which;
  }
  private void onSexConfirm(DialogInterface dialog, int id) {
    sexIndex = dialogSelection;
    listAdapter.notifyDataSetChanged();
  }

  /**
   * Static because it works only on the dialog view passed in; any checked id other than
   * ageSelect0 enables both inputs.
   */
  private static void onAgeSelectionChanged(View view, RadioGroup group, int id) {
    if (id == R.id.ageSelect0) {
      view.findViewById(R.id.age1).setEnabled(false);
      view.findViewById(R.id.age2).setEnabled(false);
    } else {
      view.findViewById(R.id.age1).setEnabled(true);
      view.findViewById(R.id.age2).setEnabled(true);
    }
  }
  /**
   * With ageSelect1 checked, each input becomes its integer when StringUtils.isNumeric accepts it
   * and 0 otherwise; for example "25" and "" give minAge 25 and maxAge 0. With any other radio
   * state both bounds are cleared to 0.
   */
  private void onAgeConfirm(EditText age1, EditText age2, RadioGroup radioGroup, DialogInterface dialog, int id) {
    String int1 = age1.getText().toString();
    String int2 = age2.getText().toString();
    int radioPosition = radioGroup.getCheckedRadioButtonId();

    if(radioPosition == R.id.ageSelect1) {
      if(StringUtils.isNumeric(int1)) {
        minAge = Integer.parseInt(int1);
      } else {
        minAge = 0;
      }
      if(StringUtils.isNumeric(int2)) {
        maxAge = Integer.parseInt(int2);
      } else {
        maxAge = 0;
      }
    } else {
      minAge = 0;
      maxAge = 0;
    }
    listAdapter.notifyDataSetChanged();
  }

  /**
   * Same as onAgeSelectionChanged for the height inputs and heightSelect0.
   */
  private static void onHeightSelectionChanged(View view, RadioGroup group, int id) {
    if (id == R.id.heightSelect0) {
      view.findViewById(R.id.height1).setEnabled(false);
      view.findViewById(R.id.height2).setEnabled(false);
    } else {
      view.findViewById(R.id.height1).setEnabled(true);
      view.findViewById(R.id.height2).setEnabled(true);
    }
  }
  /**
   * Same rules as onAgeConfirm, applied with heightSelect1 to minHeight and maxHeight.
   */
  private void onHeightConfirm(EditText height1, EditText height2, RadioGroup radioGroup, DialogInterface dialog, int id) {
    String int1 = height1.getText().toString();
    String int2 = height2.getText().toString();
    int radioPosition = radioGroup.getCheckedRadioButtonId();

    if(radioPosition == R.id.heightSelect1) {
      if(StringUtils.isNumeric(int1)) {
        minHeight = Integer.parseInt(int1);
      } else {
        minHeight = 0;
      }
      if(StringUtils.isNumeric(int2)) {
        maxHeight = Integer.parseInt(int2);
      } else {
        maxHeight = 0;
      }
    } else {
      minHeight = 0;
      maxHeight = 0;
    }
    listAdapter.notifyDataSetChanged();
  }

  /**
   * The param1 to param5 pairs follow the notice pattern: a tap stores the position in
   * dialogSelection, and OK copies it into that param's index field and redraws.
   */
  private void onParam1Choice(DialogInterface dialog, int which) {
    dialogSelection = which;
  }
  private void onParam1Confirm(DialogInterface dialog, int id) {
    searchParam1Index = dialogSelection;
    listAdapter.notifyDataSetChanged();
  }
  private void onParam2Choice(DialogInterface dialog, int which) {
    dialogSelection = which;
  }
  private void onParam2Confirm(DialogInterface dialog, int id) {
    searchParam2Index = dialogSelection;
    listAdapter.notifyDataSetChanged();
  }
  private void onParam3Choice(DialogInterface dialog, int which) {
    dialogSelection = which;
  }
  private void onParam3Confirm(DialogInterface dialog, int id) {
    searchParam3Index = dialogSelection;
    listAdapter.notifyDataSetChanged();
  }
  private void onParam4Choice(DialogInterface dialog, int which) {
    dialogSelection = which;
  }
  private void onParam4Confirm(DialogInterface dialog, int id) {
    param4Index = dialogSelection;
    listAdapter.notifyDataSetChanged();
  }
  private void onParam5Choice(DialogInterface dialog, int which) {
    dialogSelection = which;
  }
  private void onParam5Confirm(DialogInterface dialog, int id) {
    param5Index = dialogSelection;
    listAdapter.notifyDataSetChanged();
  }

  private void onAttachmentChoice(DialogInterface dialog, int which) {
    dialogSelection = which;
  }
  /**
   * Applies the attachment pick; 0 is later sent as null, like the param indexes.
   */
  private void onAttachmentConfirm(DialogInterface dialog, int id) {
    attachmentIndex = dialogSelection;
    listAdapter.notifyDataSetChanged();
  }

  /**
   * Takes the text as typed with no trimming or length limit; an empty string is kept and later
   * sent as is, while the row shows nothing for it.
   */
  private void onSearchWordConfirm(View view, DialogInterface dialog, int id) {
    EditText editText = view.findViewById(R.id.text);
    searchWord = editText.getText().toString();
    listAdapter.notifyDataSetChanged();
  }

  private void onMessageFlagChoice(DialogInterface dialog, int which) {
    dialogSelection = which;
  }
  /**
   * Applies the on/off pick, which is sent to the server as the raw index.
   */
  private void onMessageFlagConfirm(DialogInterface dialog, int id) {
    messageFlagIndex = dialogSelection;
    listAdapter.notifyDataSetChanged();
  }
  /**
   * Same as onSearchWordConfirm, storing the dialog text as the message.
   */
  private void onMessageConfirm(View view, DialogInterface dialog, int id) {
    EditText editText = view.findViewById(R.id.text);
    message = editText.getText().toString();
    listAdapter.notifyDataSetChanged();
  }


  // SharedPreferenceに保存
  private void saveSettings() {
    // Writes every field under the same keys onCreateView reads, so the next visit to this screen
    // starts from what the server accepted; unlike loading, all keys are written whether or not
    // they have a row.
    AppUtils.putSharedInt(context, "PREFS", "CROSSING_NOTICE", noticeIndex);
    AppUtils.putSharedInt(context, "PREFS", "CROSSING_AREA", areaIndex);
    AppUtils.putSharedInt(context, "PREFS", "CROSSING_SEX", sexIndex);
    AppUtils.putSharedInt(context, "PREFS", "CROSSING_AGE1_INT", minAge);
    AppUtils.putSharedInt(context, "PREFS", "CROSSING_AGE2_INT", maxAge);
    AppUtils.putSharedInt(context, "PREFS", "CROSSING_HEIGHT1_INT", minHeight);
    AppUtils.putSharedInt(context, "PREFS", "CROSSING_HEIGHT2_INT", maxHeight);
    AppUtils.putSharedInt(context, "PREFS", "CROSSING_PARAM1", searchParam1Index);
    AppUtils.putSharedInt(context, "PREFS", "CROSSING_PARAM2", searchParam2Index);
    AppUtils.putSharedInt(context, "PREFS", "CROSSING_PARAM3", searchParam3Index);
    AppUtils.putSharedInt(context, "PREFS", "CROSSING_PARAM4", param4Index);
    AppUtils.putSharedInt(context, "PREFS", "CROSSING_PARAM5", param5Index);
    AppUtils.putSharedInt(context, "PREFS", "CROSSING_ATTACHMENT", attachmentIndex);
    AppUtils.putSharedString(context, "PREFS", "CROSSING_WORD", searchWord);
    AppUtils.putSharedInt(context, "PREFS", "CROSSING_MESSAGE_FLAG", messageFlagIndex);
    AppUtils.putSharedString(context, "PREFS", "CROSSING_MESSAGE", message);
  }
}
