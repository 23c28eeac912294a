/*
 * Shows one user's profile, chosen by the userId argument, and lets the viewer favorite, limit,
 * report or block that user, open their paid image and video, and send them a message with an
 * optional image or video attachment. onCreateView binds the views and requests the user data. A
 * SUCCESS reply goes to showProfile, which appends title/value rows to profileItems for
 * ListAdapter, starts the image and movie price lookups and sets the limited, favorited and
 * blocked flags that the click handlers read later. Each request sends the stored ONETIME_KEY,
 * turns the string body into a list with AppUtils.parseResponse and branches on element 0:
 * SUCCESS, or FAILED with a message in element 1 and sometimes a code in element 2. Paid actions
 * run in two steps: a getActionPointForUser call stores the price in a field, and a later request
 * passes that price along with the action.
 */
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

import androidx.activity.result.contract.ActivityResultContracts;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;
import butterknife.Unbinder;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import com.squareup.picasso.Picasso;

public class ProfileFragment extends Fragment {

    public static final String TAG = "ProfileFragment";

    @BindView(R.id.layout)
    ScrollView layout;
    @BindView(R.id.selfIntroduction)
    TextView selfIntroduction;
    @BindView(R.id.profileList)
    ListView profileList;
    @BindView(R.id.inputForm)
    LinearLayout inputForm;
    @BindView(R.id.message)
    EditText message;
    @BindView(R.id.thumbnailImage)
    ImageView thumbnailImage;
    @BindView(R.id.btnLimit)
    ImageView btnLimit;
    @BindView(R.id.btnFavorite)
    ImageView btnFavorite;
    @BindView(R.id.btnBlock)
    ImageView btnBlock;
    @BindView(R.id.btnMovie)
    ImageView btnMovie;

    @BindView(R.id.imageBadge)
    TextView imageBadge;
    @BindView(R.id.movieBadge)
    TextView movieBadge;
    @BindView(R.id.imageFilter)
    TextView imageFilter;

    /**
     * Row titles for the coded attributes in showProfile. Entry i labels the value read at
     * ProfileConstants.femaleParamCodes[i], which is decoded with the string array at
     * paramArray[i].
     */
    @BindArray(R.array.profileParamTitles)
    String[] profileParamTitles;

    private AppController appController;
    private ApiService api;
    /**
     * The application context, used only to read the ONETIME_KEY preference for each request.
     */
    private Context context;
    private ListAdapter itemAdapter;
    private List<ProfileItem> profileItems;
    private Unbinder unbinder;
    /**
     * Set from the userId argument. A value of 0 means the argument was missing, and onCreateView
     * then stops before any request.
     */
    private int userId;
    /**
     * From the messageSendCd argument, with a default of 1. When it is 0, a send skips the price
     * lookup, showProfile marks the user as limited, and a successful send hides the input form.
     * The value is also sent with getUserData and with each message.
     */
    private int messageCooldown;
    /**
     * Fragment name from the from argument. After a successful block, the notice's OK button
     * returns to it through MainActivity.showFragmentByName.
     */
    private String source;

    /**
     * Once this is true, clickBtnLimit returns at once. It is set by showProfile or by a
     * successful limitUser.
     */
    private boolean limited = false;
    /**
     * Price returned by the lookup in clickBtnLimit, which limitUser sends back unchanged.
     */
    private int limitPoints = 0;
    /**
     * Chooses which request clickBtnFavorite sends. It is set only from server replies, never when
     * the button is tapped.
     */
    private boolean favorited = false;
    /**
     * When true, clickBtnBlock offers the blockUser confirmation instead of the report-reason
     * chooser. It is set by showProfile or by a successful reportUser.
     */
    private boolean blocked = false;

    private String thumbnailUrl = "";
    /**
     * An empty imageUrl makes clickThumbnail do nothing. showProfile fills it only when a
     * thumbnail URL is present.
     */
    private String imageUrl = "";
    /**
     * Price to view the full image, from loadImagePoints. A value of 0 means clickThumbnail opens
     * the image without spending points.
     */
    private int imagePoints = 0;
    private String movieUrl = "";
    /**
     * Price to open the movie, from loadMoviePoints. A value of 0 means clickBtnMovie opens it
     * directly.
     */
    private int moviePoints = 0;
    /**
     * Stays 0 unless a send with a nonzero cooldown fetched a price. sendMessage includes it in
     * every message.
     */
    private int messagePoints = 0;

    /**
     * Set when a send starts so that repeated taps are ignored. sendMessage's callbacks and the
     * failing branches of the price lookup clear it.
     */
    private boolean sending = false;
    /**
     * Row index picked in the report chooser. Only 0 and 1 lead on to a confirmation dialog.
     */
    private int reportReason = 0;

    /**
     * Content Uri of the picked attachment. When it is null, the next message goes without a file.
     */
    private Uri attachmentUri = null;
    /**
     * A value of 0 selects images and any other value selects videos. It is kept between dialogs
     * as the preselected row, and sendMessage uses it to choose the picture or movie field.
     */
    private int attachmentType = 0;

