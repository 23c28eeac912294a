/*
 * Edits and uploads a detailed profile. A list shows an attachment, a self introduction, a height
 * and up to five choice parameters, and each row opens a dialog that edits a fragment field and
 * refreshes the list. onCreateView must run first: it binds the views, loads saved values from
 * shared preferences and picks each parameter's option array by the stored sex code. The save
 * button asks for confirmation, then submitProfile sends every field as one multipart request
 * through ApiService, and a SUCCESS reply writes the same values back to preferences. The adapter
 * reads the fields the dialogs write, so every edit ends with notifyDataSetChanged.
 */
package work.anzy.anan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

public class DetailedProfileFragment extends Fragment {

    public final static String TAG = DetailedProfileFragment.class.getSimpleName();

    /**
     * ButterKnife binds these in onCreateView, and onDestroyView releases them through unbinder.
     */
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.btnRegist)
    TextView btnRegist;
    /**
     * Dialog titles and row headings for param1 to param5, read by position 0 to 4.
     */
    @BindArray(R.array.profileParamTitles)
    String[] profileParamTitles;

    private Context appContext;

    private ListAdapter adapter;
    private Unbinder unbinder;
    private ApiService profileApi;
    private String introduction;
    /**
     * onCreateView replaces a stored 0 with 165, and saveHeight changes this only for input made
     * of digits alone.
     */
    private Integer height;
    /**
     * Each paramN is an index into paramOptions[N-1]; it is loaded from preferences and sent to
     * the server as its decimal string.
     */
    private int param1 = 0;
    private int param2 = 0;
    private int param3 = 0;
    private int param4 = 0;
    private int param5 = 0;

    /**
     * Staging index shared by all five choice dialogs. Opening a dialog seeds it from that
     * parameter, each radio click moves it, and only OK copies it into the parameter, so Cancel
     * leaves the parameter as it was.
     */
    private int choice = 0;

    /**
     * 0 selects image and any other value selects video; it decides both the picker's MIME list
     * and whether the upload goes into the picture or the movie part.
     */
    private int attachmentType = 0;
    /**
     * Content URI of the picked file; null means no attachment part is built.
     */
    private Uri attachmentUri = null;

    /**
     * One option array per choice parameter, taken from femaleProfileParamIds or
     * maleProfileParamIds; its length decides how many param parts submitProfile fills.
     */
    private String[][] paramOptions;

    public DetailedProfileFragment() {

        // The launcher is registered in the constructor because AndroidX requires registration
        // before the fragment is created; the picked URI comes back to onAttachmentPicked.
        pickLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::onAttachmentPicked);

    }
    /**
     * True while an upload is in flight; the two network callbacks reset it.
     */
    private boolean submitting = false;

    private void setParam1Choice(DialogInterface dialog, int choice) {

        this.choice = choice;

    }

    /**
     * Commits the staged index and redraws the rows so the param1 row shows the new option; the
     * other four confirm methods follow the same pattern.
     */
    private void confirmParam1(DialogInterface dialog, int which) {

        param1 = choice;
        adapter.notifyDataSetChanged();

    }

    private void setParam2Choice(DialogInterface dialog, int choice) {

        this.choice = choice;

    }

    private void confirmParam2(DialogInterface dialog, int which) {

        param2 = choice;
        adapter.notifyDataSetChanged();

    }

    private void setParam3Choice(DialogInterface dialog, int choice) {

        this.choice = choice;

    }

    private void confirmParam3(DialogInterface dialog, int which) {

        param3 = choice;
        adapter.notifyDataSetChanged();

    }

    private void setParam4Choice(DialogInterface dialog, int choice) {

        this.choice = choice;

    }

    private void confirmParam4(DialogInterface dialog, int which) {

        param4 = choice;
        adapter.notifyDataSetChanged();

    }

    private void setParam5Choice(DialogInterface dialog, int choice) {

        this.choice = choice;

    }

    private void confirmParam5(DialogInterface dialog, int which) {

        param5 = choice;
        adapter.notifyDataSetChanged();

    }

    /**
     * Stored as soon as a radio item is clicked, so the value also decides the upload's part name
     * later.
     */
    private void setAttachmentChoice(DialogInterface dialog, int which) {
        attachmentType = which;
    }

    private final ActivityResultLauncher<String[]> pickLauncher;
    private void confirmAttachment(DialogInterface dialog, int which) {

        // OpenDocument takes an array of MIME types: the image list for type 0, the video list
        // otherwise.
        if (attachmentType == 0) pickLauncher.launch(ProfileConstants.imageMimeTypes);
        else pickLauncher.launch(ProfileConstants.videoMimeTypes);
    }

    /**
     * The result is null when the picker closes without a choice. That case, a missing context,
     * and a file whose reported MIME type is unknown or neither image/ nor video/ all leave
     * attachmentUri unchanged.
     */
    private void onAttachmentPicked(Uri result) {
        Context context = getContext();
        if (context != null && result != null) {
            ContentResolver cr = context.getContentResolver();
            String mimeType = cr.getType(result);
            if (mimeType == null) return;
            if (!mimeType.startsWith("image/") && !mimeType.startsWith("video/")) return;
            attachmentUri = result;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs only after the confirmation dialog. The progress dialog shown here is dismissed on the
     * SUCCESS path and the FAILED-with-message path.
     */
    private void submitProfile() {

        // 送信中の二重実行を防ぐ
        if (submitting) return;
        // Set before any work, so a second tap during the request returns at once; only the
        // enqueue callbacks clear it.
        submitting = true;

        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

        // Each text field becomes a text/plain part.
        String oneTimeKey = AppUtils.getSharedString(appContext, "PREFS", "ONETIME_KEY");
        RequestBody
                oneTimeKeyBody = RequestBody.create(
                oneTimeKey,
                MediaType.parse("text/plain")
        );

        // Uri.encode percent-encodes the introduction before sending, so non-ASCII text travels as
        // escapes.
        RequestBody
                introductionBody = RequestBody.create(
                Uri.encode(introduction),
                MediaType.parse("text/plain")
        );

        // String.valueOf gives the Integer's decimal form; for example 165 becomes "165".
        RequestBody
                heightBody = RequestBody.create(
                String.valueOf(height),
                MediaType.parse("text/plain")
        );

        // A param part is built only when paramOptions has an entry for it. With 3 option arrays,
        // param1Body to param3Body are set and param4Body and param5Body stay null.
        int len = paramOptions.length;

        RequestBody
                param1Body = len > 0 ? RequestBody.create(
                String.valueOf(param1),
                MediaType.parse("text/plain")
        ) : null;

        RequestBody
                param2Body = len > 1 ? RequestBody.create(
                String.valueOf(param2),
                MediaType.parse("text/plain")
        ) : null;

        RequestBody
                param3Body = len > 2 ? RequestBody.create(
                String.valueOf(param3),
                MediaType.parse("text/plain")
        ) : null;

        RequestBody
                param4Body = len > 3 ? RequestBody.create(
                String.valueOf(param4),
                MediaType.parse("text/plain")
        ) : null;

        RequestBody
                param5Body = len > 4 ? RequestBody.create(
                String.valueOf(param5),
                MediaType.parse("text/plain")
        ) : null;

        MultipartBody.Part
                pictureBody = null,
                movieBody = null;

        // Stays empty unless the attachment is copied to the cache; the success path uses this to
        // tell whether there is a temporary file to delete.
        String path = "";

        if (attachmentUri  != null) {
            CacheCopier cc = new CacheCopier();
            // The selected content is copied into a file so it can be sent as a file-backed part.
            // If the copy fails, no attachment part is built and the request goes ahead without
            // one.
            if (cc.copyToCacheDir(requireContext(), attachmentUri )) {
                AppLog.debug(TAG, "copyToCacheDir: " + cc.filePath);
                path = cc.filePath;
                File file = new File(path);
                if (attachmentType == 0) {
                    pictureBody = MultipartBody.Part.createFormData(
                            "picture",
                            Uri.encode(file.getName()),
                            RequestBody.create(file, MediaType.parse("image/*"))
                    );
                } else {
                    movieBody = MultipartBody.Part.createFormData(
                            "movie",
                            Uri.encode(file.getName()),
                            RequestBody.create(file, MediaType.parse("video/*"))
                    );
                }
            }
        }

        // A final copy lets the anonymous callback delete the cache file later.
        final String tmpFilePath = path;
        // The tenth argument is passed as null. enqueue runs the call asynchronously, so the
        // callbacks below can run after the user has left the screen.
        profileApi.registProfile(
                oneTimeKeyBody,
                introductionBody,
                heightBody,
                param1Body,
                param2Body,
                param3Body,
                param4Body,
                param5Body,
                null,
                pictureBody,
                movieBody
        )
                .enqueue(new Callback<String>() {

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable throwable) {

                AppLog.debug("onFailure", " Throwable " + throwable);
                // Cleared before the activity check, so the flag resets even when the screen is
                // gone.
                submitting = false;
                if (getActivity() == null) return;       // ユーザーが処理を中断した場合
                ((SettingActivity) getActivity()).showErrorDialog();

            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

                submitting = false;
                if (getActivity() == null) return;       // ユーザーが処理を中断した場合

                // This block handles only an HTTP success whose parsed body starts with SUCCESS,
                // or with FAILED followed by a message. A non-success status, an empty result, any
                // other first token, or FAILED with no message all reach the generic
                // showErrorDialog at the end.
                if (response.isSuccessful()) {

                    ArrayList<String> resultArrayList = AppUtils.parseResponse(response.body());

                    if (resultArrayList.size() != 0) {

                        if (resultArrayList.get(0).equals("SUCCESS")) {

                            // The temporary copy is removed and the attachment cleared only after
                            // the server accepts it, so a failed upload keeps the selection for
                            // another try.
                            if (!TextUtils.isEmpty(tmpFilePath)) {
                                File f = new File(tmpFilePath);
                                if (f.delete()) AppLog.debug(TAG, "deleteFile: " + tmpFilePath);
                                attachmentUri = null;
                                adapter.notifyDataSetChanged();
                            }

                            AppUtils.dismissProgressDialog();
                            AppUtils.showResourceAlertDialog(getActivity(), 0, R.string.dialogMessage24, R.string.dialogOk);
                            // These writes save the fields as they stand when the reply arrives,
                            // and onCreateView reloads them from the same keys next time.
                            AppUtils.putSharedString(appContext, "PREFS", "PROFILE_INTRODUCTION", introduction);
                            AppUtils.putSharedInt(appContext, "PREFS", "PROFILE_HEIGHT_INT", height);
                            AppUtils.putSharedInt(appContext, "PREFS", "PROFILE_PARAM1", param1);
                            AppUtils.putSharedInt(appContext, "PREFS", "PROFILE_PARAM2", param2);
                            AppUtils.putSharedInt(appContext, "PREFS", "PROFILE_PARAM3", param3);
                            AppUtils.putSharedInt(appContext, "PREFS", "PROFILE_PARAM4", param4);
                            AppUtils.putSharedInt(appContext, "PREFS", "PROFILE_PARAM5", param5);

                            return;

                        } else if (resultArrayList.get(0).equals("FAILED")) {

                            // resultArrayList.get(1) is the server's message and is shown as the
                            // error text.
                            if (resultArrayList.size() > 1) {
                                AppUtils.dismissProgressDialog();
                                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, resultArrayList.get(1), R.string.dialogOk);
                                return;
                            }

                        }

                    }
                }

                ((SettingActivity) getActivity()).showErrorDialog();
            }
        });

    }

    private void onRegistConfirmed(DialogInterface dialog, int which) {

        submitProfile();

    }

    /**
     * Reads the EditText from the dialog's own inflated layout, not from the fragment view.
     */
    private void saveIntroduction(View dialogView, DialogInterface dialog, int which) {

        EditText afterEditSrc = dialogView.findViewById(R.id.text);
        introduction = afterEditSrc.getText().toString();
        adapter.notifyDataSetChanged();

    }

    private void saveHeight(View dialogView, DialogInterface dialog, int which) {

        EditText afterEditSrc = dialogView.findViewById(R.id.height);
        String textHeight = afterEditSrc.getText().toString();

        // StringUtils.isNumeric accepts only digits, so empty input, a sign or a decimal point
        // leaves height unchanged. For example "172" sets 172, while "-5" or "172.5" is ignored;
        // the list is refreshed in both cases.
        if (StringUtils.isNumeric(textHeight)) height = Integer.valueOf(textHeight);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife references to listView and btnRegist once the view hierarchy is
        // destroyed.
        unbinder.unbind();
    }

    @OnClick(R.id.btnRegist)
    public void clickBtnRegist() {

        // Nothing is sent until Yes is pressed; No only closes the dialog.
        new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setMessage(getString(R.string.dialogMessage38))
            .setPositiveButton(getString(R.string.dialogYes), (dialog, which) -> onRegistConfirmed(dialog, which))
            .setNegativeButton(getString(R.string.dialogNo), null)
            .show();

    }

    @OnItemClick(R.id.listView)
    public void clickListItem(final int position) {

        if (getActivity() == null) return;

        AlertDialog dialog;
        AlertDialog.Builder dialogBuilder;

        // The row position indexes introProfileKeys, the same array the adapter uses for its row
        // count and row content, so rows and dialogs stay aligned.
        String commandName = ProfileConstants.introProfileKeys[position];
        Window window;

        switch (commandName) {

            case "attachment":
                // Any earlier attachment is dropped as soon as the row is tapped, before the type
                // dialog opens, so cancelling leaves no attachment.
                attachmentUri= null;
                adapter.notifyDataSetChanged();
                // The radio list preselects the last attachmentType.
                dialogBuilder = new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(R.array.selectAttachment, attachmentType, (dialog1, which) ->
                                setAttachmentChoice(dialog1, which))
                        .setPositiveButton(R.string.dialogOk, (dialog1, which) -> confirmAttachment(dialog1, which))
                        .setNegativeButton(R.string.dialogCancel, null);
                break;

            case "selfIntroduction":
                LayoutInflater inflaterText = getLayoutInflater();
                @SuppressLint("InflateParams") View layoutText = inflaterText.inflate(
                        R.layout.dialog_textarea, (ViewGroup) getActivity().findViewById(R.id.dialogTextarea)
                );
                // 編集モードの場合にはもともとあったテキストを入れる
                ((EditText) layoutText.findViewById(R.id.text)).setText(introduction);

                ((EditText) layoutText.findViewById(R.id.text)).setSelection(introduction.length());

                dialogBuilder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListSelfIntroduction))
                    .setView(layoutText)
                    .setPositiveButton(getString(R.string.dialogOk), (dialog1, which) -> saveIntroduction(layoutText, dialog1, which))
                    .setNegativeButton(getString(R.string.dialogCancel), null);

                // The text and height cases show their dialog here and return, because they need
                // the shown dialog's window to force the soft keyboard visible; the other cases
                // break to the shared show at the end.
                dialog = dialogBuilder.show();
                window = dialog.getWindow();
                if (window != null) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                return;

            case "height":
                LayoutInflater inflaterHeight = getLayoutInflater();
                @SuppressLint("InflateParams") View layoutHeight = inflaterHeight.inflate(
                        R.layout.dialog_input_height, (ViewGroup) getActivity().findViewById(R.id.dialogHeight)
                );
                // 編集モードの場合にはもともとあったテキストを入れる
                ((EditText) layoutHeight.findViewById(R.id.height)).setText(String.valueOf(height));

                ((EditText) layoutHeight.findViewById(R.id.height)).setSelection(String.valueOf(height).length());

                AlertDialog.Builder heightDialogBuilder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListHeight))
                        .setView(layoutHeight)
                        .setPositiveButton(getString(R.string.dialogOk), (dialog1, which) -> saveHeight(layoutHeight, dialog1, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null);

                AlertDialog heightDialog = heightDialogBuilder.show();
                Window heightWindow = heightDialog.getWindow();
                if (heightWindow != null) heightWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                return;

            case "param1":

                // choice is reset from the current parameter so the radio list opens on the saved
                // option and Cancel keeps the old value.
                choice = param1;
                dialogBuilder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(profileParamTitles[0])
                        .setSingleChoiceItems(paramOptions[0], choice, (dialog1, which) -> setParam1Choice(dialog1, which))
                        .setPositiveButton(getString(R.string.dialogOk), (dialog1, which) -> confirmParam1(dialog1, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null);
                break;

            case "param2":

                choice = param2;
                dialogBuilder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(profileParamTitles[1])
                        .setSingleChoiceItems(paramOptions[1], choice, (dialog1, which) -> setParam2Choice(dialog1, which))
                        .setPositiveButton(getString(R.string.dialogOk), (dialog1, which) -> confirmParam2(dialog1, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null);
                break;

            case "param3":

                choice = param3;
                dialogBuilder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(profileParamTitles[2])
                        .setSingleChoiceItems(paramOptions[2], choice, (dialog1, which) -> setParam3Choice(dialog1, which))
                        .setPositiveButton(getString(R.string.dialogOk), (dialog1, which) -> confirmParam3(dialog1, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null);
                break;

            case "param4":

                choice = param4;
                dialogBuilder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(profileParamTitles[3])
                        .setSingleChoiceItems(paramOptions[3], choice, (dialog1, which) -> setParam4Choice(dialog1, which))
                        .setPositiveButton(getString(R.string.dialogOk), (dialog1, which) -> confirmParam4(dialog1, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null);
                break;

            case "param5":

                choice = param5;
                dialogBuilder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(profileParamTitles[4])
                        .setSingleChoiceItems(paramOptions[4], choice, (dialog1, which) -> setParam5Choice(dialog1, which))
                        .setPositiveButton(getString(R.string.dialogOk), (dialog1, which) -> confirmParam5(dialog1, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null);
                break;

            // An unknown key shows nothing; returning here also keeps dialogBuilder definitely
            // assigned at the shared show below.
            default: return;
        }

        dialog = dialogBuilder.show();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.setting_fragment, container, false);
        unbinder = ButterKnife.bind(this, v);

        // Without an activity, the view is returned without the API, preferences or adapter being
        // set up.
        if (getActivity() == null) return v;

        profileApi = ((AppController) getActivity().getApplication()).getApiService();
        appContext = getActivity().getApplicationContext();

        ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerDetailedProfile));
        ((SettingActivity) getActivity()).setBackButtonVisible(true);

        btnRegist.setText(getString(R.string.buttonSaveSetting));
        btnRegist.setVisibility(View.VISIBLE);

        introduction = AppUtils.getSharedString(appContext, "PREFS", "PROFILE_INTRODUCTION");
        height = AppUtils.getSharedInt(appContext, "PREFS", "PROFILE_HEIGHT_INT");
        param1 = AppUtils.getSharedInt(appContext, "PREFS", "PROFILE_PARAM1");
        param2 = AppUtils.getSharedInt(appContext, "PREFS", "PROFILE_PARAM2");
        param3 = AppUtils.getSharedInt(appContext, "PREFS", "PROFILE_PARAM3");
        param4 = AppUtils.getSharedInt(appContext, "PREFS", "PROFILE_PARAM4");
        param5 = AppUtils.getSharedInt(appContext, "PREFS", "PROFILE_PARAM5");

        // A stored height of 0 is treated as unset and replaced by 165.
        if (height == 0) height = 165;

        int sex = AppUtils.getSharedInt(appContext, "PREFS", "PROFILE_SEX_CD");

        // A stored sex code of 1 selects the female option ids, and any other value selects the
        // male ones.
        int[] m = sex == 1 ? ProfileConstants.femaleProfileParamIds : ProfileConstants.maleProfileParamIds;

        // Each id names a string-array resource; for 5 ids this builds paramOptions[0] to
        // paramOptions[4], one option list per parameter.
        paramOptions = new String[m.length][];
        for (int pos = 0; pos < m.length; pos++) {
            paramOptions[pos] = getResources().getStringArray(m[pos]);
        }

        // The adapter is created only after every field it reads has been loaded.
        adapter = new ListAdapter();
        listView.setAdapter(adapter);

        return v;

    }

    /**
     * Renders one row per entry of introProfileKeys; the value shown for a parameter is its
     * stored index into paramOptions, so an index beyond the loaded array throws.
     */
    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ProfileConstants.introProfileKeys.length;
        }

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
            ViewHolder holder;

            // Recycled rows carry their ViewHolder in the view tag, so the three id lookups run
            // only when a row is first inflated.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.menu_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            holder.menuListIcon.setImageResource(R.drawable.menu_icon_my_profile);

            String commandName = ProfileConstants.introProfileKeys[position];

            String text;

            switch (commandName) {

                case "attachment":
                    holder.menuListHeadline.setText(R.string.menuListAttachment);
                    // Shows a "selected" label, not the file name. With no attachment the value
                    // text is cleared, so a recycled row keeps no old label.
                    if (attachmentUri!= null) {
                        holder.menuListValue.setText(R.string.menuListSelected);
                        break;
                    }

                    text = "";
                    holder.menuListValue.setText(text);
                    break;

                case "selfIntroduction":
                    holder.menuListHeadline.setText(R.string.menuListSelfIntroduction);

                    // An introduction longer than 15 characters shows its first 15 through the
                    // textCut format. For example, a 20-character text shows characters 0 to 14,
                    // while a 15-character one shows in full.
                    if (introduction.length() > 15) {
                        text = getString(R.string.textCut, introduction.substring(0, 15));
                    } else {
                        text = introduction;
                    }

                    holder.menuListValue.setText(text);
                    break;

                case "height":
                    holder.menuListHeadline.setText(R.string.menuListHeight);
                    // height is formatted into the textHeight string, for example 165 when nothing
                    // was stored.
                    text = getString(R.string.textHeight, height);
                    holder.menuListValue.setText(text);
                    break;

                case "param1":
                    holder.menuListHeadline.setText(profileParamTitles[0]);
                    // param1 is an index, so the row shows the option text at that index of the
                    // first option list.
                    holder.menuListValue.setText(paramOptions[0][param1]);
                    break;

                case "param2":
                    holder.menuListHeadline.setText(profileParamTitles[1]);
                    holder.menuListValue.setText(paramOptions[1][param2]);
                    break;

                case "param3":
                    holder.menuListHeadline.setText(profileParamTitles[2]);
                    holder.menuListValue.setText(paramOptions[2][param3]);
                    break;

                case "param4":
                    holder.menuListHeadline.setText(profileParamTitles[3]);
                    holder.menuListValue.setText(paramOptions[3][param4]);
                    break;

                case "param5":
                    holder.menuListHeadline.setText(profileParamTitles[4]);
                    holder.menuListValue.setText(paramOptions[4][param5]);
                    break;
            }

            return convertView;
        }

        public class ViewHolder {
            
            @BindView(R.id.menuListIcon) ImageView menuListIcon;
            @BindView(R.id.menuListHeadline) TextView menuListHeadline;
            @BindView(R.id.menuListValue) TextView menuListValue;
            
            /**
             * ButterKnife.bind resolves the generated binding class for this holder and fills the
             * three fields from the row view.
             */
            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

        }
    }

}
