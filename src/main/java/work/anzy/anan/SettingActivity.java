/*
 * Hosts the settings fragments in R.id.container and owns the shared header with its title, back
 * and close buttons. onCreate picks the first fragment from the mode extra: regist opens
 * BasicProfileFragment, myPage opens MyProfileFragment, and anything else, null included, opens
 * SettingFragment. The back button pops the fragment back stack and leaves for MainActivity once
 * the stack is empty, while the close button always leaves. FLAG_SECURE keeps the window out of
 * screenshots and screen recordings.
 */
package work.anzy.anan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Host for the settings screens. Its fragments cast getActivity() to this class to call setHeaderTitle,
 * setBackButtonVisible and showErrorDialog.
 */
public class SettingActivity extends androidx.appcompat.app.AppCompatActivity {
    public static final String TAG = "SettingActivity";

    @BindView(R.id.headerTitle)
    TextView headerTitle;

    @BindView(R.id.btnBack)
    ImageView btnBack;

    @BindView(R.id.btnClose)
    ImageView btnClose;

    /**
     * Takes the dialog listener's arguments so showMakeProfileDialog can call it, and ignores
     * both; the replace adds no back stack entry.
     */
    private void openBasicProfile(DialogInterface dialog, int which) {
        Fragment nextFragment = new BasicProfileFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, nextFragment);
        transaction.commit();
    }

    public void setHeaderTitle(String title) {
        headerTitle.setText(title);
    }

    public void setBackButtonVisible(boolean visible) {
        btnBack.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showErrorDialog() {
        // Closes any progress dialog left by the fragment's request before showing the generic
        // error.
        AppUtils.dismissProgressDialog();
        AppUtils.showResourceAlertDialog(this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
    }

    public void showMakeProfileDialog() {
        SettingActivity activity = this;
        // Not cancelable, so the user must pick make profile or cancel; cancel's null listener
        // only dismisses the dialog.
        new AlertDialog.Builder(this).setMessage(getString(R.string.dialogMessage21)).setCancelable(false).setPositiveButton(getString(R.string.dialogMakeProfile), (d, i) -> {
            activity.openBasicProfile(d, i);
        }).setNegativeButton(getString(R.string.dialogCancel), null).show();
    }

    @OnClick
    public void clickBtnBack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A count of 0 means the first fragment from onCreate is showing, because it was added
        // without a back stack entry.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        } else {
            fragmentManager.popBackStack();
        }
    }

    @OnClick
    public void clickBtnClose() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // Binding needs the views from setContentView, so it must come after it.
        ButterKnife.bind(this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        String mode = getIntent().getStringExtra("mode");

        Fragment firstFragment = null;
        if (mode != null && mode.equals("regist")) {
            firstFragment = new BasicProfileFragment();
        } else if (mode != null && mode.equals("myPage")) {
            firstFragment = new MyProfileFragment();
        } else {
            firstFragment = new SettingFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, firstFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        AppLog.debug(TAG, "onDestroy");
        super.onDestroy();
        // Closes a progress dialog that a fragment may have left open, so it does not outlive the
        // activity.
        AppUtils.dismissProgressDialog();
    }
}
