/*
 * Shows the basic profile (nickname, address, sex, birth date) as a four-row list, lets the user
 * edit it, and sends it to the register API. The address comes from one of two paths. One is
 * device location: a permission request, then the last known fix or live updates, then
 * ProfileAddressActivity, whose result returns through onActivityResult. The other is a prefecture
 * dialog followed by a city dialog filled from the cities API. Each edit writes fields that
 * ListAdapter reads directly, then calls notifyDataSetChanged to redraw. onCreateView must run
 * first, because it loads saved values from shared preferences and sets apiService and appContext
 * for every later handler.
 */
package work.anzy.anan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

import retrofit2.Response;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class BasicProfileFragment extends Fragment {
  /**
   * Serves four fixed rows and holds no data of its own. Each getView call reads the fragment's
   * current fields, so notifyDataSetChanged is enough to show new values.
   */
  public class ListAdapter extends BaseAdapter {
    public class ViewHolder {
      //ListItem
      @BindView(R.id.menuListItem) LinearLayout menuListItem;
      //アイコン
      @BindView(R.id.menuListIcon) ImageView menuListIcon;
      //タイトル
      @BindView(R.id.menuListHeadline) TextView menuListHeadline;
      //値
      @BindView(R.id.menuListValue) TextView menuListValue;
      //アロー
      @BindView(R.id.menuListArrow) TextView menuListArrow;

      public ViewHolder(View view) {
        ButterKnife.bind(this, view);
      }
    }

    @Override
    public int getCount() {
      //ニックネーム、お住まい、性別、生年月日
      return 4;
    }

    /**
     * The item and the id are both just the position, since rows map to fields by position and not
     * to data objects.
     */
    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      // A recycled row keeps its ViewHolder in the tag, so inflating and binding happen only for
      // new rows.
      if (convertView != null) {
        viewHolder = (ViewHolder) convertView.getTag();
      } else {
        LayoutInflater inflater = getLayoutInflater();
        convertView = inflater.inflate(R.layout.menu_list_item, parent, false);
        viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);
      }
      //アイコン設定
      viewHolder.menuListIcon.setImageResource(R.drawable.menu_icon_my_profile);
      //タイトル、値、背景設定
      switch (position) {
        // Every case sets the arrow visibility and the background explicitly, because a recycled
        // row may still carry settings from another position. Row 2 (sex) hides its arrow and gets
        // the Blue1 background, which matches clickListItem having no case for it.
        case 0: {
          viewHolder.menuListHeadline.setText(R.string.menuListNickName);
          // Nicknames longer than 15 characters are shown through the textCut format with only
          // their first 15 characters. For example, a 20-character name passes characters 0 to 14.
          // nickname is non-null here only because onCreateView loads it before the adapter is
          // set.
          if (nickname.length() > 15) {
            viewHolder.menuListValue.setText(getString(R.string.textCut, nickname.substring(0, 15)));
          } else {
            viewHolder.menuListValue.setText(nickname);
          }
          viewHolder.menuListArrow.setVisibility(View.VISIBLE);
          viewHolder.menuListItem.setBackgroundResource(0);
        } break;
        case 1: {
          viewHolder.menuListHeadline.setText(R.string.menuListAddress);
          viewHolder.menuListValue.setText(address);
          viewHolder.menuListArrow.setVisibility(View.VISIBLE);
          viewHolder.menuListItem.setBackgroundResource(0);
        } break;
        case 2: {
          viewHolder.menuListHeadline.setText(R.string.menuListSex);
          viewHolder.menuListValue.setText(sexLabel);
          viewHolder.menuListArrow.setVisibility(View.INVISIBLE);
          viewHolder.menuListItem.setBackgroundResource(R.color.Blue1);
        } break;
        case 3: {
          viewHolder.menuListHeadline.setText(R.string.menuListBirthDate);
          viewHolder.menuListValue.setText(birthDateText);
          viewHolder.menuListArrow.setVisibility(View.VISIBLE);
          viewHolder.menuListItem.setBackgroundResource(0);
        } break;
      }
      return convertView;
    }
  }
  public static final String TAG = "BasicProfileFragment";
  private Unbinder unbinder;
  @BindView(R.id.listView) ListView listView;
  //都道府県
  @BindArray(R.array.prefectures) String[] prefectures;
  private ApiService apiService;
  private Context appContext;
  private ListAdapter listAdapter;
  private String nickname;
  private String sexLabel;
  private int birthYear;
  private int birthMonth;
  private int birthDay;
  private String birthDateText;
  private String countryCode;
  /**
   * Filled from the latest cities response and indexed by cityIndex when the city dialog is
   * confirmed.
   */
  private String[] cityNames;
  private String address;
  /**
   * Set to "0.0" on the prefecture path, or from ProfileAddressActivity extras or preferences
   * otherwise. The values are sent to the register API as they are.
   */
  private String latitude;
  private String longitude;
  /**
   * The checked item of the prefecture dialog. It starts at 12, keeps the last tapped index across
   * openings, and also drives the cities API argument and the address text.
   */
  private int prefectureIndex;
  private int cityIndex;
  //位置情報クライアント
  private FusedLocationProviderClient locationClient = null;
  /**
   * Final and created in the constructor, so the same instance is passed to requestLocationUpdates
   * and later removed in onStop.
   */
  private final LocationCallback locationCallback;
  //権限リクエストのランチャー
  private final ActivityResultLauncher<String[]> permissionLauncher;

  public BasicProfileFragment() {
    // address and birthDateText start as empty strings, so their rows show blank text until values
    // are loaded or chosen.
    address = "";
    prefectureIndex = 12;
    cityIndex = 0;
    birthDateText = "";

    // Falls back to the prefecture dialog when location becomes unavailable or a result has no
    // location. Otherwise it saves the fix to the LATITUDE/LONGITUDE preferences and opens
    // ProfileAddressActivity with request code 2. Updates are removed in every branch, so a single
    // outcome ends the live stream.
    locationCallback = new LocationCallback() {
      @Override
      public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
        super.onLocationAvailability(locationAvailability);
        if (! locationAvailability.isLocationAvailable()) {
          AppLog.log("!isLocationAvailable");
          //都道府県選択ダイアログ
          showPrefectureDialog();
          //位置情報の更新を停止
          locationClient.removeLocationUpdates(this);
        }
      }

      @Override
      public void onLocationResult(@NonNull LocationResult locationResult) {
        super.onLocationResult(locationResult);
        Location location = locationResult.getLastLocation();
        if (location == null) {
          //都道府県選択ダイアログ
          showPrefectureDialog();
          //位置情報の更新を停止
          locationClient.removeLocationUpdates(this);
        } else {
          //緯度経度取得
          String latitude = String.valueOf(location.getLatitude());
          String longitude = String.valueOf(location.getLongitude());
          AppLog.debug("location", latitude + " : " + longitude);
          //設定ファイルに保存
          AppUtils.putSharedString(appContext, "PREFS", "LATITUDE", latitude);
          AppUtils.putSharedString(appContext, "PREFS", "LONGITUDE", longitude);
          //位置情報の更新を停止
          locationClient.removeLocationUpdates(this);

          //プロフィール住所画面遷移
          Intent intent = new Intent(getActivity(), ProfileAddressActivity.class);
          startActivityForResult(intent, 2);
        }
      }
    };

    // Registration happens in the constructor because AndroidX requires it before the fragment
    // reaches CREATED. launch is called later from clickListItem.
    permissionLauncher = registerForActivityResult(
      new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult
    );
  }

  private void saveProfile() {
    // The first-registration defaults apply only while REGIST_CD is 1. Setting it to 2 means a
    // later save skips this block.
    if (AppUtils.getSharedInt(appContext, "PREFS", "REGIST_CD") == 1) {
      //登録完了
      AppUtils.putSharedInt(appContext, "PREFS", "REGIST_CD", 2);
      //現在地ONに設定
      AppUtils.putSharedInt(appContext, "PREFS", "OPEN_LOCATION", 1);
      //検索条件に性別設定
      if (AppUtils.getSharedInt(appContext, "PREFS", "PROFILE_SEX_CD") == 0) {
        // A stored PROFILE_SEX_CD of 0 gives SEARCH_SEX 2, and any other value gives 1.
        AppUtils.putSharedInt(appContext, "PREFS", "SEARCH_SEX", 2);
      } else {
        AppUtils.putSharedInt(appContext, "PREFS", "SEARCH_SEX", 1);
      }
      //検索条件に並び順設定
      AppUtils.putSharedInt(appContext, "PREFS", "SEARCH_ORDER", 0);
      //すれ違い通信ON
      AppUtils.putSharedInt(appContext, "PREFS", "CROSSING_FLAG", 1);
      //すれ違い通知ON
      AppUtils.putSharedInt(appContext, "PREFS", "CROSSING_NOTICE", 1);
      //検索結果再読み込みフラグ設定
      AppUtils.putSharedInt(appContext, "PREFS", "REGIST_RELOAD", 1);

      //Appsflyer組み込み(サインアップイベント)
      AppsFlyerLib.getInstance().logEvent(appContext, "register", null);
    }

    // Values are saved exactly as held. After the prefecture path these are countryCode "JP" and
    // coordinates "0.0".
    AppUtils.putSharedString(appContext, "PREFS", "PROFILE_NICK_NAME", nickname);
    AppUtils.putSharedString(appContext, "PREFS", "PROFILE_ADDRESS", address);
    AppUtils.putSharedString(appContext, "PREFS", "PROFILE_COUNTRY_CD", countryCode);
    AppUtils.putSharedString(appContext, "PREFS", "PROFILE_LATITUDE", latitude);
    AppUtils.putSharedString(appContext, "PREFS", "PROFILE_LONGITUDE", longitude);
    AppUtils.putSharedInt(appContext, "PREFS", "PROFILE_BIRTH_YEAR", birthYear);
    AppUtils.putSharedInt(appContext, "PREFS", "PROFILE_BIRTH_MONTH", birthMonth);
    AppUtils.putSharedInt(appContext, "PREFS", "PROFILE_BIRTH_DAY", birthDay);
    //設定ファイルから緯度経度取得
    String latitudeStr = AppUtils.getSharedString(appContext, "PREFS", "LATITUDE");
    String longitudeStr = AppUtils.getSharedString(appContext, "PREFS", "LONGITUDE");
    //緯度経度が未設定の場合はプロフィールの緯度経度を設定
    if (latitudeStr.length() == 0 || longitudeStr.length() == 0 ||
      latitudeStr.equals("0.0") || longitudeStr.equals("0.0")) {
      AppUtils.putSharedString(appContext, "PREFS", "LATITUDE", latitude);
      AppUtils.putSharedString(appContext, "PREFS", "LONGITUDE", longitude);
    }
  }

  /**
   * Needs only one of the two permissions. With neither, nothing happens here, because
   * onPermissionResult has already chosen this path.
   */
  private void requestLocation() {
    AppLog.log("getLocation");
    //デタッチされていることを考慮
    if (getActivity() == null) return;
    //権限判定
    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      //位置情報サービス初期化
      locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
      //権限があるがnullの可能性のためnullチェック
      locationClient.getLastLocation().addOnSuccessListener(location -> this.handleLocation(location)).addOnFailureListener(exception -> this.onLocationFailure(exception));
    }
  }

  /**
   * dialog is the inflated view captured in clickListItem, not the DialogInterface, so the
   * EditText is looked up in it.
   */
  private void onNicknameEntered(View dialog, DialogInterface dialogInterface, int i) {
    EditText editText = dialog.findViewById(R.id.text);
    nickname = editText.getText().toString();
    listAdapter.notifyDataSetChanged();
  }

  /**
   * DatePicker months start at 0, so one is added. For example, year 1990, month 2, day 5 gives
   * birthMonth 3 and the text "1990-03-05".
   */
  private void onBirthDateSet(DatePicker datePicker, int year, int month, int day) {
    birthYear = year;
    birthMonth = month + 1;
    birthDay = day;
    birthDateText = String.format(Locale.getDefault(), "%04d-%02d-%02d", birthYear, birthMonth, birthDay);
    listAdapter.notifyDataSetChanged();
  }

  /**
   * Without a cached fix, this asks for live updates every 5000 ms, no faster than 3000 ms, at
   * balanced power. Updates are delivered on the main looper, so the callback can show dialogs and
   * start activities.
   */
  private void handleLocation(Location location) {
    if (location == null) {
      AppLog.debug(TAG + " getLocation", "lastLocation is null requestLocationUpdates");

      //位置情報更新リクエストオブジェクト生成(間隔5秒)
      LocationRequest.Builder builder = new LocationRequest.Builder(5000);
      builder.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
      builder.setMinUpdateIntervalMillis(3000);
      //リクエスト設定
      LocationRequest request = builder.build();
      //位置情報更新開始
      locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
    } else {
      //緯度経度取得
      String latitude = String.valueOf(location.getLatitude());
      String longitude = String.valueOf(location.getLongitude());
      AppLog.debug("location", latitude + " : " + longitude);
      //設定ファイルに保存
      AppUtils.putSharedString(appContext, "PREFS", "LATITUDE", latitude);
      AppUtils.putSharedString(appContext, "PREFS", "LONGITUDE", longitude);

      //プロフィール住所画面遷移
      Intent intent = new Intent(getActivity(), ProfileAddressActivity.class);
      startActivityForResult(intent, 2);
    }
  }

  /**
   * Every failure, whatever the exception, falls back to manual prefecture selection.
   */
  private void onLocationFailure(Exception exception) {
    //都道府県選択ダイアログ
    showPrefectureDialog();
  }

  /**
   * The first granted location permission, fine or coarse, starts requestLocation and ends the
   * loop. For example, fine denied and coarse granted still uses location. If none is granted, or
   * the map holds neither key, the prefecture dialog is shown.
   */
  private void onPermissionResult(Map<String, Boolean> grantStates) {
    AppLog.debug(TAG + " requestPermissionsLauncher", "grantStates " + grantStates.toString());
    //それぞれの権限について処理
    for (Map.Entry<String, Boolean> entry : grantStates.entrySet()) {
      if (entry.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
          entry.getKey().equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
        if (entry.getValue()) {
          //位置情報サービスを有効にして住所取得
          requestLocation();
          return;
        }
      }
    }
    //どの権限も許可されていない場合は都道府県選択ダイアログ
    showPrefectureDialog();
  }

  private void onPrefectureSelected(DialogInterface dialog, int index) {
    // A tap only records the index. The city step starts when OK is pressed.
    prefectureIndex = index;
  }

  private void onPrefectureConfirmed(DialogInterface dialog, int which) {
    showCityDialog();
  }

  private void showCityDialog() {
    // Index 47 takes the prefecture name alone as the address, with no API call or city dialog.
    if (prefectureIndex == 47) {
      address = prefectures[prefectureIndex];

      listAdapter.notifyDataSetChanged();
    } else {
      //処理中ダイアログ
      AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));

      //市区町村取得API
      retrofit2.Call<String> call = apiService.getCities(prefectureIndex + 1);
      call.enqueue(new Callback<String>() {
        @Override
        public void onResponse(@NonNull retrofit2.Call<String> call, @NonNull Response<String> response) {
          //デタッチされていることを考慮
          if (BasicProfileFragment.this.isDetached() || BasicProfileFragment.this.getActivity() == null) return;
          //処理中ダイアログ閉じる
          AppUtils.dismissProgressDialog();

          //通信成功の場合
          if (response.isSuccessful()) {
            //レスポンスから市区町村取得
            String responseStr = response.body();
            //TSVをリストに変換
            ArrayList<ArrayList<String>> data = AppUtils.splitTsvRows(responseStr);
            // An unsuccessful response or zero rows falls through to the error dialog below. Only
            // the first column of each row is used as the city name.
            if (data.size() != 0) {
              //市区町村リスト初期化
              cityNames = new String[data.size()];
              for (int i = 0; i < data.size(); i++) {
                //市区町村名のみ取得
                cityNames[i] = data.get(i).get(0);
              }
              // The list opens with its first city checked, so a city tapped in an earlier list is dropped.
              cityIndex = 0;

              // The lambdas call methods of this Callback object, which write the fragment's
              // fields. Cancel closes the dialog and leaves address unchanged.
              new AlertDialog.Builder(BasicProfileFragment.this.getActivity()).setCancelable(false)
                .setTitle(getString(R.string.textCity))
                .setSingleChoiceItems(cityNames, 0, (dialog, index) -> this.onCitySelected(dialog, index))
                .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> this.onCityConfirmed(dialog, which))
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
              return;
            }
          }

          //通信エラーダイアログ
          AppUtils.showResourceAlertDialog(BasicProfileFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
        }

        private void onCitySelected(DialogInterface dialog, int index) {
          cityIndex = index;
        }

        private void onCityConfirmed(DialogInterface dialog, int which) {
          // Joins a fixed country prefix, the prefecture name and the city name, each separated by
          // ", ". prefectureIndex and cityNames are read at confirm time.
          address = "日本, " + prefectures[prefectureIndex] + ", " + cityNames[cityIndex];

          listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(@NonNull retrofit2.Call<String> call, @NonNull Throwable t) {
          AppLog.debug("onFailure", " Throwable " + t);

          // As in onResponse, a detached fragment gets no dialog changes.
          if (BasicProfileFragment.this.isDetached() || BasicProfileFragment.this.getActivity() == null) return;

          //処理中ダイアログ閉じる
          AppUtils.dismissProgressDialog();

          //通信エラーダイアログ
          AppUtils.showResourceAlertDialog(BasicProfileFragment.this.getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
        }
      });
    }
  }

  private void showPrefectureDialog() {
    // These are reset before the user picks anything. Even after Cancel, the country code and
    // coordinates stay "JP" and "0.0" while address keeps its old value.
    countryCode = "JP";
    latitude = "0.0";
    longitude = "0.0";

    new AlertDialog.Builder(getActivity()).setCancelable(false)
      .setTitle(getString(R.string.textPrefecture))
      .setSingleChoiceItems(prefectures, prefectureIndex, (dialog, index) -> this.onPrefectureSelected(dialog, index))
      .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> this.onPrefectureConfirmed(dialog, which))
      .setNegativeButton(getString(R.string.dialogCancel), null)
      .show();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Clears listView and the click listeners. The binding object throws if unbind runs a second
    // time.
    unbinder.unbind();
  }

  @Override
  public void onStop() {
    super.onStop();

    //位置情報の更新を停止
    if (locationClient != null) locationClient.removeLocationUpdates(locationCallback);
  }

  @OnClick(R.id.btnRegist)
  public void clickBtnRegist() {
    //処理中ダイアログ
    AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

    //登録API
    String oneTimeKey = AppUtils.getSharedString(appContext, "PREFS", "ONETIME_KEY");
    // Sends the current field values. birthDateText is still "" if no date was ever loaded or
    // picked.
    retrofit2.Call<String> call = apiService.regist(oneTimeKey, nickname, address, countryCode, birthDateText, latitude, longitude);
    call.enqueue(new Callback<String>() {
      @Override
      public void onResponse(@NonNull retrofit2.Call<String> call, @NonNull Response<String> response) {
        //デタッチされていることを考慮
        if (BasicProfileFragment.this.getActivity() == null) return;
        //通信成功の場合
        if (response.isSuccessful()) {
          //レスポンスから成功か失敗を取得
          String responseStr = response.body();
          //タブで分割
          ArrayList<String> splitResponse = AppUtils.parseResponse(responseStr);
          //分割した要素がある場合
          if (splitResponse.size() != 0) {
            //成功の場合
            if (splitResponse.get(0).equals("SUCCESS")) {
              //処理中ダイアログ閉じる
              AppUtils.dismissProgressDialog();

              //成功ダイアログ
              AppUtils.showResourceAlertDialog(
                BasicProfileFragment.this.getActivity(),
                0,
                R.string.dialogMessage31,
                R.string.dialogOk
              );

              //プロフィールを保存
              saveProfile();
              return;
            }
            //失敗の場合
            if (splitResponse.get(0).equals("FAILED") && splitResponse.size() > 1) {
              //失敗理由取得
              String failureCause = splitResponse.get(1);
              //処理中ダイアログ閉じる
              AppUtils.dismissProgressDialog();

              //失敗ダイアログ
              AppUtils.showAlertDialog(
                BasicProfileFragment.this.getActivity(),
                R.string.dialogError,
                failureCause,
                R.string.dialogOk
              );
              return;
            }
          }
        }
        //通信エラーダイアログ
        ((SettingActivity)BasicProfileFragment.this.getActivity()).showErrorDialog();
      }

      @Override
      public void onFailure(@NonNull retrofit2.Call<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);

        //デタッチされていることを考慮
        if (BasicProfileFragment.this.getActivity() == null) return;

        //通信エラーダイアログ
        ((SettingActivity)BasicProfileFragment.this.getActivity()).showErrorDialog();
      }
    });
  }

  @OnItemClick(R.id.listView)
  public void clickListItem(int position) {
    //デタッチされていることを考慮
    if (getActivity() == null) return;

    // Positions match the adapter rows. Row 2 (sex) has no case, so tapping it does nothing.
    switch (position) {
      //ニックネーム
      case 0: {
        LayoutInflater inflater = getLayoutInflater();
        View dialog = inflater.inflate(
          R.layout.dialog_text, getActivity().findViewById(R.id.dialogTextarea)
        );
        EditText editText = dialog.findViewById(R.id.text);
        editText.setText(nickname);
        // Places the cursor after the existing nickname.
        editText.setSelection(nickname.length());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Window window = builder.setCancelable(false)
          .setTitle(getString(R.string.menuListNickName))
          .setView(dialog)
          .setPositiveButton(getString(R.string.dialogOk), (dialog1, which) -> this.onNicknameEntered(dialog, dialog1, which))
          .setNegativeButton(getString(R.string.dialogCancel), null)
          .show()
          .getWindow();
        // getWindow can return null. When it doesn't, the keyboard is shown as soon as the dialog
        // opens.
        if (window != null) {
          window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
      } break;

      //お住まい
      case 1: {
        // With location services off, the permission prompt is skipped and the prefecture dialog
        // is shown directly.
        if (AppUtils.isLocationEnabled(getActivity())) {
          //権限のリクエスト
          permissionLauncher.launch(new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
          });
        } else {
          //都道府県選択ダイアログ
          showPrefectureDialog();
        }
      } break;

      //生年月日
      case 3: {
        DatePickerDialog dialog = new DatePickerDialog(
          getActivity(),
          (view, year, month, dayOfMonth) ->
            this.onBirthDateSet(view, year, month, dayOfMonth),
          birthYear, Math.max(birthMonth, 1) - 1, Math.max(birthDay, 1)
        );
        dialog.show();
      } break;

      default:
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    AppLog.debug(TAG, "onActivityResult");
    //デタッチされていることを考慮
    if (getActivity() == null) return;

    // super is called only after the detach check.
    super.onActivityResult(requestCode, resultCode, intent);

    switch (requestCode) {
      //プロフィール住所アクティビティの戻り
      case 2:
        // Only RESULT_OK with extras changes the fields. The four values arrive under the keys
        // "address", "countryCd", "latitude" and "longitude".
        if (resultCode == Activity.RESULT_OK) {
          //住所取得
          Bundle bundle = intent.getExtras();
          if (bundle != null) {
            address = bundle.getString("address");
            countryCode = bundle.getString("countryCd");
            latitude = bundle.getString("latitude");
            longitude = bundle.getString("longitude");
            //リスト更新
            listAdapter.notifyDataSetChanged();
          }
        }
        break;
      default:
        break;
    }
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {
    //Viewのインフレート、ButterKnifeのバインド
    View view = inflater.inflate(R.layout.basic_profile_fragment, container, false);
    // Binding comes before the detach check, so listView and unbinder exist even if the method
    // returns early.
    unbinder = ButterKnife.bind(this, view);

    //デタッチされていることを考慮
    if (getActivity() == null) return view;

    //APIサービス取得
    apiService = ((AppController) getActivity().getApplication()).getApiService();
    //アプリケーションコンテキスト取得
    appContext = getActivity().getApplicationContext();

    //ヘッダータイトル変更
    ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerBasicProfile));
    //戻るボタンを表示
    ((SettingActivity) getActivity()).setBackButtonVisible(true);

    //変数設定
    nickname = AppUtils.getSharedString(appContext, "PREFS", "PROFILE_NICK_NAME");
    countryCode = AppUtils.getSharedString(appContext, "PREFS", "PROFILE_COUNTRY_CD");
    latitude = AppUtils.getSharedString(appContext, "PREFS", "PROFILE_LATITUDE");
    longitude = AppUtils.getSharedString(appContext, "PREFS", "PROFILE_LONGITUDE");
    // The saved address is used only when both saved coordinates are non-empty. Otherwise address
    // stays "".
    if (latitude.length() > 0 && longitude.length() > 0) {
      address = AppUtils.getSharedString(appContext, "PREFS", "PROFILE_ADDRESS");
    }
    // A stored sex code of 0 shows textMan, and any other value shows textWoman.
    if (AppUtils.getSharedInt(appContext, "PREFS", "PROFILE_SEX_CD") == 0) {
      sexLabel = getString(R.string.textMan);
    } else {
      sexLabel = getString(R.string.textWoman);
    }
    birthYear = AppUtils.getSharedInt(appContext, "PREFS", "PROFILE_BIRTH_YEAR");
    birthMonth = AppUtils.getSharedInt(appContext, "PREFS", "PROFILE_BIRTH_MONTH");
    birthDay = AppUtils.getSharedInt(appContext, "PREFS", "PROFILE_BIRTH_DAY");
    // A year above 0 builds the display text. Otherwise 1981 is only the picker's starting year,
    // and birthDateText stays "".
    if (birthYear > 0) {
      birthDateText = String.format(Locale.getDefault(), "%04d-%02d-%02d", birthYear, birthMonth, birthDay);
    } else {
      birthYear = 1981;
    }


    //AdapterをListViewにセット
    listAdapter = new ListAdapter();
    listView.setAdapter(listAdapter);
    return view;
  }
}
