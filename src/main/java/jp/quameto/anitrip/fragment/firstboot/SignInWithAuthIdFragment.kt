/*
 * Signs a user in with an ID and code typed into two fields, which can be prefilled from the
 * fragment arguments. On the Next click, both fields are checked and network reachability is
 * checked. The code is then passed through CipherUtils with a fresh random IV, and the result is
 * posted as JSON to "userauthentication" through the shared LoaderHelper. The helper reports back
 * through the NetworkLoader callbacks. A successful reply is parsed into a UserProfile, stored
 * app-wide, and used to choose the next first-boot screen. A server error shows an alert.
 */
package jp.quameto.anitrip.fragment.firstboot

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import app.alert.AlertDialog2
import factory.LoaderFactory
import app.loader.ActivityLoaderHelper
import app.loader.LoaderHelper
import app.loader.NetworkLoader
import app.model.MeguriAccount
import app.model.UserProfile
import app.util.CipherUtils
import app.util.ToastUtils

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.android.volley.Request
import com.android.volley.VolleyError

import java.lang.ref.WeakReference
import java.nio.charset.Charset

import jp.quameto.anitrip.ButaimeguriApplication
import jp.quameto.anitrip.R
import jp.quameto.anitrip.activity.firstboot.ConfirmImmigrationActivity
import jp.quameto.anitrip.activity.firstboot.ConfirmNotificationActivity
import jp.quameto.anitrip.fragment.BaseFragment
import jp.quameto.anitrip.helper.NetworkReachability

import org.json.JSONException
import org.json.JSONObject

class SignInWithAuthIdFragment : BaseFragment(), LoaderHelper.LoaderCallback, NetworkLoader.NetworkLoaderCallback {
    /**
     * One helper per fragment instance, kept across view re-creation; it sends the request and
     * routes replies back to this class.
     */
    private val loaderHelper: LoaderHelper = LoaderFactory.getFactory().getDefaultLoaderHelper()
    private var unbinder: Unbinder? = null
    private lateinit var networkReachability: NetworkReachability

    @JvmField
    @BindView(R.id.signInAuthIdEditText)
    var mAuthIdEditText: EditText? = null

