/*
 * Builds the about screen: it sets the layout and action bar, then shows the installed version
 * name and wires a button that opens the terms of use in WebViewActivity. The version comes from
 * PackageManager and is formatted into the text_app_version resource. The terms URL is a string
 * resource with its "_domain_" placeholder swapped for the API base URL. Home in the action bar
 * leads to onBackPressed, so up and back act alike.
 */
package jp.quameto.anitrip.activity.userpage;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.BaseActivity;
import jp.quameto.anitrip.activity.WebViewActivity;

/**
 * このアプリについて画面アクティビティ（アプリ名、バージョン、利用規約）
 */
public class AboutAppActivity extends BaseActivity {

  /**
   * 初期化
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout id is given before super.onCreate, because the findViewById calls later in this
    // method need that layout in place once super.onCreate returns.
    setLayoutId(R.layout.activity_about_app);
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
    if (null != actionBar) {
      actionBar.setTitle(R.string.label_about_this_app);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }

    // Holds its initial value when getPackageInfo throws, so the version text is still set below.
    String versionName = "";
    try {
      versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // the own package is always installed
    }
    // text_app_version is used as a format string with versionName as its single argument.
    TextView versionTextView = (TextView) findViewById(R.id.appVersionTextView);
    versionTextView.setText(getString(R.string.text_app_version, versionName));

    // The terms of use are the page the welcome screen links to: "_domain_" becomes the API base URL.
    findViewById(R.id.termsOfUseButton).setOnClickListener(v -> WebViewActivity.start(this,
        getString(R.string.textview_firstboot_welcome_license_url)
            .replaceFirst("_domain_", ButaimeguriApplication.getApiUrl())));
  }

  /**
   * オプションアイテム選択時
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Other item ids fall through to the base class, and its result is returned in every case.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }
}
