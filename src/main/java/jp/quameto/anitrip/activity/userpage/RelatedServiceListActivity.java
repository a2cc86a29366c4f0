/*
 * Lists every SnsService constant in a ListView that uses the platform's one-line row layout. A
 * tap maps the row position back to the same array and hands the constant to openService. That
 * method launches the installed app for the service's package, or otherwise the store page for
 * that package. When no activity can handle the intent, nothing happens.
 */
package jp.quameto.anitrip.activity.userpage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import jp.quameto.anitrip.AppConstants;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.BaseActivity;

/**
 * 関連サービス一覧アクティビティ。アプリが連携するSNSを並べ、タップでそのアプリ（無ければストアのページ）を開く。
 */
public class RelatedServiceListActivity extends BaseActivity {

  /**
   * 初期化
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setLayoutId(R.layout.activity_related_service_list);
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
    if (null != actionBar) {
      actionBar.setTitle(R.string.label_related_services);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }

    // One array feeds both the adapter and the click listener, so a row position indexes the same
    // constant that the row shows.
    final AppConstants.SnsService[] services = AppConstants.SnsService.values();
    // With simple_list_item_1, ArrayAdapter shows each constant's toString() as the row text.
    ArrayAdapter<AppConstants.SnsService> adapter =
        new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, services);
    ListView listView = (ListView) findViewById(R.id.listView);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener((parent, view, position, id) -> openService(services[position]));
  }

  /**
   * Opens the service's app when it is installed, otherwise its page in the store.
   */
  private void openService(AppConstants.SnsService service) {
    // Returns null when the package is not installed or has no launchable activity, which selects
    // the store fallback.
    Intent intent = getPackageManager().getLaunchIntentForPackage(service.getPackageName());
    if (intent == null) {
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + service.getPackageName()));
    }
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // No app can open the store link; nothing to open.
    }
  }

  /**
   * オプションアイテム選択時
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up and back behave the same here; the base class still gets every item.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }
}