    @JvmField
    @BindView(R.id.signInAuthCodeEditText)
    var mAuthCodeEditText: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_firstboot_signin_with_auth_id, container, false)
        this.unbinder = ButterKnife.bind(this, v)
        // onCreateView can run again on the same instance after its view is destroyed, so the
        // previous monitor is stopped before being replaced rather than left running.
        if (this::networkReachability.isInitialized) {
            this.networkReachability.stopMonitoring()
        }
        this.networkReachability = NetworkReachability(activity!!)
        this.networkReachability.startMonitoring()
        // The listener is held weakly, so the helper does not keep this fragment alive; the
        // Activity-backed callback carries this fragment as its receiver.
        this.loaderHelper.setWeakListener(WeakReference(this))
        this.loaderHelper.setCallback(ActivityLoaderHelper(activity!!, "SignInWithAuthIdFragment", this))

        val args = this.arguments
        // Prefill is optional; a caller supplies the values under the companion keys.
        if (args != null) {
            mAuthIdEditText!!.setText(args.getString(KEY_ACCOUNT_ID))
            mAuthCodeEditText!!.setText(args.getString(KEY_ACCOUNT_CODE))
        }
        return v
    }

    override fun onDestroy() {
        // Pending requests are cancelled first, so no reply reaches the callbacks after the
        // fragment is gone.
        this.loaderHelper.cancelAll()
        this.networkReachability.stopMonitoring()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Releases the bound EditTexts; they are only read again from a click handler, which
        // exists only while a view does.
        this.unbinder!!.unbind()
        super.onDestroyView()
    }

    @OnClick(R.id.nextButton)
    fun onNextClick() {
        this.submitAuthIdAndCode()
    }

    private fun submitAuthIdAndCode() {
        val authId = this.mAuthIdEditText!!.text.toString()
        val authCode = this.mAuthCodeEditText!!.text.toString()
        // Both fields must be non-empty, though whitespace alone passes this test; otherwise the
        // empty-input alert is shown instead.
        if (authId.isNotEmpty() && authCode.isNotEmpty()) {
            /* Check connection status */
            this.networkReachability.checkConnection()
            if(!this.networkReachability.isConnected) {
                AlertDialog2.AlertDialogBuilder(activity!!)
                    .setTitle(R.string.dialog_network_error_title)
                    .setMessage(getString(R.string.dialog_not_reachable_message))
                    .setPositiveButton(R.string.button_common_close, this::onNetworkErrorDialogClosed)
                    .show()
                return
            }

            /* Encrypt account and code */
            val iv: ByteArray = CipherUtils.randomIv()
            val authCodeBytes = authCode.toByteArray(Charset.forName("UTF-8"))
            // A null result is the only failure signal checked here; it aborts with a toast before
            // anything is sent.
            val key = CipherUtils.encrypt(authCodeBytes, iv, true)
            if (key == null) {
                /* Encryption Failed */
                ToastUtils.showShortToast(activity!!, R.string.toast_firstboot_process_auth_id_and_code)
                return
            }
            val authAccount = MeguriAccount()
            authAccount.setMeguriId(authId)
            // The password field carries the result's data bytes read back as UTF-8 text.
            authAccount.setMeguriPw(String(key.data, Charset.forName("UTF-8")))
            // The IV sent comes from the result, not from the local iv. It is Base64-encoded with
            // NO_WRAP so it stays a single line inside the JSON string.
            val base64Iv = Base64.encode(key.iv, Base64.NO_WRAP)
            authAccount.setIv(String(base64Iv, Charset.forName("UTF-8")))
            try {
                val json: JSONObject = authAccount.toJson()
                // Adds "encrypt": 1 next to the account's own fields. The reply then arrives
                // asynchronously in onSuccess or one of the onError methods.
                json.put("encrypt", 1)
                /* Post to server */
                this.loaderHelper.sendJson("userauthentication", json, true)
            } catch (e: JSONException) {
                ToastUtils.showShortToast(activity!!, R.string.toast_firstboot_process_auth_id_and_code)
            }

        } else {
            AlertDialog2.AlertDialogBuilder(activity!!)
                .setTitle(R.string.dialog_error_title)
                .setMessage(getString(R.string.alert_error_auth_input_empty))
                .setPositiveButton(R.string.button_common_close, this::onEmptyInputDialogClosed)
                .show()
        }
    }

    private fun onEmptyInputDialogClosed(di: DialogInterface, i: Int) {
    }

    private fun onNetworkErrorDialogClosed(di: DialogInterface, i: Int) {
    }

    private fun onAuthErrorDialogClosed(di: DialogInterface, i: Int) {
    }

    /**
     * The flag is read before it is cleared, so the branch below still sees it. For example, a
     * convertFlag of 2 opens ConfirmNotificationActivity with suppress_indicator set to true,
     * while null, 0 or 1 opens ConfirmImmigrationActivity.
     */
    private fun routeAfterSignIn(user: UserProfile) {
        val convertFlag = user.convertFlag
        /* Clear convert flag */
        user.convertFlag = 0

        // The stored user already has its convert flag reset to 0.
        ButaimeguriApplication.setUser(user)
        val i = Intent()
        if (convertFlag != null && convertFlag.toInt() == 2) {
            i.putExtra("suppress_indicator", true)
            i.setClassName(activity!!.packageName, ConfirmNotificationActivity::class.java.name)
        } else {
            i.setClassName(activity!!.packageName, ConfirmImmigrationActivity::class.java.name)
        }
        startActivity(i)
    }

    override fun onRequestStarted(helper: NetworkLoader<*>) {}

    override fun onResultCode(helper: NetworkLoader<*>, code: Int) {}

    override fun onResponseStarted(helper: NetworkLoader<*>) {}

    override fun onSuccess(helper: NetworkLoader<*>, request: Request<JSONObject>?,
                           response: JSONObject) {
        // The profile must sit under a "data" object; getJSONObject throws JSONException if it is
        // absent.
        val `object` = response.getJSONObject("data")
        val user = UserProfile()
        user.readJson(`object`)
        /* 成功しました */
        this@SignInWithAuthIdFragment.routeAfterSignIn(user)
    }

    override fun onParseError(helper: NetworkLoader<*>, e: JSONException?) {}

    override fun onError(helper: NetworkLoader<*>, request: Request<JSONObject>?,
                           e: Exception) {
        /* 送信に失敗しました */
    }

    /**
     * Any server-side or Volley failure ends in the same auth-error alert, whatever the code. The
     * user stays on this screen and can press Next again.
     */
    override fun onError(helper: NetworkLoader<*>, code: Int?, e: VolleyError) {
        /* サーバからのエラーが発生しました */
        AlertDialog2.AlertDialogBuilder(activity!!)
            .setTitle(R.string.dialog_auth_error_title)
            .setMessage(getString(R.string.alert_error_api_response_auth_error))
            .setPositiveButton(R.string.button_common_close, this@SignInWithAuthIdFragment::onAuthErrorDialogClosed)
            .show()
    }

    override fun onCancelled(helper: NetworkLoader<*>) {}

    companion object {
        /**
         * Argument keys that a caller uses to prefill the ID and code fields before this fragment
         * creates its view.
         */
        const val KEY_ACCOUNT_ID = "key_account_id"
        const val KEY_ACCOUNT_CODE = "key_account_code"
    }
}
