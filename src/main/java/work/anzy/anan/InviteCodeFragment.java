/*
 * Shows the user's own invitation code and, when the server allows it, a form for entering someone
 * else's code to receive coins. onCreateView binds the views, takes the ApiService and the
 * application context, and sets the header and back button. It then immediately calls
 * getInvitationCode. On "SUCCESS" that callback stores the code, builds the caption from list
 * elements 2 and 3, and reveals the form when element 4 is "0". Tapping the code copies it to the
 * clipboard once it has loaded. clickBtnGetCoin sends the typed code through sendInvitationCode
 * and hides the form on success. Every response follows the AppUtils.parseResponse convention: a
 * status word at index 0 and a value or message at index 1.
 */
package work.anzy.anan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;
import butterknife.Unbinder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class InviteCodeFragment extends Fragment {

    /**
     * Created in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    private ApiService service;
    private Context appContext;
    /**
     * Starts empty, so clickInviteCode does nothing until the getInvitationCode callback stores
     * the user's code here.
     */
    private String code = "";

    @BindView(R.id.inviteCaption)
    TextView inviteCaption;
    @BindView(R.id.inviteCode)
    TextView inviteCode;
    /**
     * Made VISIBLE on load when element 4 is "0", and set to GONE after a code is redeemed
     * successfully.
     */
    @BindView(R.id.inviteForm)
    LinearLayout inviteForm;
    @BindView(R.id.btnGetCoin)
    TextView btnGetCoin;
    @BindView(R.id.editText)
    EditText editText;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.btnGetCoin)
    public void clickBtnGetCoin() {

        // This local shadows the field: it holds the typed code, while the field keeps the user's
        // own invitation code.
        String code = editText.getText().toString();

        // 入力チェック
        if(code.length() == 0) {
            // Empty input stops here, with no progress dialog and no request.
            AppUtils.showResourceAlertDialog(getActivity(), R.string.dialogError, R.string.dialogMessage22, R.string.dialogOk);
            return;
        }

        // 送信中ダイアログ
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

        // コイン受け取りAPI呼び出し
        service.sendInvitationCode(AppUtils.getSharedString(appContext, "PREFS", "ONETIME_KEY"), code).enqueue(new Callback<String>() {

            // Failure is logged, and the error dialog is shown only while an activity is attached.
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // ログ出力
                AppLog.debug("onFailure", " Throwable " + t);
                // システムエラー表示
                if(getActivity() == null) {
                    return;
                }
                ((SettingActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // A callback that arrives after the fragment has detached does nothing.
                if(getActivity() == null) {
                    return;
                }
                // An HTTP error, an empty list, a status with no second element, or an unknown
                // status falls through to showErrorDialog.
                if(response.isSuccessful()) {
                    ArrayList<String> body = AppUtils.parseResponse(response.body());
                    if(body.size() != 0) {
                        // On "FAILED" the typed text is cleared before the server's message from
                        // index 1 is shown.
                        if (body.get(0).equals("FAILED") && body.size() > 1) {
                            // テキスト入力クリア
                            editText.getEditableText().clear();
                            // エラーダイアログ
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, body.get(1), R.string.dialogOk);
                            return;
                        } else if (body.get(0).equals("SUCCESS") && body.size() > 1) {
                            // 招待コードフォーム非表示
                            inviteForm.setVisibility(View.GONE);
                            // 送信完了ダイアログ
                            AppUtils.dismissProgressDialog();
                            // body.get(1) is substituted into the dialogMessage23 format string;
                            // the field code and the caption are left unchanged.
                            AppUtils.showAlertDialog(getActivity(), 0, getString(R.string.dialogMessage23, body.get(1)), R.string.dialogOk);
                            return;
                        }
                    }
                }
                // システムエラー
                ((SettingActivity) getActivity()).showErrorDialog();
            }
        });
    }

    @OnClick(R.id.inviteCode)
    public void clickInviteCode() {
        // Copies only after the code has loaded and while an activity is attached, so a tap before
        // loading does nothing.
        if(code.length() > 0 && getActivity() != null) {
            AppUtils.copyToClipboard(getActivity(), code);
        }
    }

    @OnFocusChange(R.id.editText)
    public void focusChange(View v, boolean b) {
        // Runs when editText gains or loses focus; the keyboard is hidden only on loss.
        if (!b && getActivity() != null) {
            // フォーカス解除された時にキーボードを閉じる
            AppUtils.hideKeyboard(getActivity(), v);
        }
    }

    @OnTouch(R.id.scrollView)
    public boolean touchScrollView(MotionEvent m) {
        // Returns false so the scroll view still receives the touch and can scroll.
        if(m.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            // フォーカスクリア
            editText.clearFocus();
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.invite_code_fragment, container, false);
        unbinder = ButterKnife.bind(this, v);
        // An early return here also skips the invitation code request, so code stays empty and the
        // form keeps its layout visibility.
        if(getActivity() == null) {
            return v;
        }
        service = ((AppController) getActivity().getApplication()).getApiService();
        appContext = getActivity().getApplicationContext();

        // ヘッダー
        ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerInviteCode));
        // 戻るボタン表示
        ((SettingActivity) getActivity()).setBackButtonVisible(true);

        // 読み込み中ダイアログ
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
        // 招待コード取得API呼び出し
        service.getInvitationCode(AppUtils.getSharedString(appContext, "PREFS", "ONETIME_KEY")).enqueue(new Callback<String>() {

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // ログ出力
                AppLog.debug("onFailure", " Throwable " + t);
                // システムエラー表示
                if(getActivity() == null) {
                    return;
                }
                ((SettingActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Same detached-fragment guard as the other callbacks.
                if(getActivity() == null) {
                    return;
                }
                if(response.isSuccessful()) {
                    ArrayList<String> body = AppUtils.parseResponse(response.body());
                    if(body.size() != 0) {
                        // FAILED here shows the server message and leaves the code and caption
                        // unfilled.
                        if (body.get(0).equals("FAILED") && body.size() > 1) {
                            // エラーダイアログ
                            AppUtils.dismissProgressDialog();
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, body.get(1), R.string.dialogOk);
                            return;
                        } else if (body.get(0).equals("SUCCESS") && body.size() > 1) {
                            // 5番目の値が"0"の場合、招待コード入力フォームを表示
                            if (body.get(4).equals("0")) {
                                // The form and the button are shown only when element 4 equals
                                // "0"; otherwise they keep whatever visibility the layout gives
                                // them.
                                inviteForm.setVisibility(View.VISIBLE);
                                // コイン受け取りボタンも表示
                                btnGetCoin.setVisibility(View.VISIBLE);
                            }
                            // Storing the code in the field is what enables clickInviteCode to
                            // copy it.
                            code = body.get(1);
                            inviteCode.setText(code);
                            // Elements 2 and 3 fill the two placeholders of R.string.caption2, in
                            // that order.
                            String caption2 = getString(R.string.caption2, body.get(2), body.get(3));
                            inviteCaption.setText(caption2);
                            // ローディングダイアログ非表示
                            AppUtils.dismissProgressDialog();
                            return;
                        }
                    }
                }
                // システムエラー
                ((SettingActivity) getActivity()).showErrorDialog();
            }
        });

        // The view is returned while the request is still in flight; its callback fills the views
        // later.
        return v;
    }

}
