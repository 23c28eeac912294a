/*
 * Provides a screen, hosted by SettingActivity, where the user types an inquiry and sends it to
 * the server through ApiService. onCreateView binds the views and takes the ApiService from the
 * AppController application and the application context, both of which clickBtnSend later uses. It
 * then sets the activity's header and back button. clickBtnSend checks for empty text, shows a
 * progress dialog and enqueues sendInquiry. Its callback reads the list from
 * AppUtils.parseResponse, treats "SUCCESS", or "FAILED" with a message, as known results, and
 * hands anything else to SettingActivity.showErrorDialog. The focus and touch handlers close the
 * keyboard when the message field loses focus.
 */
package work.anzy.anan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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

public class InquiryFragment extends Fragment {

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; the binding
     * throws if it is unbound twice.
     */
    private Unbinder unbinder;
    /**
     * Set in onCreateView only when an activity is attached; if that method returned early, this
     * and appContext stay null.
     */
    private ApiService service;
    private Context appContext;

    /**
     * Filled by InquiryFragment_ViewBinding and set back to null by unbind, so it is only usable
     * between onCreateView and onDestroyView.
     */
    @BindView(R.id.message)
    EditText message;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the message field and removes every listener the binding set.
        unbinder.unbind();
    }

    @OnClick(R.id.btnSend)
    public void clickBtnSend() {

        // 入力チェック
        if(message.getText().length() == 0) {
            // Empty input stops here, before any progress dialog is shown or any network call is
            // made.
            AppUtils.showResourceAlertDialog(getActivity(), R.string.dialogError, R.string.dialogMessage30, R.string.dialogOk);
            return;
        }

        // 送信中ダイアログ
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

        // 問い合わせ送信API呼び出し
        service.sendInquiry(AppUtils.getPrefString(appContext, "PREFS", "ONETIME_KEY"), message.getText().toString()).enqueue(new Callback<String>() {

            // Retrofit callbacks can arrive after the fragment has left its activity, so each one
            // checks getActivity() before casting it to SettingActivity.
            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // ログ出力
                AppLog.debug("onFailure", " Throwable " + t);
                // システムエラー表示
                if(getActivity() == null) {
                    // With no activity there is nothing to show the error on, so the failure is
                    // only logged.
                    return;
                }
                ((SettingActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                if(getActivity() == null) {
                    return;
                }
                // Any path that does not return below reaches showErrorDialog: an HTTP error, an
                // empty parsed list, "FAILED" with no message, or any other status word.
                if(response.isSuccessful()) {
                    ArrayList<String> body = AppUtils.parseResponse(response.body());
                    if(body.size() != 0) {
                        // For example, a parsed list of ["SUCCESS"] clears the typed message,
                        // dismisses the progress dialog and shows the completion dialog.
                        if (body.get(0).equals("SUCCESS")) {
                            // メッセージクリア
                            message.getEditableText().clear();
                            // 送信完了ダイアログ
                            AppUtils.dismissProgressDialog();
                            // 0 is passed as the title here, where the error paths pass
                            // R.string.dialogError.
                            AppUtils.showResourceAlertDialog(getActivity(), 0, R.string.dialogMessage11, R.string.dialogOk);
                            return;
                        } else if (body.get(0).equals("FAILED") && body.size() > 1) {
                            // エラーダイアログ
                            AppUtils.dismissProgressDialog();
                            // The size check above guarantees index 1 exists; that server text is
                            // shown as the error message.
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, body.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                }
                // システムエラー
                ((SettingActivity) getActivity()).showErrorDialog();
            }
        });


    }

    /**
     * b is the new focus state, so the keyboard is hidden only when the field loses focus.
     */
    @OnFocusChange(R.id.message)
    public void focusChange(View v, boolean b) {
        if (!b && getActivity() != null) {
            // フォーカス解除された時にキーボードを閉じる
            AppUtils.hideKeyboard(getActivity(), v);
        }
    }

    @OnTouch(R.id.rootLayout)
    public boolean touchBackground(MotionEvent m) {
        // Only ACTION_DOWN clears focus; returning false leaves the touch unconsumed so the
        // layout's normal handling still runs.
        if(m.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            // フォーカスクリア
            message.clearFocus();
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View v =  inflater.inflate(R.layout.inquiry_fragment, container, false);
        // Binding happens before the activity check, so the fields and listeners exist even when
        // the method returns early.
        unbinder = ButterKnife.bind(this, v);
        if(getActivity() == null) {
            return v;
        }
        // These casts assume the application is an AppController and the host is a
        // SettingActivity; anything else throws ClassCastException.
        service = ((AppController) getActivity().getApplication()).getApiService();
        appContext = getActivity().getApplicationContext();

        // ヘッダー
        ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerInquiry));
        // 戻るボタン表示
        ((SettingActivity) getActivity()).setBackButtonVisible(true);

        return v;
    }

}
