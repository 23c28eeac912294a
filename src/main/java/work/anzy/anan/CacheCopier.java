/*
 * Copies the content behind a content Uri into one file in the app's cache directory, named after
 * the source's extension, and leaves that file's path in filePath. The provider is queried first
 * for the display name. A missing cursor or an empty name ends with false before any copy is made.
 */
package work.anzy.anan;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;

//アプリのキャッシュフォルダに必要なファイルをコピーする
class CacheCopier {
    private static final String logTag = "t1";
    /**
     * Holds the path of the last successful copy and stays unchanged when a copy fails, so read it
     * only after a true return.
     */
    public String filePath = "";

    //キャッシュにコピー,値を格納
    public boolean copyToCacheDir(final Context context, Uri uri) {
        //キャッシュするファイルの拡張子を決めるために元のファイル名を出す
        String fileName = "";
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        // A provider that can't answer gives no cursor: nothing is copied.
        if (cursor == null) return false;
        cursor.moveToFirst();
        int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        if (index >= 0 && cursor.getCount() > 0) {
            fileName = cursor.getString(index);
        }
        cursor.close();
        if (TextUtils.isEmpty(fileName)) {
            AppLog.debug(logTag, "fileName.isBlank");
            return false;
        }
        //拡張子が無い場合は空にする
        int dotIndex = fileName.lastIndexOf(".");
        // For "photo.jpg" lastIndexOf gives 5 and the extension ".jpg"; for "archive.tar.gz" only
        // ".gz" is kept.
        String extension = dotIndex >= 0 ? fileName.substring(dotIndex) : "";

        //適当にキャッシュのファイルパスを決める
        File copyFile = new File(context.getCacheDir(), "cache_file" + extension);

        //決めたファイルにファイルをコピーする
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            // false opens the file to overwrite it, so each copy with a given extension replaces
            // the previous cache file with that extension, while files with other extensions stay.
            fos = new FileOutputStream(copyFile, false);
            // Copies up to the end of the stream: available() may answer less than the whole, or 0.
            fos.getChannel().transferFrom(Channels.newChannel(is), 0, Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //ここまでこれたらtrueでfilePathぬけな
        filePath = copyFile.getPath();
        return true;
    }

}
