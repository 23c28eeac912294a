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

import b.b_2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;
import butterknife.Unbinder;

import e6.b0_2;
import e6.d_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import m5.a0_2;
import m5.e0_2;
import m5.z_2;

import o4.t_2;

/**
 * Chat screen for one message thread. It needs a non-zero "messageId" argument. "messageTypeCd"
 * and "userId" are optional; 0 means unknown. When messageTypeCd is 1 the partner is treated as
 * already limited, and sending skips the action-point request.
 */
public class ChatFragment extends Fragment {

  public static final String TAG = "ChatFragment";
  /**
   * This is registered in the constructor because activity-result launchers must be registered
   * before the fragment is created. Registering later in the lifecycle throws.
   */
  private final ActivityResultLauncher<String[]> mediaPicker;
  @BindView
  ImageView btnFavorite;
  @BindView
  ImageView btnLimit;
  @BindView
  ListView chatList;
  @BindView
  LinearLayout inputForm;
  @BindView
  EditText message;
  private ApiService api;
  private Context context;
  private long messageId;
  private int messageTypeCd;
  private int partnerId;
  private ListAdapter listAdapter;
  /**
   * Newest message is last. Older pages are inserted at index 0. When more pages remain, index 0
   * holds a single "load more" row.
   */
  private List<ChatMessage> messages = new ArrayList<>();
  private String partnerImageUrl = "";
  private int partnerGender;
  private int messageTotal;
  /**
   * Zero-based page of 50 messages. It is reset to 0, and the list cleared, before every full
   * reload.
   */
  private int pageIndex;
  private boolean hideInputForm = false;
  private int limitCount = 0;
  /**
   * Id returned by the action-point call (type 9). It stays 0 when the send goes through
   * sendMessageWithAttachment(0).
   */
  private int sentMessageId = 0;
  private int attachmentType = 0;
  private Uri attachmentUri = null;
  /**
   * Guards against double sends. It is cleared on every response path of the send flow, including
   * failures.
   */
  private boolean sending = false;
  private boolean favorited = false;
  private boolean limited = false;
  private boolean blocked = false;
  private int reportType = 0;
  private Unbinder unbinder;
  private AppController appController;

  public ChatFragment() {
    mediaPicker = registerForActivityResult(new b_2(), this::onMediaPicked);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.chat_fragment, container, false);
    unbinder = ButterKnife.bind(this, rootView);

    // With no activity or no arguments, the view is returned unbound to data and no API field is
    // set. Later clicks would then hit a null api.
    if (o() == null || t() == null) {
      return rootView;
    }

    appController = (AppController) o().getApplication();
    api = appController.getApiService();
    context = o().getApplicationContext();

    ((MainActivity) o()).selectNavTab(0);
    ((MainActivity) o()).setBackVisible(true);
    ((MainActivity) o()).setHeaderTitle("");

    // A missing or zero messageId aborts setup after the error dialog. listAdapter stays unset in
    // that case.
    messageId = t().getLong("messageId", 0);
    if (messageId == 0) {
      ((MainActivity) o()).showErrorDialog();
      return rootView;
    }
    messageTypeCd = t().getInt("messageTypeCd", 0);
    partnerId = t().getInt("userId", 0);

    AppLog.debug(TAG + ".messageId", String.valueOf(messageId));
    messages = new ArrayList<>();
    listAdapter = new ListAdapter(o(), R.layout.chat_list_item, messages);
    chatList.setAdapter(listAdapter);

    pageIndex = 0;
    messages.clear();

    loadChatInfo();

