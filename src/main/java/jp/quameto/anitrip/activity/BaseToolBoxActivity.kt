/*
 * Base activity for screens with a toolbox header. On create it picks a default layout, installs
 * the toolbar, wires four header controls to the QR reader, camera, item shop and profile screens,
 * and shows the user's icon and point balance. It first renders whatever UserInfoManager currently
 * holds, then registers itself through a weak reference so later onUserInfoLoaded calls refresh
 * the same views. Shop and profile taps log an analytics event whose source depends on the
 * concrete subclass. Any subclass other than TopActivity, TitleTopActivity or MeguriActivity gets
 * a ClassCastException on those taps.
 */
package jp.quameto.anitrip.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.image.loadImageWithPlaceholders
import app.model.UserProfile
import app.ui.Invalidatable
import app.user.AnalyticsEvents
import app.user.UserInfoManager
import java.lang.ref.WeakReference
import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.shop.ItemShopActivity

@SuppressLint("Registered")
abstract class BaseToolBoxActivity : ItemFetchBaseActivity(), Invalidatable, UserInfoManager.UserInfoListener {
    override fun onUserInfoLoaded(userInfo: UserProfile?) {
        updateUserInfo(userInfo)
    }

    /**
     * Accepts a null profile. The icon is then requested with a null uri through the placeholder
     * helper, and the point text falls back to a dash.
     */
    private fun updateUserInfo(userInfo: UserProfile?) {
        val userIconImageView = findViewById<ImageView>(R.id.toolboxUserIconImageView)
        val pointTextView = findViewById<TextView>(R.id.toolboxPointTextView)
        val userIcon = userInfo?.imageUri

        // Any exception is caught and shown as "- ", giving "- pt", including a null profile or
        // null meguriPoint hitting the !! operators. A meguriPoint of 120 gives "120pt".
        var points: String?
        try {
            points = userInfo!!.meguriPoint!!.toString()
        } catch (e: Exception) {
            points = "- "
        }

        val pointsText = String.format("%spt", points)
        pointTextView!!.text = pointsText
        // The icon view is optional in the layout; without it only the point text is updated.
        if (userIconImageView != null) {
            userIconImageView.loadImageWithPlaceholders(this,
                    userIcon, R.drawable.loading_user_icon_large, R.drawable.noimage_user_icon_large, true)
        }
    }

    // The tag id sent with the shop analytics (getUserId would clash with the framework's
    // hidden Context.getUserId).
    protected abstract val globalMenuTagId: Int?

    private val globalMenuSource: AnalyticsEvents.EventSource
        get() {
            // Resolved from the runtime class on every access, checked in this order. A subclass
            // outside these three makes shop and profile taps throw instead of logging.
            return if (this is TopActivity) {
                AnalyticsEvents.EventSource.TopGlobalMenu
            } else if (this is TitleTopActivity) {
                AnalyticsEvents.EventSource.TitleTopGlobalMenu
            } else if (this is MeguriActivity) {
                AnalyticsEvents.EventSource.MeguriGlobalMenu
            } else {
                throw ClassCastException("You must add log event to onShopButton!")
            }
        }

    /**
     * Each listener is created once per activity and only forwards the clicked view, which the
     * open methods do not use.
     */
    private val qrCodeClickListener = View.OnClickListener { view -> openQrCodeReader(view) }

    private val cameraClickListener = View.OnClickListener { view -> openSeichiNowCamera(view) }
    private val shopClickListener = View.OnClickListener { view -> openItemShop(view) }
    private fun openItemShop(view: View) {
        // ショップ系のイベント
        AnalyticsEvents.iapTopStart(globalMenuSource, globalMenuTagId).send()
        // Targets the shop by class name within this app's package, as the camera and QR intents
        // do.
        val intent = Intent()
        intent.setClassName(packageName, ItemShopActivity::class.java.name)
        startActivity(intent)
    }

    private val userClickListener = View.OnClickListener { view -> openProfile(view) }
    private fun openProfile(view: View) {
        // Without a logged-in user no screen opens, but the tap event is still sent.
        var intent: Intent? = null
        val loginUserId = ButaimeguriApplication.getCurrentUser()?.id
        if (loginUserId != null) {
            intent = ProfileActivity.createIntent(this, loginUserId)
        }
        AnalyticsEvents.tapUserIcon(globalMenuSource, null).send()
        if (intent != null) {
            startActivity(intent)
        }
    }

    private fun openSeichiNowCamera(view: View) {
        val intent = Intent()
        intent.setClassName(packageName, SeichiNowCameraActivity::class.java.name)
        // Unlike the other buttons, the camera screen is started for a result, with request code
        // 61829.
        startActivityForResult(intent, 61829)
    }

    private fun openQrCodeReader(view: View) {
        val intent = Intent()
        intent.setClassName(packageName, QrCodeReaderActivity::class.java.name)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A subclass that already set contentChanged keeps its own layout. Otherwise the toolbox
        // layout id is set before super.onCreate runs.
        if (!contentChanged) {
            layoutId = R.layout.activity_base_toolbox
        }
        super.onCreate(savedInstanceState)
        // The toolbar exists only once the base class has set the content.
        setSupportActionBar(findViewById(R.id.toolbar))

        //QRコードをクリックした場合
        findViewById<ImageButton>(R.id.toolboxQrCodeButton).setOnClickListener(qrCodeClickListener)
        //カメラをクリックした場合
        findViewById<ImageButton>(R.id.toolboxCameraButton).setOnClickListener(cameraClickListener)
        //ショップをクリックした場合
        findViewById<ImageButton>(R.id.toolboxShopButton).setOnClickListener(shopClickListener)
        //ユーザーIDをクリックした場合
        findViewById<LinearLayout>(R.id.toolboxUserLinearLayout).setOnClickListener(userClickListener)

        // Draws the currently cached profile at once, possibly null and so in the fallback state,
        // then subscribes for updates. The weak reference keeps the manager from holding this
        // activity alive.
        updateUserInfo(UserInfoManager.getInstance().getUserInfo())
        UserInfoManager.getInstance().addListener(WeakReference<UserInfoManager.UserInfoListener>(this))
    }

    companion object {

    }
}
