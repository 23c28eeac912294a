/*
 * Lets the user pick a location on a map and returns it to the calling screen as a result Intent
 * with the extras address, countryCd, latitude and longitude. onCreate binds views and asks the
 * map fragment for its map, and onMapReady stores the map and centres the camera. Until onMapReady
 * has run, the OK button does nothing. OK reverse-geocodes the camera centre and, for a Japanese
 * address, sends it to the server's checkCity call before finishing. When geocoding or the check
 * fails, an error dialog leads to a prefecture list and then to a city list fetched from the
 * server, and the address is built from those choices.
 */
package work.anzy.anan;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindArray;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileAddressActivity extends AppCompatActivity implements OnMapReadyCallback {

  public static final String TAG = "ProfileAddressActivity";

  /**
   * Filled from R.array.prefectures when ButterKnife.bind runs in onCreate. Its indexes are the
   * values that, plus one, are sent to getCities.
   */
  @BindArray(R.array.prefectures) String[]       prefectures;

  private ApiService    apiService;

  private MapFragment         mapFragment;
  /**
   * Null until onMapReady runs, and clickBtnOk returns at once while it is null.
   */
  private GoogleMap           map;
  /**
   * clickBtnOk fills these from the camera centre and the geocoder, and every finishing path
   * copies them into the result extras. All four start empty.
   */
  private String              countryCode = "";
  private String              address     = "";
  private String              latitude    = "";
  private String              longitude   = "";
  /**
   * Checked row of the prefecture dialog. It starts at 12 and keeps the row last tapped, so
   * reopening the dialog shows the previous choice.
   */
  private int                 prefectureIndex = 12;
  /**
   * Checked row of the city dialog, reset to 0 whenever a new city list arrives.
   */
  private int                 cityIndex   = 0;
  /**
   * Name of the confirmed prefecture, kept so the city dialog's OK handler can build the address.
   */
  private String              prefectureName = "";
  /**
   * City names for the current prefecture, taken from the first column of each row returned by
   * getCities.
   */
  private String[]            cities;


  @OnClick(R.id.btnBack)
  public void clickBtnBack() {
    // Finishes without calling setResult, so the caller gets RESULT_CANCELED and no extras.
    finish();
  }


  @OnClick(R.id.btnOk)
  public void clickBtnOk() {

    if (map == null) return;

    // This progress dialog is closed by showErrorDialog or by the server-check callbacks.
    AppUtils.showProgressDialog(this, getString(R.string.loadingMessage));

    // The camera target is the point under the map centre, so the user chooses a location by
    // panning the map rather than by placing a marker.
    LatLng centerPosition = map.getCameraPosition().target;

    // Kept as strings because they go straight into the result extras. They are parsed back to
    // doubles for the geocoder.
    latitude = String.valueOf(centerPosition.latitude);
    longitude = String.valueOf(centerPosition.longitude);

    // Locale.JAPAN asks for Japanese names, and the startsWith check below compares the country
    // name with a Japanese string.
    Geocoder geocoder = new Geocoder(this, Locale.JAPAN);
    StringBuilder sb = new StringBuilder();

    try {

      // Asks for at most one result. A null or empty list falls through to the error dialog.
      List<Address> list = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);

      if (list != null && list.size()>0) {

        Address addressInfo = list.get(0);
        // Builds "country, admin area, locality" and skips any part that is null or empty. For
        // example, a result with no locality gives just "country, admin area".
        sb.append(addressInfo.getCountryName());
        if ((addressInfo.getAdminArea() != null) && (addressInfo.getAdminArea().length()>0)) {
          sb.append(", ");
          sb.append(addressInfo.getAdminArea());
        }
        if ((addressInfo.getLocality() != null) && (addressInfo.getLocality().length()>0)) {
          sb.append(", ");
          sb.append(addressInfo.getLocality());
        }
        address = sb.toString();
        countryCode = addressInfo.getCountryCode();
        AppLog.debug("geocoder mAddress/mCountryCd", address + "/" + countryCode);

        // Only an address with country code JP and the matching country-name prefix goes on to the
        // server check. Any other result ends in the error dialog and the manual prefecture
        // choice.
        if ("JP".equals(countryCode) && address.startsWith("日本")) {
          verifyAddress();
          return;
        }
      }

      showErrorDialog();

    } catch (IOException e) {

      // A geocoder I/O failure is handled the same way as an empty result.
      e.printStackTrace();
      AppLog.debug("Geocoder Exception", e.getMessage());
      showErrorDialog();
    }
  }

  /**
   * For a JP country code, asks the server to check the geocoded address and finishes only on a
   * SUCCESS reply. Both branches return the same four values as extras.
   */
  private void verifyAddress() {

    if (!countryCode.equals("JP")) {

      AppUtils.dismissProgressDialog();

      Bundle bundle = new Bundle();
      bundle.putString("address", address);
      bundle.putString("countryCd", countryCode);
      bundle.putString("latitude", latitude);
      bundle.putString("longitude", longitude);
      setResult(RESULT_OK, new Intent().putExtras(bundle));
      finish();

    } else {

      // The call runs asynchronously, and the progress dialog from clickBtnOk stays up until one
      // of the callbacks below dismisses it.
      apiService.checkCity(address).enqueue(new Callback<String>() {

        @Override
        public void onFailure(@NonNull Call<String> call, @NonNull Throwable th) {
          AppLog.debug("onFailure", " Throwable " + th);
          AppUtils.dismissProgressDialog();
          showErrorDialog();
        }

        @Override
        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

          // Starts empty so that an unsuccessful HTTP status counts the same as an empty reply and
          // shows the error dialog.
          ArrayList<String> result = new ArrayList<>();

          if (response.isSuccessful()) {
            result = AppUtils.parseResponse(response.body());
          }
          AppUtils.dismissProgressDialog();

          // The first token of the parsed reply decides what happens. FAILED or no tokens leads to
          // the manual choice, and SUCCESS returns the geocoded address. Any other token leaves
          // the map screen open with the progress dialog closed.
          if ((result.size() == 0) || (result.get(0).equals("FAILED"))) {
            showErrorDialog();
          } else if (result.get(0).equals("SUCCESS")) {
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putString("countryCd", countryCode);
            bundle.putString("latitude", latitude);
            bundle.putString("longitude", longitude);
            setResult(RESULT_OK, new Intent().putExtras(bundle));
            finish();
          }
        }
      });
    }
  }

  /**
   * The dialog cannot be cancelled, so the user must press its button, which opens the prefecture
   * dialog. The progress dialog is closed first because callers may reach here with it still
   * showing.
   */
  private void showErrorDialog() {
    AppUtils.dismissProgressDialog();
    (new AlertDialog.Builder(this))
      .setMessage(R.string.dialogMessage37)
      .setCancelable(false)
      .setPositiveButton(R.string.dialogYes, (dialog, which) -> {
        showPrefectureDialog();
      })
      .show();
  }


  /**
   * Reached only from the error dialog, so latitude and longitude already hold the camera centre
   * set by clickBtnOk. They are returned along with the address built from the user's choices.
   */
  private void showPrefectureDialog() {

    (new AlertDialog.Builder(this))
      .setCancelable(false)
      .setTitle(getString(R.string.textPrefecture))
      .setSingleChoiceItems(prefectures, prefectureIndex, (dialog, which) -> prefectureIndex = which)
      .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> {

        // The single-choice listener updates prefectureIndex as soon as a row is tapped, so this
        // reads the row checked when OK is pressed. A tapped index also survives Cancel.
        prefectureName = prefectures[prefectureIndex];

        // The last entry is returned as it is, without a city lookup
        if (prefectureIndex == 47) {

          AppLog.debug(TAG, "address: " + prefectureName);

          Bundle bundle = new Bundle();
          bundle.putString("address", prefectureName);
          bundle.putString("countryCd", "JP");
          bundle.putString("latitude", latitude);
          bundle.putString("longitude", longitude);
          setResult(RESULT_OK, new Intent().putExtras(bundle));
          finish();

        } else {

          AppUtils.showProgressDialog(this, getString(R.string.loadingMessage));

          // The list index is 0-based, while getCities is sent index + 1. With the default index
          // 12, the request sends 13.
          apiService.getCities(prefectureIndex + 1).enqueue(new Callback<String>() {

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable th) {
              AppLog.debug("onFailure", " Throwable " + th);
              AppUtils.dismissProgressDialog();
              showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

              ArrayList<ArrayList<String>> result = new ArrayList<>();

              if (response.isSuccessful()) {
                // Each TSV row becomes a list of columns, and only column 0, the city name, is
                // used below.
                result = AppUtils.splitTsvRows(response.body());
              }
              AppUtils.dismissProgressDialog();

              // An empty list, from a failed request or an empty body, shows a generic error and
              // leaves the user on the map rather than back in the prefecture dialog.
              if (result.size() == 0) {
                AppUtils.showResourceAlertDialog(ProfileAddressActivity.this,
                  R.string.dialogError,
                  R.string.dialogErrorMessage,
                  R.string.dialogOk);
              } else {
                cities = new String[result.size()];
                for (int i=0; i<result.size(); i++) {
                  cities[i] = result.get(i).get(0);
                }
                // The list opens with its first city checked, so a city tapped in an earlier list is dropped.
                cityIndex = 0;

                (new AlertDialog.Builder(ProfileAddressActivity.this))
                  .setCancelable(false)
                  .setTitle(getString(R.string.textCity))
                  .setSingleChoiceItems(cities, 0, (dialog2, which2) -> cityIndex = which2)
                  .setPositiveButton(getString(R.string.dialogOk), (dialog2, which2) -> {

                    // This local shadows the address field. It follows the geocoder's "country,
                    // prefecture, city" layout, joining a fixed country prefix, prefectureName and
                    // cities[cityIndex] with ", ".
                    String address = "日本, " + prefectureName + ", " + cities[cityIndex];
                    AppLog.debug(TAG, "address: " + address);

                    Bundle bundle = new Bundle();
                    bundle.putString("address", address);
                    bundle.putString("countryCd", "JP");
                    bundle.putString("latitude", latitude);
                    bundle.putString("longitude", longitude);
                    setResult(RESULT_OK, new Intent().putExtras(bundle));
                    finish();
                  })
                  .setNegativeButton(getString(R.string.dialogCancel), null)
                  .show();
              }
            }
          });
        }
      })
      .setNegativeButton(getString(R.string.dialogCancel), null)
      .show();
  }

  @Override
  public void onMapReady(@NonNull final GoogleMap googleMap) {

    this.map = googleMap;
    // Retaining the map fragment keeps it across configuration changes instead of recreating it.
    mapFragment.setRetainInstance(true);
    map.getUiSettings().setZoomControlsEnabled(true);
    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

    // These locals shadow the fields of the same name. They only position the camera and are not
    // part of the result.
    String latitude = AppUtils.getSharedString(getApplicationContext(), "PREFS", "LATITUDE");
    String longitude = AppUtils.getSharedString(getApplicationContext(), "PREFS", "LONGITUDE");

    // A saved pair of exactly "0.0" and "0.0" is treated as no saved location and replaced by
    // fixed defaults. Any other value must parse as a double, or parseDouble throws.
    if (latitude.equals("0.0") && longitude.equals("0.0")) {
      latitude =  "35.689658";
      longitude = "139.691642";
    }

    LatLng markerPosition = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    // Target and zoom 15.5 are applied together in one camera move, with no animation.
    CameraPosition cameraPosition = new CameraPosition.Builder().target(markerPosition).zoom(15.5f).build();
    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.profile_address);
    ButterKnife.bind(this);
    // FLAG_SECURE keeps the window's contents out of screenshots and off non-secure displays.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

    // Needed before any OK press, because verifyAddress and the prefecture dialog both call
    // apiService.
    apiService = ((AppController)getApplication()).getApiService();

    mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
    // The map arrives later through onMapReady, and map stays null until then.
    mapFragment.getMapAsync(this);
  }
}