    private final ActivityResultLauncher<String[]> imagePicker;

    public ProfileFragment() {
        // Registered at construction because AndroidX accepts registerForActivityResult only
        // before the fragment is created. OpenDocument hands the picked Uri, or null when the
        // picker is cancelled, to onImagePicked.
        imagePicker = registerForActivityResult(new ActivityResultContracts.OpenDocument(),
                this::onImagePicked);
    }

    /**
     * Called as soon as a row is tapped, before OK is pressed. Here which is the row index, so
     * attachmentType already holds the choice when onAttachmentConfirmed runs.
     */
    private void onAttachmentTypeSelected(DialogInterface dialog, int which) {
        attachmentType = which;
    }

    /**
     * Opens the system document picker filtered by the MIME list for the chosen kind. The result
     * comes back later through onImagePicked, not here.
     */
    private void onAttachmentConfirmed(DialogInterface dialog, int which) {
        if (attachmentType == 0) {
            imagePicker.launch(ProfileConstants.imageMimeTypes);
        } else {
            imagePicker.launch(ProfileConstants.videoMimeTypes);
        }
    }

    /**
     * Runs the same blockUser request as onBlockConfirmed.
     */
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
     * OK handler of the report-reason chooser. The which argument here is the button, so the
     * chosen row is read from reportReason instead: 0 asks to confirm reportUser, 1 asks to
     * confirm blockUser, and any other index closes with no request. Both confirmations are
     * non-cancelable, so only Yes or No closes them.
     */
    private void showReportConfirmation(DialogInterface dialog, int which) {
        switch (reportReason) {
            case 0:
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.dialogMessage7))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.dialogYes),
                                this::onReportConfirmed)
                        .setNegativeButton(getString(R.string.dialogNo), null)
                        .show();
                break;
            case 1:
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.dialogMessage39))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.dialogYes),
                                this::onBlockConfirmed)
                        .setNegativeButton(getString(R.string.dialogNo), null)
                        .show();
                break;
        }
    }

    /**
     * Keeps the pick only when the content resolver reports a type starting with image/ or video/.
     * A null Uri from a cancelled picker, a missing context, an unknown type or any other type
     * leaves attachmentUri as it was, which after clickBtnAttachment is null. The type is not
     * checked against attachmentType.
     */
    private void onImagePicked(Uri uri) {
        if (getContext() != null && uri != null) {
            String mimeType = getContext().getContentResolver().getType(uri);
            if (mimeType == null) return;
            if (mimeType.startsWith("image/")
                    || mimeType.startsWith("video/")) {
                attachmentUri = uri;
            }
        }
    }

    /**
     * One row of the profile list: a label and its display text, both filled in by showProfile.
     */
    static class ProfileItem {
        String title;
        String value;
    }

    /**
     * Shows profileItems in profileList, inflating profile_list_item rows and reusing recycled
     * ones through ViewHolder.
     */
    public class ListAdapter extends ArrayAdapter<ProfileItem> {

        public ListAdapter(Context context, int layoutId, List<ProfileItem> itemList) {
            super(context, layoutId, itemList);
        }

        @Override
        public int getCount() {
            // Counts the fragment's own list, so rows that showProfile appends are counted once
            // notifyDataSetChanged runs.
            return profileItems.size();
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as the id.
            return position;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its holder in its tag, so the view lookups happen
            // only when a row is first inflated. The tag is set right after binding, which keeps
            // every recycled row paired with its holder.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.profile_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            ProfileItem item = getItem(position);
            // A null item leaves the row showing whatever text it held before.
            if (item != null) {
                viewHolder.profileTitle.setText(item.title);
                viewHolder.profileValue.setText(item.value);
            }

            return convertView;
        }

        /**
         * Binds the row's two TextViews once per inflated row. The Unbinder returned by bind is
         * not kept.
         */
        public class ViewHolder {

            @BindView(R.id.profileTitle)
            TextView profileTitle;
            @BindView(R.id.profileValue)
            TextView profileValue;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    private void scrollToTop() {
        layout.scrollTo(0, 0);
    }

    /**
     * Asks the server to drop userId from the favorites. On SUCCESS it removes one entry from the
     * shared appController.favoriteIds, clears favorited and restores the plain icon. On FAILED it
     * shows the message in element 1. Any other reply, an HTTP error or a network failure ends in
     * MainActivity's generic error dialog.
     */
    private void removeFavorite() {
        AppUtils.showProgressDialog(getActivity(),
                getString(R.string.sendingMessage));
        api.removeFavorite(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                userId
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The callback can arrive after the fragment is detached. getActivity() is checked first so
                // nothing touches a missing activity.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    ArrayList<String> resultArray = AppUtils.parseResponse(response.body());
                    if (resultArray.size() != 0) {
                        if (resultArray.get(0).equals("SUCCESS")) {
                            AppUtils.dismissProgressDialog();
                            // index is an int, so remove deletes by position. A missing id gives
                            // -1, and the list is then left alone.
                            int index = appController.favoriteIds.indexOf(userId);
                            if (index >= 0) appController.favoriteIds.remove(index);
                            favorited = false;
                            btnFavorite.setImageResource(R.drawable.action_icon_favorite);
                            return;
                        } else if (resultArray.get(0).equals("FAILED")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError,
                                    resultArray.get(1),
                                    R.string.dialogOk);
                            return;
                        }
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Sends the block request for userId. On SUCCESS a non-cancelable notice appears, and its OK
     * button switches MainActivity to the fragment named by source. FAILED shows element 1, and
     * anything else shows the generic error dialog.
     */
    private void blockUser() {
        AppUtils.showProgressDialog(getActivity(),
                getString(R.string.sendingMessage));
        api.blockUser(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                userId
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    ArrayList<String> resultArray = AppUtils.parseResponse(response.body());
                    if (resultArray.size() != 0) {
                        if (resultArray.get(0).equals("SUCCESS")) {
                            AppUtils.dismissProgressDialog();
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.dialogMessage40)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.dialogOk,
                                            (dialog, which) -> ((MainActivity) getActivity())
                                                    .showFragmentByName(source))
                                    .show();
                            return;
                        } else if (resultArray.get(0).equals("FAILED")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError,
                                    resultArray.get(1),
                                    R.string.dialogOk);
                            return;
                        }
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Registers userId as a favorite. On SUCCESS it sets favorited, lights the icon and appends
     * userId to appController.favoriteIds, the same list removeFavorite takes it out of. The
     * progress dialog is dismissed after those updates.
     */
    private void addFavorite() {
        AppUtils.showProgressDialog(getActivity(),
                getString(R.string.sendingMessage));
        api.registFavorite(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                userId
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    ArrayList<String> resultArray = AppUtils.parseResponse(response.body());
                    if (resultArray.size() != 0) {
                        if (resultArray.get(0).equals("SUCCESS")) {
                            favorited = true;
                            btnFavorite.setImageResource(R.drawable.action_icon_favorite_on);
                            appController.favoriteIds.add(userId);
                            AppUtils.dismissProgressDialog();
                            return;
                        } else if (resultArray.get(0).equals("FAILED")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError,
                                    resultArray.get(1),
                                    R.string.dialogOk);
                            return;
                        }
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Applies the limit at the price limitPoints, which the user has just accepted in
     * clickBtnLimit's dialog. SUCCESS sets limited, swaps the icon and shows a notice. FAILED with
     * GERROR in element 2 is tested before plain FAILED and is handed to
     * MainActivity.showPointErrorDialog(false), without dismissing the progress dialog here.
     * Because that test reads element 2, a FAILED reply must carry at least three elements.
     */
    private void limitUser() {
        AppUtils.showProgressDialog(getActivity(),
                getString(R.string.sendingMessage));
        api.sendFreeUser(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                limitPoints,
                userId
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    ArrayList<String> resultArray = AppUtils.parseResponse(response.body());
                    if (resultArray.size() != 0) {
                        if (resultArray.get(0).equals("SUCCESS")) {
                            AppUtils.dismissProgressDialog();
                            limited = true;
                            btnLimit.setImageResource(R.drawable.action_icon_limit_on);
                            AppUtils.showResourceAlertDialog(getActivity(),
                                    0, R.string.dialogMessage4, R.string.dialogOk);
                            return;
                        } else if (resultArray.get(0).equals("FAILED")
                                && resultArray.get(2).equals("GERROR")) {
                            ((MainActivity) getActivity()).showPointErrorDialog(false);
                            return;
                        } else if (resultArray.get(0).equals("FAILED")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError,
                                    resultArray.get(1),
                                    R.string.dialogOk);
                            return;
                        }
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Posts the message as multipart form data. It sends the key, userId, messageCooldown,
     * messagePoints and the text as plain-text parts, plus a null fifth argument and at most one
     * file part. Callers set sending first, and both callbacks clear it before the activity check,
     * so the guard is released even after detach. The reply branches match limitUser, with GERROR
     * going to showPointErrorDialog(false).
     */
    private void sendMessage() {
        RequestBody tokenPart = RequestBody.create(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                MediaType.parse("text/plain"));
        RequestBody userIdPart = RequestBody.create(
                String.valueOf(userId),
                MediaType.parse("text/plain"));
        RequestBody cdPart = RequestBody.create(
                String.valueOf(messageCooldown),
                MediaType.parse("text/plain"));
        RequestBody pointPart = RequestBody.create(
                String.valueOf(messagePoints),
                MediaType.parse("text/plain"));
        // Uri.encode percent-escapes the text, so "hi there" is sent as "hi%20there".
        RequestBody messagePart = RequestBody.create(
                Uri.encode(message.getText().toString()),
                MediaType.parse("text/plain"));
        MultipartBody.Part imagePart = null;
        MultipartBody.Part moviePart = null;

        String tempFilePath = "";
        // The picked Uri is first copied into the app cache through CacheCopier, and that copy is
        // uploaded. If copying fails, the message is sent without an attachment and no error is
        // shown.
        if (attachmentUri != null) {
            CacheCopier cacheCopier = new CacheCopier();
            if (cacheCopier.copyToCacheDir(requireContext(), attachmentUri)) {
                AppLog.debug(TAG, "copyToCacheDir: " + cacheCopier.filePath);
                // キャッシュファイルにコピーして読み込む
                tempFilePath = cacheCopier.filePath;
                File attachmentFile = new File(tempFilePath);
                if (attachmentType == 0) {
                    imagePart = MultipartBody.Part.createFormData("picture", Uri.encode(attachmentFile.getName()), RequestBody.create(attachmentFile, MediaType.parse("image/*")));
                } else {
                    moviePart = MultipartBody.Part.createFormData("movie", Uri.encode(attachmentFile.getName()), RequestBody.create(attachmentFile, MediaType.parse("video/*")));
                }
            }
        }

        // final にする
        final String listenerTempFilePath = tempFilePath;
        // The cache path is captured for the success handler, which deletes the copy. An empty
        // path means nothing was copied and nothing needs deleting.
        api.sendMessage(tokenPart, userIdPart, cdPart, pointPart, null, messagePart, imagePart, moviePart
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                sending = false;
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                sending = false;
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    ArrayList<String> resultArray = AppUtils.parseResponse(response.body());
                    if (resultArray.size() != 0) {
                        if (resultArray.get(0).equals("SUCCESS")) {
                            message.getEditableText().clear();
                            // Only a successful send deletes the cached copy and resets
                            // attachmentUri. A failed send keeps attachmentUri, so the next send
                            // attaches the file again.
                            if (!TextUtils.isEmpty(listenerTempFilePath)) {
                                if (new File(listenerTempFilePath).delete()) {
                                    AppLog.debug(TAG, "deleteFile: " + listenerTempFilePath);
                                }
                                attachmentUri = null;
                            }
                            // With a cooldown of 0, one successful send hides the input form.
                            if (messageCooldown == 0) {
                                inputForm.setVisibility(View.GONE);
                            }
                            AppUtils.dismissProgressDialog();
                            AppUtils.showResourceAlertDialog(getActivity(),
                                    0, R.string.dialogMessage11, R.string.dialogOk);
                            return;
                        } else if (resultArray.get(0).equals("FAILED")
                                && resultArray.get(2).equals("GERROR")) {
                            ((MainActivity) getActivity()).showPointErrorDialog(false);
                            return;
                        } else if (resultArray.get(0).equals("FAILED")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError,
                                    resultArray.get(1),
                                    R.string.dialogOk);
                            return;
                        }
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Sends a report for userId. Only the key and userId are sent, not reportReason. On SUCCESS it
     * sets blocked, so the next press of the block button goes to the blockUser confirmation, and
     * it shows a notice. FAILED shows element 1.
     */
    private void reportUser() {
        AppUtils.showProgressDialog(getActivity(),
                getString(R.string.sendingMessage));
        api.sendWarning(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                userId
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    ArrayList<String> resultArray = AppUtils.parseResponse(response.body());
                    if (resultArray.size() != 0) {
                        if (resultArray.get(0).equals("SUCCESS")) {
                            blocked = true;
                            AppUtils.dismissProgressDialog();
                            AppUtils.showResourceAlertDialog(getActivity(), 0, R.string.dialogMessage8, R.string.dialogOk);
                            return;
                        } else if (resultArray.get(0).equals("FAILED")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, resultArray.get(1),
                                    R.string.dialogOk);
                            return;
                        }
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Looks up the price to view this user's full image, passing 6, the same value clickThumbnail
     * passes to usePoint. Only a SUCCESS reply with a price loads the thumbnail from thumbnailUrl.
     * Failures, HTTP errors and other replies are silent and leave the thumbnail empty and
     * imagePoints at 0. No progress dialog is involved.
     */
    private void loadImagePoints() {
        api.getActionPointForUser(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                6,
                userId
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    ArrayList<String> resultArray = AppUtils.parseResponse(response.body());
                    // get(0) runs before the size check. This is safe only because parseResponse is
                    // expected to return at least one element.
                    if (resultArray.get(0).equals("SUCCESS")
                            && resultArray.size() > 1) {
                        // Picasso fits the picture to thumbnailImage and rounds it with a 100dp
                        // corner radius and no border.
                        Picasso.with(getActivity())
                                .load(thumbnailUrl)
                                .transform(new RoundedTransformationBuilder()
                                        .borderWidthDp(0.0F)
                                        .cornerRadiusDp(100.0F)
                                        .oval(false)
                                        .build())
                                .fit()
                                .into(thumbnailImage);
                        // Element 1 must be a decimal integer, or parseInt throws. A positive
                        // price shows the filter overlay and a badge formatted with
                        // R.string.textPoint. A price of 0 leaves both hidden, and the image then
                        // opens for free.
                        imagePoints = Integer.parseInt(resultArray.get(1));
                        if (imagePoints > 0) {
                            imageFilter.setVisibility(View.VISIBLE);
                            imageBadge.setText(getString(R.string.textPoint, imagePoints));
                            imageBadge.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks up the price to open the movie, passing 7, the value clickBtnMovie passes to usePoint.
     * The movie button becomes visible only here. If this lookup fails or returns anything but
     * SUCCESS with a price, the button stays hidden even though movieUrl is set.
     */
    private void loadMoviePoints() {
        api.getActionPointForUser(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                7,
                userId
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    ArrayList<String> resultArray = AppUtils.parseResponse(response.body());
                    if (resultArray.get(0).equals("SUCCESS")
                            && resultArray.size() > 1) {
                        moviePoints = Integer.parseInt(resultArray.get(1));
                        btnMovie.setVisibility(View.VISIBLE);
                        // A price of 0 keeps the badge hidden, and clickBtnMovie then opens the
                        // video without spending points.
                        if (moviePoints > 0) {
                            movieBadge.setText(getString(R.string.textPoint, moviePoints));
                            movieBadge.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Turns the getUserData reply into the profile screen by reading fixed positions. These are 1
     * nickname, 2 the value that picks the female or male placeholder and parameter ids, 3
     * address, 4 the date passed to daysSinceDate, 5 self-introduction, and 6 height. Further
     * positions are 12 image URL, 13 thumbnail URL, 14 movie URL, 15 to 17 the favorite, limit and
     * block flags, 18 area, plus the positions in femaleParamCodes. The reply must reach index 18,
     * or get throws. Rows are appended in that order, nickname first.
     */
    private void showProfile(ArrayList<String> resultArray) {
        if (getActivity() == null) return;
        // A thumbnail URL defers the picture until loadImagePoints returns a price. Without one, a
        // placeholder chosen by element 2 is shown ("1" gives the female image), imageUrl stays
        // empty, and tapping the thumbnail does nothing.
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
        // Only a movie URL triggers the price lookup that reveals the movie button.
        if (!resultArray.get(14).equals("")) {
            movieUrl = resultArray.get(14);
            loadMoviePoints();
        }
        // The trimmed nickname titles the header through R.string.headerChat and becomes the first
        // row. A name made only of spaces counts as blank.
        if (!resultArray.get(1).trim().equals("")) {
            ((MainActivity) getActivity()).setHeaderTitle(getString(R.string.headerChat, resultArray.get(1)));
            ProfileItem nickNameItem = new ProfileItem();
            nickNameItem.title = getString(R.string.menuListNickName);
            nickNameItem.value = resultArray.get(1).trim();
            profileItems.add(nickNameItem);
        } else {
            // ニックネームが空白の場合はヘッダをクリアする
            ((MainActivity) getActivity()).setHeaderTitle("");
        }
        if (!resultArray.get(3).equals("")) {
            ProfileItem addressItem = new ProfileItem();
            addressItem.title = getString(R.string.menuListAddress);
            addressItem.value = resultArray.get(3);
            profileItems.add(addressItem);
        }
        // The area value gets the R.string.textKM suffix appended, for example "5" followed by
        // that text.
        if (!resultArray.get(18).equals("")) {
            ProfileItem areaItem = new ProfileItem();
            areaItem.title = getString(R.string.menuListArea);
            areaItem.value = resultArray.get(18) + getString(R.string.textKM);
            profileItems.add(areaItem);
        }
        String age = "";
        // age stays empty if daysSinceDate throws ParseException or returns an empty string, and
        // then no age row is added. The exception is only printed.
        if (!resultArray.get(4).equals("")) {
            try {
                age = AppUtils.daysSinceDate(resultArray.get(4));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (!age.equals("")) {
                ProfileItem ageItem = new ProfileItem();
                ageItem.title = getString(R.string.menuListAge);
                ageItem.value = age + getString(R.string.textAge);
                profileItems.add(ageItem);
            }
        }
        if (!resultArray.get(6).equals("")) {
            ProfileItem heightItem = new ProfileItem();
            heightItem.title = getString(R.string.menuListHeight);
            heightItem.value = resultArray.get(6) + getString(R.string.textCM);
            profileItems.add(heightItem);
        }
        int[] paramArray;
        // Element 2 must be a decimal integer here. A value of 1 selects the female parameter id
        // arrays, and anything else selects the male ones.
        if (Integer.parseInt(resultArray.get(2)) == 1) {
            paramArray = ProfileConstants.femaleProfileParamIds;
        } else {
            paramArray = ProfileConstants.maleProfileParamIds;
        }
        // femaleParamCodes, paramArray and profileParamTitles are walked in parallel, so their
        // lengths must match. Each value is an index into the string array for that attribute. For
        // example, a "2" shows element 2 of that array.
        for (int i = 0; i < ProfileConstants.femaleParamCodes.length; i++) {
            // Empty positions are skipped, so only answered attributes get a row. A non-empty
            // value must parse and fall within detailArray's length, or the exception aborts
            // showProfile.
            if (!resultArray.get(ProfileConstants.femaleParamCodes[i]).equals("")) {
                String[] detailArray = getResources().getStringArray(paramArray[i]);
                ProfileItem detailProfile = new ProfileItem();
                detailProfile.title = profileParamTitles[i];
                detailProfile.value = detailArray[Integer.parseInt(resultArray.get(ProfileConstants.femaleParamCodes[i]))];
                AppLog.debug("profile.value", detailProfile.value);
                profileItems.add(detailProfile);
            }
        }
        // The adapter is refreshed only when rows exist. AppUtils.setListViewHeight runs after the
        // refresh so that it sees the new rows.
        if (profileItems.size() > 0) {
            itemAdapter.notifyDataSetChanged();
            AppUtils.setListViewHeight(profileList);
        }
        // Only a value of exactly one space hides the introduction. An empty string is shown as
        // blank text, and any other value is shown trimmed.
        if (!resultArray.get(5).equals(" ")) {
            selfIntroduction.setText(resultArray.get(5).trim());
        } else {
            selfIntroduction.setVisibility(View.GONE);
        }
        // Element 16 equal to "1", or a cooldown of 0, marks the user as limited, and
        // clickBtnLimit then does nothing.
        if (resultArray.get(16).equals("1") || messageCooldown == 0) {
            limited = true;
            btnLimit.setImageResource(R.drawable.action_icon_limit_on);
        }
        // Flags 15 and 17 can only switch favorited and blocked on. A showProfile run never
        // switches them off.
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
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView. unbinder is always set, because bind runs
        // before any early return there.
        unbinder.unbind();
    }

    @OnClick
    public void clickBtnAttachment() {
        // Clears any earlier pick, then shows the attachment-kind chooser preselected with the
        // last attachmentType, and OK launches the picker. Cancelling here or in the picker leaves
        // attachmentUri null, so the next message carries no file.
        attachmentUri = null;
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(R.array.selectAttachment, attachmentType,
                        this::onAttachmentTypeSelected)
                .setPositiveButton(getString(R.string.dialogOk),
                        this::onAttachmentConfirmed)
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    @OnClick
    public void clickBtnBlock() {
        // When already blocked, a non-cancelable Yes/No dialog runs blockUser on Yes. Otherwise
        // the non-cancelable report-reason chooser opens, and its OK leads to
        // showReportConfirmation.
        if (blocked) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.dialogMessage39))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dialogYes),
                            this::onUnblockConfirmed)
                    .setNegativeButton(getString(R.string.dialogNo), null)
                    .show();
        } else {
            // 違反報告理由をリセット
            reportReason = 0;
            // Resetting before the dialog keeps the preselected row and the stored reason in step,
            // because onReportReasonSelected fires only when a row is tapped.
            new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setSingleChoiceItems(R.array.reportItems, reportReason,
                            this::onReportReasonSelected)
                    .setPositiveButton(getString(R.string.dialogOk),
                            this::showReportConfirmation)
                    .setNegativeButton(getString(R.string.dialogCancel), null)
                    .show();
        }
    }

    @OnClick
    public void clickBtnFavorite() {
        // Sends the opposite of the current state. favorited itself changes only in the reply
        // callbacks.
        if (favorited) {
            removeFavorite();
        } else {
            addFavorite();
        }
    }

    @OnClick
    public void clickBtnLimit() {
        // Once limited, taps are ignored. Otherwise the price is fetched by getActionPointForUser
        // with 14 and shown in a Yes/No dialog, and Yes runs limitUser, which sends that same
        // price. FAILED here needs only two elements, because no code is read from element 2.
        if (limited) {
            return;
        } else {
            api.getActionPointForUser(
                    AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                    14,
                    userId
            ).enqueue(new Callback<String>() {
                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    AppLog.debug("onFailure", " Throwable " + t);
                    if (getActivity() == null) return;
                    ((MainActivity) getActivity()).showErrorDialog();
                }

                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    if (getActivity() == null) return;
                    if (response.isSuccessful()) {
                        ArrayList<String> resultArray = AppUtils.parseResponse(response.body());
                        if (resultArray.size() != 0) {
                            if (resultArray.get(0).equals("SUCCESS") && resultArray.size() > 1) {
                                AppUtils.dismissProgressDialog();
                                // Element 1 must be a decimal integer. It is stored before the
                                // dialog opens so that limitUser sends the price the user saw.
                                limitPoints = Integer.parseInt(resultArray.get(1));
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(getString(R.string.dialogMessage3, limitPoints))
                                        .setPositiveButton(getString(R.string.dialogYes),
                                                this::limitUserConfirmed)
                                        .setNegativeButton(getString(R.string.dialogNo), null)
                                        .show();
                                return;
                            } else if (resultArray.get(0).equals("FAILED") && resultArray.size() > 1) {
                                AppUtils.dismissProgressDialog();
                                AppUtils.showAlertDialog(getActivity(), R.string.dialogError,
                                        resultArray.get(1),
                                        R.string.dialogOk);
                                return;
                            }
                        }
                    }
                    ((MainActivity) getActivity()).showErrorDialog();
                }

                // A method of the anonymous callback, reached through this::limitUserConfirmed,
                // where this is the callback rather than the fragment.
                private void limitUserConfirmed(DialogInterface dialog, int which) {
                    limitUser();
                }
            });
        }
    }

    @OnClick
    public void clickBtnMovie() {
        if (movieUrl.length() == 0) return;
        if (moviePoints > 0) {
            AppUtils.showProgressDialog(getActivity(),
                    getString(R.string.loadingMessage));
            api.usePoint(
                    AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                    7,
                    moviePoints,
                    userId
            ).enqueue(new Callback<String>() {
                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    AppLog.debug("onFailure", " Throwable " + t);
                    if (getActivity() == null) return;
                    ((MainActivity) getActivity()).showErrorDialog();
                }

                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    if (getActivity() == null) return;
                    if (response.isSuccessful()) {
                        ArrayList<String> resultArray = AppUtils.parseResponse(response.body());
                        if (resultArray.size() != 0) {
                            if (resultArray.get(0).equals("SUCCESS")) {
                                AppUtils.dismissProgressDialog();
                                Intent myIntent = new Intent();
                                myIntent.setAction(Intent.ACTION_VIEW);
                                myIntent.setDataAndType(Uri.parse(movieUrl), "video/*");
                                getActivity().startActivity(myIntent);
                                return;
                            } else if (resultArray.get(0).equals("FAILED")
                                    && resultArray.get(2).equals("GERROR")) {
                                ((MainActivity) getActivity()).showPointErrorDialog(false);
                                return;
                            } else {
                                // Every reply that is neither SUCCESS nor FAILED with GERROR lands
                                // here and shows element 1, so such a reply needs at least two
                                // elements.
                                AppUtils.dismissProgressDialog();
                                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, resultArray.get(1),
                                        R.string.dialogOk);
                                return;
                            }
                        }
                    }
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            });
        } else {
            Intent myIntent = new Intent();
            myIntent.setAction(Intent.ACTION_VIEW);
            myIntent.setDataAndType(Uri.parse(movieUrl), "video/*");
            startActivity(myIntent);
        }
    }

    @OnClick
    public void clickBtnSendMessage() {
        // Ignores taps while a send is running, and an empty text box gets only an error dialog.
        // With a cooldown of 0 the message goes out at once, with no progress dialog shown first.
        // Otherwise the price is fetched with 9 and stored in messagePoints, and sendMessage runs
        // from the callback.
        if (sending) return;
        if (message.getText().length() == 0) {
            AppUtils.showResourceAlertDialog(getActivity(),
                    R.string.dialogError, R.string.dialogMessage10, R.string.dialogOk);
            return;
        }
        // Set before the lookup so that taps during either request are ignored. The callbacks
        // below clear it on the paths that do not reach sendMessage.
        sending = true;
        if (messageCooldown == 0) {
            sendMessage();
        } else {
            AppUtils.showProgressDialog(getActivity(),
                    getString(R.string.sendingMessage));
            api.getActionPointForUser(
                    AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                    9,
                    userId
            ).enqueue(new Callback<String>() {
                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    AppLog.debug("onFailure", " Throwable " + t);
                    if (getActivity() == null) return;
                    ((MainActivity) getActivity()).showErrorDialog();
                    sending = false;
                }

                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    if (getActivity() == null) return;
                    if (response.isSuccessful()) {
                        ArrayList<String> resultArray = AppUtils.parseResponse(response.body());
                        if (resultArray.size() != 0) {
                            // On success, control passes to sendMessage without clearing sending,
                            // and sendMessage's own callbacks clear it.
                            if (resultArray.get(0).equals("SUCCESS") && resultArray.size() > 1) {
                                messagePoints = Integer.parseInt(resultArray.get(1));
                                sendMessage();
                                return;
                            } else if (resultArray.get(0).equals("FAILED") && resultArray.size() > 1) {
                                AppUtils.dismissProgressDialog();
                                AppUtils.showAlertDialog(getActivity(), R.string.dialogError,
                                        resultArray.get(1),
                                        R.string.dialogOk);
                            } else {
                                ((MainActivity) getActivity()).showErrorDialog();
                            }
                        } else {
                            ((MainActivity) getActivity()).showErrorDialog();
                        }
                    } else {
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                    sending = false;
                }
            });
        }
    }

    @OnClick
    public void clickThumbnail() {
        // Does nothing without imageUrl. With a positive price, usePoint is called with 6, the
        // price and userId, and ImageViewActivity opens with the URL in the imageURL extra only
        // after SUCCESS. With a price of 0 it opens at once. Other replies follow the same
        // branches as clickBtnMovie.
        if (imageUrl.length() == 0) return;
        if (imagePoints > 0) {
            AppUtils.showProgressDialog(getActivity(),
                    getString(R.string.loadingMessage));
            api.usePoint(
                    AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                    6,
                    imagePoints,
                    userId
            ).enqueue(new Callback<String>() {
                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    AppLog.debug("onFailure", " Throwable " + t);
                    if (getActivity() == null) return;
                    ((MainActivity) getActivity()).showErrorDialog();
                }

                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    if (getActivity() == null) return;
                    if (response.isSuccessful()) {
                        ArrayList<String> resultArray = AppUtils.parseResponse(response.body());
                        if (resultArray.size() != 0) {
                            if (resultArray.get(0).equals("SUCCESS")) {
                                AppUtils.dismissProgressDialog();
                                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                                intent.putExtra("imageURL", imageUrl);
                                getActivity().startActivity(intent);
                                return;
                            } else if (resultArray.get(0).equals("FAILED")
                                    && resultArray.get(2).equals("GERROR")) {
                                ((MainActivity) getActivity()).showPointErrorDialog(false);
                                return;
                            } else {
                                AppUtils.dismissProgressDialog();
                                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, resultArray.get(1),
                                        R.string.dialogOk);
                                return;
                            }
                        }
                    }
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            });
        } else {
            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            intent.putExtra("imageURL", imageUrl);
            startActivity(intent);
        }
    }

    @OnFocusChange
    public void focusChange(View v, boolean hasFocus) {
        // Hides the soft keyboard from a view that has lost focus. Gaining focus changes nothing.
        if (getActivity() == null) return;
        if (!hasFocus) {
            AppUtils.hideKeyboard(getActivity(), v);
        }
    }

    @OnTouch
    public boolean touchBackground(MotionEvent event) {
        // On touch-down, takes focus off the message box. Returning false leaves the event
        // unconsumed, so the touched view still handles it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            message.clearFocus();
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views, reads the arguments userId, messageSendCd, hideInputForm and from,
        // prepares the empty list and starts the getUserData request. The view is returned
        // straight away and filled in when the reply arrives.
        AppLog.debug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Everything below needs the activity and the arguments. Returning here leaves api,
        // context, userId and the list unset and sends no request.
        if (getActivity() == null || getArguments() == null) return view;

        appController = (AppController) getActivity().getApplication();
        api = appController.getApiService();
        context = getActivity().getApplicationContext();

        ((MainActivity) getActivity()).setBackVisible(true);
        userId = getArguments().getInt("userId", 0);
        AppLog.debug(TAG + ".userId", String.valueOf(userId));

        // 必須パラメータが不足している場合はエラーダイアログを表示する
        if (userId == 0) {
            AppUtils.showResourceAlertDialog(getActivity(),
                    R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            return view;
        }

        // A missing messageSendCd counts as 1, so the price-lookup path is the default for
        // sending.
        messageCooldown = getArguments().getInt("messageSendCd", 1);

        if (getArguments().getBoolean("hideInputForm", false)) {
            inputForm.setVisibility(View.GONE);
        }

        // A missing from argument gives an empty name to showFragmentByName after a block.
        source = getArguments().getString("from", "");

        // The list is created before the request so that showProfile can append to it, and the
        // adapter is handed this same list.
        profileItems = new ArrayList<>();
        itemAdapter = new ListAdapter(getActivity(), R.layout.profile_list_item, profileItems);
        profileList.setAdapter(itemAdapter);

        AppUtils.showProgressDialog(getActivity(),
                getString(R.string.loadingMessage));
        // Sends the key, userId, messageCooldown and a null fourth argument.
        api.getUserData(
                AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"),
                userId,
                messageCooldown,
                null
        ).enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                AppLog.debug("onFailure", " Throwable " + t);
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    ArrayList<String> resultArray = AppUtils.parseResponse(response.body());
                    if (resultArray.size() != 0) {
                        // A SUCCESS reply must bring more than one element, and showProfile then
                        // reads fixed positions up to 18.
                        if (resultArray.get(0).equals("SUCCESS") && resultArray.size() > 1) {
                            showProfile(resultArray);
                            AppUtils.dismissProgressDialog();
                            return;
                        } else if (resultArray.get(0).equals("FAILED")
                                && resultArray.get(2).equals("GERROR")) {
                            // FAILED with GERROR in element 2 calls showPointErrorDialog(true),
                            // the only call in this class that passes true. FAILED with DUMMY
                            // shows element 1. Unlike the other handlers here, any other FAILED
                            // code falls through to the generic error dialog.
                            AppUtils.dismissProgressDialog();
                            ((MainActivity) getActivity()).showPointErrorDialog(true);
                            return;
                        } else if (resultArray.get(0).equals("FAILED")
                                && resultArray.get(2).equals("DUMMY")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError,
                                    resultArray.get(1),
                                    R.string.dialogOk);
                            return;
                        }
                    }
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
        return view;
    }
}
