/*
 * Shows one chat thread with a partner and lets the user send text with an optional image or
 * video, favorite the partner, apply a limit, report or block them, or open their profile. Loading
 * is a chain of asynchronous calls: thread count, then the partner id when none was passed in,
 * then partner details, then one 50-row page of messages, each started from the previous callback.
 * The rows fill the messages list that the inner ListAdapter renders, with a load-more row at
 * index 0 while older pages remain. Each request sends the one-time key from preferences and reads
 * a reply whose first field is SUCCESS or FAILED.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import androidx.activity.result.contract.ActivityResultContracts;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;
import butterknife.Unbinder;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class ChatFragment extends Fragment {

  public static final String TAG = "ChatFragment";
  /**
   * Registered in the constructor. The String array passed to launch is the list of MIME types the
   * system document picker offers.
   */
  private final ActivityResultLauncher<String[]> mediaPicker;
  @BindView(R.id.btnFavorite)
  ImageView btnFavorite;
  @BindView(R.id.btnLimit)
  ImageView btnLimit;
  @BindView(R.id.chatList)
  ListView chatList;
  @BindView(R.id.inputForm)
  LinearLayout inputForm;
  @BindView(R.id.message)
  EditText message;
  private ApiService api;
  private Context context;
  /**
   * Thread id from the "messageId" argument. A missing argument reads as 0, which stops loading in
   * onCreateView after the error dialog.
   */
  private long messageId;
  /**
   * From the "messageTypeCd" argument. When it is 1, a send skips the point check, the limit
   * button starts as on, and both loadChatDetails and the profile screen get 0 instead of 1.
   */
  private int messageTypeCd;
  /**
   * Partner id from the "userId" argument. When that is 0, loadPartnerId fetches it before the
   * details load, and it is then used by the favorite, limit, block, report and send requests.
   */
  private int partnerId;
  private ListAdapter listAdapter;
  /**
   * The adapter is built on this exact list instance. Rows are changed by mutating it and then
   * calling notifyDataSetChanged, because a replaced list would not reach the adapter.
   */
  private List<ChatMessage> messages = new ArrayList<>();
  /**
   * Filled by loadChatDetails before loadMessages starts. getView reads it and partnerGender for
   * every received row's thumbnail.
   */
  private String partnerImageUrl = "";
  private int partnerGender;
  /**
   * Total count from getThreadCounts. appendMessages compares it with the pages loaded so far to
   * decide on a load-more row.
   */
  private int messageTotal;
  /**
   * Zero-based page of 50 rows. Page 0 is the newest and fills an emptied list, while each higher
   * page is prepended to it.
   */
  private int pageIndex;
  /**
   * Set once any fetched row has "1" at index 7. It is never reset here and is forwarded to the
   * profile screen.
   */
  private boolean hideInputForm = false;
  /**
   * Field 1 of the limit-check reply. It is shown in the confirm dialog and sent by limitMessage.
   */
  private int limitCount = 0;
  /**
   * Id from the point-check reply, sent as the point part of a message. It is not reset between
   * sends.
   */
  private int sentMessageId = 0;
  /**
   * Item chosen in the attachment dialog. 0 picks images that are sent as "picture", and any other
   * index picks videos that are sent as "movie". The value also preselects that item the next time
   * the dialog opens.
   */
  private int attachmentType = 0;
  /**
   * Set only when the picked document's MIME type starts with image/ or video/. It is cleared when
   * the attachment dialog opens and after a successful send that carried a file.
   */
  private Uri attachmentUri = null;
  /**
   * Set before the first request of a send and cleared in the send callbacks, so taps in between
   * are ignored.
   */
  private boolean sending = false;
  private boolean favorited = false;
  private boolean limited = false;
  /**
   * Chooses which dialog clickBtnBlock opens. It is set by the details reply or a successful
   * blockPartner.
   */
  private boolean blocked = false;
  /**
   * Item chosen in the report list, reset to 0 each time the list opens. 0 leads to blockPartner
   * and 1 to reportMessage.
   */
  private int reportType = 0;
  private Unbinder unbinder;
  private AppController appController;

  /**
   * registerForActivityResult has to be called before the fragment is created, which is why it
   * runs in the constructor. The picked Uri, or null on cancel, goes to onMediaPicked.
   */
  public ChatFragment() {
    mediaPicker = registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::onMediaPicked);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.chat_fragment, container, false);
    // Binds the annotated view fields and listener methods to rootView. onDestroyView undoes this
    // through unbinder.
    unbinder = ButterKnife.bind(this, rootView);

    // Without an activity or arguments, the view is returned before api, context and the adapter
    // are set up.
    if (getActivity() == null || getArguments() == null) {
      return rootView;
    }

    appController = (AppController) getActivity().getApplication();
    api = appController.getApiService();
    context = getActivity().getApplicationContext();

    ((MainActivity) getActivity()).selectNavTab(0);
    ((MainActivity) getActivity()).setBackVisible(true);
    ((MainActivity) getActivity()).setHeaderTitle("");

    messageId = getArguments().getLong("messageId", 0);
    if (messageId == 0) {
      ((MainActivity) getActivity()).showErrorDialog();
      return rootView;
    }
    messageTypeCd = getArguments().getInt("messageTypeCd", 0);
    partnerId = getArguments().getInt("userId", 0);

    AppLog.debug(TAG + ".messageId", String.valueOf(messageId));
    messages = new ArrayList<>();
    listAdapter = new ListAdapter(getActivity(), R.layout.chat_list_item, messages);
    chatList.setAdapter(listAdapter);

    // Reset before loading so that appendMessages treats the first reply as the newest page and
    // removes no load-more row.
    pageIndex = 0;
    messages.clear();

    // Starts the load chain. The progress dialog it opens is closed by loadMessages after
    // appending, or by a FAILED branch.
    loadChatInfo();

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @OnClick
  public void clickBtnAttachment() {
    // Cleared first so that cancelling the dialog or the picker leaves no file from an earlier
    // pick.
    attachmentUri = null;
    // Tapping an item only records attachmentType. The picker opens on OK with the image or video
    // MIME list for that type.
    new AlertDialog.Builder(getActivity())
      .setSingleChoiceItems(R.array.selectAttachment, attachmentType, this::onAttachmentSelected)
      .setPositiveButton(getString(R.string.dialogOk), this::onAttachmentConfirmed)
      .setNegativeButton(getString(R.string.dialogCancel), null)
      .show();
  }

  @OnClick
  public void clickBtnBlock() {
    AlertDialog.Builder b;
    // When already blocked, a Yes goes straight to reportMessage. Otherwise the user first picks
    // from the report list, and showReportDialog routes item 0 to blockPartner and item 1 to
    // reportMessage.
    if (blocked) {
      b = new AlertDialog.Builder(getActivity())
          .setMessage(getString(R.string.dialogMessage39))
          .setCancelable(false)
          .setPositiveButton(getString(R.string.dialogYes), this::onBlockConfirmed)
          .setNegativeButton(getString(R.string.dialogNo), null);
    } else {
      // Reset so that the list opens with the first item checked and an untouched list confirms
      // item 0.
      reportType = 0;
      b = new AlertDialog.Builder(getActivity())
        .setCancelable(false)
        .setSingleChoiceItems(R.array.reportItems, reportType, this::onReportItemSelected)
        .setPositiveButton(getString(R.string.dialogOk), this::showReportDialog)
        .setNegativeButton(getString(R.string.dialogCancel), null);
    }
    b.show();
  }

  @OnClick
  public void clickBtnFavorite() {
    // A toggle: favorited flips only after the matching request returns SUCCESS.
    if (favorited) {
      unfavoriteMessage();
    } else {
      favoriteMessage();
    }
  }

  @OnClick
  public void clickBtnLimit() {
    // Once limited is true, whether from the details reply, messageTypeCd 1 or a successful
    // limitMessage, taps do nothing.
    if (limited) {
      return;
    }

    // This request only fetches limitCount. The limit itself is sent by limitMessage once the user
    // taps Yes in the dialog.
    api.getActionPointForUser(AppUtils.getSharedString(context, "PREFS", "ONETIME_KEY"), 14, partnerId).enqueue(new Callback<String>() {

      @Override
      public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        if (getActivity() == null) {
          return;
        }

        // In every callback, response.isSuccessful() is treated as the success flag and response.body() as the
        // body. The body's first field is "SUCCESS" or "FAILED", and the second field is the
        // payload or the error text.
        if (response.isSuccessful()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.body());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS") && response_str.size() > 1) {
              AppUtils.dismissProgress();

              // Integer.parseInt throws NumberFormatException when field 1 is not a whole number.
              limitCount = Integer.parseInt(response_str.get(1));

              new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.dialogMessage3, limitCount))
                .setPositiveButton(getString(R.string.dialogYes), this::onDialogOk)
                .setNegativeButton(getString(R.string.dialogNo), null)
                .show();

              return;
            } else if (response_str.get(0).equals("FAILED") && response_str.size() > 1) {
              AppUtils.dismissProgress();
              AppUtils.showAlertDialog(getActivity(), R.string.dialogError, response_str.get(1), R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) getActivity()).showErrorDialog();
          return;
        }

        ((MainActivity) getActivity()).showErrorDialog();
      }

      // Declared inside the anonymous callback, so this::onDialogOk above binds to this method.
      private void onDialogOk(DialogInterface dialog, int which) {
        limitMessage();
      }

      @Override
      public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (getActivity() == null) {
          return;
        }
        ((MainActivity) getActivity()).showErrorDialog();
      }
    });
  }

  @OnClick
  public void clickBtnProfile() {
    if (getActivity() == null) {
      return;
    }
    // A REGIST_CD preference of 1 shows a dialog instead of opening the profile.
    if (AppUtils.getPrefInt(context, "PREFS", "REGIST_CD") == 1) {
      ((MainActivity) getActivity()).showProfileRequiredDialog();
      return;
    }

    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
    Fragment fragment = new ProfileFragment();
    Bundle args = new Bundle();
    args.putInt("userId", partnerId);
    args.putBoolean("hideInputForm", hideInputForm);
    // Same mapping as in loadChatDetails: messageTypeCd 1 passes 0, and any other value passes 1.
    args.putInt("messageSendCd", messageTypeCd == 1 ? 0 : 1);
    args.putString("from", "Chat");
    fragment.setArguments(args);
    transaction.replace(R.id.container, fragment);
    // Added to the back stack so that Back returns to this chat.
    transaction.addToBackStack(null);
    transaction.commit();
  }

  @OnClick
  public void clickBtnReload() {
    // Reruns the whole chain from loadChatInfo, so the count, partner details and the newest page
    // are all fetched again. The list is cleared first so that the reply is taken as a fresh page
    // 0.
    pageIndex = 0;
    messages.clear();
    loadChatInfo();
  }

  @OnClick
  public void clickBtnSendMessage(View view) {
    if (getActivity() == null) {
      return;
    }
    AppUtils.hideKeyboard(getActivity(), view);

    // Checked after hiding the keyboard, so a repeated tap during a send only hides the keyboard.
    if (sending) {
      return;
    }

    if (message.getText().length() == 0) {
      AppUtils.showResourceAlertDialog(getActivity(), R.string.dialogError, R.string.dialogMessage10, R.string.dialogOk);
      return;
    }

    sending = true;

    // messageTypeCd 1 sends at once with send type 0 and no progress dialog. Any other type first
    // asks for a point-check id and sends with type 1 only after a SUCCESS reply.
    if (messageTypeCd == 1) {
      sendMessageWithAttachment(0);
    } else {
      AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

      api.getActionPointForUser(AppUtils.getSharedString(context, "PREFS", "ONETIME_KEY"), 9, partnerId).enqueue(new Callback<String>() {

        @Override
        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
          if (getActivity() == null) {
            return;
          }

          if (response.isSuccessful()) {
            ArrayList<String> response_str = AppUtils.parseResponse(response.body());
            if (response_str.size() != 0) {
              if (response_str.get(0).equals("SUCCESS") && response_str.size() > 1) {
                // Stored in the field because sendMessageWithAttachment reads it from there.
                // sending stays true and the progress dialog stays open across the second request.
                sentMessageId = Integer.parseInt(response_str.get(1));
                sendMessageWithAttachment(1);

                return;
              } else if (response_str.get(0).equals("FAILED") && response_str.size() > 1) {
                // Each non-success path clears sending so that the next tap can try again.
                sending = false;

                AppUtils.dismissProgress();
                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, response_str.get(1),
                    R.string.dialogOk);

                return;
              }
            }
            sending = false;
            ((MainActivity) getActivity()).showErrorDialog();
            return;
          }

          sending = false;
          ((MainActivity) getActivity()).showErrorDialog();

        }

        @Override
        public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
          AppLog.debug("onFailure", " Throwable " + t);
          sending = false;
          if (getActivity() == null) {
            return;
          }
          ((MainActivity) getActivity()).showErrorDialog();
        }
      });
    }
  }

  @OnFocusChange
  public void focusChange(View view, boolean hasFocus) {
    if (getActivity() == null) {
      return;
    }

    // Hides the keyboard for the view passed in whenever it loses focus.
    if (!hasFocus) {
      AppUtils.hideKeyboard(getActivity(), view);
    }
  }

  @OnTouch
  public boolean touchChatList(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // Clearing focus from the message box on touch down takes focus off the input while the list
      // is touched.
      message.clearFocus();
    }

    // Returning false leaves the event unconsumed, so the list still scrolls.
    return false;
  }

  private void onAttachmentSelected(DialogInterface dialog, int which) {
    attachmentType = which;
  }

  private void onAttachmentConfirmed(DialogInterface dialog, int which) {
    // The two MIME lists come from ProfileConstants and match how sendMessageWithAttachment labels
    // the part.
    if (attachmentType == 0) {
      mediaPicker.launch(ProfileConstants.imageMimeTypes);
    } else {
      mediaPicker.launch(ProfileConstants.videoMimeTypes);
    }
  }

  private void onBlockConfirmed(DialogInterface dialog, int which) {
    reportMessage();
  }

  private void showReportDialog(DialogInterface dialog, int which) {
    AlertDialog.Builder b;
    // reportType 0 confirms with blockPartner and 1 with reportMessage. Any other index closes
    // without a second dialog.
    switch (reportType) {

      case 0: {
        b = new AlertDialog.Builder(getActivity())
          .setMessage(getString(R.string.dialogMessage7))
          .setCancelable(false)
          .setPositiveButton(getString(R.string.dialogYes), this::onBlockSent);
        break;
      }
      case 1: {
        b = new AlertDialog.Builder(getActivity())
          .setMessage(getString(R.string.dialogMessage39))
          .setCancelable(false)
          .setPositiveButton(getString(R.string.dialogYes), this::onReportConfirmed);
        break;
      }
      default: {
        return;
      }
    }
    // Both cases share the No button, so it is added after the switch.
    b
      .setNegativeButton(getString(R.string.dialogNo), null)
      .show();
  }

  private void onReportConfirmed(DialogInterface dialog, int which) {
    reportMessage();
  }

  private void onBlockSent(DialogInterface dialog, int which) {
    blockPartner();
  }

  private void onReportItemSelected(DialogInterface dialog, int which) {
    reportType = which;
  }

  private void onMediaPicked(Uri uri) {
    if (getContext() == null || uri == null) {
      return;
    }
    // getType may return null for some providers: nothing is attached then.
    String contentType = getContext().getContentResolver().getType(uri);
    if (contentType == null) return;
    // Any other MIME type is ignored, so attachmentUri stays null and the message is sent without
    // a file.
    if (contentType.startsWith("image/") || contentType.startsWith("video/")) {
      attachmentUri = uri;
    }
  }

  private void loadChatInfo() {

    // This dialog stays up through loadPartnerId and loadChatDetails until loadMessages or a
    // FAILED branch dismisses it.
    AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));

    api.getThreadCounts(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), messageId, messageTypeCd
    ).enqueue(new Callback<String>() {

      @Override
      public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        if (getActivity() == null) {
          return;
        }

        if (response.isSuccessful()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.body());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS") && response_str.size() > 1) {
              messageTotal = Integer.parseInt(response_str.get(1));
              // A zero count shows the error dialog, but loading still goes on to the next step.
              if (messageTotal == 0) {
                ((MainActivity) getActivity()).showErrorDialog();
              }
              // partnerId has to be known first because loadChatDetails queries by it.
              if (partnerId == 0) {
                loadPartnerId();
                return;
              }
              loadChatDetails();
              return;
            } else if (response_str.get(0).equals("FAILED") && response_str.size() > 1) {
              AppUtils.dismissProgress();
              AppUtils.showAlertDialog(getActivity(), R.string.dialogError, response_str.get(1),
                  R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) getActivity()).showErrorDialog();
          return;
        }

        ((MainActivity) getActivity()).showErrorDialog();
      }

      @Override
      public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (getActivity() == null) {
          return;
        }
        ((MainActivity) getActivity()).showErrorDialog();
      }
    });
  }

  private void loadPartnerId() {

    api.getMessageUserId(AppUtils.getSharedString(context, "PREFS", "ONETIME_KEY"), messageId, messageTypeCd
    ).enqueue(new Callback<String>() {

      @Override
      public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        if (getActivity() == null) {
          return;
        }

        if (response.isSuccessful()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.body());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS") && response_str.size() > 1) {
              // The fetched id replaces partnerId for every later request from this fragment.
              partnerId = Integer.parseInt(response_str.get(1));
              loadChatDetails();
              return;
            } else if (response_str.get(0).equals("FAILED") && response_str.size() > 1) {
              AppUtils.dismissProgress();
              AppUtils.showAlertDialog(getActivity(), R.string.dialogError, response_str.get(1),
                  R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) getActivity()).showErrorDialog();
          return;
        }

        ((MainActivity) getActivity()).showErrorDialog();
      }

      @Override
      public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (getActivity() == null) {
          return;
        }
        ((MainActivity) getActivity()).showErrorDialog();
      }
    });
  }

  private void loadChatDetails() {

    // messageTypeCd 1 queries with 0, and any other value queries with 1.
    api.getChatUserData(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), partnerId,
        messageTypeCd == 1 ? 0 : 1).enqueue(new Callback<String>() {

          @Override
          public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
            if (getActivity() == null) {
              return;
            }

            if (response.isSuccessful()) {
              ArrayList<String> response_str = AppUtils.parseResponse(response.body());
              if (response_str.size() != 0) {
                // Fields are read by position: 1 is the header name, 2 the gender, 3 the image
                // URL, and 4, 5 and 6 the favorite, limit and blocked flags. A SUCCESS reply is
                // therefore read as if it had at least seven fields.
                if (response_str.get(0).equals("SUCCESS") && response_str.size() > 1) {
                  if (!TextUtils.isEmpty(response_str.get(1))) {
                    ((MainActivity) getActivity())
                        .setHeaderTitle(getString(R.string.headerChat, response_str.get(1)));
                  }

                  // Stored before loadMessages starts, so the rows it renders already have the
                  // partner image and gender.
                  partnerImageUrl = response_str.get(3);
                  partnerGender = Integer.parseInt(response_str.get(2));

                  loadMessages();

                  // The flags only turn states on, so a "0" leaves a true value from an earlier
                  // load in place.
                  if (response_str.get(4).equals("1")) {
                    favorited = true;
                    btnFavorite.setImageResource(R.drawable.action_icon_favorite_on);
                  }

                  // messageTypeCd 1 forces the limit state on even when the flag is "0".
                  if (response_str.get(5).equals("1") || messageTypeCd == 1) {
                    limited = true;
                    btnLimit.setImageResource(R.drawable.action_icon_limit_on);
                  }

                  if (response_str.get(6).equals("1")) {
                    blocked = true;
                  }

                  return;
                } else if (response_str.get(0).equals("FAILED") && response_str.size() > 1) {
                  AppUtils.dismissProgress();
                  AppUtils.showAlertDialog(getActivity(), R.string.dialogError, response_str.get(1),
                      R.string.dialogOk);

                  return;
                }
              }
              ((MainActivity) getActivity()).showErrorDialog();
              return;
            }

            ((MainActivity) getActivity()).showErrorDialog();
          }

          @Override
          public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
            AppLog.debug("onFailure", " Throwable " + t);
            if (getActivity() == null) {
              return;
            }
            ((MainActivity) getActivity()).showErrorDialog();
          }
        });

  }

  private void loadMessages() {

    // Requests the page given by pageIndex. AppUtils.splitTsvRows splits the reply into rows of
    // fields.
    api.getMessage(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), messageId, messageTypeCd, pageIndex
    ).enqueue(new Callback<String>() {

      @Override
      public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        if (getActivity() == null) {
          return;
        }

        if (response.isSuccessful()) {
          ArrayList<ArrayList<String>> response_array = AppUtils.splitTsvRows(response.body());

          // An empty row list falls through to the error dialog, the same as an unsuccessful HTTP
          // reply.
          if (response_array.size() != 0) {

            // Only the first row is checked for a FAILED marker. Any other reply is taken as
            // message rows.
            if (response_array.get(0).get(0).equals("FAILED") && response_array.get(0).size() > 1) {
              AppUtils.dismissProgress();
              AppUtils.showAlertDialog(getActivity(), R.string.dialogError, response_array.get(0).get(1),
                  R.string.dialogOk);

              return;
            }

            appendMessages(response_array);
            AppUtils.dismissProgress();
            return;
          }
        }

        ((MainActivity) getActivity()).showErrorDialog();
      }

      @Override
      public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (getActivity() == null) {
          return;
        }
        ((MainActivity) getActivity()).showErrorDialog();
      }
    });

  }

  private void appendMessages(ArrayList<ArrayList<String>> response_array) {

    // Each row is one message: field 2 is the received flag, 3 the text, 4 the timestamp, 5 and 6
    // the image and movie URLs, 7 the hide-input flag, 8 the action flag, and an optional 9 the
    // movie thumbnail.
    int messageLength = response_array.size();
    AppLog.debug("size", String.valueOf(messageLength));

    // Drop the previous "load more" row before prepending an older page.
    if (pageIndex > 0) {
      messages.remove(0);
    }

    for (int i = 0; i < messageLength; i++) {
      ArrayList<String> response_ary = response_array.get(i);

      // Empty rows are skipped. A non-empty row is read up to index 8 without a size check.
      if (response_ary.size() > 0) {
        ChatMessage message = new ChatMessage();
        // received selects the partner's bubble in getView, and false selects the own bubble.
        if (response_ary.get(2).equals("1")) {
          message.received = true;
        }
        message.text = response_ary.get(3).trim();
        // The timestamp needs a space between the date and the time. Without one, the time is
        // empty and the fallback below is taken.
        String[] dateTime = response_ary.get(4).split(" ");
        String[] date = dateTime[0].split("/");
        String[] time = (dateTime.length > 1 ? dateTime[1] : "").split(":");
        // With a timestamp of the form year/month/day hour:minute:second, month, day and hour go
        // through Integer.valueOf and lose a leading zero ("07" becomes 7). The minute stays text
        // and keeps it ("05").
        if (date.length == 3 && time.length == 3) {
          message.dateTime = getString(R.string.textMessageDate, Integer.valueOf(date[1]),
              Integer.valueOf(date[2]), Integer.valueOf(time[0]), time[1]);
        } else {
          // Fallback to a fixed slice, characters 5 to 15, of the raw timestamp, or to its end when
          // shorter: "2020/03/07" gives "03/07".
          message.dateTime = response_ary.get(4).substring(5, Math.min(16, response_ary.get(4).length()));
        }
        message.imageUrl = response_ary.get(5);
        message.movieUrl = response_ary.get(6);
        if (response_ary.get(7).equals("1")) {
          // One flagged row is enough to hide the input form, and nothing in this class shows it
          // again.
          inputForm.setVisibility(View.GONE);
          hideInputForm = true;
        }
        if (response_ary.get(8).equals("1")) {
          // hasAction makes the received message tappable, and a tap leads to openPointPage.
          message.hasAction = true;
        }
        if (response_ary.size() > 9) {
          message.movieThumbnailUrl = response_ary.get(9);
        }
        // Each row is inserted at index 0, so the reply's last row ends up on top and its first
        // row nearest the bottom.
        messages.add(0, message);
      }
    }

    // Pages hold 50 messages; add a "load more" row while older ones remain.
    if (messageTotal > (pageIndex + 1) * 50) {
      // With messageTotal 120, pages 0 and 1 get the row (120 > 50, 120 > 100), and page 2 does
      // not (120 > 150 is false).
      ChatMessage message = new ChatMessage();
      message.isLoadMore = true;
      messages.add(0, message);
    }

    listAdapter.notifyDataSetChanged();
    if (pageIndex > 0) {
      // After a full older page with its own load-more row, that row is at 0 and the new messages
      // fill 1 to 50, so 51 is the top row of the earlier view.
      chatList.setSelection(51);
    } else {
      // The newest page scrolls to its last row, the bottom of the thread.
      chatList.setSelection(messages.size() - 1);
    }
  }

  private void blockPartner() {

    AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

    // Calls api.sendWarning. Success sets blocked, so the next tap on the block button offers
    // reportMessage directly.
    api.sendWarning(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), partnerId
    ).enqueue(new Callback<String>() {

      @Override
      public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        if (getActivity() == null) {
          return;
        }

        if (response.isSuccessful()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.body());
          if (response_str.size() != 0) {
            // Here only field 0 is checked, so SUCCESS needs no second field, while the FAILED
            // branch reads field 1.
            if (response_str.get(0).equals("SUCCESS")) {
              blocked = true;

              AppUtils.dismissProgress();
              AppUtils.showResourceAlertDialog(getActivity(), 0, R.string.dialogMessage8, R.string.dialogOk);

              return;
            } else if (response_str.get(0).equals("FAILED")) {
              AppUtils.dismissProgress();
              AppUtils.showAlertDialog(getActivity(), R.string.dialogError, response_str.get(1), R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) getActivity()).showErrorDialog();
          return;
        }

        ((MainActivity) getActivity()).showErrorDialog();

      }

      @Override
      public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (getActivity() == null) {
          return;
        }
        ((MainActivity) getActivity()).showErrorDialog();
      }
    });

  }

  /**
   * sendType is 0 on the direct path and 1 after a point check. Every part is plain text except
   * the optional file part.
   */
  private void sendMessageWithAttachment(int sendType) {

    String onetimeKey = AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY");
    RequestBody tokenPart = RequestBody.create(onetimeKey, MediaType.parse("text/plain"));
    RequestBody userIdPart = RequestBody.create(String.valueOf(partnerId), MediaType.parse("text/plain"));
    RequestBody sendTypePart = RequestBody.create(String.valueOf(sendType), MediaType.parse("text/plain"));
    RequestBody pointPart = RequestBody.create(String.valueOf(sentMessageId), MediaType.parse("text/plain"));
    // Uri.encode percent-escapes the text, so spaces and non-ASCII characters are sent escaped.
    RequestBody messagePart = RequestBody.create(Uri.encode(message.getText().toString()), MediaType.parse("text/plain"));
    MultipartBody.Part image = null;
    MultipartBody.Part movie = null;
    String tempFile = "";
    File upload;

    if (attachmentUri != null) {
      // The picked content Uri is copied into a cache file because the file part is built from a
      // File. When the copy fails, the message is sent without a file.
      CacheCopier c = new CacheCopier();
      if (c.copyToCacheDir(requireContext(), attachmentUri)) {
        AppLog.debug(TAG, "copyToCacheDir: " + c.filePath);
        tempFile = c.filePath;
        upload = new File(tempFile);
        if (attachmentType == 0) {
          image = MultipartBody.Part.createFormData("picture", Uri.encode(upload.getName()), RequestBody.create(upload, MediaType.parse("image/*")));
        } else {
          movie = MultipartBody.Part.createFormData("movie", Uri.encode(upload.getName()), RequestBody.create(upload, MediaType.parse("video/*")));
        }
      }
    }

    // Copied into an effectively final local so that the anonymous callback can read it.
    String finalTempFile = tempFile;
    api.sendMessage(tokenPart, userIdPart, sendTypePart, pointPart, null, messagePart, image, movie).enqueue(new Callback<String>() {

      @Override
      public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        // Cleared before the activity check, so a send that ends after the activity is gone still
        // frees the flag.
        sending = false;

        if (getActivity() == null) {
          return;
        }

        if (response.isSuccessful()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.body());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS")) {
              // The cache copy is deleted only on SUCCESS. On other replies the file remains in
              // the cache directory.
              if (!TextUtils.isEmpty(finalTempFile)) {
                File file = new File(finalTempFile);
                if (file.delete()) {
                  AppLog.debug(TAG, "deleteFile: " + finalTempFile);
                }
                attachmentUri = null;
              }
              message.getEditableText().clear();
              // Only the message list is reloaded, so messageTotal keeps its earlier value because
              // loadChatInfo does not run again.
              pageIndex = 0;
              messages.clear();
              loadMessages();

              AppUtils.dismissProgress();
              AppUtils.showResourceAlertDialog(getActivity(), 0, R.string.dialogMessage11, R.string.dialogOk);
              return;

            } else if (response_str.get(0).equals("FAILED") && response_str.size() > 2 && response_str.get(2).equals("GERROR")) {
              ((MainActivity) getActivity()).showPointErrorDialog(false);
              return;
            } else if (response_str.get(0).equals("FAILED")) {
              AppUtils.dismissProgress();
              AppUtils.showAlertDialog(getActivity(), R.string.dialogError, response_str.get(1),
                  R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) getActivity()).showErrorDialog();
          return;
        }

        ((MainActivity) getActivity()).showErrorDialog();

      }

      @Override
      public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        sending = false;

        if (getActivity() == null) {
          return;
        }

        ((MainActivity) getActivity()).showErrorDialog();
      }
    });

  }

  private void reportMessage() {
    AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

    // Calls api.blockUser. It is reached from the block confirm when blocked is true, and from
    // report item 1.
    api.blockUser(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), partnerId
    ).enqueue(new Callback<String>() {

      @Override
      public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        if (getActivity() == null) {
          return;
        }

        if (response.isSuccessful()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.body());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS")) {
              AppUtils.dismissProgress();
              // The dialog cannot be cancelled, so its OK button, which opens the fragment named
              // "Chat", is the only way out.
              new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialogMessage40)
                .setCancelable(false)
                .setPositiveButton(R.string.dialogOk, this::onDialogOk)
                .show();
              return;
            } else if (response_str.get(0).equals("FAILED")) {
              AppUtils.dismissProgress();
              AppUtils.showAlertDialog(getActivity(), R.string.dialogError, response_str.get(1),
                  R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) getActivity()).showErrorDialog();
          return;
        }

        ((MainActivity) getActivity()).showErrorDialog();

      }

      // Declared inside the callback so that this::onDialogOk above binds to this method.
      private void onDialogOk(DialogInterface dialog, int which) {
        ((MainActivity) getActivity()).showFragmentByName("Chat");
      }

      @Override
      public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (getActivity() == null) {
          return;
        }
        ((MainActivity) getActivity()).showErrorDialog();
      }
    });

  }

  private void favoriteMessage() {
    AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

    // On SUCCESS the partner id is added to the shared favoriteIds, and the button shows the on
    // icon.
    api.registFavorite(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), partnerId
    ).enqueue(new Callback<String>() {

      @Override
      public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        if (getActivity() == null) {
          return;
        }

        if (response.isSuccessful()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.body());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS")) {
              AppUtils.dismissProgress();

              // favoriteIds is shared through AppController, so other screens see the change
              // without refetching.
              appController.favoriteIds.add(partnerId);

              favorited = true;
              btnFavorite.setImageResource(R.drawable.action_icon_favorite_on);

              return;
            } else if (response_str.get(0).equals("FAILED")) {
              AppUtils.dismissProgress();
              AppUtils.showAlertDialog(getActivity(), R.string.dialogError, response_str.get(1),
                  R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) getActivity()).showErrorDialog();
          return;
        }

        ((MainActivity) getActivity()).showErrorDialog();
      }

      @Override
      public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (getActivity() == null) {
          return;
        }
        ((MainActivity) getActivity()).showErrorDialog();
      }
    });
  }

  private void unfavoriteMessage() {
    AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

    api.removeFavorite(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), partnerId
    ).enqueue(new Callback<String>() {

      @Override
      public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        if (getActivity() == null) {
          return;
        }

        if (response.isSuccessful()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.body());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS")) {
              AppUtils.dismissProgress();

              // When partnerId is absent, indexOf returns -1 and the shared list is left as it is.
              int index = appController.favoriteIds.indexOf(partnerId);
              if (index >= 0) {
                appController.favoriteIds.remove(index);
              }

              favorited = false;
              btnFavorite.setImageResource(R.drawable.action_icon_favorite);

              return;
            } else if (response_str.get(0).equals("FAILED")) {
              AppUtils.dismissProgress();
              AppUtils.showAlertDialog(getActivity(), R.string.dialogError, response_str.get(1),
                  R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) getActivity()).showErrorDialog();
          return;
        }

        ((MainActivity) getActivity()).showErrorDialog();

      }

      @Override
      public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (getActivity() == null) {
          return;
        }
        ((MainActivity) getActivity()).showErrorDialog();
      }
    });

  }

  private void limitMessage() {
    AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

    // Sends the limitCount that was shown in the confirm dialog.
    api.sendFreeUser(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), limitCount, partnerId
    ).enqueue(new Callback<String>() {

      @Override
      public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        if (getActivity() == null) {
          return;
        }

        if (response.isSuccessful()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.body());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS")) {
              AppUtils.dismissProgressDialog();

              // Once this is set, clickBtnLimit ignores further taps.
              limited = true;
              btnLimit.setImageResource(R.drawable.action_icon_limit_on);

              AppUtils.showResourceAlertDialog(getActivity(), 0, R.string.dialogMessage4, R.string.dialogOk);

              return;
            } else if (response_str.get(0).equals("FAILED") && response_str.size() > 2 && response_str.get(2).equals("GERROR")) {
              ((MainActivity) getActivity()).showPointErrorDialog(false);
              return;
            } else if (response_str.get(0).equals("FAILED")) {
              AppUtils.dismissProgressDialog();
              AppUtils.showAlertDialog(getActivity(), R.string.dialogError, response_str.get(1),
                  R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) getActivity()).showErrorDialog();
          return;
        }

        ((MainActivity) getActivity()).showErrorDialog();

      }

      @Override
      public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (getActivity() == null) {
          return;
        }
        ((MainActivity) getActivity()).showErrorDialog();
      }
    });

  }

  /**
   * One list row: either a message with text, time and media URLs, or, when isLoadMore is true,
   * the button row that fetches the next older page, whose other fields stay null.
   */
  static class ChatMessage {

    String text;
    /**
     * Built in appendMessages, either from the formatted string resource or as a raw slice of the
     * timestamp.
     */
    String dateTime;
    String imageUrl;
    String movieUrl;
    /**
     * Null when the row had no tenth field, and getView then shows no movie button.
     */
    String movieThumbnailUrl;
    boolean received = false;
    boolean hasAction = false;
    boolean isLoadMore = false;
  }

  /**
   * Renders each entry of messages into one chat_list_item view that holds three parts: the
   * load-more button, the partner bubble and the own bubble. Because views are recycled, each
   * branch sets the visibility of every part it depends on.
   */
  public class ListAdapter extends ArrayAdapter<ChatMessage> {

    public ListAdapter(Context context, int textViewResourceId, List<ChatMessage> objects) {
      super(context, textViewResourceId, objects);
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

      View v;

      ViewHolder viewHolder;
      // A reused view carries the ViewHolder set in its tag when it was inflated, so its child
      // views are looked up once per inflation.
      if (convertView != null) {
        viewHolder = (ViewHolder) convertView.getTag();
        v = convertView;
      } else {
        v = getLayoutInflater().inflate(R.layout.chat_list_item, parent, false);
        viewHolder = new ViewHolder(v);
        v.setTag(viewHolder);
      }

      ChatMessage message = getItem(position);

      // A null item, or a fragment without an activity, returns the view unchanged with whatever
      // it showed before.
      if (message != null && getActivity() != null) {

        if (message.isLoadMore) {
          viewHolder.senderLayout.setVisibility(View.GONE);
          viewHolder.receiverLayout.setVisibility(View.GONE);
          viewHolder.btnNext.setVisibility(View.VISIBLE);
          // Listeners are reassigned on every bind because views are recycled. The
          // receiver-message listener is cleared before it is set, so a recycled view keeps no earlier
          // one.
          viewHolder.btnNext.setOnClickListener(this::onNextClick);
        } else {

          if (message.received) {

          viewHolder.senderLayout.setVisibility(View.GONE);
          viewHolder.receiverLayout.setVisibility(View.VISIBLE);

          // An empty partnerImageUrl selects a placeholder by partnerGender: 1 gives the female
          // image, and any other value the male one.
          if (partnerImageUrl.length() > 0) {
            Picasso.with(getActivity()).load(partnerImageUrl).transform(new RoundedTransformationBuilder().borderWidthDp(0.0F).cornerRadiusDp(80.0F).oval(false).build())
                .fit().into(viewHolder.receiverThumbnail);
          } else {
            // No image.
            if (partnerGender == 1) {
              viewHolder.receiverThumbnail.setImageResource(R.drawable.no_image_female);
            } else {
              viewHolder.receiverThumbnail.setImageResource(R.drawable.no_image_male);
            }
          }

          viewHolder.receiverDatetime.setText(message.dateTime);
          viewHolder.receiverMessage.setText(message.text);
          viewHolder.receiverMessage.setOnClickListener(null);
          if (message.hasAction) {
            viewHolder.receiverMessage.setOnClickListener(this::onReceiverMessageClick);
          }
          // Only message rows reach this point, and appendMessages sets imageUrl and movieUrl for
          // them from the row.
          if (!message.imageUrl.equals("")) {
            // The preview is blurred with radius 20 and rounded. The full image opens in
            // ImageViewActivity on tap.
            Picasso.with(getActivity()).load(message.imageUrl).transform(new BlurTransformation(getActivity(), 20))
                .transform(new RoundedTransformationBuilder().borderWidthDp(1.0F).cornerRadiusDp(10.0F).oval(false).build()).fit().into(viewHolder.receiverImage);

            viewHolder.btnReceiverImage.setVisibility(View.VISIBLE);
            // The lambda captures the bound position, and the handler reads messages at click
            // time.
            viewHolder.btnReceiverImage.setOnClickListener(view -> onReceiverImageClick(position, view));
          } else {
            viewHolder.btnReceiverImage.setVisibility(View.GONE);
          }

          // A movie button needs both a movie URL and a thumbnail, so a row without field 9 shows
          // none.
          if (!message.movieUrl.equals("") && !TextUtils.isEmpty(message.movieThumbnailUrl)) {
            Picasso.with(getActivity()).load(message.movieThumbnailUrl).transform(new BlurTransformation(getActivity(), 20))
                .transform(new RoundedTransformationBuilder().borderWidthDp(1.0F).cornerRadiusDp(10.0F).oval(false).build()).fit().into(viewHolder.receiverMovieThumbnail);

            viewHolder.btnReceiverMovie.setVisibility(View.VISIBLE);
            viewHolder.btnReceiverMovie.setOnClickListener(view -> onReceiverMovieClick(position, view));
          } else {
            viewHolder.btnReceiverMovie.setVisibility(View.GONE);
          }
        } else {

          // Own rows get no thumbnail and no message listener, only the optional image and movie
          // buttons.
          viewHolder.senderLayout.setVisibility(View.VISIBLE);
          viewHolder.receiverLayout.setVisibility(View.GONE);

          viewHolder.senderDatetime.setText(message.dateTime);
          viewHolder.senderMessage.setText(message.text);
          if (!message.imageUrl.equals("")) {
            Picasso.with(getActivity()).load(message.imageUrl).transform(new BlurTransformation(getActivity(), 20))
                .transform(new RoundedTransformationBuilder().borderWidthDp(1.0F).cornerRadiusDp(10.0F).oval(false).build()).fit().into(viewHolder.senderImage);

            viewHolder.btnSenderImage.setVisibility(View.VISIBLE);
            viewHolder.btnSenderImage.setOnClickListener(view -> onSenderImageClick(position, view));
          } else {
            viewHolder.btnSenderImage.setVisibility(View.GONE);
          }

          if (!message.movieUrl.equals("") && !TextUtils.isEmpty(message.movieThumbnailUrl)) {
            Picasso.with(getActivity()).load(message.movieThumbnailUrl).transform(new BlurTransformation(getActivity(), 20))
                .transform(new RoundedTransformationBuilder().borderWidthDp(1.0F).cornerRadiusDp(10.0F).oval(false).build()).fit().into(viewHolder.senderMovieThumbnail);

            viewHolder.btnSenderMovie.setVisibility(View.VISIBLE);
            viewHolder.btnSenderMovie.setOnClickListener(view -> onSenderMovieClick(position, view));
          } else {
            viewHolder.btnSenderMovie.setVisibility(View.GONE);
          }
        }

          // Hidden on every message row because a recycled view may have been a load-more row.
          viewHolder.btnNext.setVisibility(View.GONE);
        }
      }

      return v;
    }

    @Override
    public int getCount() {
      // Counts straight from messages, the same list that was given to the constructor.
      return messages.size();
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * False for every position, so the rows themselves are not clickable, and taps reach only the
     * listeners set on child views.
     */
    @Override
    public boolean isEnabled(int position) {
      return false;
    }

    /**
     * pageIndex advances before the request. appendMessages then removes the old load-more row and
     * prepends the older page.
     */
    private void onNextClick(View view) {
      AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
      pageIndex++;
      loadMessages();
    }

    private void onReceiverImageClick(int position, View view) {
      Intent intent = new Intent(getActivity(), ImageViewActivity.class);
      intent.putExtra("imageURL", messages.get(position).imageUrl);
      startActivity(intent);
    }

    private void onReceiverMessageClick(View view) {
      if (getActivity() == null) {
        return;
      }
      ((MainActivity) getActivity()).openPointPage();
    }

    private void onReceiverMovieClick(int position, View view) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.parse(messages.get(position).movieUrl), "video/*");
      startActivity(intent);
    }

    private void onSenderImageClick(int position, View view) {
      Intent intent = new Intent(getActivity(), ImageViewActivity.class);
      intent.putExtra("imageURL", messages.get(position).imageUrl);
      startActivity(intent);
    }

    private void onSenderMovieClick(int position, View view) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.parse(messages.get(position).movieUrl), "video/*");
      startActivity(intent);
    }

    /**
     * Holds one row's views, which the generated ChatFragment$ListAdapter$ViewHolder_ViewBinding
     * fills when the constructor calls ButterKnife.bind on the inflated row.
     */
    public class ViewHolder {

      @BindView(R.id.senderLayout)
      LinearLayout senderLayout;
      @BindView(R.id.senderImage)
      ImageView senderImage;
      @BindView(R.id.btnSenderImage)
      RelativeLayout btnSenderImage;
      @BindView(R.id.btnSenderMovie)
      RelativeLayout btnSenderMovie;
      @BindView(R.id.senderMovieThumbnail)
      ImageView senderMovieThumbnail;
      @BindView(R.id.senderMessage)
      TextView senderMessage;
      @BindView(R.id.senderDatetime)
      TextView senderDatetime;
      @BindView(R.id.receiverLayout)
      LinearLayout receiverLayout;
      @BindView(R.id.receiverThumbnail)
      ImageView receiverThumbnail;
      @BindView(R.id.receiverImage)
      ImageView receiverImage;
      @BindView(R.id.btnReceiverImage)
      RelativeLayout btnReceiverImage;
      @BindView(R.id.btnReceiverMovie)
      RelativeLayout btnReceiverMovie;
      @BindView(R.id.receiverMovieThumbnail)
      ImageView receiverMovieThumbnail;
      @BindView(R.id.receiverMessage)
      TextView receiverMessage;
      @BindView(R.id.receiverDatetime)
      TextView receiverDatetime;
      @BindView(R.id.btnNext)
      TextView btnNext;

      public ViewHolder(View view) {
        ButterKnife.bind(this, view);
      }
    }
  }
}
