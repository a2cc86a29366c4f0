/*
 * Shows a URL read from a QR code and lets the user open it in another app. The URL comes from the
 * qr_code_url intent extra and is put into a text view after ButterKnife binds the fields; the
 * button turns that text into a view intent. Once the window gains focus, the scroll view's height
 * is capped so the screen can fit the status bar, action bar, scroll view and button.
 */
package jp.quameto.anitrip.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.Logger;
import app.util.ToastUtils;

import jp.quameto.anitrip.R;

public class QrCodeOpenUrlActivity extends AppCompatActivity {
    @BindView(R.id.qrCodeUrlTextView) TextView mUrlTextView;
    @BindView(R.id.openUrlScrollView) ScrollView mScrollView;
    @BindView(R.id.qrCodeAnotherAppButton) Button mOpenUrlButton;

    @OnClick(R.id.qrCodeAnotherAppButton)
    void anotherAppButtonClick() {
        // Any text is accepted. If no installed app can handle the resulting view intent, a toast
        // is shown instead of a crash.
        Uri uri = Uri.parse(mUrlTextView.getText().toString());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(it);
        } catch (ActivityNotFoundException ex) {
            ToastUtils.showShortToast(this, R.string.toast_qr_code_non_url_string);
        }
    }
    @Override
    public void onBackPressed() {
        // Back and Up both finish with RESULT_OK and no data.
        setResult(RESULT_OK);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_open_url);
        // Binding must follow setContentView, since the bound views come from that layout.
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        Intent intent = getIntent();
        if (intent.hasExtra("qr_code_url")) {
            mUrlTextView.setText(intent.getStringExtra("qr_code_url"));
        } else {
            // A missing qr_code_url extra is a caller error and stops the activity with an
            // exception.
            throw new IllegalArgumentException();
        }
        Logger.verbose("QrCodeOpenUrlActivity", mUrlTextView.getText().toString());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 画面サイズを取得
        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        // ActionBarの高さを取得
        int actionBarHeight = (getSupportActionBar() == null) ? 0 :
                getSupportActionBar().getHeight();
        // ScrollViewの縦幅を取得
        int svHeight = mScrollView.getHeight();
        // ステータスバーの高さを取得
        int statusHeight = 0;
        int resourceId = getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, which leaves the status bar height
        // at 0.
        if (resourceId > 0)
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        ViewGroup.MarginLayoutParams lp
                = (ViewGroup.MarginLayoutParams)mOpenUrlButton.getLayoutParams();
        // 必要な縦幅を取得
        int sumHeight = statusHeight + actionBarHeight + mOpenUrlButton.getHeight()
                + lp.topMargin + lp.bottomMargin;
        // URLを表示するScrollViewの縦幅を設定
        if (svHeight + sumHeight > p.y) {
            // For a 1920 px screen with a 63 px status bar, 147 px action bar, 120 px button and
            // 16 px margins, sumHeight is 362. A 1700 px scroll view then overflows, so its height
            // is set to 1558 px.
            ViewGroup.LayoutParams pl = mScrollView.getLayoutParams();
            pl.height = p.y - sumHeight;
            mScrollView.setLayoutParams(pl);
        }
    }
}