    return rootView;
  }

  /**
   * Releases the ButterKnife view bindings when the view is destroyed, so the fragment does not
   * hold stale views.
   */
  @Override
  public void C0() {
    super.C0();
    unbinder.unbind();
  }

  @OnClick
  public void clickBtnAttachment() {
    // Clearing the Uri here means a cancelled picker leaves the send without an attachment. This
    // stops an earlier pick from being reused.
    attachmentUri = null;
    new AlertDialog.Builder(o())
      .setSingleChoiceItems(R.array.selectAttachment, attachmentType, this::onAttachmentSelected)
      .setPositiveButton(V(R.string.dialogOk), this::onAttachmentConfirmed)
      .setNegativeButton(V(R.string.dialogCancel), null)
      .show();
  }

  @OnClick
  public void clickBtnBlock() {
    AlertDialog.Builder b;
    if (blocked) {
      b = new AlertDialog.Builder(o())
          .setMessage(V(R.string.dialogMessage39))
          .setCancelable(false)
          .setPositiveButton(V(R.string.dialogYes), this::onBlockConfirmed)
          .setNegativeButton(V(R.string.dialogNo), null);
    } else {
      // Resets the selection so the report dialog always opens with the first item checked.
      reportType = 0;
      b = new AlertDialog.Builder(o())
        .setCancelable(false)
        .setSingleChoiceItems(R.array.reportItems, reportType, this::onReportItemSelected)
        .setPositiveButton(V(R.string.dialogOk), this::showReportDialog)
        .setNegativeButton(V(R.string.dialogCancel), null);
    }
    b.show();
  }

  @OnClick
  public void clickBtnFavorite() {
    if (favorited) {
      unfavoriteMessage();
    } else {
      favoriteMessage();
    }
  }

  @OnClick
  public void clickBtnLimit() {
    if (limited) {
      return;
    }

    // Action type 14 asks the server for the point cost of limiting. That cost is shown for
    // confirmation before limitMessage() spends it.
    api.getActionPointForUser(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), 14, partnerId).l(new d_2<String>() {

      @Override
      public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
        if (o() == null) {
          return;
        }

        // In every callback, response.d() is treated as the success flag and response.a() as the
        // body. The body's first field is "SUCCESS" or "FAILED", and the second field is the
        // payload or the error text.
        if (response.d()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.a());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS") && response_str.size() > 1) {
              AppUtils.dismissProgress();

              limitCount = Integer.parseInt(response_str.get(1));

              new AlertDialog.Builder(o())
                .setMessage(getString(R.string.dialogMessage3, limitCount))
                .setPositiveButton(V(R.string.dialogYes), this::onDialogOk)
                .setNegativeButton(V(R.string.dialogNo), null)
                .show();

              return;
            } else if (response_str.get(0).equals("FAILED") && response_str.size() > 1) {
              AppUtils.dismissProgress();
              AppUtils.showAlert(o(), R.string.dialogError, response_str.get(1), R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) o()).showErrorDialog();
          return;
        }

        ((MainActivity) o()).showErrorDialog();
      }

      private void onDialogOk(DialogInterface dialog, int which) {
        limitMessage();
      }

      @Override
      public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (o() == null) {
          return;
        }
        ((MainActivity) o()).showErrorDialog();
      }
    });
  }

  @OnClick
  public void clickBtnProfile() {
    if (o() == null) {
      return;
    }
    if (AppUtils.getPrefInt(context, "PREFS", "REGIST_CD") == 1) {
      ((MainActivity) o()).showProfileRequiredDialog();
      return;
    }

    FragmentTransaction transaction = J().l();
    Fragment fragment = new ProfileFragment();
    Bundle args = new Bundle();
    args.putInt("userId", partnerId);
    args.putBoolean("hideInputForm", hideInputForm);
    // The profile screen gets the inverse of messageTypeCd == 1: 0 for type 1, otherwise 1.
    args.putInt("messageSendCd", messageTypeCd == 1 ? 0 : 1);
    args.putString("from", "Chat");
    fragment.G1(args);
    transaction.p(R.id.container, fragment);
    transaction.g(null);
    transaction.h();
  }

  @OnClick
  public void clickBtnReload() {
    pageIndex = 0;
    messages.clear();
    loadChatInfo();
  }

  @OnClick
  public void clickBtnSendMessage(View view) {
    if (o() == null) {
      return;
    }
    AppUtils.hideKeyboard(o(), view);

    if (sending) {
      return;
    }

    // Only an empty field is rejected. Whitespace-only text passes and is trimmed when the thread
    // is displayed.
    if (message.getText().length() == 0) {
      AppUtils.showMessageDialog(o(), R.string.dialogError, R.string.dialogMessage10, R.string.dialogOk);
      return;
    }

    sending = true;

    // Type 1 threads send directly with sendType 0. Other threads first get an action id (type 9)
    // and then send with sendType 1 and that id.
    if (messageTypeCd == 1) {
      sendMessageWithAttachment(0);
    } else {
      AppUtils.showProgress(o(), V(R.string.sendingMessage));

      // showProgress is not dismissed on the success path here. The send that follows dismisses
      // it.
      api.getActionPointForUser(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), 9, partnerId).l(new d_2<String>() {

        @Override
        public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
          if (o() == null) {
            return;
          }

          if (response.d()) {
            ArrayList<String> response_str = AppUtils.parseResponse(response.a());
            if (response_str.size() != 0) {
              if (response_str.get(0).equals("SUCCESS") && response_str.size() > 1) {
                sentMessageId = Integer.parseInt(response_str.get(1));
                sendMessageWithAttachment(1);

                return;
              } else if (response_str.get(0).equals("FAILED") && response_str.size() > 1) {
                sending = false;

                AppUtils.dismissProgress();
                AppUtils.showAlert(o(), R.string.dialogError, response_str.get(1),
                    R.string.dialogOk);

                return;
              }
            }
            sending = false;
            ((MainActivity) o()).showErrorDialog();
            return;
          }

          sending = false;
          ((MainActivity) o()).showErrorDialog();

        }

        @Override
        public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
          AppLog.debug("onFailure", " Throwable " + t);
          sending = false;
          if (o() == null) {
            return;
          }
          ((MainActivity) o()).showErrorDialog();
        }
      });
    }
  }

  @OnFocusChange
  public void focusChange(View view, boolean hasFocus) {
    if (o() == null) {
      return;
    }

    if (!hasFocus) {
      AppUtils.hideKeyboard(o(), view);
    }
  }

  @OnTouch
  public boolean touchChatList(MotionEvent event) {
    // Clearing focus on touch-down fires focusChange, which hides the keyboard. Returning false
    // lets the list still scroll.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      message.clearFocus();
    }

    return false;
  }

  private void onAttachmentSelected(DialogInterface dialog, int which) {
    attachmentType = which;
  }

  private void onAttachmentConfirmed(DialogInterface dialog, int which) {
    // Index 0 of R.array.selectAttachment is the image choice. Any other index opens the video
    // picker.
    if (attachmentType == 0) {
      mediaPicker.launch(ProfileConstants.IMAGE_MIME_TYPES);
    } else {
      mediaPicker.launch(ProfileConstants.VIDEO_MIME_TYPES);
    }
  }

  private void onBlockConfirmed(DialogInterface dialog, int which) {
    reportMessage();
  }

  private void showReportDialog(DialogInterface dialog, int which) {
    AlertDialog.Builder b;
    // Report item 0 leads to a warning (blockPartner). Item 1 leads to blockUser via
    // reportMessage. Other items close without action.
    switch (reportType) {

      case 0: {
        b = new AlertDialog.Builder(o())
          .setMessage(V(R.string.dialogMessage7))
          .setCancelable(false)
          .setPositiveButton(V(R.string.dialogYes), this::onBlockSent);
        break;
      }
      case 1: {
        b = new AlertDialog.Builder(o())
          .setMessage(V(R.string.dialogMessage39))
          .setCancelable(false)
          .setPositiveButton(V(R.string.dialogYes), this::onReportConfirmed);
        break;
      }
      default: {
        return;
      }
    }
    b
      .setNegativeButton(V(R.string.dialogNo), null)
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
    // A null uri means the picker was cancelled.
    if (v() == null || uri == null) {
      return;
    }
    // getType may return null for some providers. The check below assumes a type is present.
    String contentType = v().getContentResolver().getType(uri);
    // Only image or video content is kept. Any other type leaves attachmentUri null, so the send
    // goes out as text only.
    if (contentType.startsWith("image/") || contentType.startsWith("video/")) {
      attachmentUri = uri;
    }
  }

  /**
   * Step one of loading. It fetches the message total, then the partner id if it is unknown, then
   * the chat details, then the first message page.
   */
  private void loadChatInfo() {

    AppUtils.showProgress(o(), V(R.string.loadingMessage));

    api.getThreadCounts(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), messageId, messageTypeCd
    ).l(new d_2<String>() {

      @Override
      public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
        if (o() == null) {
          return;
        }

        if (response.d()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.a());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS") && response_str.size() > 1) {
              messageTotal = Integer.parseInt(response_str.get(1));
              // A total of 0 still goes on to load details after the error dialog is shown.
              if (messageTotal == 0) {
                ((MainActivity) o()).showErrorDialog();
              }
              if (partnerId == 0) {
                loadPartnerId();
                return;
              }
              loadChatDetails();
              return;
            } else if (response_str.get(0).equals("FAILED") && response_str.size() > 1) {
              AppUtils.dismissProgress();
              AppUtils.showAlert(o(), R.string.dialogError, response_str.get(1),
                  R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) o()).showErrorDialog();
          return;
        }

        ((MainActivity) o()).showErrorDialog();
      }

      @Override
      public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (o() == null) {
          return;
        }
        ((MainActivity) o()).showErrorDialog();
      }
    });
  }

  private void loadPartnerId() {

    api.getPartnerId(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), messageId, messageTypeCd
    ).l(new d_2<String>() {

      @Override
      public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
        if (o() == null) {
          return;
        }

        if (response.d()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.a());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS") && response_str.size() > 1) {
              partnerId = Integer.parseInt(response_str.get(1));
              loadChatDetails();
              return;
            } else if (response_str.get(0).equals("FAILED") && response_str.size() > 1) {
              AppUtils.dismissProgress();
              AppUtils.showAlert(o(), R.string.dialogError, response_str.get(1),
                  R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) o()).showErrorDialog();
          return;
        }

        ((MainActivity) o()).showErrorDialog();
      }

      @Override
      public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (o() == null) {
          return;
        }
        ((MainActivity) o()).showErrorDialog();
      }
    });
  }

  private void loadChatDetails() {

    // The last argument mirrors the messageSendCd rule: 0 for type 1 threads, otherwise 1.
    api.getChatUserData(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), partnerId,
        messageTypeCd == 1 ? 0 : 1).l(new d_2<String>() {

          @Override
          public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
            if (o() == null) {
              return;
            }

            if (response.d()) {
              ArrayList<String> response_str = AppUtils.parseResponse(response.a());
              if (response_str.size() != 0) {
                // Expected fields are: 1 name, 2 gender, 3 image URL, 4 favorite flag, 5 limit
                // flag, 6 blocked flag. Fields 2 to 6 are read without a size check beyond 1.
                if (response_str.get(0).equals("SUCCESS") && response_str.size() > 1) {
                  if (!TextUtils.isEmpty(response_str.get(1))) {
                    ((MainActivity) o())
                        .setHeaderTitle(getString(R.string.headerChat, response_str.get(1)));
                  }

                  // The image URL and gender must be set before loadMessages(), because the
                  // adapter uses them to draw received rows.
                  partnerImageUrl = response_str.get(3);
                  partnerGender = Integer.parseInt(response_str.get(2));

                  loadMessages();

                  if (response_str.get(4).equals("1")) {
                    favorited = true;
                    btnFavorite.setImageResource(R.drawable.action_icon_favorite_on);
                  }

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
                  AppUtils.showAlert(o(), R.string.dialogError, response_str.get(1),
                      R.string.dialogOk);

                  return;
                }
              }
              ((MainActivity) o()).showErrorDialog();
              return;
            }

            ((MainActivity) o()).showErrorDialog();
          }

          @Override
          public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
            AppLog.debug("onFailure", " Throwable " + t);
            if (o() == null) {
              return;
            }
            ((MainActivity) o()).showErrorDialog();
          }
        });

  }

  private void loadMessages() {

    api.getMessage(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), messageId, messageTypeCd, pageIndex
    ).l(new d_2<String>() {

      @Override
      public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
        if (o() == null) {
          return;
        }

        if (response.d()) {
          // Each row is one message. A "FAILED" first row carries the error text instead of
          // messages.
          ArrayList<ArrayList<String>> response_array = AppUtils.parseResponseRows(response.a());

          if (response_array.size() != 0) {

            if (response_array.get(0).get(0).equals("FAILED") && response_array.get(0).size() > 1) {
              AppUtils.dismissProgress();
              AppUtils.showAlert(o(), R.string.dialogError, response_array.get(0).get(1),
                  R.string.dialogOk);

              return;
            }

            appendMessages(response_array);
            AppUtils.dismissProgress();
            return;
          }
        }

        ((MainActivity) o()).showErrorDialog();
      }

      @Override
      public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (o() == null) {
          return;
        }
        ((MainActivity) o()).showErrorDialog();
      }
    });

  }

  /**
   * Builds rows from one server page. The server sends newest first, so inserting each at index 0
   * leaves the oldest on top.
   */
  private void appendMessages(ArrayList<ArrayList<String>> response_array) {

    // Expected row fields are: 2 received flag, 3 text, 4 "y/m/d h:m:s", 5 image URL, 6 movie URL,
    // 7 hide-input flag, 8 action flag, and optionally 9 movie thumbnail.
    int messageLength = response_array.size();
    AppLog.debug("size", String.valueOf(messageLength));

    // Drop the previous "load more" row before prepending an older page.
    if (pageIndex > 0) {
      messages.remove(0);
    }

    for (int i = 0; i < messageLength; i++) {
      ArrayList<String> response_ary = response_array.get(i);

      // Empty rows are skipped. Any non-empty row must have at least 9 fields.
      if (response_ary.size() > 0) {
        ChatMessage message = new ChatMessage();
        if (response_ary.get(2).equals("1")) {
          message.received = true;
        }
        message.text = response_ary.get(3).trim();
        // The timestamp needs a space between the date and the time. Without one, dateTime[1]
        // throws.
        String[] dateTime = response_ary.get(4).split(" ");
        String[] date = dateTime[0].split("/");
        String[] time = dateTime[1].split(":");
        if (date.length == 3 && time.length == 3) {
          // Example: "2020/03/07 09:05:00" is formatted with month 3, day 7, hour 9 and minute
          // "05". The minutes stay as a string so the leading zero survives.
          message.dateTime = getString(R.string.textMessageDate, Integer.valueOf(date[1]),
              Integer.valueOf(date[2]), Integer.valueOf(time[0]), time[1]);
        } else {
          // Fallback to a fixed slice, characters 5 to 15, of the raw timestamp. This requires at
          // least 16 characters.
          message.dateTime = response_ary.get(4).substring(5, 16);
        }
        message.imageUrl = response_ary.get(5);
        message.movieUrl = response_ary.get(6);
        // A single flagged message hides the input form for the whole screen. Nothing here shows
        // it again.
        if (response_ary.get(7).equals("1")) {
          inputForm.setVisibility(View.GONE);
          hideInputForm = true;
        }
        if (response_ary.get(8).equals("1")) {
          message.hasAction = true;
        }
        if (response_ary.size() > 9) {
          message.movieThumbnailUrl = response_ary.get(9);
        }
        messages.add(0, message);
      }
    }

    // Pages hold 50 messages; add a "load more" row while older ones remain.
    if (messageTotal > (pageIndex + 1) * 50) {
      ChatMessage message = new ChatMessage();
      message.isLoadMore = true;
      messages.add(0, message);
    }

    listAdapter.notifyDataSetChanged();
    if (pageIndex > 0) {
      // Index 51 assumes a full older page of 50 plus the load-more row. This keeps the previously
      // visible rows roughly in place.
      chatList.setSelection(51);
    } else {
      chatList.setSelection(messages.size() - 1);
    }
  }

  private void blockPartner() {

    AppUtils.showProgress(o(), V(R.string.sendingMessage));

    api.sendWarning(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), partnerId
    ).l(new d_2<String>() {

      @Override
      public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
        if (o() == null) {
          return;
        }

        if (response.d()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.a());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS")) {
              blocked = true;

              AppUtils.dismissProgress();
              AppUtils.showMessageDialog(o(), 0, R.string.dialogMessage8, R.string.dialogOk);

              return;
            } else if (response_str.get(0).equals("FAILED")) {
              AppUtils.dismissProgress();
              AppUtils.showAlert(o(), R.string.dialogError, response_str.get(1), R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) o()).showErrorDialog();
          return;
        }

        ((MainActivity) o()).showErrorDialog();

      }

      @Override
      public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (o() == null) {
          return;
        }
        ((MainActivity) o()).showErrorDialog();
      }
    });

  }

  private void sendMessageWithAttachment(int sendType) {

    String onetimeKey = AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY");
    // Every multipart field is sent as plain text. The message body is URI-encoded before sending.
    e0_2 b1 = e0_2.d(onetimeKey, z_2.g("text/plain"));
    e0_2 b2 = e0_2.d(String.valueOf(partnerId), z_2.g("text/plain"));
    e0_2 b3 = e0_2.d(String.valueOf(sendType), z_2.g("text/plain"));
    e0_2 b4 = e0_2.d(String.valueOf(sentMessageId), z_2.g("text/plain"));
    e0_2 b6 = e0_2.d(Uri.encode(message.getText().toString()), z_2.g("text/plain"));
    a0_2.c_2 image = null;
    a0_2.c_2 movie = null;
    String tempFile = "";
    File upload;

    if (attachmentUri != null) {
      CacheCopier c = new CacheCopier();
      // The picked content is copied to the cache directory so a File can be streamed. If the copy
      // fails, the send goes out without the attachment.
      if (c.copyToCacheDir(y1(), attachmentUri)) {
        AppLog.debug(TAG, "copyToCacheDir: " + c.filePath);
        tempFile = c.filePath;
        upload = new File(tempFile);
        if (attachmentType == 0) {
          image = a0_2.c_2.b("picture", Uri.encode(upload.getName()), e0_2.c(upload, z_2.g("image/*")));
        } else {
          movie = a0_2.c_2.b("movie", Uri.encode(upload.getName()), e0_2.c(upload, z_2.g("video/*")));
        }
      }
    }

    // Effectively-final copy for the callback, which deletes the cached file only after a
    // successful send.
    String finalTempFile = tempFile;
    api.sendMessage(b1, b2, b3, b4, null, b6, image, movie).l(new d_2<String>() {

      @Override
      public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
        sending = false;

        if (o() == null) {
          return;
        }

        if (response.d()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.a());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS")) {
              if (!TextUtils.isEmpty(finalTempFile)) {
                File file = new File(finalTempFile);
                if (file.delete()) {
                  AppLog.debug(TAG, "deleteFile: " + finalTempFile);
                }
                // attachmentUri is cleared only when an attachment was copied, so a failed send
                // keeps it for a retry.
                attachmentUri = null;
              }
              message.getEditableText().clear();
              pageIndex = 0;
              messages.clear();
              loadMessages();

              AppUtils.dismissProgress();
              AppUtils.showMessageDialog(o(), 0, R.string.dialogMessage11, R.string.dialogOk);
              return;

            } else if (response_str.get(0).equals("FAILED") && response_str.size() > 2 && response_str.get(2).equals("GERROR")) {
              ((MainActivity) o()).showPointErrorDialog(false);
              return;
            } else if (response_str.get(0).equals("FAILED")) {
              AppUtils.dismissProgress();
              AppUtils.showAlert(o(), R.string.dialogError, response_str.get(1),
                  R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) o()).showErrorDialog();
          return;
        }

        ((MainActivity) o()).showErrorDialog();

      }

      @Override
      public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        sending = false;

        if (o() == null) {
          return;
        }

        ((MainActivity) o()).showErrorDialog();
      }
    });

  }

  /**
   * Despite its name, this calls blockUser. On success it navigates away via
   * showFragmentByName("Chat").
   */
  private void reportMessage() {
    AppUtils.showProgress(o(), V(R.string.sendingMessage));

    api.blockUser(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), partnerId
    ).l(new d_2<String>() {

      @Override
      public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
        if (o() == null) {
          return;
        }

        if (response.d()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.a());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS")) {
              AppUtils.dismissProgress();
              new AlertDialog.Builder(o())
                .setMessage(R.string.dialogMessage40)
                .setCancelable(false)
                .setPositiveButton(R.string.dialogOk, this::onDialogOk)
                .show();
              return;
            } else if (response_str.get(0).equals("FAILED")) {
              AppUtils.dismissProgress();
              AppUtils.showAlert(o(), R.string.dialogError, response_str.get(1),
                  R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) o()).showErrorDialog();
          return;
        }

        ((MainActivity) o()).showErrorDialog();

      }

      private void onDialogOk(DialogInterface dialog, int which) {
        ((MainActivity) o()).showFragmentByName("Chat");
      }

      @Override
      public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (o() == null) {
          return;
        }
        ((MainActivity) o()).showErrorDialog();
      }
    });

  }

  private void favoriteMessage() {
    AppUtils.showProgress(o(), V(R.string.sendingMessage));

    api.registFavorite(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), partnerId
    ).l(new d_2<String>() {

      @Override
      public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
        if (o() == null) {
          return;
        }

        if (response.d()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.a());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS")) {
              AppUtils.dismissProgress();

              // favoriteUserIds is shared through AppController, so other screens see the change
              // without refetching.
              appController.favoriteUserIds.add(partnerId);

              favorited = true;
              btnFavorite.setImageResource(R.drawable.action_icon_favorite_on);

              return;
            } else if (response_str.get(0).equals("FAILED")) {
              AppUtils.showAlert(o(), R.string.dialogError, response_str.get(1),
                  R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) o()).showErrorDialog();
          return;
        }

        ((MainActivity) o()).showErrorDialog();
      }

      @Override
      public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (o() == null) {
          return;
        }
        ((MainActivity) o()).showErrorDialog();
      }
    });
  }

  private void unfavoriteMessage() {
    AppUtils.showProgress(o(), V(R.string.sendingMessage));

    api.removeFavorite(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), partnerId
    ).l(new d_2<String>() {

      @Override
      public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
        if (o() == null) {
          return;
        }

        if (response.d()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.a());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS")) {
              AppUtils.dismissProgress();

              // The value is found with indexOf first so that remove(int) takes an index. Calling
              // remove with the int id directly would be read as an index, not a value.
              int index = appController.favoriteUserIds.indexOf(partnerId);
              if (index >= 0) {
                appController.favoriteUserIds.remove(index);
              }

              favorited = false;
              btnFavorite.setImageResource(R.drawable.action_icon_favorite);

              return;
            } else if (response_str.get(0).equals("FAILED")) {
              AppUtils.showAlert(o(), R.string.dialogError, response_str.get(1),
                  R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) o()).showErrorDialog();
          return;
        }

        ((MainActivity) o()).showErrorDialog();

      }

      @Override
      public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (o() == null) {
          return;
        }
        ((MainActivity) o()).showErrorDialog();
      }
    });

  }

  private void limitMessage() {
    AppUtils.showProgress(o(), V(R.string.sendingMessage));

    api.sendFreeUser(AppUtils.getPrefString(context, "PREFS", "ONETIME_KEY"), limitCount, partnerId
    ).l(new d_2<String>() {

      @Override
      public void b(@NonNull e6.b_2<String> call, @NonNull b0_2<String> response) {
        if (o() == null) {
          return;
        }

        if (response.d()) {
          ArrayList<String> response_str = AppUtils.parseResponse(response.a());
          if (response_str.size() != 0) {
            if (response_str.get(0).equals("SUCCESS")) {
              AppUtils.dismissProgress();

              limited = true;
              btnLimit.setImageResource(R.drawable.action_icon_limit_on);

              AppUtils.showMessageDialog(o(), 0, R.string.dialogMessage4, R.string.dialogOk);

              return;
            } else if (response_str.get(0).equals("FAILED") && response_str.size() > 2 && response_str.get(2).equals("GERROR")) {
              ((MainActivity) o()).showPointErrorDialog(false);
              return;
            } else if (response_str.get(0).equals("FAILED")) {
              AppUtils.dismissProgress();
              AppUtils.showAlert(o(), R.string.dialogError, response_str.get(1),
                  R.string.dialogOk);

              return;
            }
          }
          ((MainActivity) o()).showErrorDialog();
          return;
        }

        ((MainActivity) o()).showErrorDialog();

      }

      @Override
      public void a(@NonNull e6.b_2<String> call, @NonNull Throwable t) {
        AppLog.debug("onFailure", " Throwable " + t);
        if (o() == null) {
          return;
        }
        ((MainActivity) o()).showErrorDialog();
      }
    });

  }

  /**
   * One list row. Either a message or the "load more" marker (isLoadMore). The strings are set by
   * appendMessages and are non-null, except movieThumbnailUrl, which is unset when field 9 is
   * missing.
   */
  static class ChatMessage {

    String text;
    String dateTime;
    String imageUrl;
    String movieUrl;
    String movieThumbnailUrl;
    boolean received = false;
    boolean hasAction = false;
    boolean isLoadMore = false;
  }

  /**
   * This adapter reads the fragment's messages list directly. getCount and the click handlers
   * depend on it, so the list must only change on the main thread, followed by
   * notifyDataSetChanged.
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
      if (convertView != null) {
        viewHolder = (ViewHolder) convertView.getTag();
        v = convertView;
      } else {
        v = E().inflate(R.layout.chat_list_item, parent, false);
        viewHolder = new ViewHolder(v);
        v.setTag(viewHolder);
      }

      ChatMessage message = getItem(position);

      if (message != null && o() != null) {

        if (message.isLoadMore) {
          viewHolder.senderLayout.setVisibility(View.GONE);
          viewHolder.receiverLayout.setVisibility(View.GONE);
          viewHolder.btnNext.setVisibility(View.VISIBLE);
          // Listeners are reassigned on every bind because views are recycled. The
          // receiver-message listener is only ever added, so a recycled view can keep an earlier
          // one.
          viewHolder.btnNext.setOnClickListener(this::onNextClick);
        } else {

          if (message.received) {

          viewHolder.senderLayout.setVisibility(View.GONE);
          viewHolder.receiverLayout.setVisibility(View.VISIBLE);

          if (partnerImageUrl.length() > 0) {
            // Rows from the partner show their profile image. If there is no URL, a placeholder is
            // chosen by gender, with 1 meaning female.
            t_2.p(o()).k(partnerImageUrl).h(new n4.b_2().f(0.0F).i(80.0F).j(false).g())
                .c().e(viewHolder.receiverThumbnail);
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
          if (message.hasAction) {
            viewHolder.receiverMessage.setOnClickListener(this::onReceiverMessageClick);
          }
          if (!message.imageUrl.equals("")) {
            t_2.p(o()).k(message.imageUrl).h(new s4.b_2(o(), 20.0F))
                .h(new n4.b_2().f(1.0F).i(10.0F).j(false).g()).c().e(viewHolder.receiverImage);

            viewHolder.btnReceiverImage.setVisibility(View.VISIBLE);
            viewHolder.btnReceiverImage.setOnClickListener(view -> onReceiverImageClick(position, view));
          } else {
            viewHolder.btnReceiverImage.setVisibility(View.GONE);
          }

          // A movie shows only when both the movie URL and the thumbnail are present.
          if (!message.movieUrl.equals("") && !message.movieThumbnailUrl.equals("")) {
            t_2.p(o()).k(message.movieThumbnailUrl).h(new s4.b_2(o(), 20.0F))
                .h(new n4.b_2().f(1.0F).i(10.0F).j(false).g()).c().e(viewHolder.receiverMovieThumbnail);

            viewHolder.btnReceiverMovie.setVisibility(View.VISIBLE);
            viewHolder.btnReceiverMovie.setOnClickListener(view -> onReceiverMovieClick(position, view));
          } else {
            viewHolder.btnReceiverMovie.setVisibility(View.GONE);
          }
        } else {

          viewHolder.senderLayout.setVisibility(View.VISIBLE);
          viewHolder.receiverLayout.setVisibility(View.GONE);

          viewHolder.senderDatetime.setText(message.dateTime);
          viewHolder.senderMessage.setText(message.text);
          if (!message.imageUrl.equals("")) {
            t_2.p(o()).k(message.imageUrl).h(new s4.b_2(o(), 20.0F))
                .h(new n4.b_2().f(1.0F).i(10.0F).j(false).g()).c().e(viewHolder.senderImage);

            viewHolder.btnSenderImage.setVisibility(View.VISIBLE);
            viewHolder.btnSenderImage.setOnClickListener(view -> onSenderImageClick(position, view));
          } else {
            viewHolder.btnSenderImage.setVisibility(View.GONE);
          }

          if (!message.movieUrl.equals("") && !message.movieThumbnailUrl.equals("")) {
            t_2.p(o()).k(message.movieThumbnailUrl).h(new s4.b_2(o(), 20.0F))
                .h(new n4.b_2().f(1.0F).i(10.0F).j(false).g()).c().e(viewHolder.senderMovieThumbnail);

            viewHolder.btnSenderMovie.setVisibility(View.VISIBLE);
            viewHolder.btnSenderMovie.setOnClickListener(view -> onSenderMovieClick(position, view));
          } else {
            viewHolder.btnSenderMovie.setVisibility(View.GONE);
          }
        }

          viewHolder.btnNext.setVisibility(View.GONE);
        }
      }

      return v;
    }

    @Override
    public int getCount() {
      return messages.size();
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public boolean isEnabled(int position) {
      // Rows are not selectable. Taps reach only the child buttons.
      return false;
    }

    /**
     * Loads the next older page. appendMessages replaces the current load-more row.
     */
    private void onNextClick(View view) {
      AppUtils.showProgress(o(), V(R.string.loadingMessage));
      pageIndex++;
      loadMessages();
    }

    private void onReceiverImageClick(int position, View view) {
      Intent intent = new Intent(o(), ImageViewActivity.class);
      intent.putExtra("imageURL", messages.get(position).imageUrl);
      startActivity(intent);
    }

    private void onReceiverMessageClick(View view) {
      if (o() == null) {
        return;
      }
      ((MainActivity) o()).openPointPage();
    }

    private void onReceiverMovieClick(int position, View view) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.parse(messages.get(position).movieUrl), "video/*");
      startActivity(intent);
    }

    private void onSenderImageClick(int position, View view) {
      Intent intent = new Intent(o(), ImageViewActivity.class);
      intent.putExtra("imageURL", messages.get(position).imageUrl);
      startActivity(intent);
    }

    private void onSenderMovieClick(int position, View view) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.parse(messages.get(position).movieUrl), "video/*");
      startActivity(intent);
    }

    public class ViewHolder {

      @BindView
      LinearLayout senderLayout;
      @BindView
      ImageView senderImage;
      @BindView
      RelativeLayout btnSenderImage;
      @BindView
      RelativeLayout btnSenderMovie;
      @BindView
      ImageView senderMovieThumbnail;
      @BindView
      TextView senderMessage;
      @BindView
      TextView senderDatetime;
      @BindView
      LinearLayout receiverLayout;
      @BindView
      ImageView receiverThumbnail;
      @BindView
      ImageView receiverImage;
      @BindView
      RelativeLayout btnReceiverImage;
      @BindView
      RelativeLayout btnReceiverMovie;
      @BindView
      ImageView receiverMovieThumbnail;
      @BindView
      TextView receiverMessage;
      @BindView
      TextView receiverDatetime;
      @BindView
      TextView btnNext;

      public ViewHolder(View view) {
        ButterKnife.bind(this, view);
      }
    }
  }
}
