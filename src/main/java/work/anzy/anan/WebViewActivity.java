/*
 * Shows, in a WebView, the page whose address arrives in the "url" intent extra, and closes when
 * btnClose is tapped. FLAG_SECURE keeps the window's content out of screenshots and screen
 * recordings. Without a url, an error dialog appears and nothing loads.
 */
package work.anzy.anan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class WebViewActivity extends AppCompatActivity {

    @BindView(R.id.webContent)
    WebView webContent;

    @OnClick(R.id.btnClose)
    public void clickBtnClose() {
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        ButterKnife.bind(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        if (url == null) {
            AppUtils.showResourceAlertDialog(WebViewActivity.this,
                    R.string.dialogError,
                    R.string.dialogErrorMessage,
                    R.string.dialogOk);
        } else {
            // Mixed content is never allowed, so an HTTPS page cannot load HTTP subresources;
            // JavaScript is enabled for the loaded page.
            webContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webContent.getSettings().setJavaScriptEnabled(true);
            webContent.loadUrl(url);
        }
    }
}
