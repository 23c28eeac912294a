package work.anzy.anan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import b.b_2;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;
import butterknife.Unbinder;

import e6.b0_2;
import e6.d_2;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import m5.a0_2;
import m5.e0_2;
import m5.z_2;

import o4.t_2;

/**
 * Shows another user's profile from a "|"-style result list and offers favorite, limit,
 * block/report, paid image/movie viewing and messaging. The fields below hold that user's state
 * after the profile loads.
 */
public class ProfileFragment extends Fragment {

    public static final String TAG = "ProfileFragment";

    @BindView
    ScrollView layout;
    @BindView
    TextView selfIntroduction;
    @BindView
    ListView profileList;
    @BindView
    LinearLayout inputForm;
    @BindView
    EditText message;
    @BindView
    ImageView thumbnailImage;
    @BindView
    ImageView btnLimit;
    @BindView
    ImageView btnFavorite;
    @BindView
    ImageView btnBlock;
    @BindView
    ImageView btnMovie;

    @BindView
    TextView imageBadge;
    @BindView
    TextView movieBadge;
    @BindView
    TextView imageFilter;

    @BindArray
    String[] profileParamTitles;

    private AppController appController;
    private ApiService api;
    private Context context;
    private ListAdapter itemAdapter;
    private List<ProfileItem> profileItems;
    private Unbinder unbinder;
    private int userId;
    /**
     * Arrives as "messageSendCd" and defaults to 1. A value of 0 sends without a point lookup,
     * marks the user limited and hides the input form after one successful send.
     */
    private int messageCooldown;
    private String source;

    private boolean limited = false;
    private int limitPoints = 0;
    private boolean favorited = false;
    private boolean blocked = false;

    private String thumbnailUrl = "";
    private String imageUrl = "";
    private int imagePoints = 0;
    private String movieUrl = "";
    private int moviePoints = 0;
    private int messagePoints = 0;

    private boolean sending = false;
    private int reportReason = 0;

    /**
     * Set only when the picked content reports an image/ or video/ MIME type. It is cleared when
     * the attachment button is pressed and after a successful send that used a cache copy.
     */
    private Uri attachmentUri = null;
    /**
     * This is the index chosen in the attachment dialog: 0 means image, anything else means video.
     * It stays the same between dialogs, so the last choice is preselected.
     */
    private int attachmentType = 0;

    private final ActivityResultLauncher<String[]> imagePicker;

    /**
     * The picker launcher is registered in the constructor because activity-result launchers have
     * to exist before the fragment is created.
     */
    public ProfileFragment() {
        imagePicker = v1(new b_2(),
                this::onImagePicked);
    }

    private void onAttachmentTypeSelected(DialogInterface dialog, int which) {
        attachmentType = which;
    }

    /**
     * The MIME filter passed to the picker follows attachmentType. onImagePicked still checks the
     * real type afterwards.
     */
    private void onAttachmentConfirmed(DialogInterface dialog, int which) {
        if (attachmentType == 0) {
            imagePicker.a(Constants.IMAGE_MIME_TYPES);
        } else {
            imagePicker.a(Constants.VIDEO_MIME_TYPES);
        }
    }

    private void onUnblockConfirmed(DialogInterface dialog, int which) {
        blockUser();
    }

    private void onReportReasonSelected(DialogInterface dialog, int which) {
        reportReason = which;
    }

    private void onReportConfirmed(DialogInterface dialog, int which) {
        reportUser();
    }

    private void onBlockConfirmed(DialogInterface dialog, int which) {
        blockUser();
    }

    /**
     * reportReason 0 asks to confirm a report. 1 asks to confirm a block with the same message the
     * unblock path uses. Any other index does nothing.
     */
    private void showReportConfirmation(DialogInterface dialog, int which) {
        switch (reportReason) {
            case 0:
                new AlertDialog.Builder(o())
                        .setMessage(V(R.string.dialogMessage7))
                        .setCancelable(false)
                        .setPositiveButton(V(R.string.dialogYes),
                                this::onReportConfirmed)
                        .setNegativeButton(V(R.string.dialogNo), null)
                        .show();
                break;
            case 1:
                new AlertDialog.Builder(o())
                        .setMessage(V(R.string.dialogMessage39))
                        .setCancelable(false)
                        .setPositiveButton(V(R.string.dialogYes),
                                this::onBlockConfirmed)
                        .setNegativeButton(V(R.string.dialogNo), null)
                        .show();
                break;
        }
    }

