/*
 * Static helpers shared by the app's screens: dialogs, SharedPreferences access, parsing of
 * tab-separated server text, date and time formatting, device and version identifiers, and
 * building a session token. One ProgressDialog lives in a static field, so showProgressDialog and
 * dismissProgressDialog must be called in pairs for a later show to create a new dialog. Server
 * timestamps take the path formatTimeAgo, then formatTimestamp to shift the clock, then
 * parseTimestamp to read the fields. The SharedPreferences getters return a fixed default when a
 * key is absent.
 */
package work.anzy.anan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * @noinspection SameReturnValue
 */
public class AppUtils {
	/**
	 * Only one progress dialog exists at a time. It stays non-null from showProgressDialog until
	 * dismissProgressDialog clears it.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * AlertDialogを表示する
	 * @param context Context
	 * @param title タイトル
	 * @param message メッセージ
	 * @param message_positive ポジティブボタンテキストのリソースID
	 */
	static public void showAlertDialog(Context context, int title, String message, int message_positive) {
		// A title of 0 means no title is set. The positive button has a null listener, so it only
		// closes the dialog, and because the dialog is not cancelable that button is the only way
		// to close it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		if (title != 0) {
			alertDialogBuilder.setTitle(context.getString(title));
		}
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(context.getString(message_positive), null);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.show();
	}

	/**
	 * 指定したMessageを表示するProgressDialogを表示する（終了させる場合は必ずdismissProgressDialogを呼ぶ）
	 * @param context Context
	 * @param message 表示するメッセージ
	 */
	static public void showProgressDialog(Context context, String message) {
		// When a dialog already exists, the call does nothing, so the new message is not shown. A
		// second screen must dismiss first to show its own text.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
	}


	/**
	 * DPをPXへ変換する
	 * @param context Context
	 * @param dp 変換するDP数値
	 * @return 変換後のPX数値
	 */
	static float dpToPx(Context context, float dp) {
		// Density is scaled against the 160 dpi baseline, e.g. a 480 dpi screen gives scale 3, so
		// 16 dp becomes 48 px.
		float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
		return dp * scale;
	}

	/**
	 * クリップボードにコピーする
	 * @param context Context
	 * @param text クリップボードにコピーする文字列
	 */
	static void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("clip text", text);
		clipboard.setPrimaryClip(clip);

		// The toast is shown after every copy, so callers need not give feedback themselves.
		Toast.makeText(context, context.getString(R.string.toastCopy), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 文字列の各文字のCharCodeから指定した値を引いた文字列を返す
	 * @param input 変換対象の文字列
	 * @param factor シフト量
	 * @return 変換後の文字列
	 */
	private static String shiftCharCodes(String input, int factor) {
		// Subtracts factor from each UTF-16 code unit, e.g. 'b' with factor 1 gives 'a'. The char
		// cast wraps, so a negative result becomes a high code unit instead of throwing.
		StringBuilder obfuscated = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			obfuscated.append(String.valueOf((char) ((int) input.charAt(i) - factor)));
		}
		return obfuscated.toString();
	}

	/**
	 * yyyyMMddで表記された日付からの経過年数を返します。
	 * @param beforeStr yyyyMMdd形式(ハイフンを含めても良い)の日付文字列
	 * @return 経過年数
	 * @throws ParseException 日付文字列のフォーマットエラー
	 */
	static String daysSinceDate(String beforeStr) throws ParseException {
		// Hyphens are removed so that "1990-03-16" and "19900316" both parse with the yyyyMMdd
		// pattern, and so that the digits can be read as a number below.
		String compStr = beforeStr.replace("-","");
		SimpleDateFormat compSdf = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
		Calendar compCal = Calendar.getInstance();
		compCal.setTime(compSdf.parse(compStr));

		Date now = new Date();

		// A date later than now gives "0" instead of a negative count.
		if (compCal.getTime().after(now)) return "0";

		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(now);
		SimpleDateFormat nowSdf = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
		String nowStr = nowSdf.format(now);
		long nowDay = Long.parseLong(nowStr);
		long compDay = Long.parseLong(compStr);

		// Subtracting the two yyyyMMdd values as integers and dividing by 10000 counts whole
		// years. For example, 20240316 - 19900316 = 340000 gives 34, while 20240315 - 19900316 =
		// 339999 gives 33 because the anniversary has not yet come.
		return String.valueOf((nowDay - compDay) / 10000);
	}

	/// AndroidIDを取得する
	/// - Parameter context: コンテキスト
	static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * タイムスタンプ日付文字列をCalendar型に変換する。
	 * @param strTimeStamp タイムスタンプ日付文字列
	 * @return 変換後のCalendar
	 */
	private static Calendar parseTimestamp(String strTimeStamp) {
		int year;
		int month;
		int day;
		int hour;
		int minute;
		int seconds;

		Calendar target;
		// Fewer than 10 characters means no full date, so null is returned; callers must check for
		// it. Non-numeric digits at the fixed positions throw NumberFormatException.
		if (strTimeStamp == null || strTimeStamp.length() < 10) {
			target = null;
		} else {
			target = Calendar.getInstance();
			// Fields are read at fixed offsets (year 0-4, month 5-7, day 8-10), and the separators
			// between them are not checked, so "2024/03/16" and "2024-03-16" both work.
			year = Integer.parseInt(strTimeStamp.substring(0, 4));
			month = Integer.parseInt(strTimeStamp.substring(5, 7));
			day = Integer.parseInt(strTimeStamp.substring(8, 10));
			// Calendar months are zero-based, so the month read from text is reduced by 1.
			target.set(year, month - 1, day);
			if (strTimeStamp.length() < 19) {
				//日付部分のみの場合時刻は0(UTCの差で場合によっては一日のずれが生じる)
				hour = 0;
				minute = 0;
				seconds = 0;
				target.set(Calendar.HOUR_OF_DAY, hour);
				target.set(Calendar.MINUTE, minute);
				target.set(Calendar.SECOND, seconds);
			} else {
				// A string of 19 or more characters has its time read at offsets 11-13, 14-16 and
				// 17-19, matching "yyyy/MM/dd HH:mm:ss".
				hour = Integer.parseInt(strTimeStamp.substring(11, 13));
				minute = Integer.parseInt(strTimeStamp.substring(14, 16));
				seconds = Integer.parseInt(strTimeStamp.substring(17, 19));
				target.set(Calendar.HOUR_OF_DAY, hour);
				target.set(Calendar.MINUTE, minute);
				target.set(Calendar.SECOND, seconds);
			}
		}
		return target;
	}

	/**
	 * yyyy/MM/dd HH:mm:ssで表記された日付からの経過時間の文字列を返す
	 * @param before yyyy/MM/dd HH:mm:ss形式の文字列
	 * @param context Context
	 * @return 経過時間の文字列（30日を超える場合は日付部分）
	 */
	static String formatTimeAgo(String before, Context context) {
		// Null or empty input gives an empty string without touching the parsers.
		if (before == null || before.length() <= 0) return "";

		String target = formatTimestamp(before);
		Calendar now = Calendar.getInstance();
		Calendar target_c = parseTimestamp(target);

		// An unreadable timestamp is returned as formatTimestamp produced it, which is an empty
		// string when parsing failed.
		if (target_c == null) return target;

		long target_l = target_c.getTimeInMillis();
		long now_l = now.getTimeInMillis();
		if (now_l >= target_l) {
			// Elapsed time is first taken as fractional minutes, and each unit truncates toward
			// zero. For example, 90 minutes gives 1 hour, and 47 hours gives 1 day.
			double minute_dif = ((double) (now_l - target_l) / 1000.0f / 60.0f);
			long minute_l = (long) minute_dif;
			if (minute_l < 60) {
				//1時間未満
				if (minute_l <= 0) return context.getString(R.string.textNow);
				return minute_l + context.getString(R.string.textMinute);
			} else {
				double hour_dif = minute_dif / 60.0f;
				long hour_l = (long) hour_dif;
				if (hour_l < 24) {
					//1日未満
					if (hour_l <= 0) hour_l = 1;
					return hour_l + context.getString(R.string.textHour);
				} else {
					long day_dif = (long) (hour_dif / 24.0f);
					// Ages from 1 to 30 days are shown as day counts; anything older falls through
					// to the date display below.
					if (day_dif <= 30) {
						//30日以内
						if (day_dif <= 0) day_dif = 1;
						return day_dif + context.getString(R.string.textDay);
					}
				}
			}
		}
		// Timestamps older than 30 days, or later than now, show only the date part before the
		// space, e.g. "2024/03/16" from "2024/03/16 10:00:00".
		String[] target_suffix = target.split(" ");
		if (target_suffix.length == 2) {
			return target_suffix[0];
		}
		return target;
	}

	/**
	 * 使用可能言語または中国語時は応じた文字列を返す
	 * @return 言語文字列
	 */
	static String getLanguageTag() {
		String r;
		String language = Locale.getDefault().getLanguage();
		//NOTE 中国語は文字を識別する
		switch (language) {
			case "zh":
				// Chinese is split by country: CN gives "zh-Hans", TW gives "zh-Hant", and any
				// other country keeps plain "zh".
				language = (language + (Locale.getDefault().getCountry().equals("CN")? "-Hans" : ((Locale.getDefault().getCountry().equals("TW")? "-Hant" : ""))));
				r = language;
				break;
			case "en":
				r = language;
				break;
			case "ja":
				r = language;
				break;
			// Any language other than Chinese, English or Japanese falls back to "en".
			default:
				r = "en";
				break;
		}
		return r;
	}

	/**
	 * Tabとreturnで区切られた文字列をリスト分けする
	 * @param raw 区切られる文字列
	 * @return 区切られた文字列の２次元配列
	 */
	public static ArrayList<ArrayList<String>> splitTsvRows(String raw) {
		ArrayList<ArrayList<String>> array = new ArrayList<>();
		// Null or empty input gives an empty list rather than null.
		if (raw == null || raw.length() == 0) return array;

		// Rows split on newline and cells on tab. A "||" inside a cell is turned back into a
		// newline, since real newlines already mark rows. String.split drops trailing empty cells,
		// so "a\tb\t\t" yields only [a, b].
		String[] rows = raw.split("\n");
		for (String row : rows) {
			ArrayList<String> columns = new ArrayList<>();
			String[] cols = row.split("\t");
			for (String col : cols) {
				columns.add(col.replace("||", "\n"));
			}
			array.add(columns);
		}
		return array;
	}

	/**
	 * セッショントークンの内容を作成する
	 * @param sessionToken セッショントークン
	 * @param factor 日付書式文字列の復元に使うシフト量
	 * @return 組み立てたセッショントークン
	 */
	static String encodeSessionToken(String sessionToken, int factor) {
		// The date pattern is rebuilt from the stored string through shiftCharCodes, so the result
		// depends on the caller passing the matching factor.
		SimpleDateFormat decodeSdf = new SimpleDateFormat(shiftCharCodes("/}}}}QQhhLLqqww", factor), Locale.getDefault());
		Date today = new Date(System.currentTimeMillis());

		String access_1 = RandomStringUtils.randomAlphanumeric(1);
		// access_2 is a single digit from 1 to 9 and is used as the split position below; 0 is
		// excluded.
		String access_2 = RandomStringUtils.random(1,"123456789");

		// The plain token is a random character, the session token, the current time in the
		// rebuilt pattern, and then access_1, encoded with the platform default charset.
		String key_access = (RandomStringUtils.randomAlphanumeric(1) + sessionToken + decodeSdf.format(today) + access_1);
		key_access = Base64.encodeToString(key_access.getBytes(),Base64.NO_PADDING);
		// The digit is placed in front, and access_1 is placed again after the first n encoded
		// characters. For example, digit "3", encoded "ABCDEFG" and access_1 "x" give "3ABCxDEFG".
		// The encoded text must be at least n characters long or substring throws
		// StringIndexOutOfBoundsException.
		key_access = access_2 + key_access.substring(0,Integer.parseInt(access_2)) + access_1 + key_access.substring(Integer.parseInt(access_2));

		return key_access;
	}

	// Names the screens also call these members by.
	static public String getPrefString(Context context, String name, String key) { return getSharedString(context, name, key); }
	/**
	 * These keep the defaults of the methods they forward to: 0 for an unset int and an empty
	 * string for an unset string.
	 */
	static public int getPrefInt(Context context, String name, String key) { return getSharedInt(context, name, key); }
	static public void putPrefInt(Context context, String name, String key, int value) { putSharedInt(context, name, key, value); }
	static public void dismissProgress() { dismissProgressDialog(); }

	/**
	 * SharedPreferencesからboolean値を取得する
	 *
	 * @param context Context
	 * @param name    SharedPreferencesのファイル名
	 * @param key     データ保存時の名前
	 * @return 保存された値（未保存時はfalse）
	 */
	static public boolean getSharedBoolean(Context context, String name, String key) {
		// MODE_PRIVATE limits the file to this app. An unset key reads as false, which cannot be
		// told apart from a stored false.
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}

	/**
	 * SharedPreferencesからint値を取得する
	 *
	 * @param context Context
	 * @param name    SharedPreferencesのファイル名
	 * @param key     データ保存時の名前
	 * @return 保存された値（未保存時は0）
	 */
	static public int getSharedInt(Context context, String name, String key) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// An unset key reads as 0, which cannot be told apart from a stored 0.
		return sp.getInt(key, 0);
	}

	/**
	 * SharedPreferencesから文字列を取得する
	 *
	 * @param context Context
	 * @param name    SharedPreferencesのファイル名
	 * @param key     データ保存時の名前
	 * @return 保存された値（未保存時は空文字）
	 */
	static public String getSharedString(Context context, String name, String key) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// An unset key reads as an empty string rather than null.
		return sp.getString(key, "");
	}

	/**
	 * Tabで区切られた文字列をリスト分けする
	 * @param raw 区切られる文字列
	 * @return 区切られた文字列のリスト
	 */
	public static ArrayList<String> parseResponse(String raw) {
		ArrayList<String> array = new ArrayList<>();
		// Single-row form of splitTsvRows: only tabs split, and newlines stay inside cells. As
		// there, "||" becomes a newline, trailing empty cells are dropped, and null or empty input
		// gives an empty list.
		if (raw == null || raw.length() == 0) return array;

		String[] cols = raw.split("\t");
		for (String col : cols) {
			array.add(col.replace("||", "\n"));
		}
		return array;
	}

	/**
	 * 日本時間としてyyyy/MM/dd HH:mm:ssで表記された日付を端末のタイムゾーンのyyyy/MM/dd HH:mm:ssで返す
	 * @param strTimeStamp yyyy/MM/dd HH:mm:ss形式の文字列
	 * @return タイムゾーン補正時の文字列
	 */
	private static String formatTimestamp(String strTimeStamp) {
		int year; int month; int day; int hour;int minute; int seconds;
		String target = "";
		if (strTimeStamp != null && strTimeStamp.length() > 0) {
			Calendar target_c = parseTimestamp(strTimeStamp);
			if (target_c == null) return target;

			Date target_d = target_c.getTime();
			// The offset is taken at the timestamp's own instant, so daylight saving on the device
			// is taken into account.
			long tzoff_l = TimeZone.getDefault().getOffset(target_d.getTime());
			// The input is treated as UTC+9. For example, on a UTC device delta is -9 hours, so
			// "2024/03/16 09:00:00" becomes "2024/03/16 00:00:00".
			long delta_l = tzoff_l - 9 * 60 * 60 * 1000; // 日本時間(+9時間)との時差(ミリ秒)
			// With no difference the input is returned untouched, keeping its original separators
			// and length, including a date-only string.
			if (delta_l == 0) {
				return strTimeStamp;
			}
			target_d.setTime(
					(target_d.getTime() + delta_l)); //日本時間から端末のタイムゾーンの時刻へ補正
			Calendar target_C2 = Calendar.getInstance();
			target_C2.setTime(target_d);
			year = target_C2.get(Calendar.YEAR);
			month = target_C2.get(Calendar.MONTH) + 1;
			day = target_C2.get(Calendar.DATE);
			hour = target_C2.get(Calendar.HOUR_OF_DAY);
			minute = target_C2.get(Calendar.MINUTE);
			seconds = target_C2.get(Calendar.SECOND);
			// When a shift happens the output is always "yyyy/MM/dd HH:mm:ss", even for a
			// date-only input, so parseTimestamp can read its time at fixed offsets.
			target = String.format(Locale.getDefault(), "%04d/%02d/%02d %02d:%02d:%02d", year, month, day, hour, minute, seconds);
		}
		return target;
	}

	/// ユーザーエージェントを作成する
	/// - Parameter context: コンテキスト
	static String getUserAgent(Context context) {
		return "Anan/" + AppUtils.getVersionName(context) + " Android";
	}

	/// バージョン名
	/// - Parameter context: コンテキスト
	static String getVersionName(Context context) {
		PackageManager manager = context.getPackageManager();
		String versionName;
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "1.0.0.0";
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 指定したViewのウィンドウからソフトキーボードを隠す
	 * @param context Activity
	 * @param target 対象となるView
	 */
	public static void hideKeyboard(Activity context, View target) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		// The target view's window token picks the window to hide the keyboard from.
		// HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly in place.
		imm.hideSoftInputFromWindow(target.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * ProgressDialogを終了させる
	 */
	static public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The field is cleared even when the dialog was not showing, so the next
		// showProgressDialog always builds a new dialog.
		progressDialog = null;
	}

	/**
	 * 位置情報の使用状態を取得する
	 * @param context Context
	 * @return 使用時true
	 */
	static boolean isLocationEnabled(Context context) {
		// 位置情報の管理
		LocationManager locationManager;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// GPSの位置情報の有効性
		boolean gpsEnabled;

		// Network location is queried only when GPS is off, because || short-circuits.
		gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// GPSが無効な場合はネットワークの位置情報の有効性
		return gpsEnabled || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * 文字列のMD5ハッシュを16進文字列で返す
	 * @param azid ハッシュ化する文字列
	 * @return MD5ハッシュの16進文字列（失敗時は空文字）
	 */
	public static String md5(String azid) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// Generate MD5
			md5.update(azid.getBytes());
			byte[] digest = md5.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte aDigest : digest)
				hexString.append(String.format("%02x", aDigest & 0xFF));

			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		}

		// Reached only when MD5 is unavailable, giving an empty string.
		return "";
	}

	/**
	 * SharedPreferencesにInt型で値を保存する
	 *
	 * @param context Context
	 * @param name    SharedPreferencesのファイル名
	 * @param key     データ保存時の名前
	 * @param value   保存したい値
	 */
	static public void putSharedInt(Context context, String name, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);;
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// read right after sees the new value. The key and value are then passed to AppLog.debug.
		sp.edit().putInt(key, value).apply();
		AppLog.debug("SharedPreferences.apply", key + ": " + String.valueOf(value));
	}

	/**
	 * SharedPreferencesにString型で値を保存する
	 *
	 * @param context Context
	 * @param name    SharedPreferencesのファイル名
	 * @param key     データ保存時の名前
	 * @param value   保存したい値
	 */
	static public void putSharedString(Context context, String name, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);;
		// Same write path as putSharedInt, for a String value.
		sp.edit().putString(key, value).apply();
		AppLog.debug("SharedPreferences.apply", key + ": " + value);
	}

	/**
	 * SharedPreferencesにBoolean型で値を保存する
	 *
	 * @param context Context
	 * @param name    SharedPreferencesのファイル名
	 * @param key     データ保存時の名前
	 * @param value   保存したい値
	 */
	static public void putSharedBoolean(Context context, String name, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);;
		// Same write path as putSharedInt, for a boolean value.
		sp.edit().putBoolean(key, value).apply();
		AppLog.debug("SharedPreferences.apply", key + ": " + value);
	}

	/**
	 * リソースのメッセージを使ってAlertDialogを表示する
	 * @param context Context
	 * @param title タイトルString格納リソースID
	 * @param message メッセージString格納リソースID
	 * @param message_positive ポジティブボタンテキストのリソースID
	 */
	static public void showResourceAlertDialog(Context context, int title, int message, int message_positive) {
		// Same as showAlertDialog except that the message is also a string resource id.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		if (title != 0) {
			alertDialogBuilder.setTitle(context.getString(title));
		}
		alertDialogBuilder.setMessage(context.getString(message));
		alertDialogBuilder.setPositiveButton(context.getString(message_positive), null);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.show();
	}

	/**
	 * ListViewの高さを全項目が表示される高さに設定する
	 * @param listView 対象のListView
	 */
	static void setListViewHeight(ListView listView) {
		Adapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}

		int h = listView.getPaddingTop() + listView.getPaddingBottom();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built by the adapter with no view to recycle and is then measured on its
			// own. A ViewGroup row gets WRAP_CONTENT params so it can measure to its natural size.
			View listItem = adapter.getView(i, null, listView);
			if (listItem instanceof ViewGroup) {
				listItem.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT)
				);
			}

			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each item reports the
			// height its content needs.
			listItem.measure(0, 0);
			h += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of items. For example, 3 items of 40 px, 2 px
		// dividers and 8 px total padding give 8 + 120 + 2 × 2 = 132 px.
		params.height = h + (listView.getDividerHeight() * (adapter.getCount() - 1));

		listView.setLayoutParams(params);
	}
}
