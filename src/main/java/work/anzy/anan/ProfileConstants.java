/*
 * Holds static settings shared by the app: the profile field keys each input screen uses, the
 * resource ids and numeric codes for the extra-item dialog, and the accepted image and video MIME
 * types. It also holds the debug switch read by AppLog and the server address built from a
 * protocol and a host.
 */
package work.anzy.anan;

public class ProfileConstants {
    //プロフィール作成に必要なKey設定用
    //自己紹介文入力画面
    static final String[] introProfileKeys = {
            "selfIntroduction",//自己紹介
            "height",
            "param1",
            "param2",
            "param3",
            "param4",
            "attachment",
    };
    //ニックネーム入力画面
    static final String[] nickNameProfileKeys = {
            "nickName",//ニックネーム
            "area",//都道府県or海外コード
            "age",//年齢or年代
            "height",//身長
            "param1",
            "param2",
            "param3",
            "param4",
            "image",
            "movie"
    };
    //オーダー入力画面
    static final String[] orderProfileKeys = {
            "order",
            "sex",
            "age",//年齢or年代
            "height",
            "area",//エリア
            "param1",
            "param2",
            "param3",
            "param4",
            "attachment",
    };
    //性別選択画面
    static final String[] sexProfileKeys = {
            "sex",
            "age",//年齢or年代
            "area",//都道府県or海外コード
            "param1",
            "param2",
            "param3",
            "param4",
            "attachment",
    };
    //告知板入力画面
    static final String[] noticeProfileKeys = {
            "notice",
            "area",//都道府県or海外コード
            "sex",
            "age",//年齢or年代
            "height",//身長
            "param1",
            "param2",
            "param3",
            "param4",
            "attachment",
            "messageFlag",
            "message"
    };
    //追加項目選択ダイアログの選択肢表示値一覧
    static final int[] maleProfileParamIds = {
            R.array.profileParamsMale1,
            R.array.profileParamsMale2,
            R.array.profileParamsMale3,
            R.array.profileParamsMale4
    };
    /**
     * Holds four entries, the same count as femaleParamCodes below.
     */
    static final int[] femaleProfileParamIds = {
            R.array.profileParamsFemale1,
            R.array.profileParamsFemale2,
            R.array.profileParamsFemale3,
            R.array.profileParamsFemale4
    };
    //追加項目選択ダイアログの選択値一覧
    //男選択値
    static final int[] maleParamCodes = {11, 12, 13, 14};
    //女選択値
    static final int[] femaleParamCodes = {7, 8, 9, 10};

    //対応画像フォーマット一覧
    static final String[] imageMimeTypes = {"image/jpeg", "image/png", "image/gif"};
    //対応動画フォーマット一覧
    static final String[] videoMimeTypes = {"video/mp4", "video/3gpp", "video/x-ms-wmv", "video/x-msvideo", "video/quicktime"};

    /**
     * デバッグモード切替設定
     */
    static boolean isDebugEnabled() {
        // AppLog checks this value, so while it is false no debug output is written.
        boolean isDebug = false;
        return isDebug;
    }

    /**
     * Scheme used by baseUrl() when no server property is set.
     */
    static String protocol() {
        return "https";
    }

    /**
     * targetDomain must not be null, since a switch on a null String throws NullPointerException.
     * Only "WEB" picks the shorter host; "BILLING" and every other value, "" included, get the
     * same app host.
     */
    static String hostFor(String targetDomain) {
        String host = "";
        switch (targetDomain) {
            case "WEB":
                host += "host.example";
                break;
            case "BILLING":
                host += "app.host.example";
                break;
            default:
                host += "app.host.example";
        }
        return host;
    }

    /**
     * Gives a URL ending in "/". Without the property it is protocol() plus "://" plus
     * hostFor(""), which takes the default branch.
     */
    static String baseUrl() {
        // The JVM property anan.server ("http://127.0.0.1:8080") points the app at another server (tests, the local start).
        String server = System.getProperty("anan.server");
        if (server != null) return server + "/";
        return protocol() + "://" + hostFor("") + "/";
    }
}