    /**
     * The content resolver may return a null type for some URIs. Anything that is not an image or
     * a video is dropped, and attachmentUri keeps its previous value.
     */
    private void onImagePicked(Uri uri) {
        if (v() != null && uri != null) {
            String mimeType = v().getContentResolver().getType(uri);
            if (mimeType.startsWith("image/")
                    || mimeType.startsWith("video/")) {
                attachmentUri = uri;
            }
        }
    }

    static class ProfileItem {
        String title;
        String value;
    }

    public class ListAdapter extends ArrayAdapter<ProfileItem> {

        public ListAdapter(Context context, int layoutId, List<ProfileItem> itemList) {
            super(context, layoutId, itemList);
        }

        /**
         * The count comes from the fragment's profileItems, which is the same list handed to the
         * super constructor.
         */
        @Override
        public int getCount() {
            return profileItems.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows reuse the ViewHolder kept in the view tag. This works only because every
         * new row stores its holder there.
         */
        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = E().inflate(R.layout.profile_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            ProfileItem item = getItem(position);
            if (item != null) {
                viewHolder.profileTitle.setText(item.title);
                viewHolder.profileValue.setText(item.value);
            }

            return convertView;
        }

        public class ViewHolder {

            @BindView
            TextView profileTitle;
            @BindView
            TextView profileValue;

            public ViewHolder(View view) {
                ButterKnife.b(this, view);
            }
        }
    }

    /**
     * Posted from showProfile so the scroll runs after the list height is adjusted and the layout
     * pass finishes.
     */
    private void scrollToTop() {
        layout.scrollTo(0, 0);
    }

