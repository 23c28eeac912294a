package work.anzy.anan;

/*
 * Server reply read here (GET articles/unAuthGetArticle?language=<AppUtils.getLanguageTag()>&type=<articleCd>,
 * no login needed). Like every other endpoint the body is tab-separated and read with AppUtils.parseResponse:
 *
 *     SUCCESS<TAB><article text>
 *
 * - fields[0] must be "SUCCESS"; fields[1] is the whole article text, shown as is.
 * - The text must not contain a tab (it would be cut there); "||" inside it becomes a line break.
 * - type/articleCd: 0 = terms of use, 1 = privacy policy, 2 = legal (commercial transactions) notice.
 * - Any other reply (another status, no text field), an HTTP error or a network failure shows the
 *   error dialog (dialogError / dialogErrorMessage / dialogOk).
 */

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

/**
 * Shows the terms of use, the privacy policy or the legal notice, chosen by the int extra
 * "articleCd" (0, 1 or 2). Opened from SettingFragment and UserRegistActivity; the close button
 * finishes it.
 */
public class ProvisionalTermsActivity extends AppCompatActivity {

    private TextView articleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provisional_terms_activity);
        // FLAG_SECURE like the app's other screens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Intent intent = getIntent();
        // A missing extra means 0, the terms. An unknown value also gets the terms title from the
        // switch below, but is sent to the server unchanged.
        int articleCd = intent.getIntExtra("articleCd", 0);

        TextView headerTitle = findViewById(R.id.headerTitle);
        articleText = findViewById(R.id.articleText);
        findViewById(R.id.btnClose).setOnClickListener(v -> finish());

        switch (articleCd) {
            case 1:
                headerTitle.setText(R.string.menuListPrivacy);
                break;
            case 2:
                headerTitle.setText(R.string.menuListLaw);
                break;
            default:
                headerTitle.setText(R.string.menuListTerms);
                break;
        }

        loadArticle(articleCd);
    }

    private void loadArticle(int articleCd) {
        ApiService apiService = ((AppController) getApplication()).getApiService();
        AppUtils.showProgressDialog(this, getString(R.string.loadingMessage));
        // The article comes in the language of AppUtils.getLanguageTag(), so the same code can
        // give different text per device language.
        apiService.unAuthGetArticle(AppUtils.getLanguageTag(), articleCd).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The progress dialog is dismissed before the isFinishing check, so it is closed
                // even when the screen is already going away.
                AppUtils.dismissProgressDialog();
                // A closing screen gets neither the text nor an error dialog.
                if (isFinishing()) return;
                if (response.isSuccessful()) {
                    ArrayList<String> fields = AppUtils.parseResponse(response.body());
                    // Needs at least two fields. A bare SUCCESS with no text falls through to the
                    // error dialog, as does any other status.
                    if (fields.size() > 1 && fields.get(0).equals("SUCCESS")) {
                        articleText.setText(fields.get(1));
                        return;
                    }
                }
                showError();
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // Logged only in debug builds (AppLog); the user just sees the generic error.
                AppLog.debug("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();
                if (isFinishing()) return;
                showError();
            }
        });
    }

    private void showError() {
        AppUtils.showResourceAlertDialog(this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
    }
}
