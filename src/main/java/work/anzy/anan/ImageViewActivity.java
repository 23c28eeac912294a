/*
 * Shows one image full screen from the imageURL intent extra and closes when the close button is
 * tapped. An empty URL finishes the activity at once without a layout. Otherwise the layout is set
 * and bound, screen capture is blocked and Picasso loads the image.
 */
package work.anzy.anan;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

public class ImageViewActivity extends AppCompatActivity {

    @BindView(R.id.imageView)  ImageView imageView;

    @OnClick(R.id.btnClose)
    public void clickBtnClose() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String imageURL = intent.getStringExtra("imageURL");

        // Throws if the extra is absent. finish does not return, so an explicit return follows
        // after it.
        if (imageURL.length() == 0) {
            finish();
            return;
        }
        setContentView(R.layout.image_view);
        ButterKnife.bind(this);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Picasso.with(this).load(imageURL).into(imageView);
    }
}