    private void removeFavorite() {
        AppUtils.showProgressDialog(o(),
                V(R.string.sendingMessage));
        // Each request sends the ONETIME_KEY preference as its token. Server replies are split
        // into a list: index 0 is "SUCCESS" or "FAILED", index 1 is the message, and index 2 is
        // the error code.
        api.deleteFavorite(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                userId
        ).l(new d_2<String>() {
            @Override
            public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
                Logger.log("onFailure", " Throwable " + t);
                if (o() == null) return;
                ((MainActivity) o()).showErrorDialog();
            }

            @Override
            public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
                // The callback can arrive after the fragment is detached. o() is checked first so
                // nothing touches a missing activity.
                if (o() == null) return;
                if (response.d()) {
                    ArrayList<String> resultArray = AppUtils.splitResult(response.a());
                    if (resultArray.size() != 0) {
                        if (resultArray.get(0).equals("SUCCESS")) {
                            AppUtils.dismissProgressDialog();
                            // indexOf is used here so that remove(int) deletes by position.
                            // Calling remove(userId) on a list of Integers would also be treated
                            // as a position.
                            int index = appController.favoriteIds.indexOf(userId);
                            if (index >= 0) appController.favoriteIds.remove(index);
                            favorited = false;
                            btnFavorite.setImageResource(R.drawable.action_icon_favorite);
                            return;
                        } else if (resultArray.get(0).equals("FAILED")) {
                            // The progress dialog is not dismissed before this error dialog,
                            // unlike the other FAILED paths.
                            AppUtils.showMessageDialog(o(), R.string.dialogError,
                                    resultArray.get(1),
                                    R.string.dialogOk);
                            return;
                        }
                    }
                }
                ((MainActivity) o()).showErrorDialog();
            }
        });
    }

    private void blockUser() {
        AppUtils.showProgressDialog(o(),
                V(R.string.sendingMessage));
        api.blockUser(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                userId
        ).l(new d_2<String>() {
            @Override
            public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
                Logger.log("onFailure", " Throwable " + t);
                if (o() == null) return;
                ((MainActivity) o()).showErrorDialog();
            }

            @Override
            public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
                if (o() == null) return;
                if (response.d()) {
                    ArrayList<String> resultArray = AppUtils.splitResult(response.a());
                    if (resultArray.size() != 0) {
                        if (resultArray.get(0).equals("SUCCESS")) {
                            AppUtils.dismissProgressDialog();
                            // After a block or unblock the user can only leave: OK goes back to
                            // the fragment named by the "from" argument.
                            new AlertDialog.Builder(o())
                                    .setMessage(R.string.dialogMessage40)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.dialogOk,
                                            (dialog, which) -> ((MainActivity) o())
                                                    .showFragmentByName(source))
                                    .show();
                            return;
                        } else if (resultArray.get(0).equals("FAILED")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showMessageDialog(o(), R.string.dialogError,
                                    resultArray.get(1),
                                    R.string.dialogOk);
                            return;
                        }
                    }
                }
                ((MainActivity) o()).showErrorDialog();
            }
        });
    }

    private void addFavorite() {
        AppUtils.showProgressDialog(o(),
                V(R.string.sendingMessage));
        api.addFavorite(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                userId
        ).l(new d_2<String>() {
            @Override
            public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
                Logger.log("onFailure", " Throwable " + t);
                if (o() == null) return;
                ((MainActivity) o()).showErrorDialog();
            }

            @Override
            public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
                if (o() == null) return;
                if (response.d()) {
                    ArrayList<String> resultArray = AppUtils.splitResult(response.a());
                    if (resultArray.size() != 0) {
                        if (resultArray.get(0).equals("SUCCESS")) {
                            favorited = true;
                            btnFavorite.setImageResource(R.drawable.action_icon_favorite_on);
                            appController.favoriteIds.add(userId);
                            AppUtils.dismissProgressDialog();
                            return;
                        } else if (resultArray.get(0).equals("FAILED")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showMessageDialog(o(), R.string.dialogError,
                                    resultArray.get(1),
                                    R.string.dialogOk);
                            return;
                        }
                    }
                }
                ((MainActivity) o()).showErrorDialog();
            }
        });
    }

    /**
     * Charges the limitPoints that clickBtnLimit fetched earlier. The call must come after that
     * lookup.
     */
    private void limitUser() {
        AppUtils.showProgressDialog(o(),
                V(R.string.sendingMessage));
        api.limitUser(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                limitPoints,
                userId
        ).l(new d_2<String>() {
            @Override
            public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
                Logger.log("onFailure", " Throwable " + t);
                if (o() == null) return;
                ((MainActivity) o()).showErrorDialog();
            }

            @Override
            public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
                if (o() == null) return;
                if (response.d()) {
                    ArrayList<String> resultArray = AppUtils.splitResult(response.a());
                    if (resultArray.size() != 0) {
                        if (resultArray.get(0).equals("SUCCESS")) {
                            AppUtils.dismissProgressDialog();
                            limited = true;
                            btnLimit.setImageResource(R.drawable.action_icon_limit_on);
                            AppUtils.showDialog(o(),
                                    0, R.string.dialogMessage4, R.string.dialogOk);
                            return;
                        } else if (resultArray.get(0).equals("FAILED")
                                && resultArray.get(2).equals("GERROR")) {
                            ((MainActivity) o()).showPointErrorDialog(false);
                            return;
                        } else if (resultArray.get(0).equals("FAILED")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showMessageDialog(o(), R.string.dialogError,
                                    resultArray.get(1),
                                    R.string.dialogOk);
                            return;
                        }
                    }
                }
                ((MainActivity) o()).showErrorDialog();
            }
        });
    }

    /**
     * Every field is sent as a text/plain multipart part. The message body is URI-encoded first,
     * so the server receives percent-escaped text.
     */
    private void sendMessage() {
        e0_2 tokenPart = e0_2.d(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                z_2.g("text/plain"));
        e0_2 userIdPart = e0_2.d(
                String.valueOf(userId),
                z_2.g("text/plain"));
        e0_2 cdPart = e0_2.d(
                String.valueOf(messageCooldown),
                z_2.g("text/plain"));
        e0_2 pointPart = e0_2.d(
                String.valueOf(messagePoints),
                z_2.g("text/plain"));
        e0_2 messagePart = e0_2.d(
                Uri.encode(message.getText().toString()),
                z_2.g("text/plain"));
        a0_2.c_2 imagePart = null;
        a0_2.c_2 moviePart = null;

        String tempFilePath = "";
        if (attachmentUri != null) {
            CacheCopier cacheCopier = new CacheCopier();
            // The attachment is uploaded from a copy in the cache directory instead of from the
            // content URI. If the copy fails, the message is sent with no attachment.
            if (cacheCopier.copyToCacheDir(y1(), attachmentUri)) {
                Logger.log(TAG, "copyToCacheDir: " + cacheCopier.filePath);
                // キャッシュファイルにコピーして読み込む
                tempFilePath = cacheCopier.filePath;
                File attachmentFile = new File(tempFilePath);
                if (attachmentType == 0) {
                    imagePart = a0_2.c_2.b("picture", Uri.encode(attachmentFile.getName()), e0_2.c(attachmentFile, z_2.g("image/*")));
                } else {
                    moviePart = a0_2.c_2.b("movie", Uri.encode(attachmentFile.getName()), e0_2.c(attachmentFile, z_2.g("video/*")));
                }
            }
        }

        // final にする
        final String listenerTempFilePath = tempFilePath;
        api.sendMessage(tokenPart, userIdPart, cdPart, pointPart, null, messagePart, imagePart, moviePart
        ).l(new d_2<String>() {
            @Override
            public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
                Logger.log("onFailure", " Throwable " + t);
                // sending is reset before the detach check so the send button does not stay locked
                // when the fragment is gone.
                sending = false;
                if (o() == null) return;
                ((MainActivity) o()).showErrorDialog();
            }

            @Override
            public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
                sending = false;
                if (o() == null) return;
                if (response.d()) {
                    ArrayList<String> resultArray = AppUtils.splitResult(response.a());
                    if (resultArray.size() != 0) {
                        if (resultArray.get(0).equals("SUCCESS")) {
                            message.getEditableText().clear();
                            if (!TextUtils.isEmpty(listenerTempFilePath)) {
                                if (new File(listenerTempFilePath).delete()) {
                                    Logger.log(TAG, "deleteFile: " + listenerTempFilePath);
                                }
                                attachmentUri = null;
                            }
                            // With no cooldown only one message is allowed, so the form is hidden
                            // after it is sent.
                            if (messageCooldown == 0) {
                                inputForm.setVisibility(View.GONE);
                            }
                            AppUtils.dismissProgressDialog();
                            AppUtils.showDialog(o(),
                                    0, R.string.dialogMessage11, R.string.dialogOk);
                            return;
                        } else if (resultArray.get(0).equals("FAILED")
                                && resultArray.get(2).equals("GERROR")) {
                            ((MainActivity) o()).showPointErrorDialog(false);
                            return;
                        } else if (resultArray.get(0).equals("FAILED")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showMessageDialog(o(), R.string.dialogError,
                                    resultArray.get(1),
                                    R.string.dialogOk);
                            return;
                        }
                    }
                }
                ((MainActivity) o()).showErrorDialog();
            }
        });
    }

    private void reportUser() {
        AppUtils.showProgressDialog(o(),
                V(R.string.sendingMessage));
        api.reportUser(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                userId
        ).l(new d_2<String>() {
            @Override
            public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
                Logger.log("onFailure", " Throwable " + t);
                if (o() == null) return;
                ((MainActivity) o()).showErrorDialog();
            }

            @Override
            public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
                if (o() == null) return;
                if (response.d()) {
                    ArrayList<String> resultArray = AppUtils.splitResult(response.a());
                    if (resultArray.size() != 0) {
                        if (resultArray.get(0).equals("SUCCESS")) {
                            blocked = true;
                            AppUtils.dismissProgressDialog();
                            AppUtils.showDialog(o(), 0, R.string.dialogMessage8, R.string.dialogOk);
                            return;
                        } else if (resultArray.get(0).equals("FAILED")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showMessageDialog(o(), R.string.dialogError, resultArray.get(1),
                                    R.string.dialogOk);
                            return;
                        }
                    }
                }
                ((MainActivity) o()).showErrorDialog();
            }
        });
    }

    /**
     * Type 6 is the image price. The thumbnail loads only after a successful price lookup and is
     * transformed with the parameters 0, 100 and false.
     */
    private void loadImagePoints() {
        api.getPoint(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                6,
                userId
        ).l(new d_2<String>() {
            @Override
            public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
                Logger.log("onFailure", " Throwable " + t);
            }

            @Override
            public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
                if (o() == null) return;
                if (response.d()) {
                    ArrayList<String> resultArray = AppUtils.splitResult(response.a());
                    // get(0) runs before the size check. This is safe only because splitResult is
                    // expected to return at least one element.
                    if (resultArray.get(0).equals("SUCCESS")
                            && resultArray.size() > 1) {
                        t_2.p(o())
                                .k(thumbnailUrl)
                                .h(new n4.b_2()
                                        .f(0.0F)
                                        .i(100.0F)
                                        .j(false)
                                        .g())
                                .c()
                                .e(thumbnailImage);
                        imagePoints = Integer.parseInt(resultArray.get(1));
                        if (imagePoints > 0) {
                            imageFilter.setVisibility(View.VISIBLE);
                            imageBadge.setText(W(R.string.textPoint, imagePoints));
                            imageBadge.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Type 7 is the movie price. The movie button becomes visible only once a price is known, even
     * when that price is 0.
     */
    private void loadMoviePoints() {
        api.getPoint(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                7,
                userId
        ).l(new d_2<String>() {
            @Override
            public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
                Logger.log("onFailure", " Throwable " + t);
            }

            @Override
            public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
                if (o() == null) return;
                if (response.d()) {
                    ArrayList<String> resultArray = AppUtils.splitResult(response.a());
                    if (resultArray.get(0).equals("SUCCESS")
                            && resultArray.size() > 1) {
                        moviePoints = Integer.parseInt(resultArray.get(1));
                        btnMovie.setVisibility(View.VISIBLE);
                        if (moviePoints > 0) {
                            movieBadge.setText(W(R.string.textPoint, moviePoints));
                            movieBadge.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads fixed positions: 1 nickname, 2 gender ("1" selects the female assets), 3 address, 4
     * birth date, 5 introduction, 6 height, 12/13 image and thumbnail URLs, 14 movie URL, 15
     * favorite, 16 limited, 17 blocked, 18 area. Any reply shorter than 19 elements throws.
     */
    private void showProfile(ArrayList<String> resultArray) {
        if (o() == null) return;
        if (!resultArray.get(13).equals("")) {
            // サムネイルをリクエスト
            thumbnailUrl = resultArray.get(13);
            // URLを取得
            imageUrl = resultArray.get(12);
            // ポイントを取得
            loadImagePoints();
        } else {
            if (resultArray.get(2).equals(String.valueOf(1))) {
                thumbnailImage.setImageResource(R.drawable.no_image_female);
            } else {
                thumbnailImage.setImageResource(R.drawable.no_image_male);
            }
        }
        if (!resultArray.get(14).equals("")) {
            movieUrl = resultArray.get(14);
            loadMoviePoints();
        }
        if (!resultArray.get(1).trim().equals("")) {
            ((MainActivity) o()).setHeaderTitle(W(R.string.headerChat, resultArray.get(1)));
            ProfileItem nickNameItem = new ProfileItem();
            nickNameItem.title = V(R.string.menuListNickName);
            nickNameItem.value = resultArray.get(1).trim();
            profileItems.add(nickNameItem);
        } else {
            // ニックネームが空白の場合はヘッダをクリアする
            ((MainActivity) o()).setHeaderTitle("");
        }
        if (!resultArray.get(3).equals("")) {
            ProfileItem addressItem = new ProfileItem();
            addressItem.title = V(R.string.menuListAddress);
            addressItem.value = resultArray.get(3);
            profileItems.add(addressItem);
        }
        if (!resultArray.get(18).equals("")) {
            ProfileItem areaItem = new ProfileItem();
            areaItem.title = V(R.string.menuListArea);
            areaItem.value = resultArray.get(18) + V(R.string.textKM);
            profileItems.add(areaItem);
        }
        String age = "";
        if (!resultArray.get(4).equals("")) {
            try {
                age = AppUtils.calcAge(resultArray.get(4));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (!age.equals("")) {
                ProfileItem ageItem = new ProfileItem();
                ageItem.title = V(R.string.menuListAge);
                ageItem.value = age + V(R.string.textAge);
                profileItems.add(ageItem);
            }
        }
        if (!resultArray.get(6).equals("")) {
            ProfileItem heightItem = new ProfileItem();
            heightItem.title = V(R.string.menuListHeight);
            heightItem.value = resultArray.get(6) + V(R.string.textCM);
            profileItems.add(heightItem);
        }
        int[] paramArray;
        if (Integer.parseInt(resultArray.get(2)) == 1) {
            paramArray = Constants.FEMALE_PARAM_ARRAYS;
        } else {
            paramArray = Constants.MALE_PARAM_ARRAYS;
        }
        // PARAM_INDEXES, paramArray and profileParamTitles are walked in parallel, so their
        // lengths must match. Each value is an index into the string array for that attribute. For
        // example, a "2" shows element 2 of that array.
        for (int i = 0; i < Constants.PARAM_INDEXES.length; i++) {
            if (!resultArray.get(Constants.PARAM_INDEXES[i]).equals("")) {
                String[] detailArray = P().getStringArray(paramArray[i]);
                ProfileItem detailProfile = new ProfileItem();
                detailProfile.title = profileParamTitles[i];
                detailProfile.value = detailArray[Integer.parseInt(resultArray.get(Constants.PARAM_INDEXES[i]))];
                Logger.log("profile.value", detailProfile.value);
                profileItems.add(detailProfile);
            }
        }
        // The adapter is notified only once all rows are added. The list height is then set to fit
        // its rows, because it sits inside a ScrollView.
        if (profileItems.size() > 0) {
            itemAdapter.notifyDataSetChanged();
            AppUtils.adjustListViewHeight(profileList);
        }
        // Only a single space means there is no introduction. An empty string is still shown, as
        // an empty text.
        if (!resultArray.get(5).equals(" ")) {
            selfIntroduction.setText(resultArray.get(5).trim());
        } else {
            selfIntroduction.setVisibility(View.GONE);
        }
        // No cooldown counts as already limited, so the limit button does nothing for such
        // profiles.
        if (resultArray.get(16).equals("1") || messageCooldown == 0) {
            limited = true;
            btnLimit.setImageResource(R.drawable.action_icon_limit_on);
        }
        if (resultArray.get(15).equals("1")) {
            favorited = true;
            btnFavorite.setImageResource(R.drawable.action_icon_favorite_on);
        }
        if (resultArray.get(17).equals("1")) {
            blocked = true;
        }
        // コンテンツの表示が完了したタイミングでスクロール位置を先頭に戻す
        layout.post(this::scrollToTop);
    }

    @Override
    public void C0() {
        super.C0();
        // Releases the ButterKnife bindings when the view is destroyed. The binding object throws
        // if this runs twice.
        unbinder.a();
    }

    @OnClick
    public void clickBtnAttachment() {
        attachmentUri = null;
        new AlertDialog.Builder(o())
                .setSingleChoiceItems(R.array.selectAttachment, attachmentType,
                        this::onAttachmentTypeSelected)
                .setPositiveButton(V(R.string.dialogOk),
                        this::onAttachmentConfirmed)
                .setNegativeButton(V(R.string.dialogCancel), null)
                .show();
    }

    @OnClick
    public void clickBtnBlock() {
        if (blocked) {
            new AlertDialog.Builder(o())
                    .setMessage(V(R.string.dialogMessage39))
                    .setCancelable(false)
                    .setPositiveButton(V(R.string.dialogYes),
                            this::onUnblockConfirmed)
                    .setNegativeButton(V(R.string.dialogNo), null)
                    .show();
        } else {
            // 違反報告理由をリセット
            reportReason = 0;
            new AlertDialog.Builder(o())
                    .setCancelable(false)
                    .setSingleChoiceItems(R.array.reportItems, reportReason,
                            this::onReportReasonSelected)
                    .setPositiveButton(V(R.string.dialogOk),
                            this::showReportConfirmation)
                    .setNegativeButton(V(R.string.dialogCancel), null)
                    .show();
        }
    }

    @OnClick
    public void clickBtnFavorite() {
        if (favorited) {
            removeFavorite();
        } else {
            addFavorite();
        }
    }

    /**
     * Type 14 is the price for limiting this user. The user sees that price and must confirm
     * before limitUser charges it. Pressing the button again once limited does nothing.
     */
    @OnClick
    public void clickBtnLimit() {
        if (limited) {
            return;
        } else {
            api.getPoint(
                    AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                    14,
                    userId
            ).l(new d_2<String>() {
                @Override
                public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
                    Logger.log("onFailure", " Throwable " + t);
                    if (o() == null) return;
                    ((MainActivity) o()).showErrorDialog();
                }

                @Override
                public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
                    if (o() == null) return;
                    if (response.d()) {
                        ArrayList<String> resultArray = AppUtils.splitResult(response.a());
                        if (resultArray.size() != 0) {
                            if (resultArray.get(0).equals("SUCCESS") && resultArray.size() > 1) {
                                AppUtils.dismissProgressDialog();
                                limitPoints = Integer.parseInt(resultArray.get(1));
                                new AlertDialog.Builder(o())
                                        .setMessage(W(R.string.dialogMessage3, limitPoints))
                                        .setPositiveButton(V(R.string.dialogYes),
                                                this::limitUserConfirmed)
                                        .setNegativeButton(V(R.string.dialogNo), null)
                                        .show();
                                return;
                            } else if (resultArray.get(0).equals("FAILED") && resultArray.size() > 1) {
                                AppUtils.dismissProgressDialog();
                                AppUtils.showMessageDialog(o(), R.string.dialogError,
                                        resultArray.get(1),
                                        R.string.dialogOk);
                                return;
                            }
                        }
                    }
                    ((MainActivity) o()).showErrorDialog();
                }

                private void limitUserConfirmed(DialogInterface dialog, int which) {
                    limitUser();
                }
            });
        }
    }

    /**
     * With a price of 0 the movie opens directly in an external viewer. Otherwise the points are
     * spent first, and the viewer opens only on SUCCESS.
     */
    @OnClick
    public void clickBtnMovie() {
        if (movieUrl.length() == 0) return;
        if (moviePoints > 0) {
            AppUtils.showProgressDialog(o(),
                    V(R.string.loadingMessage));
            api.usePoint(
                    AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                    7,
                    moviePoints,
                    userId
            ).l(new d_2<String>() {
                @Override
                public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
                    Logger.log("onFailure", " Throwable " + t);
                    if (o() == null) return;
                    ((MainActivity) o()).showErrorDialog();
                }

                @Override
                public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
                    if (o() == null) return;
                    if (response.d()) {
                        ArrayList<String> resultArray = AppUtils.splitResult(response.a());
                        if (resultArray.size() != 0) {
                            if (resultArray.get(0).equals("SUCCESS")) {
                                AppUtils.dismissProgressDialog();
                                Intent myIntent = new Intent();
                                myIntent.setAction(Intent.ACTION_VIEW);
                                myIntent.setDataAndType(Uri.parse(movieUrl), "video/*");
                                o().startActivity(myIntent);
                                return;
                            } else if (resultArray.get(0).equals("FAILED")
                                    && resultArray.get(2).equals("GERROR")) {
                                ((MainActivity) o()).showPointErrorDialog(false);
                                return;
                            } else {
                                AppUtils.dismissProgressDialog();
                                AppUtils.showMessageDialog(o(), R.string.dialogError, resultArray.get(1),
                                        R.string.dialogOk);
                                return;
                            }
                        }
                    }
                    ((MainActivity) o()).showErrorDialog();
                }
            });
        } else {
            Intent myIntent = new Intent();
            myIntent.setAction(Intent.ACTION_VIEW);
            myIntent.setDataAndType(Uri.parse(movieUrl), "video/*");
            Q1(myIntent);
        }
    }

    @OnClick
    public void clickBtnSendMessage() {
        // The sending flag blocks a second send until the current request or price lookup
        // finishes.
        if (sending) return;
        if (message.getText().length() == 0) {
            AppUtils.showDialog(o(),
                    R.string.dialogError, R.string.dialogMessage10, R.string.dialogOk);
            return;
        }
        sending = true;
        if (messageCooldown == 0) {
            sendMessage();
        } else {
            AppUtils.showProgressDialog(o(),
                    V(R.string.sendingMessage));
            // Type 9 is the message price. messagePoints is filled from this lookup before
            // sendMessage reads it.
            api.getPoint(
                    AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                    9,
                    userId
            ).l(new d_2<String>() {
                @Override
                public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
                    Logger.log("onFailure", " Throwable " + t);
                    if (o() == null) return;
                    ((MainActivity) o()).showErrorDialog();
                    sending = false;
                }

                @Override
                public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
                    if (o() == null) return;
                    if (response.d()) {
                        ArrayList<String> resultArray = AppUtils.splitResult(response.a());
                        if (resultArray.size() != 0) {
                            if (resultArray.get(0).equals("SUCCESS") && resultArray.size() > 1) {
                                messagePoints = Integer.parseInt(resultArray.get(1));
                                sendMessage();
                                return;
                            } else if (resultArray.get(0).equals("FAILED") && resultArray.size() > 1) {
                                AppUtils.dismissProgressDialog();
                                AppUtils.showMessageDialog(o(), R.string.dialogError,
                                        resultArray.get(1),
                                        R.string.dialogOk);
                            } else {
                                ((MainActivity) o()).showErrorDialog();
                            }
                        } else {
                            ((MainActivity) o()).showErrorDialog();
                        }
                    } else {
                        ((MainActivity) o()).showErrorDialog();
                    }
                    sending = false;
                }
            });
        }
    }

    /**
     * This mirrors clickBtnMovie. It uses image price type 6 and opens ImageViewActivity with the
     * full image URL.
     */
    @OnClick
    public void clickThumbnail() {
        if (imageUrl.length() == 0) return;
        if (imagePoints > 0) {
            AppUtils.showProgressDialog(o(),
                    V(R.string.loadingMessage));
            api.usePoint(
                    AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                    6,
                    imagePoints,
                    userId
            ).l(new d_2<String>() {
                @Override
                public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
                    Logger.log("onFailure", " Throwable " + t);
                    if (o() == null) return;
                    ((MainActivity) o()).showErrorDialog();
                }

                @Override
                public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
                    if (o() == null) return;
                    if (response.d()) {
                        ArrayList<String> resultArray = AppUtils.splitResult(response.a());
                        if (resultArray.size() != 0) {
                            if (resultArray.get(0).equals("SUCCESS")) {
                                AppUtils.dismissProgressDialog();
                                Intent intent = new Intent(o(), ImageViewActivity.class);
                                intent.putExtra("imageURL", imageUrl);
                                o().startActivity(intent);
                                return;
                            } else if (resultArray.get(0).equals("FAILED")
                                    && resultArray.get(2).equals("GERROR")) {
                                ((MainActivity) o()).showPointErrorDialog(false);
                                return;
                            } else {
                                AppUtils.dismissProgressDialog();
                                AppUtils.showMessageDialog(o(), R.string.dialogError, resultArray.get(1),
                                        R.string.dialogOk);
                                return;
                            }
                        }
                    }
                    ((MainActivity) o()).showErrorDialog();
                }
            });
        } else {
            Intent intent = new Intent(o(), ImageViewActivity.class);
            intent.putExtra("imageURL", imageUrl);
            Q1(intent);
        }
    }

    @OnFocusChange
    public void focusChange(View v, boolean hasFocus) {
        if (o() == null) return;
        if (!hasFocus) {
            AppUtils.hideKeyboard(o(), v);
        }
    }

    /**
     * Returning false leaves the touch unconsumed so scrolling still works. ACTION_DOWN clears
     * focus, which hides the keyboard through focusChange.
     */
    @OnTouch
    public boolean touchBackground(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            message.clearFocus();
        }
        return false;
    }

    @Override
    public View z0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        unbinder = ButterKnife.b(this, view);

        // Without an activity or arguments the view is returned unbound, and the data fields stay
        // null.
        if (o() == null || t() == null) return view;

        appController = (AppController) o().getApplication();
        api = appController.getApiService();
        context = o().getApplicationContext();

        ((MainActivity) o()).setBackVisible(true);
        userId = t().getInt("userId", 0);
        Logger.log(TAG + ".userId", String.valueOf(userId));

        // 必須パラメータが不足している場合はエラーダイアログを表示する
        if (userId == 0) {
            AppUtils.showDialog(o(),
                    R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            return view;
        }

        // A missing cooldown defaults to 1, which means a price lookup is done before each send.
        messageCooldown = t().getInt("messageSendCd", 1);

        if (t().getBoolean("hideInputForm", false)) {
            inputForm.setVisibility(View.GONE);
        }

        source = t().getString("from", "");

        profileItems = new ArrayList<>();
        itemAdapter = new ListAdapter(o(), R.layout.profile_list_item, profileItems);
        profileList.setAdapter(itemAdapter);

        AppUtils.showProgressDialog(o(),
                V(R.string.loadingMessage));
        api.getProfile(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                userId,
                messageCooldown,
                null
        ).l(new d_2<String>() {
            @Override
            public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
                Logger.log("onFailure", " Throwable " + t);
                if (o() == null) return;
                ((MainActivity) o()).showErrorDialog();
            }

            @Override
            public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
                if (o() == null) return;
                if (response.d()) {
                    ArrayList<String> resultArray = AppUtils.splitResult(response.a());
                    if (resultArray.size() != 0) {
                        // showProfile runs before the progress dialog is dismissed, so the loading
                        // dialog covers the moment the rows are filled.
                        if (resultArray.get(0).equals("SUCCESS") && resultArray.size() > 1) {
                            showProfile(resultArray);
                            AppUtils.dismissProgressDialog();
                            return;
                        } else if (resultArray.get(0).equals("FAILED")
                                && resultArray.get(2).equals("GERROR")) {
                            AppUtils.dismissProgressDialog();
                            ((MainActivity) o()).showPointErrorDialog(true);
                            return;
                        } else if (resultArray.get(0).equals("FAILED")
                                && resultArray.get(2).equals("DUMMY")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showMessageDialog(o(), R.string.dialogError,
                                    resultArray.get(1),
                                    R.string.dialogOk);
                            return;
                        }
                    }
                }
                ((MainActivity) o()).showErrorDialog();
            }
        });
        return view;
    }
}
