/*
 * Shows one system message fetched from the server. onCreateView inflates and binds the layout,
 * reads a message id from the arguments and sets up MainActivity's header. It then shows a
 * progress dialog and enqueues getMessage with the stored one-time key. The callback parses the
 * tab-separated reply, fills the message text and a formatted receive time, and remembers the
 * first URL in the text. clickMessage later opens that URL in a browser. Any bad input or
 * unexpected reply ends in MainActivity's error dialog.
 */
package work.anzy.anan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemChatFragment extends Fragment {
    /**
     * Used as the prefix of the debug log key for the message id.
     */
    public static final String TAG = "SystemChatFragment";
    private Unbinder unbinder;

    @BindView(R.id.systemMessage)
    TextView systemMessage;
    @BindView(R.id.receiverDatetime)
    TextView receiverDatetime;
    final Pattern URL_PATTERN = Pattern.compile(
            "(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+",
            Pattern.CASE_INSENSITIVE);

    /**
     * Null until a reply with a URL arrives, so a tap on the message before then, or on a message
     * with no link, does nothing.
     */
    private String messageUrl;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields. This is why the network callback below must check
        // getView before touching them.
        this.unbinder.unbind();
    }


    @OnClick
    public void clickMessage() {
        // Guards against both a null and an empty URL before building the view intent.
        if (messageUrl != null && messageUrl.length() > 0) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(messageUrl));
            startActivity(i);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.system_chat_fragment, container, false);
        this.unbinder = ButterKnife.bind(this, view);

        // Without a host activity or arguments, the bare layout is returned and no request is
        // made.
        if (getActivity() == null || getArguments() == null) {
            return view;
        }


        ApiService apiService = ((AppController) getActivity().getApplication()).getApiService();
        // A missing id defaults to 0, which is treated as invalid just below.
        long messageId = getArguments().getLong("messageId", 0);

        if (messageId == 0) {
            ((MainActivity) getActivity()).showErrorDialog();
            return view;
        }

        AppLog.debug(SystemChatFragment.TAG + ".messageId", String.valueOf(messageId));

        ((MainActivity) getActivity()).selectNavTab(0);
        ((MainActivity) getActivity()).setHeaderTitle(getString(R.string.headerHome));
        ((MainActivity) getActivity()).setBackVisible(true);


        // The dialog is dismissed in this class only on a displayed message or a FAILED reply that
        // carries text.
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));

        // The one-time key read here is the one TutorialActivity stores after its init request
        // succeeds.
        Call<String> call = apiService.getMessage(
                AppUtils.getSharedString(getActivity().getApplication(), "PREFS", "ONETIME_KEY"),
                messageId,
                3,
                0
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // A reply can arrive after the fragment has detached, and the casts to
                // MainActivity need a live activity.
                if (getActivity() == null) {
                    return;
                }
                // The screen was left before the reply came: its views are gone.
                if (getView() == null) return;

                if (response.isSuccessful()) {
                    // Only the first row is used. Column 0 is a status, column 3 is the message
                    // text and column 4 is the receive date-time.
                    ArrayList<ArrayList<String>> list = AppUtils.splitTsvRows(response.body());
                    if (list.size() != 0) {
                        // Any first column other than FAILED is treated as a message row.
                        if (!list.get(0).get(0).equals("FAILED")) {

                            // Expects a space-separated date part with slashes and a time part
                            // with colons. Month, day and hour go through Integer.valueOf, so "07"
                            // shows as 7, while minutes stay as text, so "05" keeps its zero.
                            String[] dateTime = (list.get(0).get(4)).split(" ");
                            String[] date = dateTime[0].split("/");
                            // With no time part the split yields one empty element, so time has
                            // length 1 and the fallback below is used.
                            String[] time = (dateTime.length > 1 ? dateTime[1] : "").split(":");

                            if (date.length == 3 && time.length == 3) {
                                receiverDatetime.setText(getString(
                                    R.string.textMessageDate,
                                    Integer.valueOf(date[1]),
                                    Integer.valueOf(date[2]),
                                    Integer.valueOf(time[0]),
                                    time[1]
                                ));
                            } else {
                                // Fallback when the date or time has a different shape takes
                                // characters 5 to 15 of the raw value, or up to its end when shorter.
                                receiverDatetime.setText((list.get(0).get(4)).substring(5, Math.min(16, list.get(0).get(4).length())));
                            }

                            systemMessage.setText(list.get(0).get(3));

                            // Only the first URL in the message is kept. If none matches,
                            // messageUrl keeps its previous value.
                            Matcher matcher = URL_PATTERN.matcher(list.get(0).get(3));
                            if (matcher.find()) {
                                messageUrl = matcher.group();
                            }

                            AppUtils.dismissProgressDialog();

                            return;
                        } else if (list.get(0).size() > 1) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, list.get(0).get(1), R.string.dialogOk);
                            return;
                        }
                    }
                }

                ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Network or parsing failures only log here before the generic error dialog is
                // shown.
                AppLog.debug("onFailure", " Throwable " + t);

                if (getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).showErrorDialog();
            }
        });

        return view;
    }

}
